package transport;

import java.util.Set;

import datatransport.Encoder;
import datatransport.Encoding;
import datatransport.Transport;
import datatransport.TransportFactory;

/**
 * Creates {@link Transport} instances for a fixed set of supported encodings.
 */
final class EncoderFactory implements TransportFactory {
  private final Set<Encoding> supportedEncodings;
  private final TransportContext transportContext;
  private final Dispatcher dispatcher;

  EncoderFactory(
      Set<Encoding> supportedEncodings,
      TransportContext transportContext,
      Dispatcher dispatcher) {
    this.supportedEncodings = supportedEncodings;
    this.transportContext = transportContext;
    this.dispatcher = dispatcher;
  }

  /**
   * Retrieves a {@link Transport} tied to a destination and encoding.
   *
   * @throws IllegalArgumentException if the encoding is not supported
   */
  @Override
  public Transport create(
      final String transportName, Class clazz, Encoding encoding, Encoder contentConverter) {
    // The lookup uses Set.contains, so Encoding's equals and hashCode decide the match. clazz is
    // ignored, and every transport shares this factory's context and dispatcher.
    if (supportedEncodings.contains(encoding)) {
      return new Transporter(transportContext, transportName, encoding, contentConverter, dispatcher);
    }

    // An unsupported encoding fails here, at creation rather than at send time. The message lists
    // the supported set.
    throw new IllegalArgumentException(
        String.format(
            "%s is not supported byt this factory. Supported encodings are: %s.",
            encoding, supportedEncodings));
  }
}
