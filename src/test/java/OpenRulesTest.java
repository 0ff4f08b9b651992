/*
 * Feeds LoadProject one line of each kind on the event thread and reads the effect back from Mode
 * and Project's tree. It then hands ListProjects lines of the form name, files, tracks, KB and
 * seconds that the server's listProjects sends, one of them cut short.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules opening rests on: LoadProject's lines and ListProjects' parsing.
 */
class OpenRulesTest {

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
  }

  @Test
  void loadProjectReplaysEachKindOfLine() throws Exception {
    final File file = ProjectTest.file(new File("target/openrules/f"), 10);
    ProjectTest.file(new File("target/openrules/dir/h"), 10);
    // All of this runs in one invokeAndWait; a failed assertion inside reaches the test through
    // the InvocationTargetException it throws.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Project.setCDRoot(new CDNode("root"));
        LoadProject load = new LoadProject();
        load.execute("type audio ");
        assertTrue(Mode.audioCD());
        load.execute("type image ");
        assertTrue(Mode.burnImageFile());
        load.execute("type data ");
        assertTrue(Mode.makeISOImage());
        load.execute("medium CD-RW%2080 ");
        assertEquals(700, Mode.mediumSize);
        assertEquals("CD-RW", Mode.medium);
        load.execute("mkdir /a%20b ");
        load.execute("add " + Command.spaceToEsc(file.getAbsolutePath()) + " /a%20b/");
        // A source ending in /dir/ adds the folder's content, so h lands in /a b next to f.
        load.execute("add " + Command.spaceToEsc(file.getParent()) + "/dir/ /a%20b/");
        assertEquals("f h", LayoutTest.children("/a b"));
        load.execute("mv /a%20b/f /a%20b/g");
        // h is already last, so down leaves "g h"; up then gives "h g" before g is removed.
        load.execute("down /a%20b/h");
        assertEquals("g h", LayoutTest.children("/a b"));
        load.execute("up /a%20b/h");
        load.execute("rm /a%20b/g");
        assertEquals("h", LayoutTest.children("/a b"));
        load.execute("boot /a%20b/h ");
        assertSame(Project.getCDNode(Project.CDRoot, "/a b/h"), MainWin.bootImageNode);
        // Seven are logged: mkdir, two adds, mv, down, up and rm; the type, medium and boot lines
        // are not counted.
        assertEquals(7, Project.getNumOfCommands());
      }
    });
  }

  @Test
  void listProjectsParsesLinesWithMissingNumbers() {
    ListProjects projects = new ListProjects();
    projects.processHint("my%20project 3 2");
    projects.processHint("full 4 1 512 1000");
    // info holds the name, the date and then the numbers in line order, so a field missing from
    // the first line reads 0.
    Vector info = projects.getInfo(0);
    assertEquals("my project", info.get(0));
    assertEquals(new Integer(3), info.get(2));
    assertEquals(new Integer(2), info.get(3));
    assertEquals(new Integer(0), info.get(4));
    assertEquals(512, projects.getNumOfKBytes(1));
    // The last field is seconds: 1000 gives the date of 1000000 ms.
    assertEquals(DateFormat.getDateInstance().format(new Date(1000000)), projects.getInfo(1).get(1));
  }
}
