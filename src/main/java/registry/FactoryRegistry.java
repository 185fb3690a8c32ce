/*
 * Holds ResourceDecoders in named buckets: keys gives bucket priority, and each bucket keeps
 * insertion order. add creates a bucket on first use and appends its name to the end of keys, and
 * reorder rewrites that priority. Both lookups walk buckets in key order and then entries in
 * order. They keep entries whose data class accepts the queried data class and whose resource
 * class fits the requested resource class. All public methods synchronize on the instance.
 */
package registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FactoryRegistry {
   private final List keys = new ArrayList();
   private final Map buckets = new HashMap();

   public FactoryRegistry() {
   }

   public synchronized void add(String bucket, ResourceDecoder factory, Class dataClass, Class resourceClass) {
      this.bucket(bucket).add(new FactoryRegistry.Entry(dataClass, resourceClass, factory));
   }

   public synchronized List getFactories(Class dataClass, Class resourceClass) {
      List result = new ArrayList();
      Iterator keyIterator = this.keys.iterator();

      while(true) {
         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            List entries = (List)this.buckets.get(key);
            // A name can be in keys with no bucket after reorder names an unknown bucket, so
            // missing buckets are skipped.
            if (entries != null) {
               Iterator entryIterator = entries.iterator();

               while(entryIterator.hasNext()) {
                  FactoryRegistry.Entry entry = (FactoryRegistry.Entry)entryIterator.next();
                  if (entry.matches(dataClass, resourceClass)) {
                     // The same decoder is returned once per matching entry, so duplicates are
                     // possible; the resource-class lookup below removes them instead.
                     result.add(entry.factory);
                  }
               }
            }
         }

         return result;
      }
   }

   public synchronized List getResourceClasses(Class dataClass, Class resourceClass) {
      List result = new ArrayList();
      Iterator keyIterator = this.keys.iterator();

      while(true) {
         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            List entries = (List)this.buckets.get(key);
            if (entries != null) {
               Iterator entryIterator = entries.iterator();

               while(entryIterator.hasNext()) {
                  FactoryRegistry.Entry entry = (FactoryRegistry.Entry)entryIterator.next();
                  // contains keeps each resource class once, at its first position in priority
                  // order.
                  if (entry.matches(dataClass, resourceClass) && !result.contains(entry.resourceClass)) {
                     result.add(entry.resourceClass);
                  }
               }
            }
         }

         return result;
      }
   }

   // Puts the given buckets first, keeping the remaining known buckets after them in their previous order.
   public synchronized void reorder(List newOrder) {
      List previousKeys = new ArrayList(this.keys);
      this.keys.clear();
      Iterator keyIterator = newOrder.iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         this.keys.add(key);
      }

      // Example: keys A, B, C reordered with C, X give C, X, A, B; X is kept even without a
      // bucket.
      keyIterator = previousKeys.iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         if (!newOrder.contains(key)) {
            this.keys.add(key);
         }
      }

   }

   private synchronized List bucket(String bucket) {
      if (!this.keys.contains(bucket)) {
         this.keys.add(bucket);
      }

      List result = (List)this.buckets.get(bucket);
      if (result == null) {
         result = new ArrayList();
         this.buckets.put(bucket, result);
      }

      return result;
   }

   private static class Entry {
      private final Class dataClass;
      final Class resourceClass;
      final ResourceDecoder factory;

      public Entry(Class dataClass, Class resourceClass, ResourceDecoder factory) {
         this.dataClass = dataClass;
         this.resourceClass = resourceClass;
         this.factory = factory;
      }

      public boolean matches(Class dataClass, Class resourceClass) {
         // The two checks run in opposite directions. The stored data class must be a supertype of
         // the queried one, and the stored resource class a subtype of the requested one. Example:
         // an entry (Object, Bitmap) matches a query (InputStream, Object).
         return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(this.resourceClass);
      }
   }
}
