/*
 * Builds an XY line chart from the report's row and column axes. configure creates a
 * ChartItemIndex, fills the series, labels the axes from the x and y measures with their display
 * units, hides the legend when there is no color zone, and then defers to the superclass. Each
 * plotted point is stored in cellMap under its series key and item index, so getDataPoint can map
 * a series row and item position back to the cells it came from.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.ChartDisplayUnits;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import mondrian.olap.Cell;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class XYLineChartReport extends ChartRenderer implements Serializable {

	private static final long serialVersionUID = -3144539957860282353L;
	
	private XYSeriesCollection seriesCollection = new XYSeriesCollection();
	private ChartItemIndex mapper;
	
    private Map<String,CellItemInfo> cellMap = new HashMap<String, CellItemInfo>();

	public XYLineChartReport(ReportData report, AnalysisAreaManager areas, ChartConfig config) {
		super(report, areas, config);
		configure();
	}

	@Override
	void configure() {
       
		mapper = new ChartItemIndex(report, this);
        
        multiSeries = true;
        
        populateSeries();
        
        // get labels for axes
        Measure measure = reportDefinition.getVisibleMeasures().get( mapper.getXOffset() );
        // note carries the x measure's label and footer the y measure's label; each then gets its
        // measure's display units appended.
        this.note =  getMeasureLabel( measure );
        
        Measure yMeasure = reportDefinition.getVisibleMeasures().get( mapper.getYOffset() );
        this.footer =  getMeasureLabel(reportDefinition.getVisibleMeasures().get( mapper.getYOffset() ) );
        
        // display units ...
 		this.note = appendDisplayUnits( note, measure );
 		this.footer = appendDisplayUnits( footer, yMeasure );
 		
 		// no color zone, so no legend
      	if( mapper.getColorCount() == 0 ){
    		// Without a color zone, the legend is hidden.
    		showLegend = false;
    	}
        
        super.configure();
        
	}
	
	@Override
	JFreeChart createChart() {
		
        JFreeChart chart = buildChart3();
        
        XYPlot plot = chart.getXYPlot();
        styleGridlines( plot );
                      
        return chart;
	}
	
	/**
	 * Both sets of gridlines use the same light grey at a width of 1, and the range crosshair is
	 * turned off.
	 */
	private void styleGridlines( XYPlot plot ){
		
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(new Color(216, 216, 216));
		plot.setRangeGridlineStroke( new BasicStroke(1.0F) );
		plot.setRangeCrosshairVisible(false);
		
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(new Color(216, 216, 216));
		plot.setDomainGridlineStroke( new BasicStroke(1.0F) );
		
 		styleAxis( plot.getDomainAxis() );
 		styleAxis( plot.getRangeAxis() );		
      	
	}

	private void populateSeries(){
		
        // With no column members, nothing is added and seriesCollection stays empty.
        if( columnAxisMembers == null ){
        	return;
        }
        int columnCount = columnAxisMembers.length;
        int measureCount = measures.size();
        Map<SeriesKey, XYSeries> seriesMap = new TreeMap<SeriesKey, XYSeries>();
		columns:
		for( int colIndex = 0; colIndex < columnCount; colIndex++ ){
			
			CellContext columnContext = columnAxisMembers[colIndex];
			// Each run of measureCount consecutive row contexts forms one point, and the offsets
			// pick the measure within a run. For example, with 3 measures the runs start at rows 0
			// and 3, and a y offset of 1 reads rows 1 and 4.
			for( int rowIndex = 0; rowIndex < rowAxisMembers.length; rowIndex += measureCount ){
				
				CellContext category = rowAxisMembers[rowIndex + mapper.getXOffset()];
				// When a series model is set, only points whose category key matches it are kept.
				if( options.hasSeriesColorsAndModel() ){
					SeriesKey cellKey = mapper.createCategoryKey(category, columnContext);
					if( !options.seriesModel.getKey().equals(cellKey.getKey()) ){
						continue;
					}
				}
				CellContext value = rowAxisMembers[rowIndex + mapper.getYOffset()];
				CellContext size = null;
				// A color offset of -1 means there is no color measure, so only two cells are
				// stored.
				if( mapper.getColorOffset() != -1 ){
					size = rowAxisMembers[rowIndex + mapper.getColorOffset()];
				}
				
				SeriesKey seriesKey = mapper.compareRows(category, columnContext);
				SeriesKey seriesCategory = mapper.createSeriesKey(category, columnContext);

				// A TreeMap keeps the series sorted by key. They are added to the collection in
				// that order, which fixes the series index used by getDataPoint and
				// getCategoryKey.
				XYSeries series = seriesMap.get(seriesCategory);
				if( series == null ){
					// With autoSort false, items keep insertion order, so an item's index in the
					// series equals the index used in its cellMap key.
					series = new XYSeries(seriesCategory, false);
					seriesMap.put(seriesCategory, series);
				}
					
				CellItemInfo info = new CellItemInfo();
				info.members = new SeriesKey[] {seriesCategory, seriesKey};
				if( size == null ){
					info.cells = new Cell[] {getCell(category, columnContext),getCell(value, columnContext)};
				}
				else{
					info.cells = new Cell[] {getCell(category, columnContext),getCell(value, columnContext),getCell(size, columnContext)};
				}
				
				// Points with empty cells are skipped before they are keyed, so item indexes stay
				// contiguous.
				if(hasEmptyCells(info)){
					continue;
				}
				// The item count before the add equals the new item's index: the third point of a
				// series is stored under its key followed by ~2.
				cellMap.put(cellKey(seriesCategory, series.getItemCount()), info);
				series.add(getCellNumber(category, columnContext), finiteOrNull(getCellNumber(value, columnContext)));
				
	            // The point that crosses the limit has already been stored, so a maxValues of 100
	            // keeps 101 points. The flag is set, and all remaining columns are abandoned.
	            if( cellMap.size() > options.maxValues ){
	            	maxValuesExceeded = true;
	            	break columns;
	            }
			}
		}
		for( XYSeries series : seriesMap.values() ){
			seriesCollection.addSeries(series);
		}
		
	}
	
    private JFreeChart buildChart3() {
    	
        // Despite its name, this is the domain axis of the XYPlot built below, labelled with the x
        // measure; y2Axis is the range axis, labelled with the y measure.
        NumberAxis yAxis = new NumberAxis(note);
        if( !options.autoRange ){
        	applyRange(yAxis, false);
        }
        else{
        	yAxis.setAutoRangeIncludesZero(false);
        }
        
        NumberAxis y2Axis = new NumberAxis(footer);
        if( !options.autoRangeSecondary ){
        	applyRange(y2Axis, true);
        }
        else{
        	y2Axis.setAutoRangeIncludesZero(false);
        }
        
        XYPlot plot = new XYPlot(seriesCollection, yAxis,y2Axis,null);
       
        XyTooltipGenerator tooltipGen = new XyTooltipGenerator(report, this);
        XyUrlGenerator urlGen = new XyUrlGenerator(this);

        XYItemRenderer renderer = new PaletteLineRenderer(this,reportDefinition);
        renderer.setBaseToolTipGenerator(tooltipGen);
        renderer.setURLGenerator(urlGen);

        plot.setRenderer(renderer);
        
        plot.setOrientation(PlotOrientation.VERTICAL);

        return new JFreeChart(subtitle, titleFont, plot, showLegend);
    }
    
    /**
     * A null number becomes 0, so an x value passed to the series is never null.
     */
    @Override
	public Number getCellNumber( CellContext category,  CellContext cell){
		Number num = super.getCellNumber(category, cell); 
		if( num == null ){
			num = 0;
		}
		return num;
    }
    
    static String cellKey( SeriesKey category, int itemIndex ){
        StringBuffer sb = new StringBuffer();
        sb.append( category.getKey() );
        sb.append( "~" );
        sb.append( itemIndex );
        return sb.toString();
    }

	/**
	 * row is the series index in seriesCollection and column is the item index within that series,
	 * matching the keys built in populateSeries.
	 */
	@Override
	CellItemInfo getDataPoint(int row, int column) {
		SeriesKey key = (SeriesKey)seriesCollection.getSeriesKey(row);
		CellItemInfo ii = cellMap.get( cellKey(key,column) );
		return ii;
	}
	
	@Override
	SeriesKey getCategoryKey(int row){
		return (SeriesKey)seriesCollection.getSeriesKey(row);
	}
	
	@Override
	public int[] getIndexes( String zone ){
		return mapper.getCachedIndexes(zone);
	}
	
	/**
	 * The x zone uses the primary display units and the y zone the secondary ones, matching the
	 * axes they label; any other zone gets null.
	 */
	@Override
	ChartDisplayUnits getDisplayUnits( Measure measure ){
		if( "x".equals(measure.getGembarId() ) ){
			return options.displayUnits;
		}
		if( "y".equals(measure.getGembarId() ) ){
			return options.displayUnitsSecondary;
		}
		return null;
	}

}
