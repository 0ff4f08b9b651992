/*
 * Opens a window that lists the installed fonts able to draw a localized sample text. A background
 * thread started by the constructor walks every font, reports each index and name to fontView as
 * progress, and passes each font that can draw the whole sample to fontView.show. When the scan
 * ends, the status is reset to 0 and "Ready". These fontView calls come from the scanner thread,
 * not the event thread.
 */
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

class FontDialog extends JFrame {

  private FontView fontView;
  private Thread scanner;
  private String sample;

  public FontDialog() {
    super(CDcreator.i18n("FDTitle"));
    setSize(600, 300);
    sample = CDcreator.i18n("FDTextSample");
    fontView = new FontView(sample);
    getContentPane().add(fontView);

    scanner = new Thread() {
        public void run() {
          Font[] fonts =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
          for(int nFont = 0; nFont < fonts.length; nFont++) {
            fontView.status(nFont, fonts[nFont].getFontName());
            // canDisplayUpTo gives -1 only when every character can be drawn.
            if(fonts[nFont].canDisplayUpTo(sample) == -1) {
              fontView.show(fonts[nFont]);
            }
          }
          fontView.status(0, "Ready");
        }
    };
    scanner.start();
  }
}
