/*
 * Deprecated interface for an index-ordered list of request interceptors: appending or inserting
 * at an index, reading by index and count, removal by class, clearing, and replacing contents from
 * an untyped list.
 */
package btime.appcore.connection.apache.new_http.protocol;

import java.util.List;

import org.apache.http.HttpRequestInterceptor;

/**
 * List of protocol interceptors.
 */
@Deprecated
public interface HttpRequestInterceptorList {

    void addRequestInterceptor(HttpRequestInterceptor interceptor);

    void addRequestInterceptor(HttpRequestInterceptor interceptor, int index);

    void clearRequestInterceptors();

    HttpRequestInterceptor getRequestInterceptor(int index);

    int getRequestInterceptorCount();

    void removeRequestInterceptorByClass(Class<? extends HttpRequestInterceptor> clazz);

    void setInterceptors(List<?> list);

}
