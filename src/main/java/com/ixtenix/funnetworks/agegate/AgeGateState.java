/*
 * Lists the age gate outcomes with the integer codes that AgeGateInfo stores under
 * "ageGateResponse". getAgeGateStateByValue turns stored codes back into constants, and toString
 * gives the text used in logs.
 */
package com.ixtenix.funnetworks.agegate;

public enum AgeGateState {
	/**
	 * These codes are persisted, so renumbering them would reinterpret answers already stored.
	 */
	AGE_GATE_NEVER_USED(0),
	AGE_GATE_PASSED(1),
	AGE_GATE_FAILED(2),
	AGE_GATE_CANCELLED(3),
	AGE_GATE_FORCE_SHOW(4),
	AGE_GATE_GRID_LIMIT_PENDING(5);

	private final int mValue;

	private AgeGateState(int value)
	{
		mValue = value;
	}
	public int getValue()
	{
		return mValue;
	}
	/**
	 * Any code outside 0–4, including negatives, maps to GRID_LIMIT_PENDING, so the lookup never
	 * returns null.
	 */
	public static AgeGateState getAgeGateStateByValue(int value)
	{
		if (value == 0) {
			return AGE_GATE_NEVER_USED;
		} else if (value == 1) {
			return AGE_GATE_PASSED;
		} else if (value == 2) {
			return AGE_GATE_FAILED;
		} else if (value == 3) {
			return AGE_GATE_CANCELLED;
		} else if (value == 4) {
			return AGE_GATE_FORCE_SHOW;
		} else {
			return AGE_GATE_GRID_LIMIT_PENDING;
		}
	}

	public String toString() {
		switch (mValue) {
			case 0:
				return "Age Gate never used";
			case 1:
				return "Age Gate passed";
			case 2:
				return "Age Gate failed";
			case 3:
				return "Age Gate cancelled";
			case 4:
				return "Age Gate force show";
			case 5:
				return "Age Gate waiting for GRID age limit";
			default:
				return "Unknown state";
		}
	}
}
