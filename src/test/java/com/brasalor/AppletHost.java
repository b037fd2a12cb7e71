package com.brasalor;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Plays the browser's Java plug-in for the tests, as stubs/AppletViewer.java does, beside the web application
 * of stubs/WebServer.java, which serves a copy of stubs/www. The card is the one of stubs/card.sh.
 */
public final class AppletHost {

  public static final String PIN = "1234";

  public static final int READER = 2;

  /** The javascript: URLs that the applet handed to the browser. */
  public static final List<URL> SHOWN = new ArrayList<URL>();

  private static Path folder;

  private static String server;


  private AppletHost() {}

  /**
   * @return the address of the web application, started on first use.
   */
  public static synchronized String server() throws Exception {
    // Synchronized and lazy, so all tests in the JVM share one web application.
    if (server == null) {
      // The tests write into the served folder ("received", altered.xml, "nowy folder"), so they
      // work on a copy and stubs/www stays unchanged.
      folder = Files.createTempDirectory("www");
      for (File file : new File("stubs/www").listFiles()) {
        Files.copy(file.toPath(), folder.resolve(file.getName()));
      }
      int port;
      // Port 0 lets the system pick a free port. The socket is closed before the server binds that
      // port.
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      final Process process = new ProcessBuilder("java", "-cp", "target/lib/*", "stubs/WebServer.java",
          Integer.toString(port), folder.toString()).redirectErrorStream(true)
          .redirectOutput(new File("target/webserver.log")).start();
      // Stops the web application when the test JVM exits.
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      // Polls every 200 ms until a connection succeeds, giving up after 60 seconds.
      for (long end = System.currentTimeMillis() + 60000; !answers(port); Thread.sleep(200)) {
        if (System.currentTimeMillis() > end) {
          throw new IOException("stubs/WebServer.java did not start");
        }
      }
      // The factory can be set only once per JVM; it is set inside this one-time branch. Returning
      // null keeps the default handlers for other protocols. Without a handler, new
      // URL("javascript:...") throws MalformedURLException.
      URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) {
          throw new UnsupportedOperationException();
        }
      });
      server = "http://127.0.0.1:" + port + "/";
    }
    return server;
  }

  private static boolean answers(int port) {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Starts a new applet with the given parameters, as name and value pairs; postUrl, pinUrl and tsaUrl point at
   * the web application.
   */
  public static BaseApplet start(String... parameters) throws Exception {
    final Properties params = new Properties();
    // Defaults are set first so that the caller's pairs override them.
    params.setProperty("option", "2");
    params.setProperty("postUrl", server() + "signed");
    params.setProperty("pinUrl", server() + "pin");
    params.setProperty("tsaUrl", server() + "tsa");
    // Parameters must come in name and value pairs; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < parameters.length; i += 2) {
      params.setProperty(parameters[i], parameters[i + 1]);
    }
    // One proxy plays both stub and context, so getAppletContext returns the proxy itself. Any
    // other method returns null, which throws NullPointerException for a method with a primitive
    // result.
    final Object host = Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, arguments) -> {
          switch (method.getName()) {
          case "getParameter":
            return params.getProperty((String) arguments[0]);
          case "getAppletContext":
            return proxy;
          case "isActive":
            return true;
          case "showDocument":
            SHOWN.add((URL) arguments[0]);
            return null;
          default:
            return null;
          }
        });
    final BaseApplet applet = new BaseApplet();
    applet.setStub((AppletStub) host);
    applet.init();
    return applet;
  }

  /**
   * @return the last body that the web application received.
   */
  public static File lastReceived() {
    final File[] received = folder.resolve("received").toFile().listFiles();
    // Bodies are named by a number before the first dot, and the highest number wins. An empty
    // folder makes get() throw NoSuchElementException.
    return Arrays.stream(received).max(Comparator.comparingInt(f -> Integer.parseInt(f.getName().split("\\.")[0])))
        .get();
  }

  public static Path folder() {
    return folder;
  }

}
