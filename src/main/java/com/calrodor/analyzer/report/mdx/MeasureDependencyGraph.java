/*
 * Records which other measures each measure of a report refers to, then answers ordering and
 * dependency-type questions over that graph. The constructor indexes measures by ID and fills a
 * map from each ID to the measures it depends on. Expression measures contribute every reference
 * in their expression; other types contribute at most the one measure their formula names.
 * topologicalOrder consumes that map while ordering, so dependsOnType, expandLeafMeasures and the
 * public type queries that rely on it run before it. Duplicate IDs, references to unknown measures
 * and, when ordering, circular dependencies end in IllegalStateException.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class builds a dependency tree for a set of measure definitions
 * and provides functionality around identifying dependencies and building
 * a bottom-up list of dependencies, etc.
 */
public class MeasureDependencyGraph implements Serializable {
  private static final long serialVersionUID = 5569910174167354278L;

  private ReportModel reportDefinition;
  private Map<String,Measure> measuresById = new HashMap<String, Measure>();
  /**
   * Maps each measure ID to the measures it still depends on, keyed by their IDs, so a measure
   * referenced twice appears once. An empty inner map means nothing is left to resolve.
   */
  private Map<String,Map<String,Measure>> dependencies = new HashMap<String, Map<String,Measure>>();
  private LinkedList<String> pendingIds = new LinkedList<String>();
  
  public MeasureDependencyGraph( ReportModel reportDefinition ) 
  {
    this.reportDefinition = reportDefinition;
    buildGraph();
  }
  
  private void addDependency( String id, Measure newDep ) 
  {
    // Creates the entry on first use, so every measure gets a key even with no dependencies; a
    // null newDep only ensures that entry.
    Map<String,Measure> dependsOn = dependencies.get(id);
    if (dependsOn == null) 
    {
      dependsOn = new HashMap<String, Measure>();
      dependencies.put(id, dependsOn);
    }
    if (newDep != null) 
    {
      dependsOn.put(newDep.getId(), newDep);
    }
  }
  
  private void removeDependency( String idRemove )
  {
    // Drops the ID from every dependency map, marking it resolved for all measures that referenced
    // it.
    for ( Map<String,Measure> dependsOn : dependencies.values() ) 
    {
      dependsOn.remove(idRemove);
    }
  }
  
  private String findResolvable() 
  {
    // HashMap iteration order decides which of several resolvable IDs comes first, so measures
    // that don't depend on each other come out in no fixed order.
    for (Map.Entry<String, Map<String,Measure>> depItr : dependencies.entrySet()) {
      if (depItr.getValue().isEmpty()) {
        return depItr.getKey();
      }
    }
    return null;
  }
  
  private Measure getMeasure( String id ) 
  {
    Measure m = measuresById.get(id);
    if (m == null) 
    {
      throw new IllegalStateException( "Reference to non-existent measure with ID: " + id );
    }
    return m;
  }
  
  private void buildGraph()
  {
    List<Measure> members = reportDefinition.getMeasureList();
    for (Measure m : members) {
      if (measuresById.containsKey(m.getId())) {
        throw new IllegalStateException( "Invalid report definition.  Duplicate measure IDs: " + m.getId() );
      }
      measuresById.put(m.getId(), m);
    }
    for ( Measure m : members ) 
    {
      // Registering the ID with a null dependency first gives a measure with no references an
      // empty entry, which findResolvable needs in order to pick it.
      addDependency(m.getId(), null);
      switch( m.getMeasureTypeEnum() )
      {
      case EXPRESSION:
        for ( String toRef : MdxBuilder2.extractMeasureRefs( m.getExpression() ) )
        {
          addDependency( m.getId(), getMeasure(toRef) );
        }
        break;
      case PCTOF:
      case PCTRSUM:
      case RANK:
      case RSUM:
      case TREND:
      case VALUE:
        String ref = m.getFormula();
        // Only a formula that is itself a measure reference creates a dependency; any other
        // formula leaves the measure a leaf.
        if ( MdxBuilder2.isMeasureRef(ref) ) 
        {
          addDependency( m.getId(), getMeasure( ref ) );
        }
        break;
      default:
        throw new IllegalStateException( "Unknown measure type: " + m.getMeasureTypeEnum() );
      }
    }
  }

  /**
   * Build a list of measures in an order such that all the measures
   * that a measure depends on are earlier in the list than it.
   */
  List<Measure> topologicalOrder() 
  {
    List<Measure> members = reportDefinition.getMeasureList();
    List<Measure> ordered = new ArrayList<Measure>();
    if ( members.size() == 0 ) 
    {
      // An empty report returns the measure list itself rather than the new list.
      return members;
    }
    // Example: X is an expression over Y and Z, both values, so the entries are X→{Y,Z}, Y→{} and
    // Z→{}. Y and Z are taken first, in either order, which empties X's map, so the result is [Y,
    // Z, X] or [Z, Y, X].
    while ( true ) {
      String id = findResolvable();
      if (id == null) {
        // Every remaining measure here waits on another remaining one, because references point
        // only to indexed measures, and that can only happen with a cycle.
        throw new IllegalStateException( "Unable to resolve measure dependencies in report.  Circular dependency?" );
      }
      dependencies.remove(id);
      removeDependency(id);
      ordered.add( measuresById.get(id) );
      // Stops once every indexed measure is placed; by then every entry has been removed from the
      // map.
      if (ordered.size() == measuresById.size() ) {
        return ordered;
      }
    }
  }
  
