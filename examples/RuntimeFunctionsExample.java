/*
 * Checks that three arguments were given and turns both date strings into Dates through parse. It
 * then prints three dateDiff counts from the first date to the second, a dateAdd result formatted
 * with a fixed English pattern, two fields of the first date, and the third argument converted by
 * toInteger.
 */
import fiber.runtime.lib.ConversionFunc;
import fiber.runtime.lib.DateTimeFunc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the run-time functions that generated code calls: two dates (yyyy-mm-dd) and a number
 * as text in, one labelled line per function out.
 */
public class RuntimeFunctionsExample {

    public static void main(String[] args) {
        // With fewer than three arguments the program exits with status 1 before any parsing.
        if (args.length < 3) {
            System.out.println("usage: RuntimeFunctionsExample <yyyy-mm-dd> <yyyy-mm-dd> <number>");
            System.exit(1);
        }
        Date first = parse(args[0]);
        Date second = parse(args[1]);
        // Locale.US keeps the day and month names English whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy", Locale.US);

        System.out.println("days between:   " + DateTimeFunc.dateDiff("d", first, second));
        System.out.println("months between: " + DateTimeFunc.dateDiff("m", first, second));
        System.out.println("years between:  " + DateTimeFunc.dateDiff("yyyy", first, second));
        // The "w" part adds business days, so in the tests Wednesday 2024-01-10 plus 3 lands on
        // Monday 2024-01-15.
        System.out.println("3 business days after the first: "
                + format.format(DateTimeFunc.dateAdd("w", 3, first)));
        System.out.println("week of year:   " + DateTimeFunc.weekOfYear(first));
        System.out.println("quarter:        " + DateTimeFunc.datePart("q", first));
        System.out.println("as integer:     " + ConversionFunc.toInteger(args[2]));
    }

    /**
     * Splits on '-' with no checks, so a missing field throws ArrayIndexOutOfBoundsException and a
     * non-numeric one throws NumberFormatException; months are 1-based, and createDate reads the
     * fields as local midnight.
     */
    private static Date parse(String text) {
        String[] fields = text.split("-");
        return DateTimeFunc.createDate(Integer.valueOf(fields[0]), Integer.valueOf(fields[1]),
                Integer.valueOf(fields[2]), 0, 0, 0);
    }
}
