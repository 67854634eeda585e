/*
 * Turns one order's JSON text into public fields during construction, through JsonData calling
 * parse. Each line item in order_detail is handed on as JSON text to ProductItem, which parses
 * itself the same way, and the desk name is read into a Name3Lang. getDeskName then prefers the
 * Thai desk name and falls back to the numeric desk id.
 */
package com.gardazo.ksherpospay.network.entity.order;

import com.gardazo.ksherpospay.network.entity.base.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order bean
 *
 */
public class OrderInfo extends JsonData
{
    public String order_id;
    public String mch_id;
    public String fee_type;
    /**
     * price and tip are read as longs and default to 0 when absent, while pay_price stays a
     * string.
     */
    public long price;
    public int pay_state;
    public String pay_price;
    public String rate;
    public long tip;
    public String pay_time;
    public String operator;
    public int push_state;
    public String push_time;
    public int desk_id;
    public String lang;
    public String order_time;

    public List<ProductItem> order_detail;
    public Name3Lang desk_name;

    public OrderInfo(String jsonContent)
    {
        super(jsonContent);
    }


    @Override
    protected boolean parse()
    {
        try
        {
            // Any failure, including malformed text, is caught as a Throwable, logged, and
            // reported as false through isParseOK.
            JSONObject json = new JSONObject(jsonContent);
            order_id = json.optString("order_id");
            mch_id = json.optString("mch_id");
            fee_type = json.optString("fee_type");
            price = json.optLong("price");
            pay_state = json.optInt("pay_state");
            pay_price = json.optString("pay_price");
            rate = json.optString("rate");
            pay_time = json.optString("pay_time");
            operator = json.optString("operator");
            push_state = json.optInt("push_state");
            push_time = json.optString("push_time");
            desk_id = json.optInt("desk_id");
            lang = json.optString("lang");
            order_time = json.optString("order_time");
            // The explicit default 0 is the same value optLong would give for a missing or
            // non-numeric tip.
            tip = json.optLong("tip",0);

            // order_detail stays null when the key is absent or is not an array; an empty array
            // gives an empty list.
            JSONArray jsonArray = json.optJSONArray("order_detail");
            if(jsonArray != null)
            {
                order_detail = new ArrayList<ProductItem>();
                for (int i=0; i<jsonArray.length(); i++)
                {
                    // optString returns each element's JSON text, which ProductItem parses again.
                    // An element that is not an object still yields a ProductItem, whose isParseOK
                    // is then false.
                    order_detail.add(new ProductItem(jsonArray.optString(i)));
                }
            }

            // desk_name is filled only when it arrives as an object; otherwise it stays null and
            // getDeskName uses desk_id.
            JSONObject name3Json = json.optJSONObject("desk_name");
            if(name3Json != null)
            {
                desk_name = new Name3Lang();
                desk_name.cn = name3Json.optString("cn");
                desk_name.en = name3Json.optString("en");
                desk_name.th = name3Json.optString("th");
            }
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }

    public String getDeskName()
    {
        // Without desk_name the id is shown as text; for example, desk_id 12 gives "12".
        if(desk_name == null)
        {
            return ""+desk_id;
        }
        // Returns the Thai name even when only cn or en was sent, in which case the result is an
        // empty string.
        return desk_name.th;
    }

}
