/*
 * Runs report and member-list queries on a bounded thread pool and tracks each submission in a map
 * keyed by request ID, so a caller can start work and later poll, block on or cancel it by key.
 * runReport and getMembers build a QueryRequest on the calling thread and wrap the work in a
 * Callable that installs the request's session on the worker thread; createAndExecuteFuture then
 * registers the task and submits it. get removes an entry when it delivers a failure, and a result
 * unless told to keep it, while finished entries nobody retrieves are swept by cleanupFutureMap on
 * later submissions. reportManager and appContext must be set through their setters before any
 * request runs.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ReportService;

/** 
 * Manages report request and returning report data as well as managing report request lifecycle. 
 *
 */
public class ReportRequestService implements Serializable {
	
	private static final long serialVersionUID = 1795687283078096566L;
	
	ReportService reportManager;
	AppContext appContext;
	
	static Log log = LogFactory.getLog(ReportRequestService.class);
	
	/**
	 * Starting at zero makes the first submission always sweep.
	 */
	private long lastCleanupMillis = 0;
	/**
	 * A ConcurrentHashMap, so submissions, sweeps and cancels can iterate and remove entries
	 * concurrently without ConcurrentModificationException.
	 */
	private Map<String, ReportTask> futures;
	private ThreadPoolExecutor executor;		
	
	private int resultCleanupSec;
	private int resultExpireSec;
		
	public ReportRequestService(
				int queueCapacity, 
				int corePoolSize, 
				int maxPoolSize, 
				int keepAliveSec, 
				int resultExpireSec, 
				int resultCleanupSec) {
		
		this.resultExpireSec = resultExpireSec;
		this.resultCleanupSec = resultCleanupSec;
		futures = new ConcurrentHashMap<String, ReportTask>();
		reconfigure(queueCapacity, corePoolSize, maxPoolSize, keepAliveSec);
	}
	
	/** Re-configures underlying thread pool */
	public void reconfigure(int queueCapacity, int corePoolSize, int maxPoolSize, int keepAliveSec) {
		// Bounded queue: once it holds queueCapacity tasks and maxPoolSize threads are busy,
		// execute throws RejectedExecutionException under the default handler.
		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
		
		ThreadFactory threadFactory = new ThreadFactory() {
			
			private AtomicInteger counter = new AtomicInteger();
			@Override
			public Thread newThread(Runnable runnable) {
				// create a daemon thread for every request thread
				Thread t = new Thread(runnable);
				// Daemon threads keep a pending report from holding the JVM open at exit.
				t.setDaemon(true);
				t.setName("Analyzer ReportRequestService-" + counter.incrementAndGet());
				return t;
			}	
		};
		
		// The field points to the new pool before the old one is shut down, so new submissions go
		// to the new pool while tasks already queued on the old one still run.
		ThreadPoolExecutor previous = executor;
		executor = new ThreadPoolExecutor(
				corePoolSize, 
				maxPoolSize, 
				keepAliveSec, 
				TimeUnit.SECONDS, 
				queue, 
				threadFactory);
		if (previous != null) {
			previous.shutdown();
		}
		
	}
	
	public void setReportManager(ReportService reportManager) {
		this.reportManager = reportManager;
	}

	public boolean cancel(String requestKey) {
		// Unknown keys, including ones already removed by get, a sweep or an earlier cancel, raise
		// IllegalStateException rather than returning false.
		ReportTask future = futures.get(requestKey);
		if (future == null) {
			String msg = "Unable to find report with request key: " + requestKey;
			log.debug(msg);
			throw new IllegalStateException(msg);
		}
		
		if (future != null) {
			// Removed before cancelling, so a later get for this key throws IllegalStateException
			// instead of ReportCancelledException.
			futures.remove(requestKey);
			return future.cancel();
		} else {
			return false;
		}
	}
	public ReportData get(String requestKey) {
		return get(requestKey, -1);
	}
	
	public ReportData get(String requestKey, int timeoutSec) {
		return get(requestKey, timeoutSec, true);
	}
	
