/*
 * Pins down the results of Calculator's helpers: exact decimal sums of doubles, default and
 * explicit division scales, rounding modes, and comparing BigDecimal values by number or by
 * equals. A negative scale must raise SolarException.
 */
package com.talvivex.solar.utils.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.SolarException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.junit.Test;

/** A9: BigDecimal/BigInteger/int/long arithmetic, rounding and comparison. */
public class CalculatorTest {

	@Test
	public void arithmetic() {
		assertEquals(new BigDecimal("0.3"), Calculator.add(0.1, 0.2));
		assertEquals(new BigDecimal("1.5"), Calculator.subtract("2", "0.5"));
		assertEquals(new BigDecimal("0.06"), Calculator.multiply(0.2, 0.3));
		// With no scale given, 7/3 comes back with twelve decimal places, while scale 2 turns 2/3
		// into 0.67 and RoundingMode.DOWN cuts 7/3 to 2.33.
		assertEquals(new BigDecimal("2.333333333333"), Calculator.divide("7", "3"));
		assertEquals(new BigDecimal("0.67"), Calculator.divide("2", "3", 2));
		assertEquals(new BigDecimal("2.33"), Calculator.divide("7", "3", 2, RoundingMode.DOWN));
		assertEquals(new BigInteger("100000000000000000000"), Calculator.multiplyInt("10000000000", "10000000000"));
		// -7/2 gives -3, not -4, so integer division truncates toward zero.
		assertEquals(-3, Calculator.divideInt(-7, 2));
		assertEquals(3.5, Calculator.divideIntAsDouble(7, 2), 0);
		assertEquals(5L, Calculator.addLong(2, 3));
		assertEquals(3.14, Calculator.round(3.14159, 2), 0);
		// -2.5 at scale 0 becomes -3, so a half rounds away from zero here.
		assertEquals(new BigDecimal("-3"), Calculator.round(new BigDecimal("-2.5"), 0));
		assertEquals(0, Calculator.compare(new BigDecimal("2.0"), new BigDecimal("2.00")));
		// compare treats 2.0 and 2.00 as equal, but isEqual reports false, so isEqual also tells
		// the scales apart.
		assertFalse(Calculator.isEqual(new BigDecimal("2.0"), new BigDecimal("2.00")));
		assertTrue(Calculator.isEqual(0.1 + 0.2, 0.3));
		// 4.5 is exactly three times 1.5, while 2 divided by 1.8 leaves a remainder.
		assertTrue(Calculator.isDivisor(4.5, 1.5));
		assertFalse(Calculator.isDivisor(2, 1.8));
	}

	@Test(expected = SolarException.class)
	public void negativeScaleRefused() {
		Calculator.divide("1", "3", -1);
	}
}
