/*
 * Searches an object graph level by level. Each object is visited once, tracked by identity, and
 * the first field of the current level that the checker accepts is returned. The values of
 * non-primitive fields whose declared type is in an allowed package make up the next level, until
 * the depth budget runs out.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes ObjectFields, and finds one inside an object graph: a breadth-first walk over the fields
 * the getter lists, down to the given depth, returning the first field the checker accepts. Only
 * fields whose type lies in one of the given package prefixes are walked into (all, if the
 * list is empty); with recursive false only the object's own fields are checked.
 */
final class ObjectFieldFactory {

    /**
     * Binds a field to the object it is read from. The constructor makes the field accessible, so
     * private fields can be read too.
     */
    static final class Wrapped<T> implements ObjectField<T> {
        private final Field field;
        private final Object target;

        Wrapped(Field field, Object target) {
            this.field = field;
            this.target = target;
            field.setAccessible(true);
        }

        @Override
        public Field getField() {
            return field;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue() {
            try {
                // Static fields are read with a null receiver, so the value is the same whatever
                // target was given.
                return (T) field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
            } catch (IllegalAccessException e) {
                // A failed read gives null, which the walk treats as a value that is skipped.
                return null;
            }
        }
    }

    final <T> ObjectField<T> wrapField(Field field, Object target) {
        return new Wrapped<>(field, target);
    }

    final <T> ObjectField<T> findField(Object target, ObjectFieldChecker checker, FieldGetter getter,
                                       List<String> packages, int depth, boolean recursive) {
        // Identity and not equals, so two distinct but equal objects are both visited and a cycle
        // back to an object already seen ends there.
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        // With recursive false the budget is 0: only the target's own fields are checked and
        // nothing is queued.
        return find(target, checker, getter, packages, recursive ? depth : 0, seen);
    }

    private <T> ObjectField<T> find(Object target, ObjectFieldChecker checker, FieldGetter getter,
                                    List<String> packages, int depth, Map<Object, Boolean> seen) {
        List<Object> level = new ArrayList<>();
        level.add(target);
        // d is the number of levels still to go down. With depth 1, the target's fields are
        // checked at d=1 and its children are queued; at d=0 the children's fields are checked but
        // not expanded, and the loop ends on an empty level.
        for (int d = depth; !level.isEmpty(); d--) {
            List<Object> next = new ArrayList<>();
            for (Object current : level) {
                // put returns the earlier mapping, so a non-null result means this object was
                // already visited.
                if (current == null || seen.put(current, Boolean.TRUE) != null) {
                    continue;
                }
                Field[] fields = getter.get(current);
                for (Field field : fields) {
                    // Candidates are checked in the order the getter returns them, and the first
                    // match wins.
                    ObjectField<T> candidate = new Wrapped<>(field, current);
                    if (checker.check(candidate)) {
                        return candidate;
                    }
                }
                if (d <= 0) {
                    continue;
                }
                for (Field field : fields) {
                    // The package test uses the field's declared type, not the runtime class of
                    // its value.
                    if (field.getType().isPrimitive() || !inPackages(field.getType(), packages)) {
                        continue;
                    }
                    // The value may be null; it is queued anyway and skipped when its level is
                    // processed.
                    next.add(new Wrapped<Object>(field, current).getValue());
                }
            }
            level = next;
        }
        return null;
    }

    private static boolean inPackages(Class<?> type, List<String> packages) {
        // Both null and an empty list let every non-primitive type through.
        if (packages == null || packages.isEmpty()) {
            return true;
        }
        for (String prefix : packages) {
            if (type.getName().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
