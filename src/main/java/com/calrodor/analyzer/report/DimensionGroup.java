/*
 * Holds a named group of sort fields kept in order of ascending depth, and reports whether the
 * group is the measures group by an exact name match.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DimensionGroup implements Serializable {
    
    private static final long serialVersionUID = 8147776288519303580L;
    private String name;
    private List<SortField> children = new ArrayList<SortField>();
    
    public DimensionGroup(String name){
        this.name = name;
    }
    
    public void addChild(SortField sortField){
        int i = 0;
        // Walks past every child whose depth is less than or equal to the new one, so equal depths
        // keep arrival order; depths 1, 2, 2 plus a new 2 insert it at index 3.
        while (i < children.size() && children.get(i).getDepth() <= sortField.getDepth()){
            i++;
        }
        children.add(i, sortField);
    }
    
    public boolean isMeasures(){
        return this.name.equals("[Measures]");
    }
    
    public List<SortField> getChildren() {
        return children;
    }
    
    public String getName(){
        return name;
    }

    public SortField getLastChild(){
        // Throws IndexOutOfBoundsException when there are no children.
        return children.get(children.size() - 1);
    }
}
