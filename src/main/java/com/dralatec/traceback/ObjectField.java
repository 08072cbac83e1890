package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field together with the object it is read from.
 */
public interface ObjectField<T> {
    Field getField();

    T getValue();
}
