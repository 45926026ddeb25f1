package btime.appcore.connection.apache.new_http.protocol;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;

/**
 * A collection of protocol interceptors.
 */
public interface HttpProcessor extends HttpRequestInterceptor, HttpResponseInterceptor {

    // this interface is empty

}
