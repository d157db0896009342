package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.ChartDisplayUnits;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.Message;
import com.calrodor.analyzer.schema.report.MessageType;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import mondrian.olap.Cell;
import mondrian.olap.Member;
import mondrian.olap.Property;

import org.jfree.chart.JFreeChart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the chart data as a JSON data table with cols and rows.
 */
public class JsonTableReport extends ChartRenderer {

  private static final long serialVersionUID = -7530992939730387611L;
  private CategoryDataTable dataTable;
  private AxisLayout keyFactory;

  /**
   * The cell info of each added cell, keyed by series key plus category key.
   */
  private Map<String, CellItemInfo> cellValues = new HashMap<String, CellItemInfo>();
  private Set<String>seenColumnKeys = new HashSet<String>();
  private Set<String>seenRowKeys = new HashSet<String>();

  private static final String STRING_TYPE = "string";
  private static final String NUMBER_TYPE = "number";

  private HashMap<String,AtomicInteger>seriesCounts = new HashMap<String,AtomicInteger>();
  private HashSet<String>seriesNames = new HashSet<String>();
  
  public JsonTableReport(ReportData report, AnalysisAreaManager areaManager ) {
    super( report, areaManager, new ChartConfig(-1,-1,report.getModel().getChartOptions()) );

    // The layout must exist before buildDataTable runs, because it decides which measures and keys
    // each cell gets.
    keyFactory = new AxisLayout(report,this);
    buildDataTable();
  }



  /**
   * Fills the data table with the cells of the measures included in the layout.
   */
  private CategoryDataTable buildDataTable() {
    dataTable = new CategoryDataTable();
    // Only rows whose measure is in the measures zone add cells; other rows are skipped entirely.
    for( int row=0; row<rowAxisMembers.length; row++ ) {
      CellContext rowContext = rowAxisMembers[row];
      if (keyFactory.isGembarMeasure(rowContext)) {

        // You can have a report with no column axis, as only the measures
        // are displayed in the headers.
        if (columnAxisMembers != null ) {
          int columns = columnAxisMembers.length;
          for( int col=0; col<columns; col++ ) {
            CellContext columnContext = columnAxisMembers[col];
            addCell(rowContext, columnContext);
          }
        } else {
          addCell(rowContext, null);
        }

      }
    }
    // The table is finished only after every cell has been added.
    dataTable.finish();
    return dataTable;
  }

  /**
   * A single cell from the data cube has three main pieces of data:
   *
   * - A series key
   * - A category key - that we can sort on
   * - A value
   */
  private void addCell(
      CellContext rowContext,
      CellContext columnContext) {
    SeriesKey seriesKey = keyFactory.createSeriesKey(rowContext, columnContext);
    SeriesKey categoryKey = keyFactory.resolveRowKey(rowContext, columnContext);

    // Adding a new value - make sure we haven't exceeded the maximum allowed.
    String multiKey = keyFactory.buildMultiKey(categoryKey);
    // These keys stay empty unless a multi key exists; they are read only in the multi branch and
    // after the value is added.
    String scatterKey = "";
    String multiKeyCount = "";
    if (multiKey == null) {
      // Without a multi key, distinct series keys and distinct category keys are capped separately
      // at maxValues. A key that is already known is still accepted when the cap is reached, so
      // only new keys are dropped.
      if (seenRowKeys.size() >= options.maxValues && !seenRowKeys.contains(seriesKey.getKey())) {
        maxValuesExceeded = true;
        return;
      }
      if (seenColumnKeys.size() >= options.maxValues && !seenColumnKeys.contains(categoryKey.getKey())) {
        maxValuesExceeded = true;
        return;
      }
    }else{
      // With a multi key, first the number of distinct multi keys is capped. Then, for each multi
      // key, the series count and the category count are capped. For example, with maxValues 3, a
      // fourth new multi key is rejected.
      if (seriesNames.size() >= options.maxValues && !seriesNames.contains(multiKey)) {
        maxValuesExceeded = true;
        return;
      }
      // The multi key is recorded before the per-key checks, so it counts toward the limit even if
      // every cell under it is rejected below.
      seriesNames.add(multiKey);
      // These are composite counter keys. For example, multi key "A" with series key "S" gives
      // "A;series;S".
      scatterKey = multiKey + ";series;" + seriesKey.getKey();
      multiKeyCount = multiKey + ";category;" + categoryKey.getKey();
        AtomicInteger scatterCount = seriesCounts.get(scatterKey);
        AtomicInteger multiCount = seriesCounts.get(multiKeyCount);
        if (scatterCount == null){
          scatterCount = new AtomicInteger();
          seriesCounts.put(scatterKey, scatterCount);
        }
        // Each count is checked here but only incremented after the value is stored. So each
        // series and each category under one multi key keeps at most maxValues cells.
        if (scatterCount.intValue() >= options.maxValues) {
          maxValuesExceeded = true;
          return;
        }
        if (multiCount == null){
          multiCount = new AtomicInteger();
          seriesCounts.put(multiKeyCount, multiCount);
        }
        if (multiCount.intValue() >= options.maxValues) {
          maxValuesExceeded = true;
          return;
        }
    }
    CellItemInfo cellItemInfo = new CellItemInfo();
    cellItemInfo.members = new SeriesKey[]{ seriesKey, categoryKey };
    cellItemInfo.cells = new Cell[]{ getCell(rowContext, columnContext) };
    // The lookup key is the plain concatenation of the series key and the category key; writeJson
    // reads cells back with the same concatenation.
    cellValues.put(seriesKey.getKey() + categoryKey.getKey(), cellItemInfo);
    SortOrderEnum soe = getSortOrder(rowContext);
    Number finite = getCellNumber(rowContext, columnContext);
    // writeJson reads the value back from the table, so it is the value after finiteOrNull, not
    // the raw cell number.
    dataTable.addValue(finiteOrNull(finite), seriesKey, categoryKey, soe );

    // The seen sets and counters grow only for cells actually added, so rejected cells use no
    // slots.
    if (multiKey == null){
      seenRowKeys.add(seriesKey.getKey());
      seenColumnKeys.add(categoryKey.getKey());
    }else{
      seriesCounts.get(scatterKey).incrementAndGet();
      seriesCounts.get(multiKeyCount).incrementAndGet();
    }
  }
  
  
  /**
   * This renderer only writes JSON; the chart entry points below always throw
   * IllegalStateException.
   */
  @Override
  JFreeChart createChart()
    { throw new IllegalStateException(); }

