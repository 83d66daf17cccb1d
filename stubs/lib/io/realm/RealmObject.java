// Stand-in for the Realm library (its Android core cannot run on a JVM): base of the stored models, saved by Java serialization.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
