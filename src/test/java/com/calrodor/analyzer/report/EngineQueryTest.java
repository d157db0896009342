/*
 * Runs reports on the SampleData cube the same way as ReportManagerImpl.parseAndExecuteMDX, but
 * keeps the MDX text for failure messages, and checks the resulting CellGrid against SQL sums
 * taken directly from SALES_FACT. assertSums turns each cell's members into a WHERE clause and
 * compares the cell with SUM(SALES) for those rows. Further tests cover top/bottom filters
 * combined with conditions, member lookup under a filter, and a parse error from bad MDX.
 */
package com.calrodor.analyzer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.member.CellGrid;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.ReportRecord;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mondrian.olap.Cube;
import mondrian.olap.Member;

import org.junit.Test;

/** The MDX that MdxBuilder writes for a report, run by AnalysisAreaManager, against the sample rows summed by SQL. */
public class EngineQueryTest {
  /**
   * The id "sales" lets a test rename it, as the top/bottom test does. The replace there touches
   * only the id, because the formula is spelled with a capital S.
   */
  private static final String SALES = "<measure formula=\"[Measures].[Sales]\" id=\"sales\"/>";
  private static final String YEAR_BY_REGION = "<columnAttributes><attribute formula=\"[Time].[Year]\"/></columnAttributes>"
      + "<rowAttributes><attribute formula=\"[Region].[Region]\"/></rowAttributes>";
  private final ReportManagerImpl manager;
  private final AnalysisAreaManager areaManager;

  /**
   * JUnit 4 creates a new instance for each test method, so HostSupport.start runs before every
   * test.
   */
  public EngineQueryTest() throws Exception {
    HostSupport.start();
    manager = (ReportManagerImpl) AnalyzerLifecycleListener.getInstance().getReportManager();
    areaManager = AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager();
  }

  /**
   * The flags are raw attribute text placed inside the report tag, for example
   * showRowGrandTotal="true". The report type is always PIVOT.
   */
  private static ReportModel model(String measures, String body, String flags) throws Exception {
    return new ReportModel((ReportRecord) JaxbMarshaller.reportRecordMarshaller().unmarshalString(
        "<reportRecord xmlns=\"http://www.calrodor.com\"><report catalog=\"SampleData\" cube=\"Sales\" reportTypeEnum=\"PIVOT\" "
        + flags + "><measures>" + measures + "</measures>" + body + "</report></reportRecord>"));
  }

  /**
   * Puts every member into one EQUAL predicate. For example, filter("[Region].[Region]",
   * "[Region].[West]") keeps only West.
   */
  private static String filter(String formula, String... members) {
    StringBuilder b = new StringBuilder("<filters><filter formula=\"" + formula + "\"><predicates><predicate ordinal=\"0\" operatorEnum=\"EQUAL\">");
    for (String m : members) b.append("<member formula=\"").append(m).append("\"/>");
    return b.append("</predicate></predicates></filter></filters>").toString();
  }

  /** As ReportManagerImpl.parseAndExecuteMDX does, keeping the MDX. */
  private CellGrid run(ReportModel model, StringBuilder mdx) {
    // The steps follow parseAndExecuteMDX: the query axes are set up before generateMDX, which
    // writes the MDX from them. The text goes into mdx before the query runs, so a caller still
    // has it if executeQuery throws.
    QueryRequest request = manager.createReportRequest(areaManager.createOlapConnection(model.getCatalog()), model);
    Cube cube = areaManager.getCube(request.getConnection(), model.getCube());
    ReportContext context = new ReportContext(request.getOlapSource(), request.getConnection(), model);
    manager.setupQueryAxis(request, model, context, cube);
    mdx.append(manager.generateMDX(request, model, cube, context));
    return areaManager.executeQuery(request, model, context, mdx.toString());
  }

  /** The first column of an SQL query on the catalog's DataSource. */
  private List<Object> sql(String sql, List<?> args) throws Exception {
    List<Object> values = new ArrayList<Object>();
    // The SQL uses the JDBC DataSource behind the catalog's OLAP connection, so it reads the same
    // H2 rows the cube reads.
    try (Connection c = areaManager.createOlapConnection("SampleData").getConnection().getDataSource().getConnection();
        PreparedStatement st = c.prepareStatement(sql)) {
      // JDBC parameters start at 1, so args.get(0) binds the first ?.
      for (int i = 0; i < args.size(); i++) st.setObject(i + 1, args.get(i));
      // The ResultSet is not in the try-with-resources list, but closing the statement closes it
      // as well.
      ResultSet rs = st.executeQuery();
      while (rs.next()) values.add(rs.getObject(1));
    }
    return values;
  }

