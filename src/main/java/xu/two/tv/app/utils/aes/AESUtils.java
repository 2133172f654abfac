/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under one fixed key, and decrypts it
 * again. Each encryption draws a fresh 16-character alphanumeric IV and Base64-encodes the
 * ciphertext without line breaks. It returns the ciphertext and IV together, either in a
 * ResultContentBean or as that bean serialized to JSON. Decryption needs the Base64 ciphertext
 * plus the same IV string, so callers must keep the IV alongside the ciphertext.
 */
package xu.two.tv.app.utils.aes;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AESUtils {

    /**
     * Length of the generated IV string; each alphanumeric character is one byte, so 16 characters
     * give the 16-byte IV that AES CBC requires.
     */
    private static final int KEY_RANDOM_SIZE = 16;
    private static final Charset CHARSET_TYPE = Charset.forName("UTF-8");

    /**
     * Its bytes in the platform default charset are the raw key; AES accepts only 16, 24 or 32
     * bytes, otherwise cipher init throws.
     */
    private final static String KEY = "YOUR_AES_KEY_16B";

    private final static String ALGORITHMSTR = "AES/CBC/PKCS5Padding";

    private static final String AES = "AES";

    /**
     * 解密
     */
    public static String aesDecrypt(String encrypt, String iv) {
        // A null or empty ciphertext skips all work and this empty string is returned.
        String result = "";
        try {
            if (!TextUtils.isEmpty(encrypt)) {
                SecretKeySpec mSecretKeySpec = getSecretKey();
                Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
                // The IV string must encode to exactly 16 bytes, or init throws.
                IvParameterSpec mIvParame = new IvParameterSpec(iv.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParame);

                final byte[] base64Byte = base64Decode(encrypt);
                final byte[] decryptBytes = cipher.doFinal(base64Byte);
                // Built with the platform default charset.
                result = new String(decryptBytes);
            }
        } catch (Throwable e) {
            // Any failure, such as bad padding from a wrong key or IV, reaches the caller as an
            // unchecked exception wrapping the cause.
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * 加密
     */
    public static ResultContentBean aesEncryptToResultBean(String content) {
        // Stays null if any step throws, since the error is only printed, so callers must handle a
        // null result.
        ResultContentBean mResultBean = null;
        try {
            SecretKeySpec mSecretKeySpec = getSecretKey();
            Cipher cipher = Cipher.getInstance(ALGORITHMSTR);

            // A new IV on every call makes identical content encrypt to different ciphertext.
            String iv = getRandomString(KEY_RANDOM_SIZE);
            IvParameterSpec mIvParame = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParame);

            final byte[] aesEncryptToBytes = cipher.doFinal(content.getBytes(CHARSET_TYPE));
            final String result = base64Encode(aesEncryptToBytes);
            mResultBean = new ResultContentBean();
            mResultBean.sign = result;
            mResultBean.iv = iv;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mResultBean;
    }

    /**
     * 加密
     */
    public static String aesEncryptToBytes(String content) {
        String json = "";
        try {
            ResultContentBean mResultBean = AESUtils.aesEncryptToResultBean(content);
            // Puts the bean's sign and iv fields into one JSON string; the empty string is
            // returned only if serialization throws.
            json = JSON.toJSONString(mResultBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取密匙
     */
    private static SecretKeySpec getSecretKey() {
        // 生成aes秘钥
        return new SecretKeySpec(KEY.getBytes(), AES);
    }

    /**
     * 获取密匙 256安全
     */
    @SuppressWarnings("unused")
    private static SecretKeySpec getSecretKey256() throws NoSuchAlgorithmException {
        final KeyGenerator kg = KeyGenerator.getInstance(AES);

        final SecureRandom secureRandom = new SecureRandom(KEY.getBytes());
        kg.init(256, secureRandom);
        final SecretKey mSecretKey = kg.generateKey();
        final byte[] encoded = mSecretKey.getEncoded();

        // 生成aes秘钥
        return new SecretKeySpec(encoded, AES);
    }

    /**
     * Appends length characters, each drawn uniformly by index from the 62-character alphabet.
     */
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);// [0,62)
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Base64 encode byte to string.
     */
    public static String base64Encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no newline characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Base64 decode string to byte.
     */
    public static byte[] base64Decode(String base64Code) {
        // Null or empty input gives null rather than an empty array.
        return TextUtils.isEmpty(base64Code) ? null : Base64.decode(base64Code,
                Base64.NO_WRAP);
    }

}
