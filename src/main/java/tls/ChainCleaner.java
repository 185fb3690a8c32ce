/*
 * Defines a step that takes a certificate chain list and a hostname and returns a list. FACTORY
 * produces an instance for a given X509TrustManager.
 */
package tls;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ChainCleaner {
   public static final ChainCleaner.Factory FACTORY = new ChainCleaner.Factory((DefaultConstructorMarker) null);

   public abstract List clean(List chain, String hostname);

   public static final class Factory {
      private Factory() {
      }

      // Kotlin constructor bridge; the marker is always null.
      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public final ChainCleaner forTrustManager(X509TrustManager trustManager) {
         // A null trust manager fails here with a NullPointerException before any lookup.
         Intrinsics.checkNotNullParameter(trustManager, "trustManager");
         return q5.m_2.a.g().c(trustManager);
      }
   }
}
