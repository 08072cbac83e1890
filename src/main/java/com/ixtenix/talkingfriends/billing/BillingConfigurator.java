package com.ixtenix.talkingfriends.billing;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills billing settings from the app's resources: each public field of the settings class takes
 * the resource named "billing_" + the field's name (a string for a String field, a bool for a
 * boolean one). A field without its resource keeps its default.
 */
public class BillingConfigurator {

	public static <T> T setUpBillingPreferences(Context context, Class<T> preferencesClass) {
		T preferences;
		try {
			preferences = preferencesClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create " + preferencesClass.getName(), e);
		}
		Resources res = context.getResources();
		for (Field field : preferencesClass.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			String name = "billing_" + field.getName();
			try {
				if (field.getType() == String.class) {
					int id = res.getIdentifier(name, "string", context.getPackageName());
					if (id != 0) {
						field.set(preferences, res.getString(id));
					}
				} else if (field.getType() == boolean.class) {
					int id = res.getIdentifier(name, "bool", context.getPackageName());
					if (id != 0) {
						field.setBoolean(preferences, res.getBoolean(id));
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("cannot set " + name, e);
			}
		}
		return preferences;
	}
}
