/*
 * Displays one push notification about a payment or refund. show passes it as a raw string extra,
 * and initView parses it with PushMsg. A message that fails to parse leaves the layout untouched,
 * and one for the order in Constants.CURRENT_KSHER_ORDER_NO closes the screen at once. Otherwise
 * the order, amount, type, time, operator, merchant and channel fields are filled, the channel
 * order row is hidden when the message has no channel order number, and the labels switch between
 * transaction and refund wording according to the message kind.
 */
package com.gardazo.ksherpospay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.ksher.ksherboss.pro.R;

public class PushMsgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent key shared by show, which writes the raw message, and initView, which reads it.
	 */
	private static final String EXTRA_MSG = "msg";

	private TextView ksher_order_no;
	private TextView wechat_order_no;
	private TextView trans_amount;
	private TextView trans_type;
	private TextView trans_time;
	private TextView operator;
	private TextView merchant;
	private TextView title_order_no;
	private TextView trans_amount_title;
	private TextView trans_type_title;
	private TextView trans_time_title;
    private TextView message;
    private TextView channel;
    
    private PayChannel payChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_push_msg);

		ksher_order_no = (TextView) findViewById(R.id.ksher_order_no);
		wechat_order_no = (TextView) findViewById(R.id.wechat_order_no);
		trans_amount = (TextView) findViewById(R.id.trans_amount);
		trans_type = (TextView) findViewById(R.id.trans_type);
		trans_time = (TextView) findViewById(R.id.trans_time);
		operator = (TextView) findViewById(R.id.operator);
		merchant = (TextView) findViewById(R.id.merchant);
		title_order_no = (TextView) findViewById(R.id.title_order_no);
		
		trans_amount_title = (TextView) findViewById(R.id.trans_amount_title);
		trans_type_title = (TextView) findViewById(R.id.trans_type_title);
        trans_time_title = (TextView) findViewById(R.id.trans_time_title);
        
		message = (TextView) findViewById(R.id.message);
		channel = (TextView) findViewById(R.id.channel);
        // Every TextView is looked up before initView runs, because initView writes to them.
        initView();
	}
    
    private void initView() {
        String msgStr = getIntent().getStringExtra(EXTRA_MSG);

        PushMsg msg = new PushMsg(msgStr);
        // A failed parse returns early, so the screen stays open with the layout's default
        // contents.
        if (!msg.isParseOK()) {
            return;
        }
        
        // Calling equals on the constant means a null kon gives false rather than an exception; a
        // match finishes the screen before anything is filled.
        if (Constants.CURRENT_KSHER_ORDER_NO.equals(msg.kon)) {
            finish();
            return;
        }

        ksher_order_no.setText(msg.kon);
        payChannel = PayChannel.from(msg.channel);

        // The channel order row and the Alipay success icon both depend on won: without it the row
        // is hidden and the default icon stays, even for Alipay channels.
        if (TextUtils.isEmpty(msg.won)) {
            findViewById(R.id.view_order_no).setVisibility(View.GONE);
        } else {
            wechat_order_no.setText(msg.won);
            title_order_no.setText(payChannel.getOrderNoString());
            
            if(payChannel == PayChannel.ALIPAY
                    || payChannel == PayChannel.ALIPAYPLUS) {
                ImageView iv = findViewById(R.id.iv_success);
                iv.setImageResource(R.drawable.ic_success_alipay);
            }
        }
        
        trans_amount.setText(msg.amount);
        trans_type.setText(msg.transType);
        trans_time.setText(msg.transTime);
        operator.setText(msg.operator);
        merchant.setText(msg.m_name);
        
        message.setText(msg.pushType);

        // A message that is neither a successful order nor a successful refund keeps the titles
        // from the layout.
        if(msg.isOrderSuccess()) {
            trans_amount_title.setText(getString(R.string.transaction_amount_));
            trans_type_title.setText(getString(R.string.transaction_type_));
            trans_time_title.setText(getString(R.string.transaction_time_));
        } else if(msg.isRefundSuccess()) {
            trans_amount_title.setText(getString(R.string.refund_amount_));
            trans_type_title.setText(getString(R.string.refund_type_));
            trans_time_title.setText(getString(R.string.refund_time_));
        }
        
        channel.setText(payChannel.toDisplayString());
    }

    /**
     * Starts this screen from the given context with the raw message; parsing happens only when
     * the screen is created.
     */
    public static void show(Context context, String msg) {
        Intent intent = new Intent(context, PushMsgActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        context.startActivity(intent);
    }

	@Override
	public void onClick(View view) {
		// Only the close button is handled, and it just finishes the screen.
		switch (view.getId()){
			case R.id.btn_close: {
                finish();
                break;
            }
			default: {
				break;
			}
		}
	}
}
