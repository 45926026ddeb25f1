package btime.appcore.connection.apache.new_http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class or interface that is not threadsafe.
 * You should not explicitly apply this annotation to interfaces.
 * It is completely up to the implementing class
 * whether or not it is threadsafe.
 *
 *
 * @see ThreadSafe
 * @see Immutable
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface NotThreadSafe {}
