/*
 * Dialog that collects a user name and an e-mail address to request a new account. The constructor
 * builds the input fields before apply can read them. apply rejects empty fields and then runs the
 * NewAccount command. On success it hides the dialog and tells the user to wait for an e-mail. Any
 * exception from the command produces an error message and returns false.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewAccountDialog
extends Dialog
	{
	JPanel userPanel;
	JTextField userIDField, passwordField, passwordField2, eMailField;
	
	public NewAccountDialog()
		{
		super("NADTitle");

		// Overriding getInsets gives the content a fixed 10-pixel margin on every side.
		JPanel cp     = new JPanel()	{
						public Insets getInsets()
							{ return new Insets(10,10,10,10); }
						};
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		userPanel    = createInputGroup();
		cp.add(userPanel);
		getContentPane().add(cp, BorderLayout.CENTER);
	
		getContentPane().add(createControlPanel("OK"), BorderLayout.SOUTH);
								
	
	
		pack();
		}



	protected boolean apply()
		{
		String user = userIDField.getText();
		String eMail= eMailField.getText();
		if(user.length() == 0)
			{
			JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("NADNoUserName"),
				  i18n("error"), JOptionPane.ERROR_MESSAGE);
			return false;
			}
		// An empty e-mail returns false without showing any message, unlike an empty user name.
		if(eMail .length() == 0)
			return false;

		try
			{
			// Any exception thrown by exec is caught below, so a failed request never hides the
			// dialog.
			new NewAccount(user, eMail).exec();
			setVisible(false);
			JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("NADWaitForEMail"),
						i18n("NADWaitForEMailTitle"), JOptionPane.INFORMATION_MESSAGE);
			return true;
			}
		catch (Exception e)
			{
			JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("NADFailed"),
				i18n("error"), JOptionPane.ERROR_MESSAGE);
			return false;			
			}
		}
		
		

		
	protected JPanel createInputGroup()
		{
		JPanel c =new JPanel();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		c.setBorder(BorderFactory.createEmptyBorder(3,40, 5,5));
		c.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Prefilled from State.userID, which NewAccount updates only after a successful request.
		userIDField= new JTextField(State.userID);
		userIDField.setColumns(15);
		// Assigned before both createLabelItemBox calls, so both rows use the same value.
		tab = 100;
		c.add(createLabelItemBox(new JLabel(i18n("NADUserName")), userIDField));

		c.add(Box.createVerticalStrut(10));

		eMailField = new JTextField("");
		eMailField.setColumns(25);
		c.add(createLabelItemBox(new JLabel(i18n("NADeMail")), eMailField));
	
		return c;
		}
	}
