/*
 * Turns a Mondrian query result held in ReportData into HTML pivot-table markup. The constructor
 * works out the layout sizes from the report: row label columns, column header rows, level counts,
 * per-column and per-row CellContext arrays, and totals. It also reads two size limits from
 * application properties. render calls writePivotTable, which writes a status message inside an
 * HTML comment and then four sections: row label headers, column headers, row labels and data
 * cells, truncating rows and/or columns when getCellCount is over the browser limit. writeTable
 * writes a simpler grid straight from the axis positions, and getColumnWidths merges stored widths
 * with the same layout counts.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.FormatShortcutEnum;
import com.calrodor.analyzer.schema.report.Link;
import com.calrodor.analyzer.schema.report.Message;
import com.calrodor.analyzer.schema.report.MessageType;
import com.calrodor.analyzer.schema.report.TruncateType;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.ReportHelper;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import mondrian.olap.Cell;
import mondrian.olap.Level;
import mondrian.olap.Member;
import mondrian.olap.Position;
import mondrian.olap.Property;
import mondrian.olap.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PivotTableRenderer extends ReportRenderer implements Serializable {
    private static final long serialVersionUID = 449895078155111168L;

    /**
     * Pixel width of every data column; writePivotTable also multiplies it by dataColumnCount to
     * size the column header and data tables, so 25 data columns give a 3000px table.
     */
    public static final int COLUMN_WIDTH_PX = 120;
    /**
     * Cell budget that exceedsCellLimit compares with getCellCount; the constructor replaces it
     * with the renderer.browser.max.pivot.cells property and keeps 2000 when that value does not
     * parse.
     */
    private int maxBrowserCells = 2000;
    /**
     * Fewest data rows kept when truncating; writePivotTable also uses it to choose between
     * row-only truncation and truncating columns.
     */
    public static final int TRUNCATE_MIN_SPAN = 10;
    /**
     * Replaced in the constructor by the renderer.export.max.rows property, with 10000 kept when
     * that value does not parse.
     */
    public int maxExportRows = 10000;

    /**
     * Keys that writeDataCell looks up in formatProperties to add a CSS class, an arrow or other
     * image, or a link to a data cell.
     */
    public static String STYLE_PROPERTY = "style";
    public static String GREEN_COLOR = "green";
    public static String RED_COLOR = "red";
    public static String YELLOW_COLOR = "yellow";
    public static String ARROW_PROPERTY = "arrow";
    public static String LINK_PROPERTY = "link";
    public static String IMAGE_PROPERTY = "image";

    public static float DEFAULT_COLUMN_WIDTH = 120;

    /**
     * One context per data column, indexed by data column position in writePivotTable; rowAxes
     * below holds one per data row.
     */
    CellContext[] columnAxes;
    CellContext[] rowAxes;
    /**
     * Row fields plus their attribute property columns, that is, the width of the row label
     * section; 0 means no row label section is written.
     */
    int rowLabelColumns;
    int columnHeaderRows;
    /**
     * Number of column levels; it bounds the header loops in writePivotTable, and
     * resolveMemberIndex maps each level to a member slot.
     */
    int columnLevelCount;
    int rowLevelCount;
    /**
     * Label plus data counts from the constructor; totalColumns sizes the array returned by
     * getColumnWidths.
     */
    int totalColumns;
    int totalRows;

    public PivotTableRenderer(ReportData report, AnalysisAreaManager areaManager) {
        super(report, areaManager);

        // Layout fields are filled only when the model has a cube; otherwise they stay at 0 or
        // null. totalColumns and totalRows read rowLabelColumns and columnHeaderRows, so they must
        // be computed after them.
        if (report.getModel().getCube() != null) {
            rowLabelColumns = countRowLabelColumns();
            columnHeaderRows = computeColumnHeaderRows();
            columnLevelCount = getColumnLevelCount();
            rowLevelCount = getSecondAxisCount();

            columnAxes = report.getColumnContexts();
            rowAxes = report.getRowContexts();

            totalColumns = getTotalColumnCount();
            totalRows = getTotalRowCount();
        }

        // Integer.parseInt also throws NumberFormatException on a null string, so a missing
        // property falls back to the default in the same way as a malformed one.
        try {
            maxBrowserCells = Integer.parseInt(CVBaseAppContext.getInstance().getProperty(
                    "renderer.browser.max.pivot.cells"));
        } catch (NumberFormatException e) {
            log.error("Unable to set value for renderer.browser.max.pivot.cells", e);
            maxBrowserCells = 2000;
        }
        try {
            maxExportRows = Integer.parseInt(CVBaseAppContext.getInstance().getProperty(
                    "renderer.export.max.rows"));
        } catch (NumberFormatException e) {
            log.error("Unable to set value for renderer.export.max.rows", e);
            maxExportRows = 10000;
        }

    }

    /**
     * Starts from the row level count and, only on two-axis reports, adds one column per attribute
     * property of each row sort field; two row fields, one with 3 properties, give 2 + 3 = 5.
     */
    int countRowLabelColumns() {
        int rowDimensionCount = getSecondAxisCount();
        if (report.getAxisCount() == 2)
            for (SortField sf : report.getRowSortFields())
                rowDimensionCount += getAttributeProperties(sf).size();
        return rowDimensionCount;
    }

    /**
     * This gives two header rows (label and members) for each column field except the last. One
     * more row is added with two axes or when there are measures, and two more for each attribute
     * property. For example, 3 column fields with no properties on a two-axis report give 2*2 + 1
     * = 5. At least one column field is required, as the assert states.
     */
    int computeColumnHeaderRows() {
        int columnDimensionCount = report.getColumnSortFields().size() - 1;
        assert (columnDimensionCount >= 0);
        int columnHeaderRowCount = columnDimensionCount * 2;
        if (report.getAxisCount() == 2
                || !report.isNoMeasures())
            columnHeaderRowCount++;
        for (SortField sf : report.getColumnSortFields())
            columnHeaderRowCount += getAttributeProperties(sf).size() * 2;
        return columnHeaderRowCount;
    }

    /**
     * The result is 0 when there are no column levels, otherwise the number of column contexts.
     */
    int getDataColumnCount() {
        // A report with columns contexts but no column levels still reports zero data columns,
        // which also makes getCellCount count label columns only.
        if (getColumnLevelCount() == 0)
            return 0;
        else
            return report.getColumnContexts().length;
    }

    /**
     * With two axes there is one data row per row context; a single-axis report still has one data
     * row to hold the column cells.
     */
    int getDataRowCount() {
        if (this.report.getAxisCount() == 2)
            return this.report.getRowContexts().length;
        else
            return 1;
    }

    /**
     * Row label columns plus data columns; 3 label columns and 20 data columns give 23.
     */
    int getTotalColumnCount() {
        return rowLabelColumns + getDataColumnCount();
    }

    /**
     * Column header rows plus data rows; 5 header rows and 100 row contexts give 105.
     */
    int getTotalRowCount() {
        return columnHeaderRows + getDataRowCount();
    }

    /**
     * Writes a plain grid from the raw axis positions: one header row per column depth, then one
     * row per row position, or a single row of cells on a one-axis report. It does not use the
     * layout fields or truncation.
     */
    public void writeTable(Writer out) throws IOException {
        List<Position> columnPositions;
        List<Position> rowPositions = null;

        out.append("<div id='pivotTable'><table ");
        writeRowAndColumnCount(out);
        out.append(">");
        out.append(Util.nl);

        columnPositions = report.getColumnPositions();
        if (report.getAxisCount() == 2)
            rowPositions = report.getRowPositions();

        // Header row count comes from the column axis depth; the slicer cell at the top left spans
        // all of those rows and, with two axes, as many columns as the row axis depth.
        int rowCount = report.getColumnDepth();
        int slicerSpan = 0;
        if (report.getAxisCount() == 2)
            slicerSpan = report.getRowDepth();

        // Header row j shows the member at depth j of each column position. Neighbouring positions
        // holding the same member object at that depth are merged into one colspan: positions
        // (A,x), (A,y), (B,x) give A with colspan 2 and B with colspan 1 at j = 0.
        for (int j = 0; j < rowCount; ++j) {
            out.append("<tr class='columnHeaders'>");
            if (j == 0 && report.getAxisCount() > 1) {
                out.append("<td nowrap class='slicer' rowspan='" + rowCount + "' colspan='"
                        + slicerSpan + "'>");
                out.append("&nbsp;</td>");
            }
            for (int i = 0; i < columnPositions.size(); ++i) {
                Position p = columnPositions.get(i);
                Member member = p.get(j);
                int span = 1;
                // Advancing i inside the loop skips the merged positions so they are not written
                // again; members are compared by reference.
                while (i + 1 < columnPositions.size()
                        && columnPositions.get(i + 1).get(j) == member) {
                    ++i;
                    ++span;
                }
                out.append("<td class='columnheading' colspan='" + span + "'>");
                out.append("<div>" + TextEscaper.escapeHtmlAsText(member.getUniqueName()) + "</div></td>");
            }
            out.append("</tr>");
            out.append(Util.nl);
        }
        // Each row first writes one header cell per member of its row position, then one cell per
        // column position, fetched with the column index first.
        if (report.getAxisCount() > 1) {
            for (int j = 0; j < rowPositions.size(); ++j) {
                Position p = rowPositions.get(j);
                out.append("<tr class='rowHeaders'>");
                for (Member member : p) {
                    out.append("<td nowrap class='subTotal'>"
                            + TextEscaper.escapeHtmlAsText(member.getUniqueName()) + "</td>");
                }
                for (int i = 0; i < columnPositions.size(); ++i) {
                    Cell cell = report.getCell(i, j);
                    writeCell(out, cell);
                }
                out.append("</tr>");
                out.append(Util.nl);
            }
        } else {
            // With one axis there is only a single row of cells, fetched by column index alone.
            out.append("<tr>");
            for (int i = 0; i < columnPositions.size(); ++i) {
                Cell cell = report.getCell(i);
                writeCell(out, cell);
            }
            out.append("</tr>");
            out.append(Util.nl);
        }
        out.append("</table></div>");
        out.append(Util.nl);

        logDebugInfo();
    }

    /**
     * Writes the cell's formatted value HTML-escaped inside a div.
     */
    private void writeCell(Writer out, Cell cell) throws IOException {
        out.append("<td class='cells'><div>");
        out.append(TextEscaper.escapeHtmlAsText(cell.getFormattedValue()));
        out.append("</div></td>");
    }

    /**
     * Builds one data cell: an HtmlCell holds the formatted value and collects an anchor, CSS
     * classes, image, inline style and data-bar markup, which are then written in a fixed nesting.
     * A drill anchor calling drill(col,row) is added only when drill links are shown, not disabled
     * for this connection and cube, and the cell exists and can drill through.
     */
    private void writeDataCell(Writer out, int row, int col, CellContext columnContext,
            CellContext rowContext) throws IOException {
        HtmlCell htmlCell = new HtmlCell(columnContext, rowContext, getFormattedCellValue(
                columnContext, rowContext, true));
        Cell cell = getCell(columnContext, rowContext);

        if (reportDefinition.isShowDrillLinks()
                && !areaManager.isDrillLinkDisabled(report.getConnection(), reportDefinition.getCube())
                && cell != null && cell.canDrillThrough()) {
            htmlCell.setAnchor("<a href='javascript:drill(" + col + "," + row + ")'>");
        }

        // Subtotal cells get no format decorations. When the measure has no format shortcut,
        // formatProperties may add a style class, an arrow image or an image; the arrow takes
        // precedence because the image key is used only when no image is set yet.
        if (!htmlCell.isSubTotal()) {
            FormatShortcutEnum shortcut = reportDefinition.getFormatShortcut(getMeasureOf(columnContext));
            if (shortcut == FormatShortcutEnum.NONE) {
                if (formatProperties.containsKey(STYLE_PROPERTY))
                    htmlCell.addClass("cell-style-"
                            + formatProperties.get(STYLE_PROPERTY).toLowerCase());
                if (formatProperties.containsKey(ARROW_PROPERTY)) {
                    htmlCell.setImage("arrow-"
                            + formatProperties.get(ARROW_PROPERTY).toLowerCase() + ".gif");
                }
                if (!htmlCell.hasImage() && formatProperties.containsKey(IMAGE_PROPERTY)) {
                    htmlCell.setImage(formatProperties.get(IMAGE_PROPERTY));
                }
            }
            // A link property replaces any drill anchor set above, because setAnchor is called
            // again.
            if (formatProperties.containsKey(LINK_PROPERTY)) {
                htmlCell.setAnchor("<a target='_blank' href='"
                        + TextEscaper.escapeHtmlAsText(formatProperties.get(LINK_PROPERTY)) + "'>");
            }

            // Shortcut-driven formats come last: a colour scale sets a background colour, a trend
            // arrow replaces any image chosen above, and a data bar stores its style text as the
            // tooltip.
            if (ReportHelper.isColorScale(shortcut)) {
                String hexCode = getHelper().colorHex(columnContext.getMeasureMember(), cell,
                        shortcut);
                htmlCell.setStyle("background-color: " + hexCode + ";");
            } else if (ReportHelper.isTrendArrow(shortcut)) {
                htmlCell.setImage(ConditionalFormatter.trendArrow(cell, shortcut));
            } else if (ReportHelper.isDataBar(shortcut)) {
                htmlCell.setTooltip(getHelper().dataBarStyle(columnContext.getMeasureMember(),
                        cell, shortcut));
            }
        }
        // The tooltip text goes into an inner div tag as attributes inside a databar-wrapper div,
        // and an image puts the value and the img in a two-cell borderless table so they sit side
        // by side.
        out.append("<td ").append("colindex='" + col + "' ").append("rowindex='" + row + "'");
        htmlCell.writeStyle(out);
        htmlCell.writeClasses(out).append(">");
        if (htmlCell.hasTooltip())
            out.append("<div class='databar-wrapper'><div " + htmlCell.getTooltip()
                    + ">&nbsp;</div>");
        out.append("<div align='right'>");
        if (htmlCell.hasImage())
            out.append("<table style='border-style: none;'><tr><td style='border-style: none; padding-right: 3px;'>");
        if (htmlCell.hasAnchor())
            out.append(htmlCell.getAnchor());
        out.append(htmlCell.getValue());
        if (htmlCell.hasAnchor())
            out.append("</a>");
        if (htmlCell.hasImage()) {
            out.append("</td><td style='border-style: none;'>");
            out.append("<img border='0' src='images/report/" + TextEscaper.escapeHtmlAsText(htmlCell.getImage()) + "'>");
            out.append("</td></tr></tbody></table>");
        }
        out.append("</div>");
        if (htmlCell.hasTooltip())
            out.append("</div>");
        out.append("</td>");
    }

    /**
     * Writes the full pivot markup, then logs debug information.
     */
    public void render(Writer out) throws IOException {
        writePivotTable(out);
        logDebugInfo();
    }

    public boolean exceedsCellLimit() {
        // The limit is strict: a table of exactly maxBrowserCells cells is not truncated.
        if (getCellCount() > maxBrowserCells)
            return true;
        else
            return false;
    }

    protected int getCellCount() {
        // Total columns times total rows of the untruncated layout; 3 label columns with 40 data
        // columns and 2 header rows with 100 data rows give 43 * 102 = 4386.
        return (rowLabelColumns + getDataColumnCount())
                * (columnHeaderRows + getDataRowCount());
    }

    /**
     * Writes the pivot table as HTML, preceded by a status message in an HTML
     * comment. Rows and/or columns are truncated when the cell count exceeds the
     * browser limit.
     *
     * @throws IOException
     */
    private void writePivotTable(Writer out) throws IOException {
        // An empty report gets only the no-data status comment and no table.
        if (report.isEmpty()) {
            JaxbMarshaller.writeSuccessComment(out, "reportNoDataMsg");
            return;
        }
        out.append("<!-- ");
        Message message = new Message();
        int dataColumnCount = getDataColumnCount();
        int dataRowCount = getDataRowCount();
        int totalCols = dataColumnCount + rowLabelColumns;
        int totalRows = dataRowCount + columnHeaderRows;
        TruncateType truncType = TruncateType.NONE;

        // Row truncation is chosen when the budget divided by the full width still leaves at least
        // TRUNCATE_MIN_SPAN data rows. With 2000 cells, 43 columns and 2 header rows: 2000 / 43 =
        // 46 and 46 - 2 = 44 >= 10, so 46 rows are kept and 44 of them are data rows.
        if (exceedsCellLimit()) {
            int col = totalCols;
            int row = totalRows;
            if ((maxBrowserCells / totalCols - columnHeaderRows) >= TRUNCATE_MIN_SPAN) {
                row = maxBrowserCells / totalCols;
                if (columnHeaderRows == 1) {
                    row++;
                }
                truncType = TruncateType.ROW;
            } else {
                if (totalRows <= (columnHeaderRows + TRUNCATE_MIN_SPAN)) {
                    truncType = TruncateType.COL;
                } else {
                    row = columnHeaderRows + TRUNCATE_MIN_SPAN;
                    truncType = TruncateType.BOTH;
                }
                col = maxBrowserCells / row;
            }
            totalCols = col;
            totalRows = row;

            // From here on dataColumnCount and dataRowCount are the truncated counts, and every
            // section below loops over them.
            dataColumnCount = totalCols - this.rowLabelColumns;
            dataRowCount = totalRows - this.columnHeaderRows;
        }
        // Counts the data columns and rows whose contexts have no solve spec, for the columnCount
        // and rowCount attributes of the outer div. Without row labels rowCount stays 1, and a
        // single measure row gives columnCount 0.
        int columnCount = 0;
        int rowCount = 1;
        if (!isSingleMeasureRow()) {
            for (int i = 0; i < dataColumnCount; i++) {
                if (!columnAxes[i].hasSolveSpec()) {
                    columnCount++;
                }
            }
        }
        if (rowLabelColumns > 0) {
            rowCount = 0;
            for (int i = 0; i < dataRowCount; i++) {
                if (!rowAxes[i].hasSolveSpec()) {
                    rowCount++;
                }
            }
        }
        // The message carries the report's own column and row counts plus the truncation type and
        // is marshalled into the HTML comment opened above, before the table markup.
        message.setType(MessageType.SUCCESS);
        message.setId("successGenerateReport");
        message.setCols(report.getColumnCount());
        message.setRows(report.getRowCount());
        message.setTruncate(truncType);
        JaxbMarshaller.writeMessage(out, message);

        out.append(" --><div style='width:10px;height:10px;' class='pivotTable' columnCount='")
                .append(Integer.toString(columnCount)).append("' rowCount='")
                .append(Integer.toString(rowCount)).append("'><div class='pivotTableScrollbars'>")
                .append("<div>&nbsp;</div>").append("</div>").append(Util.nl).append(
                "<div class='pivotTableContent'>").append("<table cellspacing=0>");

        /*******************************************************
         * The row label header section of the table
         *******************************************************/
        out.append("<tr>")
                .append("<td class='pivotTableRowLabelHeaderSection'>")
                .append("<table>")
                .append("<tr>")
                .append("<td class='pivotTableRowLabelHeaderContainer'>")
                .append("<table class='ZONE_rowAttributes rowLabelHeaders'>");


        // One col per row level plus one per property of that row attribute, mirroring the header
        // and label cells written later for each row field.
        if (rowLabelColumns > 0) {
            out.append("<colgroup>");
            for (int rowFieldIndex = 0; rowFieldIndex < rowLevelCount; rowFieldIndex++) {

                out.append("<col>");
                SortField rowField = report.getRowSortFields().get(rowFieldIndex);
                int rfWidth = reportDefinition.findRowAttribute(rowField.getName()).getProperty().size();

                for (int j = 0; j < rfWidth; j++) {
                    out.append("<col>");
                }
            }
            out.append("</colgroup>");
        }

        /* end col group */

        out.append("<tr valign='top'>");
        // resizeId numbers every resize handle across all header sections so the handle ids stay
        // unique; removeResizeId counts only the row label header cells and gives each its
        // position as resizeIndex.
        int resizeId = 0;
        int removeResizeId = 0;
        if (rowLabelColumns > 0) {
            for (int i = 0; i < rowLevelCount; ++i) {
                SortField rowField = report.getRowSortFields().get(i);
                String rowCaption = TextEscaper.escapeHtmlAsText(getFieldLabel(rowField.getName(), false));
                out.append("<td title='");
                out.append(rowCaption);
                out.append("' ");
                writeAttributeTag(out, rowField);
                out.append("><div class='resize' resizeIndex='" + removeResizeId++ + "' id='resizeHandle_" + resizeId++ + "'>");
                out.append(rowCaption);
                out.append("</div></td>");
                // Each attribute property of a row field gets its own header cell after the
                // field's caption, tagged with the field name as formula and the property name.
                for (Property prop : getAttributeProperties(rowField)) {
                    String propCaption = TextEscaper.escapeHtmlAsText(prop.getCaption());
                    out.append("<td class='rowPropHeader' title='");
                    out.append(propCaption);
                    out.append("' type='prop' formula='").append(TextEscaper.escapeHtmlAsText(rowField.getName()));
                    out.append("' name='").append(TextEscaper.escapeHtmlAsText(prop.getName()));
                    out.append("'><div class='resize' resizeIndex='" + removeResizeId++ + "' id='resizeHandle_" + resizeId++ + "'>");
                    out.append(propCaption);
                    out.append("</div></td>");
                }
            }
        }
        out.append("</tr>")
                .append("</table>")
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("</td>");

        /*******************************************************
         * The column label section of the table (dimensions, and measure names)
         *******************************************************/
        out.append("<td class='pivotTableColumnHeaderSection'><div class='columnHeaders pivotTableColumnHeaderContainer'>")
                .append("<table class='ZONE_columnAttributes' width='")
                .append(Integer.toString(COLUMN_WIDTH_PX * dataColumnCount))
                .append("px'>");
        // The column header and data tables carry the same colgroup and width, so their columns
        // line up.
        out.append("<colgroup>");
        if (!isSingleMeasureRow()) {
            for (int i = 0; i < dataColumnCount; i++) {
                out.append("<col width='").append(Integer.toString(COLUMN_WIDTH_PX)).append("px'>");
            }
        }
        out.append("</colgroup>");
        /* end col group */
        for (int columnFieldIndex = 0; columnFieldIndex < columnLevelCount && !isSingleMeasureRow(); columnFieldIndex++) {
            SortField columnField = report.getColumnSortFields().get(columnFieldIndex);

            if (!columnField.getZone().isMeasures()) {
                out.append("<tr valign='top'>")
                        .append("<td colindex='0' rowspan='1' colspan='")
                        .append(Integer.toString(dataColumnCount)).append("'")
                        .append(" class='columnheading'");

                writeAttributeTag(out, columnField);
                String text = TextEscaper.escapeHtmlAsText(getFieldLabel(columnField.getName(), false));
                out.append(">");
                out.append("<div title='").append(text).append("' class='resize' resizeIndex='" + columnFieldIndex + "' id='resizeHandle_" + resizeId++ + "'>").append(text).append("</div>");
                out.append("</td>")
                        .append("</tr>");
                for (Property prop : getAttributeProperties(columnField)) {
                    String propText = TextEscaper.escapeHtmlAsText(prop.getCaption());
                    out.append("<tr valign='top'>")
                            .append("<td class='columnPropHeading' colindex='0' rowspan='1' colspan='")
                            .append(Integer.toString(dataColumnCount)).append("'")
                            .append(" formula='").append(TextEscaper.escapeHtmlAsText(columnField.getName())).append("'")
                            .append(" name='").append(TextEscaper.escapeHtmlAsText(prop.getName())).append("'")
                            .append(" type='prop'>");
                    out.append("<div title='").append(propText).append("' class='resize' resizeIndex='" + columnFieldIndex + "' id='resizeHandle_" + resizeId++ + "'>").append(propText).append("</div>")
                            .append("</td></tr>");
                }
            }
        }
        // Writes one member row per column level. resolveMemberIndex maps the level to the member
        // slot for solve-spec contexts; getIndex gives the colspan and getOrdinal the rowspan, and
        // a -1 in either skips the cell.
        for (int rowFieldIndex = 0; rowFieldIndex < columnLevelCount; rowFieldIndex++) {
            if (isSingleMeasureRow()) {
                out.append("<tr valign='top'>");
            } else {
                boolean rowOpen = false;
                for (int i = 0; i < dataColumnCount; ++i) {
                    CellContext columnContext = columnAxes[i];

                    if (columnContext == null)
                        continue;

                    int memberIndex = resolveMemberIndex(columnContext, rowFieldIndex);

                    int cs = columnContext.getIndex(memberIndex);
                    int rs = columnContext.getOrdinal(memberIndex);

                    if (cs == -1 || rs == -1)
                        continue;

                    // Colspans are clipped to the truncated width: a cell at column 160 spanning
                    // 10 with 166 data columns gets colspan 6.
                    if (i + cs > dataColumnCount)
                        cs = dataColumnCount - i;

                    // Cells on the last level get a columnHeading class with their column index
                    // appended, so the bottom header of each data column can be found by index.
                    String headingClass = rowFieldIndex == columnLevelCount - 1 ? " columnHeading" + i : "";

                    // The row's tr is opened by its first cell, and it gets the ZONE_measures
                    // class if that cell is a measure. Solve-spec contexts take their rowspan from
                    // countColumnLabelSpan and use the memberSubTotal class.
                    if (columnContext.isMeasureAt(memberIndex)) {
                        if (!rowOpen) // first item at this level
                            out.append("<tr valign='top' class='ZONE_measures'>");
                        rowOpen = true;
                        out.append("<td class='metric" + headingClass + "'");
                    } else {
                        if (columnContext.hasSolveSpec())
                            rs = countColumnLabelSpan(memberIndex);
                        if (!rowOpen) // first item at this level
                            out.append("<tr valign='top'>");
                        rowOpen = true;
                        if (columnContext.hasFilterWithoutLevel())
                            out.append("<td class='memberSubTotal member" + headingClass + "'");
                        else if (columnContext.hasSolveSpec())
                            out.append("<td class='memberSubTotal" + headingClass + "'");
                        else
                            out.append("<td class='member" + headingClass + "'");
                    }

                    writeMemberAttributes(out, columnContext, memberIndex);
                    out.append(" colspan='").append(Integer.toString(cs)).append("'")
                            .append(" rowspan='").append(Integer.toString(rs))
                            .append("'");

                    String value = getMemberLabel(columnContext, memberIndex, report.getColumnSortFields());
                    String title = appendDrillLabel(value, columnContext, memberIndex,
                            report.getColumnSortFields());
                    out.append(" title='"
                            + TextEscaper.escapeHtmlAsText(title) + "'>").append("<div class='resize' resizeIndex='" + i + "' id='resizeHandle_" + resizeId++ + "'>").append(
                            wrapWithLink(columnContext, TextEscaper.escapeHtmlAsText(value),
                                    report.getColumnSortFields().get(memberIndex).getName())).append("</div></td>");
                }
                // When no cell opened the row, an empty tr is opened so the closing tag below
                // still balances.
                if (!rowOpen)
                    out.append("<tr valign='top'>");
            }
            out.append("</tr>");
            out.append(Util.nl);

            // Property rows for this level use the level index directly instead of
            // resolveMemberIndex, skip solve-spec contexts and show each member's formatted
            // property value.
            for (Property prop : getAttributeProperties(report.getColumnSortFields().get(rowFieldIndex))) {
                out.append("<tr valign='top'>");
                for (int i = 0; i < dataColumnCount; i++) {
                    CellContext columnContext = columnAxes[i];
                    if (columnContext.hasSolveSpec())
                        continue;

                    int cs = columnContext.getIndex(rowFieldIndex);
                    int rs = columnContext.getOrdinal(rowFieldIndex);

                    if (cs == -1 || rs == -1)
                        continue;

                    if (i + cs > dataColumnCount)
                        cs = dataColumnCount - i;
                    out.append("<td class='member'");
                    out.append(" colspan='").append(Integer.toString(cs)).append("'")
                            .append(" rowspan='").append(Integer.toString(rs))
                            .append("'");

                    String value = TextEscaper.escapeHtmlAsText(columnContext.getMembers()[rowFieldIndex]
                            .getPropertyFormattedValue(prop.getName()));
                    out.append("title='" + value + "'>");
                    out.append("<div>").append(value).append("</div></td>");
                }
                out.append("</tr>");
                out.append(Util.nl);
            }


        }
        out.append("</table></div></td>")
                .append("</tr>");


        /*******************************************************
         * The row label section of the table (dimensions/properties/row members)
         *******************************************************/
        out.append("<tr>")
                .append("<td class='pivotTableRowLabelSection'><div class='rowHeaders pivotTableRowLabelContainer'><table>");

        // Row label cells use getOrdinal for the written colspan and getIndex for the written
        // rowspan, so for row contexts getIndex is the vertical extent. A label at data row 42
        // with extent 5 and 44 data rows is clipped to 2 rows.
        if (rowLabelColumns > 0) {
            out.append("<colgroup>");
            for (int rowFieldIndex = 0; rowFieldIndex < rowLevelCount; rowFieldIndex++) {
                out.append("<col>");
                SortField rowField = report.getRowSortFields().get(rowFieldIndex);
                int rfWidth = reportDefinition.findRowAttribute(rowField.getName()).getProperty().size();

                for (int j = 0; j < rfWidth; j++) {
                    out.append("<col>");
                }
            }
            out.append("</colgroup>");
            /* end col group */

            for (int i = 0; i < dataRowCount; ++i) {
                CellContext rowContext = rowAxes[i];

                out.append("<tr>");

                for (int j = 0; j < rowLevelCount; ++j) {
                    int rs = rowContext.getOrdinal(j);
                    int cs = rowContext.getIndex(j);

                    if (rs == -1 || cs == -1)
                        continue;

                    // Solve-spec rows span the remaining non-measure row fields and their
                    // properties, as counted by countRowLabelSpan.
                    if (rowContext.hasSolveSpec())
                        rs = countRowLabelSpan(j);

                    if (i + cs > dataRowCount)
                        cs = dataRowCount - i;

                    out.append("<td ");

                    if (rowContext.hasSolveSpec()) {
                        out.append(" class='subTotal'");
                    } else {
                        // The last row level is classed inner and earlier levels outer; subtotal
                        // rows are classed subTotal whatever their level.
                        if (j == rowLevelCount - 1) {
                            out.append(" class='inner'");
                        } else {
                            out.append(" class='outer'");
                        }
                    }
                    writeMemberAttributes(out, rowContext, j);

                    out.append(" colspan='").append(Integer.toString(rs)).append("' rowspan='")
                            .append(Integer.toString(cs)).append("'>");

                    String value = getMemberLabel(rowContext, j, report.getRowSortFields());
                    String title = appendDrillLabel(value, rowContext, j, report.getRowSortFields());
                    out.append("<div title='").append(TextEscaper.escapeHtmlAsText(title)).append("'>");
                    out.append(wrapWithLink(rowContext, TextEscaper.escapeHtmlAsText(value),
                            report.getRowSortFields().get(j).getName()));
                    out.append("</div></td>");

                    SortField rowField = report.getRowSortFields().get(j);
                    if (rowContext.hasSolveSpec() || rowContext.getMembers()[j] == null) {
                        // no property cells for subtotals or missing members
                    } else {
                        Member member = rowContext.getMembers()[j];
                        // Property cells reuse the member cell's spans, so they stay aligned with
                        // the label they describe.
                        for (Property prop : getAttributeProperties(rowField)) {
                            String propValue = TextEscaper.escapeHtmlAsText(member.getPropertyFormattedValue(prop.getName()));
                            out.append("<td class='outer'")
                                    .append(" colspan='").append(Integer.toString(rs)).append("'")
                                    .append(" rowspan='")
                                    .append(Integer.toString(cs)).append("'>");
                            out.append("<div title='");
                            out.append(propValue);
                            out.append("'>");
                            out.append(propValue);
                            out.append("</div></td>");
                        }
                    }
                }

                out.append("</tr>").append(Util.nl);
            }
        }
        /*******************************************************
         * The data section of the table
         *******************************************************/
        out.append("</table></div></td>")
                .append("<td class='pivotTableDataSection'><div class='cells pivotTableDataContainer'><table width='")
                .append(Integer.toString(COLUMN_WIDTH_PX * dataColumnCount)).append("px'>");
        // The data table has the same width and colgroup as the column header table above, so cell
        // columns match their headings.
        out.append("<colgroup>");
        if (!isSingleMeasureRow()) {
            for (int i = 0; i < dataColumnCount; ++i)
                out.append("<col width='").append(Integer.toString(COLUMN_WIDTH_PX))
                        .append("px'>");
        }
        out.append("</colgroup>");

        // Each data row writes one cell per data column, passing the row index i before the column
        // index j. A single measure row produces empty rows, and without row labels one row is
        // written with a null row context.
        if (rowLabelColumns > 0) {
            for (int i = 0; i < dataRowCount; ++i) {
                if (isSingleMeasureRow()) {
                    out.append("<tr></tr>");
                } else {
                    out.append("<tr>");
                    for (int j = 0; j < dataColumnCount; ++j)
                        writeDataCell(out, i, j, columnAxes[j], rowAxes[i]);
                    out.append("</tr>");
                }
            }
        } else
        /* No dimension members on rows */
        {
            out.append("<tr>");
            for (int i = 0; i < dataColumnCount; ++i) {
                writeDataCell(out, 0, i, columnAxes[i], null);
            }
            out.append("</tr>");
        }

        out.append("</table></div></td>");
        out.append("</tr>");
        out.append("</table>")
                .append("</div>").append(Util.nl);
    }

    /**
     * Non-solve-spec contexts use the level as the slot. Otherwise a level-to-slot table is built
     * once and cached on the context: a slot whose ordinal span exceeds the members left from it
     * (one fewer when the context has a measure member and the field is not measures) is moved up
     * by the excess. Three members with ordinals 1, 3, 1 give [1, 0, 2], since unset entries stay
     * 0.
     */
    public int resolveMemberIndex(CellContext root, int level) {
        if (!root.hasSolveSpec())
            return level;

        int memberCount = root.getMembers().length;

        int[] auxIndexes = root.getAuxIndexes();

        if (auxIndexes == null) {
            int ix = 0;
            auxIndexes = new int[memberCount];

            for (int i = 0; i < memberCount; i++) {
                int i_span = root.getOrdinal(i);

                int metaTagCount = memberCount - i;

                if (root.getMeasureMember() != null && !report.getColumnSortFields().get(i).getZone().isMeasures())
                    metaTagCount--;

                if (i_span > metaTagCount) {
                    ix = i - (i_span - metaTagCount);
                    auxIndexes[ix] = i;
                } else
                    auxIndexes[i] = i;
            }

            root.setAuxIndexes(auxIndexes);
        }

        return auxIndexes[level];
    }

    /**
     * Counts, from the given level up to the first measures field, one column per row field plus
     * one per attribute property: fields A with 2 properties, B with none, then Measures give 3 +
     * 1 = 4 from level 0.
     */
    protected int countRowLabelSpan(int level) {
        List<SortField> axisFields = report.getRowSortFields();
        int span = 0;

        for (int i = level; i < axisFields.size(); ++i) {
            SortField sf = axisFields.get(i);
            if (sf.getZone().isMeasures())
                break;
            span++;
            span += reportDefinition.findRowAttribute(sf.getName()).getProperty().size();
        }

        return span;
    }

    /**
     * Same count for column fields, using the column attribute definitions; it gives the rowspan
     * of solve-spec column labels.
     */
    protected int countColumnLabelSpan(int level) {
        List<SortField> axisFields = report.getColumnSortFields();
        int span = 0;

        for (int i = level; i < axisFields.size(); ++i) {
            SortField sf = axisFields.get(i);
            if (sf.getZone().isMeasures())
                break;
            span++;
            span += reportDefinition.findColumnAttribute(sf.getName()).getProperty().size();
        }

        return span;
    }

    /**
     * Returns the value unchanged for solve-spec contexts or when the field has no attribute or
     * link. Otherwise it builds a JSON tuple of level and member unique names from the context's
     * members up to and including the clicked level, marks that entry clickLevel, and wraps the
     * value in an anchor whose onclick calls linkReport and returns false so the href is not
     * followed.
     */
    private String wrapWithLink(CellContext columnContext, String value, String formula) {
        Attribute attribute = attributesByFormula.get(formula);
        if (columnContext.hasSolveSpec()
                || attribute == null
                || attribute.getLink() == null) {
            return value;
        }

        try {
            JSONArray tuple = new JSONArray();
            for (Member member : columnContext.getMembers()) {
                JSONObject json = new JSONObject();
                json.put("formula", member.getLevel().getUniqueName());
                json.put("member", member.getUniqueName());
                tuple.put(json);
                if (member.getLevel().getUniqueName().equals(formula)) {
                    json.put("clickLevel", true);
                    break;
                }
            }
            Link link = attribute.getLink();
            StringBuffer buffer = new StringBuffer();
            buffer.append("<a href='#' onclick=\"linkReport('"
                    + LinkBuilder.escapeForScript(tuple) + "');return false;\"");
            if (link.getToolTip() != null) {
                buffer.append(" title='").append(TextEscaper.escapeHtmlAsText(link.getToolTip())).append("'");
            }
            buffer.append(">").append(value).append("</a>");
            return buffer.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For non-solve-spec labels, appends a localized drill-down hint naming the child level when
     * the field's level has a child level that is not itself one of the report's attributes;
     * labels on the lowest level come back unchanged.
     */
    private String appendDrillLabel(String asString, CellContext axisContext,
        int position, List<SortField> sorts) {
        if (axisContext.hasSolveSpec()) {
            return asString;
        } else {
            SortField sort = sorts.get(position);
            Level l = sort.getLevel().getChildLevel();
            if (l != null && attributesByFormula.get(l.getUniqueName()) == null) {
                asString += " " +
                        localizationService.getString("RendererDrilldown", l.getCaption());
            }
        }
        return asString;
    }

    /**
     * Returns the widths of the row label columns followed by the data columns.
     * Widths stored in the report are used where present, otherwise the default
     * width applies.
     */
    float[] getColumnWidths() {
        // Every slot starts at DEFAULT_COLUMN_WIDTH. Stored row field widths fill the first
        // rowLabelColumns slots and stored data widths fill the slots after them; extra values are
        // ignored and missing ones keep the default, so "150,80" with 3 label columns gives 150,
        // 80, 120 and so on.
        float[] colWidths = new float[totalColumns];
        // default the width
        Arrays.fill(colWidths, DEFAULT_COLUMN_WIDTH);
        String[] columnWidths = null;
        String colIn = reportDefinition.getUiAttributes().getRowFieldWidths().getActualWidths();

        // use the stored row field widths, if any
        if (colIn != null && colIn.length() != 0) {
            columnWidths = colIn.split(",");
            for (int i = 0; i < columnWidths.length && i < rowLabelColumns; ++i) {
                // Float.parseFloat throws NumberFormatException on a non-numeric entry, and it is
                // not caught here.
                float colWidth = Float.parseFloat(columnWidths[i]);
                colWidths[i] = colWidth;
            }
        }

        colIn = reportDefinition.getUiAttributes().getColumnDataFieldWidths().getActualWidths();
        // use the stored column data field widths, if any
        if (colIn != null && colIn.length() != 0) {
            columnWidths = colIn.split(",");
            int columnCount = getDataColumnCount();

            for (int i = 0; i < columnWidths.length && i < columnCount; ++i) {
                float colWidth = Float.parseFloat(columnWidths[i]);
                colWidths[rowLabelColumns + i] = colWidth;
            }
        }
        return colWidths;

    }

}
