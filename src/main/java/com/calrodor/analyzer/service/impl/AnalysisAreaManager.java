/*
 * Resolves Mondrian cube metadata (cubes, hierarchies, levels, measure members), parses and runs
 * MDX for report requests, and checks a report model against field help before it is queried. Help
 * lookups go through OlapMetaDataManager, which caches one AnalyzerMetadataBuilder per connection
 * key, and user-facing messages come from the injected ResourceTemplates. executeQuery and
 * validateQuery pass any Throwable through processMondrianExceptions, which turns cancellation,
 * resource limits, timeouts and evaluation errors into report exceptions. validateReport checks
 * the cube, columns, rows and visible measures in that order and ends with the trend checks in
 * validateTrendMeasure. The metadata manager, localization service and app context setters must be
 * called first, because the methods that use these fields dereference them without checks.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.member.CellGrid;
import com.calrodor.analyzer.olap.grid.AbstractCellGrid;
import com.calrodor.analyzer.olap.grid.EmptyCellGrid;
import com.calrodor.analyzer.olap.grid.ResultCellGrid;
import com.calrodor.analyzer.report.ReportCancelledException;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportException;
import com.calrodor.analyzer.report.ReportFailureException;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportProcessingException;
import com.calrodor.analyzer.report.AnalyzerException;
import com.calrodor.analyzer.report.QueryRequest;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.MdxConstants;
import com.calrodor.analyzer.report.mdx.MeasureDependencyGraph;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.CubeHelp;
import com.calrodor.analyzer.schema.MeasureHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.TrendFacet;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ReportRuntimeException;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.service.ValidationException;
import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mondrian.olap.Connection;
import mondrian.olap.Cube;
import mondrian.olap.Dimension;
import mondrian.olap.FunDef;
import mondrian.olap.Hierarchy;
import mondrian.olap.Id;
import mondrian.olap.Level;
import mondrian.olap.Member;
import mondrian.olap.Query;
import mondrian.olap.QueryTimeoutException;
import mondrian.olap.ResourceLimitExceededException;
import mondrian.olap.Result;
import mondrian.olap.SchemaReader;
import mondrian.olap.Util;
import mondrian.olap.fun.CustomizedFunctionTable;
import mondrian.olap.fun.MondrianEvaluationException;
import mondrian.olap.fun.ParenthesesFunDef;
import mondrian.rolap.RolapUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

/**
 * Looks up cube metadata, executes and validates MDX queries and validates reports
 * against the cube's field help.
 */
public class AnalysisAreaManager implements Serializable
{
  private static final long serialVersionUID = 1721378943284448227L;
  /** a logger for this class */
  private static Log log = LogFactory.getLog(AnalysisAreaManager.class);
  /**
   * Logger under RolapUtil's category, so MDX text and query plans are logged only when that
   * Mondrian category has debug enabled, not this class's logger.
   */
  private static Logger rolapUtilLogger = Logger.getLogger(RolapUtil.class);
  private AppContext appContext;
  
  /**
   * Built on the first call to getValidationFunctionTable and kept for the life of this instance;
   * null until then.
   */
  private CustomizedFunctionTable cftab = null;
  
  private OlapMetaDataManager olapMetadataManager;
  
  private ResourceTemplates localizationService;
  
  public void setLocalizationService(ResourceTemplates service) {
   localizationService = service;	  
  }
  
  public ResourceTemplates getLocalizationService() {
    return localizationService;
  }
  
  
  /**
   * Pairs the catalog name with its Mondrian connection; OlapMetaDataManager.clearCache later uses
   * that catalog name to clear Mondrian's cache.
   */
  public OlapConnection createOlapConnection(String catalog) {
    Connection conn = olapMetadataManager.getConnection(catalog);
    return new OlapConnection(catalog, conn);
  }
  
  public AnalyzerMetadataBuilder getHelpGenerator(OlapConnection olapConn) {
    return olapMetadataManager.getHelpGenerator(olapConn);
  }

  /**
   * Compares the plain form of each cube's unique name (per ClientRequestIdResolver.toPlainName)
   * with name. The loop does not break, so if several cubes match, the last one is returned; no
   * match throws ValidationException carrying the requested name.
   */
  public Cube getCube(Connection con,String name) {
    final Cube[] cubes = con.getSchemaReader().withLocus().getCubes();

    Cube resultCube = null;
    for(Cube cube : cubes)
    {
      if(ClientRequestIdResolver.toPlainName(cube.getUniqueName()).equals(name))
        resultCube = cube;
    }

    if(resultCube == null)
      throw new ValidationException(name);

    return resultCube;
  }

