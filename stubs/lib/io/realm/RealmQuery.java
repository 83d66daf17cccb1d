// Stand-in for the Realm library (its Android core cannot run on a JVM): a query over one model class, by public field name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Predicate<E>> tests = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return add(field, v -> !same(v, value));
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return add(field, v -> ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Field f = field(field);
        Comparator<E> c = Comparator.comparing(e -> (Comparable) get(f, e), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.ASCENDING ? c : c.reversed();
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        synchronized (Realm.store) {
            for (RealmObject o : Realm.rows(clazz)) {
                E e = clazz.cast(o);
                if (tests.stream().allMatch(t -> t.test(e))) rows.add(e);
            }
        }
        if (order != null) rows.sort(order);
        return rows;
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        Field f = field(field);
        tests.add(e -> test.test(get(f, e)));
        return this;
    }

    // Numbers match by value, so an int literal finds a long field.
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).longValue() == ((Number) b).longValue();
        return Objects.equals(a, b);
    }

    private Field field(String name) {
        try {
            // Only public fields are found here, unlike Realm, whose queries reach a model's
            // persisted fields whatever their access, so a private field with getters gives an
            // IllegalArgumentException in this stub.
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + name + " in " + clazz.getSimpleName());
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
