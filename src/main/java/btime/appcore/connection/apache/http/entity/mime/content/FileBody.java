/*
 * A multipart part backed by a file on disk. It streams the file into the request in 4096-byte
 * chunks when the entity writes it, and sends it under the file's name with a binary type and no
 * charset.
 */
package btime.appcore.connection.apache.http.entity.mime.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file part, sent under the file's name; the file is read when the part is written.
 */
public class FileBody implements ContentBody {
    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Opened only at write time, so a file missing by then throws FileNotFoundException out of
        // the request.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally, so a failing read or write does not leave the file open.
            in.close();
        }
    }

    @Override
    public String getFilename() {
        return file.getName();
    }

    @Override
    public String getMimeType() {
        return "application/octet-stream";
    }

    @Override
    public String getCharset() {
        return null;
    }
}
