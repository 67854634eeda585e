package com.gardazo.ksherpospay.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Process-wide singleton sharing one MediaPlayer, so a new sound cuts off the one still playing.
 */
public class AudioUtil {
    public static AudioUtil getInstance() {
        return Holder.instance;
    }

    private MediaPlayer player = new MediaPlayer();

    /**
     * reset is required before setDataSource, because the shared player may still hold the
     * previous clip; only IOException is caught. Synchronized, so one call's reset cannot land
     * between another call's setDataSource and prepare.
     */
    private synchronized void playMusic(Context context, String audioFileName) {
        AssetManager am = context.getAssets();
        try {
            player.reset();
            try (AssetFileDescriptor afd = am.openFd(audioFileName)) {
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call plays on its own new thread; the calls take the shared player one at a time.
     */
    public void playSound(Context context, SoundType type) {
        String audioFileName = "";
        switch (type) {
            case ALIPAY:
                audioFileName =  "alipay.mp3";
                break;
            case ORDER_CLOSE:
                audioFileName =  "order_close.mp3";
                break;
            case PROMPT_PAY:
                audioFileName =  "promptpay.mp3";
                break;
            case WECHAT:
                audioFileName =  "wechat.mp3";
                break;
            case MSG_ORDER:
                audioFileName =  "msg_order.mp3";
                break;
            case MSG_CHECK:
                audioFileName =  "msg_check.mp3";
                break;
        }
        // The switch result is copied to a final local so the anonymous thread can capture it.
        final String name = audioFileName;
        new Thread() {
            @Override
            public void run() {
                playMusic(context, name);
            }
        }.start();
    }


    public enum SoundType {
        WECHAT, MSG_ORDER, MSG_CHECK, ALIPAY, ORDER_CLOSE, PROMPT_PAY
    }

    private static class Holder {
        private static AudioUtil instance = new AudioUtil();
    }
}
