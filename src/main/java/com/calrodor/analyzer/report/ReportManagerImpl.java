/*
 * Runs analysis reports: it sets up axes, filters and slicer for a ReportModel, generates MDX,
 * executes it through the AnalysisAreaManager and turns the resulting CellGrid into ReportData.
 * runReport drives the flow; parseAndExecuteMDX calls setupQueryAxis before generateMDX, and
 * processQueryResults builds the column and row results. getMembers reuses the same pipeline by
 * running a GET_MEMBERS child model as a child context of the request, and setupQueryAxis calls
 * back into it to load members of dimensions that need them. setReportParameter rewrites a
 * filter's predicates from parameter values, resolving each value to a member formula. appContext
 * must be set through setCVAppContext before runReport, getMembers or createReportRequest, and
 * usageTrackingService is needed whenever a run fails.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.member.CellGrid;
import com.calrodor.analyzer.report.ReportDimensionSet.Placement;
import com.calrodor.analyzer.report.ReportModel.Action;
import com.calrodor.analyzer.report.mdx.MdxBuilder;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.PlaceholderMember;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.Predicates;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.SummaryFacet;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.UsageTrackingService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mondrian.olap.Cube;
import mondrian.olap.Level;
import mondrian.olap.Member;
import mondrian.rolap.RolapUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.pentaho.platform.api.engine.IPentahoSession;

/**
 * Main report service: builds and executes the MDX for a report and transforms the resulting cell grid into
 * report data.
 */
public class ReportManagerImpl implements ReportService, Serializable {
  private static final long serialVersionUID = 9158659987862303723L;

  static Log                log              = LogFactory.getLog( ReportManagerImpl.class );
  /**
   * getMembers also writes the child query's UI state to the logger of Mondrian's RolapUtil class
   * when that logger's debug level is on.
   */
  private static Logger     rolapUtilLogger  = Logger.getLogger( RolapUtil.class );

  private AppContext        appContext;

  UsageTrackingService      usageTrackingService;
  AnalysisAreaManager       analysisAreaManager;
  
  /**
   * Static, so it applies to every instance; when true, generateMDX adds a placeholder measure for
   * a top/bottom filter, and with the default false that step is skipped.
   */
  public static boolean includeMeasuresLevel = false;

  public ReportManagerImpl( AnalysisAreaManager analysisAreaManager ) {
    super();
    this.analysisAreaManager = analysisAreaManager;
  }

  /**
   * Validates the request, then starts the query log for the session, then runs the request's own
   * context model through the shared pipeline.
   */
  public ReportData runReport( QueryRequest request ) {
    analysisAreaManager.validateReport( request );
    QueryLog.startLog( appContext.getSession() );
    return runReport( request, request.getContext() );
  }

  /**
   * Interruption is checked before setup, after execution and after result processing, so a
   * cancelled thread stops with ReportCancelledException at the next checkpoint. The report's
   * structure is upgraded before any axis setup reads it.
   */
  protected ReportData runReport( QueryRequest request, final ReportModel report ) {
    ReportData reportData = null;

    if( Thread.currentThread().isInterrupted() ) {
      throw new ReportCancelledException( request );
    }

    // The identity comparison means only a model other than the request's own context, such as a
    // getMembers child, is registered as a child context.
    if( request.getContext() != report ) {
      request.addChildContext( report );
    }

    ReportUpgrader.upgrade( report.getReport() );
    report.getUiState().markStarted();

    IPentahoSession session = appContext.getSession();

    ReportDimensionSet rowAxis = null;

    try {
      CellGrid cvResultSet = getCVResultSet( request, report );

      if( Thread.currentThread().isInterrupted() ) {
        throw new ReportCancelledException( request );
      }

      reportData = processQueryResults( request, report, cvResultSet );

      if( Thread.currentThread().isInterrupted() ) {
        throw new ReportCancelledException( request );
      }

    } catch( RuntimeException e ) {
      // Cancellations are not logged as errors; every RuntimeException is rethrown unchanged, so
      // reportData is non-null once the try block completes.
      if( !(e instanceof ReportCancelledException) ) {
        usageTrackingService.logReportException( session, report, e.getMessage() );
        QueryLog.appendError( session, e );
      }
      throw e;
    }

    reportData.setQueryRequest( request );
    return reportData;
  }

