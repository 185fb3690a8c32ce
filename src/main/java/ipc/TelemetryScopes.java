/*
 * Defines the client telemetry Play services feature at version 1 and an array that holds only it.
 */
package ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryScopes {

    public static final Feature CLIENT_TELEMETRY_SCOPE = new Feature("CLIENT_TELEMETRY", 1L);

    public static final Feature[] TELEMETRY_SCOPES =
            new Feature[] { CLIENT_TELEMETRY_SCOPE };
}
