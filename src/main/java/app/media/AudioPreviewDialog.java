/*
 * Shows a modal preview of one audio Uri, with cover art, play/pause, a seek bar and elapsed and
 * remaining times. An add button closes the dialog and runs the caller's callback. Each dialog
 * creates its own MediaPlayer, Handler and updateUi runnable, which the listeners share. Starting
 * playback posts updateUi, which reposts itself every 500 ms only while the player is playing.
 * Dismissing the dialog releases the player and drops pending updates, so nothing may use the
 * player after that.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.PlayPauseButton;

import app.image.ImageLoader;

import java.util.Locale;

public abstract class AudioPreviewDialog {

    /**
     * Renders milliseconds as minutes plus zero-padded seconds.
     */
    static String formatTime(int millis) {
        return formatMillis(millis);
    }

    private static String formatMillis(int millis) {

        // The sign is dropped, so a negative value still prints. For example, 125000 gives 125 s,
        // which is "2:05", and -3000 gives "0:03". Locale.US keeps the digits ASCII.
        int safe = Math.abs(millis);
        int seconds = safe / 1000;
        int minutes = seconds / 60;
        seconds %= 60;

        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public static void showAudioPreview(Context context,
            String title,
            String artist,
            Uri audioUri,
            String albumArtUrl,
            Runnable onSelect) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_preview, null);

        TextView titleText = view.findViewById(R.id.audio_title);
        TextView artistText = view.findViewById(R.id.audio_artist);
        SeekBar seekBar = view.findViewById(R.id.seeker);
        PlayPauseButton btnToggle = view.findViewById(R.id.play_pause_toggle);
        View btnAdd = view.findViewById(R.id.add);
        ImageView albumArt = view.findViewById(R.id.album_art);
        TextView timeLeftText = view.findViewById(R.id.time_position);
        TextView timeRightText = view.findViewById(R.id.time_remaining);
        View errorText = view.findViewById(R.id.preview_error);


        // The art view is hidden (GONE) when there is no URL or the load fails, so the layout
        // reserves no space for an empty cover.
        if (albumArtUrl != null) {

            ImageLoader.load(context, albumArtUrl, albumArt, R.drawable.ic_audio_file, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onLoadFailed() {
                    albumArt.setVisibility(View.GONE);
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                }
            });

        } else {
            albumArt.setVisibility(View.GONE);
        }

        titleText.setText(title);
        artistText.setText(artist);

        MediaPlayer player = new MediaPlayer();
        Handler handler = new Handler();

        // prepare runs synchronously. If setting the source or preparing throws, the dialog shows
        // its error view and hides the play and add buttons, so the user can neither start nor
        // select a file that did not open.
        try {
            player.setDataSource(context, audioUri);
            player.prepare();
            seekBar.setMax(player.getDuration());
        } catch (Exception e) {
            errorText.setVisibility(View.VISIBLE);
            btnToggle.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
        }

        Runnable updateUi = new Runnable() {

            @Override
            public void run() {

                // Remaining time is duration minus position; formatTime prints it without a sign
                // if the two briefly disagree.
                int pos = player.getCurrentPosition();
                int dur = player.getDuration();

                timeLeftText.setText(formatTime(pos));
                timeRightText.setText(formatTime(dur - pos));

                // The loop ends by not reposting once playback pauses or completes, and the toggle
                // posts it again on the next start.
                if (player.isPlaying()) {
                    seekBar.setProgress(pos);
                    handler.postDelayed(this, 500);
                }
            }
        };

        btnToggle.setOnClickListener(v -> {

            if (player.isPlaying()) {
                player.pause();
                btnToggle.setActive(false);
            } else {
                player.start();
                btnToggle.setActive(true);
                handler.post(updateUi);
            }
        });

        // Runs when the player reports it is prepared. It sets the seek range, refreshes the
        // times, and clicks the toggle, which starts playback and the update loop.
        player.setOnPreparedListener(mp -> {
            seekBar.setMax(mp.getDuration());
            handler.post(updateUi);
            btnToggle.performClick();
        });

        // Completion only resets the button state; updateUi stops on its own because isPlaying is
        // now false.
        player.setOnCompletionListener(mp -> btnToggle.setActive(false));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek. The setProgress calls from updateUi also reach this
                // listener, with fromUser false, and must not seek back.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AlertDialog dlg = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setOnDismissListener(dialog -> {

                    // Teardown runs on every dismissal path, including the add button.
                    player.release();
                    handler.removeCallbacks(updateUi);
                }).create();

        btnAdd.setOnClickListener(v -> {

            // Dismissing first releases the player before onSelect runs.
            dlg.dismiss();
            onSelect.run();
        });

        dlg.show();
    }
}