  public void setCVAppContext( AppContext context ) {
    this.appContext = context;
  }

  /**
   * Collects, keyed by name, the dimensions whose members must be loaded from the cube before MDX
   * is generated; keying by name means a dimension selected by several rules appears once. It
   * gathers the dimensions of both axes in reportContext, then applies four rules: visible
   * non-default members, the measure zone, break dimensions of percent measures, and zones with
   * members after their default.
   */
  private Map<String, ReportDimension> determineDimensionsToMaterialize(QueryRequest request,
      ReportContext reportContext) {

    Map<String, ReportDimension> extraDimensions = new HashMap<String, ReportDimension>();

    // First, ensure that all filtered and visible members have actually been materialized.
    //
    Map<String, ReportDimension> reportDimensions = new HashMap<String, ReportDimension>();

    for( ReportDimension dim : reportContext.getRowAxis().getDimensions() ) {
      reportDimensions.put( dim.getName(), dim );
    }
    if( reportContext.getColumnAxis() != null ) {
      for( ReportDimension dim : reportContext.getColumnAxis().getDimensions() ) {
        reportDimensions.put( dim.getName(), dim );
      }
    }

    for( ReportDimension dim : reportDimensions.values() ) {
      for( ReportLevel member : dim.getExplicitMembers() ) {
        // One visible explicit member other than the default member is enough to select the
        // dimension, so the loop stops at the first.
        if( member.isVisible() && member != dim.getDefaultMember() ) {
          extraDimensions.put( dim.getName(), dim );
          break;
        }
      }
    }

    ReportDimension measureZone = reportContext.getRequest().getMeasureZone();
    if( measureZone != null ) {
      // The measure zone qualifies when the request's measure attribute is one of its members and
      // is not its default member; getMeasureAttribute must be non-null whenever a measure zone
      // exists.
      ReportLevel measureMember = reportContext.getRequest().getMeasureAttribute();
      if( measureZone.getMember( measureMember.getName() ) != null && measureMember != measureZone.getDefaultMember() ) {
        extraDimensions.put( measureZone.getName(), measureZone );
      }
    }

    // Second, determine if break dimension must be materialized
    //
    List<Measure> measureList = reportContext.getReport().getMeasureList();
    {
      Measure measure = null;
      for( Iterator<Measure> measures = measureList.iterator(); measures.hasNext(); ) {
        measure = measures.next();
        SummaryFacet summaryFacet = measure.getSummaryFacet();
        // Only percent-of and running-percent measures summarised across a label need their break
        // dimension. The dimension name is the first bracketed part of the break formula, and that
        // dimension must be on one of the axes because the lookup result is used without a null
        // check.
        if( (measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTOF || measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTRSUM)
            && summaryFacet != null && SummaryAcrossEnum.LABEL == summaryFacet.getSummaryAcrossEnum() ) {
          String breakDim = MdxBuilder2.getFirstBracketPart( summaryFacet.getBreakAttributeFormula() );
          ReportDimension breakAttribute = reportDimensions.get( breakDim );
          for( ReportLevel member : breakAttribute.getExplicitMembers() ) {
            if( member != breakAttribute.getDefaultMember() ) {
              extraDimensions.put( breakAttribute.getName(), breakAttribute );
              break;
            }
          }
        }
      }
    }

    // Zones that have members after their default member must be materialized as well
    for( ReportDimension breakAttribute : reportContext.getRequest().getZonesByName().values() ) {
      // Zones without a default member are skipped, so hasMemberAfterDefault is only asked of
      // zones that have one.
      if( breakAttribute.getDefaultMember() == null ) {
        continue;
      }
      if( breakAttribute.hasMemberAfterDefault() ) {
        extraDimensions.put( breakAttribute.getName(), breakAttribute );
      }
    }
    return extraDimensions;
  }

