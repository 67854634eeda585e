/*
 * Builds and checks signatures for API traffic. getSign flattens outgoing parameters to key=value
 * strings, sorts them, concatenates them, appends a secret key and hashes the result with MD5.
 * checkResponseData flattens a response's "data" object the same way and verifies the hex-encoded
 * RSA signature in "sign" against a public key. Helpers also produce random alphanumeric strings.
 */
package com.gardazo.ksherpospay.network.sign;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.MD5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SignUtils {
    private static final String TAG = "SignUtils";
    /**
     * checkResponseData treats this response code as an expired session and checks for it before
     * any signature work.
     */
    public static final int ERR_SESSION_EXPIRE = 10000;

    public enum Result {
        SUCCESS,
        JSON_ERROR,
        SIGN_ERROR,
        SESSION_EXPIRED//账户过期
    }

    private static final String DEFAULT_PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAL7955OCuN4I8eYNL/mixZWIXIgCvIVEivlxqdpiHPcOLdQ2RPSx/pORpsUu/E9wz0mYS2PY7hNc2mBgBOQT+wUCAwEAAQ==";

    /**
     * Converts each entry to its string form and returns null for a null object, so callers skip
     * signing or treat the data as empty.
     */
    private static Map<String, String> jsonObject2Map(JSONObject jo) {
        if (null == jo) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String key : jo.keySet()) {
            try {
                map.put(key, jo.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static StringBuilder map2String(Map<String, String> map) {
        List<String> list = new ArrayList<>();
        for (String key : map.keySet()) {
            list.add(getEncodeParam(key, map.get(key)));
        }
        // Sorting whole "key=value" strings rather than bare keys means {b:2, a:1} becomes
        // "a=1b=2", with no separator between pairs.
        Collections.sort(list);
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            builder.append(item);
        }
        return builder;
    }

    public static String getSign(JSONObject params) {
        Map<String, String> map = jsonObject2Map(params);
        if (null == map) {
            return "";
        }
        // Uses the key held in the current login result.
        return getSign(map, LoginManager.getInstance().getLoginResult().key);
    }

    public static String getSign(Map<String, String> params, String key) {
        if (null == params || params.isEmpty()) {
            return "";
        }
        // The string is logged before the key is appended, so the log line omits the key; {a:1,
        // b:2} with key K hashes "a=1b=2K".
        StringBuilder signStr = map2String(params);
        Logger.d(TAG, signStr.toString());
        signStr.append(key);
        try {
            return MD5Utils.getMD5(signStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Result checkResponseData(String content) {
        JSONObject jo;
        try {
            jo = JSON.parseObject(content, Feature.OrderedField);
        } catch (Throwable e) {
            e.printStackTrace();
            return Result.JSON_ERROR;
        }
        // Unparsable text and a null parse result both count as JSON_ERROR.
        if (null == jo) {
            return Result.JSON_ERROR;
        }

        if (jo.containsKey("code") && ERR_SESSION_EXPIRE == jo.getIntValue("code")) {
            return Result.SESSION_EXPIRED;
        }

        boolean verifySign = false;
        try {
            String sign = jo.containsKey("sign") ? jo.getString("sign") : "";

            String data = "";
            if (jo.containsKey("data")) {
                Map<String, String> map = jsonObject2Map(jo.getJSONObject("data"));
                if (null != map) {
                    data = map2String(map).toString();
                }
            }

            // A response with neither sign nor data is accepted as unsigned; if only one of them
            // is present, verifySign stays false and the result is SIGN_ERROR.
            if (TextUtils.isEmpty(sign) && TextUtils.isEmpty(data)) {
                return Result.SUCCESS;
            } else if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(data)) {
                // A system property can override the public key; the hex sign text is turned into
                // raw bytes by unhexlify.
                verifySign = RSAUtils.verify(data.getBytes(), System.getProperty("ksher.public_key", DEFAULT_PUBLIC_KEY), unhexlify(sign));
            }
            Logger.d(TAG, "verifySign:" + verifySign + ",data:" + data + ",sign:" + sign);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }
        // An exception during verification also leaves verifySign false, which gives SIGN_ERROR.
        return verifySign ? Result.SUCCESS : Result.SIGN_ERROR;
    }

    private static String getEncodeParam(String key, String value) {
        return key + "=" + value;
    }

    private static final int DEFAULT_RANDOM_STR_LEN = 32;

    public static String randomStr(int length) {
        String dest = "";
        final String source = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
        for (int i = 0; i < length; ++i) {
            // The source holds 62 characters, so indexes 0 to 61 cover it exactly; a length of
            // zero or less returns "".
            dest += source.charAt(randomInt(0, 61));
        }
        return dest;
    }

    public static String randomStr() {
        return randomStr(DEFAULT_RANDOM_STR_LEN);
    }

    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: randomInt(0, 61) draws from nextInt(62) and adds 0.
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Reads two hex digits per output byte, so argbuf must have even length; "0aff" gives the
     * bytes 0x0A and 0xFF, which is -1 as a Java byte.
     */
    public static byte[] unhexlify(String argbuf) {
        int arglen = argbuf.length();
        byte[] retbuf = new byte[arglen / 2];
        for (int i = 0; i < arglen; i += 2) {
            // high hex digit in the upper nibble, low hex digit in the lower nibble
            retbuf[i / 2] = (byte) ((Character.digit(argbuf.charAt(i), 16) << 4) + Character
                    .digit(argbuf.charAt(i + 1), 16));
        }
        return retbuf;
    }
}
