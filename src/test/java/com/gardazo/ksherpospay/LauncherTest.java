/*
 * Opens the sign-in screen the way the launcher icon does and checks that its form is visible. The
 * package's launch intent must name LoginActivity; the activity is built through setup with that
 * intent, its visible view tree is printed, and the mobile, password and login views are asserted
 * shown. The gateway is started in GatewayTest's @Before, so the app's host is already set.
 */
package com.gardazo.ksherpospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardazo.ksherpospay.activity.LoginActivity;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity as Android opens it from the launcher icon, with the app pointed
 * at the stand-in gateway. Prints what the screen shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends GatewayTest {

    @Test
    public void launcherOpensTheSignInForm() {
        // The launch intent comes from the manifest's launcher entry; without one it is null and
        // the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ksher.ksherboss.pro");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the views are attached and isShown can be true.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        System.out.println("Gateway: " + gateway.baseUrl());
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());

        assertTrue(screen.findViewById(R.id.account).isShown());
        assertTrue(screen.findViewById(R.id.password).isShown());
        assertTrue(((Button) screen.findViewById(R.id.btn_login)).isShown());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree of a
        // hidden group is skipped.
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println("  [input] " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
