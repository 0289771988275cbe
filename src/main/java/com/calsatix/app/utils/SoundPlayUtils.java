/*
 * A static SoundPool shared across the app. init loads the shutter and gimbal clips under keys 2
 * and 4 into a pool of at most two streams, and play starts the clip for a key once.
 */
package com.calsatix.app.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.calsatix.app.R;

/**
 * Short sounds: 2 is the shutter, 4 the gimbal click.
 */
public class SoundPlayUtils {
    private static SoundPool soundPool;
    private static final SparseIntArray sounds = new SparseIntArray();

    /**
     * Loads the sounds once; later calls keep them.
     */
    public static void init(Context context) {
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
        sounds.put(2, soundPool.load(context, R.raw.shutter, 1));
        sounds.put(4, soundPool.load(context, R.raw.gimbal, 1));
    }

    public static void play(int sound) {
        // init must have run first. SoundPool loads asynchronously, so a play right after init may
        // come before the clip is ready. The arguments mean full volume on both channels, lowest
        // priority, no loop, and normal rate.
        soundPool.play(sounds.get(sound), 1, 1, 0, 0, 1);
    }
}
