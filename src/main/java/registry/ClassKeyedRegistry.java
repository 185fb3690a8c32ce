/*
 * Keeps Glide Encoders keyed by data class in registration order, with registration and lookup
 * synchronized on the instance. find returns the first entry whose registered class is the queried
 * class or a supertype of it. An earlier broad registration such as Object therefore hides later,
 * narrower ones. A null result means nothing matched.
 */
package registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassKeyedRegistry {
   private final List entries = new ArrayList();

   public synchronized void register(Class dataClass, Encoder encoder) {
      this.entries.add(new ClassKeyedRegistry.Entry(dataClass, encoder));
   }

   // Returns the first registered encoder whose class accepts the given class.
   public synchronized Encoder find(Class dataClass) {
      Iterator entryIterator = this.entries.iterator();

      ClassKeyedRegistry.Entry entry;
      do {
         if (!entryIterator.hasNext()) {
            return null;
         }

         entry = (ClassKeyedRegistry.Entry) entryIterator.next();
      } while (!entry.matches(dataClass));

      return entry.encoder;
   }

   private static final class Entry {
      private final Class type;
      final Encoder encoder;

      Entry(Class type, Encoder encoder) {
         this.type = type;
         this.encoder = encoder;
      }

      boolean matches(Class target) {
         return this.type.isAssignableFrom(target);
      }
   }
}
