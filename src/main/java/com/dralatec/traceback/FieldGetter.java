package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * Lists the fields of an object to look through.
 */
public interface FieldGetter {
    Field[] get(Object target);
}
