/*
 * Supplies the fields of a target through the owning PairTransform's agent, with true passed to
 * getFields, for the reflective listener search in findAdListener.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class ObjectFieldGetter implements FieldGetter {

    private PairTransform parent;

    ObjectFieldGetter(PairTransform parent) {
        this.parent = parent;
    }

    @Override
    public final Field[] get(Object target) {
        return parent.getAgent().getFields(target, true);
    }

}
