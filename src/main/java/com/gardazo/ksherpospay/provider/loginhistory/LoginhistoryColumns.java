/*
 * Names the loginhistory table, its content URI and its seven columns, and lists them in
 * ALL_COLUMNS in that order for projections. hasColumns tells whether a projection asks for any
 * column other than _id.
 */
package com.gardazo.ksherpospay.provider.loginhistory;

import android.net.Uri;
import android.provider.BaseColumns;

public class LoginhistoryColumns implements BaseColumns {
    public static final String TABLE_NAME = "loginhistory";

    public static final Uri CONTENT_URI = Uri.parse("content://com.ksher.ksherboss.pro.provider/loginhistory");

    public static final String _ID = "_id";

    public static final String USER_ID = "user_id";

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String USER_TYPE = "user_type";

    public static final String LOGIN_TIME = "login_time";

    public static final String CREATE_TIME = "create_time";

    public static final String DEFAULT_ORDER = null;

    public static final String[] ALL_COLUMNS = new String[] {_ID,
            USER_ID,
            USERNAME,
            PASSWORD,
            USER_TYPE,
            LOGIN_TIME,
            CREATE_TIME};

    public static boolean hasColumns(String[] projection) {
        // A null projection means all columns, so it counts as a match. Otherwise an entry matches
        // by exact name, or through contains with a table prefix: {"_id"} gives false, and
        // {"loginhistory.username"} gives true.
        if (projection == null) return true;
        for (String c : projection) {
            if (c.equals(USER_ID) || c.contains("." + USER_ID)) return true;
            if (c.equals(USERNAME) || c.contains("." + USERNAME)) return true;
            if (c.equals(PASSWORD) || c.contains("." + PASSWORD)) return true;
            if (c.equals(USER_TYPE) || c.contains("." + USER_TYPE)) return true;
            if (c.equals(LOGIN_TIME) || c.contains("." + LOGIN_TIME)) return true;
            if (c.equals(CREATE_TIME) || c.contains("." + CREATE_TIME)) return true;
        }
        return false;
    }

}
