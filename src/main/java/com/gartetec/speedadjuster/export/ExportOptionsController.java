/*
 * Screen that collects export settings for one track and starts the render. The track arrives
 * through the event bus under a random key, because only strings and numbers travel in the
 * controller's Bundle, and onContextAvailable fetches it before onCreateView uses it. onCreateView
 * prefills the name and tag fields from the track description and metadata, and restores the
 * format, channel and bitrate choices from shared preferences. The go button maps widget state
 * back to values, creates an output URI, hands everything to the repository and saves the choices,
 * and once the render reports its file name the export service starts and the screen closes.
 */
package com.gartetec.speedadjuster.export;

import app.media.MediaStoreHelper;
import app.media.FileUtils;

import app.effects.params.Result;
import app.effects.params.PitchTempo;
import app.effects.params.Track3;
import app.effects.params.Timeline;

import util.BundleBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.transition.TransitionManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.effects.PitchTempoEffect.PitchTempoMode;

import java.util.Objects;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.UUID;

import permission.NotificationPermissionHelper;

import app.sollelia.PitchAlgorithmPrefs;

import errors.AccessErrorCode;
import errors.ErrorFormatter;
import errors.FailureReason;

public class ExportOptionsController extends com.bluelinelabs.conductor.Controller {
    private final String cacheKey;
    /**
     * Bits per second of the source, or -1 when unknown, in which case the original-bitrate option
     * is hidden.
     */
    private final int originalBitrate;
    private final String artist;
    private final String album;
    private final String albumArtist;
    private ViewGroup sceneRoot;
    private View optionsPanel;
    private Track3 track;

    @Keep
    public ExportOptionsController(Bundle args) {
        super(args);
        cacheKey = args.getString("cacheKey");
        originalBitrate = args.getInt("originalBitrate", -1);
        artist = args.getString("artist");
        album = args.getString("album");
        albumArtist = args.getString("albumArtist");
    }

    public ExportOptionsController(Track3 track, MediaMetadataCompat mediaMetadata, int originalBitrate) {
        this(new BundleBuilder(new Bundle())
                .putInt("originalBitrate", originalBitrate)
                .putString("cacheKey", UUID.randomUUID().toString())
                .putString("artist", track.getArtist())
                .putString("album", mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
                .putString("albumArtist", mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST))
                .build());

        // The track itself is parked in the event bus under cacheKey, which this() has already set
        // from the bundle.
        ServiceLocator.getEventBus().put(cacheKey, track);
    }

    /**
     * Each part is added only when it differs from the default, giving for example "Title 86%
     * +1.50 semitones [0:05.00 - 2:05.67]": a tempo of 0.857 becomes (int)(85.7 + 0.5) = 86, a
     * pitch of 150 divided by 100 gives +1.50, and the range appears only when the timeline is
     * enabled.
     */
    private static String describeTrack(Track3 track, boolean shortUnits) {
        PitchTempo pitchTempo = track.getPitchSettings();
        StringBuilder sb = new StringBuilder();
        sb.append(track.getTitle());

        if (pitchTempo.getTempo() != 1.0f) {
            sb.append(String.format(Locale.getDefault(), " %d%%", (int) (pitchTempo.getTempo() * 100 + 0.5)));
        }

        if (pitchTempo.getPitch() != 0) {
            sb.append(String.format(Locale.getDefault(), " %+.2f semitones", pitchTempo.getPitch() / 100.0));
        }

        Timeline timeline = track.getTimeline();
        if (timeline.isEnabled()) {
            sb.append(
                    String.format(Locale.getDefault(),
                            " [%s - %s]",
                            formatTime(timeline.getMainStartPosition(), shortUnits),
                            formatTime(timeline.getMainEndPosition(), shortUnits)));
        }

        return sb.toString();
    }

