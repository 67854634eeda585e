// Stand-in for the push-voice player: the sound device is not here, so it records each announcement
// ("<collection|refund> <channel> <amount>") in SPOKEN instead of playing it.
package com.ksher.pushvoice;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoicePlay {

    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<>());

    private VoicePlay() {
    }

    public static VoicePlay with(Context context) {
        return new VoicePlay();
    }

    public void play(String type, String channel, String amount) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{type, channel, amount}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        SPOKEN.add(text.toString());
    }
}
