/*
 * Writes two login-history rows through the app's ContentResolver. It reads one back with a
 * username selection and then deletes it with that same selection. LoginhistoryContentValues
 * builds the URI and values for the insert. LoginhistorySelection supplies the query, the URI, the
 * selection string and its arguments for both the query and the delete.
 */
package com.gardazo.ksherpospay.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.provider.loginhistory.LoginhistoryContentValues;
import com.gardazo.ksherpospay.provider.loginhistory.LoginhistoryCursor;
import com.gardazo.ksherpospay.provider.loginhistory.LoginhistorySelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login history table through KsherProvider: insert, select by a field, delete. */
@RunWith(RobolectricTestRunner.class)
public class KsherProviderTest {

    /**
     * Both rows share the password, the user type and a login time of 1000 ms; only the id and the
     * name differ.
     */
    private static void insert(ContentResolver resolver, String userId, String name) {
        LoginhistoryContentValues values = new LoginhistoryContentValues()
                .putUserId(userId).putUsername(name).putPassword("pw").putUserType(1).putLoginTime(1000L);
        resolver.insert(values.uri(), values.values());
    }

    @Test
    public void insertSelectByFieldAndDelete() {
        ContentResolver resolver = Application.getInstance().getContentResolver();
        insert(resolver, "u1", "Ann");
        insert(resolver, "u2", "Bob");

        LoginhistorySelection bob = new LoginhistorySelection().username("Bob");
        LoginhistoryCursor cursor = bob.query(resolver);
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("u2", cursor.getUserId());
        // The stored long comes back as a Date whose time is the same 1000 ms.
        assertEquals(1000L, cursor.getLoginTime().getTime());
        cursor.close();

        // delete reports one row removed, and an empty selection afterwards finds only the other
        // row.
        assertEquals(1, resolver.delete(bob.uri(), bob.sel(), bob.args()));
        cursor = new LoginhistorySelection().query(resolver);
        assertTrue(cursor.moveToFirst());
        assertEquals("Ann", cursor.getUsername());
        assertFalse(cursor.moveToNext());
        cursor.close();
    }
}
