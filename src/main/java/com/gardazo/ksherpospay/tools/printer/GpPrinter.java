/*
 * Builds printed receipts for payments, refunds, daily summaries and transaction details as
 * ESC/POS command buffers, and hands them to a printer service bound through an Android
 * ServiceConnection. Each public print method first checks isPortOpened, which starts the bind
 * through init when no service is held yet. It then creates a buffer with escCommandHeader,
 * appends alignment, text, separator lines and text rendered as bitmaps through the small helpers,
 * and ends with escCommandFooter, which serialises the buffer and sends it. The single shared
 * instance keeps the bound service in gpService, set and cleared by the connection callbacks.
 * printOrder and printRefund also overwrite fields of the logged-in merchant info held by
 * LoginManager.
 */
package com.gardazo.ksherpospay.tools.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.network.NetworkAPI;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.LoginResult;
import com.gardazo.ksherpospay.network.entity.MrhInfo;
import com.gardazo.ksherpospay.network.entity.PayResult;
import com.gardazo.ksherpospay.utils.DeviceIDUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.gardazo.ksherpospay.utils.StringUtil;
import com.gardazo.ksherpospay.utils.Util;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.io.utils.GpUtils;
import com.gprinter.service.GpPrintService;
import com.ksher.ksherboss.pro.R;

import java.util.Vector;

/**
 * Process-wide singleton. Every caller shares one gpService binding through getInstance, so a
 * connection made by one screen is reused by all others.
 */
public class GpPrinter {

    private static final String TAG = "GpPrinter";
    /**
     * Printer slot passed to both getPrinterConnectStatus and sendEscCommand, so status checks and
     * print jobs always target the same printer.
     */
    public static final int PRINTER_ID = 0;

    /**
     * Proxy to the remote print service. It stays null until onServiceConnected runs and returns
     * to null on disconnect, so most printing decisions hinge on this field.
     */
    private GpService gpService = null;

    /**
     * Size codes handed to setFontSize through printTextWithSize; SMALL, NORMAL and LARGE are the
     * ones used by the receipt layouts below.
     */
    private static final int FONT_SIZE_SMALL = 0;
    private static final int FONT_SIZE_NORMAL = 1;
    private static final int FONT_SIZE_LARGE = 2;
    /**
     * Passed as the sizePx argument of printTextAsBitmap, which forwards it to Util.textAsBitmap
     * when rendering operator names and addresses as images.
     */
    private static final int FONT_SIZE_BMP = 25;

    /**
     * Created eagerly when the class loads, which also creates the connService callback object, so
     * no locking is needed in getInstance.
     */
    private static final GpPrinter printer = new GpPrinter();

    /**
     * Receipt-level alignment choice, mapped one to one onto EscCommand.JUSTIFICATION in
     * setAlignment.
     */
    enum Align {
        LEFT, CENTER, RIGHT
    }

    /**
     * Private so that the static printer field stays the only instance.
     */
    private GpPrinter() {
    }

    public static GpPrinter getInstance() {
        return printer;
    }

    public GpService getGpService() {
        return gpService;
    }

