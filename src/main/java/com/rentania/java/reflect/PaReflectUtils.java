/*
 * Reflection helpers that find a field by name anywhere in the class chain, make it accessible,
 * and then read it or set it to an enum constant.
 */
package com.rentania.java.reflect;

import java.lang.reflect.Field;

public class PaReflectUtils {

	/**
	 * Reads the named field, declared on the object's class or one of its superclasses.
	 */
	public static Object getFieldObject(Object obj, String fieldName) throws Exception {
		Field field = findField(obj.getClass(), fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}

	/**
	 * Sets the named enum field to the constant of its own enum type called enumConstant.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setEnumField(Object obj, String enumConstant, String fieldName) throws Exception {
		Field field = findField(obj.getClass(), fieldName);
		field.setAccessible(true);
		// Uses the field's declared type as the enum class, and an unknown constant name throws
		// IllegalArgumentException.
		field.set(obj, Enum.valueOf((Class<Enum>) field.getType(), enumConstant));
	}

	private static Field findField(Class<?> cls, String fieldName) throws NoSuchFieldException {
		// Walks from the object's own class up to Object, and the nearest declaration wins, so a
		// subclass field hides a same-named superclass field. Private fields are found too.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
