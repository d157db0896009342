/*
 * Serves the subscription editor page and saves subscriptions to the platform subscription
 * repository. Both render methods build the same HTML template from views/schedule.html, filling
 * in schedule options, the escaped solution, path and action, and an SMTP-dependent style, then
 * localizing it. renderEditSubscription additionally injects a JavaScript editSubscription call
 * that preselects the stored values. save validates the name, creates or updates a subscription
 * bound to the report's subscribe content, attaches the chosen schedule and reports the outcome
 * through ErrorController dialogs. The subscription being edited is found through the inherited
 * getSubscription, keyed by the parameter name this class supplies.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.schema.report.ReportFormatType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository.ISchedule;
import org.pentaho.platform.api.repository.ISubscribeContent;
import org.pentaho.platform.api.repository.ISubscription;
import org.pentaho.platform.api.repository.ISubscriptionRepository;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.repository.subscription.Subscription;
import org.pentaho.platform.util.UUIDUtil;

/**
 * Controller for interacting with the subscription editor UI. Main responsibilities include
 * - Render the editor
 * - Render dialog to edit an existing subscription
 * - Save a new edited subscription
 */
public class SubscriptionEditor extends SubscriptionReportController implements Serializable {

  private static final long serialVersionUID = -1761968090419394802L;

  
  public SubscriptionEditor(IParameterProvider pathProvider, IContentItem contentItem, OutputStream out) {
    super(pathProvider, contentItem, out);
  }

  public void renderEditor() throws java.io.IOException {
    String strSubscription = buildEditorTemplate();
    writeString(out,strSubscription);
  }

  /**
   * The injected call has the form
   * editSubscription('id','title','destination',formatIndex,scheduleIndex). Title and destination
   * are JavaScript-escaped because they sit inside single-quoted literals.
   */
  public void renderEditSubscription() throws java.io.IOException {
    String strSubscription = buildEditorTemplate();

    ISubscription subscription = getSubscription();
    assert (subscription != null);

    StringBuffer jsCall = new StringBuffer();
    jsCall.append("editSubscription(");
    jsCall.append("'"+subscription.getId()+"',");
    jsCall.append("'"+StringEscapeUtils.escapeJavaScript(subscription.getTitle())+"',");
    jsCall.append("'"+StringEscapeUtils.escapeJavaScript(subscription.getDestination())+"',");
    
    int type =0;
    // Format index mapping is PDF 0, EXCEL 1 and CSV 2. It stays 0 when the subscription parameter
    // is absent, when no format is stored, or for any other format. The stored value is the enum
    // name written by save, which is why valueOf is used here.
    if(parameters.hasParameter(getSubscriptionParamName())){
      // figure out our selected type
      Object typeObj = getSubscription().getParameters().get("report-format-type");
      if(typeObj != null){
        ReportFormatType t = ReportFormatType.valueOf((String)typeObj);
        if(t.equals(ReportFormatType.PDF)){
          type=0;
        }
        else if(t.equals(ReportFormatType.EXCEL)){
          type=1;
        }
        else if(t.equals(ReportFormatType.CSV)){
          type=2;
        }
      }
    }
    jsCall.append(type+",");
    
    String selectedScheduleId = null;
    // Only the first attached schedule is considered when preselecting.
    if (subscription.getSchedules().size() > 0) {
      selectedScheduleId = ((ISchedule) subscription.getSchedules().get(0)).getId();
    }
    
    // figure out our current subscriptions selected index
    List<ISchedule> schedules = this.getSchedules();
    // Finds the position of the selected schedule in the same list used to build the options. For
    // example, with schedules s1, s2, s3 and s2 attached, the index is 1. With no attached
    // schedule the id is null, nothing matches, and the index falls back to 0.
    int scheduleIndex=0;
    for(;scheduleIndex<schedules.size();scheduleIndex++){
      if(schedules.get(scheduleIndex).getId().equals(selectedScheduleId)){
        break;  // found at currentIndex
      }
    }
    if(scheduleIndex>=schedules.size()){
      // Not found, select the first schedule
      scheduleIndex = 0;
    }
    jsCall.append(scheduleIndex+");");
    
    // The call replaces a commented-out placeholder, so the template stays valid script when no
    // edit is injected.
    strSubscription = strSubscription.replace("// ${editSubscription}", jsCall.toString());

    writeString(out,strSubscription);
    
  }

