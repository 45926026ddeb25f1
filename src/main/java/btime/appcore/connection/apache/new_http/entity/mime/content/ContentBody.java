package btime.appcore.connection.apache.new_http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic definition of content that can be sent to the multipart/mime stream.
 *
 *
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Writes the entire contents of this {@link ContentBody} as a multipart sub-part.
     */
    void writeTo(final OutputStream out) throws IOException;

    /**
     * Filename for this part, given alongside the type data from ContentDescriptor.
     */
    String getFilename();
}
