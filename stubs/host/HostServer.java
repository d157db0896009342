// Stand-in for the host server: starts the plug-in the way the BI server does and serves its content
// generator over HTTP (embedded Jetty, localhost only) at /content/analyzer/<path>.
// Run: java host.HostServer [solutionDir]   (-Dhost.solution, default stubs/solution; -Dhost.port, default 8080;
// -Dhost.user, default admin; -Dhost.roles, comma-separated, default Admin,Authenticated).
// The sample catalog "SampleData" is <solution>/sample/Sales.mondrian.xml over an in-memory H2 database
// filled from <solution>/sample/sales-data.sql at start.
package host;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.content.controller.AnalyzerAction;
import com.calrodor.analyzer.repo.AnalyzerFileInfoGenerator;
import com.calrodor.analyzer.util.PackedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.pentaho.metadata.model.Domain;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.olap.OlapCube;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.metadata.repository.InMemoryMetadataDomainRepository;
import org.pentaho.platform.api.engine.IFileInfo;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.engine.ISolutionFile;
import org.pentaho.platform.api.repository.ISolutionRepository;
import org.pentaho.platform.api.repository.ISubscriptionRepository;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.core.system.StandaloneApplicationContext;
import org.pentaho.platform.engine.core.system.StandaloneSession;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalog;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalogHelper;
import org.pentaho.platform.plugin.services.pluginmgr.PluginResourceLoader;
import org.pentaho.platform.plugin.services.pluginmgr.SimplePluginManager;
import org.pentaho.platform.repository.solution.FileSolutionRepository;
import org.pentaho.platform.repository.subscription.SimpleSubscriptionRepository;

public class HostServer {
  public static final String SAMPLE_CATALOG = "SampleData";
  // The generator's keys of the path provider and of the servlet request in it, packed as it packs them.
  private static final String PATH_KEY = new PackedString(new long[] { -8699080407533402663L, 3663570451275350419L }).toString();
  private static final String REQUEST_KEY =
      new PackedString(new long[] { -7206158766326739707L, 3104973146650628939L, -7814280374740098354L }).toString();

  private static int port;
  private static IPentahoSession session;

