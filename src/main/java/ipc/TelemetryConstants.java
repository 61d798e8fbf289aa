package ipc;

import com.google.android.gms.common.Feature;

/** Constants used for client telemetry. */
public final class TelemetryConstants {

  /** The client telemetry feature. */
  public static final Feature telemetryFeature = new Feature("CLIENT_TELEMETRY", 1);

  /** A list of all telemetry feature flags. */
  public static final Feature[] telemetryFeatures = {telemetryFeature};
}
