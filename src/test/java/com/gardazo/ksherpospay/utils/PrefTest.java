/*
 * Writes settings through Pref, overwrites last_account, and checks that each value reads back: a
 * boolean also reads as the string "1", and an unwritten key returns the default passed in. After
 * Pref.clear(), login_time reads 0 and login_data and refund_password read "" rather than the
 * defaults passed, so these keys are written empty rather than removed. last_account and
 * message_vibrate keep their values.
 */
package com.gardazo.ksherpospay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardazo.ksherpospay.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings stored through SharedPrefProvider: values round-trip, clear() ends the session and keeps the rest. */
@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    @Test
    public void valuesRoundTripAndClearDropsOnlyTheSession() {
        Application app = Application.getInstance();
        Pref.putString(app, "last_account", "0811111111");
        Pref.putString(app, "login_data", "{\"code\":0}");
        Pref.putLong(app, "login_time", 1234L);
        Pref.putBoolean(app, "message_vibrate", true);
        Pref.putDouble(app, "rate", 0.025);
        Pref.putString(app, "refund_password", "abc");
        Pref.putString(app, "last_account", "0822222222");

        assertEquals("0822222222", Pref.getString(app, "last_account", ""));
        assertEquals(1234L, Pref.getLong(app, "login_time", 0));
        assertTrue(Pref.getBoolean(app, "message_vibrate", false));
        assertEquals("1", Pref.getString(app, "message_vibrate", ""));
        assertEquals(0.025, Pref.getDouble(app, "rate", 0), 1e-9);
        assertEquals("dflt", Pref.getString(app, "never_written", "dflt"));

        Pref.clear();
        assertEquals(0L, Pref.getLong(app, "login_time", 99));
        assertEquals("", Pref.getString(app, "login_data", "x"));
        assertEquals("", Pref.getString(app, "refund_password", "x"));
        assertEquals("0822222222", Pref.getString(app, "last_account", ""));
        assertTrue(Pref.getBoolean(app, "message_vibrate", false));
    }
}
