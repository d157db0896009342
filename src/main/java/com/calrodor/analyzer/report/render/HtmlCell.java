package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Model to hold information about a given HTML table cell.
 *
 */
class HtmlCell implements Serializable
{
  /**
   * Holds the escaped text, CSS classes and optional style, tooltip, anchor and image for one HTML
   * table cell.
   */
  private static final long serialVersionUID = 1217978631227802435L;
  private boolean subTotal = false;
  private String image = null;
  private List<String> cssClasses = new ArrayList<String>();  // empty
  private String style;
  private String tooltip;
  private String value;
  private String anchor;

  /**
   * Instantiates a new html cell.
   *
   * @param colContext   the column context
   * @param rowContext   the row context (may be null)
   * @param label        the label
   */
  HtmlCell(CellContext colContext,CellContext rowContext, String label)
  {
    // add the CSS classes for a given
    if ((rowContext != null) && (rowContext.hasSolveSpec()))
    {
      cssClasses.add("rowSubTotal");
      subTotal = true;
    }
    else if (colContext.hasSolveSpec())
    {
      cssClasses.add("colSubTotal");
      // A column subtotal whose filter has no level is also marked as the grand total.
      if (colContext.hasFilterWithoutLevel())
      {
        cssClasses.add("colGrandTotal");
      }
      subTotal = true;
    }
    this.value = TextEscaper.escapeHtmlAsText(label);
    // An empty label becomes a non-breaking space so the cell still renders with content.
    if (value.length() == 0)
    {
      value = "&nbsp;";
    }
  }

  /**
   * Adds the class.
   *
   * @param authClass the auth class
   */
  void addClass(String authClass)
  {
    cssClasses.add(authClass);
  }

  /**
   * Write classes.
   *
   * @param writer the writer
   * @return the writer
   * @throws IOException Signals that an I/O exception has occurred.
   */
  Writer writeClasses(Writer writer) throws IOException
  {
    int count = cssClasses.size();
    // Writes nothing when there are no classes. Otherwise it writes the classes space-separated,
    // e.g. " class='rowSubTotal auth'".
    if (count == 0)
    {
      return writer;
    }
    writer.append(" class='");
    for (int i = 0; i < count; i++)
    {
      String cssClass = cssClasses.get(i);
      if (i != 0)
      {
        writer.append(" ");
      }
      writer.append(cssClass);
    }
    writer.append("'");
    return writer;
  }

  /**
   * Checks for image.
   *
   * @return true, if successful
   */
  boolean hasImage()
  {
    return (image != null);
  }

  /**
   * Gets the image.
   *
   * @return the image
   */
  String getImage()
  {
    return image;
  }

  /**
   * Sets the image.
   *
   * @param image the new image
   */
  void setImage(String image)
  {
    this.image = image;
  }

  /**
   * Gets the value.
   *
   * @return the value
   */
  String getValue()
  {
    return value;
  }

  /**
   * Checks if is sub total.
   *
   * @return true, if is sub total
   */
  boolean isSubTotal()
  {
    return subTotal;
  }

  /**
   * Sets the anchor.
   *
   * @param anchor the new anchor
   */
  void setAnchor(String anchor)
  {
    this.anchor = anchor;
  }

  /**
   * Checks for anchor.
   *
   * @return true, if successful
   */
  boolean hasAnchor()
  {
    return (anchor != null);
  }

  /**
   * Gets the anchor.
   *
   * @return the anchor
   */
  String getAnchor()
  {
    return anchor;
  }

  /**
   * Sets the style.
   *
   * @param style the new style
   */
  void setStyle(String style)
  {
    this.style = style;
  }

  /**
   * Write style.
   *
   * @param writer the writer
   * @throws IOException Signals that an I/O exception has occurred.
   */
  void writeStyle(Writer writer) throws IOException
  {
    if (style != null)
    {
      writer.append(" style='" + style + "'");
    }
  }

  /**
   * Sets the tooltip.
   *
   * @param tooltip the new tooltip
   */
  void setTooltip(String tooltip)
  {
    this.tooltip = tooltip;
  }

  /**
   * Checks for tooltip.
   *
   * @return true, if successful
   */
  boolean hasTooltip()
  {
    return (tooltip != null);
  }

  /**
   * Gets the tooltip.
   *
   * @return the tooltip
   */
  String getTooltip()
  {
    return tooltip;
  }

}
