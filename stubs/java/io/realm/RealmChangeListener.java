/*
 * Part of the stand-in for Realm: told after each commit.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
