/*
 * Serializable holder for one report attribute's display metadata: name, label, description, type,
 * level name, allowed values and a predicate operator. The label starts out equal to the name and
 * can be replaced later; the type starts as the String class name.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;

import java.io.Serializable;
import java.util.List;

public class AttributeInfo implements Serializable {


    private static final long serialVersionUID = -9203259419597569658L;
    String name;
    String label;
    String description;
    /**
     * Defaults to the fully qualified String class name, and the class has no setter for it, so
     * only same-package code can change it.
     */
    String type = "java.lang.String";
    String level;
    List<String> values;
    PredicateOperatorEnum operator;
    /**
     * The three Boolean flags are never assigned in this class, so their getters return null
     * unless code in the same package sets the fields.
     */
    Boolean visible;
    Boolean editable;
    Boolean sortable;

    public AttributeInfo(String name) {
        this.name = name;
        // The label falls back to the name until setLabel replaces it.
        this.label = name;

    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public Boolean isVisible() {
        return visible;
    }

    public Boolean isEditable() {
        return editable;
    }

    public Boolean isSortable() {
        return sortable;
    }

    /**
     * Reads the level field; the accessor pair exposes it under the name levelName.
     */
    public String getLevelName() {
        return level;
    }

    public void setLevelName(String levelName) {
        this.level = levelName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public PredicateOperatorEnum getOperator() {
        return operator;
    }

    public void setOperator(PredicateOperatorEnum predicateOperator) {
        this.operator = predicateOperator;
    }

}
