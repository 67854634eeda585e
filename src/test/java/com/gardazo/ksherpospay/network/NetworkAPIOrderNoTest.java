/*
 * Checks NetworkAPI's two merchant order-number builders against the device serial from
 * DeviceIDUtils. makeOrderNo depends on the currency given to the Language singleton.
 * makeOrderNoFitCentral depends on the is_central_mch flag that LoginManager reads from stored
 * login data. Each test sets that shared state first and puts the currency back to THB when it is
 * done.
 */
package com.gardazo.ksherpospay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.utils.DeviceIDUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Merchant order numbers: timestamp and device suffix, the Japan form, and the central merchants' layout. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAPIOrderNoTest {

    /**
     * mch_info is a JSON string nested inside the login JSON, which is why the escapes are
     * doubled. init makes LoginManager read the stored data again.
     */
    private static void login(String centralFlag) {
        Pref.putString(Application.getInstance(), "login_data",
                "{\"code\":0,\"data\":{\"mch_info\":\"{\\\"is_central_mch\\\":\\\"" + centralFlag + "\\\"}\"}}");
        LoginManager.getInstance().init();
    }

    @Test
    public void makeOrderNoEndsWithTheDeviceSuffixOutsideJapan() {
        String sn = DeviceIDUtils.getSN();
        // Outside Japan the number is 17 digits followed by the serial's last three characters, or
        // 000 when the serial has three characters or fewer.
        String suffix = sn.length() > 3 ? sn.substring(sn.length() - 3) : "000";
        Language.getInstance().init("THB");
        String no = NetworkAPI.makeOrderNo();
        assertTrue(no, no.matches("\\d{17}.{3}") && no.endsWith(suffix));

        Language.getInstance().init("JPY");
        assertTrue(NetworkAPI.makeOrderNo().matches("\\d{17}"));
        // Language is a shared singleton, so the currency is restored for later tests.
        Language.getInstance().init("THB");
    }

    @Test
    public void makeOrderNoFitCentralUsesTheChannelAndAmountLayoutOnlyForCentralMerchants() {
        login("Y");
        String sn = DeviceIDUtils.getSN();
        String suffix = sn.length() > 2 ? sn.substring(sn.length() - 2) : "00";
        String wechat = NetworkAPI.makeOrderNoFitCentral(PayChannel.WECHAT, 12.5);
        // For WECHAT and 12.5 the layout is prefix 02, then 12 digits, then the serial's last two
        // characters at positions 14-15, then the amount padded to 000012.50. The ALIPAY case
        // shows that a 7-digit amount is not cut.
        assertTrue(wechat, wechat.matches("02\\d{12}.{2}000012\\.50"));
        assertEquals(suffix, wechat.substring(14, 16));
        assertTrue(NetworkAPI.makeOrderNoFitCentral(PayChannel.ALIPAY, 1234567).matches("01\\d{12}.{2}1234567\\.00"));
        assertTrue(NetworkAPI.makeOrderNoFitCentral(PayChannel.PROMPTPAY, 3).startsWith("00"));
        // The amount must keep a dot even under a locale whose decimal mark is a comma. The
        // default locale is restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);  // a comma before the cents
        try {
            assertTrue(NetworkAPI.makeOrderNoFitCentral(PayChannel.WECHAT, 12.5).matches("02\\d{12}.{2}000012\\.50"));
        } finally {
            Locale.setDefault(locale);
        }

        login("N");
        // A non-central merchant gets the plain 17+3 form.
        assertTrue(NetworkAPI.makeOrderNoFitCentral(PayChannel.WECHAT, 12.5).matches("\\d{17}.{3}"));
    }
}
