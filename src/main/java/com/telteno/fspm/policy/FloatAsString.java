package com.telteno.fspm.policy;

import com.telteno.common.lang.AssertUtils;

/**
 * <p>Implementation of algorithm that determines a float values between two border values as strings.</p>
 */
public abstract class FloatAsString {

    /**
     * Positive Infinity floating point value
     */
    public static final String POS_INFINITY = "?";
    /**
     * Negative Infinity floating point value
     */
    public static final String NEG_INFINITY = "!";

    /**
     * Leading LEVEL_CHAR characters carry a level count; getLevelsCount and deleteLevelsPrefix
     * count and strip them, and between puts them back in front of the result.
     */
    public static final char LEVEL_CHAR = '.';

    public static final char ZERO_CHAR = '0';
    private static final char LAST_CHAR = '9';

    /**
     * Lexicographically compares two strings, ignoring trailing zeros: "1" and "10" stand for the
     * same value and compare as equal
     *
     * @param x first string to compare
     * @param y second string to compare
     * @return <code>-1</code> if <code>x</code> is less then <code>y</code>, <code>1</code> if <code>x</code> is greater then <code>y</code>
     */
    public static int compare(String x, String y) {
        // At least one bound must be given. A null on either side stands for an infinite bound.
        AssertUtils.checkParam(x != null || y != null);
        if (x != null && y != null) {
            final int result = x.replaceAll("0+$", "").compareTo(y.replaceAll("0+$", ""));
            // Never returns 0: equal strings, and strings that differ only in trailing zeros, give
            // 1, so between rejects equal bounds as out of order.
            return (result < 0) ? -1 : 1;
        }
        // A null on either side always gives -1, so a pair with an open end always counts as
        // ordered.
        return -1;
    }

    /**
     * <p>Determines a float value between a lower and an upper bound.</p>
     *
     * @param lowerBoundStr    lower bound of result interval
     * @param upperBoundStr    upper bound of result interval
     * @return string value that is structurally equal to bounds used and lexicographically less then upper bound and greater then lower bound.
     */
    public static String between(
            String lowerBoundStr,
            String upperBoundStr
    ) {
        AssertUtils.checkParam(lowerBoundStr != null || upperBoundStr != null);
        // Rejects descending bounds and also equal ones, because compare reports equality as 1.
        if (compare(lowerBoundStr, upperBoundStr) >= 0) {
            throw new IllegalArgumentException(
                    "Lower bound should be less then upper bound but '" + lowerBoundStr + "' >= '" + upperBoundStr + "'."
            );
        }
        // A missing bound becomes "!" or "?". Comparing by character code, '-' and the digits sort
        // below '?', so "?" works as an upper limit for digit strings.
        final StringBuilder lowerBound = selectBoundary(lowerBoundStr, NEG_INFINITY);
        final StringBuilder upperBound = selectBoundary(upperBoundStr, POS_INFINITY);
        // Only this path strips and restores levels. Example: upper "..-3" gives levels 2 and
        // "-3", which becomes "-03", then "-03=", then "..-03=".
        if (lowerBound.toString().equals(NEG_INFINITY)) {
            final int upperBoundLevels = deleteLevelsPrefix(upperBound);
            final StringBuilder resultValue = betweenNegInfinityAnd(upperBound);
            normalizeIfNeeded(resultValue, upperBound.length());
            insertLevels(resultValue, upperBoundLevels);
            return resultValue.toString();
        }
        // Example: lower "3", upper "4". "4" is not below "4", so a zero is appended and "30" is
        // incremented to "31", giving "31=".
        final StringBuilder resultValue = betweenTwoDigits(lowerBound.toString(), upperBound.toString());
        normalizeIfNeeded(resultValue, upperBound.length());
        return resultValue.toString();
    }

    public static int getLevelsCount(final String value) {
        int levelsCount = 0;
        while (levelsCount < value.length() && value.charAt(levelsCount) == LEVEL_CHAR) levelsCount++;
        return levelsCount;
    }

    private static StringBuilder selectBoundary(String value, String defaultValue) {
        return value != null ? new StringBuilder(value) : new StringBuilder(defaultValue);
    }

