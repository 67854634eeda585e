/*
 * Parses an order-list response during construction: code and msg come from the top level, and
 * each element of the data array is passed as JSON text to OrderInfo, which parses itself.
 */
package com.gardazo.ksherpospay.network.entity.order;

import com.gardazo.ksherpospay.network.entity.base.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get Order List bean
 *
 */
public class OrderList extends JsonData
{
    public int code;
    public String msg;

    public List<OrderInfo> orderInfoList;

    public OrderList(String jsonContent)
    {
        super(jsonContent);
    }


    @Override
    protected boolean parse()
    {
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            // optInt gives 0 for a missing code, and parse returns true whatever the code is, so
            // callers must check code themselves.
            code = json.optInt("code");
            msg = json.optString("msg");

            // orderInfoList stays null when data is absent or is not an array; elements that fail
            // to parse are still added, each carrying its own isParseOK flag.
            JSONArray jsonArray = json.optJSONArray("data");
            if(jsonArray != null)
            {
                orderInfoList = new ArrayList<OrderInfo>();
                for (int i=0; i<jsonArray.length(); i++)
                {
                    orderInfoList.add(new OrderInfo(jsonArray.optString(i)));
                }
            }
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }

}
