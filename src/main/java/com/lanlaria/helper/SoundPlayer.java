/*
 * Plays the app's short sounds through a singleton created on first use. On creation it stores one
 * Ringtone per raw sound id in a SparseArray, using the system default notification ringtone for
 * notify when one exists. playSound delays each request by 500 ms on a Timer thread, where
 * SoundPlayTask plays the stored Ringtone or falls back to a one-shot MediaPlayer. Only one
 * request is held at a time, so rapid calls collapse into one.
 */
package com.lanlaria.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.SparseArray;

import com.lanlaria.R;
import com.lanlaria.AppInitializer;
import com.lanlaria.base.dialogs.AppResources;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer {

    private static SoundPlayer instance;
    private SparseArray<Ringtone> ringtones = new SparseArray<>();
    private AudioAttributes audioAttributes = null;
    private Timer timer = new Timer();
    private SoundPlayTask pendingTask = null;

    private SoundPlayer(Context context) {
        init(context);
    }

    /**
     * Sounds are loaded with the first caller's context; contexts passed later are ignored.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private void init(Context context) {

        // On Lollipop and later, sounds use notification-ringtone attributes. On older versions,
        // loadRingtone and playRawSound use the notification stream instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
            audioAttributes = builder.build();
        }

        Ringtone r = AppResources.getInstance().getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION, context);
        if (r != null) {
            ringtones.put(R.raw.notify, r);
        } else {
            loadRingtone(R.raw.notify, context);
        }

        loadRingtone(R.raw.receive, context);
        loadRingtone(R.raw.sent, context);
        loadRingtone(R.raw.ping, context);
        loadRingtone(R.raw.pong, context);


    }

    /**
     * A raw sound that yields no Ringtone is left out of the array, so requests for it go through
     * playRawSound.
     */
    private void loadRingtone(int id, Context context) {
        Ringtone r = AppResources.getInstance().getAppRingtone(id, context);
        if (r != null) {
            if (audioAttributes == null) {
                r.setStreamType(AudioManager.STREAM_NOTIFICATION);
            } else {
                r.setAudioAttributes(audioAttributes);
            }
            ringtones.put(id, r);
        }
    }

    /**
     * A task that has not run yet reports not playing, so a second call within 500 ms cancels it
     * and only the newest sound plays. While a Ringtone is playing, further calls are dropped
     * until it stops. A task that used MediaPlayer never reports playing, so it is always
     * replaced.
     */
    public void playSound(int soundId) {
        // a pending task whose ringtone is not playing is replaced
        if (pendingTask != null && !pendingTask.isRingtonePlaying()) {
            pendingTask.cancel();
            pendingTask = null;
        }

        if (pendingTask == null) {
            pendingTask = new SoundPlayTask(soundId);
            timer.schedule(pendingTask, 500);
        }
    }


    private void playRawSound(int rawId) {
        // Returns silently when the resource cannot be prepared. The player releases itself once
        // playback completes.
        MediaPlayer mp = MediaPlayer.create(AppInitializer.getContext(), rawId);
        if (mp == null) {
            return;
        }
        if (audioAttributes != null) {
            mp.setAudioAttributes(audioAttributes);
        } else {
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    public void playNotification() {
        playSound(R.raw.notify);
    }

    private class SoundPlayTask extends TimerTask {
        private int soundId;
        private Ringtone ringtone;

        SoundPlayTask(int soundId) {
            this.soundId = soundId;
        }

        @Override
        public void run() {
            ringtone = ringtones.get(soundId);
            if (ringtone != null) {
                ringtone.play();
            } else {
                playRawSound(soundId);
            }
        }

        boolean isRingtonePlaying() {
            return ringtone != null && ringtone.isPlaying();
        }
    }

}