  public static void main(String[] args) throws Exception {
    File solution = new File(args.length > 0 ? args[0] : System.getProperty("host.solution", "stubs/solution"));
    start(solution, Integer.getInteger("host.port", 8080));
    Server server = new Server(new InetSocketAddress("localhost", port));
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
          serve(session, request.getPathInfo(), request.getParameterMap(), response.getOutputStream(), request, response);
        } catch (IOException | ServletException | RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new ServletException(e);
        }
      }
    }), "/content/analyzer/*");
    server.setHandler(context);
    server.start();
    server.join();
  }

  /** Builds the host services and the sample catalog, then starts the plug-in. */
  public static void start(File solution, int serverPort) throws Exception {
    port = serverPort;
    String[] roles = System.getProperty("host.roles", "Admin,Authenticated").split(",");
    session = new StandaloneSession(System.getProperty("host.user", "admin"), roles);
    PentahoSystem.init(new StandaloneApplicationContext(solution, "http://localhost:" + port + "/"));
    PentahoSystem.registerObject(ISolutionRepository.class.getSimpleName(), new FileSolutionRepository(solution.getAbsoluteFile()));
    SimpleSubscriptionRepository subscriptions = new SimpleSubscriptionRepository();
    subscriptions.addSchedule("daily", "Daily");
    PentahoSystem.registerObject(ISubscriptionRepository.class.getSimpleName(), subscriptions);
    PentahoSystem.registerObject(IPluginResourceLoader.class.getSimpleName(), new PluginResourceLoader());
    SimplePluginManager plugins = new SimplePluginManager();
    plugins.registerContentGenerator(AnalyzerContentGenerator.ANALYZER_PLUGIN_ID, AnalyzerContentGenerator.class);
    plugins.registerContentGenerator("cgg", CggContentGenerator.class);
    PentahoSystem.registerObject(IPluginManager.class.getSimpleName(), plugins);

    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:" + SAMPLE_CATALOG + ";DB_CLOSE_DELAY=-1");
    try (Connection connection = dataSource.getConnection(); Reader script = new FileReader(new File(solution, "sample/sales-data.sql"))) {
      connection.createStatement().execute("DROP ALL OBJECTS");
      RunScript.execute(connection, script);
    }
    MondrianCatalogHelper.getInstance().addCatalog(new MondrianCatalog(SAMPLE_CATALOG,
        new File(solution, "sample/Sales.mondrian.xml").getAbsolutePath(), dataSource));

    InMemoryMetadataDomainRepository domains = new InMemoryMetadataDomainRepository();
    Domain domain = new Domain(SAMPLE_CATALOG + ".xmi");
    LogicalModel model = new LogicalModel();
    model.setProperty("MondrianCatalogRef", SAMPLE_CATALOG);
    model.setProperty("olap_cubes", Arrays.asList(new OlapCube("Sales")));
    domain.getLogicalModels().add(model);
    domains.storeDomain(domain);
    PentahoSystem.registerObject(IMetadataDomainRepository.class.getSimpleName(), domains);

    AnalyzerLifecycleListener listener = new AnalyzerLifecycleListener();
    listener.init();
    listener.loaded();
  }

  public static IPentahoSession getSession() {
    return session;
  }

  /**
   * Runs the plug-in's content generator for one request: path is the part after /content/analyzer
   * (e.g. "/editor"), params the request parameters. Without a servlet request (tests) a local one is
   * made; the response may be null.
   */
  public static void serve(IPentahoSession user, String path, Map<String, String[]> params, OutputStream out,
      ServletRequest request, final HttpServletResponse response) throws Exception {
    Map<String, Object> requestValues = new HashMap<String, Object>();
    for (Map.Entry<String, String[]> e : params.entrySet()) {
      requestValues.put(e.getKey(), e.getValue().length == 1 ? e.getValue()[0] : e.getValue());
    }
    Map<String, Object> pathValues = new HashMap<String, Object>();
    pathValues.put(PATH_KEY, path);
    pathValues.put(REQUEST_KEY, request != null ? request : localRequest("localhost", port));
    pathValues.put("httpresponse", response);
    Map<String, IParameterProvider> providers = new HashMap<String, IParameterProvider>();
    providers.put("request", new SimpleParameterProvider(requestValues));
    providers.put(PATH_KEY, new SimpleParameterProvider(pathValues));

    AnalyzerContentGenerator generator = new AnalyzerContentGenerator();
    generator.setSession(user);
    generator.setOutputHandler(new SimpleOutputHandler(out, false) {
      @Override
      protected void onMimeType(String type) {
        super.onMimeType(type);
        if (response != null && type != null) {
          response.setContentType(type.startsWith("text/") ? type + "; charset=UTF-8" : type);
        }
      }
    });
    generator.setParameterProviders(providers);
    generator.setItemName(AnalyzerContentGenerator.ANALYZER_PLUGIN_ID);
    PentahoSessionHolder.setSession(user);
    try {
      generator.createContent();
    } finally {
      PentahoSessionHolder.setSession(null);
    }
  }

  /**
   * Runs the plug-in's scheduled action as the server's scheduler does, as the host user: inputs (the
   * subscription's parameters), the report file (or its content as a stream, which wins), the output
   * stream, execute. Returns the action's mime type.
   */
  public static String runAction(String file, InputStream content, Map<String, Object> inputs, OutputStream out) throws Exception {
    PentahoSessionHolder.setSession(session);
    try {
      AnalyzerAction action = new AnalyzerAction();
      action.setInputs(inputs);
      action.setFilePath(file);
      action.setInputStream(content);
      action.setOutputStream(out);
      action.execute();
      return action.getMimeType();
    } finally {
      PentahoSessionHolder.setSession(null);
    }
  }

  /** Describes a repository file as the server's listing does: the plug-in's file-info generator reads it. */
  public static IFileInfo fileInfo(String path) throws IOException {
    try (InputStream in = new FileInputStream(PentahoSystem.getApplicationContext().getSolutionPath(path))) {
      return new AnalyzerFileInfoGenerator().getFileInfo(new ISolutionFile() { }, in);
    }
  }

  /** A servlet request that only answers its server name and port. */
  public static HttpServletRequest localRequest(final String serverName, final int serverPort) {
    // Every other method of this request returns null, where a servlet container's request answers
    // from the HTTP request it received.
    return (HttpServletRequest) Proxy.newProxyInstance(HostServer.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
        (proxy, method, args) -> method.getName().equals("getServerName") ? serverName
            : method.getName().equals("getServerPort") ? (Object) serverPort : null);
  }
}