  public List<Member> getLevelMembers(OlapConnection con, Level level) {
    log.debug("SchemaReader.getLevelMembers: "+level.getUniqueName());
    List<Member> members = con.getConnection().getSchemaReader().withLocus().getLevelMembers(level, true);
    return members;
  }


  /**
   * The measure string is split into identifier segments and resolved through the cube's schema
   * reader; the true flag asks Mondrian to fail rather than return null when no member matches.
   */
  public Member getMeasureMember(Cube cu,String measure)
  {
    SchemaReader sr = cu.getSchemaReader(null).withLocus();
    List<Id.Segment> pid = Util.parseIdentifier(measure);
    Member m = sr.getMemberByUniqueName(pid, true);
    return m;
  }

  public AttributeHelp getAttributeHelp( OlapConnection con ,  String cubeName, String attrName )
  {
    return getHelpGenerator(con).getAttributeHelp(cubeName, attrName);
  }

  public CubeHelp getCubeHelp(OlapConnection con ,  String cubeName )
  {
    return getHelpGenerator(con).getCubeHelp( cubeName );
  }

  public MeasureHelp getMeasureHelp( OlapConnection con ,  String cubeName, String measureName )
  {
    return getHelpGenerator(con).getMeasureHelp( cubeName, measureName );
  }

  /**
   * The first identifier segment's string form selects the hierarchy by unique name, and the
   * bracket part at index 1, with brackets stripped, is matched against each level's plain name.
   * For a formula such as [Time].[Year], the hierarchy is looked up from [Time] and the level from
   * the second bracket part. No matching level throws ReportRuntimeException with the full
   * formula.
   */
  public Level getHierarchyLevel( Cube cube, String levelName )
  {
    List<Id.Segment> hierarchi  = Util.parseIdentifier(levelName);
    Hierarchy hy              = getHierarchy(cube,hierarchi.get(0).toString());
    Level[] levels            = hy.getLevels();
    String levelNamePart      = MdxBuilder2.stripBrackets(MdxBuilder2.getNthBracketPart(levelName, 1));
    for( Level level : levels )
    {
      if( level.getName().equals(levelNamePart ) )
        return level;
    }
    throw new ReportRuntimeException( levelName );
  }

  public Hierarchy getHierarchy( Cube cube, String hierarchyName)
  {
    Hierarchy result = null;
    // The break leaves only the inner loop, so a matching hierarchy in a later dimension replaces
    // an earlier match. The comparison is exact and case-sensitive on the unique name.
    for(Dimension dim:cube.getDimensions()){
      for(Hierarchy hi:dim.getHierarchies()){
        if(hi.getUniqueName().equals(hierarchyName)){
          result = hi;
          break;
        }
      }
    }
    if( result == null )
      throw new ReportRuntimeException( hierarchyName );
    return result;
  }

  /**
   * Cancellation is checked first, so an interrupted thread always yields ReportCancelledException
   * whatever the cause chain holds. The chain is then walked from the outermost exception inward,
   * and the first resource-limit, timeout or evaluation exception decides which report exception
   * is thrown. If none is found, the innermost cause is returned; for example, a RuntimeException
   * wrapping an SQLException returns the SQLException.
   */
  private Throwable processMondrianExceptions( QueryRequest req, Throwable sqle )
  {
    if( Thread.currentThread().isInterrupted() )
    {
      throw new ReportCancelledException( req );
    }
    Throwable current = sqle;
    while(true)
    {
      if( current instanceof ResourceLimitExceededException )
      {
        throw new ReportFailureException( req, current );
      }
      else if( current instanceof QueryTimeoutException )
      {
        throw new ReportProcessingException( req, current );
      }
      else if( current instanceof MondrianEvaluationException )
      {
        // Evaluation failures are reported with the localized ReportErrorMissingAggregator text
        // and keep the Mondrian exception as the cause.
        throw new ReportException(localizationService.getString("ReportErrorMissingAggregator"), current );
      }
      else if( current.getCause() == null || current.equals( current.getCause() ) )
      {
        break;
      }
      else {
        current = current.getCause();
      }
    }
    return current;
  }

