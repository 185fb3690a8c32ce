package transport;

import encoders.ProtoEncoder;

/**
 * Encodes message objects into byte arrays with a shared proto encoder.
 */
public abstract class PayloadEncoder {
  /**
   * Built once when the class loads and shared by every encode call.
   */
  private static final ProtoEncoder ENCODER =
      ProtoEncoder.builder().setMessageEncoder(ProtoEncoderDefaults.INSTANCE).build();

  /**
   * Returns the provided message object as an array of bytes.
   *
   * @param message the message to encode
   * @return a byte array representation of the provided message
   */
  public static byte[] encode(Object message) {
    return ENCODER.encode(message);
  }
}
