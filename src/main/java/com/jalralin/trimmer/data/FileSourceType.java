/*
 * Two kinds of file source: the default one and the main page.
 */
package com.jalralin.trimmer.data;

public enum FileSourceType {
	DEFAULT, MAIN_PAGE
}
