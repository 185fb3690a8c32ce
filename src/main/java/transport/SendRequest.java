/*
 * Value type for one send: context, backend name, payload encoder, event transformer and encoding,
 * made through a generated builder. encode applies the encoder to the transformer's payload and
 * expects a byte array back.
 */
package transport;

import datatransport.Encoder;
import datatransport.Encoding;
import datatransport.EventTransformer;

/** Encapsulates a request to send an event to a backend. */
abstract class SendRequest {
  public abstract TransportContext getContext();

  public abstract String getBackendName();

  abstract Encoder getPayloadEncoder();

  abstract EventTransformer getEventTransformer();

  public abstract Encoding getEncoding();

  public byte[] encode() {
    // The payload is encoded again on every call, not once at build time.
    return (byte[]) getPayloadEncoder().apply(getEventTransformer().getPayload());
  }

  public static SendRequestBuilder builder() {
    return new AutoValue_SendRequest.Builder();
  }

  abstract static class SendRequestBuilder {
    public abstract SendRequestBuilder setContext(TransportContext transportContext);

    public abstract SendRequestBuilder setBackendName(String backendName);

    abstract SendRequestBuilder setPayloadEncoder(Encoder payloadEncoder);

    abstract SendRequestBuilder setEventTransformer(EventTransformer eventTransformer);

    abstract SendRequestBuilder setEncoding(Encoding encoding);

    public abstract SendRequest build();
  }
}
