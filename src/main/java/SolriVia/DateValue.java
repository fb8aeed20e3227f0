package SolriVia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * A date or date-time value read from text, with the offset the text gave (if any), and written in
 * a given pattern.
 */
public class DateValue {
  private final LocalDateTime value;
  private final ZoneOffset offset;

  private DateValue(LocalDateTime value) {
    this(value, null);
  }

  private DateValue(LocalDateTime value, ZoneOffset offset) {
    this.value = value;
    this.offset = offset;
  }

  /** ISO text with or without offset or time (a date's month and day may have one digit, as in 2001-2-3), or "yyyy-MM-dd HH:mm:ss". */
  public static DateValue parse(String text) throws SchemaException {
    try {
      // A date-time is always longer than 10 characters, so short text is read as a date; "u-M-d"
      // takes one or two digits for month and day.
      if (text.length() <= 10)
        return new DateValue(LocalDate.parse(text, DateTimeFormatter.ofPattern("u-M-d")).atStartOfDay());
      if (text.indexOf('T') < 0)
        return new DateValue(LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
      // Only a trailing "Z" or "+hh:mm"/"-hh:mm" counts as an offset; other text is read without
      // one.
      if (text.endsWith("Z") || text.matches(".*[+-]\\d\\d:\\d\\d$")) {
        OffsetDateTime read = OffsetDateTime.parse(text);
        return new DateValue(read.toLocalDateTime(), read.getOffset());
      }
      return new DateValue(LocalDateTime.parse(text));
    }
    catch (RuntimeException e) {
      // Parse failures surface as SchemaException, keeping the cause.
      throw ErrorFactory.wrap(e);
    }
  }

  /** The first of the comma-separated patterns that reads the text; a pattern without year reads it in 2000. */
  public static DateValue parseWithFormats(String text, String patterns) throws SchemaException {
    RuntimeException failure = null;
    for (String pattern : StringUtil.split(patterns, ',')) {
      try {
        // The year default applies only when the pattern reads no year; only the date is kept,
        // starting at midnight.
        DateTimeFormatter format = new DateTimeFormatterBuilder().appendPattern(pattern)
          .parseDefaulting(ChronoField.YEAR_OF_ERA, 2000).toFormatter();
        return new DateValue(LocalDate.parse(text, format).atStartOfDay());
      }
      catch (RuntimeException e) {
        // The last pattern's failure is the one reported.
        failure = e;
      }
    }
    throw ErrorFactory.wrap(failure);
  }

  /** Reads the text as parse does; the two options of the engine's date reader have no effect here. */
  public static DateValue parseValue(String text, boolean first, boolean second) throws SchemaException {
    return parse(text);
  }

  /** The same instant at UTC; a value read without an offset is kept as it is. */
  public DateValue toUtc() {
    // Moves the local time back by the offset: 10:00+02:00 becomes 08:00 at UTC.
    return offset == null ? this : new DateValue(value.minusSeconds(offset.getTotalSeconds()), ZoneOffset.UTC);
  }

  public String format(String pattern) {
    // Formats the local date-time; the stored offset is not part of it.
    return value.format(DateTimeFormatter.ofPattern(pattern));
  }
}
