import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The program's start. Its arguments are name=value pairs, like the parameters of an applet page:
 * server=host:port, debug=tags, the server's features and media=the DVD media its writers take.
 */
public class CDcreator {
  static JFrame frame;
  /**
   * The component dialogs are owned by.
   */
  static Component mainWin;
  static MainWin view;
  static Model model;
  static String debug = "";
  static Locale locale = Locale.getDefault();

  static Socket socket;
  static String serverName = "localhost";
  static int serverPort = 12400;
  static InputStream inStream;
  static DataOutputStream outStream;

  // features of the server
  static boolean MD5FileSupport, askForProjectInfo, audioCDSupport, cdrdao, copySupport,
    managedAccounts, overburnSupport, verifySupport, writeProtection, writerSelection;
  static int maxCopies, maxSpeed;
  private static Vector media = new Vector();

  private static ResourceBundle strings = ResourceBundle.getBundle("strings");

  public static void main(String[] args) {
    if (!start(args))
      System.exit(0);
  }

  /**
   * Connects, logs in and shows the main window; false when the program is to end.
   */
  static boolean start(String[] args) {
    Hashtable params = new Hashtable();
    for (int i = 0; i < args.length; i++) {
      int k = args[i].indexOf('=');
      if (k > 0)
        params.put(args[i].substring(0, k), args[i].substring(k + 1));
    }
    debug = get(params, "debug", "");
    String server = get(params, "server", "localhost:12400");
    int k = server.lastIndexOf(':');
    serverName = k < 0 ? server : server.substring(0, k);
    if (k >= 0)
      serverPort = Integer.parseInt(server.substring(k + 1));
    MD5FileSupport = get(params, "MD5FileSupport", "true").equals("true");
    askForProjectInfo = get(params, "askForProjectInfo", "true").equals("true");
    audioCDSupport = get(params, "audioCDSupport", "true").equals("true");
    cdrdao = get(params, "cdrdao", "false").equals("true");
    copySupport = get(params, "copySupport", "true").equals("true");
    managedAccounts = get(params, "managedAccounts", "false").equals("true");
    overburnSupport = get(params, "overburnSupport", "true").equals("true");
    verifySupport = get(params, "verifySupport", "true").equals("true");
    writeProtection = get(params, "writeProtection", "true").equals("true");
    writerSelection = get(params, "writerSelection", "true").equals("true");
    maxCopies = Integer.parseInt(get(params, "maxCopies", "10"));
    maxSpeed = Integer.parseInt(get(params, "maxSpeed", "16"));
    if (overburnSupport)
      Mode.addMedium(Mode.CDR90);
    StringTokenizer st = new StringTokenizer(
      get(params, "media", "DVD-R,DVD-RW,DVD+R,DVD+R DL,DVD+RW,DVD-RAM"), ",");
    while (st.hasMoreTokens()) {
      String medium = st.nextToken().trim();
      media.addElement(medium);
      Mode.addMedium(medium);
    }

    try {
      socket = new Socket(serverName, serverPort);
      inStream = new BufferedInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(null, i18n("noConnection") + " " + server,
                                    i18n("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // the first project is set up as a new project
    Options.reset();
    Project.setCDRoot(new CDNode((String) Mode.media.getSelectedItem()));

    frame = new JFrame(Version.product + " " + Version.version);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    mainWin = frame;
    model = new Model();
    view = new MainWin();
    frame.getContentPane().add(view);
    view.createMenuBar();
    frame.setSize(640, 480);
    MainWin.center(frame);

    if (!LoginDialog.show())
      return false;
    frame.setVisible(true);
    if (Config.getBool("webCDcreator.NewProjectDialog.onStartup"))
      model.newProject(false);
    return true;
  }

  private static String get(Hashtable params, String name, String value) {
    return params.containsKey(name) ? (String) params.get(name) : value;
  }

  /**
   * The English string of key, or the key itself when there is none.
   */
  static String i18n(String key) {
    try {
      return strings.getString(key);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Replaces every from in text by to, as plain text.
   */
  static String replaceAll(String text, String from, String to) {
    StringBuffer s = new StringBuffer();
    int i = 0, k;
    while ((k = text.indexOf(from, i)) >= 0) {
      s.append(text.substring(i, k)).append(to);
      i = k + from.length();
    }
    return s.append(text.substring(i)).toString();
  }

  /**
   * A read-only view of the resource page name, or null.
   */
  static JEditorPane getHTML(String name) {
    URL url = CDcreator.class.getResource("/" + name);
    if (url == null)
      return null;
    try {
      JEditorPane pane = new JEditorPane(url);
      pane.setEditable(false);
      return pane;
    }
    catch (IOException e) {
      return null;
    }
  }

  static JScrollPane getHelp(String name) {
    JScrollPane scrollPane = new JScrollPane(getHTML(name + ".html"));
    scrollPane.setPreferredSize(new java.awt.Dimension(460, 300));
    return scrollPane;
  }

  static boolean isNetscapeVM() {
    return System.getProperty("java.vendor").indexOf("Netscape") >= 0;
  }

  static boolean supports(String medium) {
    return media.contains(medium);
  }

  /**
   * The frame's title with a percentage, -1 for none.
   */
  static void setTitle(int percent) {
    if (frame != null)
      frame.setTitle(Version.product + " " + Version.version
                     + (percent >= 0 ? " - " + percent + "%" : ""));
  }

  /**
   * Offline mode: the server goes on alone and the program ends.
   */
  static void closeMainWin() {
    frame.dispose();
    System.exit(0);
  }

  /**
   * Puts the main window back into the frame after a command ran in it.
   */
  static void restoreMainContentPane() {
    Command.invokeLater(new Runnable() {
      public void run() {
        if (view.getParent() == frame.getContentPane()
            && frame.getContentPane().getComponentCount() == 1)
          return;
        frame.getContentPane().removeAll();
        frame.getContentPane().add(view);
        frame.validate();
        frame.repaint();
      }
    });
  }

  /**
   * Shows a page of the server, which answers HTTP on its own port.
   */
  static void showServerDocument(String path) {
    try {
      JEditorPane pane = new JEditorPane(new URL("http", serverName, serverPort, path));
      pane.setEditable(false);
      JFrame window = new JFrame(Version.product + " - " + serverName + path);
      window.getContentPane().add(new JScrollPane(pane));
      window.setSize(500, 400);
      MainWin.center(window);
      window.setVisible(true);
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(mainWin, e.toString(), i18n("error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
}
