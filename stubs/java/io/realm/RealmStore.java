/*
 * Part of the stand-in for Realm: the data of one configuration, kept in memory. Writes happen
 * inside one transaction at a time; a cancelled transaction puts back what it changed.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final List<Realm> instances = new CopyOnWriteArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;
    private Map<Class<?>, List<RealmObject>> savedTables;
    private IdentityHashMap<Object, Object[]> savedValues;

    void begin() {
        lock.lock();
        if (inTransaction) {
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject object : table.getValue()) {
                List<Field> fields = fields(object.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fields.get(i), object);
                    if (values[i] instanceof RealmList) {
                        savedValues.put(values[i], ((RealmList<?>) values[i]).toArray());
                    }
                }
                savedValues.put(object, values);
            }
        }
    }

    void commit() {
        checkInTransaction();
        end();
        // Every instance's listeners run at once on the committing thread, while Realm delivers
        // change notifications later through the looper of each instance's own thread.
        for (Realm realm : instances) {
            realm.notifyListeners();
        }
    }

    void cancel() {
        // Nothing checks that a transaction is open: with none, the saved maps are null and a
        // NullPointerException follows, where Realm's cancelTransaction throws
        // IllegalStateException.
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!savedValues.containsKey(object)) {
                    object.store = null;
                }
            }
        }
        for (Map.Entry<Class<?>, List<RealmObject>> table : savedTables.entrySet()) {
            List<RealmObject> rows = table(table.getKey());
            rows.clear();
            rows.addAll(table.getValue());
        }
        for (Map.Entry<Object, Object[]> saved : savedValues.entrySet()) {
            if (saved.getKey() instanceof RealmList) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) saved.getKey();
                list.clear();
                list.addAll(java.util.Arrays.asList(saved.getValue()));
            } else {
                RealmObject object = (RealmObject) saved.getKey();
                object.store = this;
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), object, saved.getValue()[i]);
                }
            }
        }
        end();
    }

    private void end() {
        inTransaction = false;
        savedTables = null;
        savedValues = null;
        lock.unlock();
    }

    void checkInTransaction() {
        if (!inTransaction || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Stores the object and the objects it links. With a primary key, an object already stored
     * under that key takes the new values in place and is returned.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E manage(E object, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject target = done.get(object);
        if (target != null) {
            return (E) target;
        }
        target = object;
        if (object.store != this) {
            List<RealmObject> table = table(object.getClass());
            Field key = primaryKey(object.getClass());
            if (key != null) {
                for (RealmObject stored : table) {
                    if (Objects.equals(get(key, stored), get(key, object))) {
                        target = stored;
                        break;
                    }
                }
            }
            // The passed object itself is stored and made managed, so the caller's instance and
            // the stored one are the same; Realm's copyToRealm instead leaves the argument
            // unmanaged and returns a new managed copy.
            if (target == object) {
                table.add(object);
                object.store = this;
            }
        }
        done.put(object, target);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = manage((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                List<RealmObject> members = new ArrayList<>();
                for (Object member : (RealmList<?>) value) {
                    members.add(manage((RealmObject) member, done));
                }
                RealmList<RealmObject> list = (RealmList<RealmObject>) get(field, target);
                if (list == null) {
                    list = new RealmList<>();
                }
                list.clear();
                list.addAll(members);
                value = list;
            }
            set(field, target, value);
        }
        return (E) target;
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(object);
        object.store = null;
    }

    void deleteAll() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.store = null;
            }
            table.clear();
        }
    }

    /**
     * The stored objects of a class that match, in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> find(Class<E> clazz, Predicate<RealmObject> matcher) {
        lock.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (RealmObject object : table(clazz)) {
                if (matcher.test(object)) {
                    rows.add((E) object);
                }
            }
            return rows;
        } finally {
            lock.unlock();
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /**
     * Reads a field, or a path through links such as "serviceOrder.id"; a null or deleted link
     * gives null.
     */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null || (object instanceof RealmObject && ((RealmObject) object).store == null)) {
                return null;
            }
            Field found = null;
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(name)) {
                    found = field;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Invalid field name: " + path);
            }
            object = get(found, object);
        }
        return object;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
