/*
 * Turns a clicked chart item into a client script call: keepAndShow with keep modifiers, or
 * linkReport with the members a dashboard or hyperlink target needs. The mode and link level come
 * from link state read once from the ChartRenderer at construction. buildLinkScript walks the
 * category key and the optional measure key, filters members by level where the mode needs it, and
 * escapes the JSON array into a single-quoted argument. The level sets used for filtering are
 * computed from context.attributesByFormula on first use and then cached.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.LinkEnum;
import com.calrodor.analyzer.schema.report.LinkParam;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mondrian.olap.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for building the client-side link scripts of chart items.
 */
public abstract class LinkBuilder implements Serializable {

  private static final long serialVersionUID = -6545383253138534549L;

  protected ChartRenderer context;
  
  LinkSettings settings;
      
  /**
   * Provide access to context for sub-class
   */
  public LinkBuilder(ChartRenderer context) {
    this.context = context;
    // Link state is fetched once; every later method reads this field, not the context.
    settings = context.getLinkState();
  }

  /**
   * Collects the non-measure members of a series key as keep modifiers.
   */
  void collectMembers(SeriesKey sk, JSONArray modifiers) {
    try {
      for (Member member : sk.getMembers()) {
        if (!member.isMeasure()) {
          JSONObject obj = new JSONObject();
          obj.put("formula", member.getLevel().getUniqueName());
          obj.put("member", member.getUniqueName());
          obj.put("caption", member.getCaption());
          // members of the current link level are kept and drilled
          if (member.getLevel() == settings.level) {
            // Levels are compared by object identity with the link level, not by unique name.
            obj.put("action", "KEEP_AND_DRILL");
          } else {
            obj.put("action", "KEEP");
          }
          modifiers.put(obj);
        }
      }
    } catch (JSONException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
  

  /**
   * Build context-specific links
   */
  String buildLinkScript(SeriesKey categoryKey, SeriesKey measureKey) {
    // NONE yields null rather than an empty script; a link mode matching none of the branches
    // below yields an empty string.
    if (settings.linkType == ChartRenderer.LinkMode.NONE) {
      return null;
    }
    
    StringBuffer buf = new StringBuffer();
    if (settings.linkType == ChartRenderer.LinkMode.KEEP_AND_SHOW) {
      JSONArray modifiers = new JSONArray();
      collectMembers(categoryKey, modifiers);
      if (measureKey != null) {
        collectMembers(measureKey, modifiers);
      }
      buf.append("keepAndShow('");
      buf.append(escapeForScript(modifiers));
      buf.append("')");      
    } else if (settings.linkType == ChartRenderer.LinkMode.DASHBOARD_LINK) {
      JSONArray values = new JSONArray();
      // Only members whose level has a DASHBOARD link are sent, so a key of year and product with
      // only year linked sends just the year.
      for (Member member : categoryKey.getMembers()) {
        if (isDashboardLevel(member.getLevel().getUniqueName())) {
          JSONObject m = memberToJson(member);
          values.put(m);
        }
      }
      if (measureKey != null) {
        for (Member member : measureKey.getMembers()) {
          if (isDashboardLevel(member.getLevel().getUniqueName())) {
            JSONObject m = memberToJson(member);
            values.put(m);
          }
        }
      }
      if (values.length() == 0) {
        // With no member at a dashboard-linked level there is nothing to pass, so the call fails
        // instead of emitting an empty link.
        throw new IllegalStateException();
      }
      
      buf.append("linkReport('");
      buf.append(escapeForScript(values));
      buf.append("')");
    } else if (settings.linkType == ChartRenderer.LinkMode.HYPERLINK) {
      JSONArray members = new JSONArray(); // required parents + clicked
      // Members at a parameter level of the link or at the link level are kept; unlike the
      // dashboard case, an empty array is still emitted.
      for (Member member : categoryKey.getMembers()) {
        if (isHyperlinkLevel(member.getLevel().getUniqueName())) {
          JSONObject m = memberToJson(member);
          members.put(m);
        }
      }
      if (measureKey != null) {
        for (Member member : measureKey.getMembers()) {
          if (isHyperlinkLevel(member.getLevel().getUniqueName())) {
            JSONObject m = memberToJson(member);
            members.put(m);
          }
        }
      }

      buf.append("linkReport('");
      buf.append(escapeForScript(members));
      buf.append("')");
    }
    return buf.toString();
  }

  public static String escapeForScript(JSONArray categoryKey) {
    // Single quotes are first replaced by three backslashes and a quote, then double quotes by a
    // backslash and a quote, so ["x"] becomes [\'x\'].
    return categoryKey.toString().replace("'", "\\\\\\'").replace("\"", "\\'");
  }

  /**
   * Built on first use and then kept, so later changes to context.attributesByFormula are not seen.
   */
  private Set<String> dashboardLevels = null;
  
  private boolean isDashboardLevel(String uniqueName) {
    if (dashboardLevels== null) {
      dashboardLevels = new HashSet<String>();
      for (Map.Entry<String, Attribute> e : context.attributesByFormula.entrySet()) {
        Attribute a = e.getValue();
        if (a.getLink() != null && a.getLink().getType() == LinkEnum.DASHBOARD) {
          dashboardLevels.add(e.getKey());
        }
      }
    }
    if (dashboardLevels.contains(uniqueName)) {
      return true; // level has a dashboard link
    } else {
      return false;
    }
  }

  private Set<String> hyperlinkLevels = null;
  
  private boolean isHyperlinkLevel(String member) {
    if (hyperlinkLevels == null) {
      hyperlinkLevels = new HashSet<String>();
      // The link level must be present in attributesByFormula with a link, and each parameter
      // value must be non-empty since its first and last characters are read.
      List<LinkParam> params = context.attributesByFormula.get(settings.level.getUniqueName()).getLink().getLinkParam();
      Set<String> mdxParams = new HashSet<String>();
      for (LinkParam p : params) {
        String t = p.getValue();
        // A value wrapped in braces names a level, e.g. {Region} contributes Region; values
        // without both braces are ignored.
        if (t.charAt(0) == '{' && t.charAt(t.length()-1)=='}') {
          mdxParams.add(t.substring(1, t.length()-1));
        }
      }
      for (Map.Entry<String, Attribute> e : context.attributesByFormula.entrySet()) {
        // A formula key is included when MdxBuilder2.getLastBracketName of it equals one of the
        // collected names.
        if (mdxParams.contains(MdxBuilder2.getLastBracketName(e.getKey()))) {
          hyperlinkLevels.add(e.getKey());
        }
      }
      // The link level itself is always added so the clicked member is sent even when no parameter
      // names it.
      hyperlinkLevels.add(settings.level.getUniqueName());
    }
    if (hyperlinkLevels.contains(member)) {
      return true; // level is a link parameter or the link level itself
    } 
    return false;
  }

  
  /**
   * Converts olap member to json object
   */
  private JSONObject memberToJson(Member member) {
    JSONObject m = new JSONObject();
    try {
      m.put("member", member.getUniqueName());
      m.put("formula", member.getLevel().getUniqueName());
      // && binds tighter than ||, so in DASHBOARD_LINK mode every member is flagged, while in
      // HYPERLINK mode only members of the link level are.
      if (settings.linkType == ChartRenderer.LinkMode.DASHBOARD_LINK || settings.linkType == ChartRenderer.LinkMode.HYPERLINK 
          && member.getLevel().getUniqueName().equals(settings.level.getUniqueName())) {
        m.put("clickLevel", true); // marks the clicked level
      } 
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return m;
  }

}
