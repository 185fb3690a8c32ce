/*
 * Indexes trusted CA certificates by subject name, so a certificate's issuer is found by matching
 * names first and then checking signatures. Certificates that share a subject are kept together in
 * insertion order, and findIssuer tries them in that order. Equality and hash code depend only on
 * the index map.
 */
package tls;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class CaCertificateIndex implements IssuerIndex {
   private final Map byIssuer;

   public CaCertificateIndex(X509Certificate... caCerts) {
      Intrinsics.checkNotNullParameter(caCerts, "caCerts");
      LinkedHashMap index = new LinkedHashMap();
      int i = 0;

      for (int count = caCerts.length; i < count; i++) {
         X509Certificate caCert = caCerts[i];
         X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
         Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
         // Creates each subject's set on first sight; adding an equal certificate twice leaves one
         // copy.
         Object object = index.get(subjectX500Principal);
         Object certificates = object;
         if (object == null) {
            LinkedHashSet created = new LinkedHashSet();
            index.put(subjectX500Principal, created);
            certificates = created;
         }

         ((Set) certificates).add(caCert);
      }

      this.byIssuer = index;
   }

   // Returns the CA certificate named as the issuer whose public key verifies the certificate's signature.
   @Override
   public X509Certificate findIssuer(X509Certificate cert) {
      Intrinsics.checkNotNullParameter(cert, "cert");
      X500Principal issuer = cert.getIssuerX500Principal();
      // No CA with this subject means no issuer, and an index built from no certificates returns
      // null for every lookup.
      Set candidates = (Set) this.byIssuer.get(issuer);
      if (candidates == null) {
         return null;
      } else {
         Iterator iterator = candidates.iterator();

         Object match;
         while (true) {
            if (iterator.hasNext()) {
               Object candidate = iterator.next();
               X509Certificate caCert = (X509Certificate) candidate;

               try {
                  cert.verify(caCert.getPublicKey());
               } catch (Exception e) {
                  // Any verification failure, such as a signature made by another key under the
                  // same subject name, just moves on to the next candidate.
                  continue;
               }

               match = candidate;
               break;
            }

            // Reached only once every candidate has failed to verify.
            match = null;
            break;
         }

         return (X509Certificate) match;
      }
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other != this) {
         matching:
         {
            if (other instanceof CaCertificateIndex) {
               CaCertificateIndex that = (CaCertificateIndex) other;
               // Two indexes are equal when their maps hold equal sets under equal subjects,
               // whatever order the certificates were given in.
               if (Intrinsics.areEqual(that.byIssuer, this.byIssuer)) {
                  break matching;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   @Override
   public int hashCode() {
      return this.byIssuer.hashCode();
   }
}
