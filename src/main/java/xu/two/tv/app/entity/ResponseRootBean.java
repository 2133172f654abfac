package xu.two.tv.app.entity;

import xu.two.tv.app.utils.aes.ResultContentBean;

/**
 * Answer of the market API: a code, and the encrypted payload in data.
 */
public class ResponseRootBean {
    private int code;
    private ResultContentBean data;

    public int getCode() {
        return code;
    }

    public ResultContentBean getData() {
        return data;
    }
}
