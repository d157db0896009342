/*
 * Builds the text shared by the report renderers: captions for members, fields and measures,
 * formatted cell values, plain-language filter summaries and the report information block. A
 * constructor stores the report data, its model and the area manager, then initialize() loads the
 * localized null and blank labels, compiles the two format-property patterns and indexes the
 * model's attributes by formula. Most label methods try the report model first, then schema help
 * from the area manager, then the last bracketed name of the formula. getFormattedCellValue()
 * clears and refills the shared formatProperties map on each call, so getFormatProperties()
 * reflects only the most recent cell. Chart colours and the conditional formatter are built on
 * first use and then cached.
 */
package com.calrodor.analyzer.report.render;

import com.lowagie.text.Image;
import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.MdxConstants;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.AttributeTypeEnum;
import com.calrodor.analyzer.schema.MeasureHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Condition;
import com.calrodor.analyzer.schema.report.Conditions;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.Predicates;
import com.calrodor.analyzer.schema.report.Property;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.SummaryFacet;
import com.calrodor.analyzer.schema.report.TopBottom;
import com.calrodor.analyzer.schema.report.TrendDirectionEnum;
import com.calrodor.analyzer.schema.report.TrendFacet;
import com.calrodor.analyzer.schema.report.TrendTypeEnum;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ReportHelper;
import com.calrodor.analyzer.util.TextEscaper;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mondrian.olap.Cell;
import mondrian.olap.Member;
import mondrian.olap.Util;
import mondrian.rolap.RolapUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.pentaho.platform.api.engine.IPluginResourceLoader;

/**
 * Generic renderer of reports
 */
public class ReportRenderer implements Serializable {

  private static final long serialVersionUID = 286231833769413818L;
	/**
	 * Report data supplies cells, measures, sort fields and the connection, and reportDefinition
	 * is its model; both stay null when the area-manager-only constructor is used.
	 */
	ReportData report;
	ReportModel reportDefinition;
	AnalysisAreaManager areaManager;
	AppContext appContext;
	ResourceTemplates localizationService;
	Log log = LogFactory.getLog(this.getClass());

	// Remember Attributes by Formula for use while printing the result
  Map<String, Attribute> attributesByFormula = new HashMap<String, Attribute>();
  
	protected String label;

	// Represents missing (or "null") attribute values
	public String nullValueLabel;

	// Represents attribute values entirely comprised of spaces
	public String blankValueLabel;

	/**
	 * Used with matches(), so the whole caption must contain at least one non-whitespace
	 * character: "  " fails and is shown as blankValueLabel, while " a " passes unchanged.
	 */
	public static final Pattern NON_BLANK_PATTERN = Pattern.compile(".*\\S.*");

	/**
	 * Caps the member loop in getPredicateSummary; with 120 selected members only the first 50 are
	 * listed.
	 */
	private static final int MAX_PREDICATE_MEMBERS = 50; // the max members
																												// displayed in
																												// filter
																												// summary

	private static Logger rolapUtilLogger = Logger.getLogger(RolapUtil.class);

	public static final String TEST_LOG_DIR = "bin/testlog/";

	/**
	 * Null until getChartColors() first runs; after that it holds either the parsed property
	 * colours or the default palette.
	 */
	private Color[] seriesColors;
	
	/**
	 * Created on first call to getHelper() and reused afterwards.
	 */
	ConditionalFormatter helper;

	/**
	 * Key/value pairs parsed from the "|value|key=val" form of the last formatted cell value. The
	 * map is cleared at the start of every getFormattedCellValue() call, and getFormatProperties()
	 * hands out this same map, so callers must read it before formatting the next cell.
	 */
	protected Map<String, String> formatProperties = new HashMap<String,String>();
	/**
	 * Both patterns are compiled in initialize(); they stay null if a subclass skips it.
	 */
	private Pattern quotedPairPattern;
	private Pattern unquotedPairPattern;
	/**
	 * The only constructor that sets report, reportDefinition and appContext, so it is the one to
	 * use for any method that reads cells, measures or the cube.
	 */
	public ReportRenderer(ReportData report, AnalysisAreaManager areaManager) {
		this.report = report;
		this.reportDefinition = report.getModel();
		this.areaManager = areaManager;
		this.appContext = areaManager.getCVAppContext();
		this.initialize();
	}

	/**
	 * Leaves report, reportDefinition and appContext null, and initialize() then skips the
	 * attribute index; only methods that use neither the report nor its model can run on an
	 * instance built this way.
	 */
	public ReportRenderer(AnalysisAreaManager areaManager) {
		this.areaManager = areaManager;
		this.initialize();
	}

	/**
	 * Must run before any label or cell method: it sets localizationService, the null and blank
	 * labels and the patterns that getFormattedCellValue() depends on.
	 */
	public void initialize() {
		localizationService = this.areaManager.getLocalizationService();

		// Matches name='value' where the name starts with a letter and may contain word characters
		// and dots, and the value may hold spaces; " color = 'dark red'" gives key "color" and
		// value "dark red".
		quotedPairPattern = Pattern.compile("\\s*([a-zA-Z][\\w\\.]*)\\s*=\\s*'([^']*)'");

		// Fallback for unquoted values, which end at the first whitespace; because callers use
		// matches(), "size=12 px" does not match and the whole segment is treated as value text.
		unquotedPairPattern = Pattern.compile("\\s*([a-zA-Z][\\w\\.]*)\\s*=\\s*([^\\s]*)");		

		nullValueLabel = localizationService.getString("attributeNullValue");
		blankValueLabel = localizationService.getString("attributeBlankValue");
		// Column attributes are indexed before row attributes, so a formula present on both axes
		// maps to the row attribute, since put() replaces the earlier entry.
		if (this.reportDefinition != null) {
			for (Attribute attribute:this.reportDefinition.getColumnAttributeList()) {
				this.attributesByFormula.put(attribute.getFormula(), attribute);
			}
			for (Attribute attribute:this.reportDefinition.getRowAttributeList()) {
				this.attributesByFormula.put(attribute.getFormula(), attribute);
			}
		}		
	}

	public String getInfiniteNanValueDisplay() {
		// The property is read from the application context on every call rather than cached.
		return CVBaseAppContext.getInstance().getProperty(
				"renderer.infinite.nan.value.display");
	}

	/**
	 * Write information about the field represented by this SortField object
	 */
	public void writeAttributeTag(Writer writer, SortField sortField)
			throws IOException {
		// Writes XML attributes with a leading space, so the caller must already have an open
		// start tag; the field name is written as given.
		writer.append(" type='attribute'");
		writer.append(" formula='");
		writer.append(sortField.getName());
		writer.append("'");
	}

