/*
 * Prints receipts the way the transactions page does, by calling the AndroidClient bridge of
 * TransactionActivity's web view; the print goes through GpPrinter to a bound GpPrintService stub
 * that records each job's bytes in RECEIVED. plugPrinter clears the singleton's bound service and
 * routes bindService to the stub. readyPage makes the first call, which only binds. printed() then
 * decodes everything received as GB2312 text for the line checks, and keeps an ISO-8859-1 copy in
 * raw so that drew() can find bitmap-printed text byte for byte.
 */
package com.gardazo.ksherpospay.tools.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.ScreenTest;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.TransactionActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.utils.DeviceIDUtils;
import com.gardazo.ksherpospay.utils.MD5Utils;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.webview.JavaScriptinterface;
import com.gprinter.command.EscCommand;
import com.gprinter.io.utils.GpUtils;
import com.gprinter.service.GpPrintService;
import com.ksher.ksherboss.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import stub.gateway.Gateway;

/** J34: receipts printed from the pages' AndroidClient bridge through GpPrinter to the printer service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // the operator and address are drawn as text bitmaps
public class PrintTest extends ScreenTest {

    /**
     * Price comes from raw_local_total_fee (100) and the total from cash_fee (103), so MDR prints
     * 103 - 100 = 3THB; local_total_fee 22.39 is the CNY amount, and remit_sale 4.6 appears as the
     * rate.
     */
    private static final String ORDER = "{\"pay_type\":\"wechat\",\"local_fee_type\":\"THB\",\"local_total_fee\":22.39,"
            + "\"remit_sale\":4.6,\"mch_name\":\"Sukhumvit Noodles\",\"mch_id\":\"M001\",\"out_trade_no\":\"KO100\","
            + "\"local_time\":\"2024-03-05 14:07:09\",\"trans_type\":\"Ksher Boss\",\"operator\":\"Cashier A\",\"device_id\":\"SN7\","
            + "\"cash_fee\":103,\"transaction_id\":\"4200000001\",\"raw_local_total_fee\":100,\"mch_brief_name\":\"Noodles\"}";
    /**
     * refund_fee 10.5 prints as -10.50CNY and cash_refund_fee 48.3 as -48.30THB; from_refund true
     * adds the customer signature block.
     */
    private static final String REFUND = "{\"pay_type\":\"alipay\",\"operator\":\"Cashier A\",\"out_trade_no\":\"KO9\","
            + "\"transaction_id\":\"2088\",\"mch_id\":\"M001\",\"device_id\":\"SN2\",\"refund_fee\":10.5,\"cash_refund_fee\":48.3,"
            + "\"remit_sale\":4.6,\"local_time\":\"2024-03-05 10:00:00\",\"trans_type\":\"Ksher Boss\","
            + "\"refund_time_local\":\"2024-03-06 11:30:00\",\"from_refund\":true}";

    @Before
    public void plugPrinter() throws Exception {
        GpPrintService.RECEIVED.clear();
        Field held = GpPrinter.class.getDeclaredField("gpService");  // the singleton outlives each test's app
        held.setAccessible(true);
        // Left set, the first print call would find a service already bound, and readyPage's
        // not-ready check would fail.
        held.set(GpPrinter.getInstance(), null);
        Application app = Application.getInstance();
        // Binding to the GpPrintService component returns the stub's binder, so the bind completes
        // inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                Robolectric.setupService(GpPrintService.class).onBind(null));
    }

    /** Home, the day's transactions tile, and the bridge its page prints through. */
    private JavaScriptinterface page() {
        MainActivity main = home(Gateway.MANAGER);
        main.findViewById(R.id.btn_transaction).performClick();
        TransactionActivity page = Robolectric.buildActivity(TransactionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return (JavaScriptinterface) shadowOf(webView(page)).getJavascriptInterface(JavaScriptinterface.NAME);
    }

    /** The first call only binds the printer, so it says it is not ready; once bound the call prints. */
    private JavaScriptinterface readyPage() {
        JavaScriptinterface client = page();
        // An empty detail is enough to trigger the bind; it must print nothing and show the
        // connect tip.
        client.printDetail("{}");
        waitFor(() -> true);
        assertEquals(Application.getInstance().getString(R.string.bluetooth_connect_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(GpPrintService.RECEIVED.isEmpty());
        return client;
    }

    private String raw;

    private String printed() {
        StringBuilder all = new StringBuilder(), bytes = new StringBuilder();
        for (byte[] job : GpPrintService.RECEIVED) {
            // GB2312 decodes the bilingual labels; ISO-8859-1 maps every byte to exactly one char,
            // so raw byte runs such as bitmap commands can be matched as substrings.
            all.append(new String(job, Charset.forName("GB2312")));
            bytes.append(new String(job, StandardCharsets.ISO_8859_1));
        }
        // Clearing here means each printed() call sees only the jobs sent since the previous call.
        GpPrintService.RECEIVED.clear();
        raw = bytes.toString();
        return all.toString();
    }

    /** The operator and address are printed as pictures of their text: is this text's picture on the receipt? */
    private boolean drew(String text) {
        EscCommand esc = new EscCommand();
        // Builds the same bitmap commands for the text in a fresh EscCommand and looks for those
        // bytes, unboxed, in raw; a match means the identical picture was printed.
        GpPrinter.getInstance().printTextAsBitmap(esc, text, 25);
        return raw.contains(new String(GpUtils.ByteTo_byte(esc.getCommand().toArray(new Byte[0])), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void orderReceiptFromTheTransactionsPage() {
        JavaScriptinterface client = readyPage();
        client.printOrder(ORDER);
        waitFor(() -> true);
        String r = printed();
        for (String line : new String[]{"Noodles\n", "Merchant ID(商户号): M001\n", "Date(交易日期): 2024-03-05\n",
                "Time(交易时间): 14:07:09\n", "Channel(支付渠道): " + PayChannel.WECHAT.toDisplayString() + "\n",
                "Price(价格): 100THB\n", "MDR(商户服务费): 3THB\n", "Trans. Amount(泰铢): 103.00THB\n",
                "Trans. Amount(人民币): 22.39CNY\n", "Rate(汇率):1THB=4.6CNY\n", "WeChat Order No.(交易单号): \n4200000001\n",
                "NO.KO100\n", "Trans.Type(支付途径): Ksher Boss\n", "Device No.(设备号): SN7\n",
                "Merchant(商户名):\nSukhumvit Noodles\n", "*** NO REFUND ***"}) {
            // The line itself is the failure message, so a failing run names the missing line.
            assertTrue(line, r.contains(line));
        }
        assertFalse(r.contains("Signature"));
        // On an order receipt the operator and the address are drawn, but the text "Test Shop
        // Manager" is not; the refund receipt below does draw it.
        assertTrue(drew("Cashier A") && drew("1 Sukhumvit Road, Bangkok"));
        assertFalse(drew("Test Shop Manager"));

        // No service charge and a time without a date: neither Price/MDR nor Date/Time lines.
        client.printOrder(ORDER.replace("\"cash_fee\":103", "\"cash_fee\":100").replace("2024-03-05 14:07:09", "14:07"));
        waitFor(() -> true);
        r = printed();
        assertTrue(r.contains("Trans. Amount(泰铢): 100.00THB\n"));
        assertFalse(r.contains("MDR") || r.contains("Price") || r.contains("Date("));
    }

    @Test
    public void refundReceiptSignedOnlyInTheRefundFlow() {
        JavaScriptinterface client = readyPage();
        client.printRefund(REFUND);
        waitFor(() -> true);
        String r = printed();
        // Date and time come from refund_time_local, not local_time; "Device No." appears twice,
        // once with this device's SN and once with the original order's SN2.
        for (String line : new String[]{"Refund Information(退款信息)\n", "Date(日期): 2024-03-06\n", "Time(时间): 11:30:00\n",
                "Device No.(设备号): " + DeviceIDUtils.getSN() + "\n", "Refund Amount(人民币): -10.50CNY\n",
                "Refund Amount(泰铢): -48.30THB\n", "Original Alipay Order No.(原交易单号):\n2088\n", "NO.KO9\n",
                "Customer's Signature(顾客签名):\n", "Device No.(设备号): SN2\n", "*** REFUNDED ***"}) {
            assertTrue(line, r.contains(line));
        }
        // Unlike the order receipt, the refund receipt prints no rate.
        assertFalse(r.contains("RATE"));
        assertTrue(drew("Test Shop Manager") && drew("Cashier A"));

        // Outside the refund flow the same refund prints without the signature block.
        client.printRefund(REFUND.replace("\"from_refund\":true", "\"from_refund\":false"));
        waitFor(() -> true);
        r = printed();
        assertTrue(r.contains("NO.KO9\n"));
        assertFalse(r.contains("Signature"));
    }

    @Test
    public void detailsPageReceiptsCarryTheCnyAmountAndItsRefundNeedsTheRefundPassword() throws Exception {
        JavaScriptinterface client = readyPage();
        String sid = Pref.getString(Application.getInstance(), "cookies", ""), wallet = "134567890123456789";
        // A 25000 payment in minor units: the receipt shows 250.00THB and 54.35CNY, and the wallet
        // drops from 1000000 to 975000.
        postPage(gateway.hostUrl() + "/quick_pay_edc", sid, "auth_code", wallet, "channel", "wechat", "total_fee", "25000", "mch_order_no", "P250");
        String url = gateway.hostUrl() + "/KsherBoss/get_transaction_details?operator_id=1001&order_no=P250";
        // The details page embeds its order JSON in a data-j attribute with quotes as &quot;; this
        // pulls it out and unescapes it, as the page passes it to the bridge.
        client.printOrder(get(url).replaceAll("(?s).*data-j=\"([^\"]*)\".*", "$1").replace("&quot;", "\""));
        waitFor(() -> true);
        String r = printed();
        assertTrue(r, r.contains("Trans. Amount(泰铢): 250.00THB\n") && r.contains("Trans. Amount(人民币): 54.35CNY\n"));

        // With a custom refund password set (stored as its MD5), the sign-in password is refused
        // and the balance stays at 975000.
        gateway.putSetting("M001", "0", "refund_password_type", "custom");
        gateway.putSetting("M001", "0", "refund_password", MD5Utils.getMD5("888888"));
        assertTrue(postPage(url, sid, "amount", "100.00", "password", Gateway.PASSWORD).contains("Wrong refund password"));
        assertEquals(1000000 - 25000, gateway.wallet(wallet).balance);
        // The correct password refunds 100.00, which puts 10000 back: 1000000 - 15000.
        String refunded = postPage(url, sid, "amount", "100.00", "password", "888888");
        assertEquals(1000000 - 15000, gateway.wallet(wallet).balance);
        // Only 150.00 of the 250.00 is left, so 150.01 is refused.
        assertTrue(postPage(url, sid, "amount", "150.01", "password", "888888").contains("Amount exceeds"));
        client.printRefund(refunded.replaceAll("(?s).*data-j=\"([^\"]*)\".*", "$1").replace("&quot;", "\""));
        waitFor(() -> true);
        r = printed();
        // The 100.00THB refund prints as -100.00THB and -21.74CNY, with the gateway's order number
        // for P250 and the signature block.
        for (String line : new String[]{"Refund Amount(人民币): -21.74CNY\n", "Refund Amount(泰铢): -100.00THB\n", "NO." + gateway.order("P250").ksherOrderNo + "\n",
                "Customer's Signature(顾客签名):\n"}) {
            assertTrue(line, r.contains(line));
        }
    }

    @Test
    public void summaryAndDetailTotals() {
        JavaScriptinterface client = readyPage();
        // Received adds the refunds back in: bills 5 + 1 = 6 and amount 100 + 20 = 120. The
        // cashier's Total takes them out: 4 - 1 = 3 bills and 90.5 - 20 = 70.5.
        client.printSummary("{\"print_time\":\"2024-03-05 18:00:00\",\"summary\":{\"total_bills\":\"5\",\"total_amount\":\"100\","
                + "\"refund_bills\":\"1\",\"refund_amount\":\"20\"},\"summary_cashier\":[{\"operator\":\"Cashier A\","
                + "\"received_bills\":4,\"received_amount\":90.5,\"refund_bills\":1,\"refund_amount\":20}]}");
        waitFor(() -> true);
        String r = printed();
        for (String line : new String[]{"Print Time(打印时间):2024-03-05 18:00:00\n", "Summary\n", "Received:  6  120\n",
                "Refund:  1  -20\n", "Total:  5  100\n", "Cashier A\n", "Received:  4  90.5\n", "Total:  3  70.5\n",
                "Merchant ID(商户号): M001\n"}) {
            assertTrue(line, r.contains(line));
        }

        // KO2 is refunded, so it prints its sale (11:00:00, 20) and its refund at refund_time
        // (12:00:00, -20); the total is 50.5 + 20 - 20 = 50.5.
        client.printDetail("{\"print_time\":\"2024-03-05 18:00:00\",\"day_trade_details\":[{\"ksher_order_no\":\"KO1\","
                + "\"has_refunded\":\"N\",\"local_time\":\"2024-03-05 10:00:00\",\"local_amount\":\"50.5\",\"operator_name\":\"Cashier A\","
                + "\"pay_channel\":\"wechat\"},{\"ksher_order_no\":\"KO2\",\"has_refunded\":\"Y\",\"local_time\":\"2024-03-05 11:00:00\","
                + "\"local_amount\":\"20\",\"refund_time\":\"2024-03-05 12:00:00\"}]}");
        waitFor(() -> true);
        r = printed();
        for (String line : new String[]{"KO1\n", "Cashier A  " + PayChannel.WECHAT.toDisplayString() + "\n", "10:00:00  50.5\n",
                "KO2\n", "11:00:00  20\n", "12:00:00  -20\n", "Total:  50.5\n"}) {
            assertTrue(line, r.contains(line));
        }
    }

    @Test
    public void japanNeverPrints() {
        gateway.merchant("M001").info.put("price_fee_type", "JPY");
        JavaScriptinterface client = page();
        // Both calls show the connect tip, and no service connection is ever bound, so nothing
        // reaches the printer.
        client.printOrder(ORDER);
        client.printOrder(ORDER);
        waitFor(() -> true);
        assertEquals(Application.getInstance().getString(R.string.bluetooth_connect_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(Application.getInstance()).getBoundServiceConnections().isEmpty());
        assertTrue(GpPrintService.RECEIVED.isEmpty());
    }
}
