/*
 * Method interceptor that runs the intercepted call, measures its wall-clock time in milliseconds
 * and logs the class, the method and the duration at info level.
 */
package com.calrodor.analyzer.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimingInterceptor implements Serializable, MethodInterceptor {
  
  private static final long serialVersionUID = -5166220363114648250L;

  protected final Log log = LogFactory.getLog(getClass());

  /**
   * A call that throws skips the log line, because the exception leaves before timeEnd is read;
   * the class name is the target's runtime class.
   */
  public Object invoke(final MethodInvocation invocation) throws Throwable {
    final Method m = invocation.getMethod();
    final String className = invocation.getThis().getClass().getName();
    final String methodName = m.getName();
    final long timeBegin = Calendar.getInstance().getTimeInMillis();

    // Proceed
    Object ret = invocation.proceed();

    final long timeEnd = Calendar.getInstance().getTimeInMillis();

    long diff = timeEnd - timeBegin;
    this.log.info("Completed " + className + ":" + methodName + " in " + diff + " ms");

    return ret;
  }

}
