package btime.appcore.connection.apache.new_http.protocol;

import org.apache.http.HttpRequest;

/**
 * Interface for mapping request URIs to HTTP request handler instances.
 */
public interface HttpRequestHandlerMapper {

    /**
     * Returns the org.apache.http handler type, not this package's HttpRequestHandler.
     */
    org.apache.http.protocol.HttpRequestHandler lookup(HttpRequest request);

}