  /**
   * Runs a nested GET_MEMBERS report for the dimension's last level (excluding the parent level,
   * including unloaded filters, no top count) and binds each returned Mondrian member to the
   * dimension; getLastMember must be non-null.
   */
  private void materializeMembers( QueryRequest request, ReportDimension dimension ) {
    ReportLevel lastNonEmptyMember = dimension.getLastMember();
    ReportData memberSet = getMembers( request, lastNonEmptyMember.getName(), true, true, -1 );
    List<Member> members = memberSet.getMembers();
    for( Member mondrianMember : members ) {
      dimension.bindMondrianMember( mondrianMember );
    }
  }

  protected CellGrid parseAndExecuteMDX( QueryRequest request, ReportModel report ) {

    Cube cube = analysisAreaManager.getCube( request.getConnection(), report.getCube() );
    ReportContext reportContext = new ReportContext( request.getOlapSource(), request.getConnection(), report );

    // Set up the query axis (includes filters)
    setupQueryAxis( request, report, reportContext, cube );

    // setupQueryAxis must run first because generateMDX reads the axes and filters it stores in
    // reportContext; the MDX is stored on the request before execution.
    String mdxStatement = generateMDX( request, report, cube, reportContext );
    request.setMdx( mdxStatement );

    // Log the MDX at info level.
    if( log.isInfoEnabled() ) {
      log.info( mdxStatement );
    }

    CellGrid cvResultSet = analysisAreaManager.executeQuery( request, report, reportContext, mdxStatement );

    return cvResultSet;
  }

  /**
   * Builds a request for the model and runs validation setup and a bare validation query; any
   * Throwable is turned into its message, so this never throws and returns either the manager's
   * validation message or the error text.
   */
  protected String validateCalculatedMeasure( OlapConnection olapConnection, ReportModel report ) {
    String message = null;
    QueryRequest request = createReportRequest( olapConnection, report );
    try {
      analysisAreaManager.validateReport( request );

      Cube cube = analysisAreaManager.getCube( request.getConnection(), report.getCube() );

      ReportContext reportContext = new ReportContext( olapConnection, request.getConnection(), report );

      // Set up the query axis (includes filters)
      setupQueryAxis( request, report, reportContext, cube );

      String mdx = generateValidationMDX( request, report, cube, reportContext );

      message = analysisAreaManager.validateQuery( request, report, mdx );

    } catch( Throwable t ) {
      message = t.getMessage();
    } 

    return message;
  }

  /**
   * Builds a minimal VALIDATE_MEASURE model holding only the cube and the report's measures; the
   * measure name travels in the data source field, where generateValidationMDX reads it back.
   */
  public String validateCalculatedMeasure( OlapConnection olapConnection, ReportModel report, String measureName ) {
    ReportModel context = new ReportModel();
    context.setAction( Action.VALIDATE_MEASURE );
    context.setCube( report.getCube() );
    context.addMeasures( report.getMeasureList() );
    context.getUiState().setType( Action.VALIDATE_MEASURE );
    context.setDataSource( measureName );
    return validateCalculatedMeasure( olapConnection, context );
  }
  
  private CellGrid getCVResultSet( QueryRequest request, ReportModel report ) {
    CellGrid resultSet = null;
    resultSet = parseAndExecuteMDX( request, report );
    return resultSet;
  }

