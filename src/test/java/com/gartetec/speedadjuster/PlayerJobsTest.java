/*
 * Drives the real MainActivity and PlaybackService under Robolectric, with a 20-second WAV opened
 * by a VIEW intent, and runs the player screen's jobs through its views. Covered are transport,
 * speed and pitch, markers and their history, the track list, playlists, effects, trim, loop, the
 * level mixer, export and the purchase limits. Each test starts from loadWav, which waits until
 * the song is shown and loaded. Private state is read through read to check what a view changed.
 * Asynchronous work is polled with waitFor or flushed by idling the main looper. The tone grows
 * louder each second, so the peak written to PlaybackServiceTest.PacedAudioTrack tells which
 * seconds played.
 */
package com.gartetec.speedadjuster;

import static com.gartetec.speedadjuster.ScreenHost.host;
import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static com.gartetec.speedadjuster.ScreenHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.CompressorEffect;
import com.gartetec.speedadjuster.export.ExportOptionsController;
import com.gartetec.speedadjuster.effects.EffectListController;
import com.gartetec.speedadjuster.playback.AudioPlayer;
import com.gartetec.speedadjuster.playback.PlaybackController;
import com.gartetec.speedadjuster.playback.PlaybackController2;
import com.gartetec.speedadjuster.widget.MarkerControlView;
import com.gartetec.speedadjuster.widget.PlaybackSeekbar;
import com.gartetec.speedadjuster.widget.WaveformDisplay;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.slider.Slider;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import com.gartetec.speedadjuster.backup.FakeMediaStore;
import app.billing.BillingPurchaseManager;
import app.effects.EffectType;
import app.effects.params.LabelText;
import app.effects.params.Mixdown;
import app.effects.params.TimeFormatter;
import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.effects.params.TimelineModel;
import app.ui.DemoFragment;
import app.library.list.LibraryView;
import app.library.list.QueuePresenter;
import app.library.list.SortOrder;

import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACStreamOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.List;