	/**
	 * A timeout returns null and keeps the entry so the caller can poll again; interruption,
	 * cancellation and failure remove it before throwing.
	 */
	public ReportData get(String requestKey, int timeoutSec, boolean removeFromFutures) {
		
		ReportTask future = futures.get(requestKey);
		if (future == null) {
			String msg = "Unable to find report with request key: " + requestKey;
			log.debug(msg);
			throw new IllegalStateException(msg);
		}
		
		QueryRequest request = future.getQueryRequest();
		
		ReportData result = null;		
		try {
			// Only exactly -1 waits without limit; any other value, including 0, is passed as a
			// timeout.
			if (timeoutSec == -1) {
				result = future.get();	
			} else {
				result = future.get(timeoutSec, TimeUnit.SECONDS);
			}
		} catch (TimeoutException e) {
			log.debug("TimeoutException: " + request.toString());
			return null;
		} catch (InterruptedException e) {
			futures.remove(requestKey);
			log.debug("InterruptedException: " + request.toString());
			throw new ReportCancelledException(future.getQueryRequest());
		} catch (CancellationException e) {
			futures.remove(requestKey);
			log.debug("CancellationException: " + request.toString());
			throw new ReportCancelledException(future.getQueryRequest());
		} catch (ExecutionException e) {
			futures.remove(requestKey);
			// An ExecutionException from a task marked cancelled is still reported as
			// cancellation, not failure.
			if (future.isCancelled()) {
				log.debug("ExecutionException: " + request.toString());
				throw new ReportCancelledException(future.getQueryRequest());
			} else {
				log.debug("ExecutionException: " + request.toString(), e);
				
				//expose underlying Report{Processing,Failure,}Exception
				if (e.getCause() instanceof ReportFailureException) {
					throw (ReportFailureException) e.getCause();					
				} else if (e.getCause() instanceof ReportProcessingException) {
					throw (ReportProcessingException) e.getCause();
				} else if (e.getCause() instanceof ReportCancelledException) {
					throw (ReportCancelledException) e.getCause();
				} else if (e.getCause() instanceof ReportException) {
					throw (ReportException) e.getCause();
				} else {
					throw new RuntimeException(e);					
				}
			}
		}
		
		// result should not be null... Exceptions thrown above
		assert result != null;
		
		// A kept entry can be read again, but stays in the map until a later get or a sweep
		// removes it.
		if (removeFromFutures) {
			futures.remove(requestKey);
		}

		return result;
	}
	
	/** Immediately executes request in synchronously. */
	public ReportData runReportSync(OlapConnection conn, ReportModel reportFactory) {
		// Runs on the caller's thread with no map entry, so it cannot be polled or cancelled by
		// key.
		QueryRequest request = reportManager.createReportRequest(conn, reportFactory);
		return reportManager.runReport(request);
	}
	
	/** Validates specified expression - expected to be a calculated member expression */
	public String validateCalculatedMeasure(OlapConnection conn, ReportModel model, String expression) {
		return reportManager.validateCalculatedMeasure(conn, model, expression);
	}
	
	/** Asynchronously executes request in background. A future object is stored in the futures map.
	 * The caller is expected to 'get' the results 'soon' in order to remove the completed future from the futures map. */
	public String runReport(OlapConnection conn, ReportModel reportFactory) {
		
		final QueryRequest request = reportManager.createReportRequest(conn, reportFactory);
		
		Callable<ReportData> callableTask = new Callable<ReportData>() {
			
			@Override
			public ReportData call() throws Exception {
				
				// Pooled threads serve many sessions, so each task installs its own request's
				// session before running.
				appContext.setSession(request.getSession());
				
				try {
					return reportManager.runReport(request);
				} finally {
					// just logging.  Thread.interrupted() also resets interrupt flag.
					if (Thread.interrupted()) {
						log.info("Cancel Complete: " + request.toString());
					}
				}
			}
		};
		
		return createAndExecuteFuture(callableTask, request);
	}
	
	private String createAndExecuteFuture(Callable<ReportData> callableTask, QueryRequest request) {
		// Registered before execute, so a get issued right after submission finds the key even if
		// the task has not started.
		ReportTask future = new ReportTask(callableTask, request);
		String requestKey = request.getID();
		futures.put(requestKey, future);
		
		cleanupFutureMap();
		
		try {
			executor.execute(future);
		} catch (RejectedExecutionException e) {
			// The two-argument remove drops the entry only if it still maps to this task, leaving
			// alone any task that replaced it under the same key.
			futures.remove(requestKey, future);
			throw e;
		}
		return requestKey;
	}

	
	public String getMembers(OlapConnection conn, ReportModel model, final String filterString, final boolean includeAll) {
		
		// create request
		final QueryRequest request = reportManager.createReportRequest(conn, model); 
		
		// create copies of any local vars referenced
		final String filterCopy = filterString;
		final boolean flagCopy = includeAll;
		// Read on the caller's thread, with 200 passed as the fallback value.
		final int maxCount = appContext.getIntProperty("filter.members.max.count", 200);
		
		Callable<ReportData> callableTask = new Callable<ReportData>() {

			@Override
			public ReportData call() throws Exception {
				appContext.setSession(request.getSession());
				try {
					return reportManager.getMembers(request, filterCopy, flagCopy, false, maxCount );
				} finally {
					// just logging.  Thread.interrupted() also resets the flag
					if (Thread.interrupted()) {
						log.info("Cancel Complete: " + request.toString());
					}	
				}
			}
		};
		
		return createAndExecuteFuture(callableTask, request);
	}
	


