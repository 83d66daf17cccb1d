// Stand-in for the Realm library (its Android core cannot run on a JVM): told after a commit that may have changed a result list.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