  private String buildEditorTemplate() throws UnsupportedEncodingException {
    String strSubscription = appContext.getResLoader().getResourceAsString(AnalyzerContentGenerator.class, "views/schedule.html");

    // Only the exact value "true" switches to the uncompressed script files; any other value keeps
    // the defaults.
    String debug = parameters.getStringParameter("debug", "false");
    if (debug.equals("true")) {
      strSubscription = strSubscription.replace("dojo-all.js", "dojo-all.js.uncompressed.js");
      strSubscription = strSubscription.replace("scripts/cv/common.js", "scripts/cv/common.js.uncompressed.js");
    }
    List<ISchedule> schedules = getSchedules();

    StringBuffer scheduleXml = new StringBuffer();
    // Each schedule becomes an option whose value is the schedule id, in getSchedules order, which
    // renderEditSubscription relies on for its index.
    for (ISchedule subscriptionSchedule : schedules) {
      scheduleXml.append("<option value=\"");
      scheduleXml.append(subscriptionSchedule.getId());
      scheduleXml.append("\">").append(subscriptionSchedule.getTitle());
      scheduleXml.append("</option>");
    }
    strSubscription = strSubscription.replace("${schedules}",scheduleXml.toString())
        .replace("${solution}", StringEscapeUtils.escapeHtml(solution))
        .replace("${path}", StringEscapeUtils.escapeHtml(path))
        .replace("${action}", StringEscapeUtils.escapeHtml(action));
    // An empty SMTP host setting hides the email-related markup with an inline display:none style;
    // otherwise the placeholder is removed.
    if (StringUtils.isEmpty(PentahoSystem.getSystemSetting("smtp-email/email_config.xml", "mail.smtp.host", ""))) {
      strSubscription = strSubscription.replace("${emailSMTPNotSet}", "style=\"display:none;\"");
    } else {
      strSubscription = strSubscription.replace("${emailSMTPNotSet}", "");
    }
    
    // Localization runs last, so it also covers text brought in by the earlier substitutions.
    strSubscription = localizationService.translateTemplate(strSubscription);
    
    return strSubscription;
  }
  
  public void save() throws java.io.IOException {

    // grab all the data and save it into ISchedule object
    String destination = parameters.getStringParameter("destination", null);
    String reportPath = ActionInfo.buildSolutionPath(solution, path, action);

    String scheduleId = parameters.getStringParameter("schedule-id", null);
    // The format defaults to "PDF" when the request omits report-format-type.
    ReportFormatType reportFormatType = ReportFormatType.fromValue(parameters.getStringParameter("report-format-type", "PDF"));
    String subscriptionName = parameters.getStringParameter("subscription-name", null);

    // An empty or missing name shows an error dialog and stops before touching the repository.
    if (StringUtils.isEmpty(subscriptionName)) {
      ErrorController errorController = new ErrorController(parameters, contentItem, out);
      errorController.showError("Error", localizationService.getString("SubscriptionNameEmpty"), true);
      return;
    }
    // Check to see if this subscription is already in the database
    // if something is returned, then it exists and we can treat this as an edit
    ISubscriptionRepository subRepo = PentahoSystem.get(ISubscriptionRepository.class, appContext.getSession());

    // a new subscription needs a name that is unique for this user and content
    ISubscription subscription = getSubscription();
    // Only a new subscription must have a name unique for this user and report path; an edit may
    // keep or reuse its name.
    if (subscription == null && !subRepo.checkUniqueSubscriptionName(subscriptionName, appContext.getSession().getName(), reportPath)) {
      ErrorController errorController = new ErrorController(parameters, contentItem, out);
      errorController.showError("Error",
          localizationService.getString("SubscriptionAlreadyExists", subscriptionName), true);
      return;
    }

    // first get the IContent for the report that this subscription is bound to
    ISubscribeContent subContent = subRepo.getContentByActionReference(reportPath);
    // Every subscription must be bound to the report's subscribe content; if none is registered
    // for the path, saving fails with an exception instead of a dialog.
    if (subContent == null) {
      throw new IllegalStateException("Unable to find subscription content for: " + reportPath);
    }
    if (subscription == null) {
      // now we can construct subscription
      String subId = UUIDUtil.getUUIDAsString();
      subscription = new Subscription(subId, appContext.getSession().getName(), subscriptionName, subContent, destination, 1);
    } else {
      subscription.setTitle(subscriptionName);
      subscription.setDestination(destination);
      subscription.getSchedules().clear();
    }
    // store our report format type
    subscription.getParameters().put("report-format-type", reportFormatType.name());
    
    // attach the selected schedule
    Iterator<ISchedule> iter = ((List<ISchedule>) (List) subRepo.getSchedules()).iterator();
    ISchedule schedule = null;
    // Every repository schedule whose id equals the requested one is attached. If the id is
    // missing or matches nothing, the subscription is saved with no schedule.
    while (iter.hasNext()) {
      ISchedule current = iter.next();
      if (current.getId().equals(scheduleId)) {
        schedule = current;
        subscription.addSchedule(schedule);
      }
    }

    // The repository's boolean result alone decides between the success and failure dialogs.
    boolean successful = subRepo.addSubscription(subscription);

    if (successful) {
      // open the alert box
      ErrorController errorController = new ErrorController(parameters, contentItem, out);
      errorController.showInformation("Success", localizationService.getString("SubscriptionSaved"));
    } else {
      ErrorController errorController = new ErrorController(parameters, contentItem, out);
      errorController.showError("Error", localizationService.getString("SubscriptionSaveFailed"), true);
    }
  }
  
  @Override
  String getSubscriptionParamName() {
    return "subscription-id";
  }

}
