/*
 * Checks the Music tab against a song library and a spectrum set by the test. Songs answers every
 * media-store query with four rows, and VisualizerRange gives the Visualizer a phone's capture
 * sizes and rate. Media info registered for the two expected files lets ShadowMediaPlayer prepare
 * and play them. The first test picks a song, feeds one FFT capture, reads the group command that
 * follows, then steps to the next song; the second checks that a style picked in a dialog is
 * stored and shown. The player and visualizer are reached by reflection, through the fragment's
 * myBinder field and that binder's outer instance.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import cn.com.broadlink.blelight.BLSBleLight;

/**
 * A song picked on the Music tab plays, and its spectrum drives the room's lights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicJobTest.VisualizerRange.class)
public class MusicJobTest {

    /** The host's audio effect engine: the capture sizes and rate a phone reports. */
    @Implements(Visualizer.class)
    public static class VisualizerRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Capture sizes from 128 to 1024 bytes.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer rates are in milliHertz, so 20000 allows up to 20 captures a second.
            return 20000;
        }
    }

    @Test
    public void songRhythmReachesTheRoomLights() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reading the song library needs the media permission, and a Visualizer needs
        // RECORD_AUDIO.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO");
        // From here on, media-store queries are answered by Songs.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Songs());
        // Durations of 200000 and 90000 ms, with no preparation delay; only the two songs expected
        // in the list get media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/b.mp3"), new ShadowMediaPlayer.MediaInfo(90000, 0));

        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        // The start releases the built-in song to the music folder.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/com.norvidor.ble.light/mp3/tone.mp3");
        // Waits up to five seconds for both the rooms and the released song file to exist.
        for (int i = 0; i < 100 && (StorageHelper.roomQueryAllNorFloor().isEmpty() || song.length() == 0); i++) {
            Thread.sleep(50);
        }
        assertTrue(song.length() > 0);
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(2).performClick();
        AppLauncher.idle();
        Fragment music = main.getSupportFragmentManager().findFragmentByTag("TAB_MUSIC");
        RecyclerView rv = music.getView().findViewById(R.id.rv_content);
        // Without a measure and layout the recycler binds no rows, and
        // findViewHolderForAdapterPosition returns null; 4000 px is tall enough for both rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // The short song and the one of an unknown artist are left out; the rest sorted by title.
        assertEquals(2, rv.getAdapter().getItemCount());

        // Sorted by title, the list is Alpha then Beta, so position 1 is Beta, stored at
        // /music/a.mp3.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppLauncher.idle();
        assertPlaying(music, "/music/a.mp3"); // Beta

        // The player's spectrum: the lower half of the bins loud, the upper half quiet.
        BLSBleLight.SENT.clear();
        // The visualizer's shadow gets a source, so the capture below reads its bins from getFft
        // instead of from audio.
        ShadowVisualizer visualizer = Shadow.extract(visualizerOf(music));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Pairs k=1 up to fft.length/4 - 1 get real part 30 and imaginary part 40, a
                // magnitude of 50, which is the hex 32 in the expected command; the upper pairs
                // are left as they are.
                for (int k = 1; k < fft.length / 4; k++) {
                    fft[2 * k] = 30;
                    fft[2 * k + 1] = 40;
                }
                return Visualizer.SUCCESS;
            }
        });
        // Hands one capture to the visualizer's data-capture listener, and the command checked
        // next is the first thing sent after it.
        visualizer.triggerDataCapture();
        // The command goes to the current room as a group, so its id is the first number of the
        // expected text.
        int roomId = RoomCacheHelper.getRoomInfo().getId();
        // Eight band levels (0..127), highest band first as the groove style asks by default.
        assertEquals("groupControlWithType " + roomId + " 43050 000000003232323200", BLSBleLight.SENT.get(0));

        // Next plays the other song (the list loops).
        music.getView().findViewById(R.id.iv_song_next).performClick();
        // Beta is the last of the two rows, so next wraps to position 0: Alpha, at /music/b.mp3.
        AppLauncher.idle();
        assertPlaying(music, "/music/b.mp3"); // Alpha
    }

    private static void assertPlaying(Fragment music, String path) throws Exception {
        // this$0 is the field through which a Java inner class holds its outer instance, so the
        // chain goes fragment, binder, outer instance, player.
        MediaPlayer player = (MediaPlayer) field(field(field(music, "myBinder"), "this$0"), "mPlayer");
        assertEquals(DataSource.toDataSource(path), ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void musicStyleChoiceIsKept() throws Exception {
        FragmentActivity main = (FragmentActivity) AppLauncher.launch();
        ((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(2).performClick();
        AppLauncher.idle();
        TextView style = main.findViewById(R.id.tv_style);
        // Classical is the style shown before any choice.
        assertEquals(main.getString(R.string.music_type_classical), style.getText().toString());
        style.performClick();
        AppLauncher.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the style dialog is jazz; it is stored as index 1 and the label changes with
        // it.
        list.performItemClick(null, 1, 1);
        AppLauncher.idle();
        assertEquals(1, StorageHelper.readMusicStyle());
        assertEquals(main.getString(R.string.music_type_jazz), style.getText().toString());
    }

    private static Visualizer visualizerOf(Fragment music) throws Exception {
        Object binder = field(music, "myBinder");
        return (Visualizer) field(field(binder, "this$0"), "mVisualizer");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, so each name must be declared on that exact class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The phone's song library, as the media store gives it. */
    static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the same four rows, whatever its uri, selection or sort. Ring is
            // 3000 ms long and Noise has the media store's unknown artist; the test expects both
            // to be left out, leaving Alpha and Beta.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID});
            c.addRow(new Object[]{1, "Beta", "/music/a.mp3", "Ann", 200000, 1});
            c.addRow(new Object[]{2, "Alpha", "/music/b.mp3", "Bob", 90000, 1});
            c.addRow(new Object[]{3, "Ring", "/music/c.mp3", "Cy", 3000, 1});
            c.addRow(new Object[]{4, "Noise", "/music/d.mp3", "<unknown>", 60000, 1});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The other provider operations go unused by the test and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
