package transport;

import android.util.Base64;

import datatransport.Priority;

/**
 * Context made of a backend name, a priority and optional extras.
 */
public abstract class TransportContext {
  /** Return the name of the backend destination. */
  public abstract String getBackendName();

  /** Return the priority of the event */
  public abstract Priority getPriority();

  /** Returns the optional extra information, or null. */
  public abstract byte[] getExtras();

  /**
   * True whenever extras are set, even to an empty array. Only null counts as absent.
   */
  public boolean hasPayload() {
    return getExtras() != null;
  }

  /** Returns a new TransportContext with its priority overriden by {@code priority} */
  public TransportContext withPriority(Priority priority) {
    // Keeps the backend name and extras; only the priority changes.
    return TransportContext.builder()
        .setBackendName(this.getBackendName())
        .setPriority(priority)
        .setExtras(this.getExtras())
        .build();
  }

  /** Creates a builder with the default priority. */
  public static TransportContextBuilder builder() {
    // Priority starts at Priority.DEFAULT unless setPriority is called before build.
    return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
  }

  /** Builder for the context. */
  public abstract static class TransportContextBuilder {
    /** Sets the backend name. */
    public abstract TransportContextBuilder setBackendName(String backendName);

    /** Sets the priority of the event. */
    public abstract TransportContextBuilder setPriority(Priority priority);

    /** Sets extra details for the destination. */
    public abstract TransportContextBuilder setExtras(byte[] bytes);

    /** Build the TransportContext */
    public abstract TransportContext build();
  }

  @Override
  public final String toString() {
    // Extras print as Base64 without line breaks. Null extras print as an empty third field.
    return String.format(
        "TransportContext(%s, %s, %s)",
        getBackendName(),
        getPriority(),
        getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP));
  }
}
