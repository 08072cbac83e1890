/*
 * setTypeToFind returns the builder itself, so setting the type and calling build fit in one
 * expression.
 */
package com.dralatec.traceback;

/**
 * Builds a FieldDefinition.
 */
public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder setTypeToFind(Class<?> type);

    FieldDefinition build();
}
