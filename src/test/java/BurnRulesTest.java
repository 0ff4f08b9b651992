/*
 * Checks the burning rules without the full window flow: how the upload is split into chunks, its
 * MD5 line, how long names are shortened, and how Burn turns server lines into table figures and
 * dialog text. It also checks how the options dialog reads speeds and counts its pages, and how
 * the queue rank label is set. Each test builds its objects directly and feeds them lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.security.MessageDigest;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules burning rests on: the upload's chunks, names and MD5 lines, Burn's parsing and
 * figures, the options' speeds and states, and the queue's rank.
 */
class BurnRulesTest {

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
  }

  @Test
  void bigFilesGoInChunksWithTheirMd5Line() throws Exception {
    final File big = ProjectTest.file(new File("target/rules/big.bin"), 150000);
    final PutFiles put = new PutFiles(new CDNode("root"), 0);
    put.localServer = false;
    // Gui.sent runs the put and returns each sent line that matches the pattern, one per line,
    // which are split here.
    String[] lines = Gui.sent(new Runnable() {
      public void run() {
        put.outStream = CDcreator.outStream;
        try {
          put.putFile("", new CDNode(big));
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }, "put\\w+ [^\n]*").split("\n");
    assertEquals("putFileStart /big.bin", lines[0]);
    assertEquals("putFileContinue 65536", lines[1]);
    long sum = 0;
    // Each continue line gives its size after the 16-character prefix, and the sizes must add up
    // to the file's 150000 bytes.
    for (int i = 1; i < lines.length - 1; i++)
      sum += Long.parseLong(lines[i].substring(16));
    assertEquals(150000, sum);
    assertEquals("putFileEnd 444 " + big.lastModified() / 1000, lines[lines.length - 1]);
    // The expected digest is that of 150000 zero bytes, so the test relies on ProjectTest.file
    // filling the file with zeros.
    byte[] md5 = MessageDigest.getInstance("MD5").digest(new byte[150000]);
    assertEquals(PutFiles.bytesToHex(md5) + "  big.bin\n", put.MD5Sums.toString("UTF-8"));
  }

  @Test
  void longNamesAreShortenedKeepingTheExtension() throws Exception {
    // 70 digits plus .txt make 74 characters; shortened, 58 of them plus ~1.txt make 64.
    String name = "0123456789012345678901234567890123456789012345678901234567890123456789.txt";
    String first = name.substring(0, 58) + "~1.txt";
    CDNode dir = new CDNode("dir");
    dir.add(new CDNode(first));
    dir.add(new CDNode(name));
    PutFiles put = new PutFiles(dir, 0);
    put.view.shortenAllBox.setSelected(true);
    put.editFileName(dir, 0);
    // The first child already holds the ~1 name, so the long name gets ~2.
    put.editFileName(dir, 1);
    assertEquals(first, dir.getChildAt(0).toString());
    assertEquals(name.substring(0, 58) + "~2.txt", dir.getChildAt(1).toString());
  }

  @Test
  void burnParsesItsLinesAndFigures() throws Exception {
    BurnCD burn = new BurnCD();
    // Registers writer 1 in the shared writers table, where writer 1 is row 0.
    new ListWriters(new JComboBox()).processHint("1 Writer one");
    burn.writer = 1;
    // 5 of 20 MB is 25 percent, and oldFreeKB is expected as 20 × 1024 = 20480 from the 20 MB.
    burn.processHint("Track 01: 5 of 20 MB written");
    assertEquals(new Integer(25), ListWriters.tableModel.getValueAt(0, 3));
    assertEquals(20480, burn.oldFreeKB);
    // 42.50 shows as 42, with the fraction dropped.
    burn.processHint("percentDone 42.50");
    assertEquals(new Integer(42), ListWriters.tableModel.getValueAt(0, 3));
    burn.processLog("Track 01: 5 of 20 MB written [buf  54%]");
    burn.processHint("capacity 716800 716800 100000");
    assertEquals(716800, burn.totalKB);
    assertEquals(100000, burn.newFreeKB);
    burn.createSuccessDialog();
    // 700 is 716800 / 1024, and 97 is 100000 / 1024 rounded down.
    assertEquals("The disc has been written: 580 MB, with 97 MB of 700 MB free.", burn.optionPane.getMessage());
    // The buffer level from the log line is checked only after Gui.idle lets pending GUI work run.
    Gui.idle();
    assertEquals(54, burn.burnDialog.buffer.getValue());
  }

  @Test
  void optionsGiveTheSpeedAndCountTheirStates() throws Exception {
    JComboBox speeds = new JComboBox(new String[] { "max", "2.4x", "16x" });
    // max gives 0, 2.4x gives 2 with its fraction dropped, and 16x gives 16.
    assertEquals(0, OptionsDialog.getSpeed(speeds));
    speeds.setSelectedIndex(1);
    assertEquals(2, OptionsDialog.getSpeed(speeds));
    speeds.setSelectedIndex(2);
    assertEquals(16, OptionsDialog.getSpeed(speeds));

    final OptionsDialog dialog = new OptionsDialog();
    assertTrue(dialog.hasMore());
    dialog.state = 2;
    assertFalse(dialog.hasMore());
    dialog.state = 1;
    assertTrue(dialog.hasMore());
    Gui.later(new Runnable() {
      public void run() { dialog.setVisible(true); }
    });
    final JComboBox writers = (JComboBox) Gui.find(Gui.window("Burn options", null), JComboBox.class, null, 0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { writers.setSelectedIndex(1); }
    });
    // Choosing the second writer entry leaves no more pages, so the page count depends on the
    // writer choice.
    assertFalse(dialog.hasMore());
    Gui.click(dialog, "Cancel");
  }

  @Test
  void theQueueShowsTheRankHint() throws Exception {
    NewSession session = new NewSession();
    session.queueDialog = new QueueDialog("waiting", new JButton());
    // Only the rank line changes the label; the other hint leaves it at 3.
    session.processHint("rank 3");
    session.processHint("other 5");
    Gui.idle();
    assertEquals("Place in the queue: 3", session.queueDialog.label.getText());
  }
}
