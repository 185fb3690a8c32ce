/*
 * Opens playable media sources off the calling thread and reports back through a Handler, so
 * callbacks run on that handler's thread. start opens one URI item and execute resolves a mixdown,
 * each on a new thread, and both end in deliverResult. A mixdown whose source is a URI item opens
 * that item; otherwise its tracks become a playlist. When a URI cannot be opened, a matching track
 * on the device is searched for and retried before the original failure is reported.
 */
package playback.service;

import android.content.Context;
import android.os.Handler;

import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.audio.FailedToOpenException;
import com.gartetec.speedadjuster.audio.PlaylistTrack;
import com.gartetec.speedadjuster.audio.UriAudioSource;
import com.gartetec.speedadjuster.playback.PlaybackOperation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.library.CatalogAccess;
import app.library.QueueEntry;
import app.library.Track2;
import app.library.TrackMatcher;
import app.media.MediaQueries;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.playback.MediaSource;
import util.ListMapper;

public class ThreadedTrackLoader extends PlaybackOperation {
   private final WeakReference contextRef;
   private final Handler handler;

   public ThreadedTrackLoader(Context context, Handler handler) {
      // Stores the application context behind a weak reference; get() is read on the worker thread
      // when loading starts.
      this.contextRef = new WeakReference(context.getApplicationContext());
      this.handler = handler;
   }

   private void loadSource(MediaItem.UriMediaItem item, PlaybackOperation.OperationCallback cb) {
      deliverResult(this.openSource((Context) this.contextRef.get(), item), cb);
   }

   private void loadPlaylist(Mixdown mixdown, PlaybackOperation.OperationCallback cb) {
      deliverResult(this.resolveTrackSource(mixdown), cb);
   }

   private Result openSource(Context context, MediaItem.UriMediaItem item) {
      return this.openAudioSource(context, item);
   }

   private Result openPlaylist(Context context, Mixdown mixdown) {
      List tracks = mixdown.getTracks();
      // An empty mixdown still succeeds, with an empty playlist.
      if (tracks.size() == 0) {
         return Result.success(new PlaylistTrack(context, mixdown, new ArrayList()));
      } else {
         // Each track is opened in turn, and the playlist is returned as a success whatever each
         // track's own result is.
         List sources = ListMapper.map(tracks, track -> this.openSource(context, (MediaItem.UriMediaItem) track));
         PlaylistTrack playlist = new PlaylistTrack(context, mixdown, sources);
         return Result.success(playlist);
      }
   }

   private Result openAudioSource(Context context, MediaItem.UriMediaItem item) {
      Result result;
      try {
         result = Result.success(new UriAudioSource(context, item));
      } catch (FailedToOpenException e) {
         result = this.openWithFallback(context, item, e);
      }

      return result;
   }

   // When the stored URI cannot be opened, looks for a matching track on the device and retries with it.
   private Result openWithFallback(Context context, MediaItem.UriMediaItem demoItem, FailedToOpenException original) {
      // Any step can end the fallback: no stored track, no device match, or saveAndFind returning
      // null all lead to the original failure.
      CatalogAccess repo = ServiceLocator.createLocalStore(context);
      QueueEntry entry = repo.entryOf(demoItem);
      Track2 track = entry.getTrack();
      if (track != null) {
         Track2 match = TrackMatcher.findBestMatch(MediaQueries.queryAll(context.getContentResolver()), track);
         if (match != null) {
            demoItem = repo.saveAndFind(entry, match);
            if (demoItem != null) {
               try {
                  // A failure on the retried item is swallowed, so the caller sees the first error
                  // and not the second.
                  return Result.success(new UriAudioSource(context, demoItem));
               } catch (FailedToOpenException e) {
               }
            }
         }
      }

      return Result.failure(original.getErrorCode(), original);
   }

   private void deliverResult(Result result, PlaybackOperation.OperationCallback cb) {
      MediaSource source = (MediaSource) result.getValue();
      // A success that carries a null value is treated as an error and routed to onError.
      if (result.isSuccess() && source != null) {
         this.handler.post(() -> {
            cb.onSuccess(source);
         });
      } else {
         this.handler.post(() -> {
            cb.onError(result.getError(), result.getException());
         });
      }
   }

   @Override
   public void start(final MediaItem.UriMediaItem demoItem, final PlaybackOperation.OperationCallback cb) {
      // Each call gets a new thread, so no order is kept between concurrent loads.
      new Thread(() -> this.loadSource(demoItem, cb)).start();
   }

   @Override
   public void execute(final Mixdown mixdown, final PlaybackOperation.OperationCallback cb) {
      new Thread(() -> this.loadPlaylist(mixdown, cb)).start();
   }

   /**
    * Runs synchronously on the caller's thread; execute wraps it in a worker thread.
    */
   public Result resolveTrackSource(Mixdown mixdown) {
      Context context = (Context) this.contextRef.get();
      MediaItem source = mixdown.getSource();
      return source instanceof MediaItem.UriMediaItem ? this.openAudioSource(context, (MediaItem.UriMediaItem) source) : this.openPlaylist(context, mixdown);
   }

}
