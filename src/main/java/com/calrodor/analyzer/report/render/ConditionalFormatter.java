/*
 * Colors and marks up cells for conditional formatting according to where each value sits in its
 * measure's range. The constructor scans every cell whose column and row contexts lack a solve
 * spec and records the lowest and highest finite numeric value for each measure unique name.
 * colorForValue and dataBarStyle then place a cell within that range and throw
 * IllegalStateException for a value outside it. Color scales and shade sets blend two or three
 * fixed colors, data bars turn the position into a width percentage, and trend arrows depend only
 * on the sign of a value.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.ColorSetEnum;
import com.calrodor.analyzer.schema.report.FormatShortcutEnum;
import com.calrodor.analyzer.util.ReportHelper;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import mondrian.olap.Cell;
import mondrian.olap.Member;
import mondrian.olap.Util;

public class ConditionalFormatter implements Serializable
{
    private static final long serialVersionUID = 1264615645007184129L;
    //these two maps save the minimum and maximum values for each series
    private Map<String, Number> minValues = new HashMap<String, Number>();
    private Map<String, Number> maxValues = new HashMap<String, Number>();

    ConditionalFormatter(ReportData data) 
    {
        // The column contexts (axis 0) carry the measures and are always there; the row contexts
        // (axis 1) are null for a one-axis report.
        CellContext[] colContexts = data.getColumnContexts();
        CellContext[] rowContexts = data.getRowContexts();
        for(int c=0; c<colContexts.length; c++) {
            CellContext colContext = colContexts[c];
	        if (colContext.hasSolveSpec()) {
	        	// Skip contexts that have a solve spec
	        	continue;
	        }
            if (rowContexts != null) {
	            for(CellContext rowContext : rowContexts) {
	    	        if (rowContext.hasSolveSpec()) {
	    	        	// Skip contexts that have a solve spec
	    	        	continue;
	    	        }
		            Cell cell = data.getCell(colContext.getCellIndex(), rowContext.getCellIndex());
		            // Keys are measure unique names, so every row of a measure column feeds one
		            // shared range.
		            recordMinMax(colContext.getMeasureMember(), cell);
		        }
            } else {
                // With no row axis, cells are addressed by the column index alone.
                Cell cell = data.getCell(colContext.getCellIndex());
                recordMinMax(colContext.getMeasureMember(), cell);            	
            }
        }
    }

    private void recordMinMax(Member measureMember, Cell cell)
    {
        // Only finite numeric values count: null cells, non-Number values (the failed cast returns
        // early), the null sentinel and infinite or NaN values leave the range unchanged.
        if (cell == null) return;
        Object num = cell.getValue();
        Number n = null;
        try {
            n = (Number) num;
        } catch (Exception e) {
        	return;
        }
        if (num == Util.nullValue || num == null) return;
        
        double dv = n.doubleValue();
        if (Double.isInfinite(dv) || Double.isNaN(dv)) return;
        if (n != null) {
            // The first value for a key sets both min and max; e.g. the values 4, -2 and 9 give
            // min -2 and max 9.
            String key = measureMember.getUniqueName();
            Number cmin = minValues.get(key);
            if (cmin == null  || cmin.doubleValue() > n.doubleValue()) {
                minValues.put(key, n);
            }
            Number cmax = maxValues.get(key);
            if (cmax == null  || cmax.doubleValue() < n.doubleValue()) {
                maxValues.put(key, n);
            }
        }        
    }

    /**
     * Maps every unusable value to NaN instead of throwing, so callers test a single double: a
     * null cell, a null value, a non-Number value or the null sentinel.
     */
    private static double cellValue(Cell cell) {
        if (cell == null) return Double.NaN;
        Object num = cell.getValue();
        if (num == null) return Double.NaN;
        Number n = null;
        try {
            n = (Number) num;
        } catch (Exception e) {
            n = Double.NaN;
        }
        if (num == Util.nullValue) n = Double.NaN;
        return n.doubleValue();
    }

    Color colorForValue(Member measureMember, Cell cell, Color[] colors)
    {
        double v = cellValue(cell);
        // Bad values and measures with no recorded data are painted white rather than placed on
        // the scale.
        if (Double.isInfinite(v) || Double.isNaN(v)) return Color.WHITE;
        if (minValues.get(measureMember.getUniqueName()) == null) return Color.WHITE;

        // Compute min and max for the series
        double min = minValues.get(measureMember.getUniqueName()).doubleValue();
        double max = maxValues.get(measureMember.getUniqueName()).doubleValue();
        if (v < min || v > max) {
            throw new IllegalStateException();
        }

        // x is the weight of lower and 1-x the weight of higher, so the series minimum gets the
        // last color and the maximum the first; when min equals max every value takes colors[0].
        Color lower = null, higher = null;
        double x = 0;
        if (min == max) {
            x = 1.0;
            higher = colors[1];
            lower = colors[0];
        } else if (colors.length == 3) {
            // The midpoint is set to be the midpoint of min and max
            double mid_v = (min + max) / 2.0;
            // Example with red, yellow, green, min 0 and max 10: v 2.5 is below mid 5, x is 0.5,
            // and the blend of yellow (255,255,125) and green (125,255,125) is (190,255,125).
            if (v < mid_v) {
                higher = colors[2];
                lower = colors[1];
                x = (v - min) / (mid_v - min);
            } else {
                higher = colors[1];
                lower = colors[0];
                x = (v - mid_v) / (max - mid_v);
            }
        } else {
            // Any array length other than three lands here, and only colors[0] and colors[1] are
            // used.
            x = (v - min)/ (max - min);
            higher = colors[1];
            lower = colors[0];
        }

        // Calculate the actual color 
        int red = (int) (lower.getRed() * x + higher.getRed() * (1.0 - x));
        int gre = (int) (lower.getGreen() * x + higher.getGreen() * (1.0 - x));
        int blu = (int) (lower.getBlue() * x + higher.getBlue() * (1.0 - x));
        
        return new Color(red, gre, blu);
    }

    Color colorForShortcut(Member measureMember, Cell cell, FormatShortcutEnum fse)
    {
        return colorForValue(measureMember, cell, colorScaleFor(fse));
    }

    Color colorForSet(Member measureMember, Cell cell, ColorSetEnum cse, boolean forward)
    {
        Color[] colors = null;
        // forward chooses between a set and its reverse, which swaps which end of the range gets
        // which color.
        switch (cse) {
        case GRAY:
            colors = forward ? colorsGrayShades : colorsGrayShadesReversed;
            break;
        case BLUE:
            colors = forward ? colorsBlueShades : colorsBlueShadesReversed;
            break;
        case RYG:
            colors = forward ? colorsRygDark : colorsGydDark;
            break;
        case RYB:
            colors = forward ? colorsRybBright : colorsByrBright;
            break;
        default:
            throw new IllegalStateException();
        }
        return colorForValue(measureMember, cell, colors);
    }

    String colorHex(Member measureMember, Cell cell, FormatShortcutEnum fse) 
    {
        Color c = colorForShortcut(measureMember, cell, fse);
        // getRGB includes the alpha byte, which is ff for these opaque colors, so the hex string
        // always has eight digits and substring(2) leaves the lowercase RRGGBB part; e.g.
        // (255,255,125) gives ffffff7d and then #ffff7d.
        String colorString = Integer.toHexString(c.getRGB());
        String hex = "#" + colorString.substring(2);
        return hex;
    }

    String dataBarStyle(Member measureMember, Cell cell, FormatShortcutEnum fse) 
    {
        double v = cellValue(cell);
        double min = 0, max = 1;
        // A bad value or a measure with no recorded range returns a zero-width bar at once, so the
        // defaults of 0 and 1 never reach the width formula.
        if (!Double.isInfinite(v) && !Double.isNaN(v) && minValues.get(measureMember.getUniqueName()) != null) {
            // Compute min and max for the series
            min = minValues.get(measureMember.getUniqueName()).doubleValue();
            max = maxValues.get(measureMember.getUniqueName()).doubleValue();
            if (v < min || v > max) {
                throw new IllegalStateException();
            }
        } else {
            // Either the cell has a bad value, or there is no data for the series
            return dataBarMarkup(0, fse);
        }
        
        if (!ReportHelper.isDataBar(fse)) {
            throw new IllegalStateException();
        }
        // Example: min 0, max 200 and v 50 give a width of 25; when min equals max this division
        // is 0/0, and the resulting NaN is replaced by a full bar just below.
        double width = (v-min) / (max-min) * 100.0;

        if (min == max) width = 100.0;
        
        return dataBarMarkup(width, fse);
    }

    private String dataBarMarkup(double percentage, FormatShortcutEnum fse) {
        // The class suffix is the enum name with its first nine characters dropped and lowercased;
        // substring throws for a name shorter than nine characters.
        String color = fse.toString().substring(9).toLowerCase();
        StringBuffer sb = new StringBuffer();
        sb.append("style='width: ");
        // Math.round writes a whole percent; e.g. 33.6 becomes 34.
        sb.append(Math.round(percentage));
        sb.append("%;' class='databar-");
        sb.append(color);
        sb.append("'");
        return sb.toString();
    }
    
    private Color[] colorScaleFor(FormatShortcutEnum fse) 
    {
        // Only the four color-scale shortcuts have a palette, and each palette lists the color for
        // the series maximum first, as colorForValue reads it.
        switch(fse) {
        case COLOR_SCALE_R_Y_G:
            return colorsRedYellowGreen;
        case COLOR_SCALE_G_Y_R:
            return colorsGreenYellowRed;
        case COLOR_SCALE_R_Y_B:
            return colorsRedYellowBlue;
        case COLOR_SCALE_B_Y_R:
            return colorsBlueYellowRed;
        default:
            throw new IllegalStateException("Invalid FormatShortcutEnum for color scale: " + fse.toString());
        }
    }

    private static Color GREEN = new Color(125, 255, 125);
    private static Color RED = new Color(255, 125, 125);
    private static Color YELLOW = new Color(255, 255, 125);
    private static Color BLUE = new Color(170, 170, 255);
    private static Color[] colorsRedYellowGreen = { RED, YELLOW, GREEN };
    private static Color[] colorsGreenYellowRed = { GREEN, YELLOW, RED };
    private static Color[] colorsRedYellowBlue = { RED, YELLOW, BLUE };
    private static Color[] colorsBlueYellowRed = { BLUE, YELLOW, RED };
    
    private static Color[] colorsRygDark = { new Color(255,0,0), new Color(255, 255, 0), new Color(0,128,0) };
    private static Color[] colorsGydDark = { new Color(0,128,0), new Color(255, 255, 0), new Color(255,0,0) }; 
    private static Color[] colorsRybBright = { new Color(255,0,0), new Color(255, 255, 0), new Color(75,182,228) };
    private static Color[] colorsByrBright = { new Color(75,182,228), new Color(255, 255, 0), new Color(255,0,0) };
    private static Color[] colorsBlueShades = { new Color(203,231,255), new Color(3, 69, 169) };
    private static Color[] colorsBlueShadesReversed = { new Color(3, 69, 169), new Color(203,231,255) };
    private static Color[] colorsGrayShades = { new Color(230,230,230), new Color(51, 51, 51) };
    private static Color[] colorsGrayShadesReversed = { new Color(51,51,51), new Color(230, 230, 230) };
    private final static String whiteHex = "#FFFFFF";




    // =========================================================================
    // Utils to mark up trend arrows
    // =========================================================================

    private static String[] trendArrowsGreenRed = {"arrow-up.gif", "arrow-none.gif", "arrow-down.gif" };
    private static String[] trendArrowsRedGreen = {"arrow-rup.gif", "arrow-none.gif", "arrow-gdown.gif" };
    
    /**
     * Each array holds the images for a positive, a zero and a negative value, in that order, as
     * trendArrow indexes them.
     */
    private static String[] trendArrowsFor(FormatShortcutEnum fse) {
        if (FormatShortcutEnum.TREND_ARROW_GR == fse) {
            return trendArrowsGreenRed;
        } else if (FormatShortcutEnum.TREND_ARROW_RG == fse) {
            return trendArrowsRedGreen;
        }
        throw new IllegalStateException("Invalid FormatShortcutEnum for trend arrow: " + fse.toString());
    }

    static String trendArrow(Cell cell, FormatShortcutEnum fse) {
        double v = cellValue(cell);
        String[] trendArrows = trendArrowsFor(fse);
        // NaN and infinite values, which include empty and non-numeric cells, show the neutral
        // image at index 1; e.g. -3 gives index 2 and 0 gives index 1.
        if (Double.isInfinite(v) || Double.isNaN(v)) return trendArrows[1];
        return v < 0 ? trendArrows[2] : ( v > 0 ? trendArrows[0] : trendArrows[1]);
    }
}
