/*
 * Part of the stand-in for Realm: whether a string condition minds the case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
