package com.gardazo.ksherpospay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.Language;
import com.gardazo.ksherpospay.activity.base.BaseActivity;
import com.gardazo.ksherpospay.network.entity.PushMsg;
import com.ksher.ksherboss.pro.R;

/**
 * Pop-up for a reward push; its check button opens the reward (invite) page.
 */
public class RewardPopActivity extends BaseActivity {

    /**
     * Extra key for the raw push JSON; null when opened through showReward.
     */
    private static final String EXTRA_MSG = "msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_pop);

        // A notification tap carries no push text; then only the generic reward text shows.
        String json = getIntent().getStringExtra(EXTRA_MSG);
        if (json != null) {
            PushMsg msg = new PushMsg(json);
            // The amount shows only when the push parses and carries one; otherwise the layout's
            // own text stays.
            if (msg.isParseOK() && !TextUtils.isEmpty(msg.amount)) {
                TextView tvAmount = findViewById(R.id.tv_reward_amount);
                // The sign of the merchant's currency goes before the amount, e.g. "฿ 100".
                tvAmount.setText(Language.getString(Language.StringID.FEE_CHAR) + " " + msg.amount);
            }
        }
    }

    /**
     * Bound from the layout; every button closes the pop-up.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reward_check) {
            // The invite page opens before this pop-up finishes.
            WebActivity.show(this, Constants.getInviteUrl(), "", true, false, false);
        }
        finish();
    }

    public static void showReward(Activity activity) {
        // Passing null gives the same generic pop-up as a notification tap.
        show(activity, null);
    }

    public static void show(Activity activity, String pushJson) {
        Intent intent = new Intent(activity, RewardPopActivity.class);
        intent.putExtra(EXTRA_MSG, pushJson);
        activity.startActivity(intent);
    }
}
