package btime.appcore.connection.apache.new_http.protocol;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * This interface represents an extension to the HTTP protocols responsible for
 * processing of an HTTP request in an {@code Expect: 100-continue} situation.
 *
 */
public interface HttpExpectationVerifier {

    /**
     * Verifies if the given HTTP request allows the request to proceed.
     * <p>
     * If the request body must be transmitted by the client to the server the
     * response status code must be set to 100 (Continue).
     * Otherwise the request content should be omitted and the response status
     * code must be one of the <strong>non-2xx</strong> (non-successful) HTTP
     * status codes.
     *
     */
    void verify(final HttpRequest request, final HttpResponse response, final org.apache.http.protocol.HttpContext context)
        throws HttpException;

}
