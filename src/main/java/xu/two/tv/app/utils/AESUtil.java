package xu.two.tv.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the app's own files: the saved and bundled app lists, the password and forbidden-area
 * lists. They are stored as Base64 of AES/CBC/PKCS5Padding cipher text.
 */
public class AESUtil {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "xu2tv-market-key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "xu2tv-market-iv0".getBytes(StandardCharsets.UTF_8);

    private static class AESUtilHolder {
        private static final AESUtil INSTANCE = new AESUtil();
    }

    public static AESUtil getInstance() {
        return AESUtilHolder.INSTANCE;
    }

    private AESUtil() {
    }

    public byte[] encrypt(String content) {
        try {
            return cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text; gives "" when it isn't such a text.
     */
    public String getDecryptData(String base64Text) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64Text, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
