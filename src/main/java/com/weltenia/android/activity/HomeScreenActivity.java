/*
 * Plays a single network audio stream with one play/pause button and a volume seek bar tied to the
 * system music volume. A tap when idle hides the button behind a progress spinner and calls
 * playMp3, which creates or resets the MediaPlayer and prepares it asynchronously; onPrepared then
 * starts playback if the app is in the foreground and shows the pause icon, while onCompletion and
 * failed setup bring back the play icon. The seek bar, hardware volume keys and long presses all
 * write the same STREAM_MUSIC level. movedToBackground and onDestroy stop and release the player
 * and set it to null, so the next playMp3 builds a new one.
 */
package com.weltenia.android.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.weltenia.android.R;
import com.weltenia.android.listener.BackgroundListener;
import com.weltenia.android.utility.AppUtility;

import java.io.IOException;

/**
 * Plays one network audio stream. The activity registers itself as the player's prepared,
 * buffering and completion listener, and it also serves as the BackgroundListener.
 */
public class HomeScreenActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, BackgroundListener {

    //region Fields
    private String TAG = getClass().getSimpleName();
    private Context context = null;
    /**
     * Set to this activity in init() and cleared in its onDestroy. onPause only stops playback
     * while this is non-null.
     */
    public static BackgroundListener listener;
    private ImageView ivPlay;
    private SeekBar sbVolume;
    private ProgressBar progress;
    private AudioManager audioManager;
    private static final String stream = "http://radio-stream.example:9018";

    /**
     * Null until the first play, and null again after movedToBackground or onDestroy releases it.
     * playMp3 reuses a non-null instance after resetting it.
     */
    private MediaPlayer mediaPlayer;
    private boolean started = false;
    /**
     * True from onResume until onStop. Being static, it is shared by every instance of this
     * activity.
     */
    public static boolean homeScreen = false;
    /**
     * Set to true only by PlayTask after its prepare attempt.
     */
    private boolean prepared = false;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");
        init();
        define();

        //region Audio manager
        Log.e("vol", "" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Writes the current music volume back to itself with flags 0, so no system volume panel
        // appears, and then copies it into the seek bar so the bar starts at the real level.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                0);
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A player that is stopped, or still preparing, is not playing, so it takes
                    // the else branch, and playMp3 resets it before reuse.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        progress.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                        // stop() leaves the player in the Stopped state. The next tap goes through
                        // playMp3, whose reset() makes it usable again.
                        mediaPlayer.stop();
                        ivPlay.setImageDrawable(ContextCompat.getDrawable(HomeScreenActivity.this, R.drawable.play_icon));
                    } else {
                        ivPlay.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        HomeScreenActivity.this.playMp3(stream);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
//endregion
    }


    //region Methods

    private void define() {
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and also for the setProgress calls in the key handlers, so
                // those paths write the volume here as well.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void init() {
        context = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ivPlay = findViewById(R.id.ivPlay);
        sbVolume = findViewById(R.id.sbVolume);
        progress = findViewById(R.id.progress);
        listener = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If the app has left the foreground while the stream was preparing, playback does not
        // start, but the button is still restored.
        if (AppUtility.isForeground(this)) {
            mediaPlayer.start();
        }

        progress.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
        ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_icon));

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        progress.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
        ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_icon));
    }

    @Override
    public void movedToBackground() {
        try {
            // Setting the field to null makes onResume show the play icon and makes the next
            // playMp3 create a fresh player.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    //// Handling hardware key pressed
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        Log.e("KEY IS", "" + keyCode);
        // Returning true consumes the volume, power and back keys, so the system does not also act
        // on them. Volume up acts on key release, volume down and back on key press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Example: progress 5 becomes 6, and onProgressChanged writes 6 before the next
                // line writes 6 again. At the bar's maximum, setProgress clamps the value, so the
                // same level is written.
                if (action == KeyEvent.ACTION_UP) {
                    sbVolume.setProgress(sbVolume.getProgress() + 1);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbVolume.getProgress(), 0);
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    // At progress 0, setProgress(-1) is clamped to 0, so the volume stays at 0.
                    sbVolume.setProgress(sbVolume.getProgress() - 1);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbVolume.getProgress(), 0);
                }
                return true;
            case KeyEvent.KEYCODE_POWER:
                Toast.makeText(this, "Power key", Toast.LENGTH_LONG).show();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    super.onBackPressed();
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Each long-press event moves the bar by one step, the same as a short press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sbVolume.setProgress(sbVolume.getProgress() - 1);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbVolume.getProgress(), 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sbVolume.setProgress(sbVolume.getProgress() + 1);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbVolume.getProgress(), 0);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
    //endregion


    //region Override Methods
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener only if it still points at this instance, so a newer
        // instance's registration is left in place.
        if (listener == this) {
            listener = null;
        }
        // Stops and releases the stream so audio does not outlive the activity.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeScreen = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeScreen = true;

        // A null player shows the play icon and a playing one shows the pause icon. A non-null
        // player that is not playing keeps whatever icon is already shown.
        if (mediaPlayer == null) {
            ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_icon));
        } else {
            try {
                if (mediaPlayer.isPlaying()) {
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_icon));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_icon));
            }
        }

    }

    public void playMp3(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // reset() returns the player to the Idle state, which setDataSource needs whatever state
        // the earlier stop or failure left it in.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Returns at once. Playback begins in onPrepared, not here. A stream that fails to
            // open here, or later with no error listener, shows the play button via onCompletion.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Calls the completion handler directly, only to restore the play button and hide the
            // spinner.
            onCompletion(mediaPlayer);
        } catch (SecurityException e) {
            e.printStackTrace();
            onCompletion(mediaPlayer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onCompletion(mediaPlayer);
        } catch (IOException e) {
            e.printStackTrace();
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Treats a Home key press like Back and consumes it.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.e("TAG", "KEYCODE_HOME");
            super.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AppUtility.isForeground(this) && listener != null) {
            movedToBackground();
        }
    }
    //endregion

    private class PlayTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // Prepares synchronously on a background thread and needs mediaPlayer to be
                // non-null. prepared becomes true even when prepare() throws, and onPostExecute
                // ignores the result and only re-enables the button.
                HomeScreenActivity.this.mediaPlayer.setDataSource(stream);
                try {
                    HomeScreenActivity.this.mediaPlayer.prepare();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HomeScreenActivity.this.prepared = true;


            } catch (IOException e) {
                e.printStackTrace();
            }
            return HomeScreenActivity.this.prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            HomeScreenActivity.this.ivPlay.setEnabled(true);
        }
    }

}
