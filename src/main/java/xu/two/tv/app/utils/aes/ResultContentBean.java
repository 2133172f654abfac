package xu.two.tv.app.utils.aes;

/**
 * An AES payload: the Base64 cipher text and the iv it was made with.
 */
public class ResultContentBean {
    public String sign;
    public String iv;

    public String getSign() {
        return sign;
    }

    public String getIv() {
        return iv;
    }
}
