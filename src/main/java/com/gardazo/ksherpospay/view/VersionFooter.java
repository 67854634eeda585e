/*
 * Shows a version label and a contact link at the foot of a screen. Three quick taps on the
 * version label show a toast saying whether a stored Google push id looks usable. The contact link
 * opens the Japanese or the default contact screen, depending on Constants.isJapan(), and the
 * vfShowContact attribute can hide the link.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.ContactActivity;
import com.gardazo.ksherpospay.japan.activity.ContactJPActivity;
import com.gardazo.ksherpospay.utils.Pref;
import com.gardazo.ksherpospay.utils.VersionUtils;
import com.ksher.ksherboss.pro.R;

public class VersionFooter extends FrameLayout {
    /**
     * Number of taps in the current run and the time of the last tap, both kept by the version
     * label's click listener.
     */
    int clickCount = 0;
    long clickLastTime = 0;

    public VersionFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_version_footer, this, false);
        TextView tv = view.findViewById(R.id.tv_version);
        tv.setText(context.getString(R.string.version) + VersionUtils.getVersionName(context));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A gap of more than 500 ms starts a new run. Taps at 0, 300 and 700 ms reach 3
                // and fire; taps at 0, 300 and 900 ms reset on the third tap, leaving a count of
                // 1.
                if (now - clickLastTime > 500) {
                    clickCount = 0;
                }
                clickLastTime = now;
                clickCount++;
                if (clickCount >= 3) {
                    // Resetting lets the next three quick taps fire again.
                    clickCount = 0;
                    checkPushService();
                }
            }
        });

        View tvContact = view.findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(view1 -> getContext().startActivity(new Intent(getContext(), Constants.isJapan() ? ContactJPActivity.class : ContactActivity.class)));

        addView(view);
        // The contact link stays visible unless vfShowContact is set false.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VersionFooter);

        if (array.hasValue(R.styleable.VersionFooter_vfShowContact)) {
            tvContact.setVisibility(array.getBoolean(R.styleable.VersionFooter_vfShowContact, true) ? VISIBLE : GONE);
        }
        array.recycle();
    }

    private void checkPushService() {
        String push_id = Pref.getString(Application.getInstance(), "google_push_id", "");
        String msg = "Google push is unavailable";
        // The id counts as usable only when it is longer than 128 characters, which the empty
        // default never is.
        if (!TextUtils.isEmpty(push_id) && push_id.length() > 128) {
            msg = "Google push is available";
        }
        // The toast's second line carries the application's Google service message.
        Toast.makeText(getContext(), String.format("%s\n-%s", msg, Application.getInstance().getGoogleServiceMessage()), Toast.LENGTH_LONG).show();
    }
}
