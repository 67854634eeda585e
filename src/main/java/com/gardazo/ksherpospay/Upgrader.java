package com.gardazo.ksherpospay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gardazo.ksherpospay.dialog.Dialogs;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.gardazo.ksherpospay.utils.appdownload.DownloadItem;
import com.gardazo.ksherpospay.utils.appdownload.FileManager;
import com.gardazo.ksherpospay.view.Loading;
import com.ksher.ksherboss.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reads the update fields the server adds to replies (requests carry app_name_update,
 * platform_update and ver): update_ver, update_force ("Y"/"1"), update_url (the APK) and
 * update_desc. Only a forced update of a newer version stops the app.
 */
public class Upgrader {

    private static final Upgrader sInstance = new Upgrader();

    public static Upgrader getInstance() {
        return sInstance;
    }

    /**
     * May run on a network thread. Returns false when a forced update blocks going on; the
     * update dialog then takes over.
     */
    public boolean checkVersion(Activity activity, String json) {
        JSONObject jo;
        try {
            jo = new JSONObject(json);
        } catch (Exception e) {
            // A reply that is not JSON, or is null, never blocks the app.
            return true;
        }
        String ver = jo.optString("update_ver");
        String force = jo.optString("update_force");
        // A missing update_ver is "", which compares as 0 and so never blocks. A forced update of
        // the same version or an older one does not block either.
        if (!("Y".equals(force) || "1".equals(force))
                || compare(ver, VersionUtils.getVersionName(activity)) <= 0) {
            return true;
        }
        String url = jo.optString("update_url");
        String desc = jo.optString("update_desc");
        // checkVersion may run off the UI thread, so the dialog is posted to it.
        activity.runOnUiThread(() -> showDialog(activity, ver, url, desc));
        return false;
    }

    private void showDialog(Activity activity, String ver, String url, String desc) {
        String msg = TextUtils.isEmpty(desc) ? activity.getString(R.string.new_version_required, ver) : desc;
        Dialogs.showMessage(activity, "", msg, activity.getString(R.string.confirm), (dialog, which) -> {
            dialog.dismiss();
            download(activity, ver, url, desc);
        });
    }

    /**
     * Downloads into FileManager's folder under a ".lm" name, renamed once complete, then hands the
     * APK to the installer. The dialog comes back afterwards, as the old version may not go on.
     */
    private void download(Activity activity, String ver, String url, String desc) {
        Loading.getInstance().show(activity, activity.getString(R.string.loading), false);
        try {
            String name = Uri.parse(url).getLastPathSegment();
            // A URL with no last path segment saves as "update.apk".
            File file = new File(FileManager.getInstance().getSavePath(new DownloadItem(TextUtils.isEmpty(name) ? "update.apk" : name, 0)));
            // OkHttp runs this callback on its own thread, so every outcome goes through finish(),
            // which posts to the UI thread.
            new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(activity, null, ver, url, desc);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Writing under a ".lm" name means a cut-off download never carries the APK
                    // name.
                    File temp = new File(file.getPath() + ".lm");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        // Checked inside the try, so a failing status also deletes the temp file
                        // and reports failure.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        byte[] buf = new byte[8192];
                        int n;
                        // read returns -1 at end of stream; a 0 would also end the loop.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        temp.delete();
                        finish(activity, null, ver, url, desc);
                        return;
                    }
                    // A failed rename counts as a failed download.
                    finish(activity, temp.renameTo(file) ? file : null, ver, url, desc);
                }
            });
        } catch (Exception e) {
            // An empty or malformed update_url makes Request.Builder.url throw, which ends here as
            // a failure.
            finish(activity, null, ver, url, desc);
        }
    }

    private void finish(Activity activity, File apk, String ver, String url, String desc) {
        activity.runOnUiThread(() -> {
            Loading.getInstance().dismiss();
            if (apk == null) {
                Toast.makeText(activity, activity.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The authority must match the FileProvider declared in the manifest, and the
                    // file must lie in its configured paths. Otherwise getUriForFile throws and
                    // the catch below reports failure.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI; NEW_TASK starts it
                    // as its own task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                }
            }
            // Shown again on success and on failure, so a forced update can never be dismissed.
            showDialog(activity, ver, url, desc);
        });
    }

    /**
     * Compares dotted version numbers part by part, e.g. "1.10.0" > "1.9".
     */
    private static int compare(String a, String b) {
        // Missing parts count as 0, so "2.0" equals "2"; non-digits are dropped, so "1.2-beta"
        // reads as "1.2".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // An empty part, or one over the int range such as "99999999999", throws
            // NumberFormatException and counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
