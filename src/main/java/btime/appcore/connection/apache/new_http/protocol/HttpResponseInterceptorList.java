/*
 * Deprecated counterpart for response interceptors: an index-ordered list supporting appending or
 * inserting at an index, reading by index and count, removal by class, clearing, and replacing
 * contents from an untyped list.
 */
package btime.appcore.connection.apache.new_http.protocol;

import java.util.List;

import org.apache.http.HttpResponseInterceptor;

/**
 * List of protocol interceptors.
 */
@Deprecated
public interface HttpResponseInterceptorList {

    void addResponseInterceptor(HttpResponseInterceptor interceptor);

    void addResponseInterceptor(HttpResponseInterceptor interceptor, int index);

    void clearResponseInterceptors();

    HttpResponseInterceptor getResponseInterceptor(int index);

    int getResponseInterceptorCount();

    void removeResponseInterceptorByClass(Class<? extends HttpResponseInterceptor> clazz);

    void setInterceptors(List<?> list);

}