	/**
	 * Write information about the member represented by this CellContext.
	 */
	public void writeMemberAttributes(Writer writer, CellContext ctxt,
			int memberIndex) throws java.io.IOException {

		// The member at memberIndex is null when this context has no member at that field
		// position.
		Member member = ctxt.getMembers()[memberIndex];
		// A missing member on a context that filters without a level marks the grand-total row or
		// column.
		if ((member == null) && ctxt.hasFilterWithoutLevel()) {
			writer.append(" type='grandTotal'");
			return;
		}
		if (member == null)
			return;
		if (member.isMeasure()) {
			// A report without measures has only a placeholder measure, so nothing is written for it.
			if (report.isNoMeasures())
				return;
			// Measures are matched by the Mondrian member's unique name; a member with no report
			// measure writes nothing at all.
			Measure measure = report.getMeasure(member.getUniqueName());
			if (measure != null) {
				// Derived measures are identified by id and their type, whereas plain VALUE
				// measures are identified by their schema formula.
				if (measure.getMeasureTypeEnum() != MeasureTypeEnum.VALUE) {
					writer
							.append(" type='measure' formula='")
							.append(TextEscaper.escapeHtmlAsText(measure.getId()))
							.append("' metrictype='")
							.append(measure.getMeasureTypeEnum().toString());
				} else {
					writer.append(" type='measure' metrictype='VALUE' formula='")
							.append(TextEscaper.escapeHtmlAsText(measure.getFormula()));
				}
				// Closes the quote left open by whichever branch above ran.
				writer.append("'");
			}
		} else {
			// Non-measure members carry both their level and their own unique name, escaped for
			// HTML.
			writer.append(" type='member' formula='")
					.append(
							TextEscaper.escapeHtmlAsText(member.getLevel().getUniqueName()))
					.append("' member='")
					.append(TextEscaper.escapeHtmlAsText(member.getUniqueName()))
					.append("'");
		}

	}

	/**
	 * A measure member with no matching report measure gets the localized "measureNoNumber" text
	 * instead of a label.
	 */
	public String getMemberMeasureLabel(Member member) {
		Measure measure = report.getMeasure(member.getUniqueName());
		if (measure == null) {
			return localizationService.getString("measureNoNumber");
		} else {
			return getMeasureLabel(measure);
		}
	}

	/**
	 * Returns the caption of the first non-null member at or after fieldIndex.
	 * For a measure field this is the measure label.
	 * 
	 * If the CellContext has a solve spec, this returns a total label such as
	 * "Grand Total for all".
	 * 
	 * @return the member caption, or the special label described above
	 * 
	 * @param fieldIndex
	 *          the field index of the field to be described
	 * @param fields
	 *          a list of SortField objects, for identifying the zone
	 */
	public String getMemberLabel(CellContext ctxt, int fieldIndex,
			List<SortField> fields) {
		// Measure fields are labelled from the member at exactly fieldIndex, with no forward scan.
		if (fields.get(fieldIndex).getZone().isMeasures())
			return getMemberMeasureLabel(ctxt.getMembers()[fieldIndex]);

		// finds the first non-null index at or after the supplied fieldIndex
		Member member = null;
		// Looks for the first non-null member at or after fieldIndex; for fields [Region, Product]
		// with members [null, Bikes], a call with fieldIndex 0 labels Bikes.
		for (int i = fieldIndex; i < ctxt.getMembers().length; ++i) {
			if (ctxt.getMembers()[i] != null) {
				member = ctxt.getMembers()[i];
				break;
			}
		}
		// Checked only when assertions are enabled; the loops below index fields with member
		// positions.
		assert fields.size() == ctxt.getMembers().length;

		// No member and no level-less filter means there is nothing to label.
		if ((member == null) && !ctxt.hasFilterWithoutLevel())
			return null;

		// Totals read "<member or grand> <aggregate caption>" and, when flagged, add the labels of
		// the following non-measure fields; for example a member East with caption Total and later
		// fields Product and Year gives "East Total <for all> Product, Year".
		if (ctxt.hasSolveSpec()) {
			StringBuffer buf = new StringBuffer();
			if (!ctxt.hasFilterWithoutLevel())
				buf.append(getMemberCaption(member));
			else
				buf.append(localizationService.getString("RendererGrand"));
			buf.append(" ");
			buf.append(ctxt.getSolveSpec().caption);
			if (ctxt.isFlagged()) {
				buf.append(" ").append(
						localizationService.getString("RendererGrandForAll")).append(" ");
				boolean first = true;
				int i = fieldIndex + 1; // +1 to skip the member at fieldIndex, as it
																// was already written above
				if (ctxt.hasFilterWithoutLevel())
					i = fieldIndex;
				// Stops at the first field in the measures zone, so only dimension fields after
				// the total are listed.
				for (; i < ctxt.getMembers().length; ++i) {
					SortField field = fields.get(i);
					if (field.getZone().isMeasures())
						break;
					if (first)
						first = false;
					else
						buf.append(", ");
					buf.append(getFieldLabel(field.getName(), false));
				}
			}
			return buf.toString();
		}
		String memberLabel = getMemberCaption(member);

		// In parent-child hierarchies, outside of charts, the caption is indented by two spaces
		// for each ancestor above the member's parent. A member under B under A under root R
		// therefore gets four spaces, one pair each for A and R.
		if (areaManager.isParentChild(report.getConnection(), reportDefinition.getCube(), fields.get(
				fieldIndex).getName())
				&& !(this instanceof ChartRenderer)) {

			StringBuffer indented = new StringBuffer();
			Member parent = member.getParentMember();
			if (parent != null)
				parent = parent.getParentMember();
			while (parent != null) {
				indented.append("  ");
				parent = parent.getParentMember();
			}
			indented.append(memberLabel);
			memberLabel = indented.toString();
		}
		return memberLabel;
	}

	/**
	 * Report data may include aggregators that have been hidden on the measure;
	 * this method decides whether such an aggregate should be suppressed.
	 * 
	 * @param rowCtxt
	 *          the CellContext for the row
	 * @param colCtxt
	 *          the CellContext for the column; may be null
	 * @return true if the aggregate value should not be displayed
	 */
	public boolean isAggregateHidden(CellContext rowCtxt, CellContext colCtxt) {
		
		// Cells on neither a row total nor a column total are never hidden here.
		if (!rowCtxt.hasSolveSpec() && (colCtxt==null || !colCtxt.hasSolveSpec())) {
			return false;
		}

		// do not display if sum is not selected but this is a sum
		// do not display if average is not selected but this is average
		// do not display if count is not selected but this is count
		// do not display if max is not selected but this is max
		// do not display if min is not selected but this is min
		// do not display if the measure's totals are hidden for this position

		MdxConstants.AggregateType aggType = rowCtxt.getSolveSpec();
		
		// Falls back to the column context's aggregate type when the row has none.
		if (aggType==null) {
			aggType = colCtxt.getSolveSpec();
		}
	  assert(aggType!=null);

		// The measure always comes from the row context; with no measure member or no matching
		// report measure the value is shown.
		mondrian.olap.Member member = rowCtxt.getMeasureMember();
		if (member == null)
			return false;

		Measure m = report.getMeasure(member.getUniqueName());
		if (m == null)
			return false;

		// Each aggregate kind is hidden as soon as the measure has switched that kind off,
		// whatever the axis.
		switch (aggType) {
		case SUM:
			if (!m.isShowSum())
				return true;
			break;
		case AVG:
			if (!m.isShowAverage())
				return true;
			break;
		case MAX:
			if (!m.isShowMax())
				return true;
			break;
		case MIN:
			if (!m.isShowMin())
				return true;
			break;
		case CNT:
			if (!m.isShowCount())
				return true;
			break;
		case AGG:
			if (!m.isShowAggregate())
				return true;
			break;
		default:
			break;
		}

		// A total on the column context counts as a grand aggregate and one on the row context as
		// a subtotal; both flags can be true at a grand-total crossing.
		// ReportHelper.isFullyVisible then decides from the model whether the measure shows at
		// that position.
		boolean hideGrandAgg = false;
		boolean hideSubtotal = false;
		if (colCtxt!=null && colCtxt.hasSolveSpec()) {
			hideGrandAgg = true;
		}
		if (rowCtxt!=null && rowCtxt.hasSolveSpec()) {
			hideSubtotal = true;
		}
		if (ReportHelper.isFullyVisible(reportDefinition, m, hideGrandAgg, hideSubtotal))
			return false;
		return true;
	}

