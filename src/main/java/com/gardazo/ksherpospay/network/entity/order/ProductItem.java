/*
 * Parses one order line item during construction: ids, quantity, price and subtotal as numbers,
 * the product name as a Name3Lang, and the flavor array as a list of Name3Lang. getFlavor then
 * joins the flavor names in one chosen language into a single space-separated string.
 */
package com.gardazo.ksherpospay.network.entity.order;

import com.gardazo.ksherpospay.network.entity.base.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product item bean
 *
 */
public class ProductItem extends JsonData
{
    public int id;
    public String order_id;
    public int product_id;
    public int num;
    /**
     * price and subtotal are read independently; subtotal is not computed from price and num here.
     */
    public long price;
    public long subtotal;

    public List<Name3Lang> flavor;
    public Name3Lang product_name;

    public ProductItem(String jsonContent)
    {
        super(jsonContent);
    }


    @Override
    protected boolean parse()
    {
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            id = json.optInt("id");
            order_id = json.optString("order_id");
            product_id = json.optInt("product_id");
            num = json.optInt("num");
            price = json.optLong("price");
            subtotal = json.optLong("subtotal");

            // flavor is created only for a non-empty array, so an absent or empty flavor leaves it
            // null, and getFlavor treats both cases alike.
            JSONArray jsonArray = json.optJSONArray("flavor");
            if(jsonArray != null && jsonArray.length() > 0)
            {
                flavor = new ArrayList<Name3Lang>();
                for (int i=0; i<jsonArray.length(); i++)
                {
                    // getJSONObject throws when an element is not an object; the Throwable catch
                    // then makes parse return false, and flavor keeps the entries added before
                    // that element.
                    JSONObject nameJson = jsonArray.getJSONObject(i);
                    if(nameJson != null)
                    {
                        Name3Lang name3Lang = new Name3Lang();
                        name3Lang.cn = nameJson.optString("cn");
                        name3Lang.en = nameJson.optString("en");
                        name3Lang.th = nameJson.optString("th");
                        flavor.add(name3Lang);
                    }
                }
            }

            // product_name stays null unless it is sent as an object, so callers reading it must
            // check for null.
            JSONObject name3Json = json.optJSONObject("product_name");
            if(name3Json != null)
            {
                product_name = new Name3Lang();
                product_name.cn = name3Json.optString("cn");
                product_name.en = name3Json.optString("en");
                product_name.th = name3Json.optString("th");
            }

        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Builds the text by appending, in order, each flavor's name in the chosen language, with a
     * single space between entries. For example, flavors with en "Spicy" and "Large" give "Spicy
     * Large" for EN. A flavor whose key was missing contributes an empty string but still gets its
     * separator. With no flavors the result is an empty string.
     */
    public String getFlavor(Name3Lang.Lang language)
    {
        String f = "";
        if(flavor != null && flavor.size() > 0)
        {
            for (int i=0; i<flavor.size(); i++)
            {
                switch (language)
                {
                    case CN:
                        f  = f + flavor.get(i).cn ;
                        break;
                    case EN:
                        f  = f + flavor.get(i).en;
                        break;
                    case TH:
                        f  = f +flavor.get(i).th;
                        break;
                }
                // The separator follows every entry except the last, so three flavors get two
                // spaces.
                if(i != flavor.size()-1)
                    f = f + " ";
            }
        }
        return f;
    }
}
