/*
 * Parses a padding spec of the form [-]int[.[-]fraction] into magnitudes and sign flags, with
 * value-based equality, hashing and a FormatInfo(...) text form. A part that is absent keeps its
 * default value, which lets callers tell it apart from a part given as zero.
 */
package com.zy16163.cloudphone.core;

import java.util.Objects;

public class PaddingSpec {

  /**
   * Stays Integer.MIN_VALUE when the text has no integer part, as with ".5" or an empty string.
   */
  private int intPart = Integer.MIN_VALUE;

  /**
   * Stays Integer.MAX_VALUE when there is no part after a '.', as with "5".
   */
  private int fractionPart = Integer.MAX_VALUE;

  private boolean intPositive = true;

  private boolean fractionPositive = true;

  /**
   * 解析字符串
   * <ul>
   *   <li><code>"2.1"</code>，<code>FormatInfo(2, 1, true, true)</code></li>
   *   <li><code>"3.2"</code>，<code>FormatInfo(3, 2, true, true)</code></li>
   *   <li><code>"-4"</code>，<code>FormatInfo(4, Integer.MAX_VALUE, false, true)</code></li>
   *   <li><code>"5"</code>，<code>FormatInfo(5, Integer.MAX_VALUE, true, true)</code></li>
   *   <li><code>"-6.2"</code>，<code>FormatInfo(6, 2, false, true)</code></li>
   * </ul>
   *
   * @param formattingInfoStr 待分析的字符串
   * @return 解析结果
   * @throws NumberFormatException 若数字解析失败，则抛出此异常
   * @throws NullPointerException 若解析的是<code>null</code>则抛出此异常
   * @throws IllegalArgumentException 若字符串以<code>'.'</code>结尾，则抛出此异常
   */
  public static PaddingSpec parse(String formattingInfoStr)
    throws IllegalArgumentException {
    Objects.requireNonNull(formattingInfoStr, "Argument cannot be null");

    PaddingSpec intFormatInfo = new PaddingSpec();

    String minPart, maxPart;
    int dotIdx = formattingInfoStr.indexOf('.');
    if (dotIdx == -1) {
      minPart = formattingInfoStr;
      maxPart = null;
    } else {
      minPart = formattingInfoStr.substring(0, dotIdx);
      // A trailing dot is rejected but a leading one is not: ".5" gives intPart MIN_VALUE and
      // fractionPart 5.
      if (dotIdx + 1 == formattingInfoStr.length()) {
        throw new IllegalArgumentException("Formatting string [" + formattingInfoStr + "] should not end with '.'");
      }
      maxPart = formattingInfoStr.substring(dotIdx + 1);
    }

    if (minPart != null && minPart.length() > 0) { // minPart is not an empty string
      // A lone "-" makes parseInt throw NumberFormatException.
      int min = Integer.parseInt(minPart);
      if (min >= 0) {
        intFormatInfo.intPart = min;
      } else {
        // Negating Integer.MIN_VALUE overflows, so "-2147483648" leaves intPart at MIN_VALUE with
        // intPositive false; "-0" counts as positive.
        intFormatInfo.intPart = -min;
        intFormatInfo.intPositive = false;
      }
    }
    if (maxPart != null && maxPart.length() > 0) { // maxPart is not an empty string
      // A second dot ends up here: for "1.2.3" the fraction text is "2.3", and parseInt throws
      // NumberFormatException.
      int max = Integer.parseInt(maxPart);
      if (max >= 0) {
        intFormatInfo.fractionPart = max;
      } else {
        intFormatInfo.fractionPart = -max;
        intFormatInfo.fractionPositive = false;
      }
    }

    return intFormatInfo;
  }

  public int getFractionPart() {
    return this.fractionPart;
  }

  public int getIntPart() {
    return this.intPart;
  }

  public boolean isIntPositive() {
    return this.intPositive;
  }

  public boolean isFractionPositive() {
    return this.fractionPositive;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof PaddingSpec)) {
      return false;
    } else {
      PaddingSpec formatInfo = (PaddingSpec) obj;
      return !(this.intPart != formatInfo.intPart || this.fractionPart != formatInfo.fractionPart || this.intPositive != formatInfo.intPositive || this.fractionPositive != formatInfo.fractionPositive);

    }
  }

  @Override
  public int hashCode() {
    int result = intPart;
    result = 31 * result + fractionPart;
    result = 31 * result + (intPositive ? 1 : 0);
    result = 31 * result + (fractionPositive ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FormatInfo(" + intPart + ", " + fractionPart + ", " + intPositive + ", " + fractionPositive + ")";
  }
}
