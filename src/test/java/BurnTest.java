/*
 * Drives the main window from start to finish: a layout too big for its medium, and a data CD
 * burned after a queue wait with each warning answered. It then covers questions about a disc
 * another user wrote, an ISO image saved to a file, and a canceled wait for busy writers. The
 * tests run in the given order, and later ones rely on the disc state that earlier ones leave in
 * the writer files under Gui.data.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Burning a data CD from the main window, saving an ISO image, and the questions about the disc.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BurnTest {
  static File src = new File("target/burn/src");
  /**
   * 66 characters, two over the 64 the warning allows, so Shorten makes it 57 of them plus
   * ~1.text.
   */
  static String longName = "a-name-of-sixty-six-characters-that-is-too-long-for-a-cd-file.text";

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
    // Starts from an empty target/burn so that files from an earlier run cannot change the sizes
    // or listings checked.
    BurnServer.delete(new File("target/burn"));
    ProjectTest.file(new File(src, "big.bin"), 300000);
    ProjectTest.file(new File(src, "dir/small.txt"), 100);
    ProjectTest.file(new File(src, "dir/" + longName), 10);
  }

  /**
   * Runs the New project wizard for a 650 MB data disc on the given medium, choosing how a
   * non-empty disc is treated, then adds the files at the root.
   */
  static void layout(String ifNotEmpty, String medium, File[] files) throws Exception {
    Gui.menu("New project...");
    Window wizard = Gui.window("New project", "What do you want to do?");
    Gui.click(wizard, "Store files on a data CD or DVD");
    Gui.click(wizard, "Continue");
    Gui.click(wizard, medium);
    Gui.click(wizard, "74/650 MB");
    Gui.click(wizard, ifNotEmpty);
    Gui.click(wizard, "Continue");
    Gui.click(wizard, "OK");
    Gui.idle();
    LayoutTest.addFiles("/", files);
  }

  /**
   * Burn options: the writer, then the pages up to the last, whose text field gets last.
   */
  static void options(final String writer, String last) throws Exception {
    Gui.menu("Burn...");
    Window options = Gui.window("Burn options", "Number of copies");
    final JComboBox writers = (JComboBox) Gui.find(options, JComboBox.class, null, 0);
    // The fourth entry must be simulated writer 2, so the server has to offer both simulated
    // writers.
    assertEquals("2 Simulated writer 2", writers.getItemAt(3));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { writers.setSelectedItem(writer); }
    });
    for (int page = 0; !Gui.contains(options, "OK"); page++) {
      Gui.click(options, "Continue");
      Gui.idle();
    }
    // The last page's first text field gets last: a user ID, or the image path when saving an
    // image.
    Gui.type(options, 0, last);
    Gui.click(options, "OK");
  }

  static void result(String text) throws Exception {
    Gui.answer("Result", text, "OK");
    mainWindowBack();
  }

  static void mainWindowBack() throws Exception {
    // Waits up to 200 × 50 ms, 10 seconds, for the view to be back in the frame's content pane.
    for (int i = 0; i < 200 && CDcreator.view.getParent() != CDcreator.frame.getContentPane(); i++)
      Thread.sleep(50);
    assertTrue(CDcreator.view.isShowing());
  }

  /**
   * Picks the newest entry by modification time; the sessions directory must exist and hold at
   * least one entry.
   */
  static File lastSession() {
    File[] sessions = new File(Gui.data, "sessions/demo").listFiles();
    File last = sessions[0];
    for (int i = 1; i < sessions.length; i++)
      if (sessions[i].lastModified() > last.lastModified())
        last = sessions[i];
    return last;
  }

  static String isoFiles(File image) throws Exception {
    // isoinfo -R -f lists each path on the image by its Rock Ridge name. The output is read to the
    // end before waitFor so that a full pipe cannot stall the process.
    Process process = new ProcessBuilder(new String[] { "isoinfo", "-R", "-f", "-i", image.getPath() }).start();
    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String files = "";
    for (String line; (line = in.readLine()) != null; )
      files += line + "\n";
    process.waitFor();
    return files;
  }

  static Properties disc(int writer) throws Exception {
    Properties disc = new Properties();
    disc.load(new FileReader(new File(Gui.data, "writer" + writer + ".properties")));
    return disc;
  }

  @Test
  @Order(1)
  void aTooBigLayoutIsRefused() throws Exception {
    LayoutTest.newProject("Store files on a data CD or DVD", "DVD+R", "8.5 GB");
    RandomAccessFile huge = new RandomAccessFile("target/burn/huge.bin", "rw");
    // 10 GiB, set by length without writing its bytes, is more than the 8.5 GB medium holds.
    huge.setLength(10L * 1024 * 1024 * 1024);
    huge.close();
    LayoutTest.addFiles("/", new File[] { new File("target/burn/huge.bin") });
    Gui.menu("Burn...");
    Gui.answer("Error", "too big", "OK");
    new File("target/burn/huge.bin").delete();
  }

  @Test
  @Order(2)
  void burnsADataCdAfterTheQueueWithItsDialogs() throws Exception {
    layout("add the files", "CD-R", new File[] { src });
    // The file is deleted once added, so the burn reports that the server file cannot be read, and
    // the test chooses Ignore.
    File extra = ProjectTest.file(new File(Gui.data, "tree/Server/extra.txt"), 10);
    LayoutTest.edit("/", "Add server files...", "/Server/extra.txt");
    extra.delete();
    // Another client's session is ahead in the queue, so this burn shows place 1 until that client
    // closes.
    RawClient other = new RawClient();
    other.command("newSession other");

    options("auto", "");
    Gui.window("webCDcreator - New session", "Place in the queue: 1");
    other.close();
    Gui.answer("Warning", "longer than 64 characters", "Shorten");
    Gui.answer("Error", "cannot be read", "Ignore");
    Gui.click(Gui.window("Result", "The disc has been written"), "Details");
    Gui.answer("Log", null, "Close");
    result("The disc has been written");

    File files = new File(lastSession(), "files");
    assertEquals(300000, new File(files, "src/big.bin").length());
    String shortened = longName.substring(0, 57) + "~1.text";
    assertTrue(new File(files, "src/dir/" + shortened).exists());
    assertTrue(new File(files, "MD5Verify.jar").exists());
    File[] md5 = new File(files, "MD5Sums").listFiles();
    BufferedReader lines = new BufferedReader(new FileReader(md5[0]));
    assertTrue(lines.readLine().endsWith("  src/big.bin"));
    assertTrue(lines.readLine().endsWith("  src/dir/" + shortened));
    // Only small.txt's digest is checked in full; the other lines are checked by their paths.
    assertEquals("6d0bb00954ceb7fbee436bb55a8397a9  src/dir/small.txt", lines.readLine());
    lines.close();
    String onDisc = isoFiles(new File(Gui.data, "writer1.img"));
    assertTrue(onDisc.indexOf("/src/dir/" + shortened) >= 0, onDisc);
    assertTrue(onDisc.indexOf("/MD5Verify.jar") >= 0, onDisc);
  }

  @Test
  @Order(3)
  void questionsAboutTheDiscAnsweredYes() throws Exception {
    layout("warn me", "CD-RW", new File[] { new File(src, "big.bin") });
    options("auto", "bob");
    // Answering Yes to each question lets the burn go on and record bob and CD-RW in writer 1's
    // properties.
    Gui.answer("Warning", "is not empty", "Yes");
    Gui.answer("Warning", "is a CD-R,", "Yes");
    Gui.answer("Warning", "without a user ID", "Yes");
    result("The disc has been written");
    assertEquals("bob", disc(1).getProperty("user"));
    assertEquals("CD-RW", disc(1).getProperty("medium"));
  }

  @Test
  @Order(4)
  void aQuestionAnsweredNoCancels() throws Exception {
    // Relies on the disc bob wrote in the previous test; answering No to the question naming bob
    // must leave the recorded user and the image file untouched.
    long written = new File(Gui.data, "writer1.img").lastModified();
    options("auto", "carol");
    Gui.answer("Warning", "is not empty", "Yes");
    Gui.answer("Warning", "\"bob\"", "No");
    mainWindowBack();
    assertEquals("bob", disc(1).getProperty("user"));
    assertEquals(written, new File(Gui.data, "writer1.img").lastModified());
  }

  @Test
  @Order(5)
  void savesAnIsoImage() throws Exception {
    File image = new File("target/burn/an-image-whose-path-is-longer-than-the-field-is-wide.iso");
    options("ISO image file", image.getAbsolutePath());
    result("The disc has been written");
    assertTrue(isoFiles(image).indexOf("/big.bin") >= 0);
    // The session's dummies.txt must list big.bin first.
    BufferedReader dummies = new BufferedReader(new FileReader(new File(lastSession(), "dummies.txt")));
    assertTrue(dummies.readLine().startsWith("/big.bin "));
    dummies.close();
  }

  @Test
  @Order(6)
  void waitingForABusyWriterIsCanceled() throws Exception {
    RawClient first = new RawClient();
    // Two raw clients set up writers 1 and 2 and start blanking, so both writers are taken when
    // the GUI burn queues.
    first.command("setWriter 1%20x");
    first.command("setAcceptKey zed");
    first.command("blank fast", "905");
    RawClient second = new RawClient();
    second.command("setWriter 2%20x");
    second.command("setRejectEmptyCD");
    second.command("blank fast", "902");
    options("auto", "bob");
    Window waiting = Gui.window(Version.product + " " + Version.version, "Place in the queue: 1");
    // Canceling the wait must bring the main window back before the clients close.
    Gui.click(waiting, "Cancel");
    mainWindowBack();
    first.close();
    second.close();
  }
}
