/*
 * Builds the attribute fragment that JFreeChart image-map output adds to each area tag, putting
 * the HTML-escaped tooltip text in a cvtitle attribute alongside an empty alt attribute.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.util.TextEscaper;

import java.io.Serializable;

import org.jfree.chart.imagemap.ToolTipTagFragmentGenerator;

public class TooltipFragmentGenerator implements Serializable, ToolTipTagFragmentGenerator
{
  private static final long serialVersionUID = -139352827957938604L;

  public String generateToolTipFragment(String toolTipText)
  {
    return " cvtitle=\"" + TextEscaper.escapeHtmlAsText(toolTipText) +"\" alt=\"\"";
  }

}
