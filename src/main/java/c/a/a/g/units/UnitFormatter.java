/*
 * A lazily created singleton that formats and parses dates, lengths and numbers for the chosen
 * unit system. setSystem picks the locale, English for imperial and German otherwise, and rebuilds
 * all shared static formats. getInstance applies metric on first use, so the formats exist before
 * any format call made through it. Length methods multiply by a system factor before formatting
 * with one decimal.
 */
package c.a.a.g.units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnitFormatter {

    /**
     * Formatter using ISO Standard
     */
    static final DateFormat isoDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static UnitFormatter instance;
    private Logger logger = LoggerFactory.getLogger(UnitFormatter.class);
    private Locale locale;
    @Deprecated
    private UnitSystem system;
    static DateFormat dateTimeFormat;
    static DateFormat dateFormat;
    static DateFormat timeFormat;
    static NumberFormat numberFormat;
    static DecimalFormat decimalFormat;
    static NumberFormat integerFormat;
    static NumberFormat oneDecimalFormat;
    static NumberFormat twoDecimalFormat;
    static NumberFormat threeDecimalFormat;
    static NumberFormat preciseFormat;

    private UnitFormatter() {
    }

    private String formatWithUnit(NumberFormat df, Number value, String unit) {
        // A null value is shown as "-" instead of a number and unit.
        return value == null ? "-" : df.format(value) + unit;
    }

    public static UnitFormatter getInstance() {
        // The first call creates the instance and applies metric, which also builds the static
        // formats that every format method reads.
        if (instance == null) {
            instance = new UnitFormatter();
            // default: initialize metric system
            instance.setSystem(UnitSystem.METRIC);
        }
        return instance;
    }

    private void initFormats() {
        // Dates use the medium style and times the short style in the current locale.
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        // Depends on the locale field, so setSystem must set the locale before calling
        // initFormats.
        dateFormat = getDateFormat(DateFormat.MEDIUM);
        timeFormat = getTimeFormat(DateFormat.SHORT);
        numberFormat = NumberFormat.getNumberInstance(locale);
        decimalFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        integerFormat = NumberFormat.getInstance(locale);
        // Setting both the minimum and maximum fraction digits fixes the output to exactly that
        // many decimals. For example, oneDecimalFormat shows 3 as "3,0" in the German locale.
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setMaximumFractionDigits(0);
        oneDecimalFormat = NumberFormat.getInstance(locale);
        oneDecimalFormat.setMinimumFractionDigits(1);
        oneDecimalFormat.setMaximumFractionDigits(1);
        twoDecimalFormat = NumberFormat.getInstance(locale);
        twoDecimalFormat.setMinimumFractionDigits(2);
        twoDecimalFormat.setMaximumFractionDigits(2);
        threeDecimalFormat = NumberFormat.getInstance(locale);
        threeDecimalFormat.setMinimumFractionDigits(3);
        threeDecimalFormat.setMaximumFractionDigits(3);
        // Prints up to nine decimals with no trailing zeros.
        preciseFormat = NumberFormat.getInstance(locale);
        preciseFormat.setMinimumFractionDigits(0);
        preciseFormat.setMaximumFractionDigits(9);
    }

    /**
     * Formats the given date into a String.
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public String formatIsoDate(Date date) {
        return isoDateFormat.format(date);
    }

    public String formatLength(Number length) {
        // length must be non-null, because doubleValue is called first. For example, 10 m in
        // imperial gives 32.808399, shown as "32.8 ft", while metric gives "10,0 m".
        double length2 = length.doubleValue() * getLengthFactor();
        return formatWithUnit(oneDecimalFormat, length2, " " + getLengthUnit());
    }

    public DateFormat getDateFormat(int type) {
        return DateFormat.getDateInstance(type, locale);
    }

    public double getLengthFactor() {
        return getSystem() == UnitSystem.IMPERIAL ? 3.2808399 : 1;
    }

    public String getLengthUnit() {
        return getSystem() == UnitSystem.IMPERIAL ? "ft" : "m";
    }

    public String formatLengthValue(Number length) {
        double length2 = length.doubleValue() * getLengthFactor();
        return oneDecimalFormat.format(length2);
    }

    public double getSmallLengthFactor() {
        // Converts millimetres to inches, so 25.4 mm gives 1.0 in.
        return getSystem() == UnitSystem.IMPERIAL ? 0.03937007874015748 : 1;
    }

    public String getSmallLengthUnit() {
        return getSystem() == UnitSystem.IMPERIAL ? "in" : "mm";
    }

    public String formatSmallLengthValue(Number length) {
        double length2 = length.doubleValue() * getSmallLengthFactor();
        return oneDecimalFormat.format(length2);
    }

    public DateFormat getTimeFormat(int type) {
        return DateFormat.getTimeInstance(type, locale);
    }

    @Deprecated
    public UnitSystem getSystem() {
        return system;
    }

    /**
     * Parses the input string and converts it to a Number if value is given in a
     * locale recognizable format. Otherwise it returns null.
     */
    public Number parseNumber(String value) {
        // The locale is always English or German, so the separator is '.' or ','. The default
        // branch is reached only if the locale comes from somewhere else.
        char dsep = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
        String correctedValue;
        switch (dsep) {
            case ',':
                // Both separators are accepted: with a comma locale, "3.5" becomes "3,5" before
                // parsing.
                correctedValue = value.replaceAll("\\.", ",");
                break;
            case '.':
                correctedValue = value.replaceAll(",", ".");
                break;
            default:
                throw new RuntimeException("Unsupported decimal separator: " + dsep);
        }
        try {
            // Text that cannot be parsed from its start, such as "abc", is logged and yields null.
            return oneDecimalFormat.parse(correctedValue);
        } catch (ParseException e) {
            logger.error("Parse error : " + e.getMessage());
            return null;
        }
    }

    public void setSystemFromUnit(app.device.UnitSystem unit) {
        setSystem(UnitSystem.fromUnit(unit));
    }

    /**
     * Sets the unit system and the locale derived from it. This locale will be used in all number conversions.
     */
    @Deprecated
    public void setSystem(UnitSystem newSystem) {
        system = newSystem;
        // Imperial uses the English locale and every other value uses German, which fixes the
        // decimal separator for parsing and formatting.
        locale = system == UnitSystem.IMPERIAL ? Locale.ENGLISH : Locale.GERMAN;
        initFormats();
    }
}
