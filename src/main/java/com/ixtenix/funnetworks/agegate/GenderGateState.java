/*
 * Gender codes that AgeGateInfo persists under "ageGateGender". UNDEFINED is never written; it is
 * represented by removing the key and read back through the default.
 */
package com.ixtenix.funnetworks.agegate;

public enum GenderGateState {
    GENDER_GATE_UNDEFINED(0),
    GENDER_GATE_MALE(1),
    GENDER_GATE_FEMALE(2);

    private final int mValue;

    private GenderGateState(int value)
    {
        mValue = value;
    }
    public int getValue()
    {
        return mValue;
    }
    /**
     * Codes such as 3 or -1 yield UNDEFINED, so the lookup never returns null.
     */
    public static GenderGateState getGenderGateStateByValue(int value)
    {
        if (value == 0) {
            return GENDER_GATE_UNDEFINED;
        } else if (value == 1) {
            return GENDER_GATE_MALE;
        } else if (value == 2) {
            return GENDER_GATE_FEMALE;
        } else {
            return GENDER_GATE_UNDEFINED;
        }
    }

    public String toString() {
        switch (mValue) {

            case 0:
                return "Undefined";
            case 1:
                return "Male";
            case 2:
                return "Female";
            default:
                return "Undefined";
        }
    }
}
