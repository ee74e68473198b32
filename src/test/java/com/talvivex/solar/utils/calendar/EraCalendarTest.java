/*
 * Checks EraCalendar's arithmetic, periods and checks on dates held as yyyyMMddHHmmss longs, plus
 * CalendarUtils' formatting of the current date.
 */
package com.talvivex.solar.utils.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.UtilsException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** A2: arithmetic on yyyyMMddHHmmss longs. */
public class EraCalendarTest {

	@Test
	public void adjustDateByExpression() {
		// Jan 31 + 1 month clamps to Feb 29 in leap 2024; -2d gives Jan 29; 1W adds 7 days to Feb
		// 7; Feb 29 + 1 year clamps to Feb 28, 2025.
		assertEquals(20240229120000L, EraCalendar.adjustDate(20240131120000L, "1M"));
		assertEquals(20240129120000L, EraCalendar.adjustDate(20240131120000L, "-2d"));
		assertEquals(20240207120000L, EraCalendar.adjustDate(20240131120000L, "1W"));
		assertEquals(20250228000000L, EraCalendar.adjustDate(20240229000000L, "1y"));
		// month-end mode: Feb 28 of a common year +1M gives Mar 31
		assertEquals(20230331000000L, EraCalendar.adjustDate(20230228000000L, "1M", 1, true));
		// Without month-end mode the day stays 28, giving Mar 28.
		assertEquals(20230328000000L, EraCalendar.adjustDate(20230228000000L, "1M", 1, false));
	}

	@Test(expected = UtilsException.class)
	public void loneUnitIsRejected() {
		// A unit with no count fails.
		EraCalendar.adjustDate(20240131120000L, "M");
	}

	@Test(expected = UtilsException.class)
	public void dayOutOfMonthIsRejected() {
		// Feb 2023 has 28 days, so day 30 is rejected rather than rolled into March.
		EraCalendar.long2Cal(20230230000000L);
	}

	@Test
	public void periodsDifferencesAndChecks() {
		// The 15th moves to the 20th, the end of its ten-day period; the 21st moves to month end,
		// the 29th in leap February; the time of day is kept.
		assertEquals(20240220103000L, EraCalendar.getTenDay(20240215103000L));
		assertEquals(20240229103000L, EraCalendar.getTenDay(20240221103000L));
		assertEquals(20240229000000L, EraCalendar.getMonthEnd(20240203000000L));
		// Jan 1 12:00 to Jan 3 13:00 counts 2 days; Sep 1988 to Apr 1990 is 19 months; reversed,
		// -19 months is -1 whole year.
		assertEquals(2, EraCalendar.getDifference(20240103130000L, 20240101120000L, EraCalType.date));
		assertEquals(19, EraCalendar.getDifference(19900401000000L, 19880901000000L, EraCalType.mon));
		assertEquals(-1, EraCalendar.getDifference(19880901000000L, 19900401000000L, EraCalType.year));
		// Jan 6, 2024 is a Saturday and Jan 7 a Sunday; 2100 is not leap, being divisible by 100
		// but not by 400.
		assertTrue(EraCalendar.isWeekEnd(20240106000000L));
		assertFalse(EraCalendar.isWorkingDay(20240107000000L));
		assertTrue(EraCalendar.isLeapYear(20240101000000L));
		assertFalse(EraCalendar.isLeapYear(21000101000000L));
		assertTrue(EraCalendar.isTenDay(20240229000000L));
		// 12:00 at GMT+08:00 is 04:00 GMT.
		assertEquals(20240101040000L, EraCalendar.adjustTimeZone(20240101120000L, "GMT+08:00", "GMT"));
		// no milliseconds of the current moment, so differences and compares are exact
		assertEquals(0, EraCalendar.long2Cal(20230101000010L).get(Calendar.MILLISECOND));
	}

	@Test
	public void calendarUtilsFormatsNow() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String got = CalendarUtils.getStringDate();
		// A later string is accepted in case the date changes between the two calls.
		assertTrue(got, got.equals(today) || got.compareTo(today) > 0);
		assertEquals(15, CalendarUtils.parseString().length());
	}
}