/** The player's jobs driven from the main screen with a WAV loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackServiceTest.PacedAudioTrack.class)
public class PlayerJobsTest {
    private Application app;
    /**
     * Built by ScreenHost.host and destroyed in close, after the activity.
     */
    private ServiceController<PlaybackService> service;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private View root;
    /**
     * The player screen's callback, cast to the class whose private player and currentSource
     * fields the tests read.
     */
    private PlaybackController2 controls;
    /**
     * Read once from controls; tests poll its position and playing state directly.
     */
    private AudioPlayer player;

    /**
     * The service locator is cleared first, then the service is hosted, and only then is the
     * activity started. The activity is launched with the VIEW intent so MainActivity.onCreate
     * sets the player as root and loads the file.
     */
    @Before
    public void loadWav() throws Exception {
        FakeMediaStore.clearServiceLocator();
        app = RuntimeEnvironment.getApplication();
        service = host(app);
        File file = writeTone(new File(app.getCacheDir(), "song.wav"), 20);
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/wav")).setup();
        activity = screen.get();
        root = activity.getWindow().getDecorView();
        // The callback is set asynchronously and the title shows only once the file has been read,
        // so both are polled.
        waitFor(() -> fragment().callback != null && shows(root, "song"));
        controls = (PlaybackController2) fragment().callback;
        Field field = PlaybackController2.class.getDeclaredField("player");
        field.setAccessible(true);
        player = (AudioPlayer) field.get(controls);
        Field source = PlaybackController2.class.getDeclaredField("currentSource");
        source.setAccessible(true);
        // The field is private, so it is read through reflection. IllegalAccessException becomes
        // an AssertionError because the condition lambda cannot throw checked exceptions. A
        // non-null currentSource means seeks and plays act on the loaded song.
        waitFor(() -> {
            try {
                return source.get(controls) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** 20 s, 16-bit mono 44.1 kHz: a 440 Hz tone whose peak in second s is 0.04 * (s + 1). */
    private static File writeTone(File file, int seconds) throws Exception {
        // Mono 16-bit samples take 2 bytes each, 88200 bytes a second, so the 20 s used here give
        // 1764000 data bytes with a block align of 2.
        ByteBuffer b = ByteBuffer.allocate(44 + seconds * 88200).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + seconds * 88200).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(seconds * 88200);
        for (int i = 0; i < seconds * 44100; i++) {
            // i / 44100 is integer division and gives the whole second the sample falls in. The
            // amplitude is therefore 0.04 of full scale in second 0, 0.4 in second 9 and 0.8 in
            // second 19.
            b.putShort((short) (32767 * 0.04 * (i / 44100 + 1) * Math.sin(2 * Math.PI * 440 * i / 44100)));
        }
        Files.write(file.toPath(), b.array());
        return file;
    }

    @After
    public void close() {
        // The activity goes through pause, stop and destroy before the service is destroyed.
        screen.pause().stop().destroy();
        service.destroy();
    }

    /** The screen on top of the router. */
    private Controller top() {
        return ScreenHost.top(activity.getNavigationStack());
    }

    /** Picks the drawer's item and gives the screen it opens. */
    private Controller fromDrawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the drawer's handler, and idling the main looper lets the
        // router finish the push before top reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private PlaybackFragment fragment() {
        Router router = activity.getNavigationStack();
        // The player is the backstack's first controller, as MainActivity sets it; if anything
        // else were there, this cast would fail.
        return (PlaybackFragment) router.getBackstack().get(0).controller();
    }

    @Test
    public void playPauseAndSeekFromTheControls() throws Exception {
        // The seek bar's end label: the time left to play, at the start the song's 20 s.
        View bar = root.findViewById(R.id.seekbar);
        assertTrue(bar.getLeft() > 0); // its time labels stand off the screen's edges
        assertTrue(root.findViewById(R.id.waveform).getHeight() >= 90); // on the test's short screen (320x470) the player scrolls; it had 0
        // Drawing into a bitmap canvas makes the bar compute its labels, which Robolectric would
        // not otherwise draw.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        TimeFormatter.TextBuffer end = ((TimeFormatter) read(bar, PlaybackSeekbar.class, "remainingLabel")).getSecondsText();
        // The TextBuffer holds chars with a position and a count; before anything has played, the
        // 20 s tone reads 00:20.
        assertEquals("00:20", new String(end.chars, end.position, end.count));
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> player.isPlaying() && player.getPosition() > 0);
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> !player.isPlaying());
        double at = player.getPosition();
        root.findViewById(R.id.skip_forward).performClick();
        // The skip moves the player by exactly 10000 ms at once (within 1 ms), while the seek
        // bar's model follows later and is polled on the next line.
        assertEquals(at + 10000, player.getPosition(), 1);
        TimelineModel shown = (TimelineModel) read(root.findViewById(R.id.seekbar), PlaybackSeekbar.class, "playbackModel");
        waitFor(() -> Math.abs(shown.getZoom() - (at + 10000)) < 1);
        root.findViewById(R.id.skip_back).performClick();
        assertEquals(at, player.getPosition(), 1);
        // A tap at half the bar's width stands for half of the 20 s song, about 10000 ms, and the
        // position must land within 500 ms of it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10f, 0));
        waitFor(() -> Math.abs(player.getPosition() - 10000) < 500);
        // Restart (its word and description say so) loads the song again from its start.
        assertTrue(shows(root.findViewById(R.id.reset), "Restart"));
        root.findViewById(R.id.reset).performClick();
        waitFor(() -> player.getPosition() == 0);
    }
    @Test
    public void speedAndPitchReachThePlayerAndShow() throws Exception {
        // Also after a pushed screen (here the trim screen) was closed: the player's view is made anew.
        fromDrawer(R.id.playback_settings);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After one tap on each button the player's settings read tempo 1.01 and pitch 10, and the
        // screen shows the tempo as 101%.
        root.findViewById(R.id.speed_up).performClick();
        root.findViewById(R.id.tempo_up).performClick();
        waitFor(() -> player.getSettings().getTempo() == 1.01 && player.getSettings().getPitch() == 10);
        waitFor(() -> shows(root, "101%"));
    }

    @Test
    public void aMarkerIsAddedJumpedToEditedAndRemoved() throws Exception {
        // Skipping first puts the marker at 10000 ms.
        root.findViewById(R.id.skip_forward).performClick();
        MarkerControlView markers = root.findViewById(R.id.marker_control);
        // The dial's actions are the children of its second child: index 0 adds a marker, 3 undoes
        // and 4 redoes.
        markers.expand();
        ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(0)).getFab().performClick();
        RecyclerView list = root.findViewById(R.id.presetList);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        for (int action = 3; action <= 4; action++) { // Undo takes the marker away, Redo brings it back
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the history's snapshot
            markers.expand();
            ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(action)).getFab().performClick();
            // action - 3 gives the expected count: 0 after Undo and 1 after Redo.
            int count = action - 3;
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        root.findViewById(R.id.skip_forward).performClick();
        // A second skip moves the position past the marker, so the jump back to it can be seen.
        waitFor(() -> player.getPosition() > 10000);
        markers.expand();
        ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(1)).getFab().performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> player.getPosition() == 10000);

        // The row's toggle opens the edit dialog, whose root view is reached from its label field.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_label).getRootView();
        assertEquals("Seconds", ((EditText) edit.findViewById(R.id.seconds_value)).getHint().toString()); // each field is named
        ((EditText) edit.findViewById(R.id.edit_label)).setText("Chorus");
        ((EditText) edit.findViewById(R.id.seconds_value)).setText("4");
        // button1 is the positive button. The label becomes Chorus and the time 4 s, so the next
        // tap on the row jumps to 4000 ms.
        edit.findViewById(android.R.id.button1).performClick();
        waitFor(() -> shows(list, "Chorus"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> player.getPosition() == 4000);

        assertFalse(shows(list, "Edit")); // no row picked: no edit button, nor its word
        // A long press picks the row and gives it the selection fill checked below.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picked = list.findViewHolderForAdapterPosition(0).itemView; // its time reads on its fill
        int fill = ((ColorDrawable) picked.getBackground()).getColor();
        // 4.5:1 is the usual minimum contrast for text on its background; the icon's tint is held
        // to 3:1, the usual minimum for graphics.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((TextView) picked.findViewById(R.id.offset)).getCurrentTextColor(), fill) > 4.5);
        ImageView editArt = picked.findViewById(R.id.toggle);
        assertEquals(R.drawable.ic_marker_edit, shadowOf(editArt.getDrawable()).getCreatedFromResId()); // its edit button, with its word
        assertTrue(shows(picked, "Edit") && androidx.core.graphics.ColorUtils.calculateContrast(
                androidx.core.widget.ImageViewCompat.getImageTintList(editArt).getDefaultColor(), fill) >= 3);
        // The bar's bin (a check while rows are picked) is a mark, not a button: no tap lands on it and no word says Delete.
        View mark = root.findViewById(R.id.delete_button);
        assertFalse(mark.isClickable() || mark.isImportantForAccessibility() || shows((View) mark.getParent(), "Delete"));
        // Select all, followed by the confirmation's positive button, deletes every marker.
        root.findViewById(R.id.select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /** Most recent first, chosen after the title order, puts the song added last first again. */
    @Test
    public void theTrackListIsSorted() throws Exception {
        RecyclerView tracks = openTrackList();
        // The second song arrives through newIntent, which MainActivity handles like the launching
        // intent.
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(ScreenHost.writeWav(new File(app.getCacheDir(), "zz.wav"))), "audio/wav"));
        waitFor(() -> tracks.getChildCount() == 2);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // Each order is picked in the sort dialog at its ordinal, so the dialog's items must
        // follow the enum's order. By title "song" comes before "zz", while most recent first puts
        // zz, added last, on top.
        for (SortOrder order : new SortOrder[]{SortOrder.TITLE_ALPHABETICAL, SortOrder.MOST_RECENT_FIRST, SortOrder.TITLE_ALPHABETICAL}) {
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.list_sort, 0));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, order.ordinal(), 0);
            waitFor(() -> shows(tracks.getChildAt(0), order == SortOrder.MOST_RECENT_FIRST ? "zz" : "song"));
        }
        // The fragment's private service field holds the LibraryView; after the last pick its
        // order must be back to title.
        Field field = PlaybackFragment.class.getDeclaredField("service");
        field.setAccessible(true);
        assertEquals(SortOrder.TITLE_ALPHABETICAL, ((LibraryView) field.get(fragment())).getSortOrder());
    }

    /** Opens the track list sheet as a tap on its bar does; the list is kept up to date while it shows. */
    private RecyclerView openTrackList() {
        // A click on the toolbar opens the sheet, and the wait lasts until the list is shown with
        // at least one row.
        root.findViewById(R.id.toolbar).performClick();
        RecyclerView tracks = root.findViewById(R.id.tracks);
        waitFor(() -> tracks.isShown() && tracks.getChildCount() > 0);
        return tracks;
    }

    /**
     * A FLAC's front cover (a PNG in its PICTURE block) shows as its track list row's icon, decoded at its size; the WAV
     * beside it keeps the fallback icon. Recreated at 3x density, the row asks for the cover again at 144 px, which the
     * thumbnail cache answers: the cover shows again, scaled to the row.
     */
    @Test
    public void aFlacsFrontCoverShowsInItsTrackListRow() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, bytes that are no image (a WAV) do not decode
        RecyclerView tracks = openTrackList();
        // A 48 x 36 cover, shown at that size at the test's default density.
        File flac = writeFlacWithCover(new File(app.getCacheDir(), "covered.flac"), 48, 36);
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(flac), "audio/flac"));
        File wav = ScreenHost.writeWav(new File(app.getCacheDir(), "beside.wav"));
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(wav), "audio/wav"));
        // Three rows: the loaded song, the FLAC and the WAV. The height is polled because the
        // cover is decoded after the row binds.
        waitFor(() -> tracks.getChildCount() == 3 && icon(tracks, "covered").getHeight() == 36);
        assertEquals(48, icon(tracks, "covered").getWidth());
        assertEquals(R.drawable.ic_audio_file, shadowOf(icon(tracks, "beside")).getCreatedFromResId());

        RuntimeEnvironment.setQualifiers("xxhdpi"); // the row's icon is now wanted at 3x: a second load, from the thumbnail cache
        screen.recreate();
        RecyclerView again = screen.get().findViewById(R.id.tracks);
        // At 3x, 48 and 36 become 144 and 108.
        waitFor(() -> again.getChildCount() == 3 && icon(again, "covered").getHeight() == 108);
        assertEquals(144, icon(again, "covered").getWidth());
    }

    /** The bitmap the track list row showing this text has as its icon. */
    private static Bitmap icon(RecyclerView tracks, String text) {
        // Only rows currently attached are scanned, and the text is thrown as an AssertionError
        // when no row shows it.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (shows(tracks.getChildAt(i), text)) {
                return ((BitmapDrawable) ((ImageView) tracks.getChildAt(i).findViewById(R.id.artwork)).getDrawable()).getBitmap();
            }
        }
        throw new AssertionError(text);
    }

    /** One second of mono silence as FLAC (javaFlacEncoder) with a PICTURE block after STREAMINFO: a w x h PNG front cover. */
    private static File writeFlacWithCover(File file, int w, int h) throws Exception {
        java.io.ByteArrayOutputStream audio = new java.io.ByteArrayOutputStream(), png = new java.io.ByteArrayOutputStream();
        FLACEncoder encoder = new FLACEncoder();
        // One channel, default block sizes, 44100 Hz and 16 bits. 44100 zero samples make one
        // second of silence, and the final flag flushes the last block.
        encoder.setStreamConfiguration(new StreamConfiguration(1, StreamConfiguration.DEFAULT_MIN_BLOCK_SIZE,
                StreamConfiguration.DEFAULT_MAX_BLOCK_SIZE, 44100, 16));
        encoder.setOutputStream(new FLACStreamOutputStream(audio));
        encoder.openFLACStream();
        encoder.addSamples(new int[44100], 44100);
        encoder.encodeSamples(encoder.samplesAvailableToEncode(), true);
        // The PNG is made with java.awt, since the test runs on a desktop JVM.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] stream = audio.toByteArray(), mime = "image/png".getBytes();
        // The picture block is 36 bytes of fixed size: its 4-byte header plus eight 4-byte fields
        // (type, MIME length, description length, width, height, depth, colour count and data
        // length). The MIME text and the PNG follow.
        ByteBuffer picture = ByteBuffer.allocate(36 + mime.length + png.size());
        // The header's first byte takes STREAMINFO's last-block flag (bit 7 of stream[4]) together
        // with block type 6, and the 24-bit length leaves out the header itself. The flag must be
        // copied before the next line clears it, or no block would be marked last. Picture type 3
        // is the front cover.
        picture.putInt(((stream[4] & 0x80) | 6) << 24 | picture.capacity() - 4).putInt(3).putInt(mime.length).put(mime)
                .putInt(0).putInt(w).putInt(h).putInt(24).putInt(0).putInt(png.size()).put(png.toByteArray());
        stream[4] &= 0x7f; // STREAMINFO (34 bytes after fLaC and its header) is no longer the last block
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Writes the first 42 bytes (fLaC, STREAMINFO's header and its 34 bytes), then the
            // picture block, then the rest of the encoded stream.
            out.write(stream, 0, 42);
            out.write(picture.array());
            out.write(stream, 42, stream.length - 42);
        }
        return file;
    }

    /** Long-presses a row of the track list, which starts its action mode, taps further rows and picks an action. */
    private void pickFromRow(RecyclerView tracks, int row, int action, int... tapped) throws Exception {
        ((ViewGroup) tracks.getChildAt(row)).getChildAt(0).performLongClick();
        // While the action mode is on, each tap adds the listed row to the selection.
        for (int other : tapped) {
            ((ViewGroup) tracks.getChildAt(other)).getChildAt(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A picked row takes the dark purple fill, on which its white texts read
        assertEquals(activity.getColor(R.color.primary_dark_on_dark), ((ColorDrawable) ((ViewGroup) tracks.getChildAt(row)).getChildAt(0).getBackground()).getColor());
        // The action mode is private; it is reached from the fragment's controller through
        // MainScreenController's playbackPresenter to SeparationController's actionMode.
        Object list = read(read(fragment(), PlaybackFragment.class, "controller"), MainScreenController.class, "playbackPresenter");
        android.view.ActionMode mode = (android.view.ActionMode) read(list, app.library.list.SeparationController.class, "actionMode");
        // The action's title must be visible on screen before the action is run through the mode's
        // menu.
        assertTrue(shows(root, mode.getMenu().findItem(action).getTitle().toString())); // the bar shows the action's word
        assertTrue(mode.getMenu().performIdentifierAction(action, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second song joins the open list at once; the filter narrows it to the matching song; a row is deleted. */
    @Test
    public void theTrackListFiltersAndDeletes() throws Exception {
        RecyclerView tracks = openTrackList();
        File other = ScreenHost.writeWav(new File(app.getCacheDir(), "other.wav"), 2);
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(other), "audio/wav"));
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);

        android.view.MenuItem filter = ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().findItem(R.id.list_filter);
        // Expanding the filter shows its SearchView. The query "oth", not submitted, narrows the
        // list to other.wav, and collapsing the filter brings both songs back.
        filter.expandActionView();
        ((androidx.appcompat.widget.SearchView) filter.getActionView()).setQuery("oth", false);
        waitFor(() -> tracks.getAdapter().getItemCount() == 1 && shows(tracks, "other"));
        filter.collapseActionView();
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);

        // Deletes row 0 through the action mode, and the positive button confirms.
        pickFromRow(tracks, 0, R.id.libraryItemDelete);
        // The confirmation asks its question as its title, the warning below it.
        assertEquals("This cannot be undone.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tracks.getAdapter().getItemCount() == 1);
    }

    /** Songs picked in the track list (a long press, then a tap) are added to a playlist chosen for them. */
    @Test
    public void pickedSongsAreAddedToAPlaylist() throws Exception {
        RecyclerView tracks = openTrackList();
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(ScreenHost.writeWav(new File(app.getCacheDir(), "other.wav"), 2)), "audio/wav"));
        waitFor(() -> tracks.getChildCount() == 2);
        // With row 0 long-pressed and row 1 tapped, both are picked, and the edit action pushes
        // the playlist chooser for them on top of the router.
        pickFromRow(tracks, 0, R.id.libraryItemEdit, 1);
        View chooser = top().getView();
        assertTrue(chooser.findViewById(R.id.new_playlist).getLeft() > 0); // New playlist stands off the edges
        chooser.findViewById(R.id.new_playlist).performClick();
        // The name dialog's first EditText takes the playlist name.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(name.getWindow().getDecorView(), EditText.class)).setText("Practice");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView playlists = chooser.findViewById(R.id.list);
        waitFor(() -> shows(playlists, "Practice"));
        // Tapping the row that shows Practice adds the two picked songs to it.
        for (int i = 0; i < playlists.getChildCount(); i++) {
            if (shows(playlists.getChildAt(i), "Practice")) {
                playlists.getChildAt(i).performClick();
            }
        }
        // Counts in the Room database the entries joined to the playlist titled Practice, which
        // must reach 2; the cursor is closed after every poll.
        waitFor(() -> {
            try (android.database.Cursor entries = ServiceLocator.getRoomDb(app).getOpenHelper().getReadableDatabase()
                    .query("SELECT COUNT(*) FROM PlaylistEntries JOIN Playlists ON playlistId = Playlists.uuid WHERE title = 'Practice'")) {
                return entries.moveToFirst() && entries.getInt(0) == 2;
            }
        });
    }

    /**
     * The player's Add songs opens the song chooser; the song picked there (tap, then Add in its preview) joins the track
     * list, as does one picked by a long press and the selection bar's Add.
     */
    @Test
    public void addSongsAddsAPickedSong() throws Exception {
        // Fills the media store so the chooser has songs, among them Alpha Song and Beta Song.
        ScreenHost.fillMediaStore();
        // list_hint opens the song chooser on top of the router, and idling lets the push
        // complete.
        root.findViewById(R.id.list_hint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView songs = top().getView().findViewById(R.id.page_tracks);
        waitFor(() -> shows(songs, "Alpha Song"));
        // A tap opens the preview dialog, and its Add adds the song even though the preview could
        // not play.
        songs.getChildAt(0).findViewById(R.id.item_content).performClick();
        // Robolectric's MediaPlayer cannot prepare the file: the preview says so.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.preview_error)));
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        RecyclerView tracks = openTrackList();
        waitFor(() -> shows(tracks, "Alpha Song"));
        // A long press on a row (its content covers it) starts picking; the bar's Add adds the picked song.
        root.findViewById(R.id.list_hint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = top().getView().findViewById(R.id.page_tracks);
        waitFor(() -> shows(again, "Beta Song"));
        // performLongClick returns true only when the long press was handled.
        assertTrue(again.getChildAt(1).findViewById(R.id.item_content).performLongClick());
        activity.findViewById(R.id.confirm_selection).performClick();
        waitFor(() -> shows(openTrackList(), "Beta Song"));
    }

    /**
     * A picked row's Rename icon (at its end, drawn) opens the rename dialog with the song's title and artist; the artist
     * changed, the title stays.
     */
    @Test
    public void aSongIsRenamedFromTheTrackList() throws Exception {
        RecyclerView tracks = openTrackList();
        // once the sheet has settled (a change of its state ends a selection)
        waitFor(() -> com.gartetec.speedadjuster.widget.PlayerSheetBehavior.from(root.findViewById(R.id.file_panel)).getState()
                == com.gartetec.speedadjuster.widget.PlayerSheetBehavior.STATE_EXPANDED);
        ((ViewGroup) tracks.getChildAt(0)).getChildAt(0).performLongClick();
        // The options icon must be shown and drawn once the row is picked, and its parent must sit
        // in the row's right half.
        ImageView options = tracks.getChildAt(0).findViewById(R.id.options);
        waitFor(() -> options.isShown() && options.getDrawable() != null && ((View) options.getParent()).getLeft() > tracks.getWidth() / 2);
        View row = ((ViewGroup) tracks.getChildAt(0)).getChildAt(0); // its word under it, its art standing out from the fill
        assertTrue(shows(row, "Rename") && androidx.core.graphics.ColorUtils.calculateContrast(androidx.core.widget.ImageViewCompat
                .getImageTintList(options).getDefaultColor(), ((ColorDrawable) row.getBackground()).getColor()) >= 3);
        // Only the artist field, secondname, is changed, so the title stays song.wav.
        options.performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.secondname)).setText("Band");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(tracks, "Band") && shows(tracks, "song.wav"));
    }

    /** A long press selects an effect card, a tap unselects it. */
    @Test
    public void aLongPressSelectsAnEffectCard() throws Exception {
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        // Effects are paid, so the purchase is set first and idling lets the change reach the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = root.findViewById(R.id.entries);
        // statics counts the rows present before any effect, so adding one effect makes statics +
        // 1.
        int statics = list.getAdapter().getItemCount();
        // onPlaybackEvent with the first type adds its card directly, without going through the
        // chooser.
        fragment().onPlaybackEvent(EffectType.values()[0]);
        waitFor(() -> list.getAdapter().getItemCount() == statics + 1);
        // Robolectric does not lay the list out, so a tall manual layout binds every row before
        // holders are looked up; it is repeated after each change.
        list.layout(0, 0, 1000, 20000);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 20000);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // A selected card has a non-zero fill, and the unselected card's fill is 0, transparent.
        assertNotEquals(0, ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 20000);
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertEquals(0, ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
    }

    /** The player toolbar's Stop stops playback. */
    @Test
    public void theToolbarsStopStopsPlayback() throws Exception {
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> player.isPlaying());
        ((Toolbar) root.findViewById(R.id.player_toolbar)).getMenu().performIdentifierAction(R.id.action_stop, 0);
        waitFor(() -> !player.isPlaying());
    }

    /** The player's Close leaves the app as Back does (it popped the player, leaving an empty screen). */
    @Test
    public void closeLeavesTheApp() throws Exception {
        // The click goes through MainActivity's back handling, which finishes the activity.
        root.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The drawer's export checks the loaded song and opens the export options for it. */
    @Test
    public void theDrawersExportOpensTheExportOptions() throws Exception {
        // The drawer's export goes through openExport and the player's snapshot to selectSong,
        // which opens the export options.
        Controller options = fromDrawer(R.id.export_item);
        assertTrue(options instanceof ExportOptionsController);
        String filename = ((TextView) options.getView().findViewById(R.id.filename_input)).getText().toString();
        // Passing filename as the assertion message shows the actual suggested name when the check
        // fails.
        assertTrue(filename, filename.startsWith("Unknown - song.wav"));
        assertTrue(options.getView().findViewById(R.id.btn_go).getHeight() > 0); // on a short screen the options scroll to Export
    }

    /** The paid features follow the purchase: the marker limit holds while unpaid and lifts once purchased. */
    @Test
    public void theMarkerLimitLiftsOncePurchased() throws Exception {
        assertTrue(shows(root, app.getString(R.string.markers_limited)));
        MarkerControlView markers = root.findViewById(R.id.marker_control);
        RecyclerView list = root.findViewById(R.id.presetList);
        // min(i, 6): six markers are allowed while unpaid, and the seventh tap leaves six and
        // opens the dialog checked below.
        for (int i = 1; i <= 7; i++) { // the seventh asks to upgrade
            markers.expand();
            ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(0)).getFab().performClick();
            int count = Math.min(i, 6);
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        // The purchase lifts the limit: the label changes, and a seventh marker is then added.
        waitFor(() -> shows(root, app.getString(R.string.markers_unlimited)));
        markers.expand();
        ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(0)).getFab().performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 7);
    }

    /** Effects are a paid feature (unpaid, the list shows placeholder rows); the list's last row opens the chooser. */
    @Test
    public void effectsOfEachTypeAreAddedToggledAndReordered() throws Exception {
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = root.findViewById(R.id.entries);
        // Adds one effect of each type in enum order through the list's last row, picking each
        // type in the dialog at its ordinal. Each card therefore sits at its type's ordinal, which
        // the checks below rely on.
        for (EffectType type : EffectType.values()) {
            int count = list.getAdapter().getItemCount();
            // measure and layout run before each lookup, since Robolectric lays nothing out on its
            // own.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 20000);
            list.findViewHolderForAdapterPosition(count - 1).itemView.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type.ordinal(), 0);
            waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        List<BaseEffect> effects = effects();
        assertTrue(list.findViewHolderForAdapterPosition(effects.size()).itemView.getLeft() > 0); // Add effect stands off the edges
        // Every type appears exactly once among the effects.
        assertEquals(EffectType.values().length, effects.stream().map(BaseEffect::getType).distinct().count());
        assertTrue(shows(list.findViewHolderForAdapterPosition(EffectType.HI_PASS.ordinal()).itemView, "High pass")); // named as chosen
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String before = effects.get(0).toDescriptor().toString();
        SeekBar control = find(first, SeekBar.class);
        // A progress set from code is not a user change, so the listener is called with fromUser
        // true to reach the effect.
        control.setProgress(control.getProgress() + 10);
        shadowOf(control).getOnSeekBarChangeListener().onProgressChanged(control, control.getProgress(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The descriptor's text must differ, which shows the first effect took the new value.
        assertNotEquals(before, effects.get(0).toDescriptor().toString());
        // Each + steps on from what the card shows: twice from the compressor's -24 dB reads -22 dB.
        int compressor = EffectType.COMPRESSOR.ordinal();
        for (int i = 0; i < 2; i++) {
            list.findViewHolderForAdapterPosition(compressor).itemView.findViewById(R.id.seek_bar_threshold)
                    .findViewById(R.id.btn_increment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Laid out again so the next tap reaches the rebound row.
            list.layout(0, 0, 1000, 20000);
        }
        assertTrue(shows(list.findViewHolderForAdapterPosition(compressor).itemView.findViewById(R.id.seek_bar_threshold), "-22 dB"));
        assertEquals(-22.0, ((CompressorEffect) effects.get(compressor)).getThreshold(), 1e-9);
        // A tap on a value opens its number dialog, titled by the label and its unit (none for the resonance).
        for (String title : new String[]{"Threshold (dB)", "Resonance (Q)"}) {
            // The threshold title belongs to the compressor card and the resonance title to the
            // high-pass card.
            int card = title.startsWith("T") ? compressor : EffectType.HI_PASS.ordinal();
            list.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.txt_value).performClick();
            assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The range's pickers read Start and End, each word above its picker and naming it.
        TextView start = (TextView) ((ViewGroup) first.findViewById(R.id.start_spinner).getParent()).getChildAt(0);
        TextView end = (TextView) ((ViewGroup) first.findViewById(R.id.end_spinner).getParent()).getChildAt(0);
        assertTrue(shows(start, "Start") && start.getLabelFor() == R.id.start_spinner && shows(end, "End") && end.getLabelFor() == R.id.end_spinner);
        for (EffectType type : new EffectType[]{EffectType.DISTORTION, EffectType.EQ}) { // the distortion's type and the equalizer's preset have their words
            int id = type == EffectType.EQ ? R.id.equalizer_preset : R.id.distortionTypeSpinner;
            ViewGroup body = (ViewGroup) list.findViewHolderForAdapterPosition(type.ordinal()).itemView.findViewById(id).getParent();
            TextView word = (TextView) body.getChildAt(body.indexOfChild(body.findViewById(id)) - 1);
            assertTrue(shows(word, type == EffectType.EQ ? "Preset" : "Type") && word.getLabelFor() == id);
        }
        assertEquals("Expand", first.findViewById(R.id.arrow).getContentDescription().toString()); // the arrow is named as its word
        // A click on the arrow turns the first effect off.
        first.findViewById(R.id.arrow).performClick();
        assertFalse(effects.get(0).isEnabled());

        // The ItemTouchHelper is the list's first item decoration. Its private callback is called
        // as a drag would call it: onMove, then clearView, which is the drop.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        drag.onMove(list, holder, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, holder);
        // effects() is read again after the drop and must show the first two effects swapped.
        waitFor(() -> effects().get(1) == effects.get(0) && effects().get(0) == effects.get(1));
        // A card dropped on the last row (Add effect) goes to the end of the effects.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        // Dragging the second-to-last card onto position last + 1, the Add effect row, moves it to
        // the end.
        int last = effects.size() - 1;
        BaseEffect moved = effects().get(last - 1);
        holder = list.findViewHolderForAdapterPosition(last - 1);
        drag.onMove(list, holder, list.findViewHolderForAdapterPosition(last + 1));
        drag.clearView(list, holder);
        waitFor(() -> effects().get(last) == moved);
    }

    @Test
    public void fadeInAndOutAreSetOnTheTrimScreen() throws Exception {
        // Fade buttons b and c give the timeline, read from controls' private PlaybackController,
        // 2000 ms of fade in and 5000 ms of fade out.
        View trim = fromDrawer(R.id.playback_settings).getView();
        trim.findViewById(R.id.fade_in_b).performClick();
        trim.findViewById(R.id.fade_out_c).performClick();
        Timeline timeline = ((PlaybackController) read(controls, PlaybackController2.class, "controls")).getPlayer();
        assertEquals(2000, timeline.getFadeInMillis());
        assertEquals(5000, timeline.getFadeOutMillis());
    }

    /** The trim screen's handles, dragged to 5 s and 10 s: the song then plays only that range. */
    @Test
    public void theTrimPlaysOnlyTheRangeBetweenItsHandles() throws Exception {
        // The waveform is drawn once so its handles exist, and the handles' row is read from its
        // interaction mode.
        WaveformDisplay wave = find(fromDrawer(R.id.playback_settings).getView(), WaveformDisplay.class);
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        Object handles = read(wave, WaveformDisplay.class, "interactionMode");
        float y = (float) read(handles, handles.getClass(), "handleTopY");
        // The start handle moves from 0 to 5000 ms and the end handle from 20000 to 10000 ms,
        // leaving a 5 s range.
        drag(wave, y, 0, 5000);
        drag(wave, y, 20000, 10000);
        activity.onBackPressed();
        // The shadow's static counters are reset after the trim is set and before play, so they
        // count only this playback.
        PlaybackServiceTest.PacedAudioTrack.frames = 0;
        PlaybackServiceTest.PacedAudioTrack.peak = 0;
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> player.isPlaying());
        // Playback stops on its own at the end of the range.
        waitFor(() -> !player.isPlaying());
        // 5 s at 44100 frames a second is 220500 frames, allowed within 2205. Second 9's peak is
        // 0.04 x (9 + 1) = 0.4, and second 10, at 0.44, never plays.
        assertEquals(5 * 44100, PlaybackServiceTest.PacedAudioTrack.frames, 0.05 * 44100);
        assertEquals(0.4, PlaybackServiceTest.PacedAudioTrack.peak, 0.001); // second 9 was the last played
    }

    /** A finger drag on the waveform from one time to another, along the row at y. */
    private static void drag(WaveformDisplay wave, float y, double fromMs, double toMs) throws Exception {
        // The private timeToX is called through reflection so the drag starts and ends at the
        // pixels for the given times.
        Object scale = read(wave, WaveformDisplay.class, "timeScale");
        java.lang.reflect.Method x = scale.getClass().getDeclaredMethod("timeToX", double.class);
        x.setAccessible(true);
        float from = (float) (double) x.invoke(scale, fromMs), to = (float) (double) x.invoke(scale, toMs);
        long t = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart step evenly between the two pixels, each a tenth of the way, and
        // the UP follows at 120 ms.
        for (int i = 1; i <= 10; i++) {
            wave.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** One step takes the first of two markers away and adds one after the second; Undo and Redo list each side. */
    @Test
    public void redoListsTheMarkersOfAStepThatTookOneAwayAndAddedOneAfter() throws Exception {
        MarkerControlView markers = root.findViewById(R.id.marker_control);
        RecyclerView list = root.findViewById(R.id.presetList);
        Timeline timeline = ((PlaybackController) read(controls, PlaybackController2.class, "controls")).getPlayer();
        for (int s = 5; s <= 15; s += 5) {
            // At 15 s the first marker is removed before the add and before the 300 ms idle, so
            // the history records both as one step.
            if (s == 15) {
                controls.removeSegments(List.of(timeline.getSegments().get(0))); // as the sheet's delete
            }
            controls.seekTo(s * 1000);
            markers.expand();
            ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(0)).getFab().performClick();
            // The first pass leaves one marker. The second leaves two, and the third removes one
            // and adds one, so the count stays at 2.
            int count = s == 5 ? 1 : 2;
            waitFor(() -> list.getAdapter().getItemCount() == count);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the history's snapshot
        }
        // after holds the 10 s and 15 s markers. Undo restores 5 s and drops 15 s, so the second
        // row is after.get(0); Redo brings back 15 s, after.get(1). Rows are compared by the
        // hashCode of the marker ids.
        List<TimelineItem> after = List.copyOf(timeline.getSegments());
        for (int action = 3; action <= 4; action++) { // Undo brings the first back and takes the new one away, Redo the reverse
            markers.expand();
            ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(action)).getFab().performClick();
            long last = action == 3 ? after.get(0).getId().hashCode() : after.get(1).getId().hashCode();
            waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemId(1) == last);
        }
    }

    @Test
    public void anABLoopIsSetFromTheMarkerSheet() throws Exception {
        MarkerControlView markers = root.findViewById(R.id.marker_control);
        RecyclerView list = root.findViewById(R.id.presetList);
        // Two skips from 0 put the markers at 10000 and 20000 ms.
        for (int i = 1; i <= 2; i++) {
            root.findViewById(R.id.skip_forward).performClick();
            markers.expand();
            ((FabWithLabelView) ((ViewGroup) markers.getChildAt(1)).getChildAt(0)).getFab().performClick();
            int count = i;
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        // The sheet's own pickers (each effect card has a pair too): from the song's start (All) to the first marker.
        View sheet = root.findViewById(R.id.effects_panel);
        ((Spinner) sheet.findViewById(R.id.start_spinner)).setSelection(0);
        ((Spinner) sheet.findViewById(R.id.end_spinner)).setSelection(0);
        // Start index 0 is the song's start and end index 0 is the first marker, so the loop runs
        // from 0 to 10000 ms.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackController loop = (PlaybackController) read(controls, PlaybackController2.class, "controls");
        assertTrue(loop.isActive());
        assertEquals(0, loop.getStart(), 0);
        assertEquals(10000, loop.getEnd(), 0);
        // The sheet's switch, on now, reads Loop: it turns the loop between its markers on and off (it read Mute).
        android.widget.CompoundButton onOff = root.findViewById(R.id.enabled_switch);
        assertTrue(onOff.isChecked() && onOff.getText().toString().equals("Loop"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLevelIsChangedAndASecondClipMixedOnTheLevelScreen() throws Exception {
        openTrackList();
        // The fragment's service field is the QueuePresenter behind the track list, whose private
        // entries are polled below.
        Object tracks = read(fragment(), PlaybackFragment.class, "service");
        SpeedDialView dial = root.findViewById(R.id.fab);
        // The dial's edit item opens the dialog that names a new project, and "Live set" is typed
        // into its firstname field.
        dial.open();
        ((FabWithLabelView) dial.findViewById(R.id.menu_item_edit)).getFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog multitrack = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) multitrack.findViewById(R.id.firstname)).setText("Live set");
        multitrack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(root, "Live set"));
        waitFor(() -> {
            try {
                return ((List<?>) read(tracks, QueuePresenter.class, "entries")).size() == 2;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        ((QueuePresenter) tracks).stop();
        // Waits until the current source is a Mixdown that reports itself as derived.
        waitFor(() -> mix() != null && mix().isDerived());
        // The project plays under its title, with its artist below.
        waitFor(() -> ((TextView) root.findViewById(2131362669)).getText().toString().equals("Live set")
                && ((TextView) root.findViewById(2131362668)).getText().toString().equals("Up Tempo"));
        // A project's Reset all (two buttons and a toolbar word) puts its speed and pitch back.
        assertTrue(shows(root.findViewById(2131362445), "Reset all"));
        root.findViewById(R.id.tempo_up).performClick();
        // A tempo tap changes the pitch to 10, and next_button puts it back to 0.
        waitFor(() -> player.getSettings().getPitch() == 10);
        root.findViewById(R.id.next_button).performClick();
        waitFor(() -> player.getSettings().getPitch() == 0);
        // speed_button pushes the levels screen, a SpeedFragment.
        root.findViewById(R.id.speed_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        M3.SpeedFragment levels = (M3.SpeedFragment) top();
        File song = new File(app.getCacheDir(), "song.wav"), two = new File(app.getCacheDir(), "two.wav");
        // A copy of song.wav gives a second clip with the same tone.
        java.nio.file.Files.copy(song.toPath(), two.toPath());
        levels.addAttachments(2, LabelText.ofText(Uri.fromFile(song).toString()), LabelText.ofText(Uri.fromFile(two).toString()));
        ViewGroup rows = levels.getView().findViewById(R.id.slider_container);
        waitFor(() -> rows.getChildCount() == 2);
        Slider slider = rows.getChildAt(1).findViewById(R.id.vertical_slider);
        // A value set from code is not a user change, so each change listener, kept in Slider's
        // superclass, is called with fromUser true.
        slider.setValue(-6);
        for (Object listener : (List<Object>) read(slider, Slider.class.getSuperclass(), "changeListeners")) {
            ((Slider.OnChangeListener) listener).onValueChange(slider, -6, true);
        }
        assertEquals(-6, mix().getVolume(1), 0);
        // Both clips sound, the second at -6 dB (second 0 peaks at 0.04); muting it leaves the first alone.
        assertEquals(0.06, playedPeak(), 0.003);
        rows.getChildAt(1).findViewById(R.id.mute).performClick();
        // With the second clip muted, only the first clip's 0.04 remains.
        assertEquals(0.04, playedPeak(), 0.003);
        ImageView mute = rows.getChildAt(1).findViewById(R.id.mute);
        assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // Unmuted again, the second falls silent while the first is soloed (its Solo lit, the second's not).
        mute.performClick();
        rows.getChildAt(0).findViewById(R.id.solo).performClick();
        assertEquals(0.04, playedPeak(), 0.003);
        // A lit Solo has a non-zero background tint, while the other's is 0.
        assertNotEquals(0, rows.getChildAt(0).findViewById(R.id.solo).getBackgroundTintList().getDefaultColor());
        assertEquals(0, rows.getChildAt(1).findViewById(R.id.solo).getBackgroundTintList().getDefaultColor());

        // Reset so getLatestDialog returns the dialog opened by this add rather than an earlier
        // one.
        ShadowDialog.reset();
        levels.addAttachments(2, LabelText.ofText(Uri.fromFile(two).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog(); // a third clip would join
        assertTrue(shows(discard.getWindow().getDecorView(), "Mixing more than two clips"));
        assertEquals("OK", discard.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()); // its one button
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the purchase, the same add joins as a third row.
        levels.addAttachments(2, LabelText.ofText(Uri.fromFile(two).toString()));
        waitFor(() -> rows.getChildCount() == 3);
        // A tap on the first clip, once playback has stopped, brings its mode buttons: Done, Trim and Levels.
        waitFor(() -> !levels.getView().findViewById(R.id.play_pause).isSelected());
        WaveformDisplay wave = levels.getView().findViewById(R.id.waveform);
        assertTrue(wave.getLeft() > 0); // its time label and ruler stand off the screen's edges
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        Object lanes = read(wave, WaveformDisplay.class, "trackLayout");
        java.lang.reflect.Method top = lanes.getClass().getDeclaredMethod("getTrackTop", int.class);
        top.setAccessible(true);
        // y lies 5 px below the first lane's top, read from the private trackLayout, and x is a
        // quarter of the width.
        float y = (float) top.invoke(lanes, 0) + 5;
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wave.getWidth() / 4f, y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, wave.getWidth() / 4f, y, 0));
        waitFor(() -> shows(levels.getView().findViewById(R.id.toggle_group), "Done") && shows(levels.getView(), "Trim")
                && shows(levels.getView(), "Copy")); // the toolbar's words
        // Trim's fade presets: a tap on 2 s sets the clip's fade in and leaves 2 s the one preset lit.
        levels.getView().findViewById(R.id.trim_toggle).performClick();
        levels.getView().findViewById(R.id.fade_in_b).performClick();
        // Fade in b sets clip 0's fade in to 2000 ms and is the only checked button in its group.
        waitFor(() -> mix().getFadeIn(0) == 2000);
        assertEquals(List.of(R.id.fade_in_b), ((com.google.android.material.button.MaterialButtonToggleGroup) levels.getView().findViewById(R.id.fade_in)).getCheckedButtonIds());
        // Unpaid again, Done asks to discard; OK closes the screen and loads the mix back as it was opened: the added clips are gone.
        ((BillingPurchaseManager) ServiceLocator.getBillingClient()).setPurchasedForTest(false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        // save_toggle is Done. Unpaid, it asks to discard, and its positive button closes the
        // screen and reloads the mix without clips.
        levels.getView().findViewById(R.id.save_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(top() instanceof M3.SpeedFragment) && mix() != null && mix().getTrackCount() == 0);
        // When reopened, the levels screen shows no sliders once its content is visible.
        root.findViewById(R.id.speed_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View reopened = top().getView();
        waitFor(() -> reopened.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) reopened.findViewById(R.id.slider_container)).getChildCount());
    }

    /** Plays half a second from the start and gives the peak the engine wrote to the AudioTrack. */
    private float playedPeak() {
        controls.seekTo(0); // as a tap on the start of the level screen's waveform
        PlaybackServiceTest.PacedAudioTrack.frames = 0;
        PlaybackServiceTest.PacedAudioTrack.peak = 0;
        root.findViewById(R.id.play_pause).performClick();
        // Plays from 0 until more than 22050 frames, half a second, are written, then pauses and
        // waits for a stop. That half second lies in the tone's second 0, where a single clip
        // peaks at 0.04.
        waitFor(() -> PlaybackServiceTest.PacedAudioTrack.frames > 44100 / 2);
        root.findViewById(R.id.play_pause).performClick();
        waitFor(() -> !player.isPlaying());
        return PlaybackServiceTest.PacedAudioTrack.peak;
    }

    @Test
    public void aFileThatCannotBeOpenedShowsTheErrorView() throws Exception {
        // A few bytes of text hold no audio track, so the player shows its error view with the
        // decoder's error name.
        File bad = new File(app.getCacheDir(), "bad.wav");
        Files.write(bad.toPath(), "not audio".getBytes());
        screen.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(bad), "audio/wav"));
        waitFor(() -> root.findViewById(R.id.error_view).isShown() && shows(root, "DECODER_NO_AUDIO_TRACK"));
    }

    /** While unpaid, Upgrade opens the purchase screen; its purchase leaves the app locked, Back closes it. */
    @Test
    public void upgradeOpensThePurchaseScreenWhichBackCloses() throws Exception {
        // The purchase screen is added to the support fragment manager with the tag "full", and
        // idling completes that transaction.
        root.findViewById(R.id.limit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment purchase = activity.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(purchase instanceof DemoFragment && purchase.isVisible());
        assertTrue(purchase.getView().findViewById(R.id.purchase).getLeft() > 0); // Upgrade stands off the edges
        // The purchase goes through MainActivity.onPurchase to the billing client, and here the
        // markers stay limited afterwards.
        purchase.getView().findViewById(R.id.purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(root, app.getString(R.string.markers_limited)));

        root.findViewById(R.id.limit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back with the fragment showing removes it, leaving the router with only the player and
        // the activity running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("full"));
        assertEquals(1, activity.getNavigationStack().getBackstackSize());
        assertFalse(activity.isFinishing());
    }

    private Mixdown mix() {
        try {
            // Null until a source is set; a source that is not a Mixdown makes the cast fail.
            return (Mixdown) read(controls, PlaybackController2.class, "currentSource");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<BaseEffect> effects() {
        try {
            // Follows private fields from the fragment's controller through libraryPanel and its
            // adapter to the adapter's effects list.
            Object screen = read(read(fragment(), PlaybackFragment.class, "controller"), MainScreenController.class, "libraryPanel");
            return (List<BaseEffect>) read(read(screen, M3.PlayerScreen.class, "adapter"), EffectListController.class, "effects");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField searches only the given class, so callers pass the class that declares the
     * field, as with Slider.class.getSuperclass() for changeListeners.
     */
    private static Object read(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Searches depth first, checking the view itself and then each child in order, and returns the
     * first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
