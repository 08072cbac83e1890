/*
 * Holds the settings of one field search behind the FieldDefinition interface. configure sets
 * every setting except the ignored types in one call, while the nested builder sets only the type
 * and hands back the object it fills.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * The parameters of a field search (see TraceUtils.searchField and FieldFilter). By default it
 * looks for fields assignable to the type, with no modifier rules, in the class alone.
 */
final class FieldSearchParams implements FieldDefinition {
    private Class<?> typeToFind = Object.class;
    private int skipFields;
    private boolean exactType;
    private int modifiersToInclude;
    private int modifiersToExclude;
    /**
     * Final and never replaced: configure leaves it alone, and the getter returns this live set,
     * so types a caller adds stay in effect for later searches on the same object.
     */
    private final Set<Class<?>> typesToIgnore = new HashSet<>();
    private boolean searchInSuperclass;
    /**
     * -1 is the starting value until configure sets another, and the builder never changes it.
     */
    private int superLevelLimit = -1;

    /**
     * Overwrites seven settings in one go. There is no check between them, so a call with
     * exactType and searchInSuperclass both true is stored as given.
     */
    final void configure(Class<?> typeToFind, int skipFields, boolean exactType, int modifiersToInclude,
                         int modifiersToExclude, boolean searchInSuperclass, int superLevelLimit) {
        this.typeToFind = typeToFind;
        this.skipFields = skipFields;
        this.exactType = exactType;
        this.modifiersToInclude = modifiersToInclude;
        this.modifiersToExclude = modifiersToExclude;
        this.searchInSuperclass = searchInSuperclass;
        this.superLevelLimit = superLevelLimit;
    }

    @Override
    public Class<?> getTypeToFind() {
        return typeToFind;
    }

    @Override
    public int getSkipFields() {
        return skipFields;
    }

    @Override
    public boolean shouldSearchForExactType() {
        return exactType;
    }

    @Override
    public int getModifiersToInclude() {
        return modifiersToInclude;
    }

    @Override
    public int getModifiersToExclude() {
        return modifiersToExclude;
    }

    @Override
    public Set<Class<?>> getTypesToIgnore() {
        return typesToIgnore;
    }

    @Override
    public boolean shouldSearchInSuperclass() {
        return searchInSuperclass;
    }

    @Override
    public int getSuperLevelLimit() {
        return superLevelLimit;
    }

    static final class FieldSearchBuilder implements FieldDefinitionBuilder {
        private final FieldSearchParams params = new FieldSearchParams();

        @Override
        public FieldSearchBuilder setTypeToFind(Class<?> type) {
            params.typeToFind = type;
            return this;
        }

        @Override
        public FieldDefinition build() {
            // Returns the same instance every time, not a copy, so calling setTypeToFind again
            // after build changes a definition that was already handed out.
            return params;
        }
    }
}
