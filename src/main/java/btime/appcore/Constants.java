/*
 * Central build and feature flags shared across the app.
 */
package btime.appcore;

public class Constants {

    public static final String SERVICE_VERSION = "1";
    public static final String APP_VERSION = "1.0.11";

    public static final boolean IS_DEBUG_MODE = false;

}
