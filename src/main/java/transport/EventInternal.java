package transport;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal representation of an event that also allows building a modified copy of it.
 */
public abstract class EventInternal {
  /**
   * Boxed Integer; toBuilder passes it through as is, without unboxing.
   */
  public abstract Integer getCode();

  /**
   * Returns the transport name of the event.
   *
   * @return the transport name of the event
   */
  public abstract String getTransportName();

  /**
   * Returns the event time in milliseconds.
   *
   * @return the event time in milliseconds
   */
  public abstract long getEventMillis();

  /**
   * Returns the uptime in milliseconds at which the event was recorded.
   *
   * @return the uptime in milliseconds at which the event was recorded
   */
  public abstract long getUptimeMillis();

  /**
   * Raw extras map. It is protected so that callers read extras through the unmodifiable view and
   * the typed getters below.
   */
  protected abstract Map<String, String> getExtras();

  /**
   * Returns the encoded payload.
   *
   * @return the encoded payload
   */
  public abstract EncodedPayload getEncodedPayload();

  /**
   * Returns an unmodifiable view of the String key-value extras of the event.
   *
   * @return an unmodifiable view of the extras
   */
  public final Map<String, String> getUnmodifiableMap() {
    // This is a view, not a copy, so later changes to the backing map show through it.
    return Collections.unmodifiableMap(getExtras());
  }

  /**
   * Returns an extra for key.
   *
   * @param key the extra key to search
   * @return the extra value, or an empty string if absent
   */
  public final String getString(String key) {
    // A missing key and a null value both read as "".
    String value = getExtras().get(key);
    return value == null ? "" : value;
  }

  /**
   * Returns an extra for key.
   *
   * @param key the extra key to search
   * @return the extra value, or 0 if absent
   * @throws NumberFormatException if the value is not an Integer representation
   */
  public final int getInt(String key) {
    // Extras are stored as strings. A missing key yields 0, so 0 cannot tell an absent key from a
    // stored "0".
    String value = getExtras().get(key);
    if (value == null) {
      return 0;
    }
    // Parsed with Integer.valueOf and then unboxed. Input such as "12L" or "3000000000" throws
    // NumberFormatException.
    return Integer.valueOf(value);
  }

  /**
   * Returns an extra for key.
   *
   * @param key the extra key to search
   * @return the extra value, or 0 if absent
   * @throws NumberFormatException if the value is not a Long representation
   */
  public final long getLong(String key) {
    String value = getExtras().get(key);
    if (value == null) {
      return 0L;
    }
    // Values written by putInt parse here too, e.g. "42" gives 42L.
    return Long.valueOf(value);
  }

  public static EventInternalBuilder builder() {
    // Starts from a fresh HashMap because the put methods write straight into the map returned by
    // getExtras().
    return new AutoValue_EventInternal.Builder().setExtras(new HashMap<>());
  }

  /**
   * Creates a builder instance from the current event instance.
   *
   * @return a EventInternalBuilder instance
   */
  public EventInternalBuilder toBuilder() {
    // Extras are copied into a new HashMap, so puts on the returned builder leave this event's map
    // unchanged.
    return new AutoValue_EventInternal.Builder()
        .setTransportName(getTransportName())
        .setCode(getCode())
        .setEncodedPayload(getEncodedPayload())
        .setEventMillis(getEventMillis())
        .setUptimeMillis(getUptimeMillis())
        .setExtras(new HashMap<String, String>(getExtras()));
  }

  /** Builder for the representation of an event. */
  public abstract static class EventInternalBuilder {

    /**
     * Protected, so callers add extras only through the typed put methods below.
     */
    protected abstract EventInternalBuilder setExtras(Map<String, String> extras);

    protected abstract Map<String, String> getExtras();

    /**
     * Sets the transport name of the event.
     *
     * @param transportName the transport name.
     */
    public abstract EventInternalBuilder setTransportName(String transportName);

    /**
     * Sets the code of the event.
     *
     * @param code the code.
     */
    public abstract EventInternalBuilder setCode(Integer code);

    /**
     * Sets the event time in milliseconds.
     *
     * @param millis the event time in milliseconds
     */
    public abstract EventInternalBuilder setEventMillis(long millis);

    /**
     * Sets the uptime in milliseconds at which the event was recorded.
     *
     * @param millis the number of uptime milliseconds
     */
    public abstract EventInternalBuilder setUptimeMillis(long millis);

    /**
     * Sets the encoded payload.
     *
     * @param encodedPayload the payload and encoding
     */
    public abstract EventInternalBuilder setEncodedPayload(EncodedPayload encodedPayload);

    /**
     * Sets an extra pair of String key-value.
     * @param key key of the extra.
     * @param value value of the extra.
     */
    public final EventInternalBuilder putString(String key, String value) {
      getExtras().put(key, value);
      return this;
    }

    /**
     * Sets an extra pair of String key-int value.
     * @param key key of the extra.
     * @param value value of the extra.
     */
    public final EventInternalBuilder putInt(String key, int value) {
      // Ints and longs are stored as decimal strings, which getInt and getLong parse back.
      getExtras().put(key, String.valueOf(value));
      return this;
    }

    /**
     * Sets an extra pair of String key-long value.
     * @param key key of the extra.
     * @param value value of the extra.
     */
    public final EventInternalBuilder putLong(String key, long value) {
      getExtras().put(key, String.valueOf(value));
      return this;
    }

    /** Creates the Event instance from the builder. */
    public abstract EventInternal build();
  }
}
