/*
 * Null-tolerant string helpers: presence checks that treat the literal text "null" like a missing
 * value, lenient number parsing that returns 0 on any failure, and amount and time formatting with
 * DecimalFormat and SimpleDateFormat. double2Str and formatNumberStr switch on Constants.isJapan()
 * to drop or keep trailing zeros. Every method is static and builds its formatters per call.
 */
package com.gardazo.ksherpospay.utils;

import android.text.TextUtils;

import com.gardazo.ksherpospay.Constants;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StringUtil {
    public static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String EMPTY = "";
    public static final String NULL = "null";

    public static String urldecode(String data) {
        return URLDecoder.decode(data);
    }

    /**
     * Cuts to len characters and appends rep only when the text is longer, e.g. left("abcdef", 3,
     * "...") gives "abc..." while "abc" comes back unchanged; txt must not be null.
     */
    public static String left(String txt, int len, String rep) {
        if (txt.length() <= len) {
            return txt;
        }
        return txt.substring(0, len) + rep;
    }

    public static boolean isNull(Object str) {
        return str == null;
    }

    public static String join(ArrayList<String> arrays, String separator) {
        return join(arrays.toArray(new String[0]), separator);
    }

    public static String join(String[] arrays, String separator) {
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < arrays.length) {
            if (i != 0) {
                result.append(separator);
            }
            result.append(arrays[i]);
            i++;
        }
        return result.toString();
    }

    public static String checkNull(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return null;
        }
        if (value.length() == 0) {
            return "";
        }
        return value;
    }

    /**
     * Strips one pair of quotes only when both ends have one: "\"ab\"" becomes ab, while "\"ab" or
     * a lone quote is returned as is.
     */
    public static String removeDoubleQuotes(String string) {
        int length = string.length();
        if (length <= 1 || string.charAt(0) != '\"') {
            return string;
        }
        if (string.charAt(length - 1) == '\"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    public static String convertToQuotedString(String key) {
        return '\"' + key + '\"';
    }

    /**
     * Trims before comparing, so whitespace-only text and " null " count as empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str.trim()) || "null".equals(str.trim())) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static boolean isNotNull(String[] str) {
        return str != null && str.length > 0;
    }

    /**
     * Compares without trimming: "", "null" and one space count, but two spaces or " null" do not,
     * unlike isEmpty.
     */
    public static boolean isNull(String str) {
        return str == null || "".equals(str) || "null".equals(str) || " ".equals(str) || str.length() <= 0;
    }

    public static boolean isNull(String[] str) {
        return str == null || str.length == 0;
    }

    /**
     * Chosen only when the static type is neither String nor String[]; any non-string object other
     * than null counts as not null.
     */
    public static boolean isNotNull(Object str) {
        return (str == null || "".equals(str) || "null".equals(str) || " ".equals(str)) ? false : true;
    }

    public static String trim(String str) {
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str.trim();
    }

    public static String getString(String[] arr, int index) {
        if (arr == null) {
            return null;
        }
        if (arr.length <= index) {
            return null;
        }
        return arr[index];
    }

    public static String getString(String val) {
        if (val == null || val.equals("null")) {
            return "";
        }
        return val;
    }

    public static String replaceMoreContact(String source) {
        return source.replace("|", "\n").replace("$", " ");
    }

    /**
     * Null, blank, decimal or out-of-range text all yield 0, so 0 cannot be told apart from a
     * failed parse; getInt and getDouble behave the same.
     */
    public static long getLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Throwable th) {
            return 0;
        }
    }

    public static int getInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable th) {
            return 0;
        }
    }

    public static double getDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable th) {
            return 0.0d;
        }
    }

    /**
     * Japan drops trailing zeros (1234.50 gives "1,234.5"); other regions always show two decimals
     * ("1,234.50").
     */
    public static String double2Str(double value) {
        if (Constants.isJapan()) {
            return formatNumber(value);
        }
        return formatNumber(value, false);
    }

    /**
     * No grouping separators; with removeZero, 12.50 gives "12.5" and 12.00 gives "12".
     */
    public static String double2Str2(double value, boolean removeZero) {
        String val = new DecimalFormat("######0.00").format(value);
        if (!removeZero) {
            return val;
        }
        if (val.endsWith(".00")) {
            return val.substring(0, val.length() - 3);
        }
        if (val.endsWith("0")) {
            return val.substring(0, val.length() - 1);
        }
        return val;
    }

    public static String double2Str2(double value) {
        return formatNumber(value, false);
    }

    /**
     * Non-positive times give ""; a null or empty format falls back to the DEFAULT_TIME_FORMAT
     * pattern, in the default time zone.
     */
    public static String formatTime(long time, String format) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss" : format).format(new Date(time));
    }

    public static String formatNumber(double number) {
        return formatNumber(number, true);
    }

    /**
     * ",##0.00" groups by threes with two decimals, e.g. 1234.5 gives "1,234.50"; removeZero then
     * drops ".00" or one trailing 0. The suffix checks expect "." as the locale's decimal mark.
     */
    public static String formatNumber(double number, boolean removeZero) {
        String val = new DecimalFormat(",##0.00").format(number);
        if (!removeZero) {
            return val;
        }
        if (val.endsWith(".00")) {
            return val.substring(0, val.length() - 3);
        }
        if (val.endsWith("0")) {
            return val.substring(0, val.length() - 1);
        }
        return val;
    }

    /**
     * Only Japan strings ending in ".00" lose that suffix, e.g. "1,200.00" gives "1,200"; all
     * other text passes through unchanged.
     */
    public static String formatNumberStr(String numStr) {
        if (!Constants.isJapan() || TextUtils.isEmpty(numStr) || !numStr.endsWith(".00")) {
            return numStr;
        }
        return numStr.substring(0, numStr.length() - 3);
    }
}
