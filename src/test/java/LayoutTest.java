/*
 * Lays out projects through the shared program from Gui.start as a user would. Each test makes a
 * project with the wizard and edits it through the Edit menu, the Input window and the file
 * chooser. It then reads the outcome back from Project's static tree, sizes and command log and
 * from Mode. Every test shares that state, so those that lay out files first make a new project,
 * and the helpers wait through Gui for every window they answer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * New projects, and laying out the CD in the main window.
 */
class LayoutTest {

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
  }

  static void select(String path) throws Exception {
    final JXTreeTable table = (JXTreeTable) Gui.find(CDcreator.frame, JXTreeTable.class, null, 0);
    final CDNode node = path.equals("/") ? Project.CDRoot : Project.getCDNode(Project.CDRoot, path);
    // The selection is set and waited for on the event thread, so the menu item chosen next acts
    // on this node.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { table.getTreeSelectionModel().setSelectionPath(new TreePath(node.getPath())); }
    });
  }

  /**
   * Chooses an item of the Edit menu on the selected node, typing input where it asks.
   */
  static void edit(String path, String item, String input) throws Exception {
    select(path);
    Gui.menu(item);
    if (input != null) {
      Window window = Gui.window("Input", null);
      Gui.type(window, 0, input);
      Gui.click(window, "OK");
    }
    Gui.idle();
  }

  static void addFiles(String path, final File[] files) throws Exception {
    select(path);
    Gui.menu("Add files...");
    // The chooser is found inside a window titled Add; setting the files and approving them does
    // what picking them and pressing its approve button would.
    final JFileChooser chooser = (JFileChooser) Gui.find(Gui.window("Add", null), JFileChooser.class, null, 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        chooser.setSelectedFiles(files);
        chooser.approveSelection();
      }
    });
    Gui.idle();
  }

  static void newProject(String mode, String medium, String size) throws Exception {
    Gui.menu("New project...");
    Window wizard = Gui.window("New project", "What do you want to do?");
    Gui.click(wizard, mode);
    Gui.click(wizard, "Continue");
    Gui.click(wizard, medium);
    Gui.click(wizard, size);
    Gui.click(wizard, "Continue");
    Gui.click(wizard, "OK");
    Gui.idle();
  }

  static String children(String path) {
    CDNode node = path.equals("/") ? Project.CDRoot : Project.getCDNode(Project.CDRoot, path);
    String names = "";
    for (int i = 0; i < node.getChildCount(); i++)
      names += (i > 0 ? " " : "") + node.getChildAt(i);
    return names;
  }

  @Test
  void newProjectWizardSetsModeMediumAndAnEmptyRoot() throws Exception {
    newProject("Store files on a data CD or DVD", "CD-RW", "80/700 MB");
    assertEquals("CD-RW 80", Project.CDRoot.toString());
    assertEquals(0, Project.CDRoot.getChildCount());
    assertTrue(Mode.makeISOImage());
    newProject("Store files on a data CD or DVD", "DVD-R", "4.7 GB");
    // Continue and then Cancel leave the DVD-R project in place: the root still reads DVD-R, the
    // label the 4.7 GB choice gave.
    Gui.menu("New project...");
    Window wizard = Gui.window("New project", "What do you want to do?");
    Gui.click(wizard, "Continue");
    Gui.click(wizard, "Cancel");
    Gui.idle();
    assertEquals("DVD-R", Project.CDRoot.toString());

    JMenuBar menuBar = CDcreator.frame.getJMenuBar();
    Gui.menu("New project...");
    wizard = Gui.window("New project", "What do you want to do?");
    Gui.click(wizard, "Make an audio CD");
    Gui.click(wizard, "Help");
    Gui.window("New project", "master");
    Gui.click(wizard, "Help");
    Gui.click(wizard, "Continue");
    assertFalse(Gui.find(wizard, Component.class, "DVD-R", 0).isEnabled());
    assertTrue(((AbstractButton) Gui.find(wizard, AbstractButton.class, "CD-R", 0)).isSelected());
    Gui.click(wizard, "80/700 MB");
    Gui.click(wizard, "Continue");
    Gui.click(wizard, "Back");
    Gui.click(wizard, "Continue");
    Gui.click(wizard, "OK");
    Gui.idle();
    assertTrue(Mode.audioCD());
    assertEquals("CD-R 80", Project.CDRoot.toString());
    // An audio project gets a new menu bar, in which the third item of the second menu is
    // disabled.
    assertTrue(menuBar != CDcreator.frame.getJMenuBar());
    assertFalse(CDcreator.frame.getJMenuBar().getMenu(1).getItem(2).isEnabled());
  }

  @Test
  void theStartupWizardKeepsItsBoxAndCannotBeClosed() throws Exception {
    final CDNode root = Project.CDRoot;
    // newProject(false) is queued, not waited for, and the test thread goes on to find the wizard
    // it shows.
    Gui.later(new Runnable() {
      public void run() { CDcreator.model.newProject(false); }
    });
    final Window wizard = Gui.window("New project", "What do you want to do?");
    // The first click turns the startup setting on and the click before Cancel turns it off again,
    // as the two Config checks show.
    Gui.click(wizard, "Show this dialog on startup");
    Gui.idle();
    assertTrue(Config.getBool("webCDcreator.NewProjectDialog.onStartup"));
    // A close request from the window system is ignored: the wizard stays showing until Cancel,
    // which keeps the same root object.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)); }
    });
    Gui.idle();
    assertTrue(wizard.isShowing());
    Gui.click(wizard, "Show this dialog on startup");
    Gui.click(wizard, "Cancel");
    Gui.idle();
    assertFalse(Config.getBool("webCDcreator.NewProjectDialog.onStartup"));
    assertSame(root, Project.CDRoot);
  }

  @Test
  void editMenuLaysOutADataCd() throws Exception {
    newProject("Store files on a data CD or DVD", "CD-R", "74/650 MB");
    File src = new File("target/layout/src");
    BurnServer.delete(src);
    // These hold 5000 and 1572864 bytes, the second 1.5 MB, beside an empty folder; adding src as
    // one folder puts them under /src in name order.
    ProjectTest.file(new File(src, "a.txt"), 5000);
    ProjectTest.file(new File(src, "sub/b.bin"), 1572864);
    new File(src, "empty").mkdirs();
    addFiles("/", new File[] { src });
    assertEquals("a.txt empty sub", children("/src"));

    edit("/src/a.txt", "Add server files...", "/Server/tools");
    assertEquals("a.txt empty sub tools", children("/src"));
    CDNode tools = Project.getCDNode(Project.CDRoot, "/src/tools");
    assertTrue(tools.getFile() instanceof ServerFile);
    // Making a folder inside the server folder turns it into a plain folder with its server
    // content listed as children, and getFile then gives null.
    edit("/src/tools", "New folder...", "extra");
    assertEquals("MD5Verify.jar extra", children("/src/tools"));
    assertNull(tools.getFile());

    // Renaming to sub, a name already taken, changes nothing and logs nothing; the next rename
    // puts c.txt last: "empty sub tools c.txt".
    edit("/src/a.txt", "Rename...", "sub");
    edit("/src/a.txt", "Rename...", "c.txt");
    assertEquals("empty sub tools c.txt", children("/src"));
    // Traced: up gives "empty sub c.txt tools", the first down "sub empty c.txt tools", the second
    // "sub c.txt empty tools".
    edit("/src/c.txt", "Move up", null);
    edit("/src/empty", "Move down", null);
    edit("/src/empty", "Move down", null);
    assertEquals("sub c.txt empty tools", children("/src"));
    edit("/src/empty", "Remove", null);
    edit("/src/c.txt", "Boot image", null);
    assertSame(Project.getCDNode(Project.CDRoot, "/src/c.txt"), MainWin.bootImageNode);

    // With empty removed, size counts c.txt, b.bin and the server jar, whose length is read from
    // the server's data folder, while transferSize leaves the jar out; numOfFiles is those 3.
    long jar = new File(Gui.data, "tree/Server/tools/MD5Verify.jar").length();
    assertEquals(5000 + 1572864 + jar, Project.size);
    assertEquals(5000 + 1572864, Project.transferSize);
    assertEquals(3, Project.numOfFiles);
    assertEquals(Mode.current, Mode.source);
    // The log keeps one entry for each change that took: add for src and for tools, mkdir for
    // extra, one mv, up, two downs and rm; the refused rename and the boot image leave none.
    String log = "";
    for (int i = 0; i < Project.getNumOfCommands(); i++)
      log += Project.getCommandType(i) + " ";
    assertEquals("add add mkdir mv up down down rm ", log);
  }

  @Test
  void audioProjectTakesItsTracksAtTheRoot() throws Exception {
    newProject("Make an audio CD", "CD-R", "80/700 MB");
    // These are 65 and 3 seconds of sound; for an audio project Project.size counts seconds, 65 +
    // 3 = 68, and with one.wav selected two.wav goes beside it at the root.
    File one = ProjectTest.wave(new File("target/layout/one.wav"), 65);
    File two = ProjectTest.wave(new File("target/layout/two.wav"), 3);
    addFiles("/", new File[] { one });
    addFiles("/one.wav", new File[] { two });
    assertEquals("one.wav two.wav", children("/"));
    assertEquals(68, Project.size);
    FileSystemModel model = new FileSystemModel(Project.CDRoot, false);
    assertEquals("1:05", model.getValueAt(Project.CDRoot.getChildAt(0), 1));
    assertEquals("Length", model.getColumnName(1));
  }
}
