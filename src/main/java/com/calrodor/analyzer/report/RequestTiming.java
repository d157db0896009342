/*
 * Records wall-clock timestamps in milliseconds for the stages of one report request, and turns
 * them into per-stage durations and a one-line summary. Each mark method stores the current time
 * for its stage, replacing any earlier mark, and 0 means the stage was never marked. Each duration
 * subtracts the mark of the stage before it, so marks need this order: start, cache access, axis
 * setup, MDX generation, parsing, execution, sorting, rendering.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class RequestTiming implements Serializable {
    private static final long serialVersionUID = -4287965275834334002L;

    private String requestId;
    /**
     * Stays a run-report action until setType changes it.
     */
    private ReportModel.Action type = ReportModel.Action.RUN_REPORT;
    private long start;
    private long setupAxisTime;
    private long mdxGeneratedTime;
    private long parsedTime;
    private long executedTime;
    private long sortedTime;
    private long renderedTime;
    private long cancelledTime;
    private long cacheAccessTime;
    /**
     * Set only by markCacheAccess, together with the cache access time.
     */
    private boolean cacheHit = false;

    public void markCancelled() {
        cancelledTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markExecuted() {
        executedTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markMdxGenerated() {
        mdxGeneratedTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markParsed() {
        parsedTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markRendered() {
        renderedTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markCacheAccess(final boolean hit) {
        cacheAccessTime = Calendar.getInstance().getTimeInMillis();
        cacheHit = hit;
    }

    public void markSetupAxis() {
        setupAxisTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markSorted() {
        sortedTime = Calendar.getInstance().getTimeInMillis();
    }

    public void markStarted() {
        start = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Measured from the start mark, so markStarted must be called first.
     */
    public long getCacheAccessDuration() {
        if (cacheAccessTime == 0) {
            return 0;
        }
        return cacheAccessTime - start;
    }

    /**
     * Counts from the cache access when one was marked, otherwise from the start. Example: start
     * 1000, cache access 1010 and setup 1030 give 20.
     */
    public long getSetupAxisDuration() {
        if (setupAxisTime == 0) {
            return 0;
        }
        if (cacheAccessTime != 0) {
            return setupAxisTime - cacheAccessTime;
        }
        return setupAxisTime - start;
    }

    public long getMdxDuration() {
        if (mdxGeneratedTime == 0) {
            return 0;
        }
        return mdxGeneratedTime - setupAxisTime;
    }

    public long getParseDuration() {
        if (parsedTime == 0) {
            return 0;
        }
        return parsedTime - mdxGeneratedTime;
    }

    public long getExecutionDuration() {
        if (executedTime == 0) {
            return 0;
        }
        return executedTime - parsedTime;
    }

    /**
     * When no execution was marked, as after a cache hit, sorting is measured from the cache
     * access instead.
     */
    public long getSortDuration() {
        if (sortedTime == 0) {
            return 0;
        }
        if (executedTime != 0) {
            return sortedTime - executedTime;
        }
        return sortedTime - cacheAccessTime;
    }

    public long getRenderDuration() {
        if (renderedTime == 0) {
            return 0;
        }
        return renderedTime - sortedTime;
    }

    public boolean isCacheHit() {
        return cacheHit;
    }

    /**
     * Uses the latest stage that was marked, checking from rendering backward; cancellation never
     * counts toward the total.
     */
    public long getTotalDuration() {
        if (renderedTime != 0) {
            return renderedTime - start;
        }
        if (sortedTime != 0) {
            return sortedTime - start;
        }
        if (executedTime != 0) {
            return executedTime - start;
        }
        if (parsedTime != 0) {
            return parsedTime - start;
        }
        if (mdxGeneratedTime != 0) {
            return mdxGeneratedTime - start;
        }
        if (setupAxisTime != 0) {
            return setupAxisTime - start;
        }
        if (cacheAccessTime != 0) {
            return cacheAccessTime - start;
        }
        return 0;
    }

    /**
     * Lists only the stages that were marked. Start and cancellation appear as a time of day in
     * the default locale's format, and the other stages as durations in milliseconds.
     */
    @Override
    public String toString() {
        Date date = new Date();
        DateFormat fmt = DateFormat.getTimeInstance();

        StringBuffer buf = new StringBuffer();
        buf.append("Request ID: ");
        buf.append(requestId);
        buf.append(" - ");
        buf.append(type);


        if (start != 0) {
            buf.append(" ****** Started: ");
            date.setTime(start);
            buf.append(fmt.format(date));
        }

        if (cacheAccessTime != 0) {
            buf.append(" ****** CacheAccess: ");
            buf.append(getCacheAccessDuration());
            buf.append("ms");
            buf.append(cacheHit ? " (HIT)" : " (MISS)");
        }

        if (setupAxisTime != 0) {
            buf.append(" ****** SetupAxis: ");
            buf.append(getSetupAxisDuration());
            buf.append("ms");
        }
        if (mdxGeneratedTime != 0) {
            buf.append(" ****** GeneratedMDX: ");
            buf.append(getMdxDuration());
            buf.append("ms");
        }

        if (parsedTime != 0) {
            buf.append(" ****** ParsedMondrian: ");
            buf.append(getParseDuration());
            buf.append("ms");
        }

        if (executedTime != 0) {
            buf.append(" ****** ExecutedMondrian: ");
            buf.append(getExecutionDuration());
            buf.append("ms");
        }

        if (sortedTime != 0) {
            buf.append(" ****** Sorted: ");
            buf.append(getSortDuration());
            buf.append("ms");
        }

        if (renderedTime != 0) {
            buf.append(" ****** Rendered: ");
            buf.append(getRenderDuration());
            buf.append("ms");
        }

        buf.append(" ****** Total: ");

        buf.append(getTotalDuration());
        buf.append("ms");
        if (cancelledTime != 0) {
            date.setTime(cancelledTime);
            buf.append(" ****** Cancelled: ");
            buf.append(fmt.format(date));
        }

        return buf.toString();
    }

    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public ReportModel.Action getType() {
        return type;
    }

    public void setType(final ReportModel.Action type) {
        this.type = type;
    }

    public String getRequestId() {
        return requestId;
    }

}