	/**
	 * Writes the "columnCount" and "rowCount" attributes. Subclasses may
	 * describe the counts differently.
	 * 
	 * @param writer
	 *          the Writer object into which the count values for this report
	 *          are written.
	 */
	public void writeRowAndColumnCount(Writer writer) throws java.io.IOException {
		// Counts come straight from the report data; subclasses may override this to describe them
		// differently.
		writer.append(" columnCount='");
		writer.append(Integer.toString(report.getColumnCount()));
		writer.append("'");
		writer.append(" rowCount='");
		writer.append(Integer.toString(report.getRowCount()));
		writer.append("'");
	}

	/**
	 * Label order: the report attribute's own label (skipped when forceLastBracketName is true),
	 * then the schema display label, then the last bracketed name of the formula.
	 */
	public String getFieldLabel(String fieldName, boolean forceLastBracketName) {
		Attribute attribute = attributesByFormula.get(fieldName);

		// If a label has been supplied, use that.
		if (!forceLastBracketName && attribute!=null) {
			String label = ReportModel.getAttributeLabel(attribute, "");
			if (label != null)
				return label;	
		}
		AttributeHelp ah = areaManager.getAttributeHelp(report.getConnection(), reportDefinition
				.getCube(), fieldName);

		if (ah != null) {
			return ah.getPresentationFieldHelp().getDisplayLabel();

		} else {
			return MdxBuilder2.getLastBracketName(fieldName);
		}
	}

	/**
	 * Find the measure label for the measure named by the parameter. The
	 * parameter may be either the formula or the id of a particular measure.
	 */
	public String getMeasureLabelByName(String measureName) {
		// The first measure whose formula or id equals the name wins.
		List<Measure> measures = reportDefinition.getMeasureList();
		for (Measure measure : measures) {
			if (measureName.equals(measure.getFormula())
					|| measureName.equals(measure.getId())) {
				return getMeasureLabel(measure);
			}
		}
		// no matching measure in the report ... create ad-hoc measure
		Measure adhoc = new Measure();
		adhoc.setFormula(measureName);
		return getMeasureLabel(adhoc);
	}

	/**
	 * Uses the model's label when set; otherwise the name comes from schema help, from the last
	 * bracketed part of the formula, or from the id when there is no formula. VALUE and EXPRESSION
	 * measures use that name as is, and every other type is prefixed with
	 * MdxConstants.getTypePrefix(type) followed by the name.
	 */
	public String getMeasureLabel(Measure measure) {
		String name = null;
		String label = ReportModel.getMeasureLabel(measure, "");
		if (label == null) {
			if (measure.getFormula() != null) {
				name = MdxBuilder2.getLastBracketName(measure.getFormula());
				MeasureHelp mh = areaManager.getMeasureHelp(report.getConnection(), reportDefinition
						.getCube(), measure.getFormula());

				if (mh != null) {
					name = mh.getPresentationFieldHelp().getDisplayLabel();
				}
			} else
				name = measure.getId();

			MeasureTypeEnum type = measure.getMeasureTypeEnum();
			if ((type == MeasureTypeEnum.VALUE)
					|| (type == MeasureTypeEnum.EXPRESSION)) {
				label = name;
			} else {
				StringBuffer buf = new StringBuffer();
				buf.append(MdxConstants.getTypePrefix(type));
				buf.append(name);
				label = buf.toString();
			}
		}
		return label;
	}
	
	/**
	 * The schema display label of a value measure; any other measure type, or a
	 * measure without help, gets the null value label.
	 */
	public String getMeasureDisplayLabel(Measure measure) {
		String displayLabel = null;
		// Only VALUE measures have a schema display label; every other type, and a VALUE measure
		// without help, returns nullValueLabel.
		if (measure.getMeasureTypeEnum() != MeasureTypeEnum.VALUE) {
			displayLabel = nullValueLabel;
		} else {
			String formula = measure.getFormula();
			MdxBuilder2.getLastBracketName(formula);
			MeasureHelp mh = areaManager.getMeasureHelp(report.getConnection(), reportDefinition
					.getCube(), formula);

			if (mh != null) {
				displayLabel = mh.getPresentationFieldHelp().getDisplayLabel();
			} else {
				displayLabel = nullValueLabel;
			}
		}
		return displayLabel;
	}

	public String getMeasureDescription(Measure measure) {
		MeasureTypeEnum type = measure.getMeasureTypeEnum();
		// VALUE uses the schema description, EXPRESSION rewrites its expression with measure
		// labels, the summary types build a sentence, TREND uses a localized template, and any
		// other type throws.
		switch (type) {
		case VALUE:
			MeasureHelp mh = areaManager.getMeasureHelp(report.getConnection(), reportDefinition
					.getCube(), measure.getFormula());
			if (mh != null) {
				return mh.getPresentationFieldHelp().getDisplayDescription();
			}
			return nullValueLabel;
		case EXPRESSION:
			// Both plain measure names and measure references found in the expression are
			// replaced, in that order, by their labels through String.replace, which replaces
			// every occurrence.
			String expression = measure.getExpression();
			List<String> names = MdxBuilder2.extractMeasureNames(measure
					.getExpression());
			names.addAll(MdxBuilder2.extractMeasureRefs(measure.getExpression()));
			for (String name : names)
				expression = expression.replace(name, getMeasureLabelByName(name));
			return localizationService.getString("RendererCalculatedBasedOn",
					expression);

		case PCTOF:
		case RSUM:
		case PCTRSUM:
		case RANK:
			StringBuffer msg = new StringBuffer();
			// The sentence starts with fixed English text followed by the lower-cased type prefix
			// and the base measure label.
			msg.append("This number is a ").append(
					MdxConstants.getTypePrefix(type).toLowerCase());
			msg.append(getMeasureLabelByName(measure.getFormula())).append(" ");
			SummaryFacet summartyFacet = measure.getSummaryFacet();
			SummaryAcrossEnum sae = summartyFacet.getSummaryAcrossEnum();
			msg.append(getSummaryAcrossLabel(sae, type));
			// For LABEL summaries the across-label holds a "${0}" placeholder, which is filled
			// with the break attribute's label; without a break attribute the placeholder is left
			// in the text.
			if (sae == SummaryAcrossEnum.LABEL
					&& summartyFacet.getBreakAttributeFormula() != null) {

				return msg.toString().replace("${0}",
						getFieldLabel(summartyFacet.getBreakAttributeFormula(), false))
						+ ".";
			} else
				return msg.toString() + ".";
		case TREND:
			StringBuffer expl = new StringBuffer();
			TrendFacet trend = measure.getTrendFacet();

			// The template takes the base measure label, the lower-cased trend type, the amount,
			// the trend attribute label and the lower-cased direction.
			expl.append(localizationService.getString("RendererTrendShowing",
					getMeasureLabelByName(measure.getFormula()), getTrendTypeLabel(
							trend.getTrendTypeEnum()).toLowerCase(),
					trend.getAmount(), getFieldLabel(trend.getTrendAttributeFormula(),
							false), getTrendDirectionLabel(trend.getTrendDirectionEnum())
							.toLowerCase()));
			return expl.toString();

		default:
			throw new IllegalStateException("Unknown measure type: " + type);
		}
	}

