/*
 * Holds one operator's mobile, id, rule id and name. An Operator is built from JSON object text
 * and written back with toJsonString(). parseList builds one Operator per element of an
 * "operator_list" array.
 */
package com.gardazo.ksherpospay.network.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Operator {
    public static final String ALL = "0";
    public String mobile;
    public String operator_id;
    public String rule_id;
    public String operator_name;

    /**
     * getString throws on the first missing key, so later fields stay null; without rule_id, for
     * example, operator_name is never read. Numeric values are accepted as strings. The exception
     * is printed, not rethrown.
     */
    public Operator(String content) {
        try {
            JSONObject json = new JSONObject(content);
            mobile = json.getString("mobile");
            operator_id = json.getString("operator_id");
            rule_id = json.getString("rule_id");
            operator_name = json.getString("operator_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * put with a null value removes the key, so null fields are simply left out of the output
     * text.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("operator_id", operator_id);
            json.put("rule_id", rule_id);
            json.put("operator_name", operator_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns an empty list when "operator_list" is absent or not an array, or the content is
     * invalid.
     */
    public static List<Operator> parseList(String content) {
        List<Operator> list = new ArrayList<>();
        JSONObject json;
        try {
            json = new JSONObject(content);
            if (json.has("operator_list")) {
                JSONArray array = json.getJSONArray("operator_list");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is passed as text. An element that is not an object still adds
                    // an Operator with all fields null, so the list length always matches the
                    // array.
                    Operator op = new Operator(array.optString(i));
                    list.add(op);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
