/*
 * Converts an Integer to its decimal string, left-padded with zeros to the length from
 * getPaddingSpec; null or any other type throws IllegalArgumentException.
 */
package com.zy16163.cloudphone.core;

public class ZeroPaddedIntConverter extends BaseConverter<Object> {
    public String padInteger(int value) {
        String digits = Integer.toString(value);
        PaddingSpec spec = this.getPaddingSpec();
        // Without a padding spec, the plain digits are returned.
        if (spec == null) {
            return digits;
        } else {
            int minLength = spec.getLength();
            StringBuilder builder = new StringBuilder();
            // One zero is added for each character short of minLength, so 42 with length 5 gives
            // 00042, and a longer number is left as it is.
            for (int length = digits.length(); length < minLength; length++) {
                builder.append('0');
            }
            return builder.append(digits).toString();
        }
    }
    @Override
    public String convert(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Null argument forbidden");
        } else if (value instanceof Integer) {
            return this.padInteger((Integer)value);
        } else {
            throw new IllegalArgumentException("Cannot convert " + value + " of type" + value.getClass().getName());
        }
    }
}
