// Stand-in for the OLAP engine's mondrian.olap.CacheControl: cache flushing (the stand-in caches nothing).
package mondrian.olap;

public interface CacheControl {
    void flushSchemaCache();
}
