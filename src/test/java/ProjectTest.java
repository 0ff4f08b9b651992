/*
 * Most tests here call Project, CDNode, FileSystemModel and Wave directly, with no window; file
 * and wave write zero-filled inputs that LayoutTest and OpenRulesTest use too. Tests that set
 * Project's root or Mode.type change static state the other classes share, and only the ServerFile
 * test starts the program through Gui.start.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The rules the layout rests on: Project's paths and edits, sizes, the size column, Wave and
 * ServerFile.
 */
class ProjectTest {

  /**
   * Makes missing parent folders and writes size zero bytes; the same File comes back so a caller
   * can pass it straight on.
   */
  static File file(File file, int size) throws IOException {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[size]);
    out.close();
    return file;
  }

  /**
   * A wave file of 8000 bytes a second: 8 kHz, mono, 8 bits.
   */
  static File wave(File file, int seconds) throws IOException {
    byte[] header = { 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E',
                      'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0,
                      'd', 'a', 't', 'a', 0, 0, 0, 0 };
    int size = 8000 * seconds;
    // The data length goes into the table's last four bytes, lowest byte first: 3 seconds give
    // 24000 bytes.
    for (int i = 0; i < 4; i++)
      header[40 + i] = (byte) (size >> (8 * i));
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(header);
    out.write(new byte[size]);
    out.close();
    return file;
  }

  private static String children(CDNode node) {
    String names = "";
    for (int i = 0; i < node.getChildCount(); i++)
      names += (i > 0 ? " " : "") + node.getChildAt(i);
    return names;
  }

  @Test
  void pathsCreateFoldersButNotTheLastName() {
    CDNode root = new CDNode("root");
    // A trailing slash makes every missing name, the last one too; without it the last name must
    // already exist, so "a/b" finds b while "/a/c" gives null, and "//" names the root.
    CDNode b = Project.getCDNode(root, "/a/b/");
    assertEquals("b", b.toString());
    assertSame(b, Project.getCDNode(root, "a/b"));
    assertNull(Project.getCDNode(root, "/a/c"));
    assertEquals("a", children(root));
    assertSame(root, Project.getCDNode(root, "//"));
  }

  @Test
  void editsKeepTheirRulesAtTheEdges() {
    Project.setCDRoot(new CDNode("root"));
    Project.mkdir("/d/x");
    Project.mkdir("/d/y");
    Project.mkdir("/d/z");
    // y is taken, so this rename does nothing; the rename to the free name w then moves x to the
    // end.
    Project.rename("/d/x", "/d/y");
    assertEquals("x y z", children(Project.getCDNode(Project.CDRoot, "/d/")));
    Project.rename("/d/x", "/d/w");
    assertEquals("y z w", children(Project.getCDNode(Project.CDRoot, "/d/")));
    // Moving the first child up or the last down changes nothing; then y down gives "z y w" and w
    // up "z w y".
    Project.moveUp("/d/y");
    Project.moveDown("/d/w");
    assertEquals("y z w", children(Project.getCDNode(Project.CDRoot, "/d/")));
    Project.moveDown("/d/y");
    Project.moveUp("/d/w");
    assertEquals("z w y", children(Project.getCDNode(Project.CDRoot, "/d/")));
    int logged = Project.getNumOfCommands();
    Project.remove("/d/missing");
    assertEquals(logged, Project.getNumOfCommands());
    Project.remove("/d/y");
    assertEquals("z w", children(Project.getCDNode(Project.CDRoot, "/d/")));
    assertEquals("rm", Project.getCommandType(Project.getNumOfCommands() - 1));
    // Entry 3 is the rename to w: the three mkdirs come first and the refused rename left none.
    assertEquals("mv", Project.getCommandType(3));
    assertEquals("/d/w", Project.getCommandArg2(3));
  }

  @Test
  void folderSizesAndTheSizeColumn() throws Exception {
    File dir = new File("target/sizes");
    BurnServer.delete(dir);
    Mode.type = Mode.data;
    file(new File(dir, "a"), 5000);
    file(new File(dir, "sub/b"), 1572864);
    new File(dir, "empty").mkdirs();
    CDNode node = new CDNode(dir);
    // 5000 + 1572864 = 1577864; the empty folder adds nothing, and as child 1 it is still not a
    // leaf.
    assertEquals(1577864, node.getSize());
    assertFalse(((CDNode) node.getChildAt(1)).isLeaf());
    FileSystemModel model = new FileSystemModel(node, false);
    // 5000 bytes show as 4 KB, whole kilobytes with the rest cut off, and 1577864 bytes as 1.5 MB.
    assertEquals("4 KB", model.getValueAt(node.getChildAt(0), 1));
    assertEquals("1.5 MB", model.getValueAt(node, 1));

    wave(new File(dir, "track.wav"), 65);
    // The column reads Mode.type at each call, so the same model now shows lengths, 0:00 for a
    // file that is no wave; finally puts data back for the tests that follow.
    Mode.type = Mode.audio;
    try {
      assertEquals("1:05", model.getValueAt(new CDNode(new File(dir, "track.wav")), 1));
      assertEquals("0:00", model.getValueAt(node.getChildAt(0), 1));
    }
    finally {
      Mode.type = Mode.data;
    }
  }

  @Test
  void waveReadsItsHeaderAndRefusesOtherFiles() throws Exception {
    assertEquals(3, new Wave(wave(new File("target/waves/three.wav"), 3)).getSeconds());
    final File other = file(new File("target/waves/other.wav"), 100);
    assertThrows(IOException.class, new Executable() {
      public void execute() throws Throwable { new Wave(other); }
    });
  }

  @Test
  void serverFilesComeFromTheServer() throws Exception {
    // ServerFile asks the running server, so this test needs Gui.start; its tree holds only the
    // jar the server's constructor writes, of the same length here.
    Gui.start();
    ServerFile tools = new ServerFile("/Server/tools");
    assertTrue(tools.isDirectory());
    File[] entries = tools.listFiles();
    assertEquals(1, entries.length);
    assertEquals("/Server/tools/MD5Verify.jar", entries[0].getPath());
    assertEquals(new File(Gui.data, "tree/Server/tools/MD5Verify.jar").length(), entries[0].length());
    assertTrue(new CDNode(entries[0]).isLeaf());
    ServerFile missing = new ServerFile("/Server/missing");
    assertFalse(missing.exists());
    assertNull(missing.listFiles());
    assertFalse(new ServerFile("NoSuchFolder").exists());
    assertTrue(new ServerFile("/").isDirectory());
  }
}