  /**
   * Parses the MDX, logs its plan at debug level, stores the parsed Query on the request and marks
   * the UI state parsed. For the PARSE_REPORT action it returns an EmptyCellGrid without
   * executing; otherwise it executes and wraps the Result. markExecuted runs only when nothing has
   * thrown. Any failure is rethrown either as a report exception from processMondrianExceptions or
   * as a RuntimeException around the innermost cause.
   */
  public CellGrid executeQuery(QueryRequest request, ReportModel context, ReportContext reportContext, String query) {
    Connection con = request.getConnection();
    AbstractCellGrid result = null;
    try
    {
      // print the query to log file
      if (rolapUtilLogger.isDebugEnabled()) {
        rolapUtilLogger.debug(query);
      }
      Query mondrianQuery = con.parseQuery(query);
      if (rolapUtilLogger.isDebugEnabled()) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer, true);
        mondrianQuery.explain(pw);
        rolapUtilLogger.debug("Query Plan: "+writer.toString());
      }
      // Checked after parsing so that a cancelled request is never executed. isInterrupted does
      // not clear the flag, so the catch block's call to processMondrianExceptions throws the
      // cancellation again rather than wrapping it.
      if( Thread.currentThread().isInterrupted() )
      {
        throw new ReportCancelledException( request );
      }
      request.setQuery( mondrianQuery );
      
      // The parsed mark is set even for requests that go on to fail during execution.
      context.getUiState().markParsed();

      if( context.getAction() == ReportModel.Action.PARSE_REPORT )
      {
        result = new EmptyCellGrid();
      }
      else
      {
        // execute the query
        Result concreteResult = con.execute(mondrianQuery);        
        // wrap the result
        result = new ResultCellGrid( concreteResult );
      }
      context.getUiState().markExecuted();

