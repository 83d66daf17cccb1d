// Stand-in for the Realm library (its Android core cannot run on a JVM): what changed in a result list; the app reads nothing from it.
package io.realm;

public interface OrderedCollectionChangeSet {
}
