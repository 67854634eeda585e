/*
 * Signs in, opens settings from the drawer, and picks the second language entry, which stores
 * "th". It then builds a fresh MainActivity from the restart intent to check the Thai drawer
 * titles, the lang parameter in a page URL, and the session-expired toast text.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.gardazo.ksherpospay.GatewayTest;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stub.gateway.Gateway;

/** J06: switch the language in the settings. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends GatewayTest {

    /**
     * Locale.setDefault is global to the JVM, so it is reset after each test to keep a language
     * switch from carrying into later tests.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void theLanguageChosenInSettingsShowsAfterTheRestartAndGoesIntoPageUrls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(Gateway.MANAGER, Gateway.PASSWORD)).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Settings is built from the intent that the drawer action started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("English", ((TextView) settings.findViewById(R.id.tv_language)).getText().toString());
        settings.findViewById(R.id.item_language).performClick();
        // Entry 1 of the language list stores "th".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("th", Pref.getString(settings, "language", ""));

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no screen in the old language stays behind.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        MainActivity thai = controller.get();
        Menu menu = ((NavigationView) thai.findViewById(R.id.navigation_view)).getMenu();
        assertEquals("ตั้งค่า", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("ออกจากระบบ", menu.findItem(R.id.action_logout).getTitle().toString());
        menu.performIdentifierAction(R.id.action_cashier_management, 0);
        // A page opened from the drawer carries the new language as its last URL parameter.
        assertTrue(shadowOf(thai).getNextStartedActivity().getStringExtra("url").endsWith("&lang=th"));

        // Strings read through the Application follow the switch too: the gateway ends the session.
        gateway.endSession(Pref.getString(thai, "cookies", ""));
        // Pause and resume trigger the session check, and the check runs in the background, hence
        // the poll on login_time.
        controller.pause().resume();
        waitFor(() -> Pref.getLong(thai, "login_time", 0) == 0);
        assertEquals(thai.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
    }
}
