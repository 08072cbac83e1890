package com.dralatec.traceback;

/**
 * Tells whether a field found by a search is the one looked for.
 */
public interface ObjectFieldChecker {
    boolean check(ObjectField field);
}
