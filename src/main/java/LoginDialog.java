/*
 * Shows a login form repeatedly until the user cancels, closes it, or logs in. login rejects an
 * empty user name or password with an error message and otherwise runs the Login command. A
 * CommandError from Login is reported as a failed login. When accounts are not managed, a middle
 * button opens NewAccountDialog and then returns to the form.
 */
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class LoginDialog {

    public static String i18n(String s) {
	return CDcreator.i18n(s);
    }
    
    private static boolean login(String userName, String password) {
	if (userName.length() == 0) {
	    JOptionPane.showMessageDialog(CDcreator.mainWin,
					  i18n("LDNoUserName"),
					  i18n("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (password.length() == 0) {
	    JOptionPane.showMessageDialog(CDcreator.mainWin,
                                          i18n("LDNoPassword"),
                                          i18n("error"),
                                          JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	// Success means exec returned without a CommandError.
	try {
	    (new Login(userName, password)).exec();
	    return true;
	} catch (CommandError e) {
	    JOptionPane.showMessageDialog(CDcreator.mainWin,
                                          i18n("LDFailed"),
                                          i18n("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
	}
    }

    public static boolean show() {
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Box.LEFT_ALIGNMENT);
        // The user field starts with the stored user ID, and the panel is reused on every pass, so
        // typed values persist between attempts.
        JTextField userTextField = new JTextField(State.userID);
        userTextField.setColumns(15);
	// Passing 120 also sets Dialog.tab for later createLabelItemBox calls without a width.
	panel.add(Dialog.createLabelItemBox(new JLabel(i18n("LDUserName")),
                                            120, userTextField));
	panel.add(Box.createVerticalStrut(10));
        final JPasswordField passwordTextField = new JPasswordField("");
        passwordTextField.setColumns(15);
	panel.add(Dialog.createLabelItemBox(new JLabel(i18n("LDPassword")),
                                            120, passwordTextField));
        String[] options = {
            i18n("cancel"), i18n("LDNewAccount"), i18n("OK")
        };
        String[] optionsWithoutNewAccount = {
            i18n("cancel"), i18n("OK")
        };
        // With managed accounts the array has two entries, so index 1 is OK rather than the
        // new-account button.
        if (CDcreator.managedAccounts)
            options = optionsWithoutNewAccount;
        while (true) {
            // The focus request is queued before the modal dialog blocks, so it runs while the
            // dialog is showing.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        passwordTextField.requestFocus();
                    }});
            // The last option, OK, is the default button.
            int select = JOptionPane.showOptionDialog(CDcreator.mainWin,
                                                      panel,
                                                      i18n("LDTitle"),
                                                      JOptionPane.DEFAULT_OPTION,
                                                      JOptionPane.PLAIN_MESSAGE,
                                                      null,
                                                      options,
                                                      options[options.length-1]);
            // -1 means the dialog was closed without a choice.
            if (select==0 || select==-1) break;
            // Index 1 means a new account only in the three-button layout; otherwise it falls
            // through to login.
            if (select==1 && !CDcreator.managedAccounts) {
                NewAccountDialog dialog = new NewAccountDialog();
                CDcreator.view.center(dialog);
                dialog.show();
             }

            else if (login(userTextField.getText(),
                           new String(passwordTextField.getPassword()))) {
                return true;
            }
	}
	return false;
    }
}
