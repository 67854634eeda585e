/*
 * Shows the app's confirmation and notice dialogs through one shared Dialog held in currentDlg.
 * Each show method calls initDlg, which dismisses any dialog that is showing and creates a new
 * one, then sets the title, message, button texts and click listener, shows it and returns it.
 * Passing an empty title hides the title area, and giving only a positive text leaves a
 * single-button layout. The click listener receives which button was pressed and has to dismiss
 * the dialog itself. showModifyPasswordDialog instead builds an AlertDialog that currentDlg does
 * not track, so HideDlg and initDlg never close it.
 */
package com.gardazo.ksherpospay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.coupon.data.CouponCheckResp;
import com.gardazo.ksherpospay.network.PayChannel;
import com.ksher.ksherboss.pro.R;

/**
 * 此处对话框使用单一的Dialog保证不会出现重复对话框
 */
public class Dialogs {
	/**
	 * Holds the most recent dialog built here; HideDlg, the next initDlg and setCancelable all act
	 * on it.
	 */
	private static Dialog currentDlg;

	public static void HideDlg() {
		// Errors thrown by dismiss are ignored, and the reference is kept so setCancelable can
		// still reach it.
		if (currentDlg != null && currentDlg.isShowing())
			try {
				currentDlg.dismiss();
			} catch (Throwable e) {
			}
	}

	private static void initDlg(Context context) {
		if (currentDlg != null && currentDlg.isShowing())
			try {
				currentDlg.dismiss();
			} catch (Throwable e) {}
		
		currentDlg = null;
		currentDlg = new Dialog(context);
		
		if(currentDlg!=null){
			// A fresh dialog starts with no cancel listener, so the back-key handler below does
			// nothing until a caller sets one on the returned dialog.
			currentDlg.setOnCancelListener(null);
			currentDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// On Back, the stored cancel listener is called directly. Both paths return
					// false, so the normal back handling still runs afterwards.
					if(KeyEvent.KEYCODE_BACK==keyCode){
						if(currentDlg.mCancelListener!=null){
							currentDlg.mCancelListener.onCancel(currentDlg);
							return false;
						}
					}
					
					return false;	
				}
			});
		}
	}

	private static void initDlg(Context context,int resId) {
		if (currentDlg != null && currentDlg.isShowing())
			currentDlg.dismiss();
		
		currentDlg = null;
		if(currentDlg==null){
			// This variant applies the given theme and does not attach the back-key handler.
			currentDlg = new Dialog(context,resId);
		}
	}
	
	public static Dialog showCloseOrderDialog(Context c, DialogInterface.OnClickListener listener) {
		initDlg(c);
		// An empty title makes onCreateTitleView hide the title area; the same pattern is used by
		// most methods below.
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.close_this_order));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE,
				c.getString(R.string.yes));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getString(R.string.no));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showCloseScanPayDialog(Context c, DialogInterface.OnClickListener listener) {
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.pay_time_out_close));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE,
				c.getString(R.string.yes));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getString(R.string.no));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}

	public static Dialog showPrintNextDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.print_next_message));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.print_next));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showUseCouponDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.use_coupon_what));
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.yes));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.no));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showCheckCouponDialog(Context c, CouponCheckResp resp, DialogInterface.OnClickListener listener){
		initDlg(c);

		// to_money is in minor units, so 1050 shows as 10.50.
		String title = String.format(c.getString(R.string.less_than_coupon_tip), Language.getString(Language.StringID.FEE_CHAR), resp.data.to_money/100.0);
		// The formatted amount goes in the title, and the fixed continue-to-pay prompt is the
		// message.
		currentDlg.setTitle(title);
		currentDlg.setMessage(c.getString(R.string.continue_to_pay_tip));
		
		// The resource-id overload of setButton resolves these strings through the dialog's own
		// context.
		currentDlg.setButton(Dialog.BUTTON_POSITIVE, R.string.continue_);
		currentDlg.setButton(Dialog.BUTTON_NEGATIVE, R.string.not);
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}

	public static Dialog showCouponError(Context c, DialogInterface.OnClickListener listener){
		// Only a positive button is set, so the negative one is hidden and the single-button
		// divider is shown.
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.this_coupon_can_not_be_used));
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.yes));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showPrintNextOrderDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.print_next_order_message));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.print_next));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showConnectBluetoothDialog(Context c, String deviceName, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		// The device name is appended after a space to the localized prefix.
		currentDlg.setMessage(c.getString(R.string.bluetooth_connect_to)+" "+deviceName);
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.bluetooth_connect));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}

	public static Dialog showCameraPermissionDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.camera_permission_enable_tip));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.ok));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showConnectPrinterDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.bluetooth_connect_tip));
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.bluetooth_connect));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showPayChannelChangeDialog(Context c, PayChannel channel, DialogInterface.OnClickListener listener) {
		initDlg(c);
		currentDlg.setTitle("");
		// The channel's display string is placed into the format string's placeholder.
		currentDlg.setMessage(String.format(c.getString(R.string.are_you_sure_change_to), channel.toDisplayString()));

		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE,
				c.getString(R.string.yes));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getString(R.string.no));
		currentDlg.setOnClickListener(listener);

		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showOneQrcodeDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(c.getString(R.string.setting_qrcode_in_one_auto_close_tip));
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.ok));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static void showModifyPasswordDialog(Context c, DialogInterface.OnClickListener listener){
		// Built with the AppCompat AlertDialog, which is not cancelable and offers only the
		// change-password button, so the listener is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(c.getString(R.string.modify_password_tip))
		.setCancelable(false)
		.setPositiveButton(c.getString(R.string.change_password),listener)
		.show();
	}
	
	public static Dialog showCaptureFundsDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		// The int overload of setMessage resolves this resource itself.
		currentDlg.setMessage(R.string.pre_auth_capture_dialog_tip);
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.confirm));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showReleaseFundsDialog(Context c, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		currentDlg.setMessage(R.string.pre_auth_release_dialog_tip);
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.confirm));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showSetRefundPwdDialog(Context c, int strResId,DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle("");
		// The caller chooses the message resource, and the buttons are fixed to confirm and
		// cancel.
		currentDlg.setMessage(strResId);
		
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.confirm));
		currentDlg.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.cancel));
		currentDlg.setOnClickListener(listener);
		
		currentDlg.show();
		return currentDlg;
	}
	
	public static Dialog showMessage(Context c,String title,String message,String positive, DialogInterface.OnClickListener listener){
		initDlg(c);
		currentDlg.setTitle(title);
		currentDlg.setMessage(message);
		currentDlg.setButton(DialogInterface.BUTTON_POSITIVE, positive);
		
		// Not cancelable, so neither Back nor an outside touch closes it, and only the positive
		// button's listener can.
		currentDlg.setCancelable(false);
		currentDlg.setOnClickListener(listener);
		currentDlg.show();
		
		return currentDlg;
	}
	
	public static Dialog setCancelable(boolean flag){
		// Acts on the most recently built dialog, so one of the show methods must have run first.
		currentDlg.setCancelable(flag);
		return currentDlg;
	}
}
