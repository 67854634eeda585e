/*
 * Loads sounds into one SoundPool and plays them by a slot number the caller chooses. putSound
 * maps the slot to the pool's sound id, and playSound looks the id up and plays it at full volume
 * and normal rate.
 */
package com.gardazo.ksherpospay.tools.scan;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * SoundPool wrapper whose sounds are kept in numbered slots.
 */
public class SoundUtils {
    private final Context mContext;
    private final SoundPool mSoundPool;
    private final SparseIntArray mSounds = new SparseIntArray();

    public SoundUtils(Context context, int maxStreams) {
        mContext = context;
        mSoundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
    }

    public void putSound(int index, int rawResId) {
        // SoundPool loads asynchronously, so playing right after this call may be silent until
        // loading finishes.
        mSounds.put(index, mSoundPool.load(mContext, rawResId, 1));
    }

    /**
     * loop 0 plays once, -1 loops forever.
     */
    public void playSound(int index, int loop) {
        // An unfilled slot yields sound id 0.
        mSoundPool.play(mSounds.get(index), 1f, 1f, 1, loop, 1f);
    }
}