  /**
   * Column attributes become the zone set stored as the context's row axis, and row attributes,
   * when present, become its column axis. queryAxis keeps a reference to the first set so the
   * measures dimension can be added to it at the end.
   */
  protected void setupQueryAxis( QueryRequest request, ReportModel report, ReportContext reportContext, Cube cube ) {
    ZoneBuilder zoneBuilder = new ZoneBuilder( analysisAreaManager, report, reportContext );
    ReportDimensionSet zones = zoneBuilder.buildZones( Placement.COLUMN, report.getCube(), report.getColumnAttributeList() );
    ReportDimensionSet queryAxis = zones;
    reportContext.setRowAxis( zones );
    zones = null;

    // Only build the second axis when the report has row attributes
    if( report.hasRowAttributes() ) {
      zones = zoneBuilder.buildZones( Placement.ROW, report.getCube(), report.getRowAttributeList() );
      reportContext.setColumnAxis( zones );
    }

    // Filters are built after both axes and stored as the context's request, since materialization
    // below reads the measure zone and zones from it. A slicer axis is only built when the filters
    // have shared zones.
    ReportFilters filters = new ReportFilters( reportContext, this, analysisAreaManager, cube, request, report );
    reportContext.setRequest( filters );

    if( !filters.getSharedZones().isEmpty() ) {
      ReportDimensionSet slicerAxis = zoneBuilder.buildSlicer( filters.getSharedZones() );
      reportContext.setSlicerAxis( slicerAxis );
    }

    // determineDimensionsToMaterialize requires members within filters.
    if( Action.GET_MEMBERS != report.getAction() ) {
      Map<String, ReportDimension> materializationDimensions = determineDimensionsToMaterialize( request, reportContext );

      for( ReportDimension dim : materializationDimensions.values() ) {
        // Only dimensions whose last level has no members loaded yet are fetched, so dimensions
        // already bound are not queried twice.
        if( dim.getLastMember().getMembers().size() == 0 ) {
          materializeMembers( request, dim );
        }
      }
    }

    // Set up an artificial "measures" dimension to support placeholder members
    Level measuresMember = analysisAreaManager.getHierarchyLevel( cube, "[Measures].[MeasuresLevel]" );
    // The measures dimension is disabled and its level is displayed but not visible; it is added
    // to the column-attribute zone set after filters and materialization have run.
    ReportDimension measuresDimension = new ReportDimension( queryAxis, "[Measures]", "foobar" );
    measuresDimension.setEnabled( false );
    ReportLevel measuresLevel = new ReportLevel( "[Measures].[MeasuresLevel]", measuresDimension, measuresMember);
    measuresLevel.setDisplayed( true );
    measuresLevel.setVisible( false );
    measuresDimension.addMember( measuresLevel, true );
    queryAxis.addDimension( measuresDimension );

    report.getUiState().markSetupAxis();

  }

  protected String generateValidationMDX( QueryRequest request, ReportModel report, Cube cube, ReportContext reportContext ) {

    // The assert is only checked when assertions are enabled; the builder selects just this
    // calculated measure and emits MDX without the full axis setup.
    String calculatedMeasureName = report.getDataSource();
    assert calculatedMeasureName != null;

    MdxBuilder builder = new MdxBuilder( this, analysisAreaManager, request, report, reportContext );
    builder.applyMeasureSelection( cube, calculatedMeasureName );
    String mdxStatement = builder.toBareMdx();
    return mdxStatement;
  }

  protected String generateMDX( QueryRequest request, ReportModel report, Cube cube, ReportContext reportContext ) {

    ReportDimensionSet rowAxis = reportContext.getRowAxis();
    ReportFilters filters = reportContext.getRequest();

    MdxBuilder builder = new MdxBuilder( this, analysisAreaManager, request, report, reportContext );

    // Builder steps run in order: measures, then filters, then all axes; grand totals and the
    // single-measure set are added only for requests other than GET_MEMBERS, which keeps member
    // queries limited to the axis itself.
    builder.addMeasureMembers( cube );
    builder.applyFilters();

    // Add a placeholder measure member for a top / bottom filter
    if( filters.getTopBottom() != null && includeMeasuresLevel ) {
      Level measuresLevel = analysisAreaManager.getHierarchyLevel( cube, "[Measures].[MeasuresLevel]" );
      PlaceholderMember aggregateMember = new PlaceholderMember( MdxBuilder2.buildTopBottomMeasureName( reportContext, reportContext.getRequest() ) , measuresLevel );
      rowAxis.addMember(aggregateMember);
    }
    
    
    builder.buildAllAxes();
    if (report.getAction() != ReportModel.Action.GET_MEMBERS ) {
      builder.buildGrandTotals();
      builder.buildSingleMeasureSet();
    }
    
    report.getUiState().markMdxGenerated();

    return builder.toMdx( reportContext);
  }

