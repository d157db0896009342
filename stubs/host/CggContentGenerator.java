// Stand-in for the host's chart generator plug-in "cgg". It answers two forms with a blank PNG: at path /draw
// (the /cggPrint route) it reads the chart script named by the "script" request parameter (a solution path)
// and draws the asked width x height; without a path (ChartExporter) it draws chartWidth x chartHeight.
package host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.solution.BaseContentGenerator;

public class CggContentGenerator extends BaseContentGenerator {
  @Override
  public void createContent() throws Exception {
    IParameterProvider request = parameterProviders.get("request");
    String path = parameterProviders.get("path").getStringParameter("path", null);
    String width = "width", height = "height";
    if (path == null && request.getStringParameter("chartWidth", null) != null) {
      width = "chartWidth";
      height = "chartHeight";
    } else if (!"/draw".equals(path)) {
      throw new IllegalArgumentException("No cgg path: " + path);
    } else {
      File script = new File(PentahoSystem.getApplicationContext().getSolutionPath(request.getStringParameter("script", null)));
      if (Files.readAllBytes(script.toPath()).length == 0) {
        throw new IllegalArgumentException("Empty chart script: " + script);
      }
    }
    BufferedImage image = new BufferedImage(Integer.parseInt(request.getStringParameter(width, null)),
        Integer.parseInt(request.getStringParameter(height, null)), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.dispose();
    ImageIO.write(image, "png", outputHandler.getOutputContentItem("response", "content", "", instanceId, "image/png").getOutputStream(null));
  }

  @Override
  public Log getLogger() {
    return LogFactory.getLog(CggContentGenerator.class);
  }
}
