/*
 * Builds, from one Mondrian connection, a catalogue of field descriptions for every visible cube,
 * then answers lookups against it. The constructor does all the work in two passes over the cubes.
 * The first pass turns visible measures and non-All levels into MeasureHelp and AttributeHelp
 * entries sorted into business groups. It also records parent-child levels, calculated measures
 * and cubes with drill links turned off. The second pass builds per-hierarchy level lists from the
 * attribute entries the first pass kept, and the getters then read these maps and sets by cube
 * name.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.AttributeTypeEnum;
import com.calrodor.analyzer.schema.BusinessGroupInfo;
import com.calrodor.analyzer.schema.CubeHelp;
import com.calrodor.analyzer.schema.FieldHelp;
import com.calrodor.analyzer.schema.HierarchyInfo;
import com.calrodor.analyzer.schema.LevelInfo;
import com.calrodor.analyzer.schema.MeasureHelp;
import com.calrodor.analyzer.schema.PresentationFieldHelp;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mondrian.olap.Annotation;
import mondrian.olap.Connection;
import mondrian.olap.Cube;
import mondrian.olap.Dimension;
import mondrian.olap.Hierarchy;
import mondrian.olap.Level;
import mondrian.olap.LevelType;
import mondrian.olap.Member;
import mondrian.olap.Property;
import mondrian.olap.SchemaReader;
import mondrian.rolap.RolapCubeDimension;
import mondrian.rolap.RolapCubeLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalyzerMetadataBuilder implements Serializable {

  private static final long serialVersionUID = -369024108612718225L;

  private static Log log = LogFactory.getLog(AnalyzerMetadataBuilder.class);

  /**
   * Keyed by cube name, since each CubeHelp formula is set to its cube name, so all three maps
   * share the same keys; the inner maps are keyed by measure or level unique name.
   */
  private Map<String, CubeHelp> cubeHelps;
  private Map<String, Map<String, AttributeHelp>> attributeHelpsByCube;
  private Map<String, Map<String, MeasureHelp>> measureHelpsByCube;
  /**
   * Each entry is the cube name followed directly by a unique name with no separator, e.g. "Sales"
   * + "[Region].[Area]" gives "Sales[Region].[Area]"; the is... checks below must build keys the
   * same way.
   */
  private Set<String> parentChildLevelKeys = new HashSet<String>();
  private Set<String> drillLinkDisabledCubes = new HashSet<String>();
  private Set<String> calculatedMemberKeys = new HashSet<String>();

  private static final String BUSINESS_GROUP_ANNOTATION = "AnalyzerBusinessGroup";
  private static final String BUSINESS_GROUP_DESCRIPTION_ANNOTATION = "AnalyzerBusinessGroupDescription";
  private static final String DATE_FORMAT_ANNOTATION = "AnalyzerDateFormat";
  private static final String HIDE_IN_UI_ANNOTATION = "AnalyzerHideInUI";
  private static final String DISABLE_DRILL_LINKS_ANNOTATION = "AnalyzerDisableDrillLinks";
  private static final String QUOTE = "\"";

  public AnalyzerMetadataBuilder(Connection con) {
    cubeHelps = new HashMap<String, CubeHelp>();
    attributeHelpsByCube = new HashMap<String, Map<String, AttributeHelp>>();
    measureHelpsByCube = new HashMap<String, Map<String, MeasureHelp>>();

    // First pass: invisible cubes get no entry in any map, so every lookup for them returns null.
    for (Cube cube : con.getSchemaReader().withLocus().getCubes()) {
      if (cube.isVisible()) {
        Annotation disableLinksAnnotation = (Annotation) cube.getAnnotationMap().get(DISABLE_DRILL_LINKS_ANNOTATION);
        // Only the value "true", in any letter case, disables drill links; any other value leaves
        // them on.
        if (disableLinksAnnotation != null && disableLinksAnnotation.getValue().toString().equalsIgnoreCase("true")) {
          this.drillLinkDisabledCubes.add(cube.getName());
        }
        SchemaReader schemaReader = con.getSchemaReader().withLocus();
        CubeHelp cubeHelp = new CubeHelp();
        cubeHelp.setDisplayLabel(cube.getCaption());
        cubeHelp.setDisplayDesc(cube.getDescription());
        cubeHelp.setFormula(cube.getName());
        cubeHelp.setHidden(false);
        FieldHelp fieldHelp = new FieldHelp();
        cubeHelp.setFieldHelp(fieldHelp);

        Map<String, String> businessGroupDescriptions = new HashMap<String, String>();
        Map<String, AttributeHelp> attributeHelps = new HashMap<String, AttributeHelp>();
        Map<String, MeasureHelp> measureHelps = new HashMap<String, MeasureHelp>();
        for (Dimension dimension : schemaReader.getCubeDimensions(cube)) {
          if (!dimension.isVisible()) {
            continue;
          }
          if (dimension.isMeasures()) {
            // Measures are read from the first level of the first hierarchy only; the true
            // argument asks for calculated members too, which is why isCalculated is checked
            // below.
            Level level = dimension.getHierarchies()[0].getLevels()[0];
            for (Member member : con.getSchemaReader().withLocus().getLevelMembers(level, true)) {
              if (!member.isVisible()) {
                continue;
              }
              // A member counts as hidden either through isVisible or through a VISIBLE property
              // of false; a missing property counts as visible.
              Object isVisibleProperty = member.getPropertyValue(Property.VISIBLE.name);
              if (isVisibleProperty != null && !((Boolean) isVisibleProperty)) {
                continue;
              }
              Annotation hideInUIAnnotation = (Annotation) member.getAnnotationMap().get(HIDE_IN_UI_ANNOTATION);
              if (hideInUIAnnotation != null && hideInUIAnnotation.getValue().toString().equalsIgnoreCase("true")) {
                continue;
              }
              // A measure whose unique name holds a double quote is skipped with a warning, so it
              // gets no MeasureHelp, no id and no calculated-member key.
              if (member.getUniqueName().contains(QUOTE)) {
                log.warn(MessageFormat
                    .format(
                        "Measure names containing double quotes are not " + "supported in Analyzer: {0}",
                        member.getUniqueName()));
                continue;
              }
              if (member.isCalculated()) {
                calculatedMemberKeys.add(cube.getName() + member.getUniqueName());
              }

              MeasureHelp measureHelp = new MeasureHelp();
              measureHelp.setFormula(member.getUniqueName());
              PresentationFieldHelp pfh = new PresentationFieldHelp();
              // Ids come from one counter shared by all cubes and both field kinds, so names run
              // "1", "2", ... and are unique within this builder.
              pfh.setName(nextId());
              pfh.setDisplayLabel(member.getCaption());
              pfh.setDisplayDescription(member.getDescription());
              String businessGroup = null;
              String businessGroupDescription = null;
              Annotation businessGroupAnnotation = (Annotation) member.getAnnotationMap().get(
                  BUSINESS_GROUP_ANNOTATION);
              if (businessGroupAnnotation != null) {
                businessGroup = businessGroupAnnotation.getValue().toString();
                Annotation businessGroupDescriptionAnnotation = (Annotation) member.getAnnotationMap().get(
                    BUSINESS_GROUP_DESCRIPTION_ANNOTATION);
                if (businessGroupDescriptionAnnotation != null) {
                  businessGroupDescription = businessGroupDescriptionAnnotation.getValue().toString();
                }
              }
              // Without an annotation the group is the measures dimension caption, then
              // "Measures"; if the annotation exists but has no description annotation, the
              // description stays null and this member adds no BusinessGroupInfo.
              if (businessGroup == null) {
                businessGroup = dimension.getCaption();
                businessGroupDescription = dimension.getDescription();
              }
              if (businessGroup == null) {
                businessGroup = "Measures";
              }
              pfh.setBusinessGroup(businessGroup);
              pfh.setHidden(false);
              pfh.setIsDefaultFavorite(false);
              pfh.setFormatString(ReportHelper.getMemberFormatString(member));

              measureHelp.setPresentationFieldName(pfh.getName());
              measureHelp.setPresentationFieldHelp(pfh);
              // Keyed by unique name, which is what getMeasureHelp looks up as the measure
              // formula.
              measureHelps.put(measureHelp.getFormula(), measureHelp);
              fieldHelp.getMeasureHelp().add(measureHelp);
              // A later field in the same group overwrites the description stored by an earlier
              // one.
              if (businessGroupDescription != null) {
                businessGroupDescriptions.put(businessGroup, businessGroupDescription);
              }
            }
          } else {
            // not measures
            for (Hierarchy hierarchy : schemaReader.getDimensionHierarchies(dimension)) {
              if (!hierarchy.isVisible()) {
                continue;
              }
              for (Level level : schemaReader.getHierarchyLevels(hierarchy)) {
                if (!level.isVisible()) {
                  continue;
                }
                // The All level is never offered as a field.
                if (level.isAll()) {
                  continue;
                }
                Annotation hideInUIAnnotation = (Annotation) level.getAnnotationMap().get(HIDE_IN_UI_ANNOTATION);
                if (hideInUIAnnotation != null && hideInUIAnnotation.getValue().toString().equalsIgnoreCase("true")) {
                  continue;
                }
                if (level.getUniqueName().contains(QUOTE)) {
                  log.warn(MessageFormat.format("Level names containing double "
                      + "quotes are not supported in Analyzer: {0}", level.getUniqueName()));
                  continue;
                }
                // Only RolapCubeLevel can report parent-child here; levels of other Level classes
                // are never recorded.
                if (level instanceof RolapCubeLevel) {
                  if (((RolapCubeLevel) level).isParentChild()) {
                    parentChildLevelKeys.add(cube.getName() + level.getUniqueName());
                  }
                }
                AttributeHelp attributeHelp = new AttributeHelp();
                attributeHelp.setFormula(level.getUniqueName());
                PresentationFieldHelp pfh = new PresentationFieldHelp();
                pfh.setName(nextId());
                pfh.setDisplayLabel(level.getCaption());
                pfh.setDisplayDescription(level.getDescription());
                String businessGroup = null;
                String businessGroupDescription = null;
                Annotation businessGroupAnnotation = (Annotation) level.getAnnotationMap().get(BUSINESS_GROUP_ANNOTATION);
                if (businessGroupAnnotation != null) {
                  businessGroup = businessGroupAnnotation.getValue().toString();
                  Annotation businessGroupDescriptionAnnotation = (Annotation) level.getAnnotationMap().get(BUSINESS_GROUP_DESCRIPTION_ANNOTATION);
                  if (businessGroupDescriptionAnnotation != null) {
                    businessGroupDescription = businessGroupDescriptionAnnotation.getValue().toString();
                  }
                  // When the cube dimension name differs from the shared dimension it uses, that
                  // name is appended, e.g. group "Geography" on cube dimension "ShipTo" based on
                  // "Customer" becomes "Geography (ShipTo)", keeping two uses of one shared
                  // dimension apart.
                  if (dimension instanceof RolapCubeDimension) {
                    RolapCubeDimension cubeDimension = (RolapCubeDimension) dimension;
                    if (!cubeDimension.getName().equals(cubeDimension.getDimension().getName())) {
                      businessGroup = businessGroup + " (" + cubeDimension.getName() + ")";
                    }
                  }
                }
                // Without the annotation the group is the hierarchy caption, and the description
                // comes from the hierarchy or, when that is null, the dimension.
                if (businessGroup == null) {
                  businessGroup = hierarchy.getCaption();
                  businessGroupDescription = hierarchy.getDescription();
                  if (businessGroupDescription == null) {
                    businessGroupDescription = dimension.getDescription();
                  }
                }
                pfh.setBusinessGroup(businessGroup);
                pfh.setHidden(false);
                pfh.setIsDefaultFavorite(false);

                // Every level property except the built-in NAME property is exposed on the field.
                for (Property property : level.getProperties()) {
                  if (!property.getName().equals(Property.NAME.name)) {
                    com.calrodor.analyzer.schema.Property reportProperty = new com.calrodor.analyzer.schema.Property();
                    reportProperty.setName(property.getName());
                    reportProperty.setDescription(property.getDescription());
                    pfh.getProperty().add(reportProperty);

                  }
                }
                attributeHelp.setPresentationFieldName(pfh.getName());
                attributeHelp.setPresentationFieldHelp(pfh);
                attributeHelp.setHierarchy(hierarchy.getUniqueName());
                // Geo.RequiredParents is read only when Geo.Role is present.
                Annotation geoRoleAnnotation = (Annotation) level.getAnnotationMap().get("Geo.Role");
                if (geoRoleAnnotation != null) {
                  attributeHelp.setGeoRole(geoRoleAnnotation.getValue().toString());
                  Annotation geoRequiredParentsAnnotation = (Annotation) level.getAnnotationMap().get(
                      "Geo.RequiredParents");
                  if (geoRequiredParentsAnnotation != null) {
                    attributeHelp.setGeoRequiredParents(geoRequiredParentsAnnotation.getValue().toString());
                  }

                }

                // Must run after setPresentationFieldHelp, because the type is also written to the
                // presentation field.
                configureAttributeType(attributeHelp, cube, level);

                attributeHelps.put(attributeHelp.getFormula(), attributeHelp);
                fieldHelp.getAttributeHelp().add(attributeHelp);
                if (businessGroupDescription != null) {
                  businessGroupDescriptions.put(businessGroup, businessGroupDescription);
                }
              }
            }
          }
        }
        // The cube's maps are stored only once all its fields are built.
        cubeHelps.put(cubeHelp.getFormula(), cubeHelp);
        attributeHelpsByCube.put(cubeHelp.getFormula(), attributeHelps);
        measureHelpsByCube.put(cubeHelp.getFormula(), measureHelps);
        
        // Only groups that got a non-null description yield a BusinessGroupInfo; their order
        // follows the HashMap and is not fixed.
        for (String bg : businessGroupDescriptions.keySet()) {
          BusinessGroupInfo businessGroupInfo = new BusinessGroupInfo();
          businessGroupInfo.setBusinessGroup(bg);
          businessGroupInfo.setDescription(businessGroupDescriptions.get(bg));
          fieldHelp.getBusinessGroupInfo().add(businessGroupInfo);
        }
      }
    }
    
    
    // Second pass needs the maps from the first: each cube is looked up by name and attributeHelps
    // decides which levels to list.
    for (Cube cube : con.getSchemaReader().withLocus().getCubes()) {
      if (cube.isVisible()) {
        SchemaReader schemaReader = cube.getSchemaReader(null).withLocus();
        CubeHelp cubeHelp = cubeHelps.get(cube.getName());
        Map<String, AttributeHelp> attributeHelps = attributeHelpsByCube.get(cube.getName());
        for (Dimension dimension : schemaReader.getCubeDimensions(cube)) {
          if (!dimension.isVisible()) {
            continue;
          }
          if (dimension.isMeasures()) {
            // skip measures dimensions
            continue;
          } else {
            // not measures
            for (Hierarchy hierarchy : schemaReader.getDimensionHierarchies(dimension)) {
              if (!hierarchy.isVisible()) {
                continue;
              }
              // A HierarchyInfo is added for every visible hierarchy, even one whose levels were
              // all filtered out, which then has an empty level list.
              HierarchyInfo hierarchyInfo = new HierarchyInfo();
              hierarchyInfo.setFormula(hierarchy.getUniqueName());
              for (Level level : hierarchy.getLevels()) {
                if (!level.isVisible()) {
                  continue;
                }
                if (level.isAll()) {
                  continue;
                }
                // Levels skipped in the first pass (hidden by annotation, quoted names) have no
                // AttributeHelp and are left out here too; the display text reuses the caption
                // stored there.
                if (attributeHelps.get(level.getUniqueName()) == null)
                  continue;
                LevelInfo levelInfo = new LevelInfo();
                levelInfo.setFormula(level.getUniqueName());
                levelInfo.setDisplay(attributeHelps.get(level.getUniqueName()).getPresentationFieldHelp().getDisplayLabel());
                hierarchyInfo.getLevelInfo().add(levelInfo);
              }
              cubeHelp.getFieldHelp().getHierarchyInfo().add(hierarchyInfo);
            }
          }
        }
      }
    }
  }

  /**
   * Maps the five Mondrian time level types to time attribute types; every other level type stays
   * ATTRIBUTE. A time type is kept only if a current-date member format is found, and the final
   * type is written to both the attribute and its presentation field.
   */
  private void configureAttributeType(AttributeHelp attributeHelp, Cube cube, Level level) {
    AttributeTypeEnum type = AttributeTypeEnum.ATTRIBUTE; 
    LevelType levelType = level.getLevelType();
    switch (levelType) {
      case TimeYears:
        type = AttributeTypeEnum.TIME_YEAR;
        break;
      case TimeQuarters:
        type = AttributeTypeEnum.TIME_QUARTER;
        break;
      case TimeMonths:
        type = AttributeTypeEnum.TIME_MONTH;
        break;
      case TimeWeeks:
        type = AttributeTypeEnum.TIME_WEEK;
        break;
      case TimeDays:
        type = AttributeTypeEnum.TIME_DATE;
        break;
    }
    if (type != AttributeTypeEnum.ATTRIBUTE) {
      String member = null;
      Annotation formatAnnotation = (Annotation) level.getAnnotationMap().get(DATE_FORMAT_ANNOTATION);
      if (formatAnnotation != null) {
        member = formatAnnotation.getValue().toString();
      }
      // Lookup order is the AnalyzerDateFormat annotation, then property
      // schema.dimension.hierarchy.level, then schema.cube.dimension.hierarchy.level; e.g. schema
      // "Sales", cube "Orders", dimension and hierarchy "Time", level "Month" tries
      // "Sales.Time.Time.Month" then "Sales.Orders.Time.Time.Month".
      if (member == null) {
        StringBuffer cvKeyBuffer = new StringBuffer();
        cvKeyBuffer.append(cube.getSchema().getName()).append((".")); 
        cvKeyBuffer.append(level.getDimension().getName()).append(".");
        cvKeyBuffer.append(level.getHierarchy().getName()).append(".");
        cvKeyBuffer.append(level.getName());
        member = CVBaseAppContext.getInstance().getProperty(cvKeyBuffer.toString());
        if (member == null) {
          StringBuffer cvKeyBuffer2 = new StringBuffer();
          cvKeyBuffer2.append(cube.getSchema().getName()).append((".")); 
          cvKeyBuffer2.append(cube.getName()).append(".");
          cvKeyBuffer2.append(level.getDimension().getName()).append(".");
          cvKeyBuffer2.append(level.getHierarchy().getName()).append(".");
          cvKeyBuffer2.append(level.getName());
          member = CVBaseAppContext.getInstance().getProperty(cvKeyBuffer2.toString());
        }
      }
      // With no format found the level is downgraded to a plain ATTRIBUTE, so relative date
      // filtering is off for it.
      if (member != null) {
        attributeHelp.setCurrentDateMember(member);
      } else {
        log.warn(MessageFormat.format("Relative date filter on {0} of type {1} " +
            "disabled because no relative date member format found in analyzer.properties", 
            attributeHelp.getFormula(), type.toString()));
        type = AttributeTypeEnum.ATTRIBUTE;
      }
    }
    attributeHelp.setType(type);
    attributeHelp.getPresentationFieldHelp().setType(type);
  }

  public CubeHelp getCubeHelp(String cubeFormula) {
    return cubeHelps.get(cubeFormula);
  }

  /**
   * Returns null both for an unknown cube and for a formula not registered in it; the second
   * argument must be a level unique name, as attributes are keyed that way.
   */
  public AttributeHelp getAttributeHelp(String cubeFormula, String dimensionFormula) {
    Map<String, AttributeHelp> attributeHelps = attributeHelpsByCube.get(cubeFormula);
    return attributeHelps == null ? null : attributeHelps.get(dimensionFormula);
  }

  public MeasureHelp getMeasureHelp(String cubeFormula, String measureFormula) {
    Map<String, MeasureHelp> measureHelps = measureHelpsByCube.get(cubeFormula);
    return measureHelps == null ? null : measureHelps.get(measureFormula);
  }

  /**
   * Includes cubes flagged hidden, since hideCube never removes entries.
   */
  public Set<String> getCubeNames() {
    return cubeHelps.keySet();
  }

  /**
   * Only flags the cube hidden; its attribute and measure entries stay and getCubeHelp still
   * returns it. Unknown names are ignored.
   */
  public void hideCube(String cubeName) {
    log.debug("Removing " + cubeName);
    CubeHelp cubeHelp = cubeHelps.get(cubeName);
    if (cubeHelp != null) {
      cubeHelp.setHidden(true);
    }
  }

  /**
   * Builds a new list of the cubes not flagged hidden, in HashMap order.
   */
  public Collection<CubeHelp> getVisibleCubes() {
    List<CubeHelp> ret = new ArrayList<CubeHelp>();
    for (CubeHelp cubeHelp : cubeHelps.values()) {
      if (!cubeHelp.isHidden()) {
        ret.add(cubeHelp);
      }
    }
    return ret;
  }

  /**
   * Never reset, so ids keep growing with each field built by the constructor.
   */
  private Integer idCounter = 0;

  private String nextId() {
    ++idCounter;
    return idCounter.toString();
  }

  /**
   * Matches keys built during the first pass as cube name plus level unique name.
   */
  public boolean isParentChildLevel(String cubeName, String levelFormula) {
    return this.parentChildLevelKeys.contains(cubeName + levelFormula);
  }
  
  public boolean isCalculatedMember(String cubeName, String memberFormula) {
    return this.calculatedMemberKeys.contains(cubeName + memberFormula);
  }

  public boolean isDrillLinksDisabled(String cubeName) {
    return this.drillLinkDisabledCubes.contains(cubeName);
  }
}
