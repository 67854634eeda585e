package com.gardazo.ksherpospay.network.resp.base;

import java.io.Serializable;

/**
 * Envelope of Gson-parsed replies: code 0 is success, msg the server's text.
 */
public class BaseResp implements Serializable {
    /**
     * Starts at -1, so a reply without a code is not a success.
     */
    private int code = -1;
    private String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }
}
