/*
 * Enumerates decoder failure reasons, each usable as a FailureReason.
 */
package playback.service;

import errors.FailureReason;

public enum DecoderErrors implements FailureReason {

   DECODER_UNKNOWN,
   DECODER_MORE_THAN_TWO_AUDIO_CHANNELS,
   DECODER_ERROR_OPENING_FILE,
   DECODER_UNSUPPORTED_FORMAT,
   DECODER_NO_AUDIO_TRACK;

}
