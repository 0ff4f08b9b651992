/*
 * Builds the burn panel from top to bottom: a message line, a box holding the progress bar and the
 * buffer bar, the shared log view and a centered row of buttons. Each setter wraps its change in
 * SwingUtilities.invokeLater, so a burn thread can report progress while Swing is touched only on
 * the event thread, and the changes run in the order they were posted. setTable swaps the contents
 * of the bars box for a scrolled table of writers.
 */
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The panel of a running burn: message, progress, the writer's buffer and the log; with several
 * writers their table instead of the bars. The setters may be called off the event thread; every
 * change is posted through invokeLater.
 */
class BurnDialog extends JPanel {
  /**
   * Assigned by setTable on the caller's thread rather than the event thread; it stays null while
   * only the single writer's bars are shown.
   */
  JTable table = null;
  private JLabel message = new JLabel(" ");
  private JProgressBar bar = new JProgressBar();
  /**
   * The range is fixed at 0 to 100 because setBuffer feeds it a percentage.
   */
  JProgressBar buffer = new JProgressBar(0, 100);
  private JPanel bars = new JPanel();
  private JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));

  BurnDialog(Burn burn) {
    setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    message.setAlignmentX(Component.LEFT_ALIGNMENT);
    add(message);
    add(Box.createVerticalStrut(10));
    bars.setLayout(new BoxLayout(bars, BoxLayout.Y_AXIS));
    bars.setAlignmentX(Component.LEFT_ALIGNMENT);
    bar.setStringPainted(true);
    bars.add(bar);
    bars.add(Box.createVerticalStrut(5));
    buffer.setStringPainted(true);
    buffer.setString(CDcreator.i18n("BurnDialog.buffer"));
    bars.add(buffer);
    add(bars);
    add(Box.createVerticalStrut(10));
    // A Swing component has a single parent, so adding the log's view here moves it out of any
    // container that held it before.
    Log.getView().setAlignmentX(Component.LEFT_ALIGNMENT);
    add(Log.getView());
    buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
    add(buttons);
  }

  void setMessage(final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { message.setText(text); }
    });
  }

  void setRange(final int min, final int max) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        bar.setMinimum(min);
        bar.setMaximum(max);
      }
    });
  }

  void setProgress(final int value) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        bar.setValue(value);
        // The frame's title follows the bar's fraction of its range: with a range of 0 to 200 and
        // a value of 50, getPercentComplete gives 0.25 and the title shows 25%.
        CDcreator.setTitle((int) (bar.getPercentComplete() * 100));
      }
    });
  }

  void setIndeterminate(final boolean indeterminate) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { bar.setIndeterminate(indeterminate); }
    });
  }

  void setBuffer(final int percent) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        buffer.setValue(percent);
        // The label is rebuilt on each call, so it always shows the buffer text followed by the
        // latest value, such as 87%.
        buffer.setString(CDcreator.i18n("BurnDialog.buffer") + " " + percent + "%");
      }
    });
  }

  /**
   * Shows the writers' table instead of the bars.
   */
  void setTable(final JTable writers) {
    table = writers;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        bars.removeAll();
        bars.add(new JScrollPane(writers));
        // revalidate makes the panel lay out again, so the table takes the place of the removed
        // bars.
        revalidate();
      }
    });
  }

  void addButton(final JButton button) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        buttons.add(button);
        // revalidate and repaint are needed so the new button appears on a panel that is already
        // on screen.
        revalidate();
        repaint();
      }
    });
  }
}
