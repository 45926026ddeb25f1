package btime.appcore.connection.apache.new_http.protocol;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * {@code HttpRequestHandler} represents a routine for processing of a specific group of HTTP
 * requests.
 *
 */
public interface HttpRequestHandler {

    /**
     * Handles the given HTTP request. The {@code response} parameter
     * must be updated by this method to contain the response entity to be sent
     * back to the client or remain empty for a response representing an empty entity.
     *
     */
    void handle(final HttpRequest request, final HttpResponse response, final org.apache.http.protocol.HttpContext context)
        throws HttpException, IOException;

}
