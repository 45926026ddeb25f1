package btime.appcore.connection.apache.new_http.protocol;

/**
 * Interface for resolving request URIs to HTTP request handler instances.
 */
@Deprecated
public interface HttpRequestHandlerResolver {

    /**
     * Looks up a handler matching the given request URI.
     *
     * @param requestURI the request URI
     * @return HTTP request handler or null if no match is found.
     */
    org.apache.http.protocol.HttpRequestHandler lookup(String requestURI);

}
