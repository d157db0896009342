// Stand-in for the OLAP engine's mondrian.olap.fun.CustomizedFunctionTable: a restricted function table (only constructed).
package mondrian.olap.fun;

import java.util.Set;

import mondrian.olap.FunDef;

public class CustomizedFunctionTable {
    private final Set<String> reservedWords;
    private final Set<FunDef> funDefs;

    public CustomizedFunctionTable(Set<String> reservedWords, Set<FunDef> funDefs) {
        this.reservedWords = reservedWords;
        this.funDefs = funDefs;
    }

    public void init() {
    }
}
