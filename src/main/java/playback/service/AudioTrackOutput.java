/*
 * Plays blocks of float PCM samples through an AudioTrack that the constructor creates and starts
 * at once, so encode can write immediately. Any channel count other than 1 gets the stereo mask.
 * close releases the track and clears the field, which makes later close calls no-ops. encode must
 * not run after close.
 */
package playback.service;

import android.media.AudioTrack;

import com.gartetec.speedadjuster.playback.AudioPlayer;

import app.sollelia.SolleLia;

public class AudioTrackOutput implements SolleLia.Encoder {
   private AudioTrack audioTrack;
   private final int channelCount;

   public AudioTrackOutput(int sampleRate, int channelCount) throws AudioPlayer.PlaybackFailedToInitialiseException {
      this.channelCount = channelCount;
      // Mono or stereo output mask
      int channelMask;
      if (channelCount == 1) {
         channelMask = 4;
      } else {
         channelMask = 12;
      }

      try {
         // Music stream, float PCM, streaming mode
         AudioTrack track = new AudioTrack(3, sampleRate, channelMask, 4, AudioTrack.getMinBufferSize(sampleRate, channelMask, 4), 1);
         this.audioTrack = track;
         this.audioTrack.play();
      } catch (Exception e) {
         // Failures of any kind during creation or start are reported as an initialisation failure
         // tagged Idle.
         throw new AudioPlayer.PlaybackFailedToInitialiseException(new ErrorCode.Idle(), e);
      }
   }

   @Override
   public int getChannels() {
      return this.channelCount;
   }

   @Override
   public synchronized void close(boolean flush) {
      if (this.audioTrack != null && this.audioTrack.getState() != 0) {
         if (flush) {
            this.audioTrack.flush();
            this.audioTrack.release();
         } else {
            this.audioTrack.stop();
            this.audioTrack.release();
         }

         this.audioTrack = null;
      }

   }

   @Override
   public void encode(float[] samples, int count) {
      // count is the number of floats across all channels, written from the start of the array.
      this.audioTrack.write(samples, 0, count, 0);
   }
}
