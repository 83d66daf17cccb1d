// Stand-in for the Realm library (its Android core cannot run on a JVM): a live query result that re-runs when the store has changed.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private static final OrderedCollectionChangeSet CHANGES = new OrderedCollectionChangeSet() {
    };
    private final RealmQuery<E> query;
    private final List<Object> listeners = new ArrayList<>();
    private List<E> rows;
    private int ran = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        int version = Realm.version;
        if (version != ran) {
            rows = query.run();
            ran = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public void deleteAllFromRealm() {
        for (E e : new ArrayList<>(rows())) e.deleteFromRealm();
    }

    public void addChangeListener(final OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // Told on the looper of the thread that adds it, and only while it is still added.
        final Handler handler = new Handler(Looper.myLooper());
        Realm.listeners.put(listener, () -> handler.post(() -> {
            if (Realm.listeners.containsKey(listener)) listener.onChange(this, CHANGES);
        }));
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        for (Object listener : listeners) Realm.listeners.remove(listener);
        listeners.clear();
    }
}
