/*
 * Renders a pivot report as a PDF with iText: a drawn cover page, an optional chart page, the
 * cross-tab table split across pages both down and across, and a closing page describing the
 * report. The constructor loads the images and fonts. render calls writeDocument, which sets page
 * size and margins, opens the writer with PageEventHandler attached, and calls writeTable to build
 * headerTable and the column widths. writePages then fills bodyTable one page of rows at a time,
 * and writePageRows and writePageSection draw each batch in column ranges at absolute positions,
 * repeating the frozen row-label columns on every section. The fonts, column widths,
 * frozenColumnsWidth and the page-count template are shared state, and later steps read what
 * earlier steps computed, so the call order matters.
 */
package com.calrodor.analyzer.report.render;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.OrientationEnum;
import com.calrodor.analyzer.schema.report.PageSetup;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;

import mondrian.olap.Member;
import mondrian.olap.Property;

public class PdfReportRenderer extends PivotTableRenderer implements Serializable
{
  private static final long serialVersionUID = 9091994968471754131L;

  private Document document;
  /**
   * Holds only the rows for the current page; writePages clears and refills it for each page,
   * while headerTable is built once and redrawn on every section.
   */
  private PdfPTable bodyTable;
  private PdfPTable headerTable;
  /**
   * Holds the x coordinate returned by getTableLeft, which writePageSection uses as the left edge
   * of the frozen row-label columns.
   */
  private float contentHeight;
  private PdfContentByte directContent;
  /**
   * Sum of columnWidths over the first rowLabelColumns entries; writeTable adds to it without
   * resetting it, so writeTable must run only once per instance.
   */
  private float frozenColumnsWidth;
  private HeaderFooter header;
  /**
   * Temporary chart image produced in writeDocument; it is placed on its own page and then
   * deleted.
   */
  File chartFile;
  /**
   * Point width of each table column, sized from the superclass's totalColumns in the constructor
   * and filled by writeTable; every entry stays zero if the table is skipped.
   */
  private float[] columnWidths;
  /**
   * Placeholder stamped into every page footer that is filled with the total only when the
   * document closes, so all footers show the final number.
   */
  private PdfTemplate pageCountTemplate;
  /**
   * Set in onCloseDocument; it stays zero until the document has been closed.
   */
  private int totalPages;
  private Image logoImage;
  private Image coverImage;

  /**
   * Above this many columns no table is built and writePages prints a message page instead.
   */
  private static final int MAX_COLUMNS = 5000;
  /**
   * Chart images are requested at 4/3 of the content area and scaled back to the content area when
   * placed; for example, a content width of 556 points requests a width of 741.
   */
  private static final float CHART_SCALE_NUMERATOR = 4f;
  private static final float CHART_SCALE_DENOMINATOR = 3f;
  private static final float LAYOUT_MARGIN = 3f;
  private static final float THIN_BORDER_WIDTH = 0.1f;

  private static final Color BORDER_COLOR = new Color( 194, 194, 194 );
  private static final Color SUBTOTAL_BACKGROUND = new Color( 229, 229, 229 );
  private static final Color FILTERED_BACKGROUND = new Color( 211, 211, 211 );
  private static final Color HEADER_BACKGROUND = new Color( 252, 229, 45 );
  private static final Color SUBHEADER_BACKGROUND = new Color( 255, 247, 214 );
  private static final Color CELL_BACKGROUND = new Color( 245, 245, 245 );
  private static final Color TEXT_COLOR_WHITE = Color.WHITE;
  private static final Color SUBTITLE_TEXT_COLOR = Color.WHITE;
  private static final Color HIGHLIGHT_BACKGROUND = new Color( 188, 233, 249 );

  private Font TITLE_FONT;
  private Font COVER_TITLE_FONT;
  private Font COVER_SUBTITLE_FONT;
  private Font SECTION_FONT;
  /**
   * Current body font size; fitFontSize resets it to 9 and lowers it one point at a time.
   */
  private int fontSize = 9;
  /**
   * Not final: fitFontSize replaces BODY_FONT and BOLD_BODY_FONT, so the reduced size also applies
   * to the about page and the page footers written afterwards.
   */
  private Font BODY_FONT;
  private Font BOLD_BODY_FONT;
  /**
   * Stays null unless renderer.pdf.font.path is set; when it is loaded, every font made by
   * createFont uses it instead of Helvetica.
   */
  private BaseFont baseFont;

