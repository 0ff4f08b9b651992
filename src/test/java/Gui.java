/*
 * Drives the program through its own Swing windows for the other test classes: start brings up one
 * server and one program, logs in as demo and waits for the main window. The helpers poll
 * Window.getWindows and the component trees until what they need is showing. They then act on the
 * event thread through invokeLater or invokeAndWait, so a test calls them in the order a user
 * would act. sent swaps the program's protocol streams for the length of one piece of work.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the server stand-in in-process and the program against it, and answers the program's
 * windows as a user would.
 */
class Gui {
  /**
   * Assigned only in start, so once it is set a later start returns at once, and every test class
   * shares this server, its data and the program logged in to it.
   */
  static BurnServer server;
  static int port;
  static File data = new File("target/test-data");

  static synchronized void start() throws Exception {
    if (server != null)
      return;
    // Clearing the folder first drops accounts, sessions and writer state left by an earlier run,
    // which the server's constructor would otherwise load again.
    BurnServer.delete(data);
    data.mkdirs();
    server = new BurnServer(data, 2, 1);
    server.addUser("demo", "demo");
    port = server.start(0);
    new Thread() {
      public void run() {
        CDcreator.start(new String[] { "server=localhost:" + port });
      }
    }.start();
    Window login = window("Log in", null);
    type(login, 0, "demo");
    type(login, 1, "demo");
    click(login, "OK");
    window(Version.product + " " + Version.version, null);
  }

  /**
   * Runs the commands against a server that answers OK, and returns the command lines sent.
   */
  static String sent(Runnable commands, String pattern) throws Exception {
    InputStream liveIn = CDcreator.inStream;
    DataOutputStream liveOut = CDcreator.outStream;
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    try {
      // Ten OK lines wait for the commands to read as answers, and what the commands write goes to
      // the buffer, so nothing reaches the server meanwhile.
      CDcreator.inStream = new ByteArrayInputStream("OK\nOK\nOK\nOK\nOK\nOK\nOK\nOK\nOK\nOK\n".getBytes("ISO-8859-1"));
      CDcreator.outStream = new DataOutputStream(sent);
      commands.run();
    }
    finally {
      CDcreator.inStream = liveIn;
      CDcreator.outStream = liveOut;
    }
    // Each match of pattern becomes one line of the result; as . stops at a line break, a pattern
    // such as "mkdir .*" takes each such command up to the end of its line.
    Matcher matcher = Pattern.compile(pattern).matcher(sent.toString("ISO-8859-1"));
    String lines = "";
    while (matcher.find())
      lines += matcher.group() + "\n";
    return lines;
  }

  static void later(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Lets the event thread finish what was asked of it.
   */
  static void idle() throws Exception {
    // The pause lets the program queue its work; the empty invokeAndWait then returns only once
    // every event queued before it has run.
    Thread.sleep(200);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {}
    });
  }

  static String title(Window window) {
    return window instanceof Dialog ? ((Dialog) window).getTitle()
      : window instanceof Frame ? ((Frame) window).getTitle() : "";
  }

  /**
   * Waits for a showing window of that title that holds the text (null: any), then for the event
   * thread: a JOptionPane clears its value when it is shown, which would undo an earlier click.
   */
  static Window window(String title, String text) throws Exception {
    for (int i = 0; i < 400; i++) {
      Window[] windows = Window.getWindows();
      // Only showing windows count; the title must match exactly, while text may be any part of a
      // showing label, text component or button inside.
      for (int k = windows.length - 1; k >= 0; k--)
        if (windows[k].isShowing() && title.equals(title(windows[k]))
            && (text == null || contains(windows[k], text))) {
          idle();
          return windows[k];
        }
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + title + " with " + text);
  }

  static boolean contains(Container container, String text) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      Component c = components[i];
      String s = c instanceof JLabel ? ((JLabel) c).getText()
        : c instanceof JTextComponent ? ((JTextComponent) c).getText()
        : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
      if (s != null && s.indexOf(text) >= 0 && c.isShowing()
          || c instanceof Container && contains((Container) c, text))
        return true;
    }
    return false;
  }

  static Component find(Container container, Class type, String text, int n) {
    Vector found = new Vector();
    collect(container, type, text, found);
    return n < found.size() ? (Component) found.get(n) : null;
  }

  private static void collect(Container container, Class type, String text, Vector found) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      Component c = components[i];
      // text is compared only with a button's text, so other kinds of component match only when
      // text is null; a component that matches is not searched further down.
      if (type.isInstance(c) && c.isShowing() && (text == null
          || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : null)))
        found.add(c);
      else if (c instanceof Container)
        collect((Container) c, type, text, found);
    }
  }

  static void click(Container container, String text) throws Exception {
    for (int i = 0; i < 200; i++) {
      final AbstractButton button = (AbstractButton) find(container, AbstractButton.class, text, 0);
      if (button != null && button.isEnabled()) {
        // doClick runs later on the event thread and the pause only gives it time to start, so a
        // test checks the click's effect after window or idle.
        later(new Runnable() {
          public void run() { button.doClick(); }
        });
        Thread.sleep(100);
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no button " + text);
  }

  /**
   * Answers a window: waits for it, then presses the button.
   */
  static void answer(String title, String text, String button) throws Exception {
    click(window(title, text), button);
  }

  static void type(Container container, int n, final String text) throws Exception {
    final JTextComponent field = (JTextComponent) find(container, JTextComponent.class, null, n);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { field.setText(text); }
    });
  }

  /**
   * Chooses an item of the main window's menu bar, as a user would.
   */
  static void menu(String text) {
    // Only items directly in each top-level menu are searched; getItem gives null for entries that
    // are not menu items, such as separators, which the check skips.
    JMenuBar bar = CDcreator.frame.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++)
      for (int k = 0; k < bar.getMenu(i).getItemCount(); k++) {
        final JMenuItem item = bar.getMenu(i).getItem(k);
        if (item != null && item.getText().equals(text)) {
          later(new Runnable() {
            public void run() { item.doClick(); }
          });
          return;
        }
      }
    throw new AssertionError("no menu item " + text);
  }
}
