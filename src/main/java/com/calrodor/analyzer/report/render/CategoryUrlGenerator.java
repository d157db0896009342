package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;

import java.io.Serializable;

import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * Generates URLs for a Category item
 */
public class CategoryUrlGenerator extends LinkBuilder implements Serializable, CategoryURLGenerator {
    private static final long serialVersionUID = -831732550405831930L;

    CategoryUrlGenerator(ChartRenderer renderer) {
        super(renderer);
    }

    /**
     * Returns null, meaning no link, when linking is off or the chart has no data point at that
     * row and column.
     */
    public String generateURL(CategoryDataset dataset, int row, int col) {
        if (context.getLinkState().linkType == ChartRenderer.LinkMode.NONE) {
            return null;
        }

        CellItemInfo cellInfo = context.getDataPoint(row, col);
        if (cellInfo == null) {
            return null; // no data for that cell
        }

        // members[0] holds the series key and members[1] the category key.
        SeriesKey rowAxis = cellInfo.members[0];
        SeriesKey colAxis = cellInfo.members[1];

        return buildLinkScript(rowAxis, colAxis);
    }
}
