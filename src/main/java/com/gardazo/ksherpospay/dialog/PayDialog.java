/*
 * Builds a centered, fixed-width dialog for picking a payment channel from an inflated layout. The
 * Builder collects the context, an optional theme, the outside-touch cancel flag and the content
 * view. addPayChannel then shows, hides or greys out one channel button in that view, based on
 * LoginManager's support and opened flags, and stores the opened flag as the button's tag. Clicks
 * on those buttons go to the Builder itself, which maps the button id back to a PayChannel and
 * either forwards it to the registered listener or shows a not-open toast. build() picks a
 * constructor by whether a style was set, and onCreate applies the view and the window layout.
 */
package com.gardazo.ksherpospay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.tools.MchConfig;
import com.gardazo.ksherpospay.utils.DensityUtils;
import com.gardazo.ksherpospay.utils.LoginManager;
import com.ksher.ksherboss.pro.R;

public class PayDialog extends Dialog {

    /**
     * Copied from the Builder when the dialog is constructed; view is the same instance whose
     * buttons addPayChannel already configured, so those button states carry into the dialog.
     */
    private Context context;
    private View view;
    private boolean cancelTouchOut;

    /**
     * Used when style(int) was never called (resStyle still -1), so the default dialog theme
     * applies.
     */
    private PayDialog(Builder builder) {
        super(builder.context);
        context = builder.context;
        cancelTouchOut = builder.cancelTouchOut;
        view = builder.view;
    }

    /**
     * Used when style(int) supplied a theme resource.
     */
    private PayDialog(Builder builder, int resStyle) {
        super(builder.context, resStyle);
        context = builder.context;
        cancelTouchOut = builder.cancelTouchOut;
        view = builder.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is only assigned by Builder.view(int), so that call is required before
        // build().
        setContentView(view);
        setCanceledOnTouchOutside(cancelTouchOut);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is fixed at 300dp converted to pixels by DensityUtils, while height wraps the
        // content.
        params.width = DensityUtils.dp2px(context, 300.0f);
        window.setAttributes(params);

        // The layout must contain a view with id close, which dismisses the dialog.
        view.findViewById(R.id.close).setOnClickListener(l -> dismiss());
    }

    /**
     * Gives callers the inflated content view so they can reach its channel buttons after build.
     */
    public View getView() {
        return view;
    }

    /**
     * Receives the channel resolved from the clicked button plus the button; it is invoked only
     * when the button's tag marks the channel as opened.
     */
    public interface OnPayChannelListener {
        void onClick(PayChannel payChannel, View v);
    }

    public final static class Builder implements View.OnClickListener {
        private Context context;
        /**
         * -1 is the "no style chosen" sentinel that build() checks.
         */
        private int resStyle = -1;
        private boolean cancelTouchOut;
        private View view;
        private OnPayChannelListener onPayChannelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the content to be displayed in the Dialog.
         */
        public Builder view(int resView) {
            // Inflated with no parent; must be called before addPayChannel, which looks its
            // buttons up in this view.
            view = LayoutInflater.from(context).inflate(resView, null);
            return this;
        }

        /**
         * Set the Dialog style
         */
        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public Builder cancelTouchOut(boolean val) {
            cancelTouchOut = val;
            return this;
        }

        public Builder setOnPayChannelListener(OnPayChannelListener listener) {
            onPayChannelListener = listener;
            return this;
        }

        /**
         * Maps the channel to a button id and a disabled icon, then decides how the button looks.
         * Unsupported channels are GONE. Supported and opened channels are visible and clickable.
         * Supported but unopened channels are hidden when MchConfig hides unsupported Thai
         * payments; otherwise they are shown with the not-open background, grey text and the
         * disabled icon, and stay clickable so onClick can toast.
         */
        public Builder addPayChannel(PayChannel channel) {
            int id = 0, res = 0;
            boolean support, open;
            LoginManager loginManager = LoginManager.getInstance();
            Button button = null;
            support = loginManager.channelSupport(channel);
            open = loginManager.channelOpened(channel);
            switch (channel) {
                case WECHAT:
                    id = R.id.wechat;
                    res = R.drawable.ic_dlg_wechat_disable;
                    break;
                case ALIPAY:
                    id = R.id.alipay;
                    res = R.drawable.ic_dlg_alipay_disable;
                    break;
                case TRUEMONEY:
                    id = R.id.truemoney;
                    res = R.drawable.ic_dlg_truemoney_disable;
                    break;
                case AIRPAY:
                    id = R.id.airpay;
                    res = R.drawable.ic_dlg_airpay_disable;
                    break;
                case LINEPAY:
                    id = R.id.linepay;
                    res = R.drawable.ic_dlg_linpay_disable;
                    break;
                case PROMPTPAY:
                    id = R.id.promptpay;
                    res = R.drawable.ic_dlg_promptpay_disable;
                    break;
                case OTHER:
                    id = R.id.otherpay;
                    // OTHER skips LoginManager and counts as supported and opened, so it is always
                    // shown and clickable; res stays 0, so it gets no icon.
                    support = open = true;
                    break;
            }
            button = view.findViewById(id);
            if (support) {
                button.setVisibility(View.VISIBLE);
                // The opened flag is stored as a Boolean tag, and onClick casts it back, so every
                // button routed to this listener must have been passed through here.
                button.setTag(open);
                button.setOnClickListener(this);
                if (!open) {
                    if (MchConfig.getInstance().isHideUnSupportThPayment()) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setBackgroundResource(R.drawable.bg_channel_notopen_th);
                        button.setTextColor(0xFF676D87);
                        // res becomes the left drawable; the zeros clear the top, right and bottom
                        // drawables.
                        button.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
                    }
                }
            } else {
                button.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Create the custom dialog
         */
        public PayDialog build() {
            if (resStyle != -1) {
                return new PayDialog(this, resStyle);
            } else {
                return new PayDialog(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Starts as UNSET, which is the value passed on for any id not matched below.
            PayChannel channel = PayChannel.UNSET;
            switch (v.getId()) {
                case R.id.wechat:
                    channel = PayChannel.WECHAT;
                    break;
                case R.id.alipay:
                    channel = PayChannel.ALIPAY;
                    break;
                case R.id.airpay:
                    channel = PayChannel.AIRPAY;
                    break;
                case R.id.linepay:
                    channel = PayChannel.LINEPAY;
                    break;
                case R.id.promptpay:
                    channel = PayChannel.PROMPTPAY;
                    break;
                case R.id.truemoney:
                    channel = PayChannel.TRUEMONEY;
                    break;
                case R.id.otherpay:
                    channel = PayChannel.OTHER;
                    break;
            }
            // An unopened button that is still visible ends here: it gets a toast instead of
            // reaching the listener.
            if ((boolean) v.getTag()) {
                if (onPayChannelListener != null) {
                    onPayChannelListener.onClick(channel, v);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.pay_channel_not_open), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
