/*
 * Blanks a rewritable disc: Burn.run() sends its session options, then calls execBurnCommand(),
 * which sends the write-protection settings, an optional speed and a fast or full blank command.
 */
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
===============================================
Blank: A dialog to blank a rewritable CD/DVD.
===============================================
*/
public class Blank extends Burn {

	/**
	 * True sends "blank all", false sends "blank fast".
	 */
	private boolean all;

	public Blank(boolean all) {
		this.all = all;
	}

	protected JDialog createSuccessDialog() {
		// Shows a fixed success text instead of Burn's written and free capacity figures.
		optionPane = new JOptionPane(i18n(".success"), JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null,
				options);
		return optionPane.createDialog(CDcreator.mainWin, i18n("titleBurnResult"));
	}

	protected void execBurnCommand() {
		execWriteProtection();
		if (Options.speed > 0) {
			execCommand("setSpeed " + Options.speed);
		}
		String command = "blank ";
		if (all) {
			command += "all";
		}
		else {
			command += "fast";
		}
		execCommand(command);
	}
}
