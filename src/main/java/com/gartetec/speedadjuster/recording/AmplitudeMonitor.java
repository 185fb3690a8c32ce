package com.gartetec.speedadjuster.recording;

import android.media.MediaRecorder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread to monitor microphone amplitude.
 * Passes values on a log scale to the listener.
 */
class AmplitudeMonitor extends Thread {

	private final MediaRecorder recorder;

	private final AudioRecorder.AmplitudeListener listener;

	private final AtomicBoolean running;

    AmplitudeMonitor(MediaRecorder recorder, AudioRecorder.AmplitudeListener listener) {

    	this.listener = listener;
    	this.recorder = recorder;

    	this.running = new AtomicBoolean(true);
    }

    public void stopSampling() {

    	this.running.set(false);

    	try {  // Wait for thread to terminate before releasing the recorder.

			// Waits at most 2 s, one 250 ms sleep plus one sample normally, then returns even if
			// the thread is still alive.
			this.join(2000);
		} catch (InterruptedException e) {

			// nothing more to do
		}
    }

    public void run() {

    	boolean error = false;

    	// Any exception from sampling ends the thread for good; it is not restarted within this
    	// segment.
    	while (this.running.get() && !error) {

        	try {

				sleep(250);
			} catch (InterruptedException e) { }

        	if (this.running.get() && this.recorder != null) {

                try {

                	// Use a log amplitude scale
                	final double v = Math.log10(recorder.getMaxAmplitude() / 32767.0) * 19.0;
                	this.listener.onLevel(v);
                } catch (Exception e) {

                	error = true;
                }
        	}
        }
    }
}