    /**
     * Rounds to whole milliseconds and then splits the value: 125678.4 ms gives 125678, so mins 2,
     * secs 5678 / 1000 = 5 and centis 678 / 10 = 67, which formats as "2:05.67", or as "2m5s" in
     * short form, which drops the hundredths.
     */
    private static String formatTime(double ms, boolean shortUnits) {
        long msVal = (long) (ms + 0.5);

        long secs = msVal % 60000 / 1000;
        long centis = msVal % 1000 / 10;
        long mins = msVal / 60000;

        if (shortUnits) {
            return String.format(Locale.getDefault(), "%dm%ds", mins, secs);
        } else {
            return String.format(Locale.getDefault(), "%d:%02d.%02d", mins, secs, centis);
        }
    }
    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        // After recreation the field is null and the track is fetched by key, and if the bus no
        // longer holds it the controller pops itself.
        if (track == null) {
            track = (Track3) ServiceLocator.getEventBus().get(cacheKey);
            if (track == null) {
                getRouter().popController(this);
            }
        }
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedViewState) {
        View view = inflater.inflate(R.layout.fragment_export_options, container, false);
        // Throws if the controller has no activity, and everything below relies on one.
        final Activity activity = Objects.requireNonNull(getActivity());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.export_audio);
        toolbar.setNavigationOnClickListener(this::closeController);

        // The filename combines the artist with the short description and is then sanitized, so the
        // suffix also passes through sanitizeFileName.
        String title = String.format("%s - %s", track.getArtist(), describeTrack(track, true));
        title = FileUtils.sanitizeFileName(title);

        EditText filenameView = view.findViewById(R.id.filename_input);
        filenameView.setText(title);

        TextInputEditText titleView = view.findViewById(R.id.title_input);
        titleView.setText(describeTrack(track, false));

        TextInputEditText artistView = view.findViewById(R.id.artist_input);
        artistView.setText(artist);

        TextInputEditText albumView = view.findViewById(R.id.album_input);
        albumView.setText(album);

        TextInputEditText albumArtistView = view.findViewById(R.id.album_artist_input);
        albumArtistView.setText(albumArtist);

        final Spinner pitchSpinner = view.findViewById(R.id.pitch_algorithm);
        final View pitchSpinnerLabel = view.findViewById(R.id.pitch_algorithm_label);
        // The spinner shows only when the pitch settings report a change. Its positions 0, 1 and 2
        // mean old, fast and accurate, matching the go handler's mapping, and any other saved mode
        // selects 0.
        if (track.getPitchSettings().isModified()) {
            pitchSpinner.setVisibility(View.VISIBLE);
            pitchSpinnerLabel.setVisibility(View.VISIBLE);

            PitchTempoMode pitchTempoMode = PitchAlgorithmPrefs.getPitchAlgorithm(activity);
            int selection;
            if (pitchTempoMode == PitchTempoMode.fast) {
                selection = 1;
            } else if (pitchTempoMode == PitchTempoMode.accurate) {
                selection = 2;
            } else {
                selection = 0;
            }

            pitchSpinner.setSelection(selection);
        } else {
            pitchSpinner.setVisibility(View.GONE);
            pitchSpinnerLabel.setVisibility(View.GONE);
        }

        final RadioButton radio128 = view.findViewById(R.id.bitrate_128);
        final RadioButton radio256 = view.findViewById(R.id.bitrate_256);
        final RadioButton radio320 = view.findViewById(R.id.bitrate_320);
        final RadioButton radioOriginal = view.findViewById(R.id.bitrate_original);

        // With an unknown source bitrate there is no original option and the bitrate section is
        // shown. Otherwise the section is hidden and the original option's label gives the rate in
        // kbps, for example (191600 + 500) / 1000 = 192.
        if (originalBitrate == -1) {
            radioOriginal.setVisibility(View.GONE);
            view.findViewById(R.id.spinner_section_bitrate).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.spinner_section_bitrate).setVisibility(View.GONE);
            String origText = String.format(Locale.getDefault(),
                    activity.getString(R.string.bitrate_original),
                    (originalBitrate + 500) / 1000);
            radioOriginal.setText(origText);
        }

        optionsPanel = view.findViewById(R.id.track_info_section);
        sceneRoot = view.findViewById(R.id.sceneRoot);

        final Spinner exportFormat = view.findViewById(R.id.export_format);
        exportFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is FLAC in the go handler's mapping, and for it the track info panel
                // is hidden.
                if (position == 2) {
                    hideOptionsPanel();
                } else {
                    showOptionsPanel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                /* ignored */
            }
        });

        final Spinner stereoMonoSelector = view.findViewById(R.id.stereo_mono);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        stereoMonoSelector.setSelection(preferences.getBoolean("export_stereo", true) ? 0 : 1);
        // Stereo is position 0. The saved format ordinal is used directly as a spinner position,
        // so Format ordinals must equal the positions the go handler maps: 0 M4A, 1 MP3 and 2
        // FLAC.
        exportFormat.setSelection(preferences.getInt("export_type", ExportRequest.Format.M4A.ordinal()));

        // A saved -1 means the original bitrate and is honoured only when that option exists. That
        // case and any unrecognised value fall back to 128 kbps.
        int bitrate = preferences.getInt("export_bitrate", 128000);
        if (originalBitrate != -1 && bitrate == -1) {
            radioOriginal.setChecked(true);
        } else if (bitrate == 256000) {
            radio256.setChecked(true);
        } else if (bitrate == 320000) {
            radio320.setChecked(true);
        } else {
            radio128.setChecked(true);
        }

        view.findViewById(R.id.btn_go)
                .setOnClickListener((View clickView) -> {
                    int selectedBitrate;
                    if (radio128.isChecked()) {
                        selectedBitrate = 128000;
                    } else if (radio256.isChecked()) {
                        selectedBitrate = 256000;
                    } else if (radio320.isChecked()) {
                        selectedBitrate = 320000;
                    } else {
                        // When no fixed rate is checked, the original option is meant, and it is
                        // sent and saved as -1.
                        selectedBitrate = -1;
                    }

                    ExportRequest.Format format;
                    if (exportFormat.getSelectedItemPosition() == 0) {
                        format = ExportRequest.Format.M4A;
                    } else if (exportFormat.getSelectedItemPosition() == 1) {
                        format = ExportRequest.Format.MP3;
                    } else {
                        format = ExportRequest.Format.FLAC;
                    }

                    PitchTempoMode pitchTempoMode;
                    if (pitchSpinner.getSelectedItemPosition() == 0) {
                        pitchTempoMode = PitchTempoMode.old;
                    } else if (pitchSpinner.getSelectedItemPosition() == 1) {
                        pitchTempoMode = PitchTempoMode.fast;
                    } else {
                        pitchTempoMode = PitchTempoMode.accurate;
                    }

                    boolean stereo = stereoMonoSelector.getSelectedItemPosition() == 0;

                    String fileName = filenameView.getText().toString();

                    Uri exportUri;
                    // From Android 10 the output is created through MediaStore, while older
                    // versions write into a directory on disk and use a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        exportUri = createMediaUri(activity, format, fileName);
                    } else {
                        exportUri = createFileUri(activity, filenameView, format, fileName);
                    }
                    // A null URI means creation failed and was already reported or marked on the
                    // filename field, so nothing is rendered and the preferences stay unchanged.
                    if (exportUri != null) {
                        // The last argument is a callback that receives the output name and calls
                        // onExportStarted, which starts the service and closes this screen.
                        ServiceLocator.getTrackRepository(activity)
                                .startRender(track, exportUri.toString(), stereo, selectedBitrate,
                                format, pitchTempoMode, toStringOrNull(titleView.getText()),
                                toStringOrNull(artistView.getText()),
                                toStringOrNull(albumView.getText()),
                                toStringOrNull(albumArtistView.getText()),
                                (resultFilename) -> onExportStarted(activity, view, (String) resultFilename));

                        // Saved right after requesting the render, without waiting for the
                        // callback, so the next export opens with these choices.
                        preferences.edit()
                                .putBoolean("export_stereo", stereo)
                                .putInt("export_type", format.ordinal())
                                .putInt("export_bitrate", selectedBitrate)
                                .apply();
                    }
                });

        // Request code 542 ties this request to the check in onRequestPermissionsResult.
        NotificationPermissionHelper.requestNotificationPermission(getApplicationContext(), this::requestPermissions, 542);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for this controller's own request code are forwarded to the helper.
        if (requestCode == 542) {
            NotificationPermissionHelper.onRequestPermissionsResult(Objects.requireNonNull(getActivity()),
                    this::requestPermissions,
                    requestCode,
                    permissions,
                    grantResults);
        }
    }

    private Uri createMediaUri(Activity context, ExportRequest.Format format, String fileName) {
        // Creates the output entry under an "Exports" folder, and on failure reports the error to
        // the user and returns null.
        Result result = MediaStoreHelper.createMusicOutput(context, "Exports", fileName, format.extension);
        if (!result.isSuccess()) {
            ErrorFormatter.report(context, result.getError(), result.getException());
            return null;
        }
        return (Uri) result.getValue();
    }

    /** Used on API < 29 */
    private Uri createFileUri(Activity context, EditText filenameView, ExportRequest.Format format, String fileName) {
        // Checks run in order: the output directory, then filename validity, then creating an
        // empty placeholder file, and each failure reports or marks the error and returns null.
        // uniqueFile picks a name before validity is checked, but no file is created until the
        // name passes.
        File dir = FileUtils.outputDirectory();
        if (!FileUtils.ensureDirectory(dir)) {
            ErrorFormatter.report(context,
                    AccessErrorCode.ACCESS_CANNOT_CREATE_OUTPUT_FOLDER,
                    new FileNotFoundException(dir.getAbsolutePath()));
            return null;
        }

        File outputFile = FileUtils.uniqueFile(fileName, "." + format.extension, dir);

        if (!FileUtils.isValidFileName(fileName)) {
            filenameView.setError(filenameView.getResources().getString(R.string.dialog_filename_error_invalid_filename));
            return null;
        } else {
            Result result = FileUtils.createEmptyFile(outputFile);
            if (!result.isSuccess()) {
                ErrorFormatter.report(context, result.getError(), result.getException());
                return null;
            } else {
                return Uri.fromFile(outputFile);
            }
        }
    }

    private void hideOptionsPanel() {
        // Animate the panel change
        TransitionManager.beginDelayedTransition(sceneRoot);
        optionsPanel.setVisibility(View.GONE);
    }

    private void closeController(View view) {
        getRouter().popController(this);
    }

    private void onExportStarted(Activity activity, View view, @NonNull String outputName) {
        // start2 starts the foreground service only if the repository reports tracks, and the
        // snackbar is attached to this view before the controller is popped.
        ExportService.start2(activity);
        Snackbar.make(view, R.string.export_started, Snackbar.LENGTH_LONG).show();
        getRouter().popController(this);
    }

    /**
     * Editable text can be null, and null passes through instead of being turned into a string.
     */
    String toStringOrNull(@Nullable Editable editable) {
        return editable == null ? null : editable.toString();
    }

    private void showOptionsPanel() {
        // Animate the panel change
        TransitionManager.beginDelayedTransition(sceneRoot);
        optionsPanel.setVisibility(View.VISIBLE);
    }
}