  /**
   * Wraps the grid in ReportData, then builds column results and, when the report has row
   * attributes, row results. The grand-total flags cross over: the column ResultBuilder receives
   * the row grand-total flag and the row builder receives the column flag.
   */
  protected ReportData processQueryResults( QueryRequest request, ReportModel report, CellGrid cvResultSet ) {

    
    ReportData reportData = new ReportData( request.getOlapSource(), report, cvResultSet );
    Cube cube = analysisAreaManager.getCube( request.getConnection(), report.getCube() );

    ReportAxis columnAxis = new ReportAxis( ReportAxis.AxisType.COLUMN, report,analysisAreaManager,cube );
    ReportAxis rowAxis = new ReportAxis( ReportAxis.AxisType.ROW, report,analysisAreaManager,cube );

    boolean hasColumnGrandTotal = report.isShowColumnGrandTotal();
    boolean hasRowGrandTotal = report.isShowRowGrandTotal();

    // No grand totals for HTML charts
    if( report.getFormatType() == ReportFormatType.HTML && report.getReportTypeEnum() == ReportTypeEnum.CHART ) {
      hasColumnGrandTotal = false;
      hasRowGrandTotal = false;
    }

    List columnPositions = cvResultSet.getColumnPositions();

    // The row grand total is switched off when the report has no aggregates, even if the report
    // asks for it.
    if( report.getAggregationSet().size() == 0 ) {
      // No grand total with no aggregates
      hasRowGrandTotal = false;
    }

    ResultBuilder columnResults = new ResultBuilder( columnAxis, columnPositions, report.getVisibleMeasures(),
        hasRowGrandTotal );
    List<String> columnKeys = columnResults.getUniqueNames();

    reportData.setColumnAxis( columnAxis );
    reportData.setColumnContexts( columnResults.buildResults() );
    reportData.setColumnSortFields( columnResults.getLevels() );
    reportData.setColumnCount( columnResults.getExtraRowCount() );

    if( report.hasRowAttributes() ) {

      List rowPositions = cvResultSet.getRowPositions();

      ResultBuilder rowResults = new ResultBuilder( rowAxis, rowPositions, report.getVisibleMeasures(),
          hasColumnGrandTotal );

      reportData.setRowAxis( rowAxis );

      reportData.setRowContexts( rowResults.buildResults() );
      reportData.setRowSortFields( rowResults.getLevels() );
      reportData.setRowCount( rowResults.getExtraRowCount() );
    }

    // Map each column key to its measure.
    Map<String, Measure> keyToMeasure = new HashMap<String, Measure>();

    List<Measure> visibleMeasures = report.getVisibleMeasures();
    // Keys and measures are paired by position and the loop stops at the shorter list; for example
    // three visible measures and two column keys give two entries.
    for( int i = 0; i < visibleMeasures.size() && i < columnKeys.size(); i++ ) {
      keyToMeasure.put( columnKeys.get( i ), visibleMeasures.get( i ) );
    }

    reportData.setMeasureMap( keyToMeasure );

    report.getUiState().markSorted();

    return reportData;
  }

