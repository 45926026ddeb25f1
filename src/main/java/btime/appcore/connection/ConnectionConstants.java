/*
 * Timeout values for connection code; all three are set to 60.
 */
package btime.appcore.connection;

public class ConnectionConstants {
    public static final int TIMEOUT_BACKGROUND = 60;
    public static final int TIMEOUT = 60;
    public static final int TIMEOUT_DOWNLOAD = 60;
}
