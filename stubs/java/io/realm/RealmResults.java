/*
 * Part of the stand-in for Realm: the live results of a query, read again from the store on each
 * access, so a write shows in results taken before it.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final RealmStore store;
    private final Class<E> clazz;
    private final Predicate<RealmObject> matcher;
    private Comparator<E> order;

    RealmResults(RealmStore store, Class<E> clazz, Predicate<RealmObject> matcher) {
        this.store = store;
        this.clazz = clazz;
        this.matcher = matcher;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /**
     * New results, sorted by the field; these stay as they are.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sorted(comparator(fieldName, sortOrder));
    }

    /**
     * New results, sorted by the first field and then the second; these stay as they are.
     */
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sorted(comparator(fieldName1, sortOrder1).thenComparing(comparator(fieldName2, sortOrder2)));
    }

    private RealmResults<E> sorted(Comparator<E> order) {
        RealmResults<E> sorted = new RealmResults<>(store, clazz, matcher);
        sorted.order = order;
        return sorted;
    }

    private Comparator<E> comparator(final String fieldName, Sort sortOrder) {
        return new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E left, E right) {
                Comparable a = (Comparable) RealmStore.value(left, fieldName);
                Comparable b = (Comparable) RealmStore.value(right, fieldName);
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : -1) : 1;
                }
                return a.compareTo(b);
            }
        };
    }

    private List<E> rows() {
        List<E> rows = store.find(clazz, matcher);
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }
}
