/*
 * Robolectric tests that pin down the home screen's behaviour: the play button driving a media
 * player through preparing, playing, pausing, ending and failing, plus volume control and hardware
 * keys. They also cover stopping playback when the app is left or closed. The stream is registered
 * once before each test, so every player the activity builds gets the same simulated length and
 * preparation delay. Time only moves when a test calls idle(), which advances the main looper. The
 * helpers read the activity's private player field, check which drawable a view shows, and fake
 * the process importance that the foreground check sees.
 */
package com.weltenia.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.weltenia.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    /**
     * Length of the simulated stream; idling this long after playback starts runs it to
     * completion.
     */
    private static final int STREAM_LENGTH_MS = 5000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void knowStream() {
        // The second MediaInfo argument is the preparation delay, so a player for this source only
        // becomes prepared after 100 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio-stream.example:9018"),
                new ShadowMediaPlayer.MediaInfo(STREAM_LENGTH_MS, 100));
    }

    @Test
    public void playButtonPlaysStopsAndShowsPlayWhenStreamEnds() {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ImageView ivPlay = activity.findViewById(R.id.ivPlay);

        ivPlay.performClick();
        assertEquals(View.GONE, ivPlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        // Lets the 100 ms preparation delay elapse; before it, the button is hidden and the
        // progress indicator shows.
        idle(100);
        assertTrue(player(activity).isPlaying());
        assertEquals(View.VISIBLE, ivPlay.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertIcon(R.drawable.pause_icon, ivPlay);

        ivPlay.performClick();
        assertFalse(player(activity).isPlaying());
        assertIcon(R.drawable.play_icon, ivPlay);

        ivPlay.performClick();
        idle(100);
        assertIcon(R.drawable.pause_icon, ivPlay);
        // Plays the stream through its full 5000 ms, so the completion path must restore the play
        // icon.
        idle(STREAM_LENGTH_MS);
        assertFalse(player(activity).isPlaying());
        assertIcon(R.drawable.play_icon, ivPlay);
    }

    @Test
    public void streamThatFailsShowsPlayAgain() {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ImageView ivPlay = activity.findViewById(R.id.ivPlay);
        ivPlay.performClick();
        // Simulates a playback error while the stream is still preparing; the button must come
        // back.
        shadowOf(player(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, ivPlay.getVisibility());

        // From now on, setting this source on a player throws an IOException, so the next click
        // fails at once and must leave the idle UI in place.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio-stream.example:9018"),
                new IOException("no network"));
        ivPlay.performClick();
        assertEquals(View.VISIBLE, ivPlay.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertIcon(R.drawable.play_icon, ivPlay);
    }

    @Test
    public void streamPreparedInBackgroundDoesNotStart() {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        activity.findViewById(R.id.ivPlay).performClick();
        // The app is marked as background before preparation finishes, so the prepared stream must
        // not start playing.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        idle(100);
        assertFalse(player(activity).isPlaying());
    }

    /**
     * The seek bar mirrors the music stream volume at startup, 7 here, and writes changes back to
     * it.
     */
    @Test
    public void seekBarShowsAndSetsMusicVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        SeekBar sbVolume = activity.findViewById(R.id.sbVolume);
        assertEquals(7, sbVolume.getProgress());

        sbVolume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void hardwareKeysStepVolumeToastPowerAndClose() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        SeekBar sbVolume = activity.findViewById(R.id.sbVolume);

        // The test uses ACTION_UP for volume up and ACTION_DOWN for volume down, and both must
        // step the volume by one (7 to 8, then back to 7) and keep the seek bar in sync.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(8, sbVolume.getProgress());
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(7, sbVolume.getProgress());
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        assertEquals("Power key", ShadowToast.getTextOfLatestToast());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing after the back
        // key.
        HomeScreenActivity other = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertTrue(other.isFinishing());
    }

    @Test
    public void leavingAppStopsPlaybackAndClosingStopsStream() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity activity = controller.get();
        ImageView ivPlay = activity.findViewById(R.id.ivPlay);
        ivPlay.performClick();
        idle(100);
        MediaPlayer first = player(activity);

        // Marks the process as background, so pausing counts as leaving the app: the player must
        // be released (END) and the field cleared.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        controller.pause();
        assertEquals(END, shadowOf(first).getState());
        assertNull(player(activity));
        // Resuming with no player must show the play icon again.
        controller.resume();
        assertIcon(R.drawable.play_icon, ivPlay);

        // Restores foreground importance so that the next prepared stream is allowed to start.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ivPlay.performClick();
        idle(100);
        MediaPlayer second = player(activity);
        // Full teardown must release the second player as well.
        controller.pause().stop().destroy();
        assertEquals(END, shadowOf(second).getState());
    }

    /**
     * Reads the activity's private field by name through reflection, so renaming that field breaks
     * these tests; it is null once the player has been released.
     */
    private static MediaPlayer player(HomeScreenActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static void assertIcon(int drawable, ImageView view) {
        // Compares the resource id the shown drawable was inflated from, not the drawable object
        // itself.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Replaces the shadow activity manager's process list with a single entry for this package at
     * the given importance, which is exactly the list the foreground check scans.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = importance;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }
}