  @Override
  CellItemInfo getDataPoint(int i, int j)
    { throw new IllegalStateException(); }

  @Override
  SeriesKey getCategoryKey(int i)
    { throw new IllegalStateException(); }

  @Override
  public int[] getIndexes(String gembarId)
    { throw new IllegalStateException(); }

  @Override
  public ChartDisplayUnits getDisplayUnits(Measure measure) {
    String id = measure.getGembarId();
    // The measures with id "y" or "measuresLine" use the secondary display units; all others use
    // the default units.
    if ("y".equals(id) || "measuresLine".equals(id)) {
      return options.displayUnitsSecondary;
    }
    return super.getDisplayUnits(measure);
  }

  /*
   * Write the output as a JSON data table object.
   */
  public void render( Writer out ) throws IOException {
    // Any failure while writing, including JSON and I/O errors, is rethrown as
    // IllegalStateException. Debug info is logged only after a successful write.
    try {
      writeJson( out );
    } catch (Exception e) {
        throw new IllegalStateException(e);
    }
    logDebugInfo();
  }

  private JSONObject attributeJson(String id, String name, String type, String pattern, Attribute attribute)
     throws JSONException {
     JSONObject col = columnJson(id, name, type, pattern);

    /* Describe the data requirements for the attribute columns
     * "dataReq": [
        {
              "id": "Products.Categories.CategoryName"
        },
        {
              "id": "Products.Categories.rank"
        }
        ]
     */
    JSONArray dataReq= new JSONArray();
    JSONObject dr = new JSONObject();
    dr.put("id", attribute.getGembarId());
    dataReq.put(dr);
    col.put("dataReq", dataReq);
    return col;
  }

  /*
   * "dataReq": [
              {
                "id": "CMInternetSales.Customers.h4e.CustomerName"
              },
              {
                "id": "measuresDefault.Customers.h4e.Orders"
              }
           ]
   */
  private JSONObject keyJson(String id, String name, String type, String pattern, SeriesKey seriesKey)
     throws JSONException {
    JSONObject col = columnJson(id, name, type, pattern);
    JSONArray dataReq= new JSONArray();

    // The label and series will draw on the both the dimension
    // and measure information
    for( Attribute attribute : seriesKey.getAttributes() ) {
      JSONObject dr = new JSONObject();
      dr.put("id", attribute.getGembarId());
      dataReq.put(dr);
    }

    Measure measure = report.getMeasure(seriesKey.getMeasure().getUniqueName());
    JSONObject dr = new JSONObject();
    dr.put("id", measure.getGembarId());
    dataReq.put(dr);

    col.put("dataReq", dataReq);
    return col;
  }

  private JSONObject columnJson(String id, String name, String type, String pattern)
     throws JSONException {
    JSONObject col = new JSONObject();
    col.put("id", id);
    col.put("label", name);
    col.put("type", type);
    col.put("pattern", pattern);
    return col;
  }

