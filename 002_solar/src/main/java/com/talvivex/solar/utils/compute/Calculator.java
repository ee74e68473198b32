/*
 * Static arithmetic helpers over int, long, double, BigInteger and BigDecimal. The String and
 * double overloads only convert their arguments, using new BigDecimal/BigInteger for text and
 * BigDecimal.valueOf for doubles, and then delegate to the BigDecimal or BigInteger overload,
 * which does the work. Comparisons of doubles use the AS_ZERO tolerance instead of exact equality.
 * The divide and round methods that take a scale reject a negative scale by logging a warning and
 * throwing SolarException. No mutable state is kept, so calls may come in any order.
 */
package com.talvivex.solar.utils.compute;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.ExceptionInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class Calculator {

    private static final Log LOGGER = LogFactory.getLogger(Calculator.class);

    /**
     * Scale used by the divide overloads that take no scale; e.g. divide(1, 3) gives
     * 0.333333333333, twelve fractional digits rounded HALF_UP.
     */
    private static final int DEFAULT_SCALE = 12;
    /**
     * Tolerance of 1e-8 for double comparisons: differences smaller than this count as equal in
     * isEqual, compare, compareZero and absGreaterZero.
     */
    private static final double AS_ZERO = 0.00000001;

    /**
     * 加法(String)
     */
    public static BigDecimal add(String d1, String d2) {
        // new BigDecimal(String) throws NumberFormatException for text that is not a decimal
        // number, before any arithmetic is attempted; the same holds for every String overload
        // here.
        return add(new BigDecimal(d1), new BigDecimal(d2));
    }

    /**
     * 加法(double)
     */
    public static BigDecimal add(double d1, double d2) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
        // its binary expansion; add(0.1, 0.2) therefore returns 0.3.
        return add(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2));
    }

    /**
     * 加法(BigDecimal)
     */
    public static BigDecimal add(BigDecimal d1, BigDecimal d2) {
        // The result's scale is the larger of the two operand scales, e.g. 1.5 + 2.25 = 3.75.
        return d1.add(d2);
    }

    /**
     * 减法(String)
     */
    public static BigDecimal subtract(String d1, String d2) {
        return subtract(new BigDecimal(d1), new BigDecimal(d2));
    }

    /**
     * 减法(double)
     */
    public static BigDecimal subtract(double d1, double d2) {
        return subtract(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2));
    }

    /**
     * 减法(BigDecimal)
     */
    public static BigDecimal subtract(BigDecimal d1, BigDecimal d2) {
        return d1.subtract(d2);
    }

    /**
     * 乘法(String)
     */
    public static BigDecimal multiply(String d1, String d2) {
        return multiply(new BigDecimal(d1), new BigDecimal(d2));
    }

    /**
     * 乘法(double)
     */
    public static BigDecimal multiply(double d1, double d2) {
        return multiply(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2));
    }

    /**
     * 乘法(BigDecimal)
     */
    public static BigDecimal multiply(BigDecimal d1, BigDecimal d2) {
        // The result's scale is the sum of the operand scales, e.g. 1.5 * 2.25 = 3.375 with scale
        // 3.
        return d1.multiply(d2);
    }

    /**
     * 除法(String)<br>
     * 默认scale是12,舍入模式是四舍五入, 如果需要定制scale和舍入模式,请使用divide(z, z, int, RoundingMode)
     */
    public static BigDecimal divide(String d1, String d2) {
        return divide(new BigDecimal(d1), new BigDecimal(d2));
    }

    /**
     * 除法(double)<br>
     * 默认scale是12,舍入模式是四舍五入, 如果需要定制scale和舍入模式,请使用divide(z, z, int, RoundingMode)
     */
    public static BigDecimal divide(double d1, double d2) {
        return divide(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2));
    }

    /**
     * 除法(BigDecimal)<br>
     * 默认scale是12,舍入模式是四舍五入, 如果需要定制scale和舍入模式,请使用divide(z, z, int, RoundingMode)
     */
    public static BigDecimal divide(BigDecimal d1, BigDecimal d2) {
        // The quotient always has scale 12, e.g. 7 / 2 gives 3.500000000000; a zero divisor throws
        // ArithmeticException.
        return d1.divide(d2, DEFAULT_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * 除法(String)<br>
     * 默认舍入模式是四舍五入, 如果需要定制舍入模式,请使用divide(z, z, int, RoundingMode)
     */
    public static BigDecimal divide(String d1, String d2, int scale) {
        return divide(new BigDecimal(d1), new BigDecimal(d2), scale);
    }

    /**
     * 除法(double)<br>
     * 默认舍入模式是四舍五入, 如果需要定制舍入模式,请使用divide(z, z, int, RoundingMode)
     */
    public static BigDecimal divide(double d1, double d2, int scale) {
        return divide(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2), scale);
    }

    /**
     * 除法(BigDecimal)<br>
     * 默认舍入模式是四舍五入, 如果需要定制舍入模式,请使用divide(z, z, int, RoundingMode)<br>
     * eg:7.00/3.00=2.33
     */
    public static BigDecimal divide(BigDecimal d1,BigDecimal d2,int scale) throws SolarException {
        // BigDecimal.divide itself would accept a negative scale, so the check is made here,
        // logging the warning before the exception.
        if (scale<0) {
            LOGGER.warn("scale必须大于等于0");
            throw new SolarException(ExceptionInfo.scale_should_greater_than_0.name());
        }
        // HALF_UP rounds ties away from zero: -7.005 / 1 at scale 2 gives -7.01.
        return d1.divide(d2,scale,RoundingMode.HALF_UP);
    }

    /**
     * 除法(String)
     */
    public static BigDecimal divide(String d1, String d2, RoundingMode roundMode) {
        return divide(new BigDecimal(d1), new BigDecimal(d2), roundMode);
    }

    /**
     * 除法(double)
     */
    public static BigDecimal divide(double d1, double d2, RoundingMode roundMode) {
        return divide(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2), roundMode);
    }

    /**
     * 除法(BigDecimal)
     */
    public static BigDecimal divide(BigDecimal d1, BigDecimal d2, RoundingMode roundMode) {
        // With RoundingMode.UNNECESSARY this throws ArithmeticException whenever the quotient
        // needs more than 12 decimals, e.g. 1 / 3.
        return d1.divide(d2, DEFAULT_SCALE, roundMode);
    }

    /**
     * 除法(String)
     */
    public static BigDecimal divide(String d1, String d2, int scale, RoundingMode roundMode) {
        return divide(new BigDecimal(d1), new BigDecimal(d2), scale, roundMode);
    }

    /**
     * 除法(double)
     */
    public static BigDecimal divide(double d1, double d2, int scale, RoundingMode roundMode) {
        return divide(BigDecimal.valueOf(d1), BigDecimal.valueOf(d2), scale, roundMode);
    }

    /**
     * 除法(BigDecimal)
     */
    public static BigDecimal divide(BigDecimal d1, BigDecimal d2, int scale, RoundingMode roundMode) throws SolarException {
        if (scale<0) {
            LOGGER.warn("scale必须大于等于0");
            throw new SolarException(ExceptionInfo.scale_should_greater_than_0.name());
        }
        return d1.divide(d2, scale, roundMode);
    }

    /**
     * 判断两个double是否相等
     * 
     * @param d1
     * @param d2
     */
    public static boolean isEqual(double d1, double d2) {
        // NaN on either side makes the test false; otherwise e.g. 0.1 + 0.2 and 0.3 differ by
        // about 5.6e-17 and are reported equal.
        if (Math.abs(d1 - d2) < AS_ZERO)
            return true;
        return false;
    }
    
    /**
     * 判断两个BigDecimal是否相等
     * 
     * @param d1
     * @param d2
     */
    public static boolean isEqual(BigDecimal d1, BigDecimal d2) {
        // equals also compares scale, so 2.0 and 2.00 are not equal here, although compare(2.0,
        // 2.00) returns 0.
        return d1.equals(d2);
    }

    /**
     * 判断绝对值是否大于0
     * 
     * @param d
     */
    public static boolean absGreaterZero(double d) {
        // Because compareZero applies the 1e-8 tolerance, a magnitude such as 5e-9 counts as zero
        // and gives false.
        int result = compareZero(Math.abs(d));
        if (result == 1)
            return true;
        return false;
    }

    /**
     * 判断绝对值是否大于0<br>
     * d.abs()
     * 
     * @param d
     */
    public static boolean absGreaterZero(BigDecimal d) {
        // Exact check through compareTo: any nonzero value, however small, gives true; 0.00 gives
        // false.
        int result = compareZero(d.abs());
        if (result == 1)
            return true;
        return false;
    }

    /**
     * 对比ZERO(double)
     * 
     * @param d
     */
    public static int compareZero(double d) {
        return compare(d, 0);
    }

    /**
     * 对比ZERO(BigDecimal)
     * 
     * @param d
     */
    public static int compareZero(BigDecimal d) {
        return compare(d, BigDecimal.ZERO);
    }

    /**
     * 对比(double)
     * 
     * @param d1
     * @param d2
     */
    public static int compare(double d1, double d2) {
        // A nonzero result needs a gap larger than 1e-8, so compare(1.000000005, 1.0) is 0; if
        // either value is NaN both tests fail and 0 is returned.
        if (d1 - d2 > Calculator.AS_ZERO) {
            return 1;
        } else if (d2 - d1 > Calculator.AS_ZERO) {
            return -1;
        }
        return 0;
    }

    /**
     * 对比(BigDecimal)
     * 
     * @param d1
     * @param d2
     */
    public static int compare(BigDecimal d1, BigDecimal d2) {
        // compareTo ignores scale and yields -1, 0 or 1, e.g. 2.0 against 2.00 gives 0.
        return d1.compareTo(d2);
    }

    /**
     * 四舍五入(double)
     * 
     * @param d
     * @param scale
     */
    public static double round(double d, int scale) throws SolarException {
        if(scale<0)
        {
            LOGGER.warn("scale必须大于等于0");
            throw new SolarException(ExceptionInfo.scale_should_greater_than_0.name());
        }
        // Scales d up by 10^scale, rounds to a long with Math.round (ties toward positive
        // infinity) and scales back: round(3.14159, 2) goes 314.159, 314, 3.14. Negative ties
        // differ from the BigDecimal overload: round(-0.125, 2) gives -0.12. Products beyond the
        // long range are clamped by Math.round.
        double v = Math.pow(10, scale);
        return Math.round(d * v) / v;
    }

    /**
     * 四舍五入(BigDecimal)
     * 
     * @param d
     * @param scale
     */
    public static BigDecimal round(BigDecimal d, int scale) throws SolarException {
        if(scale<0)
        {
            LOGGER.warn("scale必须大于等于0");
            throw new SolarException(ExceptionInfo.scale_should_greater_than_0.name());
        }
        // setScale with HALF_UP rounds ties away from zero, so -0.125 at scale 2 becomes -0.13; a
        // scale larger than d's pads with zeros.
        return d.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * 加法(int)
     */
    public static int addInt(int i1, int i2) {
        // Plain int arithmetic: overflow wraps silently, e.g. Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return i1 + i2;
    }

    /**
     * 加法(long)
     */
    public static long addLong(long l1, long l2) {
        return l1 + l2;
    }

    /**
     * 加法(String)
     */
    public static BigInteger addInt(String i1, String i2) throws NumberFormatException {
        // BigInteger parsing throws NumberFormatException for text that is not a whole number,
        // such as "1.5".
        return addInt(new BigInteger(i1), new BigInteger(i2));
    }

    /**
     * 加法(BigInteger)
     */
    public static BigInteger addInt(BigInteger i1, BigInteger i2) {
        return i1.add(i2);
    }

    /**
     * 减法(int)
     */
    public static int subtractInt(int i1, int i2) {
        return i1 - i2;
    }

    /**
     * 减法(long)
     */
    public static long subtractLong(long l1, long l2) {
        return l1 - l2;
    }

    /**
     * 减法(String)
     */
    public static BigInteger subtractInt(String i1, String i2) throws NumberFormatException {
        return subtractInt(new BigInteger(i1), new BigInteger(i2));
    }

    /**
     * 减法(BigInteger)
     */
    public static BigInteger subtractInt(BigInteger i1, BigInteger i2) {
        return i1.subtract(i2);
    }

    /**
     * 乘法(int)
     */
    public static int multiplyInt(int i1, int i2) {
        // Overflow wraps without error: 65536 * 65536 gives 0, because 2^32 does not fit in an
        // int.
        return i1 * i2;
    }

    /**
     * 乘法(long)
     */
    public static long multiplyLong(long l1, long l2) {
        return l1 * l2;
    }

    /**
     * 乘法(String)
     */
    public static BigInteger multiplyInt(String i1, String i2) throws NumberFormatException {
        return multiplyInt(new BigInteger(i1), new BigInteger(i2));
    }

    /**
     * 乘法(BigInteger)
     */
    public static BigInteger multiplyInt(BigInteger i1, BigInteger i2) {
        return i1.multiply(i2);
    }

    /**
     * 除法(int)
     */
    public static int divideInt(int i1, int i2) {
        // Integer division truncates toward zero (-7 / 2 is -3), and a zero divisor throws
        // ArithmeticException.
        return i1 / i2;
    }

    /**
     * 除法(long)
     */
    public static long divideLong(long l1, long l2) {
        return l1 / l2;
    }

    /**
     * 除法(int)
     */
    public static double divideIntAsDouble(int i1, int i2) {
        // Multiplying by 1.0 first makes the division floating point, so 7 / 2 gives 3.5; a zero
        // divisor yields Infinity or NaN instead of throwing.
        return 1.0 * i1 / i2;
    }

    /**
     * 除法(long)
     */
    public static double divideLongAsDouble(long l1, long l2) {
        return 1.0 * l1 / l2;
    }

    /**
     * 除法(String)
     */
    public static BigInteger divideInt(String i1, String i2) throws NumberFormatException {
        return divideInt(new BigInteger(i1), new BigInteger(i2));
    }

    /**
     * 除法(BigInteger)
     */
    public static BigInteger divideInt(BigInteger i1, BigInteger i2) {
        // Truncates toward zero like int division; a zero divisor throws ArithmeticException.
        return i1.divide(i2);
    }

    /**
     * 除法(判断被除数能否被除数整除)<br>
     * 2不能被1.8整除
     * 
     * @param d1
     *            被除数
     * @param d2
     *            除数
     */
    public static boolean isDivisor(double d1, double d2) {
        // valueOf keeps the decimal text of each double, so 2 and 1.8 are tested as exact
        // decimals.
        BigDecimal dm1 = BigDecimal.valueOf(d1);
        BigDecimal dm2 = BigDecimal.valueOf(d2);
        return isDivisor(dm1, dm2);
    }

    /**
     * 除法(判断被除数能否被除数整除)
     * 
     * @param dm1
     *            被除数
     * @param dm2
     *            除数
     */
    public static boolean isDivisor(BigDecimal dm1, BigDecimal dm2) {
        if(dm1 == null || dm2 == null) {
            throw new IllegalArgumentException();
        }
        // divideAndRemainder takes an integer quotient: 2 / 1.8 leaves remainder 0.2, giving
        // false, while 3.6 / 1.8 leaves 0.0, which compareTo treats as zero, giving true. A zero
        // divisor throws ArithmeticException.
        BigDecimal[] results = dm1.divideAndRemainder(dm2);
        if (results[1].compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        return false;
    }

}