  /**
   * Builds a GET_MEMBERS child model whose only column attribute is attributeName, with no grand
   * totals, copies the relevant filters and runs it as a child of the request. The assert keeps a
   * child member query from calling getMembers again, but only when assertions are enabled. A
   * topCount of -1 means no limit.
   */
  public ReportData getMembers( QueryRequest request, String attributeName, boolean excludeParent, boolean includeUnloaded,
      int topCount ) {
    ReportModel context = request.getContext();
    assert context.getAction() != Action.GET_MEMBERS;

    String uniqueName = MdxBuilder2.getFirstBracketPart( attributeName );

    ReportModel childContext = new ReportModel();

    childContext.setAction( Action.GET_MEMBERS );
    childContext.getUiState().setRequestId( request.getID() );
    childContext.getUiState().setType( Action.GET_MEMBERS );
    childContext.setCube( context.getCube() );
    childContext.createColumnAttribute( attributeName );

    // No grand totals
    childContext.setShowColumnGrandTotal( false );
    childContext.setShowRowGrandTotal( false );

    // Copy any other filters on the same dimension as our target.. these are used in all cases
    Cube cube = analysisAreaManager.getCube( request.getConnection(), context.getCube() );
    int targetDepth = analysisAreaManager.getHierarchyLevel( cube, attributeName ).getDepth();

    // Pull down filters on any level shallower than the target drill level
    List<Filter> filters = context.getFilters( uniqueName );
    for( Filter filter : filters ) {
      Level filterLevel = analysisAreaManager.getHierarchyLevel( cube, filter.getFormula() );
      // Same-dimension filters are copied when their level is shallower than the target, or at the
      // same depth when excludeParent is set; for example with a target at depth 2, a depth-1
      // filter is always copied and a depth-2 filter only with excludeParent. Copies keep formula
      // and predicates but drop conditions and top/bottom.
      if( filterLevel.getDepth() < targetDepth || (excludeParent && filterLevel.getDepth() == targetDepth) ) {
        Filter adaptedFilter = new Filter();
        adaptedFilter.setFormula( filter.getFormula() );
        adaptedFilter.setPredicates( filter.getPredicates() );
        adaptedFilter.setConditions( null );
        adaptedFilter.setTopBottom( null );
        childContext.getFilters().add( adaptedFilter );
      }
    }

    // Filters on other dimensions and VALUE-type visible measures are pulled in when this property
    // is on (default false) or when includeUnloaded is true.
    boolean applyParentFilters = appContext.getBooleanProperty( "filter.dialog.apply.report.context", false );

    // Pull down all filter from all other out of context dimensions
    if( applyParentFilters || includeUnloaded ) {
      for( Filter filter : context.getFilters() ) {
        String filterDimensionName = MdxBuilder2.getFirstBracketPart( filter.getFormula() );
        if( !filterDimensionName.equals( uniqueName ) ) {
          Filter adaptedFilter = new Filter();
          adaptedFilter.setFormula( filter.getFormula() );
          adaptedFilter.setPredicates( filter.getPredicates() );
          adaptedFilter.setConditions( null );
          adaptedFilter.setTopBottom( null );
          childContext.getFilters().add( adaptedFilter );
        }
      }

      // Pull down measures that are not context filters, but visible items from the report list
      for( Measure measure : context.getVisibleMeasures() ) {
        if( measure.getMeasureTypeEnum() == MeasureTypeEnum.VALUE )
          childContext.addMeasure( measure );
      }
    }

    // Limit the number of items fetched when no filters or measures restrict the query.
    if( appContext.getBooleanProperty( "filter.dialog.useTopCount", true ) && topCount != -1
        && childContext.getFilters().isEmpty() && childContext.getVisibleMeasures().isEmpty() ) {
      Predicate countPredicate = new Predicate();
      countPredicate.setCount( BigInteger.valueOf( topCount ) );
      countPredicate.setOperatorEnum( PredicateOperatorEnum.TOP_COUNT );

      Filter topFilter = new Filter();
      topFilter.setFormula( attributeName );
      Predicates predicates = new Predicates();
      predicates.getPredicate().add( countPredicate );
      topFilter.setPredicates( predicates );

      childContext.addFilter( topFilter );
    }

    // The two-argument runReport skips the validation and query-log start done by the public
    // overload, and registers the child model as a child context of the request.
    ReportData reportData = runReport( request, childContext );

    String qi = childContext.getUiState().toString();
    log.debug( qi );
    if( rolapUtilLogger.isDebugEnabled() ) {
      rolapUtilLogger.debug( qi );
    }
    return reportData;
  }

