package tls;

import java.security.cert.X509Certificate;

/** Finds the trusted CA certificate that issued and signed a certificate, or null. */
public interface IssuerIndex {
   /**
    * A null result is an ordinary answer, not an error.
    */
   X509Certificate findIssuer(X509Certificate cert);
}
