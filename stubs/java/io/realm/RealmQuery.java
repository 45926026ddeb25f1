/*
 * Part of the stand-in for Realm: a query over one model class. Conditions join with AND, or()
 * joins with OR (AND binds tighter), and beginGroup/endGroup nest them.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    /**
     * Each open group is a list of AND-chains joined by OR.
     */
    private final Deque<List<List<Predicate<RealmObject>>>> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        beginGroup();
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value) {
        return add(object -> Objects.equals(RealmStore.value(object, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(final String fieldName, final String value) {
        return add(object -> !Objects.equals(RealmStore.value(object, fieldName), value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(final String fieldName, final String value, final Case casing) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            if (field == null || value == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                // Realm's case-insensitive matching folds only Latin-1 letters, while this stub
                // lower-cases every letter with Locale.ROOT, so non-Latin text can match here and
                // not in Realm.
                return field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return field.toString().contains(value);
        });
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<RealmObject>>> group = new ArrayList<>();
        group.add(new ArrayList<Predicate<RealmObject>>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(matcher(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<Predicate<RealmObject>>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, matcher(groups.peekLast()));
    }

    public E findFirst() {
        List<E> rows = store.find(clazz, matcher(groups.peekLast()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> add(Predicate<RealmObject> condition) {
        List<List<Predicate<RealmObject>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static Predicate<RealmObject> matcher(final List<List<Predicate<RealmObject>>> group) {
        return object -> {
            for (List<Predicate<RealmObject>> chain : group) {
                boolean all = true;
                for (Predicate<RealmObject> condition : chain) {
                    all &= condition.test(object);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }
}
