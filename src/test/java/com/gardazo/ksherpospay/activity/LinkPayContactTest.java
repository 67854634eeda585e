/*
 * Drives two flows end to end against the test gateway. The link-pay test opens remote collection
 * from the home drawer and enters an amount and both remarks. It checks that the shared text is
 * the code URL of the order the gateway recorded. It also checks that the shop-QR button saves an
 * image under the public Pictures folder and shares it. The contact test opens the contact screen
 * from the login footer twice: first as the default region, then after the merchant's fee currency
 * is set to JPY, when the Japanese contact screen opens instead.
 */
package com.gardazo.ksherpospay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.japan.activity.ContactJPActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.google.android.material.navigation.NavigationView;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stub.gateway.Gateway;

/** J15 remote pay by link or shop QR; J43 contact from the version footer. */
@RunWith(RobolectricTestRunner.class)
public class LinkPayContactTest extends ScreenTest {

    /** The share sheet the activity opened: the intent inside the chooser. */
    private static Intent shared(Activity from) {
        // A one-slot array lets the polling lambda hand its result out, since a lambda can only
        // capture effectively final locals.
        Intent[] got = new Intent[1];
        until(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Each poll takes the next started intent off the activity's queue, so any start that
            // is not a chooser is skipped and dropped. The intent wrapped in EXTRA_INTENT is the
            // share intent the chooser carries.
            if (i != null && Intent.ACTION_CHOOSER.equals(i.getAction())) got[0] = i.getParcelableExtra(Intent.EXTRA_INTENT);
            return got[0] != null;
        });
        return got[0];
    }

    @Test
    public void linkPayMakesAPaymentLinkWithRemarksAndSharesTheShopQr() throws Exception {
        MainActivity home = home(Gateway.MANAGER);
        // Turning collection remarks on before the flow is what makes the remark dialog follow the
        // amount dialog.
        Pref.putString(home, "collection_remark", "1");
        NavigationView nav = home.findViewById(R.id.navigation_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_remote_collection));
        LinkPayActivity link = next(home, LinkPayActivity.class);

        link.findViewById(R.id.btn_linkpay_offline).performClick();
        AlertDialog amount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(amount).getView()).setText("88.5");
        // The typed "88.5" must reach the gateway as rawFee 8850, the amount in hundredths.
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The remark dialog is a fragment found by tag and may appear only after the amount dialog
        // has closed, so the test waits for it before filling its fields.
        waitFor(() -> link.getSupportFragmentManager().findFragmentByTag("RemarkInputFragment") != null);
        DialogFragment remark = (DialogFragment) link.getSupportFragmentManager().findFragmentByTag("RemarkInputFragment");
        ((EditText) remark.getDialog().findViewById(R.id.et_remark_merchant)).setText("Table 5");
        ((EditText) remark.getDialog().findViewById(R.id.et_remark_customer)).setText("Thanks");
        remark.getDialog().findViewById(R.id.btn_ok).performClick();
        String url = shared(link).getStringExtra(Intent.EXTRA_TEXT);

        Gateway.Order order = gateway.lastOrder();
        assertEquals("link", order.kind);
        assertEquals(8850, order.rawFee);
        assertEquals("Table 5", order.merchantRemark);
        assertEquals("Thanks", order.consumerRemark);
        assertEquals(order.codeUrl, url);
        // Fetching the shared link's page must show the amount with two decimals, so 88.5 appears
        // as 88.50.
        assertTrue(get(url).contains("88.50"));

        // The QR image is written to external storage, so the write permission is granted before
        // the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Pictures folder lies inside the external storage the file provider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        link.findViewById(R.id.btn_my_shop_linkpay).performClick();
        Intent image = shared(link);
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The last segment of the shared content URI names the file that must now exist under
        // Pictures/KsherBossPro.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KsherBossPro/" + stream.getLastPathSegment()).exists());
    }

    @Test
    public void versionFooterOpensTheContactOfTheRegion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_contact).performClick();
        ContactActivity contact = next(login, ContactActivity.class);
        contact.findViewById(R.id.btn_line).performClick();
        assertEquals("https://line.me/R/ti/p/@example", shadowOf(contact).getNextStartedActivity().getDataString());

        // Setting the merchant's price_fee_type to JPY and signing in again makes the login footer
        // route to the Japanese contact screen. Before that sign-in, the same footer opened the
        // default contact screen.
        gateway.merchant("M002").info.put("price_fee_type", "JPY");
        signIn("0833333333", Gateway.PASSWORD);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_contact).performClick();
        ContactJPActivity jp = next(again, ContactJPActivity.class);
        jp.findViewById(R.id.btn_facebook).performClick();
        assertEquals("https://www.facebook.com/examplepage", shadowOf(jp).getNextStartedActivity().getDataString());
    }
}
