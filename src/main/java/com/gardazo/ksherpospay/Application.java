package com.gardazo.ksherpospay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gardazo.ksherpospay.activity.base.LocaleHelper;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.tools.printer.GpPrinter;
import com.gardazo.ksherpospay.utils.LoginManager;

/**
 * The application class: a process-wide Context in the saved language, and the start-up state a
 * cold start straight into MainActivity needs.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    public static Application getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here, before any resource is read, gives every context taken
        // from the application the saved locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so code they run can reach getInstance(); it is null
        // until this line.
        sInstance = this;
        // Restores a saved login and its currency before any screen reads them; the printer
        // binding needs the region (none in Japan).
        LoginManager.getInstance().init();
        Language.getInstance().init(NetworkAPI.getInstance().getFeeType());
        GpPrinter.getInstance().init();
    }

    /**
     * Tells whether Google Play services, which push depends on, is installed, and its version.
     */
    public String getGoogleServiceMessage() {
        try {
            // A missing package throws NameNotFoundException, which becomes the "not installed"
            // text.
            return "Google Play services " + getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Google Play services is not installed";
        }
    }
}