  private boolean dependsOnType( Measure m, Set<MeasureTypeEnum> types )
  {
    // Checks the measure's own type first, then recurses through its dependencies, so a matching
    // type anywhere below the measure counts.
    if ( types.contains( m.getMeasureTypeEnum() ) ) 
    {
      return true;
    }
    for ( Measure dep : dependencies.get( m.getId() ).values() ) {      
      if ( dependsOnType( dep, types ) ) 
      {
        return true;
      }
    }
    return false;
  }
  
  public boolean hasRunningOrRank()
  {
    Set<MeasureTypeEnum> targets = new HashSet<MeasureTypeEnum>();
    targets.add( MeasureTypeEnum.PCTRSUM );
    targets.add( MeasureTypeEnum.RSUM );
    targets.add( MeasureTypeEnum.RANK );
    
    // Only visible measures start the search, but dependsOnType follows their dependencies without
    // any visibility check.
    for ( Measure rm : reportDefinition.getVisibleMeasures() )
    {
      if ( dependsOnType( rm, targets ) ) {
        return true;
      }
    }
    return false;
  }  

  public boolean hasExpression()
  {
    Set<MeasureTypeEnum> targets = new HashSet<MeasureTypeEnum>();
    targets.add( MeasureTypeEnum.EXPRESSION );
    
    for ( Measure rm : reportDefinition.getVisibleMeasures() )
    {
      if ( dependsOnType( rm, targets ) ) {
        return true;
      }
    }
    return false;
  }  
  
  public boolean isDependentOnRanking( String target )
  {    
    // The string is looked up directly as a measure ID, as buildGraph does with formula
    // references. PCTOF counts here, unlike in hasRunningOrRank.
    if (!MdxBuilder2.isMeasureRef(target)) {
      return false;
    }
    Set<MeasureTypeEnum> targets = new HashSet<MeasureTypeEnum>();
    targets.add( MeasureTypeEnum.PCTOF );
    targets.add( MeasureTypeEnum.PCTRSUM );
    targets.add( MeasureTypeEnum.RSUM );
    targets.add( MeasureTypeEnum.RANK );
    
    if ( dependsOnType( measuresById.get(target), targets ) ) 
    {
      return true;
    }
    return false;
  }
  
  public boolean dependsOnTrend( Measure target )
  {
    Set<MeasureTypeEnum> targets = new HashSet<MeasureTypeEnum>();
    targets.add( MeasureTypeEnum.TREND );
    
    if ( dependsOnType( target, targets ) ) 
    {
      return true;
    }
    return false;
  }
  
  public boolean dependsOnRunningSum( Measure target )
  {
    Set<MeasureTypeEnum> targets = new HashSet<MeasureTypeEnum>();
    targets.add( MeasureTypeEnum.RSUM );
    targets.add( MeasureTypeEnum.PCTRSUM );
    
    if ( dependsOnType( target, targets ) ) 
    {
      return true;
    }
    return false;
  }
  
  public List<Measure> expandLeafMeasures( Measure target )
  {
    List<Measure> rtn = new ArrayList<Measure>();    
    // Rank-type measures are returned as themselves, and expressions and trends are replaced by
    // the leaves found under their dependencies. Any other type contributes nothing; for example,
    // an expression over a rank R and a value V yields [R].
    if (ReportHelper.isRankType( target )) {
      rtn.add( target );
    } else if (  
        (target.getMeasureTypeEnum() == MeasureTypeEnum.EXPRESSION) ||
        (target.getMeasureTypeEnum() == MeasureTypeEnum.TREND)
        ) {
      for ( Measure dep : dependencies.get( target.getId() ).values() ) {
        rtn.addAll( this.expandLeafMeasures(dep) );
      }
    }
    return rtn;
  }
  
  public List<Measure> getDependencies( Measure target, boolean squash )
  {
    // Example: with X→{Y} and Y→{}, both getDependencies(X, false) and getDependencies(X, true)
    // give [Y]. getDependencies(Y, false) gives [Y] too, because a measure with no dependencies,
    // or no entry, stands for itself.
    Map<String,Measure> depMap = dependencies.get( target.getId() );
    List<Measure> depList = new ArrayList<Measure>();
    if ((depMap != null) && (depMap.size() != 0)) {
      if (!squash) {
        for ( Measure m : depMap.values() ) {
          depList.add( m );
        }
      } else {
        for (Measure m : depMap.values()) {
          // Squashing recurses down to measures with no dependencies, so a leaf reached along two
          // paths is listed twice.
          depList.addAll( this.getDependencies( m, true ) );
        }
      }
    } else {
      depList.add( target );
    }
    return depList;
  }

}
