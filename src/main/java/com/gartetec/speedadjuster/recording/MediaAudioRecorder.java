package com.gartetec.speedadjuster.recording;

import app.media.export.Mp4MetadataBuilder;

import app.effects.params.Result;

import app.media.FileUtils;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recorder that writes microphone audio via {@link MediaRecorder}.
 *
 * <p>Supports pause/resume by writing each segment to a temporary file and
 * concatenating them on stop using {@link Mp4MetadataBuilder#concatAudio}.</p>
 */
class MediaAudioRecorder implements AudioRecorder {

	/**
	 * Holds the absolute paths of the segment files in recording order; each start adds one and a
	 * failed stop removes the last, so the concatenation order matches the order the segments were
	 * recorded.
	 */
	private final List tempFiles = new ArrayList<String>();

	private final AudioRecorder.AmplitudeListener listener;
	private final String audioFileId;
	private File outputFile;
	private MediaRecorder mediaRecorder;
	private AmplitudeMonitor amplitudeMonitor;
    private final File cacheDir;

    MediaAudioRecorder(String audioFileId, AudioRecorder.AmplitudeListener listener, File cacheDir) {

		this.audioFileId = audioFileId;
		this.listener = listener;
        this.cacheDir = cacheDir;
    }

	/**
	 * Concatenates the segments into the output file and removes the temp files.
	 */
    private boolean concatenateTempFiles() {

        // The temp files are deleted whatever the concatenation returns, so a failed join cannot
        // be retried from the same segments.
        final boolean success = Mp4MetadataBuilder.concatAudio(
		    tempFiles,
		    this.outputFile.getAbsolutePath());

        // Delete temp set of files
        for (Iterator it = tempFiles.iterator(); it.hasNext(); ) {

        	final String path = (String)it.next();
            new File(path).delete();
        }

        return success;
    }

    private synchronized Result startRecording()  {

		final File tempFile;
		try {

        	// Each segment gets its own file in the cache directory, because one MediaRecorder
        	// instance writes to exactly one output and cannot continue after stop.
        	tempFile = File.createTempFile("recording", ".m4a", cacheDir);
        } catch (IOException e) {

    		return Result.failure(null, e);
        }

		// A new recorder is made per segment, since pause stops and releases the previous one.
		mediaRecorder = new MediaRecorder();

        try {

            // MediaRecorder requires this order: source, then format, then output file, then
            // encoder settings, then prepare and start. Setting them out of order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(tempFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(32000);
            mediaRecorder.setAudioSamplingRate(44100);

			mediaRecorder.prepare();
            mediaRecorder.start();
		} catch (IOException | RuntimeException e) {

            // The release is wrapped so that a second failure while cleaning up cannot replace the
            // original exception; an IOException is reported, a runtime exception thrown on.
            try {

            	mediaRecorder.release();
            } catch (Exception e1) {

            }
            mediaRecorder = null;

            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
    		return Result.failure(null, e);
        }
            
        // Add the segment to the list of files to concatenate
        tempFiles.add(tempFile.getAbsolutePath());

        // Record the amplitude
        amplitudeMonitor = new AmplitudeMonitor(mediaRecorder, listener);
        // This runs only after start succeeded, so getMaxAmplitude is never sampled on a recorder
        // that is not running.
        amplitudeMonitor.start();
        
        // Success: 
        return Result.success(
    		outputFile.getName().substring(
				0,
				outputFile.getName().lastIndexOf('.')));
    }

    /**
     * The monitor is stopped and joined before the recorder is released, so its thread never calls
     * getMaxAmplitude on a released recorder.
     */
    private synchronized void stopRecorder() {

    	if (amplitudeMonitor != null) {

    		amplitudeMonitor.stopSampling();
    	}
        amplitudeMonitor = null;

        if (mediaRecorder != null) {

        	try {

                // stop throws a RuntimeException when no valid audio was captured, for example
                // after a very short segment. That segment's file is then dropped from the list.
                mediaRecorder.stop();
        	} catch (RuntimeException stopException) {

            	// Nothing was recorded in this segment: drop it.
            	tempFiles.remove(tempFiles.size() - 1);
            }
            mediaRecorder.release();
        }
        mediaRecorder = null;
    }

    @Override
    public synchronized void release() {

        cancel();
    }

    /**
     * Pause recording.
     */
	@Override
	public synchronized void pause() {

		stopRecorder();
    }

	@Override
	public synchronized void resume() {

		// The Result is discarded, so a failed resume gives the caller no signal.
		startRecording();
	}
    
    /**
     * Cancel and delete all recordings.
     */
	@Override
	public synchronized void cancel() {
		
    	stopRecorder();

        // outputFile is only set by prepare; cancel before prepare would dereference null.
        outputFile.delete();
        for (Iterator it = tempFiles.iterator(); it.hasNext(); ) {

        	final String path = (String)it.next();
        	new File(path).delete();
        }
        tempFiles.clear();
	}

	@Override
	public Result prepare() {

		final Result fileResult = FileUtils.createSongFile(this.audioFileId);
		// outputFile is assigned before the success check, so on failure it may hold a value that
		// is not usable.
		this.outputFile = (File) fileResult.getValue();
		
		if (!fileResult.isSuccess() || this.outputFile == null) {
			
			return Result.copyFailure(fileResult);
		}

		return startRecording();
	}

	/**
	 * Stops recording, joins the segments and adds the result to the media store.
	 * @return Null if the process failed, otherwise the Uri of the scanned file.
	 */
	@Override
	public synchronized Uri stopAndSave(Context context) {

        stopRecorder();
        
        // Concatenate the segments into the output file.
        if (concatenateTempFiles()) {
        	
    		// This blocks until the media scanner calls back; see MediaScanner.
    		return new MediaScanner().scan(context, outputFile);
        }
        
        return null;
	}
}
