package btime.appcore.connection.apache.new_http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class whose instances cannot be modified once instantiated.
 * To ensure the immutability of a class,
 * it is generally a good idea to make the fields of the class
 * final and private, and not allow subclasses to redefine methods.
 * <p>
 * Immutable classes are inherently threadsafe
 * because they cannot be altered once instantiated.
 * Ideally, all value classes should be immutable
 *
 *
 * @see ThreadSafe
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Immutable {}
