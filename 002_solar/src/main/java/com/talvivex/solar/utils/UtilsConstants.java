/*
 * Shared time-unit and calendar conversion factors, plus a colon character, as interface
 * constants.
 */
package com.talvivex.solar.utils;

public interface UtilsConstants {
	long NS_PER_MS_LONG = 1000 * 1000L;
	double NS_PER_MS_DOUBLE = 1000 * 1000D;
	int MS_PER_S_INT = 1000;
	long MS_PER_S_LONG = 1000L;
	int SEC_OF_MIN = 60;
	int SEC_OF_HOUR = 3600;
	int SEC_OF_DAY = 86400;
	int SEC_OF_WEEK = 60 * 60 * 24 * 7;
	int MON_OF_YEAR = 12;
	char COLON = ':';
}
