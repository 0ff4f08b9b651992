/*
 * Base class for modal dialogs owned by CDcreator.frame, with OK/Cancel handling shared by its
 * subclasses. A subclass builds its content, adds the panel from createControlPanel, and
 * implements apply. OK closes the dialog only when apply accepts the input, while Cancel or
 * closing the window always hides it as canceled. Callers read the outcome through wasCanceled
 * once the modal dialog returns.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class Dialog extends JDialog {
    private boolean canceled;
    protected JButton OKButton = null;
    /**
     * Label width shared by every dialog: 0 means the default of 120, and any three-argument
     * createLabelItemBox call changes it for all later two-argument calls.
     */
    protected static int tab = 0;

    public Dialog(String title) {
	super(CDcreator.frame, i18n(title), true);
	// Activation focuses OKButton, so createControlPanel must have run before the dialog is shown.
	addWindowListener(new WindowAdapter() {
	    public void windowActivated(WindowEvent e) {
		OKButton.requestFocus();
	    }

	    public void windowClosing(WindowEvent e) {
		cancelPressed();
	    }
	});
    }

    /**
     * Returning false keeps the dialog open and leaves canceled unchanged.
     */
    protected abstract boolean apply();

    // Cancel button
    public void cancelPressed() {
        canceled = true;
	setVisible(false);
    }

    protected JPanel createControlPanel() {
	return createControlPanel("continue");
    }

    protected JPanel createControlPanel(String okText) {
	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(i18n("cancel"));
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelPressed();
                }
            });
	controlPanel.add(cancelButton);
	OKButton = new JButton(i18n(okText));
	OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKPressed();
            }
        });
        controlPanel.add(OKButton);
	return controlPanel;
    }

    public static JPanel createLabelItemBox(JComponent label, JComponent item) {
	JPanel line = new JPanel();
        line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
	// The label gets a fixed preferred width, so labels in stacked rows line up and their items
	// start in one column.
	if (tab>0) label.setPreferredSize(new Dimension(tab, 20));
	else label.setPreferredSize(new Dimension(120, 20));
	line.add(label);
	// The area is 0 wide, so it adds no horizontal gap and only keeps the row at least 10 pixels
	// high.
	line.add(Box.createRigidArea(new Dimension(0, 10)));
	line.add(item);
	line.add(Box.createHorizontalGlue());
	line.setAlignmentX(Component.LEFT_ALIGNMENT);
	return line;
    }

    public static JPanel createLabelItemBox(JComponent label, int labelWidth,
                                            JComponent item) {
        // The width stays in tab after this call; for example, after LoginDialog passes 120, later
        // calls without a width also use 120.
        tab = labelWidth;
        return createLabelItemBox(label, item);
    }

    protected static String i18n(String s) {
	return CDcreator.i18n(s);
    }

    // OK button
    protected void OKPressed() {
	if (apply()) {
	    canceled = false;
	    setVisible(false);
	}
    }

    protected boolean wasCanceled() {
	return canceled;
    }
}
