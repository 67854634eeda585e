/*
 * Resolves and applies the app's display language. The language code is read from the "language"
 * preference, falling back to the system language (Thai if it is Thai, English otherwise).
 * BaseActivity.attachBaseContext calls onAttach, which turns that code into a Locale. The Locale
 * is applied by creating a configured context on Android N and above, or by updating the existing
 * resources in place on older versions. The nested Lang enum maps codes to the supported languages
 * and their localized display names.
 */
package com.gardazo.ksherpospay.activity.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.utils.Pref;
import com.ksher.ksherboss.pro.R;

import java.util.Locale;

public class LocaleHelper {
    public enum Lang {
        EN("en"), TH("th"), ZH("zh"), JA("ja"), RU("ru");

        /**
         * The lowercase language code, which toString returns and the whole class compares
         * against.
         */
        private String name;

        Lang(String name) {
            this.name = name;
        }

        public String toDisplayString() {
            if(EN.toString().equals(name)) {
                return Application.getInstance().getString(R.string.english);
            } else if(TH.toString().equals(name)) {
                return Application.getInstance().getString(R.string.thai);
            } else if(ZH.toString().equals(name)) {
                return Application.getInstance().getString(R.string.chinese);
            } else if(JA.toString().equals(name)) {
                return Application.getInstance().getString(R.string.japanese);
            } else if(RU.toString().equals(name)) {
                return Application.getInstance().getString(R.string.russion);
            }
            return "";
        }

        /**
         * Matching is case-insensitive: "TH" becomes "th" and returns TH. Null, empty or unknown
         * codes, such as "fr", return EN.
         */
        public static Lang from(String lang) {
            if(!TextUtils.isEmpty(lang)) {
                lang = lang.toLowerCase();
                if(lang.equals(TH.toString())) {
                    return TH;
                } else if(lang.equals(ZH.toString())) {
                    return ZH;
                } else if (lang.equals(JA.toString())) {
                    return JA;
                } else if(lang.equals(RU.toString())) {
                    return RU;
                }
            }
            return EN;
        }

        /**
         * Compares by language code, not by identity.
         */
        public boolean equals(Lang other) {
            return name.equals(other.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static Context onAttach(Context context) {
        String lang = getPrefLang(context);
        // The preference value, or the system fallback when it is empty, is used as the language
        // for the context.
        return onAttach(context, lang);
    }

    public static Context onAttach(Context context, String defLanguage) {
        return setLocale(context, defLanguage);
    }

    /**
     * Set the app language
     */
    public static Context setLocale(Context context, String localeStr) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateResources(context, localeStr);

        return updateResourcesLegacy(context, localeStr);
    }

    /**
     * update the configuration of the resource
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String localeStr) {

        Locale locale = getLocale(localeStr);
        // Locale.setDefault changes the process-wide default, so formatting that uses the default
        // locale elsewhere follows the app language too.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context, so the caller must use the returned value; the passed context
        // itself keeps its old locale.
        return context.createConfigurationContext(configuration);
    }

    /**
     * update the configuration of the resource
     */
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String localeStr) {

        Locale locale = getLocale(localeStr);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // On older versions the existing resources are updated in place and the same context is
        // returned.
        return context;
    }

    /**
     * get locale from localeStr
     */
    @NonNull
    private static Locale getLocale(String localeStr) {
        // Builds a language-only Locale with no country, so "th" gives Thai without a region.
        return new Locale(localeStr);
    }

    public static Lang getLang(Context context) {
        // A stored code outside the five supported ones maps to EN through Lang.from.
        return Lang.from(getPrefLang(context));
    }

    private static  String getPrefLang(Context context) {
        String lang = Pref.getString(context, "language", "");
        if(TextUtils.isEmpty(lang)) {
            Locale defLocal;
            // On N and above, the first entry of the system's preferred locale list is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7.0 and above you will need to do like this
                defLocal  = LocaleList.getDefault().get(0);
            } else {
                // Below Android version 7.0 you need to do like this
                defLocal  = Locale.getDefault();
            }
            // Only a Thai system language selects TH; any other system language, including Chinese
            // or Japanese, falls back to EN until the user picks one.
            if(defLocal != null && Lang.TH.toString().equalsIgnoreCase(defLocal.getLanguage())) {   // thai
                lang = Lang.TH.toString();
            } else {  // anything else defaults to en
                lang = Lang.EN.toString();
            }
        }
        return lang;
    }
}
