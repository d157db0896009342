/*
 * Drives the plug-in's /schedule route through HostSupport.serve, putting the command, solution
 * "public", an empty path and the saved report's name at the front of every request. The test
 * checks both the page the route returns and the subscription it leaves in the
 * SimpleSubscriptionRepository that PentahoSystem holds. Editing needs the id the save stored, so
 * the save must come first, and the repository is looked up again after each call.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;

import org.junit.Test;
import org.pentaho.platform.api.repository.ISchedule;
import org.pentaho.platform.api.repository.ISubscription;
import org.pentaho.platform.api.repository.ISubscriptionRepository;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.repository.subscription.SimpleSubscriptionRepository;

public class SubscriptionEditorTest {
  private static final String REPORT = "Sales by Region.xanalyzer";

  /**
   * Puts the 8 fixed entries first and then the caller's pairs. For example, schedule("edit",
   * "subscription-id", id) gives 10 strings, which serve reads as key and value in turn, so
   * keyValues must have an even length.
   */
  private static String schedule(String command, String... keyValues) throws Exception {
    String[] all = new String[keyValues.length + 8];
    System.arraycopy(new String[] { "command", command, "solution", "public", "path", "", "action", REPORT }, 0, all, 0, 8);
    System.arraycopy(keyValues, 0, all, 8, keyValues.length);
    return HostSupport.serve("/schedule", all);
  }

  /**
   * Returns the first stored subscription with that title, or null. The cast throws
   * ClassCastException if another kind of repository is registered.
   */
  private static ISubscription stored(String title) {
    for (ISubscription s : ((SimpleSubscriptionRepository) PentahoSystem.get(ISubscriptionRepository.class, null)).getSubscriptions()) {
      if (s.getTitle().equals(title)) {
        return s;
      }
    }
    return null;
  }

  @Test
  public void schedulesTheSavedReportAndEditsTheStoredSubscription() throws Exception {
    String editor = schedule("new");
    assertTrue(editor, editor.contains("<option value=\"daily\">Daily</option>") && editor.contains("value=\"" + REPORT + "\""));

    String saved = schedule("save", "subscription-name", "Sales weekly", "destination", "boss@example.com", "schedule-id", "daily",
        "report-format-type", "CSV");
    assertTrue(saved, saved.contains("showInformation(\"Success\",\"The schedule was saved.\")"));
    ISubscription subscription = stored("Sales weekly");
    // The action reference joins the solution and the action with "/"; the path is empty here.
    assertEquals("public/" + REPORT, subscription.getContent().getActionReference());
    assertEquals("daily", ((ISchedule) subscription.getSchedules().get(0)).getId());
    assertEquals("CSV", subscription.getParameters().get("report-format-type"));

    String edit = schedule("edit", "subscription-id", subscription.getId());
    assertTrue(edit, edit.contains("editSubscription('" + subscription.getId() + "','Sales weekly','boss@example.com',2,0);"));
  }

  @Test
  public void anUnknownCommandOrASaveWithoutNameFails() throws Exception {
    // An unknown command gives the message HTML-escaped, with the spaces and the colon written as
    // entities.
    assertTrue(schedule("remove").contains("Unknown&nbsp;command&#x3a;&nbsp;remove"));
    // A save with no subscription-name gets its own error script and not the success message.
    assertTrue(schedule("save").contains("showError(\"Error\",\"Enter a name.\",true);"));
  }
}
