/*
 * Builds tooltip text for category chart items: item text from the base class, then, if
 * showPercent is on, the value's share of its column total in parentheses, then link text. In test
 * mode each result is also recorded with its row and column keys.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.DataUtilities;
import org.jfree.data.category.CategoryDataset;

/**
 * This class generates tooltips for the chart series.
 */
class ToolTipGenerator extends TooltipGeneratorBase implements Serializable, CategoryToolTipGenerator {

  private static final long serialVersionUID = -502221109817582723L;

  boolean showPercent = false;

  /**
   * Creates a tool tip generator for a report and a chart context
   */
  ToolTipGenerator(ReportData report, ChartRenderer context) {
    super(report, context);
  }

  /**
   * Implements interface
   */
  public String generateToolTip(CategoryDataset dataset, int series, int item) {
    
    StringBuffer sb = new StringBuffer();
    appendItemTooltip(sb, series, item);
    
    Number n = dataset.getValue(series, item);
    String pctStr = null;
    if (showPercent) {
      if (n != null) {
        // Share of the item's column, e.g. 25 in a column totalling 200 gives 12.50%.
        double col = DataUtilities.calculateColumnTotal(dataset, item);
        if (col != 0) {
          double pct = n.doubleValue() / col;
          pctStr = new DecimalFormat("0.00%").format(pct);
        }
      }
      // A null value or a zero column total still prints the parentheses, left empty.
      sb.append(" (");
      if (pctStr != null) {
        sb.append(pctStr);
      }
      sb.append(")");
    }

    appendLinkTooltip(sb);
    
    if (model.isTestMode()) {
      // Entries accumulate across calls, one per generated tooltip.
      model.testOutputs.add(
          Arrays.asList(
              new String[] { 
                  dataset.getRowKey(series).toString(),
                  dataset.getColumnKey(item).toString(),
                  sb.toString() }
          )
      );
    }
    return sb.toString();
  }

  /**
   * Sets whether the "percent of total" is shown.
   */
  public void setShowPercent(boolean showPercent) {
    this.showPercent = showPercent;
  }

}
