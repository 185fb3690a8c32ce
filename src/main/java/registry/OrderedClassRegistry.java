/*
 * Keeps ResourceEncoders keyed by resource class in registration order, with add and find
 * synchronized on the instance. find scans by index and returns the first entry whose class is the
 * queried class or a supertype of it, or null. For example, with String registered after Object, a
 * String query gets the Object encoder.
 */
package registry;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

public class OrderedClassRegistry {
   private final List entries = new ArrayList();

   public OrderedClassRegistry() {
   }

   public synchronized void add(Class type, ResourceEncoder value) {
      this.entries.add(new OrderedClassRegistry.Entry(type, value));
   }

   public synchronized ResourceEncoder find(Class type) {
      int i = 0;

      for(int size = this.entries.size(); i < size; ++i) {
         OrderedClassRegistry.Entry entry = (OrderedClassRegistry.Entry)this.entries.get(i);
         if (entry.matches(type)) {
            return entry.value;
         }
      }

      return null;
   }

   private static final class Entry {
      private final Class type;
      final ResourceEncoder value;

      Entry(Class type, ResourceEncoder value) {
         this.type = type;
         this.value = value;
      }

      boolean matches(Class target) {
         return this.type.isAssignableFrom(target);
      }
   }
}
