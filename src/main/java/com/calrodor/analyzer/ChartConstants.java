/*
 * String keys for chart axes and roles (rows, columns, measures, x, y, size, color, multi), plus
 * path separators and two other keys.
 */
package com.calrodor.analyzer;

/**
 * Constants used with chart types.
 */
public class ChartConstants {

  /**
   * Read from the running JVM, so it differs by operating system; FOLDER_SEPARATOR_CHAR is always
   * '/'.
   */
  public static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$
  public static final char FOLDER_SEPARATOR_CHAR = '/';
  public static final String CLEARVIEW = "clearview"; //$NON-NLS-1$
  public static final String ROWS = "rows"; //$NON-NLS-1$
  public static final String COLUMNS = "columns"; //$NON-NLS-1$
  public static final String MEASURES = "measures"; //$NON-NLS-1$
  public static final String X = "x"; //$NON-NLS-1$
  public static final String Y = "y"; //$NON-NLS-1$
  public static final String SIZE = "size"; //$NON-NLS-1$
  public static final String COLOR = "color"; //$NON-NLS-1$
  public static final String MULTI = "multi";  //$NON-NLS-1$

  public static final String CHART_RETAIN_JFREECHART = "chart.retain.jfreechart";

}
