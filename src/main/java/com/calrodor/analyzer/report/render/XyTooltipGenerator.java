/*
 * Builds HTML tooltips for points in line, scatter and bubble charts. Each generateToolTip
 * overload looks up the CellItemInfo for the series and item index in the chart model and returns
 * null when there is none. Otherwise buildTooltip writes a bold heading from the two member keys,
 * one line per cell, and then the link hint.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;

import java.util.Arrays;

import mondrian.olap.Cell;
import mondrian.olap.Member;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.labels.XYZToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

/**
 * The tooltips for the lines and scatter charts are in two dimensions.
 */
class XyTooltipGenerator extends TooltipGeneratorBase implements XYToolTipGenerator, XYZToolTipGenerator {

  XyTooltipGenerator(ReportData reportData, ChartRenderer chart )
    { super( reportData, chart ); enabled = true;  }

  public String generateToolTip( XYDataset arg0, int seriesIndex, int itemIndex ) {
    CellItemInfo data = null;
    // Line reports supply their own data points. Any other model is cast to XYZChartBuilder, so a
    // model of neither type throws ClassCastException here.
    if (model instanceof XYLineChartReport)
      data = ((XYLineChartReport)model).getDataPoint( seriesIndex, itemIndex );
    else
      data = ((XYZChartBuilder)model).getDataPoint( seriesIndex, itemIndex );
    if (data == null) {
      return null;
    }
    return buildTooltip(seriesIndex, itemIndex, data);
  }

  private String buildTooltip(int seriesIndex, int itemIndex, CellItemInfo data) {
    StringBuffer buffer = new StringBuffer();
    appendValues( buffer, data);
    appendLinkTooltip( buffer);

    // In test mode each tooltip is also recorded as a list of three strings (series index, item
    // index and text), for example ["0", "3", "<b>East</b>..."].
    if( model.isTestMode() ){
      String[] values = new String[3];
      values[0]=String.valueOf(seriesIndex);
      values[1]=String.valueOf(itemIndex);
      values[2]=buffer.toString();
      model.testOutputs.add(Arrays.asList(values));
    }
    return buffer.toString();
  }

  /**
   * The tooltip shows:
   *
   * Dimensions:
   * key labels
   *
   * Measures:
   * Data cells followed by category
   *
   */
  void appendValues( StringBuffer buffer, CellItemInfo data) {
    String seriesName = data.members[0].toString();
    String itemName = data.members[1].toString();
    buffer.append("<b>");
    boolean blank = true;
    // Either key label may be empty. The " and " joiner appears only when both are non-empty,
    // giving "East and 2010", or just "2010" when the series label is empty.
    if (seriesName != null && seriesName.length() > 0) {
      buffer.append( seriesName );
      blank = false;
    }
    if (itemName != null && itemName.length() > 0) {
      if (!blank)
         buffer.append(" and ");
      buffer.append( itemName );
    }
    buffer.append("</b>");

    // The first two cells are always shown
    appendCell(buffer, data.cells[0], ": ");
    appendCell(buffer, data.cells[1], ": ");
    // Line reports add an optional third cell for colour. XYZ builders always read a third cell
    // for size, so their data must hold at least three cells, and a fourth cell adds colour.
    if (model instanceof XYLineChartReport){
        if (data.cells.length==3){
            appendCell(buffer,data.cells[2]," (Color): ");
        }
    }
    else if (model instanceof XYZChartBuilder){
        appendCell(buffer, data.cells[2], " (Size): ");
        if (data.cells.length==4) {
            appendCell(buffer,data.cells[3]," (Color): ");
        }
    }
  }

  /**
   * Used by appendValues
   */
  private void appendCell(StringBuffer buffer, Cell cell, String postfix){
    buffer.append("<br>").append( cellText(cell)).append(postfix).append( model.formatCell( cell ));
  }

  public String generateToolTip( XYZDataset arg0, int seriesIndex, int itemIndex ) {
    CellItemInfo data = ((XYZChartBuilder)model).getDataPoint( seriesIndex, itemIndex );
    if (data == null) {
      return null;
    }
    return buildTooltip(seriesIndex, itemIndex, data);
  }

  /**
   * Labels a value line by the measure that the model reports for the cell.
   */
  private String cellText(Cell cell) {
    if (cell == null) return "TODO - Empty Cell";
    Member measure = model.getContextMember( cell );
    return model.getMemberMeasureLabel( measure );
  }
}
