/*
 * Part of the stand-in for Realm: a list of links to stored objects.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