	/**
	 * Returns null for any pairing not listed, such as RSUM with GRAND or an EXPRESSION measure.
	 * For PCTOF, COLS maps to the "row fields" key and ROWS to the "column fields" key.
	 */
	public String getSummaryAcrossLabel(SummaryAcrossEnum sae, MeasureTypeEnum type) {
		String label = null;
		if (type == MeasureTypeEnum.PCTOF) {
			if (sae == SummaryAcrossEnum.COLS) {
				label = localizationService.getString("RendererAcrossRowFields");
			} else if (sae == SummaryAcrossEnum.ROWS) {
				label = localizationService.getString("RendererAcrossColFields");
			} else if (sae == SummaryAcrossEnum.GRAND) {
				label = localizationService.getString("RendererAcrossBothRowCol");
			} else if (sae == SummaryAcrossEnum.LABEL) {
				label = localizationService.getString("RendererWithinEach");
			}
		} else if (type == MeasureTypeEnum.RSUM) {
			if (sae == SummaryAcrossEnum.COLS) {
				label = localizationService.getString("RendererAcrossAllRows");
			} else if (sae == SummaryAcrossEnum.ROWS) {
				label = localizationService.getString("RendererAcrossAllCols");
			} else if (sae == SummaryAcrossEnum.LABEL) {
				label = localizationService.getString("RendererBreakBy");
			}
		} else if (type == MeasureTypeEnum.PCTRSUM) {
			if (sae == SummaryAcrossEnum.COLS) {
				label = localizationService.getString("RendererAcrossAllRows");
			} else if (sae == SummaryAcrossEnum.ROWS) {
				label = localizationService.getString("RendererAcrossAllCols");
			} else if (sae == SummaryAcrossEnum.LABEL) {
				label = localizationService.getString("RendererBreakBy");
			}
		} else if (type == MeasureTypeEnum.RANK) {
			if (sae == SummaryAcrossEnum.COLS) {
				label = localizationService.getString("RendererRankAcrossCol");
			} else if (sae == SummaryAcrossEnum.ROWS) {
				label = localizationService.getString("RendererRankAcrossRows");
			} else if (sae == SummaryAcrossEnum.LABEL) {
				label = localizationService.getString("RendererWithinEach");
			}
		}
		return label;
	}

	public String getTrendDirectionLabel(TrendDirectionEnum direction) {
		// Only LAG and LEAD are supported; any other direction throws IllegalStateException.
		switch (direction) {
		case LAG:
			return localizationService.getString("RendererTrendBack");
		case LEAD:
			return localizationService.getString("RendererTrendAhead");
		default:
			throw new IllegalStateException("Unknown driection type: " + direction);
		}
	}

	public String getTrendTypeLabel(TrendTypeEnum type) {
		String label = null;

		// Each trend type maps to its dialog label key; an unlisted type throws rather than
		// returning null.
		switch (type) {
		case VALUE:
			label = localizationService.getString("dlgTrendNumberValue");
			break;
		case DIFFERENCE:
			label = localizationService.getString("dlgTrendNumberDelta");
			break;
		case PCT_CHANGE:
			label = localizationService.getString("dlgTrendNumberPct");
			break;
		case MOVING_SUM:
			label = localizationService.getString("dlgTrendNumberMovingSum");
			break;
		case MOVING_AVG:
			label = localizationService.getString("dlgTrendNumberMovingAvg");
			break;
		default:
			throw new IllegalStateException("Unknown trend type: " + type);
		}
		return label;
	}

	/**
	 * Caption/value pair, used for the rows of getReportInfo().
	 */
	public static class NameValuePair {
		public String name;
		public String value;

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public String formatDate(Date date) {
		// Null dates and dates earlier than the cutoff set below both render as nullValueLabel, so
		// zero or epoch-like timestamps do not show as real dates.
		if (date == null) {
			return nullValueLabel;
		}
		// Only year, month and day are set, so the cutoff keeps the current time of day; Calendar
		// months are zero-based.
		Calendar c = Calendar.getInstance();
		c.set(1970, 1, 2);
		if (date.before(c.getTime())) {
			return nullValueLabel;
		}
		// Uses the JVM default locale and time zone at medium length for both date and time.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
				.format(date);
	}

	/**
	 * Six rows in fixed order: name, description, creator, location, creation time and cube. The
	 * creator is the current session user, the creation time is now, an empty description is
	 * replaced by a localized placeholder, and one leading slash is stripped from the folder.
	 */
	public List<NameValuePair> getReportInfo() {
		List<NameValuePair> rptInfo = new ArrayList<NameValuePair>();
		rptInfo.add(new NameValuePair(localizationService.getString("RendererReportName"), reportDefinition.getTitle()));
		rptInfo.add(new NameValuePair(localizationService.getString("RendererDescription"), (reportDefinition.getDescription() == null || reportDefinition.getDescription().length() == 0 )?
				localizationService.getString("RendererNoDescription") : reportDefinition.getDescription()));
		rptInfo.add(new NameValuePair(localizationService.getString("RendererCreator"), getSessionUserName()));
		rptInfo.add(new NameValuePair(localizationService.getString("RendererLocation"), (reportDefinition.getFolder() != null && reportDefinition.getFolder().startsWith("/")) ? reportDefinition.getFolder().substring(1) : reportDefinition.getFolder()));
		rptInfo.add(new NameValuePair(localizationService.getString("RendererCreatedOn"), formatDate(Calendar
				.getInstance().getTime())));
		rptInfo.add(new NameValuePair(localizationService.getString("RendererCube"), reportDefinition.getCube()));
		
		return rptInfo;
	}

