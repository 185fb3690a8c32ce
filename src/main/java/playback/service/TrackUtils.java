/*
 * Recognises the example track. A source counts only when it is a URI item whose URI equals one of
 * two fixed strings, so no other kind of MediaItem is ever the example.
 */
package playback.service;

import app.effects.params.MediaItem;

public abstract class TrackUtils {
   public static final String getExampleUri() {
      return "tempo://example_track";
   }

   public static final boolean isExampleSource(MediaItem source) {
      boolean result;
      if (source instanceof MediaItem.UriMediaItem) {
         result = isExampleUri(((MediaItem.UriMediaItem) source).uri());
      } else {
         result = false;
      }

      return result;
   }

   // Matches both the bundled example resource URI and the example placeholder URI.
   public static final boolean isExampleUri(String uri) {
      boolean result;
      // The comparison is exact, and a null uri throws here.
      if (!uri.equals("android.resource://com.gartetec.tempo/2131230746") && !uri.equals(getExampleUri())) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }
}
