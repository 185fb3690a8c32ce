package di.internal;

/**
 * Marker for providers that hand back a fixed instance instead of creating one.
 */
public interface InstanceProvider extends y4.a_2 {}
