/*
 * Transport bound to one context, backend name, encoding and encoder. Each send wraps the event in
 * a SendRequest carrying those values and hands it to the dispatcher. When created through
 * TransportRuntime, the dispatcher is that runtime itself, passed in through EncoderFactory.
 */
package transport;

import datatransport.Encoder;
import datatransport.Encoding;
import datatransport.EventTransformer;
import datatransport.Transport;
import datatransport.TransportCallback;

/** The default implementation of {@link Transport}. */
final class Transporter implements Transport {
  private final TransportContext transportContext;
  private final String transportName;
  private final Encoding encoding;
  private final Encoder transformer;
  private final Dispatcher dispatcher;

  Transporter(
      TransportContext transportContext,
      String transportName,
      Encoding encoding,
      Encoder transformer,
      Dispatcher dispatcher) {

    this.transportContext = transportContext;
    this.transportName = transportName;
    this.encoding = encoding;
    this.transformer = transformer;
    this.dispatcher = dispatcher;
  }

  @Override
  public void send(EventTransformer eventTransformer) {
    // The one-argument form sends with a callback that ignores the result.
    this.send(eventTransformer, (response) -> {});
  }

  public void send(EventTransformer eventTransformer, TransportCallback callback) {

    // No encoding happens here; the request carries the encoder, and the payload is encoded when
    // the dispatcher calls encode.
    SendRequest sendRequest =
        SendRequest.builder()
            .setContext(transportContext)
            .setEventTransformer(eventTransformer)
            .setBackendName(transportName)
            .setPayloadEncoder(transformer)
            .setEncoding(encoding)
            .build();

    dispatcher.schedule(sendRequest, callback);
  }
}
