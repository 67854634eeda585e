/*
 * Wraps the response of a remote-collection request. The parent constructor receives the raw JSON,
 * and this constructor then copies result, remote_link and the error fields from the inherited
 * data member when it is present.
 */
package com.gardazo.ksherpospay.network.entity;

/**
 * <code><pre>
 *   Ksher_api supports jsActive_Pay;
jsactive_pay ===> remote_collection
 * </pre></code>
 *
 */
public class RemoteCollection extends ApiResult2 {

    public String result;
    public String remote_link;
    public String err_msg;//错误描述，定义规范参考微信支付接口
    public String err_code;//错误码，定义规范参考微信支付接口


    public RemoteCollection(String jsonContent) {
        super(jsonContent);
        // When data is null the four fields stay null, so isSuccess returns false; hasData lets
        // callers tell this case apart from an explicit failure result.
        if(data!=null) {
            this.result = data.optString("result");
            this.remote_link = data.optString("remote_link");
            this.err_msg = data.optString("err_msg");
            this.err_code = data.optString("err_code");
        }
    }

    public boolean hasData() {
        return data!=null;
    }

    @Override
    public boolean isSuccess() {
        return "SUCCESS".equalsIgnoreCase(result);
    }
}
