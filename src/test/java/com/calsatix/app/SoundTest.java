/*
 * Reads the private static soundPool field of SoundPlayUtils by reflection and asks Robolectric's
 * SoundPool shadow whether a raw resource was played; renaming that field breaks every caller.
 */
package com.calsatix.app;

import android.media.SoundPool;

import com.calsatix.app.utils.SoundPlayUtils;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Reads which sounds SoundPlayUtils played. */
public final class SoundTest {

    public static boolean played(int rawId) throws Exception {
        Field field = SoundPlayUtils.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null)).wasResourcePlayed(rawId);
    }
}
