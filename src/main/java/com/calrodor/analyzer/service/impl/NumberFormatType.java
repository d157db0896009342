/*
 * Maps number format categories to number patterns with a chosen count of decimal places, and back
 * from a pattern string or a display name to a category. DEFAULT has no base pattern, so the
 * patterns built for it are null.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.schema.report.NumberFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum NumberFormatType {
  DEFAULT(null, "Default"),
  GENERAL_NUMBER("#,##0", "General Number"),
  CURRENCY("$#,##0", "Currency ($)"),
  /**
   * Overrides getValue(int) so the decimal zeros go before the percent sign: scale 2 gives
   * "###0.00%".
   */
  PERCENTAGE("###0%", "Percentage (%)") {
    public String getValue(int scale) {
        return "###0" + NumberFormatType.decimalZeros(scale) + "%";
    }
  };

  private final String name;
  private final String value;

  NumberFormatType(String value, String name) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Appends the decimals to the base pattern, e.g. GENERAL_NUMBER with scale 2 gives "#,##0.00";
   * DEFAULT yields null.
   */
  public String getValue(int scale) {
    if (getValue() == null)
    	return null;
	return getValue() + decimalZeros(scale);
  }

  private static String decimalZeros(int scale) {
      if (scale == 0)
          return "";
      String s = ".";
      for (int index = 0; index < scale; index++) {
          s += "0";
      }
      return s;
  }
  
  public static String toPattern(NumberFormat numberFormat) {
    NumberFormatType numberFormatType = null;
    // Categories other than the three listed fall to DEFAULT, so toPattern returns null for them.
    switch (numberFormat.getFormatCategory()) {
    	case CURRENCY_$ : numberFormatType = CURRENCY; break;
    	case PERCENTAGE : numberFormatType = PERCENTAGE; break;
    	case GENERAL_NUMBER : numberFormatType = GENERAL_NUMBER; break;
    	
    	default : numberFormatType = DEFAULT; 
    }
    return numberFormatType.getValue(numberFormat.getFormatScale().intValue());
  }

  public static NumberFormatType fromFormatString(String formatStr) {
    String categoryStr = formatStr;
    if (categoryStr == null)
    	return GENERAL_NUMBER;
    
    // Percent is checked before dollar, so a pattern holding both, such as "$0%", is PERCENTAGE;
    // null, or neither sign, gives GENERAL_NUMBER.
    if (categoryStr.indexOf("%") > -1)
    	return PERCENTAGE;


    if (categoryStr.indexOf("$") > -1)
    	return CURRENCY;
    
    return GENERAL_NUMBER; 
  }
  
  /**
   * Matches the display name such as "Currency ($)", not the constant name; null or an unknown
   * name gives GENERAL_NUMBER.
   */
  public static NumberFormatType fromName(String categoryName) {       
  	if (categoryName == null)
    	return GENERAL_NUMBER;
    
    NumberFormatType[] numberFormatTypes = values();
    for (int index = 0; index < numberFormatTypes.length; index++)
    	if (numberFormatTypes[index].getName().equals(categoryName))
    		return numberFormatTypes[index];
    
    return GENERAL_NUMBER; 
  }
  private static String TRAILING_ZEROS_REGEX = "[.]0*";
  private static Pattern pattern = Pattern.compile(TRAILING_ZEROS_REGEX);
  
  /**
   * Counts the zeros right after the first '.': for "#,##0.00" the match is ".00", so 3 - 1 = 2;
   * no dot gives 0. The parameter shadows the static field, hence the qualified
   * NumberFormatType.pattern.
   */
  public static int countTrailingZeros(String pattern) {
	  if (pattern == null)
		  return 0;

	   Matcher matcher = NumberFormatType.pattern.matcher(pattern);

	   if (matcher.find()) {
		   return matcher.end() - matcher.start() - 1;
	   }
	   
	   return 0;
  }
}