  /**
   * Loads both images and the optional embedded font, then builds the fixed fonts. The font must
   * be loaded before the createFont calls, because createFont picks baseFont whenever it is set. A
   * font path that cannot be loaded aborts construction with a localized RuntimeException.
   */
  public PdfReportRenderer(ReportData report, AnalysisAreaManager areaManager)
  {
    super(report, areaManager);
    this.columnWidths = new float[this.totalColumns];
    this.coverImage = loadImage( "renderer.pdf.cover.image" );
    this.logoImage = loadImage( "renderer.logo.image" );

    // Handle the font loading.  Check the font property.  Set on the this.baseFont if it's valid.
    String fontName = CVBaseAppContext.getInstance().getProperty("renderer.pdf.font.path");
    if(fontName != null) {
      try
      {
        // Identity-H encoding with embedding lets text use any glyph the font file holds, not only
        // a single-byte code page.
        this.baseFont = BaseFont.createFont(fontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
      } catch (Exception e) {
        throw new RuntimeException(this.localizationService.getString("RendererPDFFontException", fontName), e);
      }
    }

    BODY_FONT = createFont(9, Font.NORMAL, Color.BLACK);
    BOLD_BODY_FONT = createFont(9, Font.BOLD, Color.BLACK);
    TITLE_FONT = createFont(16, Font.NORMAL, Color.BLACK);
    COVER_TITLE_FONT = createFont(36, Font.NORMAL, Color.WHITE);
    COVER_SUBTITLE_FONT = createFont(16, Font.NORMAL, Color.WHITE);
    SECTION_FONT = createFont(14, Font.BOLD, Color.BLACK);
  }
  
  
  /**
   * Uses the loaded baseFont when there is one and Helvetica otherwise, at the given size, style
   * and color.
   */
  private Font createFont(int fontSize, int fontStyle, Color fontColor) 
  {
    Font fontToReturn = null;
    
    if(this.baseFont != null) {
      fontToReturn = new Font(this.baseFont, fontSize, fontStyle, fontColor);
    } else {
      fontToReturn = FontFactory.getFont(FontFactory.HELVETICA, fontSize, fontStyle, fontColor);
    }
    
    return fontToReturn;
  }

  // Render PDF report
  public void render(OutputStream output) throws IOException
  {
    writeDocument(output);
    logDebugInfo();
  }

  // Write PDF document
  private void writeDocument(OutputStream output) throws IOException
  {
    PageSetup pageSetup = reportDefinition.getPageSetup();
    // LETTER is kept when the configured size matches none of the cases below.
    Rectangle pageSize = PageSize.LETTER;

    switch (pageSetup.getPdfPageSize())
    {
     case LETTER:    pageSize = PageSize.LETTER; break;
     case LEGAL:     pageSize = PageSize.LEGAL; break;
     case NOTE:      pageSize = PageSize.NOTE; break;
     case TABLOID:   pageSize = PageSize.TABLOID; break;
     case LEDGER:    pageSize = PageSize.LEDGER; break;
     case POSTCARD:  pageSize = PageSize.POSTCARD; break;
     case EXECUTIVE: pageSize = PageSize.EXECUTIVE; break;
     case A_3:       pageSize = PageSize.A3; break;
     case A_4:       pageSize = PageSize.A4; break;
     case A_5:       pageSize = PageSize.A5; break;
     case B_4:       pageSize = PageSize.B4;  break;
     case B_5:       pageSize = PageSize.B5; break;
    }

    if (pageSetup.getPdfOrientation() == OrientationEnum.LANDSCAPE)
    {
      // rotate swaps width and height; for example, LETTER at 612 by 792 points becomes 792 by
      // 612.
      pageSize = pageSize.rotate();
    }

    document = new Document(pageSize);

    try
    {
      // The running header shows the report title with only a bottom rule; its height is later
      // subtracted in getContentTop and getContentHeight.
      header = new HeaderFooter(new Phrase(reportDefinition.getTitle(), TITLE_FONT), false);
      header.setBorderColorBottom(Color.black);
      header.setBorderWidthTop(0);
      header.setBorderWidthLeft(0);
      header.setBorderWidthRight(0);
      header.setBorderWidthBottom(2.0f);
      header.setAlignment(Element.ALIGN_LEFT);

      PdfWriter writer = PdfWriter.getInstance(document, output);
      // The handler must be registered before document.open, since opening fires onOpenDocument,
      // which draws the cover on the first page.
      writer.setPageEvent(new PageEventHandler());

      document.open();
      directContent = writer.getDirectContent();

      document.setHeader(header);
      // onEndPage stamps this template into every footer, and onCloseDocument writes the count
      // into it once.
      pageCountTemplate = directContent.createTemplate(100, 100);

      // Without a logo the bottom margin is the default less 5 points. With a logo it is the logo
      // height plus 5, so body content stays above the logo drawn in the footer.
      float bottomMargin = document.bottomMargin() - 5;
      if (this.logoImage != null)
      {
        bottomMargin = this.logoImage.getHeight() + 5;
      }
      // Narrow the left, right and top margins; the bottom leaves room for the logo
      document.setMargins(
        document.leftMargin() - 8,
        document.rightMargin() - 8,
        document.topMargin() - 5,
        bottomMargin);

      // An empty report gets a single message page; the chart and table steps are skipped, but the
      // about page still follows.
      if (report.isEmpty())
      {
        document.newPage();
        document.add( new Paragraph( "This report has no data." ) );
      }
      else
      {
        boolean chartAsImage = true;
        if (reportDefinition.getReportTypeEnum() == ReportTypeEnum.CHART)
        {
          try
          {
            // Each side is 4/3 of the content area, rounded to a whole number. Any failure is
            // logged and rethrown unchecked, which ends the whole render.
            ChartConfig chartConfig = new ChartConfig(Math.round(getContentWidth() * CHART_SCALE_NUMERATOR / CHART_SCALE_DENOMINATOR), 
                                                      Math.round(getContentHeight() * CHART_SCALE_NUMERATOR / CHART_SCALE_DENOMINATOR),
                                                      reportDefinition.getChartOptions());
            chartFile = ChartRenderer.createInstance(report, areaManager, chartConfig) 
                                         .writeChartImage(new PrintWriter(new StringWriter()), false);
          }
          catch (Exception e)
          {
        	  log.error(e.toString(), e);
              
        	  throw new RuntimeException(e);
          }

          chartAsImage = true;
        }
        else if (reportDefinition.getReportTypeEnum() == ReportTypeEnum.JSON)
        {
          // JSON reports export the chart as a PNG sized the same way as above.
          ChartConfig chartConfig = new ChartConfig(Math.round(getContentWidth() * CHART_SCALE_NUMERATOR / CHART_SCALE_DENOMINATOR), 
                                                    Math.round(getContentHeight() * CHART_SCALE_NUMERATOR / CHART_SCALE_DENOMINATOR),
                                                    reportDefinition.getChartOptions());
          chartFile = new ChartExporter(report, areaManager, chartConfig).exportPng();
          chartAsImage = true;
        }
        
        // writePages repeats these limit checks and prints the matching message, so skipping here
        // only avoids building tables that would not be drawn.
        if (totalColumns > MAX_COLUMNS || getTotalRowCount() > this.maxExportRows)
        {
          // The table is skipped when there are too many columns or rows
        }
        else
        {
          writeTable();
        }
        // This must come after writeTable, because getTableLeft sums columnWidths; when the table
        // was skipped every width is zero and the result is the page's horizontal center.
        contentHeight = getTableLeft();

        if (chartFile != null)
        {
          if ( chartAsImage )
          {
            // The chart gets a page of its own, before any table page, stretched to the content
            // width and height.
            Image chart = Image.getInstance( chartFile.getAbsolutePath() );
            document.newPage();
            chart.scaleAbsolute(Math.round(getContentWidth()), Math.round(getContentHeight()));
            document.add(chart);
          }
          else
          {
            int currentPage = 0;
            PdfReader reader = new PdfReader( new FileInputStream(chartFile) );

            PdfImportedPage page;
            while (currentPage < reader.getNumberOfPages() )
            {
              document.newPage();
              ++currentPage;
              page = writer.getImportedPage( reader, currentPage );

              float x = document.leftMargin() + 20;
              float y = document.topMargin() + 20;

              directContent.addTemplate( page, x, y );
            }
          }

          // The temporary file is removed right after it is placed; a failed delete is only
          // logged.
          if ( !chartFile.delete() )
          {
        	  log.warn("Unable to delete temp email chart file: "
              + chartFile.getAbsolutePath());
          }
        }

        writePages();
      }

      // about report details
      writeReportInfo();

    }
    catch( DocumentException e )
    {
      log.error(e.toString(), e);
      
      throw new RuntimeException(e);
    }

    // Closing fires onCloseDocument, which fills the page-count template shown in every footer.
    document.close();
  }

  /**
   * Writes the about page on a new page in this order: each report argument name with its value
   * when present, the filter summaries, then one entry per column attribute, row attribute and
   * visible measure.
   */
  private void writeReportInfo() throws DocumentException
  {
    document.newPage();

    document.add( new Paragraph(localizationService.getString( "RendererAboutReport" ), SECTION_FONT ));
    document.add( new Paragraph("\n") );

    for( NameValuePair reportArgument : getReportInfo() )
    {
      document.add( new Phrase(reportArgument.name, BODY_FONT ));
      if ( reportArgument.value != null )
      {
        document.add( new Phrase(reportArgument.value, BODY_FONT));
      }
      document.add( new Phrase("\n") );
    }

    document.add( new Phrase("\n") );

    document.add( new Paragraph(localizationService.getString( "RendererFilterSummary" ), SECTION_FONT ));
    document.add( new Paragraph("\n") );
    for ( String filterSummary : getFilterSummaries() )
    {
      document.add( new Paragraph(filterSummary, BODY_FONT));
    }
    
    document.add( new Paragraph("\n") );
    document.add( new Phrase(localizationService.getString( "RendererFieldsUsed" ), SECTION_FONT ));

    for (Attribute field : this.reportDefinition.getColumnAttributeList())
    {
      writeAttributeDetails(this.reportDefinition, field);
    }
    for (Attribute field : this.reportDefinition.getRowAttributeList())
    {
      writeAttributeDetails(this.reportDefinition, field);
    }
    
    // Only VALUE measures get a display label shown as the original name; other measure types pass
    // null, so writeFieldEntry leaves that line out.
    String reportLabel = null;    
    for( Measure measure : this.reportDefinition.getVisibleMeasures() )
    {
      reportLabel = null;
      if ( measure.getMeasureTypeEnum() == MeasureTypeEnum.VALUE )
      {
        reportLabel = getMeasureDisplayLabel( measure );
      }

      writeFieldEntry( getMeasureLabel( measure ), reportLabel, getMeasureDescription( measure ) );
    }
  }

  /**
   * Attributes that have no help record from areaManager are left out of the field list; the
   * others use the getFieldLabel results with false and with true as label and original name.
   */
  private void writeAttributeDetails(ReportModel reportDefinition, Attribute field) throws DocumentException
  {
    AttributeHelp help = areaManager.getAttributeHelp( report.getConnection(), reportDefinition.getCube(), field.getFormula() );
    if ( help != null )
    {
      writeFieldEntry( getFieldLabel( field.getFormula(), false ), getFieldLabel( field.getFormula(), true ), help.getPresentationFieldHelp()
        .getDisplayDescription() );
    }
  }

  /**
   * Adds one field block: the label after blank lines, an original-name line only when origName is
   * non-null, then the description, or the localized no-description text when it is null.
   */
  private void writeFieldEntry(String label, String origName, String description) throws DocumentException
  {
    document.add( new Phrase( "\n\n" + label + "\n", BODY_FONT ) );
    if ( origName != null )
    {

      document.add( new Phrase( localizationService.getString( "dlgEditColumnOrigName" ) + ":", BODY_FONT ) );
      document.add( new Phrase( origName + "\n", BODY_FONT ) );
    }
    document.add( new Phrase(localizationService.getString( "RendererDescription" ), BODY_FONT ) );
    document.add( new Phrase( description == null ? localizationService.getString( "RendererNoDescription" ) : description, BODY_FONT ) );
  }

  /**
   * Picks the largest body size from 9 down to 3 at which all columns fit the content width,
   * rebuilding both body fonts at each try. A column whose em width equals DEFAULT_COLUMN_WIDTH is
   * as wide as measureFontWidth's sample text. For example, with 556 points of content and five
   * such columns at a 120-point sample width, the sum is 600, so the size drops to 8 and the test
   * repeats. If size 3 is still too wide, the fonts stay at size 3 and fontSize ends at 2.
   */
  private void fitFontSize(float[] columnWidthsInEm)
  {
    // -- readjust font size based on column widths
    float tableWidth = 0;
    fontSize = 9;

    while ( fontSize >= 3 )
    {
      BODY_FONT = createFont(fontSize, Font.NORMAL, Color.BLACK);
      BOLD_BODY_FONT = createFont(fontSize, Font.BOLD, Color.BLACK);

      float renderedCharacterWidth = measureFontWidth(BODY_FONT);
      tableWidth = 0;

      for ( float columnWidth : columnWidthsInEm )
      {
        tableWidth += (renderedCharacterWidth * columnWidth / DEFAULT_COLUMN_WIDTH);

        // Stops summing once the width overflows; the same test below then lowers the size.
        if ( tableWidth > getContentWidth() )
        {
          break;
        }
      }

      if ( tableWidth > getContentWidth() )
      {
        fontSize--;
      }
      else
      {
        break;
      }
    }
  }

  // Build the cross-tab header table and compute the column widths
  private void writeTable() throws DocumentException, IOException
  {
    if ( totalColumns == 0 )
    {
      return;
    }

    float[] columnWidthsInEm = getColumnWidths();
    
    // -- readjust font size based on column widths
    fitFontSize(columnWidthsInEm);

    headerTable = new PdfPTable(totalColumns);
    bodyTable = new PdfPTable(totalColumns);

    // Writes one label row per column field and one row per attribute property above the member
    // rows. The measures field gets no label row, and no rows are written here when
    // isSingleMeasureRow is true.
    for (int level = 0; level < columnLevelCount && ! isSingleMeasureRow(); level++)
    {
      SortField sortField = report.getColumnSortFields().get(level);

      if (sortField.getZone().isMeasures())
      {
        continue;
      }

      // When a row axis exists, a borderless blank spanning rowLabelColumns keeps the label over
      // the data columns.
      if (report.getAxisCount() > 1)
      {
        PdfPCell blankCell = createCell("", BODY_FONT);
        blankCell.setColspan(rowLabelColumns);
        blankCell.setBorderWidth(0);

        headerTable.addCell(blankCell);
      }

      PdfPCell labelCell = createCell(getFieldLabel( sortField.getName(), false ), BODY_FONT);
      labelCell.setBackgroundColor(HEADER_BACKGROUND);
      labelCell.setColspan(columnAxes.length);
      headerTable.addCell(labelCell);

      for( Property property : getAttributeProperties( sortField ))
      {
        if (report.getAxisCount() > 1)
        {
          PdfPCell blankCell = createCell("", BODY_FONT);
          blankCell.setColspan(rowLabelColumns);
          blankCell.setBorderWidth(0);

          headerTable.addCell(blankCell);
        }

        PdfPCell propCell = createCell(property.getCaption(), BODY_FONT);
        propCell.setColspan(columnAxes.length);
        propCell.setBackgroundColor(SUBHEADER_BACKGROUND);

        headerTable.addCell(propCell);
      }

    }

    // -- row fields
    if (columnLevelCount == 0 && report.getAxisCount() > 1)
    {
      for (int row = 0; row < rowLevelCount; row++)
      {
        SortField sortField = report.getRowSortFields().get(row);

        PdfPCell labelCell = createCell(getFieldLabel( sortField.getName(), false ).trim(), BODY_FONT);
        labelCell.setBackgroundColor(HEADER_BACKGROUND);
        headerTable.addCell(labelCell);

        for( Property property : getAttributeProperties( sortField ))
        {
          PdfPCell propCell = createCell(property.getCaption(), BODY_FONT);
          propCell.setBackgroundColor(SUBHEADER_BACKGROUND);
          headerTable.addCell(propCell);
        }

      }
    }

    for (int level = 0; level < columnLevelCount; level++)
    {
      if (report.getAxisCount() > 1)
      {
        // Only the last column-level row carries the row field labels; the rows above it start
        // with a borderless blank over the row-label columns.
        if (level == columnLevelCount - 1)
        {
          for (int row = 0; row < rowLevelCount; row++)
          {
            SortField sortField = report.getRowSortFields().get(row);

            PdfPCell labelCell = createCell(getFieldLabel( sortField.getName(), false ).trim(), BODY_FONT);
            labelCell.setBackgroundColor(HEADER_BACKGROUND);
            headerTable.addCell(labelCell);

            for( Property property : getAttributeProperties( sortField ))
            {
              PdfPCell propCell = createCell(property.getCaption(), BODY_FONT);
              propCell.setBackgroundColor(SUBHEADER_BACKGROUND);
              headerTable.addCell(propCell);
            }
          }
        }
        else
        {
          PdfPCell blankCell = createCell("", BODY_FONT);
          blankCell.setColspan(rowLabelColumns);
          blankCell.setBorderWidth(0);

          headerTable.addCell(blankCell);
        }
      }

      for (int col = 0; col < columnAxes.length && ! isSingleMeasureRow(); col++)
      {
        CellContext columnContext = columnAxes[col];
        // A null column context adds no cell at this position.
        if (columnContext == null)
        {
          continue;
        }

        // getIndex gives the span of this member's header cell, and getOrdinal gives -1 for a slot
        // with no member. A span of -1 adds no cell at all, so the columns of that row are filled
        // by the spans of the other cells.
        int memberIndex = resolveMemberIndex(columnContext, level);
        int columnWidth = columnContext.getIndex(memberIndex);
        int fieldOrdinal = columnContext.getOrdinal(memberIndex);
        if (fieldOrdinal == -1)
        {
          PdfPCell fillerCell = createCell("", BODY_FONT);
          fillerCell.setBackgroundColor( CELL_BACKGROUND );
          fillerCell.setBorderWidthTop(0);

          headerTable.addCell( fillerCell );
        }
        else if( columnWidth != -1 )
        {
          String caption = getMemberLabel(columnContext, memberIndex, report.getColumnSortFields());
          PdfPCell headerCell = null;
          // Bold is used for solve-spec or level-less filter columns, and only when the ordinal is
          // above 1.
          if( ( columnContext.hasSolveSpec() || columnContext.hasFilterWithoutLevel() ) && fieldOrdinal > 1 )
          {
            headerCell = createCell( caption, BOLD_BODY_FONT );
          }
          else
          {
            headerCell = createCell(caption, BODY_FONT);
          }

          headerCell.setBackgroundColor( CELL_BACKGROUND );
          if( fieldOrdinal != -1 )
          {
            headerCell.setBorderWidthBottom(0);
          }

          // Measure captions get the highlight color and one column; other members span
          // columnWidth columns.
          if( columnContext.isMeasureAt( memberIndex ) )
          {
            headerCell.setBackgroundColor( HIGHLIGHT_BACKGROUND );
          }
          else
          {
            headerCell.setColspan( columnWidth );
          }
          headerCell.setHorizontalAlignment( Element.ALIGN_CENTER );
          headerTable.addCell( headerCell );
        }
      }

      // Write property values
      for( Property property : getAttributeProperties( report.getColumnSortFields().get( level ) ))
      {
        if (report.getAxisCount() > 1)
        {
          PdfPCell blankCell = createCell("", BODY_FONT);
          blankCell.setColspan(rowLabelColumns);
          blankCell.setBorderWidth(0);

          headerTable.addCell(blankCell);
        }

        for (int col = 0; col < columnAxes.length; col++)
        {
          CellContext columnContext = columnAxes[col];
          int memberIndex = resolveMemberIndex(columnContext, level);
          int columnWidth = columnContext.getIndex(memberIndex);
          int fieldOrdinal = columnContext.getOrdinal(memberIndex);

          if (fieldOrdinal == -1 || columnContext.hasSolveSpec())
          {
            PdfPCell fillerCell = createCell("", BODY_FONT);
            fillerCell.setBackgroundColor(CELL_BACKGROUND);
            fillerCell.setBorderWidthTop(0);
            if ( fieldOrdinal != -1 )
            {
              fillerCell.setBorderWidthBottom(0);
            }
            headerTable.addCell(fillerCell);
          }
          else
          {
            if (columnWidth != -1)
            {
              PdfPCell propValCell = createCell( columnContext.getMembers()[memberIndex].getPropertyFormattedValue( property.getName() ), BODY_FONT );
              propValCell.setColspan( columnWidth );
              propValCell.setHorizontalAlignment( Element.ALIGN_CENTER );

              propValCell.setBackgroundColor( CELL_BACKGROUND );
              headerTable.addCell( propValCell );
            }
          }
        }
      }
    }

    // Columns that have no em width keep one sample width. The rest are scaled so that
    // DEFAULT_COLUMN_WIDTH em equals the sample width; for example, a column with twice that em
    // width gets twice the sample width.
    float textWidth = measureFontWidth(BODY_FONT);
    Arrays.fill( columnWidths, textWidth);

    for (int i = 0; i < columnWidthsInEm.length; i++)
    {
      columnWidths[i] = textWidth * columnWidthsInEm[i] / DEFAULT_COLUMN_WIDTH;
    }

    for (int i = 0; i < rowLabelColumns; i++)
    {
      this.frozenColumnsWidth += columnWidths[i];
    }
    headerTable.setTotalWidth(columnWidths);
    bodyTable.setTotalWidth(columnWidths);
    // Locked widths let row heights be computed before drawing, which writeRow's returned height
    // and headerTable.getTotalHeight rely on.
    headerTable.setLockedWidth(true);
    bodyTable.setLockedWidth(true);

  }

  // Write a table row
  private float writeRow( final int currentRow ) throws IOException
  {
    if ( report.getAxisCount() == 1 )
    {
      assert( currentRow == 0 ); // one single row

      // write a row of just the column values
      for ( int field = 0 ; field < columnAxes.length && ! isSingleMeasureRow(); field++ )
      {
        writeAxisCell(columnAxes[field], null);
      }
    }
    else if ( report.getAxisCount() == 2 )
    {
      CellContext rowRef = rowAxes[currentRow];

      for ( int row = 0; row < rowLevelCount; row++ )
      {
        int fieldOrdinal = rowRef.getOrdinal(row);
        int ordinalOrder = rowRef.getIndex(row);
        if(fieldOrdinal != -1)
        {
          String caption;
          final PdfPCell labelCell;

          // For solve-spec rows the label span comes from countRowLabelSpan instead of the
          // ordinal; the resulting value is used below as the cell's column span.
          if ( rowRef.hasSolveSpec() )
          {
            fieldOrdinal = countRowLabelSpan(row);
          }

          // An index of -1 gives a blank continuation cell with no top border and, except on the
          // last data row, no bottom border, so a repeated member reads as one block down the
          // column.
          if( ordinalOrder == -1 )
          {
            labelCell = createCell("", BODY_FONT);
            labelCell.setBorderWidthTop(0);
            if ( currentRow != getDataRowCount()-1 )
            {
              labelCell.setBorderWidthBottom(0);
            }
          }
          else
          {
            caption = getMemberLabel(rowRef, row, report.getRowSortFields()).trim();
            
            if(rowRef.hasFilterWithoutLevel() || rowRef.hasSolveSpec())
            {
              labelCell = createCell(caption, BOLD_BODY_FONT);
            }
            else
            {
              labelCell = createCell(caption, BODY_FONT);
            }
            labelCell.setColspan(fieldOrdinal);
            // A label with an index above 1 drops its bottom border, matching the borderless blank
            // cells written under it.
            if ( ordinalOrder > 1 )
            {
              labelCell.setBorderWidthBottom( 0 );
            }
          }

          // Solve-spec rows use the subtotal shade, except for their blank continuation cells.
          if ( rowRef.hasSolveSpec() )
          {
            labelCell.setBackgroundColor(SUBTOTAL_BACKGROUND);
            if ( ordinalOrder == -1 )
            {
              labelCell.setBackgroundColor(CELL_BACKGROUND);
            }
          }
          else
          {
            labelCell.setBackgroundColor(CELL_BACKGROUND);
          }

          bodyTable.addCell(labelCell);

          SortField sortField = report.getRowSortFields().get( row );

          // Dump properties
          if ( ! rowRef.hasSolveSpec() && rowRef.getMembers()[row] != null )
          {
            Member member = rowRef.getMembers()[row];
            for( Property property : getAttributeProperties( sortField ))
            {
              PdfPCell propCell = createCell(member.getPropertyFormattedValue( property.getName() ), BODY_FONT);
              propCell.setBackgroundColor(CELL_BACKGROUND);
              bodyTable.addCell(propCell);
            }
          }
        }
      }

      // -- data cells
      for ( int col = 0; col < columnAxes.length && ! isSingleMeasureRow(); col++ )
      {
        writeAxisCell(columnAxes[col], rowRef);
      }

    }

    // The last row of bodyTable is the one just written; its height can be computed because the
    // table width is locked.
    return bodyTable.getRowHeight(bodyTable.size() - 1);
  }

  /**
   * A null text gives an empty cell; otherwise the cell holds the text in the given font. Every
   * cell gets the same padding and thin grey border, which callers then change per cell.
   */
  private PdfPCell createCell(String textValue, Font font)
  {
    PdfPCell cell;
    if (textValue == null)
    {
      cell = new PdfPCell();
    }
    else
    {
      cell = new PdfPCell(new Phrase(textValue, font));
    }
    cell.setPaddingBottom(4);
    cell.setPaddingLeft(LAYOUT_MARGIN);
    cell.setPaddingRight(LAYOUT_MARGIN);
    cell.setBorderWidth(THIN_BORDER_WIDTH);
    cell.setBorderColor(BORDER_COLOR);
    return cell;
  }

  /**
   * Adds one right-aligned data cell for a column context and an optional row context, which is
   * null for one-axis reports. Bold marks row subtotals or level-less filter columns. The filtered
   * background is set last, so it wins over the subtotal shade when both apply.
   */
  private void writeAxisCell(CellContext columnContext, CellContext rContext) throws IOException {
    String formattedValue = getFormattedCellValue(columnContext, rContext, true);
    final PdfPCell dataCell;
    if((rContext != null && rContext.hasSolveSpec()) || columnContext.hasFilterWithoutLevel())
    {
      dataCell = createCell( formattedValue , BOLD_BODY_FONT);
    }
    else
    {
      dataCell = createCell( formattedValue , BODY_FONT);
    }

    dataCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    if( (rContext != null && rContext.hasSolveSpec()) ||
        columnContext.hasSolveSpec() )
    {
      dataCell.setBackgroundColor(SUBTOTAL_BACKGROUND);
    }
    
    if( columnContext.hasFilterWithoutLevel() )
    {
      dataCell.setBackgroundColor(FILTERED_BACKGROUND);
    }
    bodyTable.addCell(dataCell);
  }
  
  /**
   * Replaces the table with a message page when there are too many columns, when the frozen
   * columns alone are wider than the content area, or when there are too many rows. Otherwise each
   * pass fills bodyTable with rows until the page height runs out, then passes the count of fitted
   * rows to writePageRows.
   */
  private void writePages() throws DocumentException, IOException
  {
    if ( totalColumns > MAX_COLUMNS )
    {
      document.newPage();
      document.add( new Phrase( localizationService.getString( "RendererPDFTooManyCols", String.valueOf(MAX_COLUMNS)) ) );
      return;
    }

    if ( frozenColumnsWidth > getContentWidth() )
    {
      document.newPage();
      document.add( new Phrase( localizationService.getString( "RendererPDFWidthTooWide" ) ) );
      return;
    }

    if (getTotalRowCount() > this.maxExportRows)
    {
      document.newPage();
      document.add( new Phrase( localizationService.getString( "RendererPDFTooManyRows", String.valueOf(this.maxExportRows)) ) );
      return;
    }

    // The table starts on a page of its own, so the running header is laid out and
    // getContentHeight counts its height from the first page on.
    document.newPage();
    int nextRow = 0;
    float rowHeight;
    float headerHeight = headerTable.getTotalHeight();

    while( nextRow < getDataRowCount() )
    {
      // The column header is drawn again on every page, so its height is taken from each page's
      // budget. For example, 700 points of content and a 60-point header leave 640, so 20-point
      // rows fit 32 to a page.
      float pageHeight = getContentHeight() - headerHeight;
      int rowsOnPage = 0;

      // Remove all rows besides the header
      bodyTable.deleteBodyRows();
      bodyTable.setSkipFirstHeader( true );
      while ( pageHeight > 0 && nextRow < getDataRowCount() )
      {
        rowHeight = writeRow(nextRow);
        if ( pageHeight - rowHeight < 0 )
        {
          // The row that overflowed is left out of this page's rows. The next pass rebuilds rows
          // from nextRow, because bodyTable is cleared at the top of every page.
          break;
        }

        pageHeight -= rowHeight;
        ++rowsOnPage;
        ++nextRow;
      } // end row loop

      // may occur if row fields are too long to fit on the page
      if ( rowsOnPage == 0 )
      {
        document.add( new Phrase( localizationService.getString( "RendererPDFFieldsTooLong" ) ) );
        break;
      }

      writePageRows(rowsOnPage);
    }
  }

  /**
   * Splits the columns after the frozen ones into sections that fit the content width beside the
   * frozen columns, and writes each section on its own page with the same rows. For example, with
   * 556 points of content, 150 frozen points and 100-point columns, four columns fit (550), and
   * the fifth starts a new section at 250.
   */
  private void writePageRows(int rowsOnPage) throws DocumentException
  {
    int firstColOnPage = rowLabelColumns;
    float totalPageWidth = frozenColumnsWidth;

    for (int col = firstColOnPage; col < totalColumns; col++)
    {
      if ( totalPageWidth <= getContentWidth()
          && totalPageWidth + columnWidths[col] > getContentWidth() )
      {
        writePageSection(rowsOnPage, firstColOnPage, col);
        firstColOnPage = col;
        totalPageWidth = frozenColumnsWidth + columnWidths[col];
      }
      else
      {
        totalPageWidth += columnWidths[col];
      }
    } // end column loop

    if ( totalPageWidth >= frozenColumnsWidth ) // write the last page
    {
      writePageSection(rowsOnPage, firstColOnPage, totalColumns);
    }
  }

  /**
   * Draws one page: the frozen columns of the header and the body at the table's left x, then the
   * columns from firstColOnPage up to but not including lastColOnPage just to their right.
   * writeSelectedRows returns the y below the rows it drew, so the body starts where the header
   * ended.
   */
  private void writePageSection(int rowsOnPage, int firstColOnPage, int lastColOnPage) throws DocumentException
  {
    document.newPage();
    float drawingHeight = getContentTop();
    float drawingWidth = contentHeight + frozenColumnsWidth;

    drawingHeight = headerTable.writeSelectedRows(0, rowLabelColumns, 0, columnHeaderRows, contentHeight, drawingHeight, directContent);
    bodyTable.writeSelectedRows(0, rowLabelColumns, 0, rowsOnPage, contentHeight, drawingHeight, directContent);
    if (totalColumns != rowLabelColumns)
    {
      // The section header starts again from the content top so it lines up with the frozen
      // header.
      headerTable.writeSelectedRows(firstColOnPage, lastColOnPage, 0, columnHeaderRows, drawingWidth, getContentTop(), directContent);
      bodyTable.writeSelectedRows(firstColOnPage, lastColOnPage, 0, rowsOnPage, drawingWidth, drawingHeight, directContent);
    }
  }

  private float getContentTop()
  {
    // Starting y for every table section: the top margin line less the running header's height.
    return document.top() - header.getHeight();
  }

  /**
   * The chart page and the per-page row budget both use this height.
   */
  private float getContentHeight()
  {
    return document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin() - header.getHeight();
  }

  /**
   * With LETTER and iText's default 36-point margins narrowed by 8 points on each side, this is
   * 612 - 28 - 28 = 556.
   */
  private float getContentWidth()
  {
    return document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
  }

  // Measure font width
  private float measureFontWidth( Font font )
  {
    return font.getBaseFont().getWidthPoint("XXXXXXXXXXXXXXXXXXX", font.getSize());
  }

  /**
   * Draws the cover when the document opens, the logo and page label on each later page, and the
   * page total when the document closes.
   */
  class PageEventHandler extends PdfPageEventHelper
  {
    /**
     * Draws the cover on the first page: the optional cover image underneath, a filled band with
     * two thin rules around 5/7 of the page height, the title, the user's name and the logo. For a
     * page 792 points high, the band runs from about 495.7 to 605.7, the title baseline is at
     * 557.7 and the byline at 532.7.
     */
    public void onOpenDocument(PdfWriter writer, Document document)
    {
      PdfContentByte cb = writer.getDirectContentUnder();

      if(coverImage != null)
      {
        // The image is stretched to A4 with its sides swapped, whatever page size the report uses,
        // and placed at the page origin.
        coverImage.scaleAbsolute(PageSize.A4.getHeight(), PageSize.A4.getWidth());
        coverImage.setAbsolutePosition(0, 0);

        try
        {
          cb.addImage(coverImage);
        } catch(DocumentException e)
        {
          throw new RuntimeException(e);
        }
      }

      cb.setColorFill(Color.decode("#676767"));
      cb.rectangle(0, document.getPageSize().getHeight()*5/7-70, document.getPageSize().getWidth(), 110);
      cb.fill();
      cb.setColorFill(Color.white);
      cb.rectangle(0, document.getPageSize().getHeight()*5/7-62, document.getPageSize().getWidth(), 2);
      cb.fill();
      cb.rectangle(0, document.getPageSize().getHeight()*5/7+30, document.getPageSize().getWidth(), 2);
      cb.fill();

      PdfContentByte part = writer.getDirectContent();
      part.beginText();
      
      // Title
      part.setFontAndSize(COVER_TITLE_FONT.getBaseFont(), COVER_TITLE_FONT.getCalculatedSize());
      part.setColorFill(TEXT_COLOR_WHITE);
      float left = 80;
      float bottom = document.getPageSize().getHeight()*5/7-8;
      part.showTextAligned(Element.ALIGN_LEFT, reportDefinition.getTitle(), left, bottom, 0);

      // By Name
      part.setFontAndSize(COVER_SUBTITLE_FONT.getBaseFont(), COVER_SUBTITLE_FONT.getCalculatedSize());
      part.setColorFill(SUBTITLE_TEXT_COLOR);
      part.showTextAligned(Element.ALIGN_LEFT, "By " + getSessionUserName(), left, bottom - 25, 0);

      part.endText();

      if (logoImage!=null)
      {
        PdfPTable cover = new PdfPTable(1);
        cover.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            cover.getDefaultCell().setBorderWidth(0);
            cover.addCell(new Phrase(new Chunk(logoImage, 0, 0)));
            cover.setTotalWidth(getContentWidth());
            // The logo table starts at 3/7 of the page width, with its top 35 points above the
            // logo's height.
            cover.writeSelectedRows( 0,-1, document.getPageSize().getWidth()*3/7, logoImage.getHeight()+35 , part);
      }
    }
    
    /**
     * Skips the cover page; on every other page it draws the footer logo and the "Page n of"
     * label, followed by the shared count template.
     */
    public void onEndPage(PdfWriter writer, Document document) {
      if (writer.getPageNumber()==1) {
        return;
      }
      PdfContentByte part = writer.getDirectContent();

      if (logoImage!=null) {
          try {
            // The two borderless blank cells keep the logo in the first third of the content
            // width.
            PdfPTable logo = new PdfPTable(3);
            logo.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            logo.getDefaultCell().setBorderWidth(0);
            logo.addCell(new Phrase(new Chunk(logoImage, 0, 0)));
            PdfPCell blankCell = new PdfPCell();
            blankCell.setBorderWidth(0);
            logo.addCell(blankCell);
            blankCell = new PdfPCell();
            blankCell.setBorderWidth(0);
            logo.addCell(blankCell);
            logo.setTotalWidth(getContentWidth());
            logo.writeSelectedRows( 0,-1, document.leftMargin(), logoImage.getHeight()+5 , part);          
          } catch (Exception e) {
              throw new ExceptionConverter(e);
          }
      }      
      part.setFontAndSize(BODY_FONT.getBaseFont(), BODY_FONT.getCalculatedSize());
      String labelOfPage = "Page " + writer.getPageNumber() + " of ";
      float adjust = BODY_FONT.getBaseFont().getWidthPoint(labelOfPage, BODY_FONT.getSize());
      part.beginText();
      // The label starts 60 points left of the right content edge and 20 points below the bottom
      // margin line; the template goes right after the measured width of the label.
      float left = getContentWidth() + document.leftMargin() - 60;
      float bottom = document.bottomMargin() - 20;
      part.showTextAligned(Element.ALIGN_LEFT, labelOfPage, left , bottom , 0);
      part.endText(); 
      part.addTemplate(pageCountTemplate, left + adjust, bottom);
    }
    
    /**
     * Writes the count once into the template already placed in every footer, so each page shows
     * the final total.
     */
    public void onCloseDocument(PdfWriter writer, Document document) {
      pageCountTemplate.beginText();
      pageCountTemplate.setFontAndSize(BODY_FONT.getBaseFont(), BODY_FONT.getCalculatedSize());
      pageCountTemplate.setTextMatrix(0, 0);
      
      // Fill in the total page count shown after "Page x of" in the page footers
      totalPages = writer.getPageNumber() - 1;
      pageCountTemplate.showTextAligned(Element.ALIGN_LEFT, String.valueOf(totalPages), 0 , 0 , 0);
      pageCountTemplate.endText(); 
    }
  }  

  /**
   * Returns zero until render has closed the document.
   */
  public int getTotalPages() {
    return totalPages;
  }

  /**
   * Centers a table narrower than the content area on the page; for example, a 400-point table on
   * a 612-point page starts at 106. Wider tables start at the left margin.
   */
  float getTableLeft()
  {
    float tableWidth = getTableWidth();
    if ( tableWidth < getContentWidth() )
    {
      return ( document.getPageSize().getWidth() - tableWidth ) / 2;
    }
    return document.left();
  }

  private float getTableWidth()
  {
    float tableWidth = 0;
    for ( float columnWidth : columnWidths )
    {
      tableWidth += columnWidth;
    }
    return tableWidth;
  }
  
}
