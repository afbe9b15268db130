package com.tortatix.lib.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds by name (the "sent" sound of mail screens). A name that has not loaded
 * plays the system's default sound of the ringtone type instead.
 */
public class SoundPoolHelper {

    public interface OnCompleteListener {
        void onLoadComplete(SoundPool soundPool, int sampleId, int status);
    }

    private final SoundPool soundPool;
    private final Map<String, Integer> sounds = new HashMap<>();
    private int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
    private Context context;

    @SuppressWarnings("deprecation")
    public SoundPoolHelper(int maxStreams, int streamType) {
        soundPool = new SoundPool(maxStreams, streamType, 0);
    }

    /**
     * True when the ringer is on (neither silent nor vibrate), the only mode sounds play in.
     */
    public static boolean isNormalModel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * One of RingtoneManager's TYPE_ values.
     */
    public SoundPoolHelper setRingtoneType(int type) {
        ringtoneType = type;
        return this;
    }

    public SoundPoolHelper load(Context context, String name, int resId) {
        this.context = context.getApplicationContext();
        sounds.put(name, soundPool.load(context, resId, 1));
        return this;
    }

    public SoundPoolHelper setOnCompleteListener(final OnCompleteListener listener) {
        soundPool.setOnLoadCompleteListener(listener::onLoadComplete);
        return this;
    }

    public void play(String name, boolean loop) {
        Integer soundId = sounds.get(name);
        if (soundId != null && soundId > 0) {
            soundPool.play(soundId, 1f, 1f, 1, loop ? -1 : 0, 1f);
        } else if (context != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(ringtoneType));
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    public void release() {
        sounds.clear();
        soundPool.release();
    }
}
