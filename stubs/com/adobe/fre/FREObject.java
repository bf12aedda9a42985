/*
 * Stand-in for the Adobe AIR runtime's FREObject: one value passed between ActionScript and Java.
 */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public int getAsInt() {
		// A value of another type throws ClassCastException here, where AIR throws
		// FRETypeMismatchException.
		return ((Number) value).intValue();
	}

	public String getAsString() {
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}
}
