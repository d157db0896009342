package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.member.MemberComparator;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.render.ReportRenderer;
import com.calrodor.analyzer.service.ResourceTemplates;

import java.io.Serializable;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mondrian.olap.Member;
import mondrian.rolap.RolapUtil;

import org.apache.commons.logging.Log;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MemberJsonWriter formats and writes out the "values" JSON for a member pick list.
 *
 */
public class MemberJsonWriter implements Serializable {

    private static final long serialVersionUID = 8903979663236371371L;

    public static final int defaultPageSize = 200;

    public static final String membersMaxCountProperty = "filter.members.max.count";
    public static final String applyReportContextProperty = "filter.dialog.apply.report.context";
    public static final String useTopCountProperty = "filter.dialog.useTopCount";
    public static final int defaultLimit = 1000;
    public static final String selectionMaxCountProperty = "filter.selection.max.count";

    /**
     * Writes out the JSON representing the 'values' portion of the MDX member result set.
     *
     * @param reportData
     * @param writer
     * @param limit
     * @param log
     */
    public static void writeMemberJson(
    		ReportData reportData, 
    		Writer writer, 
    		int limit, 
    		Log log, 
    		ResourceTemplates resourceTemplates) {
    	
        Iterator<Member> memberIter;
        // The returned list itself is sorted in place into sibling order.
        List<Member> members = reportData.getMembers();
        
        // Sort the members as siblings
        Collections.sort(members, new Comparator<Member>() {
            public int compare(final Member a, final Member b) {
                return MemberComparator.compareSiblingMembers(a, b);
            }
        });

        // Get the full list of members
        memberIter = members.iterator();

        // Format and Emit the JSON object for the members listing.
        try {
            // Start the member json parent object
        	JSONObject memberJSON = new JSONObject();
        	        
            // Return full set of members, indicated by count = -1
        	int memberCount = members.size();
            // Count is -1 only when limit equals the member count. Otherwise it is the real size
            // even when fewer values are emitted, e.g. 1500 members with limit 1000 give count
            // 1500 and 1000 values.
            if (limit == members.size()) {
                memberCount = -1;
            }

            memberJSON.put("count", memberCount);
            JSONArray jArray = new JSONArray();

            // At most limit members are emitted. A limit of zero or less gives an empty values
            // array.
            for (int i = 0; i < limit && memberIter.hasNext(); i++) {
            	Member member = memberIter.next();
            	JSONObject jObject = new JSONObject();
            	jObject.put("formula", member.getUniqueName());
                
                // Encode NULL values using the special string token.
                String memberCaption = member.getCaption();
                // A caption equal to the MDX null literal shows the localized null text. A caption
                // not matching NON_BLANK_PATTERN shows the localized blank text.
                if (memberCaption.equals( RolapUtil.mdxNullLiteral() )) {
                	memberCaption = resourceTemplates.getString("attributeNullValue");
                } else {
                	if( !ReportRenderer.NON_BLANK_PATTERN.matcher(memberCaption).matches() ) {
                		memberCaption = resourceTemplates.getString("attributeBlankValue");
                	}
                }
                
                jObject.put("caption", memberCaption);
                jArray.put(jObject);
            }
            memberJSON.put("values", jArray);
            // Output the filter JSON object.
            writer.append(memberJSON.toString());

        } catch (Exception e) {
            // Failures are logged, not rethrown. With a null log they are dropped, and the writer
            // may receive nothing.
            if (log != null) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     *
     * Returns a new string with all quotes in the string escaped.
     *
     * ie     "  becomes  \"
     *
     * @param s string to escape
     * @return escaped string
     */
    public static String escapeQuotes(String s) {
        // Only double quotes are escaped and backslashes are left as they are, e.g. a"b becomes
        // a\"b. s must not be null.
        StringBuffer newString = new StringBuffer(s.length());
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c == '\"') {
                newString.append("\\\"");
            } else {
                newString.append(c);
            }
        }

        return newString.toString();
    }
}
