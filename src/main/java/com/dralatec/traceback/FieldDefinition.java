package com.dralatec.traceback;

import java.util.Set;

/**
 * What a field search looks for: the type, how many matches to skip, the modifiers a field must
 * have and must not have, types to pass over, and how far up the superclasses to look.
 */
public interface FieldDefinition {
    Class<?> getTypeToFind();

    int getSkipFields();

    boolean shouldSearchForExactType();

    int getModifiersToInclude();

    int getModifiersToExclude();

    Set<Class<?>> getTypesToIgnore();

    boolean shouldSearchInSuperclass();

    int getSuperLevelLimit();
}
