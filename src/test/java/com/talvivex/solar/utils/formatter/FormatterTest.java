/*
 * Fixes the output of the date, number and string formatters for given inputs. Dates arrive as
 * longs whose digits read yyyyMMddHHmmss. The locale-aware variants take a Locale and a pattern
 * from DatePatternString. Number formatters group thousands and choose decimals by currency, and
 * the string formatter pads to a fixed width and refuses input that is too long.
 */
package com.talvivex.solar.utils.formatter;

import static org.junit.Assert.assertEquals;

import com.talvivex.solar.SolarException;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;

/** A11: DateFormatter, DateI18NFormatter (+DatePatternString), number and string formatters. */
public class FormatterTest {

	@Test
	public void dates() {
		assertEquals("2024-01-05 07:08:09", DateFormatter.formatDateTime(20240105070809L));
		assertEquals("2024-01-05", DateFormatter.formatDate("2024-01-05 07:08:09"));
		// The same instant renders as 3/5/24 or 5/3/24, depending on whether the pattern puts the
		// month or the day first.
		assertEquals("3/5/24", DateI18NFormatter.toCustomDate(20240305083000L, Locale.US, DatePatternString.mdy_short.getPattern()));
		assertEquals("5/3/24", DateI18NFormatter.toCustomDate(20240305083000L, Locale.US, DatePatternString.dmy_short.getPattern()));
		assertEquals("8:30 AM", DateI18NFormatter.toCustomTime(20240305083000L, Locale.US, DatePatternString.hm_12.getPattern()));
		assertEquals("March 5, 2024", DateI18NFormatter.toLocalLongDate(20240305083000L, Locale.US));
		// Parsing back yields only the date part, 20240305, as a long.
		assertEquals(20240305L, DateI18NFormatter.fromLocalDate2Long("3/5/24", Locale.US, DatePatternString.mdy_short.getPattern()));
	}

	@Test
	public void numbersAndStrings() {
		assertEquals("1,234.50", NumberFormatter.formatAmountWithSplit("USD", 1234.5));
		// JPY prints with no decimals, so 1234.4 becomes 1234.
		assertEquals("1234", NumberFormatter.formatAmount("JPY", 1234.4));
		assertEquals("0042", NumberFormatter.formatInt(42, 4, FormatType.leftZero));
		// withoutDecPoint drops the point from 123.45, leaving five digits, which a leading space
		// pads to width 6.
		assertEquals(" 12345", NumberFormatter.formatDouble(new BigDecimal("123.45"), 6, 2, FormatType.withoutDecPoint));
		assertEquals("1.234,50", NumberI18NFormatter.formatAmountWithSplit(Locale.GERMANY, "EUR", 1234.5));
		// The input is trimmed before padding, so " ab " becomes "ab" plus two trailing spaces to
		// fill width 4.
		assertEquals("ab  ", StringFormatter.format(" ab ", 4, FormatType.rightSpace));
		assertEquals("00ab", StringFormatter.format("ab", 4, FormatType.leftZero));
		// A trailing minus sign moves to the front and the surrounding spaces are removed.
		assertEquals("-12", StringFormatter.formatNumStr(" 12- "));
	}

	@Test(expected = SolarException.class)
	public void tooLongStringRefused() {
		// Five characters cannot fit a width of four, so format throws SolarException rather than
		// cutting the string short.
		StringFormatter.format("abcde", 4, FormatType.leftSpace);
	}
}
