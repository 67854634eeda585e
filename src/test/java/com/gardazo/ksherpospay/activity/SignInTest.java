package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.GatewayTest;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.gateway.Gateway;

/** J01: sign in with mobile and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends GatewayTest {

    @Test
    public void signInSavesTheLoginAndOpensHome() {
        Intent home = signIn(Gateway.MANAGER, Gateway.PASSWORD);

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Application app = Application.getInstance();
        assertEquals(Gateway.MANAGER, Pref.getString(app, "last_account", ""));
        assertTrue(Pref.getString(app, "login_data", "").contains(Gateway.MANAGER));
        assertTrue(Pref.getLong(app, "login_time", 0) > 0);
        assertEquals(Gateway.MANAGER, gateway.sessionMobile(Pref.getString(app, "cookies", "")));
        assertTrue(LoginManager.getInstance().isManager());
    }
}
