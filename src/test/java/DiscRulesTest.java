/*
 * Checks, without the window flow, how audio tracks get their type and upload lines, how the
 * writers table works out percents, and what Blank sends before blanking.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The rules audio CDs, image files, several writers and blanking rest on.
 */
class DiscRulesTest {

  @Test
  void tracksTakeTheirTypeFromTheHeaderOrTheNameWithTheirInf() throws Exception {
    File dir = new File("target/discrules");
    BurnServer.delete(dir);
    // A wave file named .mp3 takes its type from its header, and the .inf beside it follows as its
    // own track line.
    File wave = ProjectTest.wave(new File(dir, "a.mp3"), 1);
    FileOutputStream inf = new FileOutputStream(new File(dir, "a.inf"));
    inf.write('x');
    inf.close();
    final CDNode root = new CDNode("root");
    root.add(new CDNode(wave));
    root.add(new CDNode(ProjectTest.file(new File(dir, "b.ogg"), 3000)));
    root.add(new CDNode(ProjectTest.file(new File(dir, "c.iso"), 2048)));
    // Audio mode is on only while the tracks are built, and the finally puts data mode back for
    // the other tests.
    Mode.type = Mode.audio;
    final PutTracks put;
    try {
      put = new PutTracks(root, 0);
    }
    finally {
      Mode.type = Mode.data;
    }
    assertEquals(7 + 2 + 2, put.sessionSizeKB);
    String lines = Gui.sent(new Runnable() {
      public void run() {
        try {
          put.putTree("/", root);
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }, "putTrack \\w+ \\d+");
    // a.mp3 is sent as wav with its one-byte inf after it, b.ogg goes by its name, and c.iso goes
    // as an image.
    assertEquals("putTrack wav 8044\nputTrack inf 1\nputTrack ogg 3000\nputTrack image 2048\n", lines);
  }

  @Test
  void theWritersTableGivesPercentAndRange() {
    ListWriters writers = new ListWriters(new JComboBox());
    writers.processHint("1 One");
    writers.processHint("2 Two");
    ListWriters.WritersTableModel model = ListWriters.tableModel;
    // Writer numbers sit one row lower, and a row with no range shows -1.
    assertEquals(new Integer(-1), model.getValueAt(1, 3));
    model.setRange(2, 120);
    // 30 of 120 is 25 percent.
    model.setProgress(2, 30);
    assertEquals(new Integer(25), model.getValueAt(1, 3));
    // Writer 0 has no row, so row 0, which is writer 1, still has no percent.
    model.setRange(0, 50);
    assertEquals(new Integer(-1), model.getValueAt(0, 3));
    model.setCancelButton(1, true);
    assertEquals(Boolean.class, model.getColumnClass(4));
    assertEquals(" Two", model.getValueAt(1, 1));
  }

  @Test
  void blankSendsItsSettingsThenFastOrAll() throws Exception {
    Options.acceptKey = "a key";
    Options.rejectEmptyCD = true;
    // A false reject flag sends no line, as the expected output shows.
    Options.rejectWithoutUserID = false;
    Options.speed = 8;
    try {
      String lines = Gui.sent(new Runnable() {
        public void run() {
          new Blank(false).execBurnCommand();
          new Blank(true).execBurnCommand();
        }
      }, "(set|blank)[^\n]*");
      // The key is escaped, and every blank repeats the settings before blank fast or blank all.
      assertEquals("setAcceptKey a%20key\nsetRejectEmptyCD\nsetSpeed 8\nblank fast\n"
                   + "setAcceptKey a%20key\nsetRejectEmptyCD\nsetSpeed 8\nblank all\n", lines);
    }
    finally {
      Options.acceptKey = "";
      Options.rejectEmptyCD = false;
    }
  }
}
