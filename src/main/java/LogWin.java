/*
 * Shows the shared log view in a modal dialog over CDcreator.frame, centered and 440 by 330. Its
 * button only hides the dialog. Because Log.getView returns one shared scroll pane, adding it here
 * moves it out of any earlier container.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LogWin extends JDialog {

    public LogWin() {
	super(CDcreator.frame, i18n("titleLogWin"), true);
	getContentPane().add(Log.getView(), BorderLayout.CENTER);
	JPanel bottom = new JPanel();
	bottom.setLayout(new FlowLayout());
	JButton button = new JButton(i18n("close"));
	button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
	});
	bottom.add(button);
	getContentPane().add(bottom, BorderLayout.SOUTH);
	setSize(440, 330);
	CDcreator.view.center(this);
    }

    static String i18n(String s) {
	return CDcreator.i18n(s);
    }
}