	public List<String> getFilterSummaries() {
		List<String> filterDetails = new LinkedList<String>();
		// Iterate over filters list and create a map keyed on formula
		LinkedHashMap<String, List<Predicate>> predicateFilterMap = new LinkedHashMap<String, List<Predicate>>();
		TopBottom topBottomFilter = null;

		// Metric filter: the last filter with a top/bottom or conditions
		Filter metricFilter = null;
		// Only the last filter that has a top/bottom or at least one condition is kept as the
		// metric filter; conditions on earlier filters are not summarised.
		for (Filter filter : this.reportDefinition.getFilters()) {
			Conditions conds = filter.getConditions();
			if (filter.getTopBottom() != null
					|| (conds != null && conds.getCondition().size() > 0))
				metricFilter = filter;

			// Handle all predicate filters in this method
			List<Predicate> predicates = null;
			Predicates preds = filter.getPredicates();
			// Predicates are grouped by filter formula, and several filters on the same formula
			// are merged into one list.
			if (preds != null) {
				if (predicateFilterMap.containsKey(filter.getFormula())) {
					predicates = predicateFilterMap.get(filter.getFormula());
					predicates.addAll(preds.getPredicate());
				} else {
					// The list is copied so that the sorting below never reorders the filter's own
					// predicate list.
					predicates = new ArrayList<Predicate>(preds.getPredicate());
					predicateFilterMap.put(filter.getFormula(), predicates);
				}
			}
		}

		// Predicate filters, sorted by ordinal and operator
		PredicateComparator comp = new PredicateComparator();
		Set<BigInteger> keys;
		for (String formula : predicateFilterMap.keySet()) {
			List<Predicate> predicateList = predicateFilterMap.get(formula);
			// Sort by order set by user
			Collections.sort(predicateList, comp);
			// Predicates sharing an ordinal form one group and produce one summary line;
			// LinkedHashMap keeps the sorted order of the groups.
			Map<BigInteger, List<Predicate>> conditionsList = new LinkedHashMap<BigInteger, List<Predicate>>();
			for (Predicate tmpPredicate : predicateList) {
				if (conditionsList.containsKey(tmpPredicate.getOrdinal())) {
					List<Predicate> conds = conditionsList.get(tmpPredicate.getOrdinal());
					conds.add(tmpPredicate);
				} else {
					List<Predicate> conds = new LinkedList<Predicate>();
					conds.add(tmpPredicate);
					conditionsList.put(tmpPredicate.getOrdinal(), conds);
				}
			}
			keys = conditionsList.keySet();
			for (BigInteger key : keys) {
				StringBuffer filtersString = new StringBuffer();
				for (Predicate predicate : conditionsList.get(key)) {
					PredicateOperatorEnum operator = predicate.getOperatorEnum();
					// Inclusion-style operators in one group are joined into a single "includes"
					// line; every other operator gets its own line.
					if (operator == PredicateOperatorEnum.EQUAL
							|| operator == PredicateOperatorEnum.TIME_AGO
							|| operator == PredicateOperatorEnum.TIME_AHEAD
							|| operator == PredicateOperatorEnum.TIME_RANGE_NEXT
							|| operator == PredicateOperatorEnum.TIME_RANGE_PREV
							|| operator == PredicateOperatorEnum.TIME_YAGO) { // included members are joined into one "includes" summary
						if (filtersString.length() > 0) {
							filtersString.append(", ");
						}
						// The word "includes" is removed from each piece so that the combined line
						// says it only once.
						filtersString.append(getPredicateSummary(formula, predicate).replace(
								"includes", ""));

					} else {
						filterDetails.add(getFieldLabel(formula, false) + " "
								+ getPredicateSummary(formula, predicate));
					}
				}
				if (filtersString.length()>0) {
					// The last comma becomes " and", so "A, B, C" turns into "A, B and C".
					if (filtersString.lastIndexOf(",")>-1)
						filtersString=filtersString.replace(filtersString.lastIndexOf(","), filtersString
								.lastIndexOf(",")+1, " and");						
					// A group whose combined text is exactly "None" is printed without the
					// "includes" wording.
					if (!filtersString.toString().trim().equals("None")) {
						filterDetails.add(getFieldLabel(formula, false) + " includes " + filtersString.toString().trim());
					} else {
						filterDetails.add(getFieldLabel(formula, false) + " "+filtersString.toString().trim());
					}
				}
			}
		}
		if (metricFilter != null) {
			Conditions conds = metricFilter.getConditions();
			if (conds != null) {
				List<Condition> condList = conds.getCondition();
				// Each condition of the metric filter becomes its own line.
				for (Condition filter : condList) {
					filterDetails.add(getConditionSummary(metricFilter, filter));
				}
			}
			topBottomFilter = metricFilter.getTopBottom();
			if (topBottomFilter != null) {
				String measure = getMeasureLabelByName(topBottomFilter.getFormula());
				String attribute = getFieldLabel(metricFilter.getFormula(), false);
				// Top/bottom filters state the measure, the attribute being ranked and the count.
				switch (topBottomFilter.getType()) {
				case TOP:
					filterDetails.add(localizationService.getString(
							"FilterSummMetricTOP", measure, attribute, topBottomFilter
									.getCount().toString()));
					break;
				case BOTTOM:
					filterDetails.add(localizationService.getString(
							"FilterSummMetricBOTTOM", measure, attribute, topBottomFilter
									.getCount().toString()));
					break;
				default:
					filterDetails.add("ERROR: unrecognized topBottom type");
					break;
				}
			}
		}

		// Callers always receive at least one line.
		if (filterDetails.size() == 0) {
			filterDetails.add("No filters applied");
		}
		return filterDetails;
	}

	/**
	 * Operands are cut to whole numbers with longValue(), so a threshold of 12.9 is shown as "12".
	 */
	private String getConditionSummary(Filter filter, Condition condition) {
		String measure = getMeasureLabelByName(condition.getFormula());
		Double op1 = condition.getOp1();
		Double op2 = condition.getOp2();
		Long oper1 = null;
		Long oper2 = null;
		if (op1 != null) {
			oper1 = op1.longValue();
		}
		if (op2 != null) {
			oper2 = op2.longValue();
		}
		String attribute = getFieldLabel(filter.getFormula(), false);
		switch (condition.getOperator()) {
		case BETWEEN:
			return localizationService.getString("FilterSummMetricBETWEEN", measure,
					attribute, oper1.toString(), oper2.toString());
		case EQUAL:
			return localizationService.getString("FilterSummMetricEQUAL", measure,
					attribute, oper1.toString());
		case GREATER_THAN:
			return localizationService.getString("FilterSummMetricGREATER_THAN",
					measure, attribute, oper1.toString());
		case GREATER_THAN_EQUAL:
			return localizationService.getString(
					"FilterSummMetricGREATER_THAN_EQUAL", measure, attribute, oper1
							.toString());
		case IS_NOT_EMPTY:
			return localizationService.getString("FilterSummMetricIS_NOT_EMPTY",
					measure, attribute);
		case LESS_THAN:
			return localizationService.getString("FilterSummMetricLESS_THAN",
					measure, attribute, oper1.toString());
		case LESS_THAN_EQUAL:
			return localizationService.getString("FilterSummMetricLESS_THAN_EQUAL",
					measure, attribute, oper1.toString());
		case NOT_EQUAL:
			return localizationService.getString("FilterSummMetricNOT_EQUAL",
					measure, attribute, oper1.toString());
		default:
			return "ERROR: Unrecognized metric operator";
		}
	}

