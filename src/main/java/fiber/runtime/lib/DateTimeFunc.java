package fiber.runtime.lib;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Built-in date/time functions.
 * 
 * Dateadd, Datediff, and Datepart functions take a date part string for their first argument.
 * Below are recognized date components for dateparts.
 * 
 */
public class DateTimeFunc {

	/**
	 * Returns a date object (local time zone) built from the given fields.
	 * 
	 * @param year
	 * @param month
	 *            month of the year (1-12)
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * 
	 * @return date built from the given fields
	 */
	public static Date createDate(Integer year, Integer month, Integer day, Integer hour,
			Integer minute, Integer second) {
		return createDate(year, month, day, hour, minute, second, 0);
	}

	public static Date createDate(Integer year, Integer month, Integer day, Integer hour,
			Integer minute, Integer second, Integer milliSeconds) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, so the 1-12 month is shifted down by one. Calendar is
		// lenient by default, so out-of-range fields roll over; month 13 becomes January of the
		// following year. Any null field fails on unboxing.
		c.set(year, month - 1, day, hour, minute, second);
		// The millisecond is set explicitly; otherwise the milliseconds of the current time from
		// getInstance would remain.
		c.set(Calendar.MILLISECOND, milliSeconds);
		return c.getTime();
	}

	/**
	 * Returns a date object (UTC) built from the given fields.
	 * @param year
	 * @param month
	 *            month of the year (1-12)
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * 
	 * @return date built from the given fields
	 */
	public static Date createDateUTC(Integer year, Integer month, Integer day, Integer hour,
			Integer minute, Integer second) {
		return createDateUTC(year, month, day, hour, minute, second, 0);
	}

	public static Date createDateUTC(Integer year, Integer month, Integer day, Integer hour,
			Integer minute, Integer second, Integer milliSeconds) {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		// Same as createDate, but the fields are read as UTC wall-clock values.
		Calendar c = Calendar.getInstance(timeZone);
		c.set(year, month - 1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, milliSeconds);
		return c.getTime();
	}

	/**
	 * Returns datetime value based on the specified date interval added to a specified date.
	 * 
	 * @param part
	 *            The part of the date to which an integer number is added. 
	 *            The following table lists the recognized dateparts and abbreviations.
	 * <table border="1">
	 * <tr>
	 * <th>datepart name</th>
	 * <th>Abbreviation</th>
	 * </tr>
	 * <tr>
	 * <td>year</td>
	 * <td>yyyy</td>
	 * </tr>
	 * <tr>
	 * <td>quarter</td>
	 * <td>q</td>
	 * </tr>
	 * <tr>
	 * <td>month</td>
	 * <td>m</td>
	 * </tr>
	 * <tr>
	 * <td>day of the year</td>
	 * <td>y</td>
	 * </tr>
	 * <tr>
	 * <td>day</td>
	 * <td>d</td>
	 * </tr>
	 * <tr>
	 * <td>weekday (business day)</td>
	 * <td>w</td>
	 * </tr>
	 * <tr>
	 * <td>week of year</td>
	 * <td>ww</td>
	 * </tr>
	 * <tr>
	 * <td>hour</td>
	 * <td>h</td>
	 * </tr>
	 * <tr>
	 * <td>minute</td>
	 * <td>n</td>
	 * </tr>
	 * <tr>
	 * <td>second</td>
	 * <td>s</td>
	 * </tr>
	 * <tr>
	 * <td>millisecond</td>
	 * <td>l</td>
	 * </tr>
	 * </table>
	 * @param units
	 *            A positive or negative integer that will be added to part of date.
	 * @param date
	 *            A date that can be resolved to a time value.
	 * @return date object
	 */
	public static Date dateAdd(String part, Integer units, Date date) {
		// A null date yields null rather than throwing; every other input still has to be
		// non-null, since a null units value fails on unboxing.
		if (date == null) {
			return null;
		}

		Calendar calendar = getCalendar(date);

		// Quarters are not a Calendar field, so they are added as three months each. For example,
		// q with 2 adds 6 months.
		if ("q".equalsIgnoreCase(part)) {
			calendar.add(Calendar.MONTH, 3 * units);
		} else if ("w".equalsIgnoreCase(part)) {
			// Business-day arithmetic first moves the date to an anchor, then counts in whole
			// 5-day weeks. For a non-negative count the anchor is the Monday of the date's week;
			// for a negative count it is the Friday. DAY_OF_WEEK runs from 1 (Sunday) to 7
			// (Saturday).
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			int offset;
			if (units >= 0) {
				// Days since Monday. Saturday gives 5, which the wrap turns into -2, so it is
				// moved forward to the next Monday rather than back.
				offset = dayOfWeek - Calendar.MONDAY;
				if (offset >= 5) {
					offset -= 7;
				}
			} else {
				// Negative distance to Friday. Sunday gives -5, which the wrap turns into +2, so
				// it is moved back to the previous Friday.
				offset = -(Calendar.FRIDAY - dayOfWeek);
				if (offset <= -5) {
					offset += 7;
				}
			}
			// Moving by -offset lands on the anchor. For Wednesday with units 3, offset is 2, so
			// the date moves back to Monday.
			calendar.add(Calendar.DAY_OF_WEEK, -offset);

			// adjust the date for Saturday and Sunday by adding one extra
			// business date
			if ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY)) {
				// A weekend start is already shifted onto the adjacent business day, and that
				// shift counts as one step. So Saturday plus 1 is Monday, and Sunday minus 1 is
				// Friday.
				offset = 0;
				if (units > 0) {
					units--;
				}
				if (units < 0) {
					units++;
				}
			}

			// The days stepped back to the anchor are re-added to the count. Wednesday plus 3
			// becomes Monday plus 5.
			units += offset;

			// every 5 business days span a full calendar week
			calendar.add(Calendar.DAY_OF_WEEK, 7 * (units / 5) + (units % 5));
		} else {
			// Any other part string goes through getDatePart, which throws
			// IllegalArgumentException for unknown parts. Calendar.add carries overflow into
			// larger fields, so adding 13 months moves the year as well.
			calendar.add(getDatePart(part), units);
		}
		return calendar.getTime();
	}

	/**
	 * Compares two dates, returning -1, 0, or 1 representing date1 &lt; date2, date1 = date2,
	 * date1 &gt; date2 respectively.
	 * 
	 * @param date1
	 * @param date2
	 * @return -1, 0, or 1 representing date1 &lt; date2, date1 = date2, date1 &gt; date2
	 *         respectively.
	 */
	public static Integer dateCompare(Date date1, Date date2) {
		// A null on either side compares as equal (0) instead of throwing.
		if (date1 == null || date2 == null) {
			return 0;
		}
		long t1 = date1.getTime();
		long t2 = date2.getTime();
		if (t1 < t2) {
			return -1;
		}
		if (t1 > t2) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the difference between two date expressions.
	 * 
	 * @param part
	 *            The unit in which the difference is measured (s, n, h, d, y, ww, yyyy, m, q
	 *            or l).
	 * @param date1
	 *            first date
	 * @param date2
	 *            second date
	 * @return numeric difference between the two dates as a long
	 * @throws IllegalArgumentException
	 */
	public static Long dateDiff(String part, Date date1, Date date2)
			throws IllegalArgumentException {
		if (date1 == null || date2 == null) {
			return 0L;
		}
		// Equal instants, or a null on either side, short-circuit to 0 before part is inspected,
		// so an invalid part only throws when the dates differ. A null part with differing dates
		// fails on the first equalsIgnoreCase call.
		if (dateCompare(date1, date2) == 0) {
			return 0L;
		}
		long l1 = date1.getTime();
		long l2 = date2.getTime();
		if (!part.equalsIgnoreCase("s") && !part.equalsIgnoreCase("n")
				&& !part.equalsIgnoreCase("h")) {
			// For day and larger units each instant is shifted by its daylight-saving offset. This
			// way a span crossing a DST change still counts whole days; without it, a 23-hour
			// calendar day would truncate to 0 days. Seconds, minutes and hours use raw elapsed
			// time.
			GregorianCalendar g = new GregorianCalendar();
			g.setTime(date1);
			l1 += g.get(Calendar.DST_OFFSET);
			g.setTime(date2);
			l2 += g.get(Calendar.DST_OFFSET);
		}
		long milisbetween = l2 - l1;
		// Each step truncates toward zero. For example, 1 day 23 hours gives 1 day, and -90
		// seconds gives -1 minute.
		long secsbetween = milisbetween / 1000L; // 1 sec = 1000 msecs
		long minsbetween = secsbetween / 60L;
		long hoursbetween = minsbetween / 60L;
		long daysbetween = hoursbetween / 24L;
		long weeksbetween = daysbetween / 7L;
		// Months come from calendar fields, not elapsed time, because month lengths vary. Years
		// and quarters are derived from this month count, so 23 months yields 1 year and 7
		// quarters.
		long monthsbetween = MonthDiff(date1, date2); // months are a little more complicated
		long yearsbetween = monthsbetween / 12L;
		long quartersbetween = monthsbetween / 3L;

		if (part.equalsIgnoreCase("s")) { // Seconds
			return secsbetween;
		}
		if (part.equalsIgnoreCase("n")) { // Minutes
			return minsbetween;
		}
		if (part.equalsIgnoreCase("h")) { // Hours
			return hoursbetween;
		}
		// y (day of year) is measured the same way as d.
		if (part.equalsIgnoreCase("d") || part.equalsIgnoreCase("y")) { // Days
			return daysbetween;
		}
		if (part.equalsIgnoreCase("ww")) { // Weeks
			return weeksbetween;
		}
		if (part.equalsIgnoreCase("yyyy")) { // Years
			return yearsbetween;
		}
		if (part.equalsIgnoreCase("m")) { // Months
			return monthsbetween;
		}
		if (part.equalsIgnoreCase("q")) { // Quarters
			return quartersbetween;
		}
		if (part.equalsIgnoreCase("l")) { // Milliseconds
			return milisbetween;
		}
		throw new IllegalArgumentException("invalid date part specified for dateDiff: '" + part
				+ "'");
	}

	/**
	 * Returns an integer representing the specified part of the specified date.
	 * 
	 * @param part
	 *            The part of the date to return. 
	 *            The following table lists the recognized dateparts and abbreviations.
	 * <table border="1">
	 * <tr>
	 * <th>datepart name</th>
	 * <th>Abbreviation</th>
	 * </tr>
	 * <tr>
	 * <td>year</td>
	 * <td>yyyy</td>
	 * </tr>
	 * <tr>
	 * <td>quarter</td>
	 * <td>q</td>
	 * </tr>
	 * <tr>
	 * <td>month</td>
	 * <td>m</td>
	 * </tr>
	 * <tr>
	 * <td>day of the year</td>
	 * <td>y</td>
	 * </tr>
	 * <tr>
	 * <td>day</td>
	 * <td>d</td>
	 * </tr>
	 * <tr>
	 * <td>day of week</td>
	 * <td>w</td>
	 * </tr>
	 * <tr>
	 * <td>week of year</td>
	 * <td>ww</td>
	 * </tr>
	 * <tr>
	 * <td>hour</td>
	 * <td>h</td>
	 * </tr>
	 * <tr>
	 * <td>minute</td>
	 * <td>n</td>
	 * </tr>
	 * <tr>
	 * <td>second</td>
	 * <td>s</td>
	 * </tr>
	 * <tr>
	 * <td>millisecond</td>
	 * <td>l</td>
	 * </tr>
	 * </table>
	 * @param date
	 *            A date that can be resolved to a time value.
	 * @return integer representing the specified part of the specified date
	 */
	public static Integer datePart(String part, Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);

		if ("m".equalsIgnoreCase(part)) {
			return calendar.get(Calendar.MONTH) + 1;
		} else if ("q".equalsIgnoreCase(part)) {
			// Month index 0-11 integer-divided by 3 gives the quarter minus one. For example,
			// August (7) gives 2, so the result is quarter 3.
			return (calendar.get(Calendar.MONTH) / 3) + 1;
		} else if ("ww".equalsIgnoreCase(part)) {
			// The week number always comes from weekOfYear, which reads a local-time calendar.
			return weekOfYear(date);
		}
		// w returns DAY_OF_WEEK, with 1 meaning Sunday.
		return calendar.get(getDatePart(part));
	}

	/**
	 * Datepart function for UTC time zone.
	 * @see {@link #datePart(String, Date)}
	 * @param part
	 * @param date
	 * @return Integer
	 */
	public static Integer datePartUTC(String part, Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getUTCCalendar(date);
		if ("m".equalsIgnoreCase(part)) {
			return 1 + (calendar.get(Calendar.MONTH));
		} else if ("q".equalsIgnoreCase(part)) {
			return 1 + (calendar.get(Calendar.MONTH) / 3);
		} else if ("ww".equalsIgnoreCase(part)) {
			// weekOfYear reads a local-time calendar, so it is given the UTC day as a local date
			// (at noon, clear of any daylight-saving gap).
			return weekOfYear(createDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), 12, 0, 0));
		}
		return calendar.get(getDatePart(part));
	}

	/**
	 * returns the day of the month (1 to 31) for the specified date object.
	 * 
	 * @param date
	 *            A date that can be resolved to a time value.
	 * @return day of the month (1 to 31) for the specified date object.
	 */
	public static Integer getDay(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * getDay function for UTC time zone.
	 * @see {@link #getDay(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getDayUTC(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * returns the day of the week (1 to 7) for the specified date object.
	 * 
	 * @param date
	 *            A date that can be resolved to a time value.
	 * @return day of the week (1 to 7) for the specified date object.
	 */
	public static Integer dayOfWeek(Date date) {
		if (date == null) {
			// Null yields -1 here, while getDay and daysInMonth yield 0. Callers must check the
			// sentinel per function.
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * returns the day of the year (1 to 366) for the specified date object.
	 * 
	 * @param date
	 *            A date that can be resolved to a time value.
	 * @return day of the year (1 to 366) for the specified date object.
	 */
	public static Integer dayOfYear(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * returns the number of days in the month.
	 * 
	 * @param date
	 *            date object
	 * @return number of days in the month
	 */
	public static Integer daysInMonth(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * returns the number of days in the year.
	 * 
	 * @param date
	 *            date object
	 * @return number of days in the year
	 */
	public static Integer daysInYear(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns the day of the year of the first day of the month of the given date.
	 * 
	 * @param date
	 * @return day of the year of the first day of the month
	 */
	public static Integer firstDayOfMonth(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		// With the day of month set to 1, DAY_OF_YEAR gives the ordinal of that first day. For
		// example, any date in March of a non-leap year gives 60.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * returns the hour (0-23) of the day for a given date.
	 * 
	 * @param date
	 *            Date object
	 * @return hour (0-23) of the day for a given date
	 */
	public static Integer getHour(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * getHour function for UTC time zone.
	 * @see {@link #getHour(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getHourUTC(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * returns true if the year passed in is a leap year; (Gregorian century rules apply from 1582 on)
	 * 
	 * @param year
	 *            the year to check
	 * @return true if the year passed in is a leap year. (Gregorian century rules apply from 1582 on)
	 */
	public static Boolean isLeapYear(Integer year) {
		// Before 1582 every fourth year counts, as in the Julian rule. From 1582 on, century years
		// are leap only when divisible by 400. So 1500 is true, 1900 is false and 2000 is true. A
		// null year fails on unboxing.
		boolean isLeap = (year % 4 == 0);
		if (isLeap && year >= 1582) { // Gregorian Calendar Adopted partial range checking
			if (((year % 400) != 0) && ((year % 100) == 0)) {
				isLeap = false;
			}
		}
		return isLeap;
	}

	/**
	 * returns the minute property of a Date object as a number between 0 and 59 (inclusive). The
	 * value is based on local time.
	 * 
	 * @param date
	 *            Date object
	 * @return minute property of a Date object as a number between 0 and 59 (inclusive). The value
	 *         is based on local time
	 */
	public static Integer getMinute(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * getMinute function for UTC time zone.
	 * @see {@link #getMinute(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getMinuteUTC(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * returns the month (1-12) of the year of the specified date object.
	 * 
	 * @param date
	 *            Date object
	 * @return month (1-12) of the year of the specified date object
	 */
	public static Integer getMonth(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * getMonth function for UTC time zone.
	 * @see {@link #getMonth(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getMonthUTC(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 
	 * @return current date
	 */
	public static Date now() {
		return new Date();
	}

	/**
	 * returns the quarter of the year (1 to 4) for the specified date object.
	 * 
	 * @param date
	 *            Date object
	 * @return quarter of the year (1 to 4) for the specified date object
	 */
	public static Integer getQuarter(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return (calendar.get(Calendar.MONTH) / 3) + 1;
	}

	/**
	 * returns the second property of a Date object as a number between 0 and 59 (inclusive). The
	 * value is based on local time.
	 * 
	 * @param date
	 *            Date object
	 * @return second property of a Date object as a number between 0 and 59 (inclusive). The value
	 *         is based on local time
	 */
	public static Integer getSecond(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * getSecond function for UTC time zone.
	 * @see {@link #getSecond(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getSecondUTC(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * returns the millisecond property of a Date object as a number between 0 and 999 (inclusive).
	 * The value is based on local time.
	 * 
	 * @param date
	 *            Date object
	 * @return millisecond property of a Date object as a number between 0 and 999 (inclusive). The
	 *         value is based on local time
	 */
	public static Integer getMillisecond(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * getMillisecond function for UTC time zone.
	 * @see {@link #getMillisecond(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getMillisecondUTC(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * 
	 * @return current date
	 */
	public static Date today() {
		return new Date();
	}

	/**
	 * returns the week number (1-54) of the year of the specified date object.
	 * 
	 * @param date
	 *            Date object
	 * @return week number (1-54) of the year of the specified date object
	 */
	public static Integer weekOfYear(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);
		int weekofyear = calendar.get(Calendar.WEEK_OF_YEAR);

		// Calendar's WEEK_OF_YEAR usually rolls the last December days into week 1 of the next
		// year. Those days are reported here as week 53, or 54 in a leap year whose December 31
		// falls on a Sunday, so numbering keeps increasing to the year's end.
		if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && dayofmonth >= 26) {
			if (isLeapYear(year)) {
				if (dayofmonth == 26 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.TUESDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 27 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.WEDNESDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 28 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.THURSDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 29 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.FRIDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 30) {
					weekofyear = 53;
				} else if (dayofmonth == 31) {
					if (dayofweek == Calendar.SUNDAY) {
						weekofyear = 54;
					} else {
						weekofyear = 53;
					}
				}
			} else {
				if (dayofmonth == 26 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.MONDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 27 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.TUESDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 28 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.WEDNESDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 29 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.THURSDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 30 && Calendar.SUNDAY <= dayofweek && dayofweek <= Calendar.FRIDAY) {
					weekofyear = 53;
				} else if (dayofmonth == 31) {
					// In a non-leap year December 31 is always week 53, whatever the weekday.
					weekofyear = 53;
				}
			}
		}
		return weekofyear;
	}

	/**
	 * returns the year of the specified date object.
	 * 
	 * @param date
	 *            Date object
	 * @return year of the specified date object
	 */
	public static Integer getYear(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getCalendar(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * getYear function for UTC time zone.
	 * @see {@link #getYear(Date)}
	 * @param date
	 * @return
	 */
	public static Integer getYearUTC(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar calendar = getUTCCalendar(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * returns the number of years between two dates. If the end date is later than the start
	 * date, a positive value is returned. If the end date is earlier than the start date, a
	 * negative value is returned.
	 * 
	 * @param endDate
	 *            the end date
	 * @param startDate
	 *            the start date
	 * @return number of years between two dates, or -1 if either date is null
	 */
	public static Integer years(Date endDate, Date startDate) {
		if ((endDate == null) || (startDate == null)) {
			return -1;
		}
		// The arguments are passed in reverse order, so a later end date gives a positive count of
		// whole years, truncated from the month difference.
		return dateDiff("yyyy", startDate, endDate).intValue();
	}

	/* Private Methods */
	private static Calendar getCalendar(Date d) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar;
	}

	private static Calendar getUTCCalendar(Date d) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(d);
		return calendar;
	}

	/**
	 * Gets the integer representation of the date part passed.
	 * <table border="1">
	 * <tr>
	 * <th>datepart name</th>
	 * <th>Abbreviation</th>
	 * </tr>
	 * <tr>
	 * <td>year</td>
	 * <td>yyyy</td>
	 * </tr>
	 * <tr>
	 * <td>month</td>
	 * <td>m</td>
	 * </tr>
	 * <tr>
	 * <td>day</td>
	 * <td>d</td>
	 * </tr>
	 * <tr>
	 * <td>day of the year</td>
	 * <td>y</td>
	 * </tr>
	 * <tr>
	 * <td>day of week</td>
	 * <td>w</td>
	 * </tr>
	 * <tr>
	 * <td>week of year</td>
	 * <td>ww</td>
	 * </tr>
	 * <tr>
	 * <td>hour</td>
	 * <td>h</td>
	 * </tr>
	 * <tr>
	 * <td>minute</td>
	 * <td>n</td>
	 * </tr>
	 * <tr>
	 * <td>second</td>
	 * <td>s</td>
	 * </tr>
	 * <tr>
	 * <td>millisecond</td>
	 * <td>l</td>
	 * </tr>
	 * </table>
	 * 
	 * @param datepart
	 * @return the integer representation of the date part in {@link java.util.Calendar}
	 * @throws IllegalArgumentException
	 */
	private static int getDatePart(String datepart) throws IllegalArgumentException {
		if ("yyyy".equalsIgnoreCase(datepart)) {
			return Calendar.YEAR;
		} else if ("m".equalsIgnoreCase(datepart)) {
			return Calendar.MONTH;
		} else if ("y".equalsIgnoreCase(datepart)) {
			return Calendar.DAY_OF_YEAR;
		} else if ("d".equalsIgnoreCase(datepart)) {
			return Calendar.DAY_OF_MONTH;
		} else if ("w".equalsIgnoreCase(datepart)) {
			return Calendar.DAY_OF_WEEK;
		} else if ("ww".equalsIgnoreCase(datepart)) {
			return Calendar.WEEK_OF_YEAR;
		} else if ("h".equalsIgnoreCase(datepart)) {
			return Calendar.HOUR_OF_DAY;
		} else if ("n".equalsIgnoreCase(datepart)) {
			return Calendar.MINUTE;
		} else if ("s".equalsIgnoreCase(datepart)) {
			return Calendar.SECOND;
		} else if ("l".equalsIgnoreCase(datepart)) {
			return Calendar.MILLISECOND;
		}
		throw new IllegalArgumentException("invalid date part specified: '" + datepart + "'");
	}

	private static long MonthDiff(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return -1;
		}
		// The dates are ordered so the counting below always runs forward. The sign is restored at
		// the end, so the result is negative when date1 is later.
		boolean bSwitched = false;
		if (date1.after(date2)) {
			Date tempDate = date1;
			date1 = date2;
			date2 = tempDate;
			bSwitched = true;
		}
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		long lMonthDiff = 0L;
		long lYearDiff = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		int year2 = cal2.get(Calendar.YEAR);
		int month1 = cal1.get(Calendar.MONTH);
		int month2 = cal2.get(Calendar.MONTH);
		int day1 = cal1.get(Calendar.DAY_OF_MONTH);
		int day2 = cal2.get(Calendar.DAY_OF_MONTH);
		if (lYearDiff > 0) {
			// A partial final year is removed here and its months are added back by the month-wrap
			// step below. For example, from November 2020 to February 2022 this gives 12 + (12 + 1
			// - 10) = 15.
			if (month1 > month2) { // the last year is not complete
				lYearDiff--;
			}
			lMonthDiff += lYearDiff * 12; // multiply the number of years diff by 12 to get number of months
		}
		if (month1 > month2) {
			lMonthDiff += 12 + month2 - month1; // months wrapping over the year boundary
		} else {
			lMonthDiff += month2 - month1;
		}
		// An unfinished last month is not counted, unless the later date is on its month's last
		// day. So January 31 to February 28 counts 1 month, but January 15 to February 14 counts
		// 0.
		if (day1 > day2 && !isDateEndOfMonth(cal2)) { // last month is not complete
			lMonthDiff--;
		} else if (isDateEndOfMonth(cal1) && !isDateEndOfMonth(cal2)) { // started at month end
			lMonthDiff--;
		}
		// On the same day of month, the time of day decides whether the last month is complete.
		// The earlier date's time is placed on the later date's day and compared, and the count
		// never drops below 0.
		if (day1 == day2) {
			// now, time comes in
			Calendar cal3 = new GregorianCalendar(year2, month2, day2, cal1.get(Calendar.HOUR_OF_DAY), cal1
					.get(Calendar.MINUTE), cal1.get(Calendar.SECOND));
			if (cal3.getTime().compareTo(cal2.getTime()) > 0 && lMonthDiff > 0) {
				lMonthDiff--;
			}
		}
		return bSwitched ? -lMonthDiff : lMonthDiff;
	}

	private static boolean isDateEndOfMonth(Calendar cal) {
		// getActualMaximum accounts for month length and leap years, so February 29 is the month
		// end in a leap year.
		return cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

}
