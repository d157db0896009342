package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;

public class ErrorController extends ReportContentController implements Serializable {

  private static final long serialVersionUID = -4202016263420252590L;

  public ErrorController(IParameterProvider requestParams, IContentItem contentItem, OutputStream out) {
    super(requestParams, contentItem, out);
  }

  /**
   * Writes the alert page showing an error message.
   * 
   * @param whats_wrong The error title
   * @param message The message to present to the user
   * @param fatal Whether the error is fatal
   * @throws IOException
   */
  public void showError(final String whats_wrong, final String message, final boolean fatal) throws IOException {

    String template = loadAlertTemplate();
    StringBuffer buf = new StringBuffer();
    buf.append("showError("); //$NON-NLS-1$
    buf.append(JSONObject.quote(whats_wrong) + ","); //$NON-NLS-1$
    buf.append(JSONObject.quote(message) + ","); //$NON-NLS-1$
    buf.append((fatal ? "true" : "false") + ");"); //$NON-NLS-1$ //$NON-NLS-2$

    template = template.replace("// ${init}", buf.toString()); //$NON-NLS-1$
    writeString(out, template);
  }

  /**
   * Writes the alert page showing an information message.
   * 
   * @param title
   * @param message
   * @throws IOException
   */
  public void showInformation(final String title, final String message) throws IOException {
    String template = loadAlertTemplate();

    StringBuffer buf = new StringBuffer();
    buf.append("showInformation("); //$NON-NLS-1$
    buf.append(JSONObject.quote(title) + ","); //$NON-NLS-1$
    buf.append(JSONObject.quote(message) + ");"); //$NON-NLS-1$

    template = template.replace("// ${init}", buf.toString()); //$NON-NLS-1$
    writeString(out, template);
  }

  private String loadAlertTemplate() throws UnsupportedEncodingException {
    String template = appContext.getResLoader().getResourceAsString(AnalyzerContentGenerator.class,
        "views/alert.html"); //$NON-NLS-1$

    String debug = parameters.getStringParameter("debug", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    if (debug.equals("true")) { //$NON-NLS-1$
      // Load uncompressed js
      template = template.replace("dojo-all.js", "dojo-all.js.uncompressed.js") //$NON-NLS-1$ //$NON-NLS-2$
          .replace("scripts/cv/common.js", "scripts/cv/common.js.uncompressed.js"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return localizationService.translateTemplate(template);
  }

}