	/**
	 * Builds the text for one predicate; EQUAL and NOT_EQUAL list members, CONTAIN and NOT_CONTAIN
	 * list text patterns, and the time operators use the first member's position as a count.
	 */
	private String getPredicateSummary(String formula,
			Predicate predicate) {
		PredicateOperatorEnum operator = predicate.getOperatorEnum();
		String columnName = null;
		List<com.calrodor.analyzer.schema.report.Member> members = predicate.getMember();
		switch (operator) {
		case EQUAL:
		case NOT_EQUAL:
			boolean isCube = false;
			// An empty member list yields the localized "none" text rather than an empty list.
			if (members.size() == 0) {
				return localizationService.getString("FilterSummNone");
			} else {
				StringBuffer memberIncludes = new StringBuffer();
				int memberCount = members.size();
				// Stops at MAX_PREDICATE_MEMBERS even when more members are selected.
				for (int i = 0; i < memberCount && i < MAX_PREDICATE_MEMBERS; i++) {
					
				  com.calrodor.analyzer.schema.report.Member rptMember = members.get(i);
					if (rptMember.getFormula() == null) { // this predicate type is relative to current date or current member ...
					  isCube =true;
					  AttributeHelp ah = areaManager.getAttributeHelp(report.getConnection(), reportDefinition
								.getCube(), formula);
						
						// Date attributes use the DATE_* keys without a field name, while other
						// time levels use TIME_* keys that include the field label.
						boolean isDate = ah != null && ah.getType()==AttributeTypeEnum.TIME_DATE;
						
						// Relative members support positions -1, 0 and 1; any other position
						// throws RuntimeException.
						switch (rptMember.getPos().intValue()) {
						case -1: // previous period
							if (isDate){
								memberIncludes
										.append(localizationService
										.getString("FilterSummDATE_PREVIOUS"));
							}else {
								memberIncludes
										.append(localizationService
												.getString("FilterSummTIME_PREVIOUS",
														getFieldLabel(formula, false)));
							}
							
							break;
							
						case 1: // next period
							if (memberIncludes.length() > 0) {
								memberIncludes.append(", ");}
								if (isDate){
									memberIncludes
											.append(localizationService
											.getString("FilterSummDATE_NEXT"));
								}else {
									memberIncludes
											.append(localizationService
													.getString("FilterSummTIME_NEXT",
															getFieldLabel(formula, false)));
								}
							
							break;
							
						case 0: // current period
							if (memberIncludes.length() > 0) {
								memberIncludes.append(", ");}
								if (isDate){
									memberIncludes
											.append(localizationService
											.getString("FilterSummDATE_CURRENT"));
								}else {
									memberIncludes
											.append(localizationService
													.getString("FilterSummTIME_CURRENT",
															getFieldLabel(formula, false)));
								}

							
							break;
							
						default:
							throw new RuntimeException("No This type of Predicate Position : "
									+ rptMember.getPos().intValue());
						}

					} else {
						// Named members are labelled from their stored caption, separated by
						// commas after the first.
						memberIncludes
								.append(i > 0 ? ", " : "")
								.append(
										getSchemaMemberLabel(members.get(i)));
					}
				}
				if (memberCount > MAX_PREDICATE_MEMBERS) {
					localizationService.getString("FilterSummDetailed",
							Integer.toString(memberCount), Integer
									.toString(MAX_PREDICATE_MEMBERS), columnName);
				}

				String summary = memberIncludes.toString();
				// If any member is relative, an EQUAL predicate returns the bare list so that the
				// caller can join it with other inclusion pieces; NOT_EQUAL is always wrapped in
				// its template.
				if (operator == PredicateOperatorEnum.EQUAL&&!isCube) {
					return localizationService.getString("FilterSummEQUAL", summary);
				} else if (operator == PredicateOperatorEnum.EQUAL&&isCube) {
					return summary;
				} else {
					return localizationService.getString("FilterSummNOT_EQUAL", summary);
				}
			}

		case CONTAIN:
		case NOT_CONTAIN:
			// Contain expressions are listed verbatim, comma-separated, with no length cap.
			List<String> containments = predicate.getContainsExpression();
			if (containments.size() == 0) {
				return localizationService.getString("FilterSummNone");
			} else {
				StringBuffer memberIncludes = new StringBuffer();
				int memberCount = containments.size();
				for (int i = 0; i < memberCount; i++) {
					memberIncludes.append(i > 0 ? ", " : "").append(containments.get(i));
				}
				String summary = memberIncludes.toString();
				if (operator == PredicateOperatorEnum.CONTAIN) {
					return localizationService.getString("FilterSummCONTAIN", summary);
				} else {
					return localizationService.getString("FilterSummNOT_CONTAIN", summary);
				}
			}
		// BETWEEN reads the first two members; BEFORE and AFTER read only the first.
		case BETWEEN:
			return localizationService
					.getString("FilterSummBETWEEN", getSchemaMemberLabel(members
							.get(0)), getSchemaMemberLabel(members.get(1)));
		case BEFORE:
			return localizationService.getString("FilterSummBEFORE",
					getSchemaMemberLabel(members.get(0)));
		case AFTER:
			return localizationService.getString("FilterSummAFTER",
					getSchemaMemberLabel(members.get(0)));
		case TIME_AGO:
			// Relative time operators show the first member's position as the number of periods,
			// together with the field label.
			return localizationService.getString("FilterSummTIME_AGO", members
					.get(0).getPos().toString(), getFieldLabel(formula, false));
		case TIME_AHEAD:
			return localizationService.getString("FilterSummTIME_AHEAD", members
					.get(0).getPos().toString(), getFieldLabel(formula, false));
		case TIME_RANGE_PREV:
			return localizationService.getString("FilterSummTIME_RANGE_PREV",
					members.get(0).getPos().toString(), getFieldLabel(formula, false));
		case TIME_RANGE_NEXT:
			return localizationService.getString("FilterSummTIME_RANGE_NEXT",
					members.get(0).getPos().toString(), getFieldLabel(formula, false));
		case TIME_YAGO:
			return localizationService.getString("FilterSummTIME_YAGO",
					getFieldLabel(formula, false));
		default:
			throw new RuntimeException("No This type of Predicate");
		}
	}

