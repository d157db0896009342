package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import mondrian.olap.Member;
import mondrian.olap.Property;
import mondrian.olap.Util;

/**
 * 
 * Renders the active report into an Writer
 */
public class CsvTableExporter extends ReportRenderer implements Serializable {
    /**
     * When false, row and column members with a solve spec are left out of the export.
     */
    private static final long serialVersionUID = -2389106029116015378L;
    /**
     * Passed to getFormattedCellValue for every data cell.
     */
    boolean includeHidden;
    boolean includeTotals;

    public CsvTableExporter(ReportData report, AnalysisAreaManager areaManager) {
        super(report, areaManager);
    }

    /**
     * Writes one data cell as a quoted CSV field. colAxis is null when the report has a single
     * axis.
     */
    private void writeMemberCell(Writer writer,
                                 CellContext rowAxis,
                                 CellContext colAxis) throws IOException {

        String val = getFormattedCellValue(rowAxis, colAxis, includeTotals);
        writeQuoted(writer, val);
    }

    /**
     * Writes only the header line. It is used when the report has no data. Row field labels
     * come first, then one label per visible measure. When row fields were written, the first
     * measure label also gets a leading comma.
     */
    @SuppressWarnings("unchecked")
    private void writeColumnHeader(Writer writer, ReportModel reportDefinition) throws IOException {
        if (report.getAxisCount() > 1) {
            int ndDims = report.getRowSortFields().size();
            for (int i = 0; i < ndDims; i++) {
                if (i != 0) {
                    writer.append(",");
                }
                SortField sf = report.getRowSortFields().get(i);
                String memberName = getFieldLabel(sf.getName(), false);
                writeQuoted(writer, memberName);
            }
        }
        boolean first = true;
        for (Measure measure : reportDefinition.getVisibleMeasures()) {
            if (!first || report.getAxisCount() > 1) {
                writer.append(",");
            }
            writeQuoted(writer, getMeasureLabel(measure));
            first = false;
        }
        writer.append(Util.nl);
    }

    public void render(Writer writer) throws IOException {
        writeRows(writer);
        logDebugInfo();
    }

    /**
     * Each context of the report's column side (axis 0, with the measures) becomes a CSV column and
     * each context of its row side (axis 1) becomes a CSV line. With two axes, each line starts with
     * the row field labels or values and their property cells.
     */
    public void writeRows(Writer writer) throws IOException {
        if (report.isEmpty()) {
           writeColumnHeader(writer, reportDefinition); 
           return;
        }
        CellContext[] rowAxis = report.getColumnContexts();
        CellContext[] colAxis = null;
        // colAxis stays null unless there are exactly two axes.
        if (report.getAxisCount() == 2) {
            colAxis = report.getRowContexts();
        }

        // Number of column fields joined into each CSV column label.
        final int ndRowHeaders = getColumnLevelCount();
        final int ncColHeaders = getSecondAxisCount();

        CellContext rowHeader = null;

        if (report.getAxisCount() > 1) {
            for (int i = 0; i < ncColHeaders; i++) {
                if (i != 0) {
                    writer.append(",");
                }
                SortField sf = report.getRowSortFields().get(i);
                String memberName = getFieldLabel(sf.getName(), false);
                writeQuoted(writer, memberName);
                // add a header for each property on that axis
                for (Property property : getAttributeProperties(sf)) {
                    writer.append(",");
                    writeQuoted(writer, property.getCaption());
                }
            }
        }

        // Nothing from the row axis is written when isSingleMeasureRow() is true. The skip rules
        // here must match those at the data loop, or cells shift under the wrong header.
        for (int i = 0; i < rowAxis.length && !isSingleMeasureRow(); i++) {
            rowHeader = rowAxis[i];
            if (rowHeader == null) {
                continue;
            }
            if (rowHeader.hasSolveSpec() && !includeHidden) {
                continue;
            }
            if (i != 0 || report.getAxisCount() > 1) {
                writer.append(",");
            }
            StringBuffer buf = new StringBuffer();
            // Joins the field labels with "~", each followed by its property captions. For
            // example, fields 2020 and Q1 with no properties give "2020~Q1".
            for (int j = 0; j < ndRowHeaders; j++) {
                if (j != 0) {
                    buf.append("~");
                }
                buf.append(getMemberLabel(rowHeader, j, report.getColumnSortFields()));
                // add a header for each property on that axis
                for (Property property : getAttributeProperties(report.getColumnSortFields().get(j))) {
                    buf.append("~");
                    buf.append(property.getCaption());
                }
            }
            writeQuoted(writer, buf.toString());
        }
        writer.append(Util.nl);

        if (report.getAxisCount() > 1) {
            for (int i = 0; i < colAxis.length; i++) {
                CellContext colHeader = colAxis[i];
                if (colHeader == null) {
                    continue;
                }
                if (colHeader.hasSolveSpec() && !includeHidden) {
                    continue;
                }
                for (int j = 0; j < ncColHeaders; j++) {
                    if (j != 0) {
                        writer.append(",");
                    }
                    // With a solve spec, only the first row field gets a label. The remaining
                    // fields are written blank.
                    if (j!=0 && colHeader.hasSolveSpec()) {
                        writeQuoted(writer, "");
                    } else {
                        writeQuoted(writer, getMemberLabel(colHeader, j, report.getRowSortFields()));
                    }

                    // add the value of each property on that axis
                    SortField sf = report.getRowSortFields().get(j);
                    // The member can be null. Its property cells are then written empty so the
                    // column count stays the same.
                    Member m = colHeader.getMembers()[j];

                    for (Property property : getAttributeProperties(sf)) {
                        writer.append(",");
                        if (m == null) {
                            writeQuoted(writer, "");
                        } else {

                            writeQuoted(writer, m.getPropertyFormattedValue(property.getName()));
                        }
                    }
                }
                // Uses the same filter as the header loop, so each value lands under its row
                // member's header.
                for (int j = 0; j < rowAxis.length && !isSingleMeasureRow(); j++) {
                    CellContext rowHdr = rowAxis[j];
                    if (rowHdr == null) {
                        continue;
                    }
                    if (rowHdr.hasSolveSpec() && !includeHidden) {
                        continue;
                    }
                    writer.append(","); // move us to append the next value
                    writeMemberCell(writer, rowHdr, colHeader);
                }
                writer.append(Util.nl);
            }
        }
        // no column members - so just write out row vals;
        else {
            // Without a column axis, all values go on one line. Writing stops as soon as the
            // report is truncated, and no line break follows.
            for (int i = 0; i < rowAxis.length && !isSingleMeasureRow() && !report.isTruncated(); i++) {
                CellContext rowHdr = rowAxis[i];
                if (rowHdr == null) {
                    continue;
                }
                if (rowHdr.hasSolveSpec() && !includeHidden) {
                    continue;
                }

                if (i != 0) {
                    writer.append(",");
                }
                writeMemberCell(writer, rowHdr, null);
            }

        }
    }

    /**
     * Quotes are doubled and the whole value is wrapped in quotes. No other character is escaped.
     * val must not be null.
     */
    private void writeQuoted(Writer writer, String val) throws IOException {
        // double escape quotes, dont escape html entities ...
        val = val.replace("\"", "\"\"");
        writer.append("\"");
        writer.append(val);
        writer.append("\"");
    }
    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }
    public void setIncludeTotals(boolean includeTotals) {
        this.includeTotals = includeTotals;
    }

}
