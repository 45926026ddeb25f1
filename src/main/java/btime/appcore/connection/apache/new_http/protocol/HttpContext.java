/*
 * Declares a keyed attribute store for HTTP processing; ids beginning with RESERVED_PREFIX are
 * reserved.
 */
package btime.appcore.connection.apache.new_http.protocol;

public interface HttpContext {

    /**
     * Reserved prefix for context attributes.
     */
    String RESERVED_PREFIX = "http.";

    Object getAttribute(String id);

    Object removeAttribute(String id);

    void setAttribute(String id, Object obj);

}