	/**
	 * True only for a two-axis report with no column attributes and no measures.
	 */
	boolean isSingleMeasureRow() {
		// True only when the report has both axes, no column attributes and no measures.
		if (report.getAxisCount() == 2 /* both rows and columns */ && reportDefinition
				.getColumnAttributeList().size() == 0 && report
				.isNoMeasures()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Without measures, the measure field is not counted as a column level.
	 */
	int getColumnLevelCount() {
		// Without measures the placeholder measures level is one of the column sort fields, so it
		// is subtracted; for example three sort fields give two column levels.
		int dataColumnCount = report.getColumnSortFields()
				.size();
		if (report.isNoMeasures() /* placeholder measures level */) {
			--dataColumnCount;
		}
		return dataColumnCount;
	}

	int getSecondAxisCount() {
		int secondAxisCount = 0;
		// Single-axis reports have no row axis, so the count stays 0.
		if (report.getAxisCount() == 2 /* both rows and columns */ ) {
			secondAxisCount = report.getRowSortFields().size();
		}
		return secondAxisCount;
	}

	int getMeasureCount() {
		return reportDefinition.getMeasureList().size();
	}

	/**
	 * Return the Cell associated with the intersection of the specified
	 * CellContext objects. A null second CellContext selects the cell by the
	 * first context alone. Returns null for error, null or hidden cells.
	 */
	protected Cell getCell(CellContext ctxt1, CellContext ctxt2) {

		// Without measures no cell is looked up. A null second context reads from the
		// single axis.
		Cell c = null;
		// Reports without measures have no real cells to look up.
		if (report.isNoMeasures()) {
			return null;
		}
		// With both contexts the lookup uses their two cell indexes; otherwise it reads from the
		// single axis by the first context's index.
		if (ctxt2 != null) {
			c = report.getCell(ctxt1.getCellIndex(), ctxt2
					.getCellIndex());
		} else {
			c = report.getCell(ctxt1.getCellIndex());
		}
		// Error cells, null cells and hidden aggregates are all reported as null, which callers
		// show as the empty-cell text.
		if (c.isError() || c.isNull() || isAggregateHidden(ctxt1, ctxt2)) {
			return null;
		}
		return c;
	}

	/**
	 * @return the data cell value represented by the supplied parameters.
	 */	
	public String getFormattedCellValue(CellContext rowCtxt, CellContext columnCtxt, boolean withFormat) {
    // Cleared before every early return so that properties from the previous cell never carry
    // over.
    formatProperties.clear();
		// A report without measures has no numeric cell, so the placeholder label is shown.
		if (report.isNoMeasures()) {
			return localizationService.getString("measureNoNumber");
		}
		Cell cell = getCell(rowCtxt, columnCtxt);
		if (cell == null) {
			// A cell that is missing, null, in error or hidden uses the model's empty-cell display
			// text.
			return report.getModel().getEmptyCellDisplay();
		}
		// getCellNumber fetches the cell again, and it returns null when the value is not a
		// Number.
		Number cellNumber = getCellNumber(rowCtxt, columnCtxt);
		if (cellNumber == null) {
			return "";
		}

		Double d = cellNumber.doubleValue();

		// Division results such as 1/0 or 0/0 use the configured display text instead of
		// Mondrian's formatted value.
		if (d.isInfinite() || d.isNaN()) {
			return getInfiniteNanValueDisplay();
		}

		String formattedValue = cell.getFormattedValue();

		// "|value|key=val|..." carries format properties after the value
		if (formattedValue.startsWith("|")) {
			// For "|1,234|color='red'|size=12|x", the value becomes "1,234" and the properties
			// become color=red and size=12. The segment "x" matches neither pattern, so it is
			// appended and the value ends as "1,234x"; trailing empty segments are dropped by
			// split().
			String[] tmpFormatProperties = formattedValue.substring(1).split("\\|");
			formattedValue = tmpFormatProperties[0];

			for (int i = 1; i < tmpFormatProperties.length; i++) {
				Object key = null;
				Object value = null;

				Matcher m = this.quotedPairPattern.matcher(tmpFormatProperties[i]);

				if (m.matches()) {
						key = m.group(1);
						value = m.group(2);
						formatProperties.put((String)key, (String)value);
				} else {
					m = this.unquotedPairPattern.matcher(tmpFormatProperties[i]);
					if (m.matches()) {
							key = m.group(1);
							value = m.group(2);
							formatProperties.put((String)key, (String)value);
					} else {
					  formattedValue+=tmpFormatProperties[i];
					}
				}
			}
		}
		// Without formatting, the result is Double.toString of the number, already scaled for
		// percent formats, so a percent cell holding 0.25 returns "25.0".
		if (withFormat){
			return formattedValue;
		}else{
			return d.toString();
		}
	}

	/**
	 * Returns the numeric cell value, scaled by 100 for percent formats.
	 */
	public Number getCellNumber(CellContext rowCtxt, CellContext columnCtxt) {
		// A non-numeric value fails the cast and becomes null through the catch below.
		Cell cell = getCell(rowCtxt, columnCtxt);
		if (cell == null) {
			return null;
		}
		Object n = cell.getValue();
		Number num;
		try {
			num = (Number) n;
			// Percent-formatted cells are multiplied by 100, so 0.25 becomes 25.0; getCellRawValue
			// keeps 0.25.
			if (ReportHelper.hasPercentFormat(cell)) {
				num = num.doubleValue() * 100;
			}
		} catch (Exception e) {
			num = null;
		}
		// Mondrian's null sentinel is also mapped to null.
		if (n == Util.nullValue)
			num = null; // double confirming what cell.isNull() should have provided
		return num;
	}

	/**
	 * Returns the unscaled numeric cell value.
	 */
	public Number getCellRawValue(CellContext rowCtxt, CellContext columnCtxt) {
		// Same as getCellNumber, but without percent scaling.
		Cell cell = getCell(rowCtxt, columnCtxt);
		if (cell == null) {
			return null;
		}
		Object n = cell.getValue();
		Number num;
		try {
			num = (Number) n;
		} catch (Exception e) {
			num = null;
		}
		if (n == Util.nullValue)
			num = null; // double confirming what cell.isNull() should have provided
		return num;
	}

	public String getMemberCaption(Member mondrianMember) {
		// Mondrian's null-literal caption becomes nullValueLabel, line breaks are removed, and a
		// caption made only of whitespace becomes blankValueLabel.
		String memberName = mondrianMember.getCaption();
		if (memberName.equals(RolapUtil.mdxNullLiteral())) {
			return nullValueLabel;
		} else {
			memberName = TextEscaper.removeLineBreaks(memberName);
			Matcher m = ReportRenderer.NON_BLANK_PATTERN.matcher(memberName);
			if (m.matches()) {
				return memberName;
			} else {
				return blankValueLabel;
			}
		}
	}

	public String getSchemaMemberLabel(com.calrodor.analyzer.schema.report.Member schemaMember) {
		// Members without a formula are relative positions and are shown as the literal text
		// prefix followed by the position.
		if (schemaMember.getFormula() == null) { // this predicate type is relative to current date or current member ...
		  return "Relatve("+String.valueOf(schemaMember.getPos())+")";
		} else {
			String memberName = schemaMember.getCaption();
			if (memberName.equals(RolapUtil.mdxNullLiteral())) {
				return nullValueLabel;
			} else {
				memberName = TextEscaper.removeLineBreaks(memberName);
				Matcher m = ReportRenderer.NON_BLANK_PATTERN.matcher(memberName);
				if (m.matches()) {

					return memberName;
				} else {
					return blankValueLabel;
				}
			}
		}
	}

	/**
	 * Logs the MDX of the report's query, also to the RolapUtil logger when it
	 * is at debug level.
	 */
	void logDebugInfo() {
		// The MDX is always sent to this class's debug log, and also to Mondrian's RolapUtil
		// logger when that logger has debug enabled.
		String mdxString = report.getQueryRequest().getMdx();

		LogFactory.getLog(this.getClass()).debug(mdxString);
		if (rolapUtilLogger.isDebugEnabled()) {
			rolapUtilLogger.debug(mdxString);
		}
	}

	/**
	 * Returns the absolute path of the file in the CV_RESOURCE_DIR directory.
	 */
	String getResourcePath(String filename) {
		// The assert runs only with assertions enabled; if the variable is unset, File treats the
		// null parent as absent, so the path resolves against the working directory.
		assert (System.getenv("CV_RESOURCE_DIR") != null) : "CV_RESOURCE_DIR environment variable must be set";
		return new File(System.getenv("CV_RESOURCE_DIR"),
				filename).getAbsolutePath();
	}

	/**
	 * The named property gives a file name under "resources/", loaded through the platform plugin
	 * resource loader. A missing or empty property yields null, a missing resource throws, and
	 * every failure is rethrown as RuntimeException.
	 */
	Image loadImage(String filenameProperty) {
		Image image = null;
		try {
			AppContext appContext = CVBaseAppContext.getInstance();
			IPluginResourceLoader resLoader = appContext.getResLoader();
			String fname = appContext.getProperty(filenameProperty);
			if (!StringUtils.isEmpty(fname)) {
				if (resLoader.getResourceAsBytes(getClass(), "resources/" + fname) == null) {
					throw new RuntimeException("Unable to find resource: "
							+ "resources/" + fname);
				}
				image = Image.getInstance(resLoader.getResourceAsBytes(getClass(),
						"resources/" + fname));
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString(), e);
		}
		return image;
	}

	/**
	 * Returns the report measure of the context's measure member, or null if
	 * the context has none.
	 */
	public Measure getMeasureOf(CellContext ctx) {
		// Returns null when the context has no measure member or when the report has no measure
		// with that unique name.
		Member m = ctx.getMeasureMember();
		if (m == null)
			return null;
		return report.getMeasure(m.getUniqueName());
	}

	String getSessionUserName() {
		return areaManager.getCVAppContext().getSession().getName();
	}

	/**
	 * A blank stored updater falls back to the current session user.
	 */
	String getUpdatedBy() {
		String updatedBy = reportDefinition.getCommonStorageAttributes()
				.getUpdatedBy();
		if (updatedBy == null || updatedBy.trim().length() == 0) {
			updatedBy = areaManager.getCVAppContext().getSession().getName();
		}
		return updatedBy;
	}

	public AttributeTypeEnum getAttributeType(String fieldFormula) {
		// Fields without schema help are treated as plain attributes.
		AttributeHelp ah = areaManager.getAttributeHelp(report.getConnection(), reportDefinition
				.getCube(), fieldFormula);
		if (ah == null)
			return AttributeTypeEnum.ATTRIBUTE;
		else
			return ah.getType();
	}
	
	/**
	 * Holder for a description text and whether it is shown expanded.
	 */
	class ExpandableDescription {
		String desc;
		boolean expanded;
		public ExpandableDescription(String desc, boolean expanded) {
			super();
			this.desc = desc;
			this.expanded = expanded;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public boolean isExpanded() {
			return expanded;
		}
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;			
		}				
	}
	
	/**
	 * Orders predicates by ordinal, then by operator rank; TIME_YAGO (1) sorts after EQUAL (0) and
	 * before TIME_RANGE_PREV (3).
	 */
	class PredicateComparator implements Comparator<Predicate> {
		
		public int compare(Predicate p1, Predicate p2)
		{
			int index1 = p1.getOrdinal().intValue();
			int index2 = p2.getOrdinal().intValue();
			
			if (index1 == index2)
			{
				index1 = getOperatorRank(p1);
				index2 = getOperatorRank(p2);
			}
			
			return index1 - index2;
		}
		
		public int getOperatorRank(Predicate p)
		{
			// Operators not listed get -1 and therefore sort ahead of EQUAL within the same
			// ordinal.
			PredicateOperatorEnum operatorEnum = p.getOperatorEnum();
			switch(operatorEnum)
			{
				case EQUAL:
				{
					return 0;
				}
				case TIME_YAGO:
				{
					return 1;
				}
				case TIME_RANGE_PREV:
				{
					return 3;
				}
				case TIME_RANGE_NEXT:
				{
					return 4;
				}
				case TIME_AGO:
				{
					return 5;
				}
				case TIME_AHEAD:
				{
					return 6;
				}
				default:
				{
					return -1;
				}
			}
		}
	}
	/**
	 * Names are matched exactly and case-sensitively against the report attribute's properties.
	 */
	protected boolean hasProperty(Attribute attrib, String name) {
		List<Property> props = attrib.getProperty();
		for (Property prop : props) {
			if (prop.getName().equals(name)) {
				return true;
			}
		}
		return false;		
	}

	/**
	 * Returns the level's properties that also appear on the report attribute, in level order; an
	 * unknown attribute, or one with no properties, gives an empty list.
	 */
	protected List<mondrian.olap.Property> getAttributeProperties( SortField sortField) {
		Attribute attribute = this.attributesByFormula.get(sortField.getName());
		List<mondrian.olap.Property> filteredProperties = new ArrayList<mondrian.olap.Property>();
		if (attribute!=null 
				&& attribute.getProperty().size() > 0) {
		  for (mondrian.olap.Property property:sortField.getLevel().getProperties()) {
			  if (hasProperty(attribute, property.getName())) {
		  	  filteredProperties.add(property);
		    }		  	
		  }
	  }
		return filteredProperties;
	}

	public Map<String, String> getFormatProperties() {
		return formatProperties;
	}
	
  /**
   * The comma-separated property is parsed once and cached; if any entry fails to parse, the whole
   * setting is replaced by the default palette.
   */
  protected Color[] getChartColors() {		
		if (seriesColors==null){
			String colorString = areaManager.getCVAppContext().getProperty("chart.series.colors",null);
			if (colorString==null) {
				seriesColors = ChartStyles.seriesPalette;
			} else {
				List<Color> colors = new ArrayList<Color>();
	      try {
	      	String[] colorStrings = colorString.split(",");
	      	for (String s:colorStrings) {
	      			colors.add(ChartConfig.parseColor(s));
	      	}
	      	seriesColors = colors.toArray(new Color[0]);
				} catch (Exception e) {
					log.error("Unable to parse chart.series.colors in analyzer.properties: "+seriesColors,e);
					seriesColors = ChartStyles.seriesPalette;
				}
			}
		}  
		return seriesColors;
	}

	ConditionalFormatter getHelper() {
		// Built from this renderer's report on first use and reused afterwards.
		if (helper==null) {
			helper = new ConditionalFormatter(this.report);
		}
		return helper;
	}

	@SuppressWarnings("deprecation")
	Member getContextMember(Cell cell) {
		 // Needs at least one column context that has a measure member; its hierarchy selects
		 // which context member of the cell is returned.
		 return cell.getContextMember(report.getColumnContexts()[0].getMeasureMember().getHierarchy());
	}

	/**
	 * Drops every context that carries a solve spec and keeps the rest in order; null input gives
	 * null and an all-totals array gives an empty array.
	 */
	CellContext[] removeTotals(CellContext[] members) {
		if (members==null) {
			return null;
		}
		List<CellContext> newMembers = new ArrayList<CellContext>();
		for (CellContext context : members) {
			if (!context.hasSolveSpec()) {
			  newMembers.add(context);
			}
		}
		return newMembers.toArray(new CellContext[0]);
	}

}
