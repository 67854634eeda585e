/*
 * Calls the AndroidClient bridge of a WebActivity directly, as a page would, and checks the
 * effects: started intents, the clipboard, toasts, the WebView and its client, and the gateway
 * stub. bridge() signs in, opens order records from home, and keeps the page and its WebView in
 * fields for the helpers. started() lets pending work run and then takes the next intent the page
 * started, so each call consumes one intent and returns null when none is queued. The tests cover
 * copying, dialing, sharing, navigation, logout, saving images and uploading a picked picture.
 */
package com.gardazo.ksherpospay.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.ContactActivity;
import com.gardazo.ksherpospay.activity.LoginActivity;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import stub.gateway.Gateway;

/** J44: the page bridge "AndroidClient" as a page in WebActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptinterfaceTest extends ScreenTest {

    private WebActivity page;
    private WebView web;

    /** Signs in and opens the order records page from home, as the user does. */
    private JavaScriptinterface bridge() {
        MainActivity main = home(Gateway.MANAGER);
        main.findViewById(R.id.btn_order_records).performClick();
        // Kept in fields because started(), waitForToast and the tests read them after bridge()
        // returns.
        page = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        web = webView(page);
        return (JavaScriptinterface) shadowOf(web).getJavascriptInterface(JavaScriptinterface.NAME);
    }

    private Intent started() {
        waitFor(() -> true);
        return shadowOf(page).getNextStartedActivity();
    }

    private void waitForToast(int text) {
        // Waits until the latest toast shows that string resource, since the toast comes from work
        // that finishes later.
        waitFor(() -> page.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copyDialShareTitleBackAndHome() {
        JavaScriptinterface js = bridge();
        js.copyText("TX-1001");
        js.phone("{\"phone\":\"021234567\"}");
        waitFor(() -> true);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TX-1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234567", dial.getDataString());

        js.share("{\"title\":\"Send\",\"content\":\"Pay here\"}");
        Intent chooser = started();
        // Sharing starts a chooser; the text is in the intent wrapped under EXTRA_INTENT.
        assertEquals("Pay here", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        js.line();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        js.goService();
        assertEquals(ContactActivity.class.getName(), started().getComponent().getClassName());

        // Broken JSON and an initCos argument that is an array start nothing and throw nothing out
        // of the bridge.
        js.phone("{\"phone\":");
        js.share("not json");
        js.initCos("[1]");
        assertNull(started());

        js.reload();
        String h5 = gateway.hostUrl() + "/KsherBoss/refund?navbar=h5";
        // Before the page has finished loading, a navbar=h5 link is left to the WebView; after
        // onPageFinished it is taken over and opened in a new WebActivity with the url and
        // hide_header extras.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, h5));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, h5));
        Intent h5Page = started();
        assertEquals(h5, h5Page.getStringExtra("url"));
        assertTrue(h5Page.getBooleanExtra("hide_header", false));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        js.setTitle("Refund");
        waitFor(() -> true);
        assertEquals("Refund", ((TextView) page.findViewById(R.id.headerCenterTitle)).getText().toString());
        // The bridge sets a back path; the first back press loads it under the host URL, and the
        // second finishes the page.
        js.setGobackUrl("/KsherBoss/summary_of_day");
        waitFor(() -> true);
        page.onBackPressed();
        assertEquals(gateway.hostUrl() + "/KsherBoss/summary_of_day", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        js.gohome();
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // gohome opens MainActivity on tab 0.
        assertEquals(0, home.getIntExtra("tab", -1));
    }

    @Test
    public void logoutEndsTheSessionOnTheGateway() {
        JavaScriptinterface js = bridge();
        String sid = Pref.getString(Application.getInstance(), "cookies", "");
        assertTrue(gateway.sessionActive(sid));
        js.logout();
        // Both must hold: the session is ended on the gateway, and a screen has been started.
        waitFor(() -> !gateway.sessionActive(sid) && shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Logging out also clears the stored login_data.
        assertEquals("", Pref.getString(Application.getInstance(), "login_data", ""));
    }

    @Test
    public void saveAndShareImagesFromUrlBase64AndShopQr() {
        JavaScriptinterface js = bridge();
        js.saveImage(gateway.hostUrl() + "/img/TX-1001");
        waitForToast(R.string.image_save_fail);
        // Without the storage permission the save fails with a toast and asks for
        // WRITE_EXTERNAL_STORAGE; started() then discards whatever that queued.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        started();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Sets external storage to the directory holding Pictures, so images land in
        // Pictures/KsherBossPro.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath()); // Pictures lies in it, as on a device
        File album = new File(pictures, "KsherBossPro");
        js.saveImage(gateway.hostUrl() + "/img/TX-1001");
        waitForToast(R.string.image_saved);
        assertEquals(1, album.list().length);

        // Toasts are reset before each step, so waiting for image_saved sees a new toast and not
        // the previous one.
        ShadowToast.reset();
        js.saveLinkPayQrCode();
        waitForToast(R.string.image_saved);
        assertEquals(2, album.list().length);

        ShadowToast.reset();
        js.shareLinkPayQrCode();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = (Intent) started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A successful share shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPictureCompressedToTheGatewayStorage() throws Exception {
        JavaScriptinterface js = bridge();
        // Uploads are stored under the configured bucket and dir, so the key starts with
        // "shop/logo/".
        js.initCos("{\"config\":{\"bucket\":\"shop\",\"dir\":\"logo\"}}");
        js.pickImage("onPicked");
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(page.getCacheDir(), "photo.png");
        // A 700x700 image of seeded random noise compresses poorly, so the PNG is over 500 KB and
        // the stored JPEG must come out smaller than the picked file.
        BufferedImage img = new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 700; x++) for (int y = 0; y < 700; y++) img.setRGB(x, y, random.nextInt());
        ImageIO.write(img, "png", photo);
        assertTrue(photo.length() > 500 * 1024);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // The result comes back as onPicked("url"), with slashes escaped as \/ in the string; this
        // recovers the URL.
        String url = shadowOf(web).getLastEvaluatedJavascript().replaceAll("onPicked\\(\"(.*)\"\\)", "$1").replace("\\/", "/");
        String key = url.substring((gateway.hostUrl() + "/cos/").length());
        assertTrue(key, key.startsWith("shop/logo/") && key.endsWith("photo.jpg"));
        byte[] stored = gateway.file(key);
        // The upload really reached the gateway's storage, and it is smaller than the original.
        assertTrue(stored.length > 0 && stored.length < photo.length());

        // Picked from Downloads on a recent system: the document id is "raw:" and the file's path.
        File download = new File(page.getCacheDir(), "download.png");
        // The same picture under a new name, so the returned name proves it was read through the
        // document URI.
        assertTrue(photo.renameTo(download));
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Registers a provider with the downloads documents authority, so a document URI under it
        // can be resolved.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        js.pickImage("onPicked");
        pick = started();
        Uri doc = DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:" + download.getPath());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().endsWith("download.jpg\")"));

        js.pickImage("onPicked");
        pick = started();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(page.getCacheDir(), "anim.gif"))));
        // A GIF is refused with a format-error toast.
        assertEquals(page.getString(R.string.image_format_error), ShadowToast.getTextOfLatestToast());
        js.pickImage("onCancelled");
        pick = started();
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Cancelling the picker calls the callback with an empty string and leaves the page open.
        assertEquals("onCancelled(\"\")", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
    }
}