	/** Remove completed requests that are expired. See resultExpireSec. */
	private void cleanupFutureMap() {
		
		long nowMillis = System.currentTimeMillis(); 
		// Throttles sweeps to one per resultCleanupSec; e.g. with 60 and 300, a task finished 301
		// seconds ago goes at the first submission at least 60 seconds after the previous sweep.
		if (nowMillis - lastCleanupMillis > (resultCleanupSec*1000) ) {
			Iterator<Map.Entry<String, ReportTask>> iter = futures.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ReportTask> next = iter.next();
				ReportTask task = next.getValue();
				// Only done tasks are removed; queued or running ones stay regardless of age.
				if (task.isDone() && (nowMillis - task.getFinishTime()) > (resultExpireSec*1000)) {
					log.debug("Remove expired result:" + task.getQueryRequest().toString());
					iter.remove();
				}
			}
			lastCleanupMillis = nowMillis;
		}
	}
	
	public void cancel(OlapConnection conn) {
		
		Iterator<Map.Entry<String, ReportTask>> iter = futures.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ReportTask> next = iter.next();
			ReportTask task = next.getValue();
			OlapConnection reqconn = task.getQueryRequest().getOlapSource();
		
			if (reqconn != null) {  
				// if the olap connections are equivalent cancel
				if (conn.getCatalog().equals(reqconn.getCatalog())) {
					// Entries stay in the map until a get or a sweep removes them.
					task.cancel();
				}
			}
		}
	}

	public void shutdown(int timeout) {
		
		Iterator<Map.Entry<String, ReportTask>> iter = futures.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ReportTask> next = iter.next();
			ReportTask task = next.getValue();
			// Every tracked task, finished ones included, is cancelled before the pool stops
			// accepting work.
			task.cancel();
		}
		
		executor.shutdown();
	}

	public void setCVAppContext(AppContext appContext) {
		this.appContext = appContext;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Copied to a local so all three counts come from the same pool even if reconfigure swaps
		// the field meanwhile.
		ThreadPoolExecutor ex = executor;
		sb.append(ReportRequestService.class.getName() + " | ");
		sb.append("total task:" + ex.getTaskCount() + " | ");
		sb.append("active task:" + ex.getActiveCount() + " | ");
		sb.append("completed task:" + ex.getCompletedTaskCount());
		return sb.toString();
	}	

	/** When a new request is submitted, if clean up interval has elapsed, then perform clean up of prior abandoned requests. */
	@ManagedAttribute(description="When a new request is submitted, if clean up interval has elapsed, then perform clean up of prior abandoned requests.")
	public int getResultCleanupSec() {
		return resultCleanupSec;
	}
	public void setResultCleanupSec(int resultCleanupSec) {
		this.resultCleanupSec = resultCleanupSec;
	}

	/** A request is considered abandoned when it is completed/done and no one has retrieved it's results. */
	@ManagedAttribute(description="A request is considered abandoned when it is completed/done and no one has retrieved it's results.")
	public int getResultExpireSec() {
		return resultExpireSec;
	}
	public void setResultExpireSec(int resultExpireSec) {
		this.resultExpireSec = resultExpireSec;
	}

	/**
	 * These managed getters read the current executor, so after reconfigure they describe only the
	 * new pool.
	 */
	@ManagedAttribute
	public int getActiveCount() {
		return executor.getActiveCount();
	}
	
	@ManagedAttribute
	public int getCorePoolSize() {
		return executor.getCorePoolSize();
	}

	@ManagedAttribute
	public int getLargestPoolSize() {
		return executor.getLargestPoolSize();
	}

	@ManagedAttribute
	public int getMaximumPoolSize() {
		return executor.getMaximumPoolSize();
	}

	@ManagedAttribute
	public long getKeepAliveTimeSec() {
		return executor.getKeepAliveTime(TimeUnit.SECONDS);
	}
	

	@ManagedAttribute
	public int getPoolSize() {
		return executor.getPoolSize();
	}
	
	@ManagedAttribute(description="Total number of requests that have been processed.")
	public long getTaskCount() {
		return executor.getTaskCount();
	}
	
	@ManagedAttribute
	public long getQueueSize() {
		return executor.getQueue().size();
	}
	

	@ManagedAttribute
	public long getQueueRemainingCapacity() {
		return executor.getQueue().remainingCapacity();
	}
	
	@ManagedAttribute(description="Size of request ID to future task map.  Should be equals to activeCount + queueSize")
	public long getFuturesMapSize() {
		return futures.size();
	}
}
