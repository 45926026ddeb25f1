package btime.appcore.connection.apache.http.entity.mime;

import btime.appcore.connection.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body: its named parts, written in the order they were added, each one
 * after a boundary line.
 */
public class MultipartEntity {
    private static final String CRLF = "\r\n";
    private final HttpMultipartMode mode;
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<>();
    private final List<ContentBody> bodies = new ArrayList<>();

    public MultipartEntity() {
        this(HttpMultipartMode.STRICT);
    }

    public MultipartEntity(HttpMultipartMode mode) {
        this.mode = mode;
    }

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    /**
     * The value of the request's Content-Type header, which names the boundary.
     */
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * STRICT gives every part a Content-Type header; BROWSER_COMPATIBLE only the file parts, as
     * browsers send them.
     */
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            ContentBody body = bodies.get(i);
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (body.getFilename() != null) {
                head.append("; filename=\"").append(body.getFilename()).append('"');
            }
            head.append(CRLF);
            if (mode == HttpMultipartMode.STRICT || body.getFilename() != null) {
                head.append("Content-Type: ").append(body.getMimeType());
                if (body.getCharset() != null) {
                    head.append("; charset=").append(body.getCharset());
                }
                head.append(CRLF);
            }
            out.write(head.append(CRLF).toString().getBytes("UTF-8"));
            body.writeTo(out);
            out.write(CRLF.getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
    }
}
