package ipc;

import features.Scope;

public abstract class TelemetryScopes {

    /**
     * The single scope making up TELEMETRY_SCOPES.
     */
    public static final Scope CLIENT_TELEMETRY_SCOPE = new Scope("CLIENT_TELEMETRY", 1L);

    public static final Scope[] TELEMETRY_SCOPES =
            new Scope[] { CLIENT_TELEMETRY_SCOPE };
}