    /**
     * Returns true only when a service is bound and reports the connected status. When no service
     * is bound it calls init and returns false; binding finishes asynchronously, so the first call
     * after start-up fails and a later call can succeed once onServiceConnected has set gpService.
     * A RemoteException is logged and also yields false.
     */
    public boolean isPortOpened() {
        try {
            if (getGpService() != null) {
                // 3 表示打印机已连接
                if (getGpService().getPrinterConnectStatus(PRINTER_ID) == 3) {
                    return true;
                }
            } else {
                // Starts the bind as a side effect so that a retry can find the service; this call
                // itself still falls through to return false.
                init();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void printText(EscCommand escCommand, String text) {
        printTextWithSize(escCommand, text, FONT_SIZE_NORMAL);
    }

    /**
     * Font size is routed through setFontSize before each text chunk, so every chunk carries its
     * own size call and does not rely on state left by an earlier call.
     */
    public void printTextWithSize(EscCommand escCommand, String text, int fontSize) {
        setFontSize(escCommand, fontSize);
        escCommand.addText(text);
    }

    /**
     * 打印多个文本，以两个空格分隔并换行；widths 与 aligns 未使用。
     * 
     * @param escCommand
     * @param texts
     * @param widths
     * @param aligns
     */
    public void printColumnsText(EscCommand escCommand, String[] texts, int[] widths, int[] aligns) {
        // Separators go between entries only, so {"Total:", "9.00"} is appended as "Total:", "  ",
        // "9.00" and then one newline; an empty array adds just the newline.
        for (int i = 0; i < texts.length; i++) {
            printText(escCommand, texts[i]);
            if (i != texts.length - 1) {
                printText(escCommand, "  ");
            }
        }
        printText(escCommand, "\n");
    }

    /**
     * Used for operator names and addresses, whose text is drawn into a bitmap and printed as a
     * raster image instead of being sent as printer text.
     */
    public void printTextAsBitmap(EscCommand escCommand, String text, int sizePx) {
        Bitmap bitmap = Util.textAsBitmap(text, sizePx);
        printBitmap(escCommand, bitmap);
        // The bitmap is recycled right after it is appended; this relies on addRastBitImage having
        // already turned the pixels into command bytes.
        Util.recycleBmp(bitmap);
    }

    /**
     * Appends the image at its own pixel width; a null escCommand is ignored, but bitmap must be
     * non-null because its width is read.
     */
    public void printBitmap(EscCommand escCommand, Bitmap bitmap) {
        if (escCommand != null) {
            escCommand.addRastBitImage(bitmap, bitmap.getWidth(), 0);
        }
    }

    /**
     * Alignment applies to every later text and line in the same buffer until the next call, which
     * is why the receipts switch back to LEFT after centred headings.
     */
    public void setAlignment(EscCommand escCommand, Align align) {
        if (escCommand != null) {
            // Starts at LEFT so that the justification variable is definitely assigned for the
            // compiler even though the switch covers all three values.
            EscCommand.JUSTIFICATION justification = EscCommand.JUSTIFICATION.LEFT;
            switch (align) {
            case LEFT:
                justification = EscCommand.JUSTIFICATION.LEFT;
                break;
            case CENTER:
                justification = EscCommand.JUSTIFICATION.CENTER;
                break;
            case RIGHT:
                justification = EscCommand.JUSTIFICATION.RIGHT;
                break;
            }
            escCommand.addSelectJustification(justification);
        }
    }

    /**
     * Binds the print service when none is held. When Constants.isJapan() is true it does nothing,
     * so gpService stays null and isPortOpened keeps returning false.
     */
    public void init() {
        if (Constants.isJapan()) {
            return;
        }
        if (getGpService() == null) {
            // bindService
            Intent intent = new Intent(Application.getInstance(), GpPrintService.class);
            // Binds through the Application context rather than a screen context, so the binding
            // is not tied to any one activity; BIND_AUTO_CREATE starts the service if it is not
            // running.
            Application.getInstance().bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reports only that a service proxy is held, unlike isPortOpened, which also asks the service
     * whether the printer itself is connected.
     */
    public boolean isConnected() {
        return gpService != null;
    }

    /**
     * Callbacks that keep gpService in step with the binding; they are the only code that assigns
     * gpService.
     */
    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes isPortOpened call init on its next check, so printing can
            // resume once the service is bound again.
            gpService = null;
            Logger.d(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface; from this point isPortOpened can query
            // the printer status.
            gpService = GpService.Stub.asInterface(service);
            Logger.d(TAG, "onServiceConnected");
        }
    };

    /**
     * 打印交易成功回执
     * 
     * @param context
     * @param channel
     */
    public boolean printPaySuccess(Context context, PayChannel channel, String out_trade_no,
            String transaction_id, String time_formatted, PayResult payResult, CopyType copyType) {
        // Fills in the fixed values for an in-app sale: fee name from Language, transaction type
        // "Ksher Boss", this device's serial, the current operator name and the logged-in merchant
        // info.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        return printPaySuccess(context, out_trade_no, transaction_id, time_formatted, Language
                .getString(Language.StringID.FEE_NAME), channel, "Ksher Boss", DeviceIDUtils.getSN(),
                LoginManager.getInstance().getOperatorName(), loginResult.mch_info, payResult, copyType);
    }

    /**
     * Shared receipt layout for a completed payment, used directly by the public overload and by
     * printOrder for reprints. It returns false and shows a toast when the printer is not ready;
     * otherwise it builds the whole receipt and returns true after escCommandFooter, even if the
     * send inside the footer reports an error.
     */
    private boolean printPaySuccess(Context context, String out_trade_no, String transaction_id,
            String time_formatted, String fee_type, PayChannel channel, String trans_type,
            String device_id, String operator, MrhInfo merchant_info, PayResult payResult,
            CopyType copyType) {
        // The readiness check comes before any buffer is built, so nothing is queued when the
        // printer is unavailable.
        if (!isPortOpened()) {
            Toast.makeText(context, context.getString(R.string.bluetooth_connect_tip),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        EscCommand esc = escCommandHeader();
        // 广告
        setAlignment(esc, Align.CENTER);
        printAd(esc, 1);

        printText(esc, "\n\n");
        
        // Merchant lines are optional; a null merchant_info drops the brand name, merchant ID,
        // name and address but still prints the rest.
        if (merchant_info != null) {
            printText(esc, merchant_info.mch_brief_name + "\n\n");
        }
        setAlignment(esc, Align.LEFT);
        printLine(esc);
        if (merchant_info != null) {
            printText(esc, "Merchant ID(商户号): " + merchant_info.mch_id + "\n");
        }

        // Expects date and time separated by a space; "D T" prints D as the date and T as the
        // time, while a string with no space prints neither line.
        String[] dates = time_formatted.split(" ");
        if (dates.length > 1) {
            printText(esc, "Date(交易日期): ");
            printTextWithSize(esc, dates[0] + "\n", FONT_SIZE_NORMAL);
            printText(esc, "Time(交易时间): ");
            printTextWithSize(esc, dates[1] + "\n", FONT_SIZE_NORMAL);
        }

        printText(esc, "Channel(支付渠道): " + channel.toDisplayString() + "\n");

        printLine(esc);

        // Price and MDR lines appear only when a positive raw amount exists and the charged amount
        // exceeds it. Amounts are in hundredths, so raw 10000 and total 10300 print a price of
        // 100.0 and an MDR of 3.0 in the fee currency.
        if (payResult.raw_total_fee > 0 && payResult.total_fee > payResult.raw_total_fee) {
            printText(esc, "Price(价格): " + StringUtil.formatNumber(payResult.raw_total_fee / 100d)
                    + fee_type + "\n");
            printText(esc, "MDR(商户服务费): "
                    + StringUtil.formatNumber((payResult.total_fee - payResult.raw_total_fee) / 100d)
                    + fee_type + "\n");
        }
        // The charged amount in the local fee currency, converted from hundredths; total_fee 1250
        // prints as 12.5 before formatNumber formats it.
        printText(esc, "Trans. Amount(" + Language.getString(Language.StringID.FEE_NAME_CN) + "): "
                + StringUtil.formatNumber(payResult.total_fee / 100d, false) + fee_type + "\n");
        // cash_fee is printed as the CNY amount, using the same hundredths conversion as
        // total_fee.
        printText(esc, "Trans. Amount(人民币): "
                + StringUtil.formatNumber(payResult.cash_fee / 100d, false) + "CNY\n");
        // The exchange-rate line needs the language setting to allow it and is never printed for
        // Alipay.
        if (Language.getInstance().shouldShowRate() && !PayChannel.ALIPAY.equals(channel)) {
            printText(esc, "Rate(汇率):1" + fee_type + "=" + payResult.rate + "CNY\n");
        }
        if (PayChannel.ALIPAY.equals(channel)) {
            printText(esc, "Alipay Order No.(交易单号): \n");
        } else {
            printText(esc, "WeChat Order No.(交易单号): \n");
        }
        printText(esc, transaction_id + "\n");
        printText(esc, "Ksher Order No.(商户单号): \n");
        setAlignment(esc, Align.CENTER);
        printText(esc, "NO." + out_trade_no + "\n");

        // Only WITH_SIGN adds the signature block; DEFAULT, NO_SIGN and NO_SIGN_MERCH all print
        // the same layout here.
        if (copyType == CopyType.WITH_SIGN) {
            printLine(esc);
            printText(esc, "Customer's Signature(顾客签名):\n");
            printText(esc, "\n\n\n\n");
        }
        printLine(esc);

        setAlignment(esc, Align.LEFT);

        printText(esc, "Trans.Type(支付途径): " + trans_type + "\n");
        printText(esc, "Device No.(设备号): " + device_id + "\n");
        printText(esc, "Operator(操作员): \n");
        // The operator name is printed as a bitmap rather than as text; the merchant address below
        // is handled the same way.
        printTextAsBitmap(esc, operator, FONT_SIZE_BMP);

        // 商家名称和地址居左打印
        if (merchant_info != null) {
            printText(esc, "Merchant(商户名):\n");
            printText(esc, merchant_info.mch_name + "\n");

            printText(esc, "Address(地址):\n");
            printTextAsBitmap(esc, merchant_info.address, FONT_SIZE_BMP);
        }

        printLine(esc);
        setAlignment(esc, Align.CENTER);
        printTextWithSize(esc, "Thank you for shopping with us\n\n", FONT_SIZE_SMALL);
        printTextWithSize(esc, "*** NO REFUND ***\n\n", FONT_SIZE_LARGE);

        setAlignment(esc, Align.CENTER);
        printLine(esc);

        printTextWithSize(esc, "Ksher 提供技术支持服务", FONT_SIZE_LARGE);
        printText(esc, "\n\n");
        printAd(esc, 2);
        
        printText(esc, "\n\n\n");

        escCommandFooter(esc);
        return true;
    }

    /**
     * Reprints a stored order through the payment layout. The PrintData amounts are in whole
     * currency units and are multiplied by 100 because printPaySuccess divides by 100; for example
     * a stored 12.5 becomes 1250 and prints as 12.5 again.
     */
    public boolean printOrder(Context context, PrintData data) {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();

        PayResult payResult = new PayResult();
        // The source and target field names differ here.
        payResult.cash_fee = data.local_total_fee * 100d;
        payResult.total_fee = data.cash_fee * 100d;
        payResult.rate = data.remit_sale;
        payResult.raw_total_fee = data.raw_local_total_fee * 100d;

        if (!TextUtils.isEmpty(data.mch_id)) {
            // Non-empty merchant fields from the order overwrite the logged-in merchant info in
            // place, so later receipts that read LoginManager's result also see these values.
            loginResult.mch_info.mch_id = data.mch_id;
        }
        if (!TextUtils.isEmpty(data.mch_name)) {
            loginResult.mch_info.mch_name = data.mch_name;
        }
        if (!TextUtils.isEmpty(data.mch_brief_name)) {
            loginResult.mch_info.mch_brief_name = data.mch_brief_name;
        }
        // Falls back to the current operator when the order carries none.
        String operator = !TextUtils.isEmpty(data.operator) ? data.operator : LoginManager
                .getInstance().getOperatorName();
        // Uses the order's own fee type for the currency label and always prints with
        // CopyType.DEFAULT, so a reprint never has a signature block.
        return printPaySuccess(context, data.out_trade_no, data.transaction_id, data.local_time,
                Language.getString(data.local_fee_type, Language.StringID.FEE_NAME), PayChannel.from(data.pay_type),
                data.trans_type, data.device_id, operator, loginResult.mch_info, payResult,
                CopyType.DEFAULT);
    }

    /**
     * 打印退订回退信息
     * 
     * @param context
     */
    public boolean printRefund(Context context, RefundData data, PayChannel channel, CopyType copyType) {
        // Same readiness rule as the other print methods: toast and return false before any buffer
        // is built.
        if (!isPortOpened()) {
            Toast.makeText(context, context.getString(R.string.bluetooth_connect_tip),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Shared merchant info is updated from the refund data before printing, so the header and
        // footer below show the refund's merchant values when they are present.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        // Like the lines printed further down, these writes are skipped when mch_info is null.
        if (loginResult.mch_info != null) {
            if (!TextUtils.isEmpty(data.mch_id)) {
                loginResult.mch_info.mch_id = data.mch_id;
            }
            if (!TextUtils.isEmpty(data.mch_name)) {
                loginResult.mch_info.mch_name = data.mch_name;
            }
            if (!TextUtils.isEmpty(data.mch_brief_name)) {
                loginResult.mch_info.mch_brief_name = data.mch_brief_name;
            }
        }

        EscCommand esc = escCommandHeader();

        // 广告
        setAlignment(esc, Align.CENTER);
        printAd(esc, 1);

        printText(esc, "\n\n");
        
        if (loginResult.mch_info != null) {
            printText(esc, loginResult.mch_info.mch_brief_name + "\n\n");
        }

        setAlignment(esc, Align.CENTER);
        printLine(esc);
        printText(esc, "Refund Information(退款信息)\n");
        printLine(esc);

        setAlignment(esc, Align.LEFT);

        if (loginResult.mch_info != null) {
            printText(esc, "Merchant ID(商户号): " + loginResult.mch_info.mch_id + "\n");
        }
        // Refund time and original payment time are each split on a space; the refund lines also
        // trim each part and print both only when at least two parts exist.
        String dates[] = data.refund_time_local.split(" ");
        if (dates.length >= 2) {
            printText(esc, "Date(日期): " + dates[0].trim() + "\n");
            printText(esc, "Time(时间): " + dates[1].trim() + "\n");
        }
        printText(esc, "Trans.Type(支付途径): " + data.trans_type + "\n");
        // An empty refund device ID falls back to this device's serial, and an empty refund
        // operator falls back to the current operator name.
        printText(esc, "Device No.(设备号): "
                + (TextUtils.isEmpty(data.refund_device_id) ? DeviceIDUtils.getSN()
                        : data.refund_device_id) + "\n");
        printText(esc, "Operator(操作员): \n");
        printTextAsBitmap(esc, TextUtils.isEmpty(data.refund_operator) ? LoginManager.getInstance()
                .getOperatorName() : data.refund_operator, FONT_SIZE_BMP);
        printLine(esc);
        // Refund amounts are printed as given with a leading minus, with no division by 100,
        // unlike the payment receipt's hundredths fields.
        printText(esc, "Refund Amount(人民币): -" + StringUtil.formatNumber(data.refund_fee, false)
                + "CNY\n");
        printText(esc, "Refund Amount(" + Language.getString(Language.StringID.FEE_NAME_CN) + "): -"
                + StringUtil.formatNumber(data.cash_refund_fee, false)
                + Language.getString(Language.StringID.FEE_NAME) + "\n");
        if (Language.getInstance().shouldShowRate() && !PayChannel.ALIPAY.equals(channel)) {
            printText(esc,
                    "RATE(汇率):1" + Language.getString(Language.StringID.FEE_NAME) + "=" + data.remit_sale
                            + "CNY\n");
        }
        if (PayChannel.ALIPAY.equals(channel)) {
            printText(esc, "Original Alipay Order No.(原交易单号):\n");
        } else {
            printText(esc, "Original WeChat Order No.(原交易单号):\n");
        }
        printText(esc, data.transaction_id + "\n");
        printText(esc, "Original Ksher Order No.(原商户单号):\n");
        setAlignment(esc, Align.CENTER);
        printText(esc, "NO." + data.out_trade_no + "\n");

        if (copyType == CopyType.WITH_SIGN) {
            printLine(esc);
            printText(esc, "Customer's Signature(顾客签名):\n");
            printText(esc, "\n\n\n\n");
        }
        printLine(esc);

        setAlignment(esc, Align.CENTER);
        printText(esc, "Original Transaction Information\n (原付款信息)\n");
        printLine(esc);

        setAlignment(esc, Align.LEFT);

        // The original payment section takes merchant ID, time, device and operator straight from
        // the refund data, with no fallbacks.
        printText(esc, "Merchant ID(商户号): " + data.mch_id + "\n");
        dates = data.local_time.split(" ");
        if (dates.length > 1) {
            printText(esc, "Date(日期): ");
            printTextWithSize(esc, dates[0] + "\n", FONT_SIZE_NORMAL);
            printText(esc, "Time(时间): ");
            printTextWithSize(esc, dates[1] + "\n", FONT_SIZE_NORMAL);
        }
        printText(esc, "Trans.Type(支付途径): " + data.trans_type + "\n");
        printText(esc, "Device No.(设备号): " + data.device_id + "\n");
        printText(esc, "Operator(操作员): \n");
        printTextAsBitmap(esc, data.operator, FONT_SIZE_BMP);

        printText(esc, "Channel(支付渠道): " + channel.toDisplayString() + "\n");

        printLine(esc);

        if (loginResult.mch_info != null) {
            // 商家名称和地址居左打印
            printText(esc, "Merchant(商户名):\n");
            printText(esc, loginResult.mch_info.mch_name + "\n");

            printText(esc, "Address(地址):\n");
            printTextAsBitmap(esc, loginResult.mch_info.address + "\n", FONT_SIZE_BMP);
        }

        printLine(esc);
        setAlignment(esc, Align.CENTER);
        printTextWithSize(esc, "Thank you for shopping with us\n\n", FONT_SIZE_SMALL);
        printTextWithSize(esc, "*** REFUNDED ***\n\n", FONT_SIZE_LARGE);

        setAlignment(esc, Align.CENTER);
        printLine(esc);

        printTextWithSize(esc, "Ksher 提供技术支持服务", FONT_SIZE_LARGE);
        printText(esc, "\n\n");
        printAd(esc, 2);

        printText(esc, "\n\n\n");
        escCommandFooter(esc);
        return true;
    }

    /**
     * Prints the day's totals: overall figures, per-channel figures when both WeChat and Alipay
     * data exist and both channels are open, then one block per cashier. Returns false only when
     * the printer is not ready.
     */
    public boolean printSummary(Context context, SummaryData data) {
        if (!isPortOpened()) {
            Toast.makeText(context, context.getString(R.string.bluetooth_connect_tip),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        EscCommand esc = escCommandHeader();

        setAlignment(esc, Align.CENTER);
        printAd(esc, 1);
        printText(esc, "\n\n");
        printText(esc, loginResult.mch_info.mch_brief_name + "\n\n");

        setAlignment(esc, Align.LEFT);
        printLine(esc);
        printText(esc, "Date(交易日期):");
        printTextWithSize(esc, Constants.TRANSACTION_VIEW_DATE + "\n", FONT_SIZE_NORMAL);
        printText(esc, "Print Time(打印时间):");
        printTextWithSize(esc, data.print_time + "\n", FONT_SIZE_NORMAL);

        printTextWithSize(esc, "Operator(操作员): \n", FONT_SIZE_NORMAL);
        printTextAsBitmap(esc, LoginManager.getInstance().getOperatorName(), FONT_SIZE_BMP);
        printText(esc, "Device No.(设备号): ");
        printTextWithSize(esc, DeviceIDUtils.getSN() + "\n", FONT_SIZE_NORMAL);
        printLine(esc);

        // The cashier list decides two things: the "Summary" heading at the top and the
        // per-cashier blocks near the end.
        boolean has_cashier_summary = false;
        if (data.listSummray != null && data.listSummray.size() > 0) {
            has_cashier_summary = true;
        }
        if (has_cashier_summary) {
            setAlignment(esc, Align.CENTER);
            printTextWithSize(esc, "Summary\n", FONT_SIZE_NORMAL);
            printLine(esc);
        }

        setAlignment(esc, Align.LEFT);

        // Column widths and alignment codes are handed to printColumnsText, which only joins the
        // values with two spaces.
        int[] widths = {15, 6, 12};
        int[] aligns = {0, 0, 0};

        String[] strSummary = new String[3];
        strSummary[0] = "";
        strSummary[1] = "Bills";
        // The Amount column heading carries the fee type reported by NetworkAPI.
        strSummary[2] = "Amount(" + NetworkAPI.getInstance() .getFeeType() + ")";

        setFontSize(esc, FONT_SIZE_NORMAL);
        printColumnsText(esc, strSummary, new int[] { 13, 7, 12 }, aligns);

        // Counts and amounts arrive as strings and are parsed with StringUtil, so the sums below
        // work on numbers.
        int total_bill = StringUtil.getInt(data.total_bills);
        double total_amount = StringUtil.getDouble(data.total_amount);
        int refund_bill = StringUtil.getInt(data.refund_bills);
        double refund_amount = StringUtil.getDouble(data.refund_amount);
        // A non-positive total bill count zeroes both the count and the amount, so a stray amount
        // is not printed without bills.
        if (total_bill <= 0) {
            total_bill = 0;
            total_amount = 0;
        }
        // Received is total plus refunds; with total "5" and refund "2" bills, received prints 7,
        // refund 2 and total 5.
        int received_bill = total_bill + refund_bill;
        double received_amount = total_amount + refund_amount;

        strSummary[0] = "Received:";
        strSummary[1] = received_bill + "";
        strSummary[2] = StringUtil.formatNumber(received_amount);
        printColumnsText(esc, strSummary, widths, aligns);

        strSummary[0] = "Refund:";
        strSummary[1] = refund_bill + "";
        strSummary[2] = "-" + StringUtil.formatNumber(refund_amount);
        printColumnsText(esc, strSummary, widths, aligns);

        strSummary[0] = "Total:";
        strSummary[1] = total_bill + "";
        strSummary[2] = StringUtil.formatNumber(total_amount);
        printColumnsText(esc, strSummary, widths, aligns);

        // Per-channel sections appear only when both channel summaries are present and both
        // channels are open for the merchant; otherwise neither is printed.
        if (data.wechat_summary != null && data.alipay_summary != null
                && LoginManager.getInstance().channelOpened(PayChannel.WECHAT)
                && LoginManager.getInstance().channelOpened(PayChannel.ALIPAY)) {
            printLine(esc);

            setAlignment(esc, Align.CENTER);
            printTextWithSize(esc, "WeChat Pay\n", FONT_SIZE_NORMAL);
            printLine(esc);
            setAlignment(esc, Align.LEFT);

            strSummary[0] = "";
            strSummary[1] = "Bills";
            strSummary[2] = "Amount(" + NetworkAPI.getInstance().getFeeType() + ")";

            setFontSize(esc, FONT_SIZE_NORMAL);
            printColumnsText(esc, strSummary, new int[] { 13, 7, 12 }, aligns);

            total_bill = StringUtil.getInt(data.wechat_summary.total_bills);
            total_amount = StringUtil.getDouble(data.wechat_summary.total_amount);
            refund_bill = StringUtil.getInt(data.wechat_summary.refund_bills);
            refund_amount = StringUtil.getDouble(data.wechat_summary.refund_amount);
            if (total_bill <= 0) {
                total_bill = 0;
                total_amount = 0;
            }
            received_bill = total_bill + refund_bill;
            received_amount = total_amount + refund_amount;

            strSummary[0] = "Received:";
            strSummary[1] = received_bill + "";
            strSummary[2] = StringUtil.formatNumber(received_amount);
            printColumnsText(esc, strSummary, widths, aligns);

            strSummary[0] = "Refund:";
            strSummary[1] = refund_bill + "";
            strSummary[2] = "-" + StringUtil.formatNumber(refund_amount);
            printColumnsText(esc, strSummary, widths, aligns);

            strSummary[0] = "Total:";
            strSummary[1] = total_bill + "";
            strSummary[2] = StringUtil.formatNumber(total_amount);
            printColumnsText(esc, strSummary, widths, aligns);

            printLine(esc);

            setAlignment(esc, Align.CENTER);
            printTextWithSize(esc, "Alipay\n", FONT_SIZE_NORMAL);
            printLine(esc);
            setAlignment(esc, Align.LEFT);

            strSummary[0] = "";
            strSummary[1] = "Bills";
            strSummary[2] = "Amount(" + NetworkAPI.getInstance().getFeeType() + ")";

            setFontSize(esc, FONT_SIZE_NORMAL);
            printColumnsText(esc, strSummary, new int[] { 13, 7, 12 }, aligns);

            total_bill = StringUtil.getInt(data.alipay_summary.total_bills);
            total_amount = StringUtil.getDouble(data.alipay_summary.total_amount);
            refund_bill = StringUtil.getInt(data.alipay_summary.refund_bills);
            refund_amount = StringUtil.getDouble(data.alipay_summary.refund_amount);
            if (total_bill <= 0) {
                total_bill = 0;
                total_amount = 0;
            }
            received_bill = total_bill + refund_bill;
            received_amount = total_amount + refund_amount;

            strSummary[0] = "Received:";
            strSummary[1] = received_bill + "";
            strSummary[2] = StringUtil.formatNumber(received_amount);
            printColumnsText(esc, strSummary, widths, aligns);

            strSummary[0] = "Refund:";
            strSummary[1] = refund_bill + "";
            strSummary[2] = "-" + StringUtil.formatNumber(refund_amount);
            printColumnsText(esc, strSummary, widths, aligns);

            strSummary[0] = "Total:";
            strSummary[1] = total_bill + "";
            strSummary[2] = StringUtil.formatNumber(total_amount);
            printColumnsText(esc, strSummary, widths, aligns);
        }
        
        // Cashier totals are derived differently from the overall ones: Total is received minus
        // refund, so 7 received and 2 refunded bills print a total of 5.
        if (has_cashier_summary) {
            printLine(esc);
            // 各收银员汇总
            for (SummaryData.SummaryCashier cashierSummary : data.listSummray) {
                setAlignment(esc, Align.CENTER);
                printTextWithSize(esc, cashierSummary.operator + "\n", FONT_SIZE_NORMAL);
                printLine(esc);
                setAlignment(esc, Align.LEFT);

                int received_bills,refund_bills;
                double received_amounts, refund_amounts;
                received_bills = cashierSummary.received_bills;
                received_amounts = cashierSummary.received_amount;
                strSummary[0] = "Received:";
                strSummary[1] = received_bills + "";
                strSummary[2] = StringUtil.formatNumber(received_amounts);
                printColumnsText(esc, strSummary, widths, aligns);

                refund_bills = cashierSummary.refund_bills;
                refund_amounts = cashierSummary.refund_amount;
                strSummary[0] = "Refund:";
                strSummary[1] = refund_bills + "";
                strSummary[2] = "-" + StringUtil.formatNumber(refund_amounts);
                printColumnsText(esc, strSummary, widths, aligns);

                strSummary[0] = "Total:";
                strSummary[1] = (received_bills - refund_bills) + "";
                strSummary[2] = StringUtil.formatNumber(received_amounts - refund_amounts);
                printColumnsText(esc, strSummary, widths, aligns);
            }
        }
        
        setAlignment(esc, Align.LEFT);
        printLine(esc);
        // The merchant footer is skipped when merchant info is null.
        if (loginResult != null && loginResult.mch_info != null) {
            printText(esc, "Merchant ID(商户号): " + loginResult.mch_info.mch_id + "\n");
            printText(esc, "Merchant(商户名): \n" + loginResult.mch_info.mch_brief_name + "\n");
        }
        
        setAlignment(esc, Align.CENTER);
        printLine(esc);
        printTextWithSize(esc, "Ksher 提供技术支持服务", FONT_SIZE_LARGE);
        printText(esc, "\n\n");
        printAd(esc, 2);
        printText(esc, "\n\n\n");
        escCommandFooter(esc);
        return true;
    }

    /**
     * Prints a line-by-line transaction list for the day followed by a total. Returns false only
     * when the printer is not ready; a null data or list prints the headers and a total of 0.
     */
    public boolean printDetail(Context context, DetailData data) {
        if (!isPortOpened()) {
            Toast.makeText(context, context.getString(R.string.bluetooth_connect_tip),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        
        String[] strDetails = new String[3];
        EscCommand esc = escCommandHeader();
        // 广告
        setAlignment(esc, Align.CENTER);
        printAd(esc, 1);
        printText(esc, "\n\n");

        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        printText(esc, loginResult.mch_info.mch_brief_name + "\n\n");

        setAlignment(esc, Align.LEFT);
        printLine(esc);
        printText(esc, "Date(交易日期):");
        printTextWithSize(esc, Constants.TRANSACTION_VIEW_DATE + "\n", FONT_SIZE_NORMAL);
        printText(esc, "Print Time(打印时间):");
        printTextWithSize(esc, data.print_time + "\n", FONT_SIZE_NORMAL);

        printTextWithSize(esc, "Operator(操作员): \n", FONT_SIZE_NORMAL);
        printTextAsBitmap(esc, LoginManager.getInstance().getOperatorName(), FONT_SIZE_BMP);
        printText(esc, "Device No.(设备号): ");
        printTextWithSize(esc, DeviceIDUtils.getSN() + "\n", FONT_SIZE_NORMAL);
        printLine(esc);

        setAlignment(esc, Align.LEFT);

        strDetails[0] = "Ksher Order No.";
        strDetails[1] = "Time";
        strDetails[2] = "Amount(" + NetworkAPI.getInstance() .getFeeType() + ")";

        // The column header and the order rows pass their own size codes to setFontSize instead of
        // the named constants.
        setFontSize(esc, 0x16);
        int[] widths = { 15, 8, 12 };
        int[] aligns = { 0, 0, 0 };
        printColumnsText(esc, strDetails, widths, aligns);

        // From here the rows have two columns, time and amount, with these widths and alignment
        // codes.
        widths = new int[] { 16, 13 };
        aligns = new int[] { 2, 2 };

        double total = 0;
        if (data != null) {
            if (data.list != null) {
                setFontSize(esc, 0x1A);
                for (DetailData.Order order : data.list) {
                    strDetails[0] = order.ksher_order_no;
                    // When local_time has no space, strDetails[1] is not reset, so the row reuses
                    // the time from the previous order or the header text "Time".
                    String[] dates = order.local_time.split(" ");
                    if (dates.length >= 2) {
                        strDetails[1] = dates[1].trim();
                    }

                    // The amount is parsed and reformatted, so a non-numeric amount string goes
                    // through StringUtil.getDouble before printing.
                    strDetails[2] = StringUtil.formatNumber(StringUtil.getDouble(order.local_amount));
                    printTextWithSize(esc, strDetails[0] + "\n", 0x1A);

                    // The operator and channel line appears only for orders that carry an operator
                    // name.
                    if (!TextUtils.isEmpty(order.operator_name)) {
                        String[] details = new String[2];
                        details[0] = order.operator_name;
                        details[1] = PayChannel.from(order.pay_channel).toDisplayString();
                        printColumnsText(esc, details, new int[] { 15, 14 }, new int[] { 0, 2 });
                    }

                    // Only orders whose has_refunded is "N", in any letter case, add to the total;
                    // any other value prints the original line plus a negated refund line and
                    // leaves the total unchanged.
                    if ("N".equalsIgnoreCase(order.has_refunded)) {
                        printColumnsText(esc, new String[] { strDetails[1], strDetails[2] }, widths,
                                aligns);
                        total += StringUtil.getDouble(order.local_amount);
                    } else {
                        printColumnsText(esc, new String[] { strDetails[1], strDetails[2] }, widths,
                                aligns);

                        // The refund row takes its time from refund_time and prints an empty time
                        // when that string has no space.
                        String[] dates1 = order.refund_time.split(" ");
                        if (dates1.length >= 2) {
                            strDetails[1] = dates1[1].trim();
                        } else {
                            strDetails[1] = "";
                        }
                        printColumnsText(esc,
                                new String[] { strDetails[1], "-" + strDetails[2] }, widths, aligns);
                    }
                }
            }
        }

        // A short rule indented under the amount column, set apart from the full-width printLine
        // separator.
        printTextWithSize(esc, "              ------------------\n", FONT_SIZE_NORMAL);

        // The total is the sum of non-refunded order amounts only, so two orders of 10 and 5 where
        // the second was refunded print a total of 10.
        printColumnsText(esc, new String[] { "Total:", StringUtil.formatNumber(total) }, widths,
                aligns);

        setAlignment(esc, Align.LEFT);
        printLine(esc);
        if (loginResult != null && loginResult.mch_info != null) {
            printText(esc, "Merchant ID(商户号): " + loginResult.mch_info.mch_id + "\n");
            printText(esc, "Merchant(商户名): \n" + loginResult.mch_info.mch_brief_name + "\n");
        }
        
        setAlignment(esc, Align.CENTER);
        printLine(esc);
        printTextWithSize(esc, "Ksher 提供技术支持服务", FONT_SIZE_LARGE);
        printText(esc, "\n\n");
        printAd(esc, 2);
        printText(esc, "\n\n\n");
        escCommandFooter(esc);
        return true;
    }

    /**
     * Full-width separator printed with the normal size code after a newline is already on the
     * line.
     */
    private void printLine(EscCommand esc) {
        printTextWithSize(esc, "--------------------------------\n", FONT_SIZE_NORMAL);
    }

    /**
     * Starts every receipt: the printer-initialise command resets the printer's state, then font A
     * is selected with all four print-mode flags off, so earlier jobs do not affect the layout.
     */
    private EscCommand escCommandHeader() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        return esc;
    }

    /**
     * Ends and sends a receipt. It does nothing when no service is bound; the public print methods
     * reach this only after isPortOpened has confirmed a bound, connected service.
     */
    private void escCommandFooter(EscCommand esc) {
        if (gpService == null) {
            return;
        }
        try {
            // Prints the buffer and feeds one line so the last text is pushed out before the job
            // ends.
            esc.addPrintAndFeedLines((byte) 1);
            // The command builder keeps boxed bytes, so they are copied into a Byte array and
            // unboxed to a primitive byte array before encoding.
            Vector<Byte> datas = esc.getCommand(); // 发送数据
            Byte[] boxedBytes = new Byte[datas.size()];
            datas.copyInto(boxedBytes);
            byte[] bytes = GpUtils.ByteTo_byte(boxedBytes);
            // The service takes the command as a Base64 string, so the raw bytes are encoded here
            // before sending.
            String encodedCommand = Base64.encodeToString(bytes, Base64.DEFAULT);
            int resultCode = gpService.sendEscCommand(PRINTER_ID, encodedCommand);
            // The returned integer is used as an index into the ERROR_CODE values; any result
            // other than SUCCESS shows its error text as a toast through the Application context.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[resultCode];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(Application.getInstance(), GpCom.getErrorText(r), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (RemoteException e) {
            // A binder failure is logged and reported to the user with the FAILED error text; the
            // caller still receives true.
            e.printStackTrace();
            Toast.makeText(Application.getInstance(), GpCom.getErrorText(GpCom.ERROR_CODE.FAILED), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void printAd(EscCommand esc, int level) {
    }

    public void setFontSize(EscCommand esc, int size) {
    }

    /**
     * Copy variants passed to the payment and refund receipts; only WITH_SIGN changes the layout,
     * by adding a signature area.
     */
    public static enum CopyType {
        DEFAULT, NO_SIGN, WITH_SIGN, NO_SIGN_MERCH
    }
}
