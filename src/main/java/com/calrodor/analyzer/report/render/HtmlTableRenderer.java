/*
 * Writes a pivot report as one HTML table: header rows of level captions and member labels, then a
 * colgroup of widths collected while those headers were written, then a body of row member labels
 * and formatted data cells. Styles are inline CSS assembled from the string constants, and all
 * captions and values pass through TextEscaper before output. The axis arrays, level counts and
 * the report come from PivotTableRenderer; render is the entry point, and exceedsCellLimit lets
 * callers check the size before rendering.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Util;

public class HtmlTableRenderer extends PivotTableRenderer implements Serializable {

	private static final long serialVersionUID = 5476154140885768855L;

	/**
	 * Inserted whole, quotes included, into the opening table tag.
	 */
	public static String TABLE_STYLE =
	  "style='vertical-align: middle; padding: 0 0 0 0; font-size: 11px; _border-collapse: collapse; border-spacing: 0;table-layout: fixed;width: 0px;'";

	private static String BORDER_RIGHT_STYLE = " border-right: 1px solid #999;";
	private static String CELL_BORDER_TOP_STYLE = " color: #000000; padding: 0 0 0 0; vertical-align: middle; border-right: 1px solid #999; border-top: 1px solid #999;";
	private static String YELLOW_BG_STYLE = " background-color: #ffeeab;";
	private static String GREY_BOLD_CENTER_STYLE = " background-color: #f5f5f5; font-weight: bold; text-align: center;";
	private static String GREY_BOLD_CENTER_ALT_STYLE = " background-color: #f5f5f5; font-weight: bold; text-align: center;";
	private static String BLUE_HEADER_STYLE = " background-color: #d1dcff; text-align: center; border-bottom: 2px solid #999;";
	private static String BOTTOM_BORDER_STYLE = " border-bottom: 2px solid #999;";
	private static String DIV_FONT_STYLE = " style='font-family: verdana; margin: 2px 4px;' ";
	private static String LEFT_HEADER_STYLE = " color: #000000; background-color: #ffeeab; vertical-align: middle; border: 1px solid #999; border-right: none; border-bottom: 2px solid #999;";
	private static String LAST_HEADER_STYLE = " color: #000000; background-color: #ffeeab; vertical-align: middle; border: 1px solid #999; border-right: 1px solid #999; border-bottom: 2px solid #999;";
	private static String WRAP_DIV_STYLE = " style='font-family: verdana; margin: 2px 4px;overflow: hidden; white-space: normal;' ";
	private static String LEFT_BOTTOM_BORDER_STYLE = "border-bottom: 1px solid #999; border-left: 1px solid #999; ";
	private static String DIV_FONT_ALT_STYLE = " style='font-family: verdana; margin: 2px 4px;' ";
	private static String GREY_BOLD_RIGHT_BORDER_STYLE = " background-color: #e5e5e5; font-weight: bold; border-right: 2px solid #999;";
	private static String GREY_RIGHT_BORDER_STYLE = " background-color: #f5f5f5; border-right: 2px solid rgb(153,153,153);";
	private static String GREY_BG_STYLE = " background-color: #f5f5f5;";
	private static String RIGHT_ALIGN_STYLE = " padding: 0 0 0 0; text-align: right; border-bottom: 1px solid #999; ";
	private static String DIV_MARGIN_STYLE = "style='font-family: verdana; margin: 2px 4px 2px 4px;'";
	private static String GREY_BOLD_BG_STYLE = "background-color: #e5e5e5; font-weight: bold;";
	private static String GREY_BG_SHORT_STYLE = "background-color: #e5e5e5; ";
	private static String BOLD_GREY_BG_STYLE = "font-weight: bold; background-color: #d3d3d3;";

	/**
	 * These three values are read only by computeColumnWidth.
	 */
	private static int CHAR_WIDTH_PX = 6;
	private static int MAX_COLUMN_WIDTH= 210;
	private static int MIN_COLUMN_WIDTH= 80;
	
	/**
	 * Compared strictly, so exactly 9000 cells may still render.
	 */
	public static int MAX_RENDER_CELLS= 9000;

	public HtmlTableRenderer(ReportData data, AnalysisAreaManager areas) {
		super(data, areas);
	}

	/**
	 * True only when the count is above the limit: 9000 cells give false, 9001 give true.
	 */
	@Override
	public boolean exceedsCellLimit(){
		if( getCellCount() > MAX_RENDER_CELLS ){
			return true;
		}
		return false;
	}

	/**
	 * Here x is the column context and y the row context; y is null for a one-axis report, while x
	 * is expected to be non-null because it is read without a check. A solve spec on the row takes
	 * precedence over any column styling.
	 */
	private void writeCell( Writer pw,
			int row, int col, CellContext x, CellContext y, boolean borderRight )
	throws IOException {
		// Record the cell's position in the data grid, apart from any label columns.
		pw.append("<td ");
		pw.append("colindex='" + col + "' ");
		pw.append("rowindex='" + row + "' ");

		if( y != null && y.hasSolveSpec() ){
			pw.append(" style='" + GREY_BOLD_BG_STYLE + RIGHT_ALIGN_STYLE);
		}
		else if( x.hasSolveSpec() ){
			// A column with a solve spec gets an extra bold grey layer when it also has a filter
			// without level.
			if( x.hasFilterWithoutLevel() ){
				pw.append(" style='" + GREY_BG_SHORT_STYLE + BOLD_GREY_BG_STYLE + RIGHT_ALIGN_STYLE);
			}
			else{
				pw.append(" style='" + GREY_BG_SHORT_STYLE + RIGHT_ALIGN_STYLE);
			}
		}
		else{
			pw.append(" style='" + RIGHT_ALIGN_STYLE);
		}
		// Both callers pass true only for the last data column.
		if( borderRight ){
			pw.append( BORDER_RIGHT_STYLE );
		}
		// Every branch above opens the style attribute with a single quote, so this one quote
		// closes it in all cases.
		pw.append("'");

		pw.append(">");
		pw.append( "<div " + DIV_MARGIN_STYLE + ">" );
		String value = TextEscaper.escapeHtmlAsText(getFormattedCellValue(x, y, true));
		// An empty value is written as &nbsp; so the div is never empty.
		if (value.length() == 0) {
			pw.append("&nbsp;");
		} else {
			pw.append(value);
		}
		pw.append( "</div>" );
		pw.append("</td>");
	}

	/**
	 * Writes the table first, then logs diagnostics through the inherited logDebugInfo.
	 */
	@Override
	public void render(Writer pw) throws IOException {
        writePivotTable( pw );
        logDebugInfo();
    }

	 /**
	     * Renders a pivot table in HTML.
	     *
	     * @param pw Writer
	     */
	 private void writePivotTable( Writer pw )
		 throws IOException {

		 // An empty report produces only this message, with no table element at all.
		 if( report.isEmpty() ){
			pw.append("<b>This report has no data. The current combination of Fields and Filters did not generate any data.</b>")
			  .append(Util.nl);
			 return;
		 }
		 
		 int dataColumnCount = getDataColumnCount();
		 int dataRowCount = getDataRowCount();

		 pw.append("<table cellspacing='0' " + TABLE_STYLE + ">");

		 // Only row-level captions and measure headers add entries, in the order they are written;
		 // the list later becomes the colgroup.
		 List<Integer> widths = new ArrayList<Integer>();
		 
		 // caption rows for the column levels
		 for( int i=0; i< columnLevelCount; i++){

			 // The condition does not depend on the level, so break skips all caption rows at
			 // once.
			 if( this.isSingleMeasureRow() ){
				 break;
			 }
			
			 SortField level = report.getColumnSortFields().get(i);
			 // A measures level gets no caption row of its own.
			 if( level.getZone().isMeasures() ){
				 continue;
			 }

			 pw.append("<tr valign='top'>");
			 
			 // With a row axis, this blank cell spans the row label columns so the caption lines
			 // up above the data columns.
			 if( report.getAxisCount() > 1 ){
				 pw.append("<td style='"
						 + BORDER_RIGHT_STYLE
						 + "' colspan='" + rowLevelCount + "' >&nbsp;</td>");
			 }
			 pw.append("<td colindex='0' rowspan='").append("1").append("' ");
			 // The caption spans the data columns, capped at 250: 300 data columns give a colspan
			 // of 250.
			 pw.append("colspan='")
			 .append(Integer.toString(Math.min( getDataColumnCount(), 250 )))
			 .append("'");
			 pw.append(" style='" + YELLOW_BG_STYLE + CELL_BORDER_TOP_STYLE + "'");
			 // This must come before the '>' appended below, because it writes attributes into the
			 // still-open td tag.
			 writeAttributeTag(pw, level);
			 String captionHtml = TextEscaper.escapeHtmlAsText(getFieldLabel(level.getName(),false));
			 pw.append("><div " + DIV_FONT_STYLE + "title='")
			   .append(captionHtml).append("'>")
			   .append(captionHtml)
			   .append("</div></td>");
			 pw.append("</tr>");
		 }

		 // With no column levels but a row axis, a single header row carries the row-level
		 // captions. The last caption gets a right border, while the others use border-right:
		 // none.
		 if (columnLevelCount == 0 && report.getAxisCount() > 1) {
			 pw.append("<tr valign='top'>");
			 SortField level;
			 for (int i = 0; i < rowLevelCount; i++) {
				 level = report.getRowSortFields().get(i);
				 if (i == (rowLevelCount - 1)) {
					 pw.append(
							 "<td nowrap style='" + LAST_HEADER_STYLE + "'");
				 } else {
					 pw.append(
							 "<td nowrap style='" + LEFT_HEADER_STYLE + "'");
				 }
				 writeAttributeTag(pw, level);
				 pw.append("><div " + WRAP_DIV_STYLE + ">");
				 String captionHtml = TextEscaper.escapeHtmlAsText(getFieldLabel(level.getName(),false));
				 pw.append(captionHtml);
				 pw.append("</div></td>");
				 
				 widths.add(computeColumnWidth(captionHtml));
			 }
			 pw.append("</tr>");
			 pw.append(Util.nl);
		 }
		 // One header row per column level, filled with the member labels of each data column.
		 for (int i = 0; i < columnLevelCount; i++) {
			 pw.append("<tr valign='top'>");

			 // row label cells for last pass over column axis
			 if( report.getAxisCount() > 1 ){
				 // Row-level captions go only on the last column-level row, so they sit directly
				 // above the row labels; earlier rows get a blank spacer spanning the label
				 // columns.
				 if (i == (columnLevelCount - 1)) {
					 SortField level;
					 for (int j = 0; j < rowLevelCount; j++) {
						 level = report.getRowSortFields().get(j);
						 if (j == (rowLevelCount - 1)) {
							 pw.append(
									 "<td nowrap style='" + LAST_HEADER_STYLE + "'");
						 } else {
							 pw.append(
									 "<td nowrap style='" + LEFT_HEADER_STYLE + "'");
						 }
						 writeAttributeTag(pw, level);
						 pw.append("><div " + WRAP_DIV_STYLE + ">");
						 String captionHtml = TextEscaper.escapeHtmlAsText(getFieldLabel(level.getName(),false));
						 pw.append(captionHtml);
						 pw.append("</div></td>");
						 
						 widths.add(computeColumnWidth(captionHtml));
					 }
				 }
				 else{
					 pw.append("<td nowrap style='"
							 + BORDER_RIGHT_STYLE
							 + "' colspan='" + rowLevelCount + "'>&nbsp;</td>");
				 }
			 }
			 for( int col = 0; col< dataColumnCount; col ++){

				 if( this.isSingleMeasureRow() ){
					 break;
				 }

				 // Columns without a context produce no header cell.
				 CellContext x = columnAxes[col];
				 if (x == null) {
					 continue;
				 }

				 // Maps header row i to the member ordinal in this column's context. getIndex
				 // supplies the colspan and getOrdinal the rowspan. A -1 from either means there
				 // is no cell to write at this position.
				 int ordinal = resolveMemberIndex(x, i);
				 int span = x.getIndex(ordinal);
				 int rowSpan = x.getOrdinal(ordinal);
				 if (span == -1 || rowSpan == -1) {
					 continue;
				 }
				 String captionHtml = TextEscaper.
				 escapeHtmlAsText(getMemberLabel( x, ordinal, report.getColumnSortFields()));

 				// Measure headers are styled blue, and they are the only member headers that add a
 				// column width.
 				if (x.isMeasureAt(ordinal)) {
 					 pw.append(
 							"<td style='" + CELL_BORDER_TOP_STYLE + BLUE_HEADER_STYLE + "'");
 					widths.add(computeColumnWidth(captionHtml));
				 } 
				else if (x.hasFilterWithoutLevel()) {
					 // On the last column-level row, a bottom border separates the headers from
					 // the body.
					 if( i == columnLevelCount - 1 ){
						 pw.append(
								 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_STYLE + GREY_BOLD_CENTER_ALT_STYLE + BOTTOM_BORDER_STYLE + "'");
					 }
					 else{
						 pw.append(
								 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_STYLE + GREY_BOLD_CENTER_ALT_STYLE + "'");
					 }
				 }
				 else if (x.hasSolveSpec()) {
					 if( i == columnLevelCount - 1 ){
						 pw.append(
								 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_ALT_STYLE + BOTTOM_BORDER_STYLE + "'");
					 }
					 else{
						 pw.append(
							 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_ALT_STYLE + "'");
					 }
				 }
				 else {
					 if( i == columnLevelCount - 1 ){
						 pw.append(
								 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_STYLE + BOTTOM_BORDER_STYLE + "'");
					 }
					 else{
						 pw.append(
								 "<td style='" + CELL_BORDER_TOP_STYLE + GREY_BOLD_CENTER_STYLE + "'");
					 }
				 }
				 // Writes into the open td tag, so it must precede the colspan text and the
				 // closing '>'.
				 writeMemberAttributes(pw, x, ordinal);
				 pw.append(" colspan='").append(Integer.toString(span)).append("' rowspan='")
				 .append(Integer.toString(rowSpan)).append("' ");
				 // The title repeats the escaped caption, so text clipped by the overflow-hidden
				 // div can still be read on hover.
				 pw.append("nowrap title='" + captionHtml + "'><div " + WRAP_DIV_STYLE + ">").append(captionHtml).append("</div></td>");
			 }
			 pw.append("</tr>");
			 pw.append(Util.nl);
		 }

		 // Writes one col per collected width, in collection order.
		 pw.append("<colgroup>");
		 for( Integer width : widths ){
			 pw.append("<col width='" + width + "px'>");
		 }
		 pw.append("</colgroup>");
				 
		 // Print body
		 if( report.getAxisCount() > 1 ){
			 // One body row per data row: the row member labels first, then one value cell per
			 // data column.
			 for (int row = 0; row < dataRowCount; row++) {
				 pw.append("<tr>");

				 // Print row member labels.
				 CellContext x = rowAxes[row];
				 for (int depth = 0; depth < rowLevelCount; depth++) {
					 // Here getOrdinal gives the colspan and getIndex the rowspan, the reverse of
					 // the pairing used for the column headers above.
					 int span = x.getOrdinal(depth);
					 int rowSpan = x.getIndex(depth);
					 if (span == -1 || rowSpan == -1) {
						 continue;
					 }
					 pw.append("<td ");
					 // Row labels with a solve spec are bold grey with a heavy right border.
					 // Otherwise only the deepest level gets the right border that separates
					 // labels from values.
					 if( x.hasSolveSpec() ){
						 pw.append(" style='" + GREY_BOLD_RIGHT_BORDER_STYLE + LEFT_BOTTOM_BORDER_STYLE + "'");
					 }
					 else if( depth == rowLevelCount - 1 ){
						 pw.append(" style='" + LEFT_BOTTOM_BORDER_STYLE +  GREY_RIGHT_BORDER_STYLE + "'");
					 }
					 else{
						 pw.append(" style='" + LEFT_BOTTOM_BORDER_STYLE + GREY_BG_STYLE + "'");
					 }
					 writeMemberAttributes(pw, x, depth);
					 pw.append(" colspan='").append(Integer.toString(span)).append("' rowspan='")
					 .append(Integer.toString(rowSpan)).append("'>");
					 String captionHtml = TextEscaper.escapeHtmlAsText(getMemberLabel(x,depth,report.getRowSortFields()));
					 pw.append("<div " + DIV_FONT_ALT_STYLE + " title='").append(captionHtml).append("'>")
					 .append(captionHtml).append("</div>");
					 pw.append("</td>");
				 }

				 // Print cell values.
				 for( int col = 0; col< dataColumnCount; col ++){

					 if( this.isSingleMeasureRow() ){
						 break;
					 }

					 CellContext yc = columnAxes[col];
					 // The column context goes in as writeCell's x and the row context as its y;
					 // only the last column asks for a right border.
					 writeCell(pw, row, col, yc, x, col == (dataColumnCount - 1));

				 }
				 pw.append("</tr>");
				 pw.append(Util.nl);
			 }
		 }
		 else{
			 // With a single axis, the body is one row of values at row index 0 with no row
			 // context.
			 pw.append("<tr>");
			 for( int col = 0; col< dataColumnCount; col ++){
				 if( this.isSingleMeasureRow() ){
					 break;
				 }
				 CellContext yc = columnAxes[col];
				 writeCell(pw, 0, col, yc, null, col == (dataColumnCount - 1));
			 }
			 pw.append("</tr>");
			 pw.append(Util.nl);
		 }
			 
		 pw.append("</table>").append(Util.nl);
	 }


	 /**
	  * Allows 6 px per character, clamped to 80 to 210 px. For example, 10 chars give 60, raised
	  * to 80; 20 give 120; 50 give 300, cut to 210. The length is taken after escaping, so "&amp;"
	  * counts as 5.
	  */
	 private Integer computeColumnWidth(String text) {
		 int length = text.length();
		 return Math.max( Math.min(CHAR_WIDTH_PX * length, MAX_COLUMN_WIDTH), MIN_COLUMN_WIDTH );
	 }
}
