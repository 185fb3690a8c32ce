/*
 * Splits one track into stem files for a chosen model quality and adds the result to the library.
 * The constructor loads the model file, opens one FLAC encoder per stem, plus one more for hq, and
 * names the outputs. Audio arrives through process(), which feeds the separator and at once drains
 * whatever separated audio is ready into the encoders. finish() flushes the separator's tail,
 * closes the encoders and registers the files; release() frees the encoders and the separator.
 */
package com.gartetec.speedadjuster.separation;

import app.media.FileUtils;

import app.media.MediaStoreHelper;

import app.effects.params.Mixdown;
import app.effects.params.MediaItem;
import app.effects.params.Quality;
import app.effects.params.Result;
import app.effects.params.UniqueId;

import app.sollelia.SolleLia;

import errors.SeparationError;
import stems.SeparationTask;
import stems.StemEncoder;

import errors.AccessErrorCode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.tempo.separation.SourceSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TrackSeparator implements SeparationTask.Processor {

    private final Context context;
    private final SourceSeparator separator;
    private final StemEncoder[] stemEncoders;
    private final UniqueId trackId;
    private final Quality quality;
    private final Mixdown.StemType[] stemTypes;
    /**
     * Frames per channel slot in the buffers below, not only the rate that is passed on.
     */
    private final int sampleRate = 22050;
    private final int stemCount;
    /**
     * Laid out as stemCount × 2 channel slots of sampleRate floats each; stem s, channel c starts
     * at (s*2+c)*sampleRate, so stem 1's right channel starts at 3*22050.
     */
    private final float[] outputBuffer;
    private final float [] mixBuffer;
    /**
     * Grown on demand in process and reused between calls.
     */
    private float[] inputBuffer;

    public TrackSeparator(
            Context context,
            Quality quality,
            MediaItem.UriMediaItem track,
            MediaMetadataCompat metadata,
            SolleLia.ErrorReporter listener)
            throws FailedToOpenException {
        this.context = context;
        trackId = track.getId();
        this.quality = quality;
        File modelFile =
                ModelManager
                        .getInstance(context)
                        .getModelFile(context, quality);
        // A missing model fails construction with MODEL_UNAVAILABLE, so no output files are
        // created.
        if (modelFile == null) {
            throw new FailedToOpenException(SeparationError.MODEL_UNAVAILABLE, null);
        }
        separator = new SourceSeparator(modelFile, quality);
        stemCount = separator.getStemCount();
        outputBuffer = new float[stemCount * sampleRate * 2];
        // In HQ mode an extra "other" file is written, mixed down from the first three stems.
        final int extra = (quality == Quality.hq) ? 1 : 0;
        stemTypes = new Mixdown.StemType[stemCount + extra];
        stemEncoders = new StemEncoder[stemCount + extra];
        mixBuffer = extra>0? new float[2*sampleRate] : null;
        for (int i = 0; i < stemCount; ++i) {
            // Keeps the text before the first underscore, so "vocals_x" maps through
            // fromStemName("vocals").
            String stemName = separator.getStemName(i).split("_")[0];
            stemTypes[i] = Mixdown.fromStemName(stemName);
        }
        if (metadata.getString("android.media.metadata.TITLE") == null) { // an untagged song: the title the app shows
            metadata = new MediaMetadataCompat.Builder(metadata).putString("android.media.metadata.TITLE", track.getTitle()).build();
        }
        String folderName = outputFolderName(track);
        String filename = context.getString(TrackStrings.getTrackDescriptionRes(quality));
        // stemTypes must already be filled at this point, because stemLabel reads them for the
        // file names.
        for (int i = 0; i < stemCount; ++i) {
            openStemEncoder(
                    i, context, folderName, filename + " - " + stemLabel(stemTypes[i]), metadata, sampleRate * 2, listener);
        }

        if (quality == Quality.hq) {
            stemTypes[stemCount] = Mixdown.StemType.other;
            openStemEncoder(
                    stemCount,
                    context,
                    folderName,
                    filename + " - " + context.getString(R.string.stem_accompaniment),
                    metadata,
                    sampleRate * 2,
                    listener);
        }
    }

    /**
     * For a title "Song" and a name "Band", this gives "Separated/Song - Band" after sanitizing.
     */
    private String outputFolderName(MediaItem.UriMediaItem track) {
        // A track without an artist is named by its title alone.
        String filename =
                FileUtils.sanitizeFileName(track.getName() != null
                        ? String.format("%s - %s", track.getTitle(), track.getName()) : track.getTitle());
        return "Separated/" + filename;
    }


    private void openStemEncoder(
            int stemIndex,
            Context context,
                                 String folderName,
            String filename,
            MediaMetadataCompat metadata,
            int sampleRate,
            SolleLia.ErrorReporter listener)
            throws FailedToOpenException {
        final Result openResult =
                openOutputFile(context, folderName, filename, "flac");
        if (!openResult.isSuccess()) {
            throw new FailedToOpenException(openResult.getError(), openResult.getException());
        }

        final Uri outUri = (Uri) openResult.getValue();
        // Each stem's title tag becomes the track title, then " - ", then the full stem file name.
        MediaMetadataCompat stemMetadata = new MediaMetadataCompat.Builder(metadata)
                .putString("android.media.metadata.TITLE", metadata.getString("android.media.metadata.TITLE") + " - " + filename)
                .build();
        stemEncoders[stemIndex] = new StemEncoder(
                outUri.toString(), new StemFileSink(context, outUri, stemMetadata), sampleRate, listener);
    }

    /**
     * finish() declares no checked exceptions, so a failed build is wrapped in a RuntimeException.
     */
    private void addTracksToLibrary(Mixdown.Quality quality, List<Mixdown.StemType> types, List<String> filenames) {
        Result result = ServiceLocator.createRepository(context).buildItem(
                trackId, filenames, quality, types);
        if (!result.isSuccess()) {
            throw new RuntimeException(
                    new FailedToOpenException(result.getError(), result.getException()));
        }

    }

    private Result openOutputFile(Context context, String folderName, String filename, String mimeType) {
        // From Android Q on, output goes through MediaStore; older versions write a file under the
        // app's output directory directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStoreHelper.createMusicOutput(context, folderName,filename, mimeType);
        } else {
            File dir = new File(FileUtils.outputDirectory(), folderName);
            if (!FileUtils.ensureDirectory(dir)) {
                return Result
                        .failure(AccessErrorCode.ACCESS_CANNOT_CREATE_OUTPUT_FOLDER, new FileNotFoundException(dir.getAbsolutePath()));
            }
            // The "mimeType" argument is used here as the file extension, for example ".flac";
            // uniqueFile chooses the final name inside dir.
            File file = FileUtils.uniqueFile(FileUtils.sanitizeFileName(filename), "." + mimeType, dir);
            final Result openResult = FileUtils.createEmptyFile(file);
            if(!openResult.isSuccess()) {
                return Result.failure(openResult.getError(), openResult.getException());
            } else {
                return Result.success(Uri.fromFile(file));
            }
        }
    }

    /**
     * Repeats reads until the separator returns no frames, so every block it has ready is written
     * before returning.
     */
    private void drainSeparatedAudio() {
        int read;
        do {
            read = separator.read(outputBuffer);
            if (read > 0) {
                // Write separated sources to output files.
                for (int stemIndex = 0; stemIndex < stemCount; ++stemIndex) {
                    // Passes the start offsets of the stem's left and right channel slots, plus
                    // the frame count read.
                    stemEncoders[stemIndex].write(
                            outputBuffer,
                            stemIndex * 2 * sampleRate,
                            (stemIndex * 2 + 1) * sampleRate,
                            read);
                }
                // The extra track is the per-channel sum of the first three stems, encoded as
                // a stereo source.
                if (mixBuffer != null) {
                    // Cleared on each block, because the loop below adds into it.
                    Arrays.fill(mixBuffer, 0f);
                    // Reads stems 0 to 2, so hq needs at least three separated stems.
                    for (int stemIndex =0; stemIndex<3; ++stemIndex) {
                        for (int channel = 0; channel < 2; ++channel) {
                            for (int i = 0; i < read; ++i) {
                                mixBuffer[channel * sampleRate + i] += outputBuffer[(stemIndex * 2 + channel) * sampleRate + i];
                            }
                        }
                    }
                    // The mix always goes to the last encoder, the extra slot opened for hq.
                    stemEncoders[stemEncoders.length-1].write(mixBuffer, 0, sampleRate, read);
                }
            }
        } while (read > 0);
    }

    /**
     * Returns null for any stem type not listed.
     */
    private String stemLabel(Mixdown.StemType stemType) {
        switch (stemType) {
            case vocals:
                return context.getString(R.string.vocal_stem_type);
            case drums:
                return context.getString(R.string.drum_stem_type);
            case other:
                return context.getString(R.string.other_stem_type);
            case bass:
                return context.getString(R.string.bass_stem_type);
            default:
                return null;
        }
    }

    @Override
    public void release() {
        // Encoders are released before the separator, covering the extra hq encoder too.
        for (StemEncoder encoder : stemEncoders) {
            encoder.release();
        }
        separator.release();
    }

    @Override
    public void flush() {
        for (StemEncoder encoder : stemEncoders) {
            encoder.flush();
        }
    }

    @Override
    public void finish() {
        // The separator must finish before the drain so its remaining output is read and written.
        separator.finish();
        drainSeparatedAudio();
        List<String> filenames = new ArrayList<>(stemEncoders.length);
        // Each encoder finishes before its filename is read, and the filenames keep the same index
        // order as stemTypes.
        for (StemEncoder encoder : stemEncoders) {
            encoder.finish();
            filenames.add(encoder.getFilename());
        }
        List<Mixdown.StemType> types = Arrays.asList(stemTypes);
        switch (quality) {
            case lq2:
                addTracksToLibrary(Mixdown.Quality.lq2Track, types, filenames);
                return;
            case lq4:
                addTracksToLibrary(Mixdown.Quality.lq4Track, types, filenames);
                return;
            case hq:
                // With four stems plus the mix, entries 0 to 3 form the four-stem item, and
                // entries 3 and 4 (the fourth stem and the mix of the first three) form the
                // two-stem item; this needs five entries.
                addTracksToLibrary(Mixdown.Quality.hq4Track, types.subList(0, 4), filenames.subList(0, 4));
                addTracksToLibrary(Mixdown.Quality.hq2Track, types.subList(3, 5), filenames.subList(3, 5));
                return;
        }
    }

    @Override
    public void process(FloatBuffer floatBuffer) {
        final int remaining = floatBuffer.remaining();
        // For example, a 4096-float call followed by a 1024-float call reuses the 4096 array.
        if (inputBuffer == null || inputBuffer.length < remaining) {
            inputBuffer = new float[remaining];
        }
        floatBuffer.get(inputBuffer, 0, remaining);
        // Only the first `remaining` floats are valid; a larger reused array may hold stale data
        // past them.
        separator.write(inputBuffer, remaining);
        drainSeparatedAudio();
    }
}