  /** Each cell is SUM(SALES) of the rows of its members (a total member restricts nothing) within the slicer. */
  private void assertSums(CellGrid grid, String slicer, String... slicerArgs) throws Exception {
    // In a one-axis grid only the columns exist, so the y loop runs once and cells are read by
    // column alone.
    boolean twoAxes = grid.getAxisCount() > 1;
    for (int x = 0; x < grid.getColumnPositions().size(); x++) {
      for (int y = 0; y < (twoAxes ? grid.getRowPositions().size() : 1); y++) {
        List<Member> members = new ArrayList<Member>(grid.getColumnPositions().get(x));
        if (twoAxes) members.addAll(grid.getRowPositions().get(y));
        StringBuilder where = new StringBuilder(slicer);
        List<Object> args = new ArrayList<Object>(Arrays.asList(slicerArgs));
        for (Member m : members) {
          // Measures and total members add no condition, so a total cell is compared with the sum
          // over every value of its hierarchy.
          if (!m.isMeasure() && !MdxBuilder2.isTotalMember(m.getUniqueName())) {
            where.append(m.getHierarchy().getUniqueName().equals("[Time]") ? " AND YEAR_NUM = ?" : " AND REGION = ?");
            args.add(m.getName());
          }
        }
        Object value = twoAxes ? grid.getCell(x, y).getValue() : grid.getCell(x).getValue();
        Number expected = (Number) sql("SELECT SUM(SALES) FROM SALES_FACT WHERE " + where, args).get(0);
        // The tolerance of 0.005 lets values differ below half a cent, and the member list labels
        // a failing cell.
        assertEquals(members.toString(), expected.doubleValue(), ((Number) value).doubleValue(), 0.005);
      }
    }
  }

  @Test
  public void oneAxisReportWithGrandTotalGivesTheSumsOfTheRows() throws Exception {
    StringBuilder mdx = new StringBuilder();
    CellGrid grid = run(model(SALES, "<columnAttributes><attribute formula=\"[Region].[Region]\"/></columnAttributes>",
        "showRowGrandTotal=\"true\""), mdx);
    // the grand total first, then East and West
    assertEquals(3, grid.getColumnPositions().size());
    // The grand total is the first column, and its member's unique name carries *TOTAL_MEMBER.
    assertTrue(mdx.toString(), grid.getColumnPositions().get(0).get(0).getUniqueName().contains("*TOTAL_MEMBER"));
    // "1 = 1" gives the appended " AND ..." conditions something to attach to when the report has
    // no filter.
    assertSums(grid, "1 = 1");
  }

  @Test
  public void twoAxisReportWithFilterInTheSlicerSumsOnlyTheFilteredRows() throws Exception {
    StringBuilder mdx = new StringBuilder();
    CellGrid grid = run(model(SALES, YEAR_BY_REGION + filter("[Product].[Product]", "[Product].[Bikes].[Mountain Bike]",
        "[Product].[Accessories].[Helmet]"), "showRowGrandTotal=\"true\" showColumnGrandTotal=\"true\""), mdx);
    // The product filter goes into the MDX slicer as a calculated member, not onto either axis.
    assertTrue(mdx.toString(), mdx.toString().contains("Where ([*CJ_SLICER_AXIS])"));
    // total, 2023, 2024 by total, East, West
    assertEquals(3, grid.getColumnPositions().size());
    assertEquals(3, grid.getRowPositions().size());
    // The SQL slicer keeps the same two products by name, so every cell, totals included, is
    // compared with the filtered sum.
    assertSums(grid, "PRODUCT IN (?, ?)", "Mountain Bike", "Helmet");
  }

  @Test
  public void topBottomOfOneFilterAndConditionsOfALaterOneBothApply() throws Exception {
    StringBuilder mdx = new StringBuilder();
    // The first filter keeps the single top region by [MEASURE:0]. The second filter, on the same
    // level, also requires that measure to be above 0, and both filters apply together.
    CellGrid grid = run(model(SALES.replace("sales", "[MEASURE:0]"), YEAR_BY_REGION + "<filters><filter formula=\"[Region].[Region]\">"
        + "<topBottom formula=\"[MEASURE:0]\" type=\"TOP\" count=\"1\"/></filter><filter formula=\"[Region].[Region]\"><conditions>"
        + "<condition formula=\"[MEASURE:0]\" operator=\"GREATER_THAN\" op1=\"0\"/></conditions></filter></filters>", ""), mdx);
    // West has the larger sales
    assertEquals(1, grid.getRowPositions().size());
    assertEquals(mdx.toString(), "West", grid.getRowPositions().get(0).get(0).getName());
  }

  @Test
  public void memberLookupGivesTheCitiesOfTheFilteredRegion() throws Exception {
    ReportModel model = model(SALES, YEAR_BY_REGION + filter("[Region].[Region]", "[Region].[West]"), "");
    QueryRequest request = manager.createReportRequest(areaManager.createOlapConnection(model.getCatalog()), model);
    List<Object> names = new ArrayList<Object>();
    // The cities come back in the order getMembers lists them. The assertion compares them with an
    // ordered SQL list, so both the names and their order must match.
    for (Member m : manager.getMembers(request, "[Region].[City]", false, false, 200).getMembers()) names.add(m.getName());
    assertEquals(sql("SELECT DISTINCT CITY FROM SALES_FACT WHERE REGION = ? ORDER BY CITY", Arrays.asList("West")), names);
  }

  @Test
  public void badMdxFailsTheRunWithTheParseMessage() throws Exception {
    ReportModel model = model(SALES, YEAR_BY_REGION, "");
    QueryRequest request = manager.createReportRequest(areaManager.createOlapConnection(model.getCatalog()), model);
    try {
      // "Form" is not valid MDX, and the query runs with a null context.
      areaManager.executeQuery(request, model, null, "Select {[Measures].[Sales]} On Columns Form [Sales]");
      fail("a bad MDX string ran");
    } catch (RuntimeException e) {
      // executeQuery throws a RuntimeException whose cause holds the parser's message.
      assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Syntax error: unexpected"));
    }
  }
}
