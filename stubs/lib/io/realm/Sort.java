// Stand-in for the Realm library (not served from a registry for a JVM): the sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
