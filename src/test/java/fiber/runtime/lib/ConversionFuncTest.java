/*
 * Checks that ConversionFunc turns numeric strings and boxed numbers of any width into Integer,
 * Long, Float and Double. It also checks that fractions in strings are cut toward zero and that
 * Character lists become strings. Non-numeric strings throw NumberFormatException, while other
 * types and null throw IllegalArgumentException, except toString, which throws
 * NullPointerException on null.
 */
package fiber.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tests of the runtime conversions, run in UTC with Locale.US.
 */
public class ConversionFuncTest {

    /**
     * The FixedZoneAndLocale rule sets UTC and Locale.US before each test and puts the old
     * defaults back after it.
     */
    @Rule
    public final FixedZoneAndLocale zoneAndLocale = new FixedZoneAndLocale();

    @Test
    public void convertsFromStringsAndNumbers() {
        assertEquals(Integer.valueOf(42), ConversionFunc.toInteger("42"));
        // A Long source is accepted by toInteger, just as an int source is by toLong.
        assertEquals(Integer.valueOf(42), ConversionFunc.toInteger(42L));
        // Five billion is above the int range, so this shows toLong keeps the full value.
        assertEquals(Long.valueOf(5000000000L), ConversionFunc.toLong("5000000000"));
        assertEquals(Long.valueOf(42), ConversionFunc.toLong(42));
        assertEquals(Float.valueOf(1.5f), ConversionFunc.toFloat("1.5"));
        // 1.5 and 2.25 are exact in both float and double, so equality holds across the width
        // change.
        assertEquals(Float.valueOf(1.5f), ConversionFunc.toFloat(1.5d));
        assertEquals(Double.valueOf(2.25), ConversionFunc.toDouble("2.25"));
        assertEquals(Double.valueOf(2.25), ConversionFunc.toDouble(2.25f));
        assertEquals("12", ConversionFunc.toString(12));
    }

    @Test
    public void convertsCharacterListsToStrings() {
        List<Character> chars = Arrays.asList('a', 'b', 'c');
        // The characters are joined in list order, and the second call turns each into a
        // one-character string.
        assertEquals("abc", ConversionFunc.ConvertCharCollectionToString(chars));
        assertEquals(Arrays.asList("a", "b", "c"),
                ConversionFunc.ConvertCharCollectionToStringCollection(chars));
    }

    @Test
    public void stringsWithAFractionAreTruncated() {
        // The fraction is dropped toward zero, so "-3.7" gives -3, not -4.
        assertEquals(Integer.valueOf(3), ConversionFunc.toInteger("3.7"));
        assertEquals(Long.valueOf(-3), ConversionFunc.toLong("-3.7"));
    }

    @Test
    public void nonNumericStringsThrowNumberFormatException() {
        assertThrows(NumberFormatException.class, () -> ConversionFunc.toInteger("abc"));
        assertThrows(NumberFormatException.class, () -> ConversionFunc.toLong("abc"));
        assertThrows(NumberFormatException.class, () -> ConversionFunc.toFloat("abc"));
        assertThrows(NumberFormatException.class, () -> ConversionFunc.toDouble("abc"));
    }

    @Test
    public void neitherStringNorNumberThrowsIllegalArgumentException() {
        // Null is handled like an unsupported type here, giving IllegalArgumentException rather
        // than NullPointerException.
        for (Object value : new Object[] {new Object(), null}) {
            assertThrows(IllegalArgumentException.class, () -> ConversionFunc.toInteger(value));
            assertThrows(IllegalArgumentException.class, () -> ConversionFunc.toLong(value));
            assertThrows(IllegalArgumentException.class, () -> ConversionFunc.toFloat(value));
            assertThrows(IllegalArgumentException.class, () -> ConversionFunc.toDouble(value));
        }
    }

    @Test
    public void toStringOfNullThrowsNullPointerException() {
        // Unlike the numeric conversions, toString lets null fail with NullPointerException.
        assertThrows(NullPointerException.class, () -> ConversionFunc.toString(null));
    }
}
