/*
 * Wraps the query callable in a FutureTask that keeps its QueryRequest: cancel stops the request
 * before it interrupts the running future, and done stamps the completion time.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains the Future for an asynchronous query.
 */
public class ReportTask extends FutureTask<ReportData> implements Serializable {

    private static final long serialVersionUID = 5234643692189952723L;


    static Log log = LogFactory.getLog( ReportTask.class );

    QueryRequest queryRequest;

    long finishTime;

    public ReportTask(Callable<ReportData> callback, QueryRequest queryRequest) {
        super(callback);
        this.queryRequest = queryRequest;
    }

    /**
     * Cancels the request itself before it cancels the future with interruption; returns
     * FutureTask's verdict.
     */
    public boolean cancel() {
        log.debug( "Cancelling: " + queryRequest.toString() );
        queryRequest.cancel();
        return super.cancel(true);
    }

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    @Override
    protected void done() {
        // FutureTask calls done on normal, failed or cancelled completion, so finishTime stays 0
        // until then.
        finishTime = System.currentTimeMillis();
        super.done();
    }

    public long getFinishTime() {
        return finishTime;
    }

}
