/*
 * Provides the shared text pieces for chart tooltips: an item part with member captions and the
 * measure value, and a link part telling what a click does. Link state is fetched from the model
 * once, in the constructor.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Attribute;

import java.io.Serializable;

public abstract class TooltipGeneratorBase  implements Serializable{

	private static final long serialVersionUID = -1310461023481976294L;

	ChartRenderer model;
	LinkSettings linkSettings;
	boolean enabled = true;

	static final String lineBreak = "<br>";
	static final String tildeSeparator = "~~~~~";

	public TooltipGeneratorBase(ReportData ctx, ChartRenderer model){

		this.model = model;
		this.linkSettings = model.getLinkState();
	}

	void appendItemTooltip(StringBuffer tip, int seriesKey, int categoryKey){

		CellItemInfo thisItem = model.getDataPoint(seriesKey, categoryKey);
		if (thisItem == null){
			return;
		}

		// Example: captions 2010 and East with Sales 1,200 give
		// <b>2010</b><br><i>East</i><br>Sales: 1,200; if the first caption is empty, East alone is
		// shown in bold.
		SeriesKey key1 = thisItem.members[0];
		SeriesKey key2 = thisItem.members[1];
		// human-readable (localized) version of each item
		String k1 = key1.toString();
		String ft = model.formatCell(thisItem.cells[0]);

		String k2 = key2.toString();

		boolean spacer = true;
		if (k1 != null && k1.length() > 0){
			tip.append("<b>");
			tip.append(k1);
			tip.append("</b>");
			spacer = false;
		}

		if (k2 != null && k2.length() > 0){
			if (spacer){
				tip.append("<b>");
				tip.append(k2);
				tip.append("</b>");
			}
			else{
				tip.append(lineBreak);
				tip.append("<i>");
				tip.append(k2);
				tip.append("</i>");
			}
		}
		tip.append(lineBreak);
		// The measure label comes from the first member key.
		tip.append(this.model.getMemberMeasureLabel(key1.getMeasure()));
		tip.append(": ");
		tip.append(ft);
	}

	protected void appendLinkTooltip(StringBuffer tip){

		// is there a link filter?
		if (linkSettings.level != null){

			// Text after the ~~~~~ separator describes the click: with a link level, KEEP_AND_SHOW
			// names the child level to show and other modes use the attribute's link tooltip or a
			// default; without a level, only DASHBOARD_LINK adds text.
			if (linkSettings.linkType == ChartRenderer.LinkMode.KEEP_AND_SHOW){
				tip.append(tildeSeparator);
				tip.append("show ");
				tip.append(linkSettings.level.getChildLevel().getCaption());
			}
			else{
				// The attribute is found in attributesByFormula by the level's unique name.
				Attribute attr = this.model.attributesByFormula.get(this.linkSettings.level.getUniqueName());
				tip.append(tildeSeparator);
				if (attr.getLink().getToolTip() != null && attr.getLink().getToolTip().length() > 0){
					tip.append(attr.getLink().getToolTip());
				}
				else{
					tip.append("open hyperlink");
				}
			}
		}
		else{
			if (this.linkSettings.linkType == ChartRenderer.LinkMode.DASHBOARD_LINK){
				tip.append(tildeSeparator);
				tip.append("update linked content");
			}
		}
	}
}
