// Stand-in for the Realm library (its Android core cannot run on a JVM): an ordered list of stored objects.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
