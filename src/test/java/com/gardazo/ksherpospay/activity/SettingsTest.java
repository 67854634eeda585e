/*
 * Drives the settings screens opened from the home drawer against the test gateway, which stores
 * each setting per merchant and operator and can be told to refuse given keys. openSettings waits
 * for home's settings fetch before opening the menu. start, click and answerDialog each run the
 * main thread to rest after acting, so a gateway reply is handled before the asserts run.
 * Shop-wide values sit under operator "0", a cashier's own choice under "1002", and the manager's
 * one_qrcode under "1001".
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import stub.gateway.Gateway;

/** J36-J40, J42: the settings screens opened from the drawer's settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

    /**
     * Merchant whose settings every test seeds and reads back.
     */
    private static final String MCH = "M001";

    /** Signs in, lets home fetch its settings, and opens the drawer's settings menu. */
    private SettingActivity openSettings(String mobile) {
        MainActivity home = home(mobile);
        // Home fetches the shop's settings when it starts; settling first means the settings
        // screens open with those values already in place.
        settle();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        return start(home, SettingActivity.class);
    }

    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        // This is the two-argument open, not the three-argument overload below. It picks up the
        // screen that was just started, and settling afterwards lets that screen's first load
        // finish.
        T activity = open(from, screen);
        settle();
        return activity;
    }

    private static <T extends Activity> T open(Activity from, int item, Class<T> screen) {
        // The click on the menu item starts the screen, which start then builds and settles.
        from.findViewById(item).performClick();
        return start(from, screen);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static void answerDialog(int button) {
        // Finds the button in the newest dialog by id; for an AlertDialog, android.R.id.button1 is
        // the positive and button2 the negative button.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static String md5(String s) throws Exception {
        // Signum 1 makes the 16-byte digest a positive number, and %032x prints it as 32 lowercase
        // hex digits with any leading zeros kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private String held(String operator, String key) {
        // Reads what the gateway holds for MCH under the given operator; null means nothing was
        // ever stored for that key.
        return gateway.setting(MCH, operator, key);
    }

    @Test
    public void receiptSettingsShowAndStoreTheShopValues() {
        ReceiptSettingActivity receipt = open(openSettings(Gateway.MANAGER), R.id.item_receipt, ReceiptSettingActivity.class);
        // Signature starts ticked although this test seeded nothing for it.
        assertTrue(checked(receipt, R.id.cb_signature));

        click(receipt, R.id.cb_copy);
        assertTrue(checked(receipt, R.id.cb_copy));
        // A tick is sent to the gateway as "1" under the shop-wide operator and is also kept in
        // local preferences.
        assertEquals("1", held("0", "receipt_copy"));
        assertTrue(Pref.getBoolean(receipt, "receipt_copy", false));

        // With the gateway refusing receipt_signature, unticking fails: the box goes back to
        // ticked and the held value stays "1".
        gateway.refusedSettings.add("receipt_signature");
        click(receipt, R.id.cb_signature);
        assertTrue(checked(receipt, R.id.cb_signature));
        assertEquals("1", held("0", "receipt_signature"));
    }

    @Test
    public void cashierCannotTurnOffACopyTheManagerEnabled() {
        // The shop-wide copy setting is seeded before the cashier signs in.
        gateway.putSetting(MCH, "0", "receipt_copy", "1");
        ReceiptSettingActivity receipt = open(openSettings(Gateway.CASHIER), R.id.item_receipt, ReceiptSettingActivity.class);
        assertTrue(checked(receipt, R.id.cb_copy));
        // The cashier sees the shop-wide options but can't change them; only the per-operator
        // copy-order box is enabled.
        assertFalse(receipt.findViewById(R.id.cb_copy).isEnabled());
        assertFalse(receipt.findViewById(R.id.cb_signature).isEnabled());
        assertTrue(receipt.findViewById(R.id.cb_copy_order).isEnabled());

        click(receipt, R.id.cb_copy_order);
        // The cashier's change is stored under the cashier's own operator id and not shop-wide.
        assertEquals("1", held("1002", "receipt_copy_order"));
        assertNull(held("0", "receipt_copy_order"));
    }

    @Test
    public void refundSettingsShowAndStoreTheShopValues() throws Exception {
        gateway.putSetting(MCH, "0", "refund_today_enable", "1");
        gateway.putSetting(MCH, "0", "refund_password", md5("654321"));
        RefundSettingActivity refund = open(openSettings(Gateway.MANAGER), R.id.item_refund, RefundSettingActivity.class);
        assertTrue(checked(refund, R.id.cb_refund_today));
        assertFalse(checked(refund, R.id.cb_refund_other));
        // A stored hashed password with no type still shows the login-password option selected.
        assertTrue(checked(refund, R.id.rb_pwd_login));

        click(refund, R.id.cb_refund_other);
        assertEquals("1", held("0", "refund_other_cashier_enable"));

        gateway.refusedSettings.add("refund_today_enable");
        click(refund, R.id.cb_refund_today);
        assertTrue(checked(refund, R.id.cb_refund_today));
        assertEquals("1", held("0", "refund_today_enable"));

        // Choosing a custom password asks for confirmation. Button1 confirms, the type is stored
        // as custom, and the row for setting the password appears.
        click(refund, R.id.rb_pwd_custom);
        answerDialog(android.R.id.button1);
        assertEquals("custom", held("0", "refund_password_type"));
        assertTrue(checked(refund, R.id.rb_pwd_custom));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.view_set_refund_pwd).getVisibility());

        // When the gateway refuses the change back to the login password, both the held value and
        // the selected button stay custom.
        gateway.refusedSettings.add("refund_password_type");
        click(refund, R.id.rb_pwd_login);
        answerDialog(android.R.id.button1);
        assertEquals("custom", held("0", "refund_password_type"));
        assertTrue(checked(refund, R.id.rb_pwd_custom));
    }

    @Test
    public void refundPasswordIsSetAfterTheLoginPasswordIsVerified() throws Exception {
        RefundSettingActivity refund = open(openSettings(Gateway.MANAGER), R.id.item_refund, RefundSettingActivity.class);
        click(refund, R.id.rb_pwd_custom);
        // With no refund password stored, choosing custom starts the password screen.
        RefundPwdActivity pwd = start(refund, RefundPwdActivity.class);
        assertEquals(pwd.getString(R.string.set_refund_pwd), ((TextView) pwd.findViewById(R.id.headerCenterTitle)).getText().toString());

        // Matching six-digit entries bring up the login-password check dialog.
        DialogFragment verify = enterPassword(pwd, "654321", "654321");
        ((EditText) verify.getDialog().findViewById(R.id.et_password)).setText(Gateway.PASSWORD);
        verify.getDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        // Only after the login password is verified does the gateway hold the md5 of the new
        // password, with the type set to custom.
        assertEquals(md5("654321"), held("0", "refund_password"));
        assertEquals("custom", held("0", "refund_password_type"));

        // Confirming the success dialog finishes the screen with RESULT_OK, and the hash is also
        // kept locally.
        answerDialog(android.R.id.button1);
        assertTrue(pwd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertEquals(md5("654321"), Pref.getString(pwd, "refund_password", ""));
        // The result is handed back to the settings screen by hand, and custom stays selected.
        shadowOf(refund).receiveResult(new Intent(refund, RefundPwdActivity.class), Activity.RESULT_OK, null);
        assertTrue(checked(refund, R.id.rb_pwd_custom));
    }

    private static DialogFragment enterPassword(RefundPwdActivity pwd, String password, String confirm) {
        ((EditText) pwd.findViewById(R.id.et_password)).setText(password);
        ((EditText) pwd.findViewById(R.id.et_password_confirm)).setText(confirm);
        click(pwd, R.id.btn_confirm);
        // Null when the input was rejected before the verify dialog could open.
        return (DialogFragment) pwd.getSupportFragmentManager().findFragmentByTag("VerifyLoginFragment");
    }

    @Test
    public void refundPasswordChecksLengthMatchAndTheLoginPassword() {
        RefundSettingActivity refund = open(openSettings(Gateway.MANAGER), R.id.item_refund, RefundSettingActivity.class);
        click(refund, R.id.rb_pwd_custom);
        RefundPwdActivity pwd = start(refund, RefundPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.et_password)).setText("654321");
        // With only the first field filled, confirm stays disabled.
        assertFalse(pwd.findViewById(R.id.btn_confirm).isEnabled());

        // Five digits fail the length check and no verify dialog opens; a confirmation that
        // differs only in its last digit fails the match check.
        assertNull(enterPassword(pwd, "12345", "12345"));
        assertEquals(pwd.getString(R.string.pwd_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(enterPassword(pwd, "654321", "654322"));
        assertEquals(pwd.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());

        DialogFragment verify = enterPassword(pwd, "654321", "654321");
        // Confirming with the login password left empty only prompts for it.
        verify.getDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(pwd.getString(R.string.enter_login_pwd_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) verify.getDialog().findViewById(R.id.et_password)).setText("wrong-password");
        verify.getDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(pwd.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
        // A wrong login password leaves nothing stored.
        assertNull(held("0", "refund_password"));

        gateway.refusedSettings.add("refund_password");
        ((EditText) verify.getDialog().findViewById(R.id.et_password)).setText(Gateway.PASSWORD);
        verify.getDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        // With the gateway refusing refund_password, its reason appears as a toast, nothing is
        // stored and the screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Setting refused"));
        assertNull(held("0", "refund_password"));
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void loginPasswordDialogOutlivesALateReplyAndARotation() {
        RefundSettingActivity refund = open(openSettings(Gateway.MANAGER), R.id.item_refund, RefundSettingActivity.class);
        click(refund, R.id.rb_pwd_custom);
        // The password screen is built through a controller so that it can be recreated later in
        // the test.
        ActivityController<RefundPwdActivity> screen = Robolectric.buildActivity(RefundPwdActivity.class, shadowOf(refund).getNextStartedActivity()).setup();
        RefundPwdActivity pwd = screen.get();
        settle();

        DialogFragment verify = enterPassword(pwd, "654321", "654321");
        ((EditText) verify.getDialog().findViewById(R.id.et_password)).setText("wrong-password");
        synchronized (gateway) {  // the gateway answers only after the dialog has gone
            verify.getDialog().findViewById(R.id.btn_confirm).performClick();
            verify.getDialog().cancel();  // back pressed
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        // Even though the dialog was cancelled before the reply arrived, the wrong-password toast
        // still appears and the fragment is gone.
        assertEquals(pwd.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isAdded());

        verify = enterPassword(pwd, "654321", "654321");
        ((EditText) verify.getDialog().findViewById(R.id.et_password)).setText(Gateway.PASSWORD);
        synchronized (gateway) {  // the right password is answered only after the screen was rebuilt
            verify.getDialog().findViewById(R.id.btn_confirm).performClick();
            screen.recreate();
        }
        settle();
        // After recreation, the verify dialog is found again by tag on the new activity instance.
        DialogFragment restored = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("VerifyLoginFragment");
        assertTrue(restored.getDialog().isShowing());
        EditText restoredPassword = restored.getDialog().findViewById(R.id.et_password);
        // The typed login password survives the rebuild.
        assertEquals(Gateway.PASSWORD, restoredPassword.getText().toString());
        restoredPassword.setText("wrong-password");
        // Clearing toasts ensures the next assert sees a toast raised by the restored dialog, not
        // the earlier one.
        ShadowToast.reset();
        restored.getDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(pwd.getString(R.string.login_pwd_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchedSettingsAreReadBackAsTheGatewayHoldsThem() throws Exception {
        gateway.putSetting(MCH, "0", "refund_password", md5("654321"));
        gateway.putSetting(MCH, "0", "refund_password_type", "custom");
        // consumer_remark_enable "-1" turns the CN merchant remark off, while collection_remark
        // "1" turns the collection remark on.
        gateway.putSetting(MCH, "0", "consumer_remark_enable", "-1");
        gateway.putSetting(MCH, "0", "collection_remark", "1");
        SettingActivity settings = openSettings(Gateway.MANAGER);
        Application app = Application.getInstance();
        // The fetch made when settings open copies the refund password and its type into local
        // preferences.
        assertEquals(md5("654321"), Pref.getString(app, "refund_password", ""));
        assertEquals("custom", Pref.getString(app, "refund_password_type", ""));
        assertFalse(LoginManager.getInstance().isCnMerchantRemark());
        assertTrue(LoginManager.getInstance().isCollectionRemark());
        // Signature reads as on although it was not seeded.
        assertTrue(Pref.getBoolean(app, "receipt_signature", false));

        // With the gateway stopped, the refund screen can only show custom from what the earlier
        // fetch stored.
        gateway.stop();
        RefundSettingActivity refund = open(settings, R.id.item_refund, RefundSettingActivity.class);
        assertTrue(checked(refund, R.id.rb_pwd_custom));
    }

    @Test
    public void remarkSettingsStoreEveryChangeAndSwitchOffWhenNothingIsTicked() {
        RemarkSettingActivity remark = open(openSettings(Gateway.MANAGER), R.id.item_remark, RemarkSettingActivity.class);
        assertFalse(checked(remark, R.id.switch_remark));

        // Turning the switch on stores three keys at once: collection remark "1", Thai wallet
        // remark "1", and consumer_remark_enable "0", which ticks the CN merchant option.
        click(remark, R.id.switch_remark);
        assertEquals("1", held("0", "collection_remark"));
        assertEquals("1", held("0", "th_wallet_remark_enable"));
        assertEquals("0", held("0", "consumer_remark_enable"));
        assertTrue(checked(remark, R.id.switch_remark) && checked(remark, R.id.rb_th_remark) && checked(remark, R.id.rb_merchant_cn));

        click(remark, R.id.rb_th_remark);
        assertEquals("0", held("0", "th_wallet_remark_enable"));
        assertTrue(checked(remark, R.id.switch_remark));
        // Unticking the last remaining option stores consumer_remark_enable "-1" and
        // collection_remark "0", so the switch turns itself off.
        click(remark, R.id.rb_merchant_cn);
        assertEquals("-1", held("0", "consumer_remark_enable"));
        assertEquals("0", held("0", "collection_remark"));
        assertFalse(checked(remark, R.id.switch_remark));

        // A refused collection_remark leaves the switch off and the held value "0".
        gateway.refusedSettings.add("collection_remark");
        click(remark, R.id.switch_remark);
        assertFalse(checked(remark, R.id.switch_remark));
        assertEquals("0", held("0", "collection_remark"));
    }

    @Test
    public void cashierCannotChangeTheShopsRemarkOptions() {
        gateway.putSetting(MCH, "0", "collection_remark", "1");
        RemarkSettingActivity remark = open(openSettings(Gateway.CASHIER), R.id.item_remark, RemarkSettingActivity.class);
        assertTrue(checked(remark, R.id.switch_remark));
        // A cashier gets the switch and all three options disabled, even with remarks turned on.
        for (int id : new int[]{R.id.switch_remark, R.id.rb_th_remark, R.id.rb_merchant_cn, R.id.rb_consumer_cn}) {
            assertFalse(remark.findViewById(id).isEnabled());
        }
    }

    @Test
    public void messageSettingsAreKeptOnThisDevice() {
        SettingActivity settings = openSettings(Gateway.MANAGER);
        MessageSettingActivity message = open(settings, R.id.item_message, MessageSettingActivity.class);
        // Defaults are alert sound on, vibrate off and voice on.
        assertTrue(checked(message, R.id.cb_alert_sound));
        assertFalse(checked(message, R.id.cb_vibrate));
        assertTrue(checked(message, R.id.cb_voice));

        click(message, R.id.cb_vibrate);
        click(message, R.id.cb_voice);
        // Reopening the screen shows the toggled values, so the changes outlast the screen.
        message = open(settings, R.id.item_message, MessageSettingActivity.class);
        assertTrue(checked(message, R.id.cb_vibrate));
        assertFalse(checked(message, R.id.cb_voice));
    }

    @Test
    public void oneQrcodeIsConfirmedAndKeptPerOperator() {
        // one_qrcode is seeded under the manager's operator id.
        gateway.putSetting(MCH, "1001", "one_qrcode", "1");
        SettingActivity settings = openSettings(Gateway.MANAGER);
        assertTrue(checked(settings, R.id.cb_one_qrcode));
        assertTrue(LoginManager.getInstance().isOneQrcode());

        // Turning it off needs no confirmation and is stored at once.
        click(settings, R.id.cb_one_qrcode);
        assertEquals("0", held("1001", "one_qrcode"));
        assertFalse(LoginManager.getInstance().isOneQrcode());

        click(settings, R.id.cb_one_qrcode);
        // Turning it on first shows a tip about it closing automatically; button2 declines, and
        // the box and held value stay off.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.setting_qrcode_in_one_auto_close_tip),
                ((TextView) tip.findViewById(R.id.message)).getText().toString());
        answerDialog(android.R.id.button2);
        assertFalse(checked(settings, R.id.cb_one_qrcode));
        assertEquals("0", held("1001", "one_qrcode"));

        click(settings, R.id.cb_one_qrcode);
        // Button1 confirms: the box is ticked, "1" is stored and the login state reports it on.
        answerDialog(android.R.id.button1);
        assertTrue(checked(settings, R.id.cb_one_qrcode));
        assertEquals("1", held("1001", "one_qrcode"));
        assertTrue(LoginManager.getInstance().isOneQrcode());

        gateway.refusedSettings.add("one_qrcode");
        // A refused turn-off leaves the box ticked.
        click(settings, R.id.cb_one_qrcode);
        assertTrue(checked(settings, R.id.cb_one_qrcode));
    }
}
