/*
 * Marker for a Provider that InstanceFactory.of returns.
 */
package di.internal;

import javax.inject.Provider;

public interface InstanceProvider extends Provider {}