    private static StringBuilder betweenNegInfinityAnd(StringBuilder upperBound) {
        // A negative bound gets a '0' after its sign: "-3" becomes "-03", which sorts below "-3"
        // because '0' < '3'.
        if (upperBound.charAt(0) == '-') {
            final StringBuilder builder = new StringBuilder(upperBound);
            builder.insert(1, ZERO_CHAR);
            return builder;
        } else {
            // For a bound that is not negative, "-5" is below it, because '-' sorts before every
            // digit.
            return new StringBuilder("-5");
        }
    }

    private static StringBuilder betweenTwoDigits(
            final String lowerBound,
            final String upperBound
    ) {
        StringBuilder currentValue = new StringBuilder(lowerBound);
        // Each failed pass appends one more '0', giving a new lowest position to increment.
        while (true) {
            final StringBuilder value = incIfPossible(currentValue.toString(), upperBound);
            if (value != null) {
                return value;
            } else {
                currentValue.append(ZERO_CHAR);
            }
        }
    }

    /**
     * Tries positions from the right and returns the first single-digit increment that stays below
     * upperBound. Returns null if none works; the sign is never changed.
     */
    private static StringBuilder incIfPossible(String value, final String upperBound) {
        final StringBuilder incValue = new StringBuilder(value);
        for (int i = value.length() - 1; i >= 0; i--) {
            final char ch = value.charAt(i);
            if (ch == '-') break;
            final char incChar = (char) (ch + 1);
            // Only digits are incremented. '9' + 1 and non-digits such as '=' are skipped.
            if (isDigitChar(incChar)) {
                incValue.setCharAt(i, incChar);
                if (compare(incValue.toString(), upperBound) < 0) {
                    return incValue;
                } else {
                    // Restores the digit before trying the next position to the left.
                    incValue.setCharAt(i, ch);
                }
            }
        }
        return null;
    }

    private static boolean isDigitChar(final char ch) {
        return ch >= ZERO_CHAR && ch <= LAST_CHAR;
    }

    private static void insertLevels(StringBuilder builder, int levels) {
        for (int i = 0; i < levels; i++) {
            builder.insert(0, LEVEL_CHAR);
        }
    }

    /**
     * Pads with zeros up to minNormalizedLength and then closes with one "=". A value that already
     * contains "=" is left unchanged, so "=" is never doubled.
     */
    private static void normalizeIfNeeded(StringBuilder builder, int minNormalizedLength) {
        if (builder.indexOf("=") == -1) {
            if (builder.length() < minNormalizedLength) {
                appendTrailingZeros(builder, minNormalizedLength - builder.length());
            }
            builder.append("=");
        }
    }

    private static void appendTrailingZeros(StringBuilder builder, final int amount) {
        for (int i = 0; i < amount; i++) {
            builder.append(ZERO_CHAR);
        }
    }

    /**
     * <p>Determines sign of passed float value.
     *
     * @param x float value to check for negativeness
     * @return <code>true</code> if passed value is negative, <code>false</code> if passed value is non-negative or was unable to determine.
     */
    public static boolean isNegative(String x) {
        if (x == null) return false;
        final StringBuilder xBuilder = new StringBuilder(x);
        deleteLevelsPrefix(xBuilder);

        // "!" after any levels, for example "..!", counts as negative.
        if (xBuilder.toString().equals(NEG_INFINITY)) {
            return true;
        }

        return xBuilder.length() > 0 && xBuilder.charAt(0) == '-';
    }

    /**
     * Strips leading LEVEL_CHAR characters and returns how many there were. An empty remainder
     * becomes "0", so "..." gives "0" and 3.
     */
    private static int deleteLevelsPrefix(final StringBuilder builder) {
        int levelsCount = 0;
        while (levelsCount < builder.length() && builder.charAt(levelsCount) == LEVEL_CHAR) levelsCount++;
        if (levelsCount > 0) {
            builder.delete(0, levelsCount);
        }
        if (builder.length() == 0) {
            builder.append(ZERO_CHAR);
        }
        return levelsCount;
    }

}
