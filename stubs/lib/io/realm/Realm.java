// Stand-in for the Realm library (its Android core cannot run on a JVM): an in-memory object store, saved to a file at each commit.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    // The stored objects per model class; it is also the lock for reading and changing the lists.
    static final HashMap<Class<?>, ArrayList<RealmObject>> store = new HashMap<>();
    // Raised at every change, so live results know to re-run their query.
    static volatile int version;
    // Change listeners of live results, each with the task that posts it to its looper.
    static final Map<Object, Runnable> listeners = new ConcurrentHashMap<>();
    // One write transaction at a time, whatever the thread.
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static File file;

    /** Reads back the store saved in the app's files dir. */
    @SuppressWarnings("unchecked")
    public static void init(Context context) {
        synchronized (store) {
            file = new File(context.getFilesDir(), "default.realm");
            store.clear();
            listeners.clear();
            version++;
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    store.putAll((Map<Class<?>, ArrayList<RealmObject>>) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Realm getDefaultInstance() {
        if (file == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm();
    }

    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
        writeLock.lock();
    }

    public void commitTransaction() {
        try {
            synchronized (store) {
                version++;
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(store);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            for (Runnable listener : listeners.values()) listener.run();
        } finally {
            writeLock.unlock();
        }
    }

    /** Stores a copy of the object's fields and returns the stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        inTransaction();
        try {
            E copy = (E) object.getClass().getConstructor().newInstance();
            for (Field f : object.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(copy, f.get(object));
            }
            synchronized (store) {
                rows(copy.getClass()).add(copy);
                version++;
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void remove(RealmObject object) {
        inTransaction();
        synchronized (store) {
            rows(object.getClass()).remove(object);
            version++;
        }
    }

    private static void inTransaction() {
        if (!writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    // Callers hold the store's lock.
    static List<RealmObject> rows(Class<?> clazz) {
        ArrayList<RealmObject> rows = store.get(clazz);
        if (rows == null) store.put(clazz, rows = new ArrayList<>());
        return rows;
    }
}
