// Stand-in for Realm's Realm (io.realm): the real library ships native Android libraries only.
// An in-memory store kept for the life of the app process (Realm.init starts it empty), one per
// configuration name, holding objects by class and by their "id" field. Only the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, Map<Object, Object>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, Map<Object, Object>> store;

    private Realm(Map<Class<?>, Map<Object, Object>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        stores.clear();
        defaultConfiguration = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, Map<Object, Object>> store = stores.get(configuration.name);
        if (store == null) {
            store = new HashMap<>();
            stores.put(configuration.name, store);
        }
        return new Realm(store);
    }

    /**
     * Results are a snapshot taken here; Realm's results are live and show later writes.
     */
    public <E> RealmQuery<E> where(Class<E> clazz) {
        synchronized (store) {
            Map<Object, Object> objects = store.get(clazz);
            RealmResults<E> results = new RealmResults<>();
            if (objects != null) {
                for (Object object : objects.values()) results.add(clazz.cast(object));
            }
            return new RealmQuery<>(results);
        }
    }

    /** Stores the object, replacing the stored one of its class with the same id. */
    public <E> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            Map<Object, Object> objects = store.get(object.getClass());
            if (objects == null) {
                objects = new LinkedHashMap<>();
                store.put(object.getClass(), objects);
            }
            Object key = primaryKey(object);
            // An object with no id is added under a new key; Realm throws for classes without a
            // primary key.
            objects.put(key == null ? new Object() : key, object);
            return object;
        }
    }

    /** A detached copy of a stored object: editing it changes nothing until it is stored again. */
    @SuppressWarnings("unchecked")
    public <E> E copyFromRealm(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    // Values are shared, not copied, so lists stay the same; Realm's copyFromRealm
                    // copies them deeply.
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(Class<?> clazz) {
        synchronized (store) {
            store.remove(clazz);
        }
    }

    /**
     * Writes work without it here; Realm throws when writing outside a transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Object primaryKey(Object object) {
        return fieldValue(object, "id");
    }
}