  /**
   * Creates a request for the current session, calls getHelpGenerator for the connection with its
   * result unused, and stamps the request ID onto the report's UI state so both share the same ID.
   */
  public QueryRequest createReportRequest( OlapConnection olapConnection, ReportModel report ) {
    IPentahoSession session = appContext.getSession();
    QueryRequest request = new QueryRequest( session, olapConnection, report );
    analysisAreaManager.getHelpGenerator( olapConnection );
    report.getUiState().setRequestId( request.getID() );
    return request;
  }

  public void setUsageTracker( UsageTrackingService usageTrackingService ) {
    this.usageTrackingService = usageTrackingService;
  }

  /**
   * Opens a connection for the model's catalog, finds the parameter's level and resolves each
   * value in turn, concatenating the resulting members in value order. Contains operators never
   * come here because setReportParameter stores their values as plain expressions.
   */
  private List<com.calrodor.analyzer.schema.report.Member> resolveParameter( ReportModel context, AttributeInfo attr, String[] vals ) {
    List<com.calrodor.analyzer.schema.report.Member> members = new ArrayList<com.calrodor.analyzer.schema.report.Member>();
    assert attr.getOperator() != PredicateOperatorEnum.CONTAIN;
    assert attr.getOperator() != PredicateOperatorEnum.NOT_CONTAIN;

    OlapConnection connection = analysisAreaManager.createOlapConnection( context.getCatalog() );
    Cube cube = analysisAreaManager.getCube( connection.getConnection(), context.getCube() );
    Level level = analysisAreaManager.getHierarchyLevel( cube, attr.getLevelName() );

    for( String val : vals ) {
      members.addAll( resolveParameterValue( connection, level, val ) );
    }
    return members;

  }

  private List<com.calrodor.analyzer.schema.report.Member> resolveParameterValue( OlapConnection connection, Level level, String val ) {
    List<com.calrodor.analyzer.schema.report.Member> members = new ArrayList<com.calrodor.analyzer.schema.report.Member>();

    String hierarchyName = level.getHierarchy().getUniqueName();
    // A value starting with the hierarchy name and ".[" is used as a formula as it stands; for
    // example with hierarchy [Store] the value "[Store].[USA]" is kept unchanged.
    if( val.indexOf( hierarchyName + ".[" ) == 0 ) {
      // we have an absolute reference
      members.add( createParamMember( val ) );
    } else {

      // At depth 0 or 1 the formula is the hierarchy name plus the bracketed value, so "USA"
      // becomes "[Store].[USA]".
      if( level.getDepth() <= 1 ) {
        // Construct a special visible parameter formula
        StringBuffer paramName = new StringBuffer();
        paramName.append( hierarchyName );
        paramName.append( "." );
        paramName.append( "[" ).append( val ).append( "]" );

        members.add( createParamMember( paramName.toString() ) );

      } else {

        // Deeper levels are matched by member name against all members of the level; every match
        // is added, so a name shared by several members yields several entries.
        List<Member> ancestors = analysisAreaManager.getLevelMembers( connection, level );
        for( Member m : ancestors ) {
          if( m.getName().equals( val ) ) {
            members.add( createParamMember( m.getUniqueName() ) );
          }
        }
        // With no match the formula gets one ".[PARAM]" segment per level above the target; for a
        // depth-3 level and value "X" this gives "[Store].[PARAM].[PARAM].[X]".
        if( members.isEmpty() ) {

          StringBuffer paramName = new StringBuffer();
          paramName.append( hierarchyName );
          for( int i = 0; i < level.getDepth() - 1; i++ ) {
            paramName.append( ".[PARAM]" );
          }
          paramName.append( ".[" ).append( val ).append( "]" );

          members.add( createParamMember( paramName.toString() ) );
        }

      }
    }

    return members;
  }

