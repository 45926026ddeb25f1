package btime.appcore.connection.apache.new_http.entity.mime;

/**
 * The desired style for HTTP multipart entities.
 */
public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE,
    /**
     * RFC6532 allows UTF-8 in header values, per that standard.
     */
    RFC6532
}
