// Stand-in for the browser's Java plug-in that hosts the applet, doing its part and no more:
// the page's <param> tags come from a .properties file, javascript: URLs are printed on standard
// output as the plug-in's browser would run them, and the applet runs in a JFrame.
// Run: java -cp "target/classes:target/lib/*" stubs/AppletViewer.java <parameters file>

import com.brasalor.BaseApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JFrame;

public class AppletViewer {

  public static void main(String[] args) throws Exception {
    Properties params = new Properties();
    try (Reader reader = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
      params.load(reader);
    }

    URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL url) {
        throw new UnsupportedOperationException("javascript: runs in the browser");
      }
    });

    // the plug-in's side of the applet: its parameters, and the browser that shows documents
    Object host = Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, arguments) -> {
          switch (method.getName()) {
          case "getParameter":
            return params.getProperty((String) arguments[0]);
          case "getAppletContext":
            return proxy;
          case "isActive":
            return true;
          case "showDocument":
            System.out.println(arguments[0]);
            return null;
          default:
            return null;
          }
        });

    BaseApplet applet = new BaseApplet();
    applet.setStub((AppletStub) host);
    JFrame frame = new JFrame("Security");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(applet);
    applet.init();
    applet.start();
    frame.setSize(640, 160);
    frame.setVisible(true);
  }

}
