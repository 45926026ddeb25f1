package btime.appcore.connection.apache.new_http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class or method that is threadsafe and therefore can be shared by
 * multiple threads without the risk of corruption.
 * You should not explicitly apply this annotation to interfaces.
 * It is completely up to the implementing class
 * whether or not it is threadsafe.
 *
 *
 * @see Immutable
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ThreadSafe {}