  /*
   * [
                  { "v":"/Australia" },
                  { "v":3286272 },
                  { "v":75033 },
                  { "v":29036 },
                  { "v":0.038734022081683047 }
                ],
   */
  private JSONObject cellJson(String k, String f) throws JSONException {
    JSONObject value = new JSONObject();
    // Right now we just support stings
    value.put("v", k);
    // When no formatted text is given, the raw value is also used as the formatted value.
    if (f!= null) {
      value.put("f", f);
    } else {
      value.put("f", k);
    }
    return value;
  }

  private JSONObject valueJson(Number value, Cell cell) throws JSONException {
    // A null value becomes a null entry in the row array.
    if (value == null) return null;
    JSONObject jvalue = new JSONObject();
    jvalue.put("v", value);
    jvalue.put("f", formatCell(cell));
    return jvalue;
  }

  /**
   * In the first section we need to go through the attributes
   * and measures to determine the headers for rows.

"cols": [
    {"id":"Products.Categories.CategoryName", "label":"Category", "type":"string", "pattern":""},
    {"id":"Products.Categories.Subcategories.SubcategoryName", "label":"SubCategory", "type":"string", "pattern":""},
    {"id":"CMInternetSales.Customers.h4e.CustomerName", "label":"Name", "type":"string", "pattern":""},
    {"id":"[Measures].[measuresDefault.Customers.h4e.Orders]", "label":"Orders", "type":"number", "pattern":""},
    {"id":"[Measures].[measuresDefault.Customers.h4e.Quantity]", "label":"Quantity", "type":"number", "pattern":""}

 */
  public void writeJson( Writer out ) throws Exception {

    // An empty report writes only the no-data comment, with no cols or rows.
    if( report.isEmpty() ) {
      JaxbMarshaller.writeSuccessComment( out, "reportNoDataMsg" );
      return;
    }

    JSONArray cols = new JSONArray();

    StringBuffer attributeIdBuffer = new StringBuffer();
    // Step 1 - iterate over all the attributes and dump them out
    // as they don't have a category into the header
    boolean first = true;
    for( Attribute attribute : keyFactory.getRowAttributes()) {
      if (!first) attributeIdBuffer.append("~");
      String id = attribute.getFormula();
      attributeIdBuffer.append(this.getFieldLabel(id, false));
      SortField column = findDataColumn(id);
      JSONObject col = attributeJson(id, this.getFieldLabel(id, false), STRING_TYPE, "", attribute);

      //Check for a geo role and associated properties.  Copy the properties
       //to the attribute if needed (latitude / longitude)
      AttributeHelp help = areaManager.getAttributeHelp( report.getConnection(), reportDefinition.getCube(), id );
      // For a "location" geo role, the level's latitude and longitude properties are added to the
      // report attribute itself.
      if ( help.getGeoRole() != null ) {
              col.put( "geoRole", help.getGeoRole() );
              if ("location".equalsIgnoreCase(help.getGeoRole())){
                 for (Property property : column.getLevel().getProperties()) {
                    if ("latitude".equalsIgnoreCase( property.getName() ) || "longitude".equalsIgnoreCase( property.getName() )){
                        com.calrodor.analyzer.schema.report.Property newProp = new com.calrodor.analyzer.schema.report.Property();
                        newProp.setName(property.getName());
                        attribute.getProperty().add(newProp);
                    }

                 }
              }
      }
        cols.put(col);

         //Get properties , except for lat/lon have a string type
         for (Property prop : getAttributeProperties(column)) {
             JSONObject propCol = columnJson(prop.getName(), prop.getCaption(), STRING_TYPE,"");
             if ( "latitude".equalsIgnoreCase( prop.getName() ) || "longitude".equalsIgnoreCase( prop.getName() )){
                  propCol.put("geoRole", prop.getName());
                  propCol.put("type", NUMBER_TYPE);
             }
             cols.put(propCol);
         }

      first = false;
    }

    // Step 2
    // Output a column for each series key.

    for( int rowIndex=0; rowIndex< dataTable.getRowKeys().size(); rowIndex++ ) {
      // There is one number column per series key, in the table's row-key order; the values in
      // each row below follow this same order.
      SeriesKey rowKey = (SeriesKey)dataTable.getRowKeys().get( rowIndex );
      // iterate over the dimensions and measures
      StringBuffer nameBuffer = new StringBuffer();
      StringBuffer idBuffer = new StringBuffer();
      boolean firstEntry = true;
      for( Member member : rowKey.getMembers() ) {
        if (!firstEntry) {
          nameBuffer.append("~");
          idBuffer.append("~");
        }
        // Member captions are joined with "~", and each member's property captions follow it. For
        // example, member "East" with property caption "Code", then member "2020", gives
        // "East~Code~2020".
        nameBuffer.append(getMemberCaption(member).replaceAll("\"", "\\\""));
        // The measures have ids, but the attributes don't.
        idBuffer.append(memberId(member).replaceAll("\"", "\\\""));
        //Get properties
         SortField column = findDataColumn(member.getLevel().getUniqueName());
         for (Property prop : getAttributeProperties(column)) {
             nameBuffer.append("~");
             nameBuffer.append(prop.getCaption());
         }
        firstEntry = false;
      }
      // The dataReq of this column lists the ids of the key's attributes followed by the id of its
      // measure.
      JSONObject col = keyJson(idBuffer.toString(), nameBuffer.toString(), NUMBER_TYPE, "",  rowKey );
      cols.put(col);
    }

    // Now go over all the cells and output to table.
    JSONArray rows = new JSONArray();
    for( int colIndex=0; colIndex< dataTable.getColumnKeys().size(); colIndex++ ) {
      // Each column key of the table becomes one JSON row: member cells, then their property
      // cells, then one value per series key.
      SeriesKey columnKey = (SeriesKey)dataTable.getColumnKeys().get( colIndex );
      // Build a row
      JSONArray cells = new JSONArray();
      for( Member member : columnKey.getMembers() ) {
        cells.put(cellJson(memberId(member), getMemberCaption(member)));
          //Get properties
         SortField column = findDataColumn(member.getLevel().getUniqueName());
         for (Property prop : getAttributeProperties(column)) {
            cells.put(cellJson(member.getPropertyFormattedValue(prop.getName()), null));
         }
      }
      // One value for each series key.
      for (int rowIndex = 0; rowIndex < dataTable.getRowKeys().size(); rowIndex++) {
        SeriesKey rowKey = (SeriesKey) dataTable.getRowKeys().get(rowIndex);
        // A missing entry means the cell was never added or was dropped by the limit. It still
        // gets a null entry, so every row has as many entries as cols.
        CellItemInfo cellInfo = cellValues.get(rowKey.getKey() + columnKey.getKey());
        Number v = null;
        if (cellInfo != null) {
          v = dataTable.getValue(rowKey, columnKey);
          cells.put(valueJson(v, cellInfo.cells[0]));
        } else {
            // The cast picks JSONArray.put(Object); a bare null would match several put overloads
            // and not compile.
            cells.put((JSONObject) null);
        }
      }
      //This is really the row in the json result set, we are  using the name rows.
      JSONObject row = new JSONObject();
      row.put("c", cells);
      rows.put(row);
    }

    //Add the message for the executed query
    Message message = new Message();
    message.setId( "successGenerateReport" );
            //Set the warning message if max values exceeded.
    if ( isMaxValuesExceeded() ) {
    message.setType( MessageType.WARN );
    String warning = areaManager.getLocalizationService().getString( "ExceededMaxChartValues", options.maxValues );
            message.setDetails( warning );
    } else {
        message.setType( MessageType.SUCCESS );
    }
    // The message is written as a comment in front of the JSON object, so the output is a comment
    // followed by the object.
    out.append("/* ");
    JaxbMarshaller.writeMessage( out,message );
    out.append(" */");

    JSONObject enclosing = new JSONObject();
    enclosing.put("cols", cols);
    enclosing.put("rows", rows);
    enclosing.write(out);
  }



  private String memberId(Member member) {
    // Measures are identified by their report measure id, all other members by their unique name.
    if (member.isMeasure()) {
      String uniqueName = member.getUniqueName();
      Measure measure = report.getMeasure(uniqueName);
      return measure.getId();
    }
    return member.getUniqueName();
  }


  @Override
  public String getMemberCaption(Member member)
  {
    if( member.isMeasure() )
      return getMemberMeasureLabel( member );
    else
      return super.getMemberCaption( member );
  }


  private SortField findDataColumn(String uniqueName) {
    // With two axes, the row sort fields are searched first and win over the data columns; null
    // is returned when no column has the name.
    if ( report.getAxisCount() == 2 ) {
        for( SortField column : report.getRowSortFields() ) {
            if (column.getName().equals(uniqueName))
                return column;
        }
    }

    for( SortField column : report.getColumnSortFields() ) {
      if (column.getName().equals(uniqueName))
        return column;
    }

          return null;
  }

    /**
     * Both getters return the live collections filled by addCell.
     */
    public HashSet<String> getSeriesNames() {
        return seriesNames;
    }

    public HashMap<String, AtomicInteger> getSeriesCounts() {
        return seriesCounts;
    }
}
