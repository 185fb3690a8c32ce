/*
 * Caches Glide LoadPaths per data, resource and transcode class, sharing one reusable lookup key
 * between calls. A null result from get means the combination was never stored. EMPTY, checked
 * with isEmptyLoadPath, means it was stored as having no path.
 */
package registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
   // Stored in place of null to remember combinations that have no load path.
   private static final LoadPath EMPTY;
   private final ArrayMap cache = new ArrayMap();
   private final AtomicReference reusableKey = new AtomicReference();

   public LoadPathCache() {
   }

   public LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
      MultiClassKey key = this.getKey(dataClass, resourceClass, transcodeClass);

      LoadPath result;
      synchronized (this.cache) {
         result = (LoadPath) this.cache.get(key);
      }
      // The key goes back into the slot only after the map lookup, so no other thread changes it
      // while it is in use.
      this.reusableKey.set(key);

      return result;
   }

   public boolean isEmptyLoadPath(LoadPath path) {
      return EMPTY.equals(path);
   }

   public void put(Class dataClass, Class resourceClass, Class transcodeClass, LoadPath path) {
      synchronized (this.cache) {
         // A fresh key is created here because the map holds on to it; the reusable one is reset
         // by each get.
         this.cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path == null ? EMPTY : path);
      }
   }

   private MultiClassKey getKey(Class dataClass, Class resourceClass, Class transcodeClass) {
      MultiClassKey key = (MultiClassKey) this.reusableKey.getAndSet(null);
      if (key == null) {
         key = new MultiClassKey();
      }

      key.set(dataClass, resourceClass, transcodeClass);
      return key;
   }

   static {
      EMPTY = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
   }
}
