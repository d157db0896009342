/*
 * Builds dimension sets for a report. buildZones turns a row or column attribute list into a
 * ReportDimensionSet with one ReportDimension per first bracketed formula part and one displayed
 * ReportLevel per attribute, added in list order. buildSlicer gathers already built zones into a
 * slicer set. Subtotal visibility follows each attribute unless the report context turns subtotals
 * off.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import mondrian.olap.Cube;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZoneBuilder implements Serializable {
    private static final long serialVersionUID = 7736629425084795599L;
    protected final Log log = LogFactory.getLog(getClass());

    AnalysisAreaManager areaManager;
    /** filter source is report UI model */
    ReportModel filterSource;
    /**
     * Supplies the connection used to look up the cube and the report-wide subtotal switch.
     */
    ReportContext cubeSource;

    ZoneBuilder(AnalysisAreaManager areaManager, ReportModel filterSource, ReportContext cubeSource) {
        this.areaManager = areaManager;
        this.filterSource = filterSource;
        this.cubeSource = cubeSource;
    }

    /**
     * Create a zone set for a single placement.
     */
    ReportDimensionSet buildZones(ReportDimensionSet.Placement placement, String cubeName,
            List<Attribute> attributeList) {
        ReportDimensionSet zoneSet = new ReportDimensionSet(placement);

        // The cube is looked up once per call through the context's connection and is used to
        // resolve each attribute's Mondrian level.
        Cube cube = areaManager.getCube(cubeSource.getConnection(), cubeName);

        for (Attribute attribute : attributeList) {
            String hierarchyLevelName = attribute.getFormula();
            mondrian.olap.Level level = areaManager.getHierarchyLevel(cube, hierarchyLevelName);
            // here "zone" is an individual dimension, use this as a name so we
            // can look up predicates.
            String zoneId = MdxBuilder2.getFirstBracketPart(hierarchyLevelName);

            // Attributes of the same dimension share the zone created for the first of them; for
            // example, two levels of one hierarchy give one zone holding both levels.
            ReportDimension inputReportDimension = zoneSet.getDimension(zoneId);
            if (inputReportDimension == null) {
                String allMemberName = AnalysisAreaManager.getAllMemberName(level);
                inputReportDimension = new ReportDimension(zoneSet, zoneId, allMemberName);
                zoneSet.addDimension(inputReportDimension);
            }
            ReportLevel inputReportLevel = new ReportLevel(hierarchyLevelName, inputReportDimension, level);
            inputReportLevel.setDisplayed(true);
            inputReportLevel.setSortOrderEnum(attribute.getSortOrderEnum());
            // A level is visible only if the attribute asks for a subtotal and the context shows
            // subtotals; either one being false hides it.
            boolean visible = attribute.isShowSubtotal();
            if (!cubeSource.isShowSubTotals()) {
                visible = false;
            }
            inputReportLevel.setVisible(visible);
            inputReportDimension.addMember(inputReportLevel, true);
        }
        List<ReportDimension> inputReportDimensionList = zoneSet.getDimensions();
        // Only the last dimension in the set has its default member hidden; an empty attribute
        // list leaves the set empty and skips this step.
        if (inputReportDimensionList.size() > 0) {
            ReportDimension lastZone = inputReportDimensionList.get(inputReportDimensionList.size() - 1);
            // the default member of the last dimension is hidden

            lastZone.getDefaultMember().setVisible(false);
        }
        return zoneSet;

    }

    /**
     * Each zone's default member is replaced by its last member before the zone is added, which
     * changes the zone objects passed in; dimensions are added in the map's iteration order.
     */
    ReportDimensionSet buildSlicer(Map<String, ReportDimension> slicerFilterNameSet) {
        ReportDimensionSet slicerZones = new ReportDimensionSet(ReportDimensionSet.Placement.SLICER);
        for (Map.Entry<String, ReportDimension> entry : slicerFilterNameSet.entrySet()) {
            ReportDimension inputSlicerZone = entry.getValue();
            // use the last member as the default

            inputSlicerZone.setDefaultMember(inputSlicerZone.getLastMember());

            slicerZones.addDimension(inputSlicerZone);
        }
        return slicerZones;

    }


}
