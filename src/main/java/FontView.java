import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the sample text once in each font it is shown, with a status line. Called from the font
 * scanner's thread, so Swing is touched on the event thread only.
 */
class FontView extends JPanel {
  private String sample;
  private Box list = Box.createVerticalBox();
  private JLabel statusLine = new JLabel(" ");

  FontView(String sample) {
    super(new BorderLayout());
    this.sample = sample;
    add(new JScrollPane(list), BorderLayout.CENTER);
    add(statusLine, BorderLayout.SOUTH);
  }

  void show(final Font font) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Box line = Box.createHorizontalBox();
        JLabel name = new JLabel(font.getFontName());
        name.setPreferredSize(new java.awt.Dimension(220, name.getPreferredSize().height));
        line.add(name);
        JLabel text = new JLabel(sample);
        text.setFont(font.deriveFont(16f));
        line.add(text);
        line.add(Box.createHorizontalGlue());
        list.add(line);
        list.revalidate();
      }
    });
  }

  void status(final int n, final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        statusLine.setText(n > 0 ? n + ": " + text : text);
      }
    });
  }
}
