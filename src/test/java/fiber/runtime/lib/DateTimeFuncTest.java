/*
 * Checks each DateTimeFunc function against hand-worked or java.time values. Expected dates are
 * built with the local and day helpers, which read the JVM default zone when they run. Tests that
 * switch to New York therefore call TimeZone.setDefault before building any date. The rule puts
 * the zone and locale back after each test, so one test's zone never reaches the next. Several
 * tests pin down edge behaviour: daylight saving, truncation toward zero, what each function
 * returns for null, and week counting.
 */
package fiber.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tests of the built-in date/time functions. Each test runs in UTC with Locale.US unless it sets
 * America/New_York for a daylight-saving or zone rule; expected values come from java.time.
 */
public class DateTimeFuncTest {

	/**
	 * A zone with daylight saving, used where local and UTC fields or elapsed and calendar time
	 * differ.
	 */
	private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

	@Rule
	public final FixedZoneAndLocale zoneAndLocale = new FixedZoneAndLocale();

	/** The instant of the given wall-clock time in the default time zone. */
	private static Date local(int year, int month, int day, int hour, int minute) {
		// Uses ZoneId.systemDefault at call time, so the result changes with any earlier
		// TimeZone.setDefault in the same test.
		return Date.from(LocalDateTime.of(year, month, day, hour, minute)
				.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static Date day(int year, int month, int day) {
		return local(year, month, day, 0, 0);
	}

	@Test
	public void createDateReadsFieldsInLocalTimeAndCreateDateUTCInUTC() {
		// This must come before createDate, which reads its fields in the default zone.
		TimeZone.setDefault(NEW_YORK);
		LocalDateTime fields = LocalDateTime.of(2024, 3, 15, 10, 20, 30);
		assertEquals(Date.from(fields.atZone(ZoneId.of("America/New_York")).toInstant()),
				DateTimeFunc.createDate(2024, 3, 15, 10, 20, 30));
		assertEquals(Date.from(fields.toInstant(ZoneOffset.UTC)),
				DateTimeFunc.createDateUTC(2024, 3, 15, 10, 20, 30));
		// The seventh argument is milliseconds: 7 becomes 7,000,000 nanoseconds in the expected
		// instant.
		assertEquals(Date.from(fields.plusNanos(7000000).toInstant(ZoneOffset.UTC)),
				DateTimeFunc.createDateUTC(2024, 3, 15, 10, 20, 30, 7));
		assertEquals(Date.from(fields.plusNanos(7000000).atZone(ZoneId.of("America/New_York"))
				.toInstant()), DateTimeFunc.createDate(2024, 3, 15, 10, 20, 30, 7));
	}

	@Test
	public void dateAddAddsUnitsOfThePart() {
		Date date = local(2024, 1, 25, 10, 30);
		assertEquals(local(2026, 1, 25, 10, 30), DateTimeFunc.dateAdd("yyyy", 2, date));
		// Thirteen months from 2024-01-25 is 2025-02-25, with the time of day kept.
		assertEquals(local(2025, 2, 25, 10, 30), DateTimeFunc.dateAdd("m", 13, date));
		assertEquals(local(2024, 2, 4, 10, 30), DateTimeFunc.dateAdd("d", 10, date));
		// "ww" adds whole weeks: 2 weeks is 14 days, so January 25 becomes February 8.
		assertEquals(local(2024, 2, 8, 10, 30), DateTimeFunc.dateAdd("ww", 2, date));
		// A negative count moves back across midnight: 10:30 minus 12 hours is 22:30 the day
		// before.
		assertEquals(local(2024, 1, 24, 22, 30), DateTimeFunc.dateAdd("h", -12, date));
		assertEquals(local(2024, 1, 25, 11, 15), DateTimeFunc.dateAdd("n", 45, date));
		// 90 seconds is 90,000 ms; "l" adds plain milliseconds.
		assertEquals(new Date(date.getTime() + 90000), DateTimeFunc.dateAdd("s", 90, date));
		assertEquals(new Date(date.getTime() + 1500), DateTimeFunc.dateAdd("l", 1500, date));
	}

	@Test
	public void dateCompareOrdersTwoDates() {
		Date earlier = day(2024, 1, 1);
		Date later = day(2024, 1, 2);
		// The result is -1, 0 or 1, not a signed distance.
		assertEquals(Integer.valueOf(-1), DateTimeFunc.dateCompare(earlier, later));
		assertEquals(Integer.valueOf(0), DateTimeFunc.dateCompare(earlier, day(2024, 1, 1)));
		assertEquals(Integer.valueOf(1), DateTimeFunc.dateCompare(later, earlier));
	}

	@Test
	public void dateDiffMeasuresInTheUnitOfThePart() {
		Date from = local(2024, 1, 1, 0, 0);
		Date to = local(2024, 1, 15, 6, 30);
		// 14 days 6 h 30 min is 20,550 minutes, or 1,233,000,000 ms.
		long millis = (14L * 24 * 60 + 6 * 60 + 30) * 60 * 1000;
		assertEquals(Long.valueOf(millis), DateTimeFunc.dateDiff("l", from, to));
		assertEquals(Long.valueOf(millis / 1000), DateTimeFunc.dateDiff("s", from, to));
		assertEquals(Long.valueOf(14 * 24 * 60 + 6 * 60 + 30), DateTimeFunc.dateDiff("n", from, to));
		// 342 whole hours; the leftover 30 minutes is dropped.
		assertEquals(Long.valueOf(14 * 24 + 6), DateTimeFunc.dateDiff("h", from, to));
		assertEquals(Long.valueOf(14), DateTimeFunc.dateDiff("d", from, to));
		// "y" counts days, the same as "d".
		assertEquals(Long.valueOf(14), DateTimeFunc.dateDiff("y", from, to));
		// 14 days is exactly 2 weeks.
		assertEquals(Long.valueOf(2), DateTimeFunc.dateDiff("ww", from, to));
	}

	@Test
	public void datePartReturnsEachPartOfADate() {
		// Under the rule's UTC default, local and UTC fields of this instant match.
		Date date = Date.from(Instant.parse("2024-08-15T13:45:30.250Z"));
		assertEquals(Integer.valueOf(2024), DateTimeFunc.datePart("yyyy", date));
		assertEquals(Integer.valueOf(3), DateTimeFunc.datePart("q", date));
		assertEquals(Integer.valueOf(8), DateTimeFunc.datePart("m", date));
		// Day of year: 31+29+31+30+31+30+31 = 213 days before August, plus 15 gives 228.
		assertEquals(Integer.valueOf(228), DateTimeFunc.datePart("y", date));
		assertEquals(Integer.valueOf(15), DateTimeFunc.datePart("d", date));
		// Thursday is 5, so days are numbered from Sunday as 1.
		assertEquals(Integer.valueOf(5), DateTimeFunc.datePart("w", date));
		// Weeks start on Sunday and week 1 holds January 1, so week 2 starts on Sunday 2024-01-07
		// and August 15, 221 days later, falls in week 2 + 31 = 33.
		assertEquals(Integer.valueOf(33), DateTimeFunc.datePart("ww", date));
		assertEquals(Integer.valueOf(13), DateTimeFunc.datePart("h", date));
		assertEquals(Integer.valueOf(45), DateTimeFunc.datePart("n", date));
		assertEquals(Integer.valueOf(30), DateTimeFunc.datePart("s", date));
		assertEquals(Integer.valueOf(250), DateTimeFunc.datePart("l", date));
		assertEquals(Integer.valueOf(3), DateTimeFunc.datePartUTC("q", date));
		assertEquals(Integer.valueOf(8), DateTimeFunc.datePartUTC("m", date));
		assertEquals(Integer.valueOf(15), DateTimeFunc.datePartUTC("d", date));
	}

	@Test
	public void gettersReadLocalFieldsAndTheirUTCVariantsUTCFields() {
		// Set before the getters run, so local fields read New York time while the UTC variants
		// still read 2025-01-01.
		TimeZone.setDefault(NEW_YORK);
		// 2024-12-31 20:45:30.250 in New York, a Tuesday.
		Date date = Date.from(Instant.parse("2025-01-01T01:45:30.250Z"));
		assertEquals(Integer.valueOf(31), DateTimeFunc.getDay(date));
		assertEquals(Integer.valueOf(20), DateTimeFunc.getHour(date));
		assertEquals(Integer.valueOf(45), DateTimeFunc.getMinute(date));
		assertEquals(Integer.valueOf(30), DateTimeFunc.getSecond(date));
		assertEquals(Integer.valueOf(250), DateTimeFunc.getMillisecond(date));
		assertEquals(Integer.valueOf(12), DateTimeFunc.getMonth(date));
		assertEquals(Integer.valueOf(2024), DateTimeFunc.getYear(date));
		assertEquals(Integer.valueOf(4), DateTimeFunc.getQuarter(date));
		// Tuesday is 3 with Sunday counted as 1.
		assertEquals(Integer.valueOf(3), DateTimeFunc.dayOfWeek(date));
		// December 31 of the leap year 2024 is day 366.
		assertEquals(Integer.valueOf(366), DateTimeFunc.dayOfYear(date));
		assertEquals(Integer.valueOf(1), DateTimeFunc.getDayUTC(date));
		assertEquals(Integer.valueOf(1), DateTimeFunc.getHourUTC(date));
		assertEquals(Integer.valueOf(45), DateTimeFunc.getMinuteUTC(date));
		assertEquals(Integer.valueOf(30), DateTimeFunc.getSecondUTC(date));
		assertEquals(Integer.valueOf(250), DateTimeFunc.getMillisecondUTC(date));
		assertEquals(Integer.valueOf(1), DateTimeFunc.getMonthUTC(date));
		assertEquals(Integer.valueOf(2025), DateTimeFunc.getYearUTC(date));
	}

	@Test
	public void monthAndYearLengthsAndFirstDayOfMonth() {
		Date date = day(2024, 2, 10);
		assertEquals(Integer.valueOf(29), DateTimeFunc.daysInMonth(date));
		assertEquals(Integer.valueOf(366), DateTimeFunc.daysInYear(date));
		// Returns the day of year of the month's first day: February 1 follows 31 January days, so
		// 32.
		assertEquals(Integer.valueOf(32), DateTimeFunc.firstDayOfMonth(date));
	}

	@Test
	public void isLeapYearTellsLeapYears() {
		assertTrue(DateTimeFunc.isLeapYear(2024));
		assertFalse(DateTimeFunc.isLeapYear(2023));
	}

	@Test
	public void weekOfYearCountsSundayStartingWeeks() {
		LocalDate date = LocalDate.of(2024, 2, 29);
		// The expected week comes from java.time's US week rules: weeks start on Sunday and week 1
		// holds January 1.
		assertEquals(Integer.valueOf(date.get(WeekFields.of(Locale.US).weekOfYear())),
				DateTimeFunc.weekOfYear(day(2024, 2, 29)));
	}

	@Test
	public void yearsCountsWholeYearsFromStartToEnd() {
		Date start = day(2024, 2, 29);
		Date end = day(2026, 8, 15);
		// The later date comes first: 2024-02-29 to 2026-08-15 is 2 whole years, and swapping the
		// arguments gives -2.
		assertEquals(Integer.valueOf(2), DateTimeFunc.years(end, start));
		assertEquals(Integer.valueOf(-2), DateTimeFunc.years(start, end));
	}

	@Test
	public void nowAndTodayAreTheCurrentInstant() {
		// Taking the clock before and after brackets the calls; today is also expected inside the
		// bracket, so it keeps the time of day.
		long before = System.currentTimeMillis();
		Date now = DateTimeFunc.now();
		Date today = DateTimeFunc.today();
		long after = System.currentTimeMillis();
		assertTrue(before <= now.getTime() && now.getTime() <= after);
		assertTrue(before <= today.getTime() && today.getTime() <= after);
	}

	@Test
	public void dateAddQuartersAndBusinessDays() {
		// Two quarters is six months: January 15 becomes July 15.
		assertEquals(day(2024, 7, 15), DateTimeFunc.dateAdd("q", 2, day(2024, 1, 15)));
		// 2024-01-10 is a Wednesday, 2024-01-13 a Saturday.
		assertEquals(day(2024, 1, 15), DateTimeFunc.dateAdd("w", 3, day(2024, 1, 10)));
		// From Saturday, one business day forward skips Sunday and lands on Monday.
		assertEquals(day(2024, 1, 15), DateTimeFunc.dateAdd("w", 1, day(2024, 1, 13)));
		// Backward from Sunday or from Monday, one business day is the previous Friday.
		assertEquals(day(2024, 1, 12), DateTimeFunc.dateAdd("w", -1, day(2024, 1, 14)));
		assertEquals(day(2024, 1, 12), DateTimeFunc.dateAdd("w", -1, day(2024, 1, 15)));
		// An unknown part throws, but a null date returns null before that check matters.
		assertThrows(IllegalArgumentException.class,
				() -> DateTimeFunc.dateAdd("x", 1, day(2024, 1, 15)));
		assertNull(DateTimeFunc.dateAdd("d", 1, null));
	}

	@Test
	public void dateDiffCountsCalendarDaysButElapsedHoursAcrossDaylightSaving() {
		// 2024-03-10 is when New York moves its clocks forward, so noon to noon is one calendar
		// day but 23 elapsed hours.
		TimeZone.setDefault(NEW_YORK);
		Date before = local(2024, 3, 9, 12, 0);
		Date after = local(2024, 3, 10, 12, 0);
		assertEquals(Long.valueOf(1), DateTimeFunc.dateDiff("d", before, after));
		assertEquals(Long.valueOf(23), DateTimeFunc.dateDiff("h", before, after));
	}

	@Test
	public void dateDiffTruncatesTowardZeroAndIsNegativeForReversedDates() {
		Date from = local(2024, 1, 1, 0, 0);
		Date almostTwoDays = local(2024, 1, 2, 23, 0);
		// 1 day 23 hours counts as 1, and the reversed pair gives -1, not -2, so results are cut
		// toward zero.
		assertEquals(Long.valueOf(1), DateTimeFunc.dateDiff("d", from, almostTwoDays));
		assertEquals(Long.valueOf(-1), DateTimeFunc.dateDiff("d", almostTwoDays, from));
		// Reversed 90 seconds is -1 minute, again cut toward zero.
		assertEquals(Long.valueOf(-1),
				DateTimeFunc.dateDiff("n", new Date(from.getTime() + 90000), from));
	}

	@Test
	public void dateDiffOfEqualOrNullDatesIsZeroAndAnUnknownPartThrowsOtherwise() {
		Date date = day(2024, 1, 1);
		// Equal dates give 0 even for the unknown part "x", and a null on either side also gives
		// 0.
		assertEquals(Long.valueOf(0), DateTimeFunc.dateDiff("x", date, day(2024, 1, 1)));
		assertEquals(Long.valueOf(0), DateTimeFunc.dateDiff("d", null, date));
		assertEquals(Long.valueOf(0), DateTimeFunc.dateDiff("d", date, null));
		// With different dates the unknown part is rejected.
		assertThrows(IllegalArgumentException.class,
				() -> DateTimeFunc.dateDiff("x", date, day(2024, 1, 2)));
	}

	@Test
	public void dateDiffCountsOnlyCompletedMonths() {
		// Months count only when the later day is reached or the month ends: January 31 to
		// February 28 counts 1, while January 15 to February 14 counts 0.
		assertEquals(Long.valueOf(1), DateTimeFunc.dateDiff("m", day(2023, 1, 31), day(2023, 2, 28)));
		assertEquals(Long.valueOf(0), DateTimeFunc.dateDiff("m", day(2023, 1, 15), day(2023, 2, 14)));
		// November 2020 to February 2022 is 12 + 3 = 15 months.
		assertEquals(Long.valueOf(15), DateTimeFunc.dateDiff("m", day(2020, 11, 1), day(2022, 2, 1)));
		// Time of day counts: 10:00 on February 15 is two hours short of a full month from 12:00
		// on January 15.
		assertEquals(Long.valueOf(0),
				DateTimeFunc.dateDiff("m", local(2023, 1, 15, 12, 0), local(2023, 2, 15, 10, 0)));
		Date from = day(2022, 1, 10);
		Date to = day(2023, 12, 10);
		// 23 months gives 1 whole year and 23 / 3 = 7 whole quarters.
		assertEquals(Long.valueOf(23), DateTimeFunc.dateDiff("m", from, to));
		assertEquals(Long.valueOf(1), DateTimeFunc.dateDiff("yyyy", from, to));
		assertEquals(Long.valueOf(7), DateTimeFunc.dateDiff("q", from, to));
	}

	@Test
	public void datePartUTCReadsTheUTCDayWhereTheLocalDayIsStillEarlier() {
		// Set first so local fills in New York wall-clock time; the UTC date falls on the next
		// day.
		TimeZone.setDefault(NEW_YORK);
		// Monday 2024-01-15 22:30 in New York is Tuesday 2024-01-16 03:30 UTC.
		Date date = local(2024, 1, 15, 22, 30);
		assertEquals(Integer.valueOf(15), DateTimeFunc.datePart("d", date));
		assertEquals(Integer.valueOf(16), DateTimeFunc.datePartUTC("d", date));
		assertEquals(Integer.valueOf(2), DateTimeFunc.datePart("w", date));
		assertEquals(Integer.valueOf(3), DateTimeFunc.datePartUTC("w", date));
		assertEquals(Integer.valueOf(22), DateTimeFunc.datePart("h", date));
		assertEquals(Integer.valueOf(3), DateTimeFunc.datePartUTC("h", date));
		// Saturday 2024-01-13 22:30 in New York is Sunday 2024-01-14 03:30 UTC, which starts week 3.
		Date saturday = local(2024, 1, 13, 22, 30);
		// The UTC reading falls on Sunday, which begins a new week.
		assertEquals(Integer.valueOf(2), DateTimeFunc.datePart("ww", saturday));
		assertEquals(Integer.valueOf(3), DateTimeFunc.datePartUTC("ww", saturday));
	}

	@Test
	public void weekOfYearKeepsCountingToTheEndOfTheYear() {
		// 2023 starts on a Sunday, so December 31, day 365, is in week 53.
		assertEquals(Integer.valueOf(53), DateTimeFunc.weekOfYear(day(2023, 12, 31)));
		// 2000 starts on a Saturday, so week 2 begins January 2, and December 31, 364 days later,
		// starts week 54.
		assertEquals(Integer.valueOf(54), DateTimeFunc.weekOfYear(day(2000, 12, 31)));
		// Early January is week 1, whatever weekday the year starts on.
		assertEquals(Integer.valueOf(1), DateTimeFunc.weekOfYear(day(2024, 1, 3)));
	}

	@Test
	public void isLeapYearAppliesCenturyRulesFrom1582() {
		// 1500 counts as leap though it is not divisible by 400, while 1900 does not and 2000
		// does.
		assertTrue(DateTimeFunc.isLeapYear(1500));
		assertFalse(DateTimeFunc.isLeapYear(1900));
		assertTrue(DateTimeFunc.isLeapYear(2000));
	}

	@Test
	public void nullDatesGiveEachFunctionsOwnAnswer() {
		// What a null date gives depends on the function: 0 for some, -1 for others.
		Integer zero = 0;
		Integer minusOne = -1;
		assertEquals(zero, DateTimeFunc.getDay(null));
		assertEquals(zero, DateTimeFunc.getDayUTC(null));
		assertEquals(zero, DateTimeFunc.getMonth(null));
		assertEquals(zero, DateTimeFunc.getMonthUTC(null));
		assertEquals(zero, DateTimeFunc.getYear(null));
		assertEquals(zero, DateTimeFunc.getYearUTC(null));
		assertEquals(zero, DateTimeFunc.getQuarter(null));
		assertEquals(zero, DateTimeFunc.daysInMonth(null));
		assertEquals(zero, DateTimeFunc.daysInYear(null));
		assertEquals(zero, DateTimeFunc.firstDayOfMonth(null));
		assertEquals(zero, DateTimeFunc.weekOfYear(null));
		assertEquals(zero, DateTimeFunc.datePart("d", null));
		assertEquals(zero, DateTimeFunc.datePartUTC("d", null));
		assertEquals(minusOne, DateTimeFunc.dayOfWeek(null));
		assertEquals(minusOne, DateTimeFunc.dayOfYear(null));
		assertEquals(minusOne, DateTimeFunc.getHour(null));
		assertEquals(minusOne, DateTimeFunc.getHourUTC(null));
		assertEquals(minusOne, DateTimeFunc.getMinute(null));
		assertEquals(minusOne, DateTimeFunc.getMinuteUTC(null));
		assertEquals(minusOne, DateTimeFunc.getSecond(null));
		assertEquals(minusOne, DateTimeFunc.getSecondUTC(null));
		assertEquals(minusOne, DateTimeFunc.getMillisecond(null));
		assertEquals(minusOne, DateTimeFunc.getMillisecondUTC(null));
		// years with a null date gives -1, and dateCompare with null gives 0, as for equal dates.
		assertEquals(minusOne, DateTimeFunc.years(null, day(2024, 1, 1)));
		assertEquals(zero, DateTimeFunc.dateCompare(null, day(2024, 1, 1)));
	}

	@Test
	public void createDateRollsOverOutOfRangeFields() {
		// Month 13 rolls over into January of the next year.
		assertEquals(day(2024, 1, 1), DateTimeFunc.createDate(2023, 13, 1, 0, 0, 0));
	}
}
