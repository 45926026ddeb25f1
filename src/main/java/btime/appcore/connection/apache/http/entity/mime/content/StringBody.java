/*
 * A multipart text part whose UTF-8 bytes are computed once in the constructor and written
 * unchanged; its null filename makes the entity send it as a plain field.
 */
package btime.appcore.connection.apache.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text part, sent as UTF-8.
 */
public class StringBody implements ContentBody {
    private final byte[] content;

    public StringBody(String text) throws UnsupportedEncodingException {
        // Encoded up front, so writeTo never re-encodes; a null text throws here.
        content = text.getBytes("UTF-8");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getCharset() {
        return "UTF-8";
    }
}
