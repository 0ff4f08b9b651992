/*
 * Drives the main window through the disc modes other than data burning: blanking fast and in
 * full, an audio CD of local and server tracks, and writing an image file. It also covers two
 * copies where one writer is refused, and copying a CD. The tests run in order against the same
 * simulated writers and check the image and properties files those writers leave under Gui.data.
 * yesUntil answers Yes to warnings met along the way.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Blanking, audio CDs, image files, several copies at once and copying a CD.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiscTest {
  static File dir = new File("target/disc");

  @BeforeAll
  static void start() throws Exception {
    Gui.start();
    BurnServer.delete(dir);
  }

  static byte[] read(File file) throws Exception {
    // Reads the whole file at once; the int cast fits only files under 2 GB.
    byte[] bytes = new byte[(int) file.length()];
    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
    in.readFully(bytes);
    in.close();
    return bytes;
  }

  /**
   * Waits for the window, saying yes to every question about the disc on the way.
   */
  static Window yesUntil(String title, String text) throws Exception {
    // Polls for up to 600 × 50 ms, 30 seconds, clicking Yes on each Warning window it meets until
    // the wanted window shows.
    for (int i = 0; i < 600; i++) {
      Window[] windows = Window.getWindows();
      for (int k = 0; k < windows.length; k++)
        if (windows[k].isShowing() && Gui.title(windows[k]).equals(title)
            && (text == null || Gui.contains(windows[k], text)))
          return windows[k];
        else if (windows[k].isShowing() && Gui.title(windows[k]).equals("Warning"))
          Gui.click(windows[k], "Yes");
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + title);
  }

  /**
   * Picks the mode, clicks the choices on the second page, then the choices on the last page
   * before OK.
   */
  static void wizard(String mode, String[] choices, String[] lastChoices) throws Exception {
    Gui.menu("New project...");
    Window wizard = Gui.window("New project", "What do you want to do?");
    Gui.click(wizard, mode);
    Gui.click(wizard, "Continue");
    for (int i = 0; i < choices.length; i++)
      Gui.click(wizard, choices[i]);
    Gui.click(wizard, "Continue");
    for (int i = 0; i < lastChoices.length; i++)
      Gui.click(wizard, lastChoices[i]);
    Gui.click(wizard, "OK");
  }

  static void result() throws Exception {
    Gui.click(yesUntil("Result", "The disc has been written"), "OK");
    BurnTest.mainWindowBack();
  }

  static void options(final int copies) throws Exception {
    Window options = Gui.window("Burn options", "Number of copies");
    final JSpinner spinner = (JSpinner) Gui.find(options, JSpinner.class, null, 0);
    // Sets the value on the event thread, where Swing components are meant to be changed.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { spinner.setValue(new Integer(copies)); }
    });
    // Clicks Continue until the last page shows OK.
    while (!Gui.contains(options, "OK")) {
      Gui.click(options, "Continue");
      Gui.idle();
    }
    Gui.click(options, "OK");
  }

  static void burn(int copies) throws Exception {
    Gui.menu("Burn...");
    options(copies);
  }

  @Test
  @Order(1)
  void blanksFastThenAllAskingAboutAnEmptyDisc() throws Exception {
    wizard("Blank a CD-RW or DVD-RW", new String[] { "CD-RW", "fast (table of contents only)" }, new String[0]);
    Gui.click(yesUntil("Result", "The disc has been blanked."), "OK");
    // Fast blanking leaves writer 1's disc recorded with 0 KB.
    assertEquals("0", BurnTest.disc(1).getProperty("kb"));

    // Saying the disc is empty and then blanking all of it brings a warning that it is empty
    // already.
    wizard("Blank a CD-RW or DVD-RW", new String[] { "CD-RW", "all (the whole disc)" }, new String[] { "it is empty" });
    Gui.answer("Warning", "is empty already", "Yes");
    Gui.answer("Result", "The disc has been blanked.", "OK");
  }

  @Test
  @Order(2)
  void burnsAnAudioCdOfLocalAndServerTracks() throws Exception {
    wizard("Make an audio CD", new String[] { "CD-R", "80/700 MB" }, new String[0]);
    Gui.idle();
    File wave = ProjectTest.wave(new File(dir, "one.wav"), 2);
    FileOutputStream inf = new FileOutputStream(new File(dir, "one.inf"));
    inf.write("Tracktitle='one'\n".getBytes());
    inf.close();
    File mp3 = ProjectTest.file(new File(dir, "two.mp3"), 5000);
    ProjectTest.wave(new File(Gui.data, "tree/Server/audio/three.wav"), 1);
    LayoutTest.addFiles("/", new File[] { wave, mp3 });
    LayoutTest.edit("/", "Add server files...", "/Server/audio/three.wav");
    // The server track comes last, after both local ones, in the order they were added.
    assertEquals("one.wav two.mp3 three.wav", LayoutTest.children("/"));
    burn(1);
    result();
    String[] tracks = new File(BurnTest.lastSession(), "tracks").list();
    Arrays.sort(tracks);
    // Tracks are named by position, and one.wav's inf goes with it as 01.inf.
    assertEquals("[01.inf, 01.wav, 02.mp3, 03.wav]", Arrays.asList(tracks).toString());
    // The written image is the three tracks' sizes added up: 16044 + 5000 + 8044.
    assertEquals(16044 + 5000 + 8044, new File(Gui.data, "writer1.img").length());
  }

  @Test
  @Order(3)
  void burnsAnImageFile() throws Exception {
    wizard("Write an image file", new String[] { "CD-R", "74/650 MB" }, new String[0]);
    Gui.idle();
    File image = ProjectTest.file(new File(dir, "disc.iso"), 40000);
    LayoutTest.addFiles("/", new File[] { image });
    burn(1);
    result();
    assertTrue(new File(BurnTest.lastSession(), "tracks/01.image").exists());
    // The image file must reach the disc byte for byte.
    assertTrue(Arrays.equals(read(image), read(new File(Gui.data, "writer1.img"))));
  }

  @Test
  @Order(4)
  void writesTwoCopiesAndCancelsOneWriter() throws Exception {
    wizard("Store files on a data CD or DVD", new String[] { "CD-R", "74/650 MB", "warn me" }, new String[0]);
    Gui.idle();
    LayoutTest.addFiles("/", new File[] { ProjectTest.file(new File(dir, "data.bin"), 3000) });
    long first = new File(Gui.data, "writer1.img").lastModified();
    burn(2);
    // The No must stop only writer 1's copy: its image keeps its time, while writer 2's image
    // holds data.bin and its row reads finished.
    Gui.answer("Warning", "is not empty", "No");
    Gui.click(CDcreator.frame, "OK");
    BurnTest.mainWindowBack();
    assertEquals(first, new File(Gui.data, "writer1.img").lastModified());
    assertTrue(BurnTest.isoFiles(new File(Gui.data, "writer2.img")).indexOf("/data.bin") >= 0);
    assertEquals("finished", ListWriters.tableModel.getValueAt(1, 2));
  }

  @Test
  @Order(5)
  void copiesTheMasterDisc() throws Exception {
    wizard("Copy a CD", new String[] { "CD-R", "74/650 MB" }, new String[0]);
    options(1);
    result();
    // The copy on writer 2 must match the master on writer 1 byte for byte, and Mode.current must
    // end as Mode.source.
    assertTrue(Arrays.equals(read(new File(Gui.data, "writer1.img")), read(new File(Gui.data, "writer2.img"))));
    assertEquals(Mode.current, Mode.source);
  }
}
