// Stand-in for the OLAP engine's mondrian.olap.fun.ParenthesesFunDef: the "( )" function (only constructed, never evaluated).
package mondrian.olap.fun;

import mondrian.olap.FunDef;

public class ParenthesesFunDef implements FunDef {
    private final int argType;

    public ParenthesesFunDef(int argType) {
        this.argType = argType;
    }
}
