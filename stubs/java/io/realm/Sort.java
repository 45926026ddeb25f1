/*
 * Part of the stand-in for Realm: a sort direction.
 */
package io.realm;

public enum Sort {
    ASCENDING
}
