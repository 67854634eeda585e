/*
 * Extends the code/message/data reply with RMB and local-currency totals, read as longs from data
 * and left at 0 when data is absent.
 */
package com.gardazo.ksherpospay.network.entity;

public class MdrInfo extends ApiResult {
    public long rmb_total_fee;
    public long local_total_fee;

    public MdrInfo(String content) {
        super(content);
        if (data != null) {
            rmb_total_fee = data.optLong("rmb_total_fee");
            local_total_fee = data.optLong("local_total_fee");
        }
    }
}
