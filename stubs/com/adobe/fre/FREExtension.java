/*
 * Stand-in for the Adobe AIR runtime's FREExtension: the entry class the runtime loads.
 */
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String type);

	void dispose();

	void initialize();
}
