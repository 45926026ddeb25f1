package btime.appcore.connection.apache.new_http.entity.mime.content;

/**
 * Type data of a multipart part, which the writer puts in the part's Content-Type header.
 */
public interface ContentDescriptor {

    /**
     * The part's mime type, such as "text/plain".
     */
    String getMimeType();

    /**
     * The part's charset, or null for binary content.
     */
    String getCharset();
}
