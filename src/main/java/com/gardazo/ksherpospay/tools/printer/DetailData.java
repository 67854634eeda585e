/*
 * Turns a JSON string that has a print time and a day_trade_details array into a DetailData whose
 * list holds one Order per array element, with every Order field copied as a string. The
 * constructor runs parse and drops its boolean, so callers learn what was filled only by
 * inspecting list and print_time.
 */
package com.gardazo.ksherpospay.tools.printer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailData {
    public String print_time;  // 打印时间
    public List<Order> list;

    public class Order {
        public String pay_channel;  //支付通道
        public String has_refunded;  // 是否退款
        public String ksher_order_no; //订单号
        public String trans_type; //交易类型
        public String local_time; //交易时间
        public String operator_name; //收银员
        public String local_amount; // 交易金额
        public String local_fee_type; // 货币符号
        public String refund_time; // 退款时间
    }

    public DetailData(String detailJson) {
        parse(detailJson);
    }

    protected boolean parse(String detailJson) {
        // list is replaced before anything can fail, so it is non-null after construction; on any
        // failure it is left empty or partly filled.
        list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(detailJson);    //将json字符串转换为json对象

            print_time = jsonObject.optString("print_time");  // 打印时间
            // Without this key the method returns false with print_time already set; an empty
            // array or a non-array value also returns false.
            if (jsonObject.has("day_trade_details")) {
                JSONArray array = jsonObject.optJSONArray("day_trade_details");
                if (array == null || array.length() <= 0) {
                    return false;
                }
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object; the catch then
                    // returns false, and the orders added before it stay in list.
                    JSONObject singleObject = array.getJSONObject(i);
                    Order order = new Order();
                    order.pay_channel = singleObject.optString("pay_channel");
                    order.has_refunded = singleObject.optString("has_refunded");
                    order.ksher_order_no = singleObject.optString("ksher_order_no");
                    order.trans_type = singleObject.optString("trans_type");
                    order.local_time = singleObject.optString("local_time");
                    order.operator_name = singleObject.optString("operator_name");
                    order.local_amount = singleObject.optString("local_amount");
                    order.local_fee_type = singleObject.optString("local_fee_type");
                    order.refund_time = singleObject.optString("refund_time");

                    list.add(order);
                }
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
