/*
 * Works on the program and server from Gui.start. It covers a second log-in dialog on its own
 * thread, an account made through the server, a switch of medium, and the windows the menu opens.
 * The log-in test ends by logging in as demo again and the medium test by selecting CD-R 74 again,
 * so later tests meet the user and medium they started with.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start, log-in and the main window's own windows.
 */
class StartTest {

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
  }

  @Test
  void logInShowsItsMessagesAndMakesAccounts() throws Exception {
    final boolean[] loggedIn = new boolean[1];
    // The dialog runs on its own thread, joined at the end, and hands back its result through the
    // array.
    Thread dialog = new Thread() {
      public void run() { loggedIn[0] = LoginDialog.show(); }
    };
    dialog.start();
    Window login = Gui.window("Log in", null);
    Gui.type(login, 0, "");
    Gui.click(login, "OK");
    // After each error the log-in window shows again and is looked up anew.
    Gui.answer("Error", "Please enter your user name.", "OK");
    login = Gui.window("Log in", null);
    Gui.type(login, 0, "demo");
    Gui.type(login, 1, "wrong");
    Gui.click(login, "OK");
    Gui.answer("Error", "Login failed", "OK");

    Gui.click(Gui.window("Log in", null), "New account...");
    Window account = Gui.window("New account", "E-mail");
    Gui.type(account, 0, "");
    Gui.click(account, "OK");
    Gui.answer("Error", "Please enter a user name.", "OK");
    PrintStream out = System.out;
    ByteArrayOutputStream mail = new ByteArrayOutputStream();
    // The server runs in this JVM and prints the new password to System.out, so capturing that
    // stream gives the password; finally puts the stream back.
    System.setOut(new PrintStream(mail, true));
    try {
      Gui.type(account, 0, "alice");
      Gui.type(account, 1, "alice@example.org");
      Gui.click(account, "OK");
      Gui.answer("New account", "mailed", "OK");
    }
    finally {
      System.setOut(out);
    }
    assertTrue(mail.toString().startsWith("mail to alice@example.org: password "), mail.toString());
    // Everything up to the last space is dropped, leaving the password.
    String password = mail.toString().trim().replaceAll(".* ", "");

    login = Gui.window("Log in", null);
    Gui.type(login, 0, "alice");
    Gui.type(login, 1, password);
    Gui.click(login, "OK");
    dialog.join(10000);
    assertTrue(loggedIn[0]);
    assertEquals("alice", State.userID);
    // Logging back in as demo leaves the user the other tests expect.
    new Login("demo", "demo").exec();
    assertEquals("demo", State.userID);
  }

  @Test
  void anotherMediumRebuildsTheMenuAndRenamesTheRoot() throws Exception {
    String order = "";
    for (int i = 0; i < 6; i++)
      order += Mode.media.getElementAt(i) + ",";
    assertEquals("CD-R 74,CD-RW 74,CD-R 80,CD-R 90,CD-RW 80,DVD-R,", order);
    JMenuBar menuBar = CDcreator.frame.getJMenuBar();
    // Selecting a medium on the event thread rebuilds the menu bar and renames the root; CD-R 80
    // gives 700.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { Mode.media.setSelectedItem("CD-R 80"); }
    });
    assertNotSame(menuBar, CDcreator.frame.getJMenuBar());
    assertEquals("CD-R 80", Project.CDRoot.toString());
    assertEquals(700, Mode.mediumSize);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { Mode.media.setSelectedItem("CD-R 74"); }
    });
  }

  @Test
  void logFontsServerStatusAndAboutOpenFromTheMenu() throws Exception {
    Gui.menu("Log");
    Gui.answer("Log", null, "Close");
    Gui.menu("Fonts");
    Window fonts = Gui.window("Fonts", "Ready");
    assertTrue(Gui.contains(fonts, CDcreator.i18n("FDTextSample")));
    fonts.dispose();
    Gui.menu("Server status");
    // The status window shows the server's http page, whose heading is Writers; dispose closes it
    // directly.
    Gui.window(Version.product + " - localhost/status.html", "Writers").dispose();
    Gui.menu("About");
    Gui.answer("About", Version.product + " " + Version.version, "OK");
  }
}