      return result;

    }
    catch (Throwable e)
    {
      Throwable sqle = processMondrianExceptions( request, e );
      throw new RuntimeException( sqle );
    }
  }
  
  /**
   * Only parses the MDX and never executes it. It returns null on success or the message of the
   * innermost cause on an ordinary parse failure, while cancellation, resource-limit, timeout and
   * evaluation errors still throw from processMondrianExceptions.
   */
  public String validateQuery(QueryRequest request, ReportModel context, String query) {
    if (rolapUtilLogger.isDebugEnabled()) {
      rolapUtilLogger.debug(query);
    }
    try {
      request.getConnection().parseQuery(query);
    } catch (Throwable e) {
       return processMondrianExceptions(request, e).getMessage();
    }    
    return null;
  }
  
  /**
   * Lazily builds the customized function table used to validate mdx queries
   */
  private CustomizedFunctionTable getValidationFunctionTable() {
    // On the first call, builds a table that reserves the four arithmetic operators and adds one
    // ParenthesesFunDef. init is called before the table is cached, so callers always receive an
    // initialised table.
    if(cftab == null)
    {
      Set<String> reservedWords = new HashSet<String>();
      reservedWords.add( "+" );
      reservedWords.add( "-" );
      reservedWords.add( "*" );
      reservedWords.add( "/" );
      /* Adding the custom functions into customizedfunctiontable */
      Set<FunDef> funDefs = new HashSet<FunDef>();
      FunDef fun = new ParenthesesFunDef(7);
      funDefs.add(fun);
      // Finally, create the symbol table and initialize it.
      cftab = new CustomizedFunctionTable(reservedWords,funDefs);
      cftab.init();      
    }
    return cftab;
  }
  
  public void setCVAppContext(AppContext ctx)
  {
    this.appContext = ctx;
  }

  /**
   * Get the application context
   */
  public AppContext getCVAppContext()
  {
    return this.appContext;
  }

  /**
   * Returns the unique name of the all member of the level's hierarchy,
   * or null if the hierarchy has no all member.
   */
  public static String getAllMemberName(Level level)
  {
    // For a hierarchy without an all member this returns null, so callers must handle a null name.
    if( level.getHierarchy().hasAll() )
    {
      Member allMember = level.getHierarchy().getAllMember();
      return allMember.getUniqueName();
    }
    return null;
  }
  
  /**
   * Returns null at once when no measure has a trend facet. Otherwise it rejects three cases with
   * a localized message: a non-visual filter deeper than a trend level in the same hierarchy, a
   * trend measure that depends on ranking, and a cube with no hierarchy left unused by the
   * report's attributes and filters. When all checks pass, one unused hierarchy is stored on the
   * request through setMdx. Unresolvable attribute or filter formulas throw from
   * getHierarchyLevel.
   */
  private String validateTrendMeasure(QueryRequest queryRequest) {
    ReportModel reportModel = queryRequest.getContext();
    OlapConnection con = queryRequest.getOlapSource();
    List<Measure> measures = reportModel.getMeasureList();
    List<Attribute> attributes = new ArrayList<Attribute>();
    
    attributes.addAll(reportModel.getRowAttributeList());
    attributes.addAll(reportModel.getColumnAttributeList());
    
    final String cubeName = reportModel.getCube();
        
    final List<String> trendAttributes = new ArrayList<String>();
    final List<Measure> trendMeasures = new ArrayList<Measure>();
    for (Measure measure : measures) {
      final TrendFacet trendFacet = measure.getTrendFacet();
      if (trendFacet != null) {
        trendAttributes.add(trendFacet.getTrendAttributeFormula());
        trendMeasures.add(measure);
      }
    }
    if (trendMeasures.size() == 0)
      return null;
    
    final Cube cube = getCube(queryRequest.getConnection(),cubeName);
    
    List<Level> attributeLevels = getLevelsForAttributes(attributes, cube);
    
    final List<Filter> filters = reportModel.getFilters();
    // Filters in the [Measures] list are skipped, and each remaining filter formula must resolve
    // to a hierarchy level or getHierarchyLevel throws. Filters on a level already placed on an
    // axis are not treated as non-visual.
    final List<Filter> measureFilters = reportModel.getFilters("[Measures]");
    
    final List<Level> filterLevels = new ArrayList<Level>();

    for (Filter filter : filters) {
      if (!measureFilters.contains(filter)) {
        Level level = getHierarchyLevel(cube, filter.getFormula());
        if (!attributeLevels.contains(level)) {
          filterLevels.add(level);
        }
      }
    }
    String errMsg = null;
    for (Level filterLevel : filterLevels) {
      for (String trendAttribute : trendAttributes) {
        List<Id.Segment> hierarchi  = Util.parseIdentifier(trendAttribute);
        Hierarchy hy              = getHierarchy(cube,hierarchi.get(0).toString());
        Level[] levels            = hy.getLevels();
        
        List<Level> trendLevels = Arrays.asList(levels);
        // indexOf gives -1 when the filter level belongs to another hierarchy, which never exceeds
        // the trend level's index, so only same-hierarchy filters can fail. With levels [Year,
        // Quarter, Month], a trend on Quarter (1) and a filter on Month (2) give 2 > 1, so an
        // error is returned.
        double filterLevelIndex = trendLevels.indexOf(filterLevel);
        Level trendLevel = getHierarchyLevel(cube, trendAttribute);
        double trendLevelIndex = trendLevels.indexOf(trendLevel);
        if (filterLevelIndex > trendLevelIndex) {
          errMsg = localizationService.getString("ReportErrorTrendAboveNonVisualFilter",filterLevel.getName(),trendLevel.getName());
          return errMsg;
        }
      }
    }
    
    // Any trend measure whose formula depends on ranking, according to the report's measure
    // dependency graph, is rejected.
    MeasureDependencyGraph mdg = new MeasureDependencyGraph(reportModel);
    for(Measure measure: trendMeasures ) {
      if( mdg.isDependentOnRanking(measure.getFormula()) ) {
        errMsg = localizationService.getString("ReportErrorTrendOnSummary");
        return errMsg;
      }
    }
    
    CubeHelp cubeHelp = getCubeHelp( con, reportModel.getCube() );
    List<AttributeHelp> attributeHelpItems = cubeHelp.getFieldHelp().getAttributeHelp();
    
    // Starts from every hierarchy named by the first bracket part of each attribute help formula,
    // then removes those used by row, column and filter formulas, including measure filters.
    Set<String> unusedHierarchies = new HashSet<String>();
    // take all hierarchy names
    for(AttributeHelp ah : attributeHelpItems ){
      unusedHierarchies.add( MdxBuilder2.getFirstBracketPart(ah.getFormula()) );
    }
    // remove attribute hierarchy names
    for(Attribute a : attributes ){
      unusedHierarchies.remove(MdxBuilder2.getFirstBracketPart( a.getFormula()) );
    }
    // remove filter hierarchy names
    for( Filter f : reportModel.getFilters() ){
      unusedHierarchies.remove(MdxBuilder2.getFirstBracketPart(f.getFormula()));
    }
    
    if( unusedHierarchies.size() == 0 )
    {
      errMsg = localizationService.getString("ReportErrorTrendFreeDimension" );
    }
    else
    {
      // HashSet iteration order is unspecified, so when several hierarchies are free, which one
      // becomes the request's mdx is not defined.
      String trendMdx = unusedHierarchies.iterator().next();
      queryRequest.setMdx(trendMdx);
    }
    return errMsg;
  }
  
  /**
   * Applies only to PCTOF and PCTRSUM measures whose formula references another report measure;
   * every other measure gets null. The summary direction decides which axes to check: GRAND sets
   * both, COLS sets columns, ROWS sets rows, and LABEL follows the axis that holds the break
   * attribute. If ReportHelper finds a hidden measure that the referenced measure depends on
   * across those axes, the localized message names both type prefixes.
   */
  private String validateSummaryMeasure(ReportModel reportModel, Measure measure)
  {
    String errMsg = null;
    MeasureTypeEnum typeEnum = measure.getMeasureTypeEnum();

    Measure visibleMeasure = null;
    if (MdxBuilder2.isMeasureRef(measure.getFormula()))
    {
      visibleMeasure = reportModel.findMeasureById(measure.getFormula());
    }

    if ((visibleMeasure != null) && ((MeasureTypeEnum.PCTOF == typeEnum) || (MeasureTypeEnum.PCTRSUM == typeEnum)))
    {
      boolean acrossRows = false;
      boolean acrossCols = false;

      SummaryAcrossEnum acrossEnum = measure.getSummaryFacet().getSummaryAcrossEnum();
      if (acrossEnum == SummaryAcrossEnum.GRAND)
      {
        acrossRows = acrossCols = true;
      }
      else if (acrossEnum == SummaryAcrossEnum.COLS)
      {
        acrossCols = true;
      }
      else if (acrossEnum == SummaryAcrossEnum.ROWS)
      {
        acrossRows = true;
      }
      else
      {
        // Assertions run only when enabled; without them, any other enum value is handled as
        // LABEL.
        assert (acrossEnum == SummaryAcrossEnum.LABEL);
        String summaryAttr = measure.getSummaryFacet().getBreakAttributeFormula();
        if (reportModel.hasColumnAttribute(summaryAttr))
        {
          acrossCols = true;
        }
        else
        {
          // A break attribute missing from both axes is treated as a row break when assertions are
          // off.
          assert (reportModel.hasRowAttribute(summaryAttr));
          acrossRows = true;
        }
      }

      Measure dependentHiddenMeasure = ReportHelper.findHiddenMeasure(reportModel, visibleMeasure, acrossRows,
          acrossCols);
      if (dependentHiddenMeasure != null)
      {
        errMsg = localizationService.getString("ReportErrorPCTSummaryRestriction", MdxConstants.getTypePrefix(typeEnum),
            MdxConstants.getTypePrefix(dependentHiddenMeasure.getMeasureTypeEnum()));
      }
    }
    return errMsg;
  }
  
  /**
   * Throws on the first problem and returns nothing when the report is valid. The checks run in
   * this order: the report type is set, and the cube help exists and is not hidden. Every column
   * and row attribute must have visible field help. Each visible measure must pass the sort,
   * expression or summary checks, and the trend checks run last.
   */
  public void validateReport( QueryRequest queryRequest )
  {
    final ReportModel reportModel = queryRequest.getContext();
    final OlapConnection con = queryRequest.getOlapSource();
    if( reportModel.getReportTypeEnum() == null )
      throw new AnalyzerException("Report type should be specified");
    CubeHelp cubeHelp = getCubeHelp( con, reportModel.getCube() );
    if (cubeHelp == null)
    {
      throw new ValidationException(localizationService.getString("MissingCubeHelp",reportModel.getCube(),reportModel.getCatalog()));
    }
    if (cubeHelp.isHidden())
    {
      throw new ValidationException("Unable to access cube " + cubeHelp.getDisplayLabel() + " because it is hidden.");
    }
    List<Attribute> columns = reportModel.getColumnAttributeList();
    List<Attribute> rows = reportModel.getRowAttributeList();
    List<Measure> measures = reportModel.getVisibleMeasures();
    final String cubeName = reportModel.getCube();
    for(Attribute column : columns)
    {
      AttributeHelp help = getAttributeHelp( con, cubeName, column.getFormula() );
      if (help == null)
      {
        throw new ReportRuntimeException("Unable to find field help for " + column.getFormula());
      }
      if (help.getPresentationFieldHelp().isHidden())
      {
        throw new ReportRuntimeException("Unable to access field " + help.getPresentationFieldHelp().getDisplayLabel() + " because it is hidden.");
      }
    }
    for(Attribute row : rows)
    {
      AttributeHelp help = getAttributeHelp( con, cubeName, row.getFormula() );
      if (help == null)
      {
        throw new ReportRuntimeException("Unable to find field help for " + row.getFormula());
      }
      if (help.getPresentationFieldHelp().isHidden())
      {
        throw new ReportRuntimeException("Unable to access field " + help.getPresentationFieldHelp().getDisplayLabel() + " because it is hidden.");
      }
    }
    for(Measure measure : measures)
    {
      final MeasureTypeEnum measureType = measure.getMeasureTypeEnum();
      if( measure.getSortOrderEnum() != SortOrderEnum.NONE ){
         // Any sort order other than NONE sends the measure to ReportHelper.rejectIfCalculated
         // with the ReportErrorSortOnRSUM message.
         ReportHelper.rejectIfCalculated(reportModel, measure,localizationService.getString("ReportErrorSortOnRSUM"));
      }
      
      if (measureType == MeasureTypeEnum.EXPRESSION)
      {
        // Each measure name extracted from the expression must have field help that is not hidden;
        // the error quotes the whole expression and the offending name.
        Set<String> measureNames = MdxBuilder2.extractMeasureNameSet(measure.getExpression());
        for (String name : measureNames)
        {
          MeasureHelp help = getMeasureHelp( con, cubeName, name );
          if (help == null)
          {
            throw new ReportRuntimeException("Unable to find field help for " + name);
          }
          if (help.getPresentationFieldHelp().isHidden())
          {
            throw new ReportRuntimeException("Formula '" + measure.getExpression() + "' contains invalid measure references '" + name + "'");
          }
        }
      }
      else
      {
        String errorMsg = validateSummaryMeasure(reportModel, measure);
        if (errorMsg != null)
        {
          throw new ReportException( errorMsg );
        }
        else
        {
          // A measure reference points to another report measure rather than a cube field, so it
          // has no field help to look up.
          if (MdxBuilder2.isMeasureRef(measure.getFormula()))
          {
            continue;
          }
          MeasureHelp help = getMeasureHelp( con, cubeName, measure.getFormula() );
          if (help == null)
          {
            throw new ReportRuntimeException("Unable to find field help for " + measure.getFormula());
          }
          if (help.getPresentationFieldHelp().isHidden())
          {
            throw new ReportRuntimeException("Unable to access field " + help.getPresentationFieldHelp().getDisplayLabel() + " because it is hidden.");
          }
        }
      }
    }
    
    final String errorMsg = validateTrendMeasure(queryRequest);
    if (errorMsg != null) {
      throw new ReportException(errorMsg);
    }
  }
  
  /**
   * Returns one level per attribute, in list order, which may include duplicates; an unresolvable
   * formula throws instead of being skipped.
   */
  private List<Level> getLevelsForAttributes(List<Attribute> attributes, Cube cube) {
    final List<Level> result = new ArrayList<Level>();
    for(Attribute attr : attributes) {
      result.add(getHierarchyLevel(cube, attr.getFormula()));
    }
    return result;
  }
  
  public void setOlapMetadataManager( OlapMetaDataManager manager )
  {
    this.olapMetadataManager = manager;
  }

  public boolean isParentChild(OlapConnection con , String cubeName, String levelId )
  {
    return getHelpGenerator(con).isParentChildLevel(cubeName, levelId);
  }
    
  /**
   * A cube-level disable flag in the help metadata wins. Otherwise the report.drill.links.disabled
   * property decides, defaulting to false when unset.
   */
  public boolean isDrillLinkDisabled(OlapConnection con, String cubeName) {
    if (getHelpGenerator(con).isDrillLinksDisabled(cubeName)) {
      return true;
    }
    return appContext.getBooleanProperty("report.drill.links.disabled", false);
  }
}
