/*
 * Abstract base for controllers that run a saved report on behalf of a subscription. The
 * constructor first merges the subscription's stored parameters into the request parameters. It
 * then requires solution, path and action to be set, and loads the report from the repository.
 * getSchedules and getSubscription query the platform's ISubscriptionRepository using the current
 * session. Subclasses supply the name of the request parameter that carries the subscription name.
 */
package com.calrodor.analyzer.content.controller;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository.ISchedule;
import org.pentaho.platform.api.repository.ISubscribeContent;
import org.pentaho.platform.api.repository.ISubscription;
import org.pentaho.platform.api.repository.ISubscriptionRepository;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.solution.SimpleParameterSetter;
import org.pentaho.platform.repository.subscription.SubscriptionHelper;

public abstract class SubscriptionReportController extends ReportContentController {
	protected final String reportFormatParam = "report-format-type";
    protected String solution;
    protected String path;
    protected String action;

    public SubscriptionReportController(IParameterProvider parameters, IContentItem contentItem, OutputStream out) {
        super(parameters, contentItem, out);

        // This has to run before the solution/path/action reads below, so that with a subscription
        // those values come from the merged parameter set rather than only from the request.
        applySubscriptionParameters();

        solution = this.parameters.getStringParameter("solution", null);
        path = this.parameters.getStringParameter("path", null);
        action = this.parameters.getStringParameter("action", null);

        // A missing solution, path or action stops construction with an IllegalStateException that
        // carries no message.
        if (solution == null || path == null || action == null) throw new IllegalStateException();
        loadReportFromRepository();
    }

	/**
	 * Returns an empty list when no subscription repository is available, and throws when no
	 * subscription content exists for the report's action reference.
	 */
	protected List<ISchedule> getSchedules() {
		ISubscriptionRepository subscriptionRepository = PentahoSystem.get(ISubscriptionRepository.class,
				appContext.getSession());
		if (subscriptionRepository == null)
			return new ArrayList<ISchedule>();
		String actionStr = ActionInfo.buildSolutionPath(solution, path, action);
		ISubscribeContent content = subscriptionRepository.getContentByActionReference(actionStr);
		if (content == null)
			throw new IllegalStateException("Unable to find subscription content for: " + actionStr);
		return content.getSchedules();
	}

	/**
	 * Returns null when the subscription parameter is absent or empty. A non-empty name that the
	 * repository cannot find raises IllegalStateException instead.
	 */
	protected ISubscription getSubscription() {
		ISubscription subscription = null;
		String subscriptionName = this.parameters.getStringParameter(getSubscriptionParamName(), null);
		if (!StringUtils.isEmpty(subscriptionName)) {
			subscription = PentahoSystem.get(ISubscriptionRepository.class, appContext.getSession()).getSubscription(
					subscriptionName, appContext.getSession());
			if (subscription == null)
				throw new IllegalStateException("Unable to find subscription: " + subscriptionName);
		}
		return subscription;
	}

    /**
     * Builds a parameter setter in layers: the subscription content's parameters, then
     * solution/path/action parsed from its action reference, then the subscription's own
     * parameters, then every request parameter. The setter then replaces this.parameters. Without
     * a subscription name, the parameters are left unchanged.
     */
    protected void applySubscriptionParameters() {
        String subscriptionName = this.parameters.getStringParameter(getSubscriptionParamName(), null);
        
        if (!StringUtils.isEmpty(subscriptionName)) {
            ISubscribeContent subscriptionContent = getSubscription().getContent();
            Map contentParams = subscriptionContent.getParameters();
            SimpleParameterSetter pSetter = new SimpleParameterSetter();
            pSetter.setParameters(contentParams);
            ActionInfo actionInfo = ActionInfo.parseActionString(subscriptionContent.getActionReference());
            pSetter.setParameter("solution", actionInfo.getSolutionName());
            pSetter.setParameter("path", actionInfo.getPath());
            pSetter.setParameter("action", actionInfo.getActionName());
            SubscriptionHelper.getSubscriptionParameters(subscriptionName, pSetter, appContext.getSession());
            // Request values are copied last, so a request parameter with the same name as an
            // earlier layer is the one written last.
            Iterator parameterNames = this.parameters.getParameterNames();
            while (parameterNames.hasNext()) {
                String parameterName = (String) parameterNames.next();
                pSetter.setParameter(parameterName, (Object) this.parameters.getParameter(parameterName));
            }
            this.parameters = pSetter;
        }
    }

    /**
     * Called from the superclass constructor path through applySubscriptionParameters, so an
     * implementation runs before subclass field initializers and must not rely on them.
     */
    abstract String getSubscriptionParamName();
}