  private com.calrodor.analyzer.schema.report.Member createParamMember( String formula ) {
    com.calrodor.analyzer.schema.report.Member m = new com.calrodor.analyzer.schema.report.Member();
    m.setFormula( formula );
    // The caption is the last bracketed name of the formula, for example "X" for the formula
    // above.
    m.setCaption( MdxBuilder2.getLastBracketName( formula ) );
    return m;

  }

  /**
   * Rebuilds the predicate list of the filter on the parameter's level: predicates bound to this
   * parameter are rewritten by operator, others are kept, and the list is replaced at the end. The
   * filter must exist, as its predicates are read without a null check.
   */
  public void setReportParameter( ReportModel context, AttributeInfo p, String[] vals ) {
    Filter filter = context.findFilter( p.getLevelName() );
    // Error if filter is not found.
    boolean includeTimePredicates = false;

    List<Predicate> validPredicates = new ArrayList<Predicate>();
    for( Predicate predicate : filter.getPredicates().getPredicate() ) {
      if( p.getName().equals( predicate.getParameterName() ) ) {

        switch( predicate.getOperatorEnum() ) {
        case EQUAL:
        case NOT_EQUAL:
          // Skipping with continue leaves the predicate out of validPredicates, which removes it
          // from the filter.
          if( shouldDropPredicate( vals ) ) {
            continue;
          }
          List<com.calrodor.analyzer.schema.report.Member> members = predicate.getMember();

          // Test for regular member and remove any time predicates.
          if( members.size() > 0 && members.get( 0 ).getFormula() == null ) {
            // This is a regular filter, remove any time based
            // filters.
            includeTimePredicates = true;
          }
          members.clear();
       		members.addAll(resolveParameter(context, p, vals));
          
          validPredicates.add( predicate );
          break;

        case TIME_AGO:
        case TIME_AHEAD:

        case TIME_RANGE_NEXT:
        case TIME_RANGE_PREV:

        case TIME_YAGO:

          if( shouldDropPredicate( vals ) ) {
            continue;
          }
          // Time-relative predicates become plain EQUAL predicates over the resolved members.
          predicate.setOperatorEnum( PredicateOperatorEnum.EQUAL );

          List<com.calrodor.analyzer.schema.report.Member> m = predicate.getMember();
          m.clear();

          m.addAll( resolveParameter( context, p, vals ) );

          // Pull off any other time filters
          includeTimePredicates = true;
          validPredicates.add( predicate );
          break;

        case CONTAIN:
        case NOT_CONTAIN:
          // Contains values are copied as raw strings without member resolution and without the
          // "all" token check.
          List<String> params = predicate.getContainsExpression();
          params.clear();
          params.addAll( Arrays.asList( vals ) );

          validPredicates.add( predicate );
          break;

        default:
      	   // Other operators are kept unchanged, without applying the parameter values.
      	   validPredicates.add(predicate);
          break;

        }

      } else {
        // Keep other parameters except for time filters
        if( !includeTimePredicates || !ReportHelper.isTimePredicate( predicate ) ) {
          validPredicates.add( predicate );
        }
      }
    }
    // The filter's own predicate list is cleared and refilled in place.
    filter.getPredicates().getPredicate().clear();
    filter.getPredicates().getPredicate().addAll( validPredicates );
  
  }

  // A parameter value equal to the configured "all" token drops the predicate, so that it no longer
  // restricts the report.
  private boolean shouldDropPredicate( String[] vals ) {
    // With no token configured nothing is dropped; otherwise one matching value is enough, so
    // values {"A", token} drop the predicate.
    String token = appContext.getProperty( "filter.parameter.all.token", null );
    if( token != null ) {
      for( String val : vals ) {
        if( val.equals( token ) ) {
          return true;
        }
      }
    }

    return false;
  }

}
