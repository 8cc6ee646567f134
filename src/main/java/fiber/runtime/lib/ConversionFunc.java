/*
 * Static conversion helpers: the numeric ones accept a String, parsed as a double first, or any
 * Number, and throw IllegalArgumentException for anything else, null included. The character
 * helpers turn a list of characters into one string or into a list of one-character strings.
 */
package fiber.runtime.lib;

import java.util.ArrayList;
import java.util.List;

public class ConversionFunc {

    public static Integer toInteger(Object s) {
        if (s instanceof String) {
            // Fractions are truncated toward zero, so "3.7" gives 3; out-of-range values saturate
            // at the int limits, and unparsable text throws NumberFormatException.
            return Double.valueOf((String) s).intValue();
        } else if (s instanceof Number) {
            return ((Number) s).intValue();
        } else {
            throw new IllegalArgumentException("can not convert to integer");
        }
    }

    public static Long toLong(Object s) {
        if (s instanceof String) {
            // Going through double loses precision above 2^53: "9007199254740993" becomes
            // 9007199254740992.
            return Double.valueOf((String) s).longValue();
        } else if (s instanceof Number) {
            return ((Number) s).longValue();
        } else {
            throw new IllegalArgumentException("can not convert to long");
        }
    }

    public static Float toFloat(Object s) {
        if (s instanceof String) {
            return Double.valueOf((String) s).floatValue();
        } else if (s instanceof Number) {
            return ((Number) s).floatValue();
        } else {
            throw new IllegalArgumentException("can not convert to float");
        }
    }
    
    public static Double toDouble(Object s) {
        if (s instanceof String) {
            return Double.valueOf((String) s);
        } else if (s instanceof Number) {
            return ((Number) s).doubleValue();
        } else {
            throw new IllegalArgumentException("can not convert to double");
        }
    }

    public static String toString(Object value){
        // A null value throws NullPointerException.
        return value.toString();
    }

    public static String ConvertCharCollectionToString(List<Character> charCollection){
        StringBuilder sb = new StringBuilder(charCollection.size());
        for (Character character : charCollection) {
            // A null element appends the text null.
            sb.append(character);
        }

        return sb.toString();
    }

    public static List<String> ConvertCharCollectionToStringCollection(List<Character> charCollection){
        List<String> result = new ArrayList<>(charCollection.size());
        for (Character character : charCollection) {
            // A null element throws NullPointerException when unboxed for Character.toString.
            result.add(Character.toString(character));
        }

        return result;
    }
}
