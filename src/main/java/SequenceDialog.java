import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal wizard owned by the main frame. OK moves to the next state while hasMore(), then applies;
 * Back goes one state back; Help shows the help page of the state and, pressed again, the state.
 * A dialog closed in any other way than by a successful apply counts as canceled.
 */
public abstract class SequenceDialog extends JDialog {
  protected int state = 0;
  protected JButton OKButton;
  private JButton backButton, helpButton;
  private boolean canceled = true;
  private boolean help = false;

  public SequenceDialog(String title) {
    super(CDcreator.frame, true);
    setTitle(i18n(title));
    JPanel controlPanel = new JPanel(new FlowLayout());
    backButton = new JButton(i18n("MainWin.back"));
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        help = false;
        enterState(--state);
        updateButtons();
      }
    });
    controlPanel.add(backButton);
    helpButton = new JButton(i18n("help"));
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        help = !help;
        if (help)
          enterHelpState(state);
        else
          enterState(state);
      }
    });
    controlPanel.add(helpButton);
    JButton cancelButton = new JButton(i18n("cancel"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed();
      }
    });
    controlPanel.add(cancelButton);
    OKButton = new JButton(i18n("continue"));
    OKButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKPressed();
      }
    });
    controlPanel.add(OKButton);
    getContentPane().add(controlPanel, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(OKButton);
  }

  protected abstract boolean apply();

  protected abstract void enterHelpState(int state);

  protected abstract void enterState(int state);

  protected abstract boolean hasHelp(int state);

  protected abstract boolean hasMore();

  public void cancelPressed() {
    canceled = true;
    setVisible(false);
  }

  protected JLabel createHeader(String key) {
    JLabel label = new JLabel(i18n(key));
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    label.setAlignmentX(0.0f);
    return label;
  }

  /**
   * A key starting with "." gets the class name in front, as in Command.i18n.
   */
  String i18n(String key) {
    if (key.startsWith("."))
      key = getClass().getName() + key;
    return CDcreator.i18n(key);
  }

  protected void OKPressed() {
    help = false;
    if (hasMore())
      enterState(++state);
    else if (apply()) {
      canceled = false;
      setVisible(false);
      return;
    }
    updateButtons();
  }

  public void setVisible(boolean visible) {
    if (visible)
      updateButtons();
    super.setVisible(visible);
  }

  protected void updateButtons() {
    backButton.setEnabled(state > 0);
    helpButton.setEnabled(hasHelp(state));
    OKButton.setText(i18n(hasMore() ? "continue" : "OK"));
  }

  protected boolean wasCanceled() {
    return canceled;
  }
}
