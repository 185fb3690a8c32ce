/*
 * Marker error codes with no fields; callers tell them apart by type alone, for example with
 * instanceof.
 */
package playback.service;

public interface ErrorCode {
   public static class Idle implements ErrorCode {
   }

   public static class Paused implements ErrorCode {
   }

   public static class Playing implements ErrorCode {
   }

   public static class Cancelled implements ErrorCode {
   }

   public static class NoRecording implements ErrorCode {
   }
}
