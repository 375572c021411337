/*
 * Describes items that expose an ordinal and a name resource id.
 */
package com.evvatro.driver;

public interface OptionsItemBase {
	int getOrdinal();
	int getResName();
}
