/*
 * Caches lists keyed by data, resource and transcode class in an ArrayMap guarded by its own lock,
 * and returns null for combinations never stored.
 */
package registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {
   private final AtomicReference reusableKey = new AtomicReference();
   private final ArrayMap cache = new ArrayMap();

   public ListCache() {
   }

   public List get(Class dataClass, Class resourceClass, Class transcodeClass) {
      // One reusable lookup key is taken with getAndSet(null), so two threads never mutate it
      // together. A caller that finds it taken builds its own, and the key is handed back
      // afterwards.
      MultiClassKey key = (MultiClassKey) this.reusableKey.getAndSet(null);
      if (key == null) {
         key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
      } else {
         key.set(dataClass, resourceClass, transcodeClass);
      }

      List result;
      synchronized (this.cache) {
         result = (List) this.cache.get(key);
      }
      this.reusableKey.set(key);

      return result;
   }

   public void put(Class dataClass, Class resourceClass, Class transcodeClass, List decodePaths) {
      synchronized (this.cache) {
         this.cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), decodePaths);
      }
   }
}
