/*
 * Parses a pushed order notification during construction: a token, a message type whose known
 * values are the TYPE_ constants, and the list of order ids it refers to.
 */
package com.gardazo.ksherpospay.network.entity.order;

import com.gardazo.ksherpospay.network.entity.base.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order push bean
 *
 */
public class OrderPush extends JsonData
{
    public static final int TYPE_ORDER = 1; //通知商家有新订单，接收到推送之后，请到ksher平台确认订单。
    public static final int TYPE_CHECK = 2; //通知商家需要对而外的订单进行账目相平，请到ksher平台确认订单。

    public String token;
    public int msg_type;
    public List<String> orderid_list;

    public OrderPush(String jsonContent)
    {
        super(jsonContent);
    }


    @Override
    protected boolean parse()
    {
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            token = json.optString("token");
            // A missing or non-numeric msg_type becomes 0, which matches neither TYPE_ORDER nor
            // TYPE_CHECK.
            msg_type = json.optInt("msg_type");

            // orderid_list stays null without an orderid_list array; each element is kept in its
            // string form, so numeric ids become text.
            JSONArray jsonArray = json.optJSONArray("orderid_list");
            if(jsonArray != null)
            {
                orderid_list = new ArrayList<String>();
                for (int i=0; i<jsonArray.length(); i++)
                {
                    orderid_list.add(jsonArray.optString(i));
                }
            }

        } catch (JSONException e)
        {
            // Only JSONException is caught, so malformed text yields isParseOK false, while other
            // runtime errors propagate out of the constructor.
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
