package btime.appcore.connection.apache.http.entity.mime;

/**
 * The desired style for HTTP multipart entities.
 */
public enum HttpMultipartMode {
    /**
     * This variant has no RFC6532 mode, unlike the new_http version of this enum.
     */
    STRICT,
    BROWSER_COMPATIBLE
}
