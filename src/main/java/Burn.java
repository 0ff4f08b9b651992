import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
==========================================================================
Base class of Burn CD/DVD and Blank CD/DVD dialogs.
==========================================================================
*/
public abstract class Burn extends Command {

	/*
	Hints which can be sent from mkisofs, cdrecord and growisofs.
	*/
	static final String hintBlankingTOC     = "blanking TOC";
	static final String hintCDdetected      = "CD detected";
	static final String hintCDrecordStarted = "cdrecord started";
	static final String hintCDwasClosed     = "CD was closed";
	static final String hintDVDFormatStarted= "dvd-format started";
	static final String hintFixating        = "fixating";
	static final String hintGrowisofsStarted= "growisofs started";
	static final String hintImageReady      = "image ready";
	static final String hintMakingImage     = "making image";
	static final String hintPercentDone     = "percentDone";
	static final String hintVerifying       = "verifying";
	static final String hintWriterReserved  = "writer reserved";

	// This is the current mode of the dialog. Used by handleWindowEvent() to determine what
	// to do when the user presses the close button.
	
	final int INIT               = 0;  // Dialog just opened.
	final int WAITING_FOR_WRITER = 1;  // We are waiting for a free writer.
	final int MEDIUM_DETECTED    = 2;  // A medium has been detected.
	final int VERIFY             = 3;  // Verifying has started.
	final int DONE               = 4;  // We are done with the burn or verify session.
	
	/**
	 * run() sets WAITING_FOR_WRITER before the burn command and DONE after it; hints move it to
	 * MEDIUM_DETECTED or VERIFY in between.
	 */
	int mode = INIT;

	protected JOptionPane   optionPane         = null;
	protected JOptionPane   subPane            = null;
	protected BurnDialog    burnDialog;
	
	/**
	Panel with vertical layout which contains one label per writer state line.
	*/
	JPanel writersPanel;

	// The device table with progress bar.
	// createWriterTable() is called in processHint() once a writer is known.
	
	JTable  table          = null;
	
	// Set from the server's capacity hint.
	
	int     totalKB;
	/**
	 * If no capacity hint sets oldFreeKB, parseCDrecordLine() estimates it from the megabytes
	 * written.
	 */
	int     oldFreeKB;
	int     newFreeKB;
	
	// True if the CD was closed during the burn session.
	
	boolean CDwasClosed          = false;

	final String backButton      = i18n("MainWin.back");

	final JButton offlineButton  = new JButton(i18n("burnOffline"));
	
	/**
	 * Index 0 must stay "details" and index 1 OK: showResult() opens the log on options[0] and
	 * preselects options[1].
	 */
	Object[] options = { i18n("details"), okButtonText };

	String burnSessionResult;
	boolean burnSessionResultOK;

	protected abstract void execBurnCommand();
	
	/**
	Hook for subclasses to send extra options.
	*/
	protected void execOptions() {
	}

	/**
	Lowest waiting queue position received so far.
	*/
	private int waitingQueuePosition = 1000;
	
	/**
	===========================================
	Burn: Create Dialog.
	===========================================
	*/
	Burn() {
		burnDialog = new BurnDialog(this);
		
		// Create the panel which will contain information about the status of the writers.

		writersPanel = new JPanel();
		writersPanel.setLayout(new BoxLayout(writersPanel, BoxLayout.Y_AXIS));
		writersPanel.setAlignmentX(0.0f);
		
		/*
		Put the user into offline mode.
		*/
		offlineButton.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				String[] buttons = { backButton, okButtonText };
				// 1 is the index of okButtonText.
				if (showOptionDialog(i18n("willNowExit"), i18n("burnOffline"), JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.DEFAULT_OPTION, null, buttons, backButton) == 1) {
					// The offline hint is written before the output stream is closed; an error on
					// close is ignored because the dialog closes either way.
					writeHint("setBurnOffline");
					try {
						CDcreator.outStream.close();
					}
					catch(IOException ex) { }
					offline = true;
					closeDialog();
				}
			}
		});
	}

	// Loaded lazily by createWriterTable().

	private Icon cancelIcon = null;

	void cancelCommand() {
		Version.debug("cancel", "cancelCommand()");
		// Once the session is DONE, cancel only closes the dialog; before that the base cancel
		// runs and the server gets a "cancel" hint.
		if (mode == DONE) {
			closeDialog();
		}
		else {
			super.cancelCommand();
			writeHint("cancel");
		}
	}

	/**
	=========================================================
	Returns a scrollable JDialog that shows the error message
	which is stored in burnSessionResult.
	=========================================================
	*/
	private JDialog createErrorDialog() {
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.Y_AXIS));

		// A message that contains a URL is replaced by the full last result.
		if (burnSessionResult.indexOf("http://") >= 0) {
			/*
			The error message contains a URL, show the last result.
			*/
			errorPanel.add(MainWin.createViewer(lastResult));
		}
		else {

			JComponent textViewer = MainWin.createViewer(burnSessionResult);
			textViewer.setAlignmentX(0.0f);
			textViewer.setPreferredSize(new Dimension(440, 200));
			errorPanel.add(textViewer);

			// Add a help page for a power calibration error.

			if (burnSessionResult.indexOf("power calibration area error") >= 0) {
				JEditorPane editorPane = CDcreator.getHTML("errors/037303.html");
				// The help page is added only if it loaded and the VM is not Netscape's; the
				// message view then shrinks to 50 pixels to make room.
				if (editorPane != null && ! CDcreator.isNetscapeVM()) {
					textViewer.setPreferredSize(new Dimension(440, 50));
					errorPanel.add(Box.createVerticalStrut(10));
					JScrollPane scrollPane = new JScrollPane();
					scrollPane.setPreferredSize(new Dimension(440, 200));
					scrollPane.setAlignmentX(0.0f);
					scrollPane.getViewport().add(editorPane);
					errorPanel.add(scrollPane);
				}
			}
		}
		optionPane = new JOptionPane(errorPanel, JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null,
				options);
		return optionPane.createDialog(CDcreator.mainWin, i18n("error"));
	}

	/**
	===============================================================
	Returns a JDialog that shows the result of this session.
	===============================================================
	*/
	protected JDialog createSuccessDialog() {
		MessageFormat format = new MessageFormat("");
		format.setLocale(CDcreator.locale);
		if (CDwasClosed) {
			format.applyPattern(i18n("burnSuccessCDwasClosed"));
		}
		else {
			format.applyPattern(i18n("burnSuccess"));
		}
		
		// Example: totalKB 716800, oldFreeKB 716800, newFreeKB 100000 gives 616800, minus 13500
		// and 9000 gives 594300, shown as 580 MB.
		int writtenKB = oldFreeKB - newFreeKB;

		// Kludge to make small CD numbers correct on average:

		if (totalKB < 1048576) {
			writtenKB -= 13500;
			if (oldFreeKB == totalKB) {
				writtenKB -= 9000;
			}
			if (writtenKB < 0) {
				writtenKB = 0;
			}
		}

		// All three values are shown in MB by integer division, e.g. 100000 KB becomes 97.
		Object[] args    = { new Integer(writtenKB / 1024), new Integer(newFreeKB / 1024), new Integer(totalKB / 1024) };

		optionPane = new JOptionPane(format.format(args), JOptionPane.INFORMATION_MESSAGE, 
				JOptionPane.DEFAULT_OPTION, null,
				options);
		return optionPane.createDialog(CDcreator.mainWin, i18n("titleBurnResult"));
	}

	/**
	==================================================================
	Create the table showing the status of the writer devices.
	Progress is shown in column 3, a cancel button in column 4.
	==================================================================
	*/
	private JTable createWriterTable() {
		if (cancelIcon == null) {
			cancelIcon = MainWin.getIcon("delete_obj.gif");
		}
		JTable table = new JTable(ListWriters.tableModel);
		table.setAlignmentX(0.0f);

		TableColumnModel columnModel = table.getColumnModel();
		
		// Columns 0, 3 and 4 get fixed maximum widths; progress in column 3 and the cancel button
		// in column 4 need little room.
		columnModel.getColumn(0).setMaxWidth(30);

		columnModel.getColumn(3).setMaxWidth(100);
		
		columnModel.getColumn(4).setMaxWidth(24);

		// Inner class for JProgressBar:
		
		columnModel.getColumn(3).setCellRenderer( new TableCellRenderer() {
			public Component getTableCellRendererComponent(
				JTable table, Object percent,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
				// A value that is not an Integer, or is negative, shows an empty cell instead of a
				// progress bar.
				if (!(percent instanceof Integer)) {
					return new JLabel("");
				}
				int value = ((Integer) percent).intValue();
				if (value < 0) {
					return new JLabel("");
				}
				JProgressBar progressBar = new JProgressBar();
				progressBar.setStringPainted(true);
				progressBar.setValue( value );
				return progressBar;
			}
		});

		TableColumn column = table.getColumnModel().getColumn(4);
		column.setCellRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(
				JTable table, Object object,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
				if (object instanceof Boolean) {
					return new JButton(cancelIcon);
				}
				return new JLabel("");
			}
		});
		column.setCellEditor(new DefaultCellEditor(new JCheckBox()) {
			public Component getTableCellEditorComponent(
				JTable table, Object object,
				boolean isSelected,
				final int row, int column) {
				// Rows count from 0 but writer numbers from 1, so row 0 sends "W1 cancel".
				final int writerNo = row + 1;
				final JButton button = new JButton(cancelIcon);
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						writeHint("W" + writerNo + " cancel");
						// The button hides after one click, so the cancel hint is sent once per
						// editor.
						button.setVisible(false);
					}
				});
				// Only a Boolean cell gets a button; any other value shows an empty label.
				if (object instanceof Boolean) {
					return button;
				}
				return new JLabel("");
			}
		});

		table.setRowHeight(24);
		
		// Disable row selection.
		
		table.setRowSelectionAllowed(false);

		return table;
	}

	/**
	The write-protection settings, sent by Blank and BurnCD.
	*/
	protected void execWriteProtection() {
		// The accept key is sent only when one is set, with spaces escaped so it stays one
		// argument.
		if (Options.acceptKey.length() > 0) {
			execCommand("setAcceptKey " + spaceToEsc(Options.acceptKey));
		}
		if (Mode.isMediumDVD()) {
			execCommand("setMedium " + Mode.medium);
		}
		// Both reject options are sent only while write protection is on.
		if (CDcreator.writeProtection && Options.rejectEmptyCD) {
			execCommand("setRejectEmptyCD");
		}
		if (CDcreator.writeProtection && Options.rejectWithoutUserID) {
			execCommand("setRejectWithoutUserID");
		}
	}

	protected void execSetProjectInfo() {
		if (! CDcreator.askForProjectInfo) {
			return;
		}
		// Empty fields become "-" and spaces are escaped, so the command always carries four
		// separate arguments.
		String from  = Options.projectInfo.from;
		if (from.length() == 0) {
			from = "-";
		}
		String to    = Options.projectInfo.to;
		if (to.length() == 0) {
			to = "-";
		}
		String label = Options.projectInfo.label;
		if (label.length() == 0) {
			label = "-";
		}
		String info = Options.projectInfo.contents;
		if (info.length() == 0) {
			info = "-";
		}
		execCommand("setProjectInfo "
				+ spaceToEsc(from)  + " "
				+ spaceToEsc(to)    + " "
				+ spaceToEsc(label) + " "
				+ spaceToEsc(info));
	}

	Dimension getPreferredSize() {
		return new Dimension(540, 280);
	}

	/**
	=====================================================
	A window event has occurred.
	Without a writer table, cancel while waiting or
	verifying, and close the dialog when done.
	=====================================================
	*/
	protected void handleWindowEvent(WindowEvent windowEvent) {
		Version.debug("show", "handleWindowEvent(" + windowEvent + ")");
		// Only without a writer table: INIT and MEDIUM_DETECTED ignore the close button, waiting
		// and verifying cancel, DONE closes.
		if (table == null) {
			switch(mode) {
			case WAITING_FOR_WRITER:
			case VERIFY:
				cancelCommand();
				break;
			case DONE:
				closeDialog();
				break;
			}
		}
	}
	
	private void parseCapacityHint(String line) {
		// Fields are read in order total, old free, new free; parsing stops at the first missing
		// field and later values keep their previous contents.
		Integer value = parse(line, "capacity", 1);
		if (value == null) {
			return;
		}
		totalKB = value.intValue();
		
		value = parse(line, "capacity", 2);
		if (value == null) {
			return;
		}
		oldFreeKB = value.intValue();
		
		value = parse(line, "capacity", 3);
		if (value == null) {
			return;
		}
		newFreeKB = value.intValue();
	}

	/*
	Try to scan "Track 12: 192 MB written ...".
	*/
	private void parseCDrecordLine(String line) {
		// For "Track 12: 192 MB written" field 2 is 12 and field 4 is 192.
		Integer value = parse(line, "Track", 2);
		if (value == null) {
			return;
		}
		int trackNo = value.intValue();

		value = parse(line, "Track", 4);
		if (value == null) {
			return;
		}
		int mb = value.intValue();
		setProgress(trackNo, mb);
		if (oldFreeKB == 0) {
			// Example: 192 MB written gives oldFreeKB 196608.
			oldFreeKB = 1024 * mb;
		}
	}	

	private void parsePercentDoneHint(String line) {
		// Everything from the first dot is dropped, so "percentDone 42.5" yields 42 on a 0 to 100
		// range.
		int pos = line.indexOf(".");
		if (pos > 0) {
			line = line.substring(0, pos);
		}
		Integer value = parse(line, hintPercentDone, 1);
		if (value == null) {
			return;
		}
		setProgress(value.intValue(), 100);
	}
		
	/**
	=========================================================================
	Called when the server sends a "rank ..." hint.
	
	We display here a queue to the user.
	=========================================================================
	*/
	private void parseRankHint(String line) {
		Integer value = parse(line, "rank", 1);
		if (value == null) {
			return;
		}
		int rank = value.intValue();
		// Never show a higher queue position than seen before.
		if (rank < waitingQueuePosition) {
			waitingQueuePosition = rank;
		}
		else {
			rank = waitingQueuePosition;
		}

		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
		infoPanel.add(new JLabel(i18n("queue") + " " + rank));
		infoPanel.add(Box.createHorizontalStrut(10));

		// Add a "queue status" button:

		JButton statusButton = new JButton(i18n("showStatus"));
		statusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CDcreator.showServerDocument("/status.html");
			}
		});
		infoPanel.add(statusButton);
		infoPanel.setAlignmentX(0.0f);
		mainPanel.add(infoPanel);

		QueueView queuePanel = new QueueView(rank);
		queuePanel.setAlignmentX(0.0f);
		mainPanel.add(queuePanel);
		// writersPanel is moved into the new message so the per-writer state lines stay visible
		// below the queue.
		mainPanel.add(writersPanel);
		
		optionPane.setMessage(mainPanel);

		validate();
	}

	/**
	==================================================================
	Handles numbered responses from the server.
	==================================================================
	*/
	protected void process(int code, String line) {
		if (line.indexOf("eject") >= 0) {
			toLog(line);
		}
		// Answers are prefixed with "W<n> " so they reach that writer; without a writer the prefix
		// is empty.
		String writerIdent = "";
		if (writer >= 0) {
			writerIdent = "W" + writer + " ";
		}
		switch(code) {
		case 101:
			if (writer >= 0) {
				ListWriters.tableModel.setState(writer, i18n("BurnDialog.finished"));
				ListWriters.tableModel.setCancelButton(writer, false);
				setProgress(0, 0);
			}
			break;

		/*
		State line of a writer, e.g. "W1 Closing CD-DA disk".
		*/
		case 199:
			{
				Version.debug("state", line);
				// The first two characters, e.g. "W1", identify the writer; an existing label for
				// it is overwritten, otherwise one is appended, so each writer keeps one line.
				String writerStr = line.substring(0,2);
				// Iterate through existing labels and modify the old one:
				Component[] labels = writersPanel.getComponents();
				int i;
				for (i = 0; i < labels.length; i++) {
					JLabel label = (JLabel) labels[i];
					if (label.getText().substring(0,2).equals(writerStr)) {
						label.setText(line);
						break;
					}
				}
				if (i == labels.length) {
					writersPanel.add(new JLabel(line));
				}
			}
			break;

		case 300:
			ListWriters.tableModel.setState(writer, "");
			ListWriters.tableModel.setCancelButton(writer, false);
			break;

		case 401:
			ListWriters.tableModel.setState(writer, line);
			ListWriters.tableModel.setCancelButton(writer, false);
			setProgress(0, 0);
			break;

		case 601:
			if (writer >= 0) {
				ListWriters.tableModel.setState(writer, line);
				setProgress(0, 0);
			}
			break;
		
		case 900:
			// Question the user if really to burn this CD.
			if (showConfirmDialog(i18n("MainWin.unexpectedNonEmptyCD"),
					i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				writeHint(writerIdent + "setAcceptNonEmptyCD");
			}
			else {
				refuse(writerIdent);
			}
			break;

		case 901:
			// A 901 line mentioning eject was already logged above and asks nothing.
			if (line.indexOf("eject") >= 0) {
				return;
			}
			if (showConfirmDialog(CDcreator.replaceAll(i18n("MainWin.unexpectedMedium"), "@MEDIUM@", line),
					i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				writeHint(writerIdent + "setAcceptMedium");
			}
			else {
				refuse(writerIdent);
			}
			break;

		case 902:
			// Question the user if really to burn this CD.
			if (showConfirmDialog(i18n("MainWin.unexpectedEmptyCD"),
					i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				writeHint(writerIdent + "setAcceptEmptyCD");
			}
			else {
				refuse(writerIdent);
			}
			break;

		case 904:
			// Question the user if really to burn this CD.
			if (showConfirmDialog(i18n("MainWin.unexpectedWithoutUserID"),
					i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				writeHint(writerIdent + "setAcceptWithoutUserID");
			}
			else {
				refuse(writerIdent);
			}
			break;

		case 905:
			String userID = "unknown";
			// The user ID is the text between the first two quotes; without such a pair "unknown"
			// is sent.
			int startQuote = line.indexOf("\"");
			if (startQuote >= 0) {
				int endQuote = line.indexOf("\"", startQuote + 1);
				if (endQuote > startQuote) {
					userID = line.substring(startQuote + 1, endQuote);
				}
			}
			if (showConfirmDialog(CDcreator.replaceAll(i18n("MainWin.unexpectedUserID"), "@USER-ID@", userID),
					i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				writeHint(writerIdent + "setAcceptKey2 " + userID);
			}
			else {
				refuse(writerIdent);
			}
			break;

		default:
			break;
		}
	}

	/**
	A refused disc cancels the burn; with several writers only that writer's part.
	*/
	private void refuse(String writerIdent) {
		if (writer >= 0) {
			writeHint(writerIdent + "cancel");
		}
		else {
			cancelCommand();
		}
	}

	/*
	===============================================================
	processHint()
	Handler for various hints from the server.
	===============================================================
	*/
	void processHint(String line) {

		/*
		Create the writer table once a writer is known.
		*/
		if (writer >= 0 && table == null) {
			// The table is created once, on the first hint after a writer is known.
			table = createWriterTable();
		}

		if (line.startsWith("rank")) {
			parseRankHint(line);
		}
		else if (line.startsWith("Track")) {
			parseCDrecordLine(line);
		}
		else if (line.startsWith("capacity")) {
			parseCapacityHint(line);
		}
		else if (line.startsWith(hintPercentDone)) {
			parsePercentDoneHint(line);
		}
		else if (line.equals(hintWriterReserved)) {
			final JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.add(Box.createVerticalStrut(10));

			/*
			Show the info text received from the server:
			*/
			JComponent textViewer = MainWin.createViewer(infoStr);
			textViewer.setAlignmentX(0.0f);
			JScrollPane infoPanel = new JScrollPane();
			infoPanel.setAlignmentX(0.0f);
			infoPanel.getViewport().add(textViewer);
			mainPanel.add(infoPanel);
			mainPanel.add(Box.createVerticalStrut(5));
			// The status pane is built only while the burn dialog has no table of its own.
			if ((burnDialog == null) || burnDialog.table == null) {

				// If there is a writer table, show it with one row for each device.
			
				if (table != null) {
					JScrollPane scrollPane = new JScrollPane(table);
					scrollPane.setAlignmentX(0.0f);
					mainPanel.add(scrollPane);
					mainPanel.add(Box.createVerticalStrut(5));
				}

				// Display an option pane for the status.
				Object[] choices = { cancelButton, offlineButton };
				optionPane = new JOptionPane(mainPanel, JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.DEFAULT_OPTION, null,
						choices);
				show( optionPane, i18n("titleInsertCD"));
			}

			// Reset the info text so it does not accumulate.
			infoStr = "";
			
			if (writer >= 0) {
				ListWriters.tableModel.setCancelButton(writer, true);
				ListWriters.tableModel.setState(writer, i18n("titleInsertCD"));
				setProgress(0, 0);
			}
		}
		else if (line.equals(hintCDdetected)) {
			mode = MEDIUM_DETECTED;
			toLog("Medium detected");

			// Without a writer the dialog's own bar is used; with one, the shared table is handed
			// to the burn dialog.
			if (writer < 0) {
				setProgress(0, 100);
			}
			else {
				setProgress(0, 0);
				ListWriters.tableModel.setCancelButton(writer, false);
				burnDialog.setTable(table);
			}
			show(burnDialog, i18n("titleBurnSessionControl"));
		}
		else if (line.equals(hintBlankingTOC)) {
			toLog("");
			toLog("cdrecord blank=fast started ==>");
			setMessage(i18n("blankingTOC"));
			setProgress(0, 100);
		}
		else if (line.equals(hintDVDFormatStarted)) {
			toLog("");
			toLog("dvd+rw-format started ==>");
			setMessage(i18n("BurnDialog.formatting"));
		}
		else if (line.equals(hintMakingImage)) {
			toLog("");
			toLog("mkisofs started ==>");
			setTitle(i18n("titleCreateImage"));
			setMessage(i18n("createImage"));
			setProgress(0, 100);
		}
		else if (line.equals(hintCDrecordStarted)) {
			toLog("");
			toLog("cdrecord started ==>");
			setTitle(i18n("titleBurn"));
			setMessage(i18n("burn"));
			setProgress(0, 100);
		}
		else if (line.equals(hintGrowisofsStarted)) {
			toLog("");
			toLog("growisofs started ==>");
			setTitle(i18n("titleBurn"));
			setMessage(i18n("burn"));
			setProgress(0, 100);
		}
		else if (line.equals(hintFixating)) {
			setMessage(i18n("fixating"));
			setProgress(0, 100);
		}
		else if (line.equals(hintCDwasClosed)) {
			CDwasClosed = true;
		}
		else if (line.equals(hintVerifying)) {
			mode = VERIFY;
			toLog("");
			toLog("CDWverify started ==>");
			setTitle(i18n("titleVerifying"));
			setMessage(i18n("verifying"));
			setProgress(0, 100);
			// Cancel during verifying goes through the dialog button, or the table's cancel cell
			// when a writer is known.
			if (writer < 0) {
				burnDialog.addButton(cancelButton);
			}
			else {
				ListWriters.tableModel.setCancelButton(writer, true);
			}
		}
		else if (line.equals("reload medium")) {
			setMessage(i18n("BurnDialog.reload"));
			burnDialog.setIndeterminate(true);
			if (writer >= 0) {
				setProgress(0, 100);
			}
		}
		else if (line.equals("reload medium done")) {
			setMessage(i18n("verifying"));
			burnDialog.setIndeterminate(false);
			setProgress(0, 100);
		}
		else if (line.startsWith("Medium ") || line.indexOf("-> eject") >= 0) {
			toLog(line);
			Object message = optionPane.getMessage();
			// The log view is added only when the message is a panel and the log is not already
			// shown there or in the burn dialog.
			if (message instanceof JPanel
					&& Log.getView().getParent() != message
					&& Log.getView().getParent() != burnDialog) {
				Log.getView().setPreferredSize(new Dimension(160, 100));
				Log.getView().setAlignmentX(0.0f);
				((JPanel) message).add(Log.getView());
				optionPane.setMessage(message);
				optionPane.validate();
				optionPane.repaint();
				show(optionPane, i18n("titleInsertCD"));
			}
		}
	}

	/**
	=============================================================================================
	Translates the request to insert the master CD before passing the info on.
	=============================================================================================
	*/
	void processInfo(String info) {
		// This English server text is replaced by its translation, and a blank line is appended.
		String masterText = "Please insert the master CD into the drive No.";
		if (info.indexOf(masterText) >= 0) {
			info = CDcreator.replaceAll(info, masterText, i18n("Burn.insertMaster"));
			info += "<br><br>\n";
		}
		super.processInfo(info);
	}
	
	/**
	Extract the % value from:
	Track 17: a: 652 MB   m:114:56/28(01:57) [buf  54%]  12.1x.
	*/
	void processLog(String line) {
		if (line.startsWith("Track ")) {
			int pos = line.indexOf("[buf ");
			if (pos > 0) {
				int endPos = line.indexOf("%]", pos);
				if (endPos > pos) {
					// Skipping "[buf" and any spaces turns "[buf  54%]" into 54; text that does
					// not parse leaves the buffer display unchanged.
					pos += 4;
					// Skip ' ', is not always there.
					while (line.charAt(pos) == ' ') {
						pos++;
					}
					try {
						burnDialog.setBuffer(Integer.parseInt(line.substring(pos, endPos)));
					}
					catch (Exception ex) {}
				}
			}
		}
	}

	public void run() {
		Object[] 
		choices = { cancelButton, offlineButton };
		optionPane = new JOptionPane( i18n("reserve"),
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				MainWin.getIcon("burn.png"), choices, choices[1]);
		showCentered(optionPane, i18n("titleReserve"));

		// Send some options to the server.
		execCommand("resetOptions");
		execOptions();

		if (Options.format) {
			execCommand("setFormat");
		}
		if (Options.speed > 0) {
			execCommand("setSpeed " + Options.speed);
		}
		mode = WAITING_FOR_WRITER;

		execBurnCommand();

		// A cancel while verifying is cleared, so the result is reported as if not cancelled.
		if (cancel && mode == VERIFY) {
			// A cancel during verifying is ignored.
			cancel = false;
		}
		mode = DONE;		
		
		// The result is captured before super.run(), which shows it through showResult().
		burnSessionResult   = lastResult;
		burnSessionResultOK = lastResultOK();
		
		super.run();
	}

	protected void setMessage(String line) {
		if (writer < 0) {
			burnDialog.setMessage(line);
		}
		else {
			ListWriters.tableModel.setState(writer, line);
		}
	}
	
	/**
	Sets the progress of the burn session.
	*/
	protected void setProgress(int value, int maximum) {
		// The dialog and, when a writer is known, its table row get the same range and value.
		burnDialog.setRange(0, maximum);
		burnDialog.setProgress(value);
		if (writer >= 0) {
			ListWriters.tableModel.setRange(writer, maximum);
			ListWriters.tableModel.setProgress(writer, value);
		}
	}

	/*
	====================================================================================
	showResult()
	Open a status dialog at the end of a command session, e.g. image creation, CD burn.
	====================================================================================
	*/
	void showResult() {

		/*
		With a writer table, keep it shown and add an OK button.
		*/
		if (table != null && ! cancel) {
			invokeLater(new Runnable() {
				public void run() {
					burnDialog.addButton(okButton);
				}
			});
			return;
		}
		/*
		Create a modal dialog to display the result.
		If the user presses "details", then show a LogWin() to display the log.
		*/
		if (cancel || table != null) {
			execSemaphore.setDone();
			return;
		}
		
		// Switch back to main screen.

		CDcreator.restoreMainContentPane();

		JDialog result;
		if (burnSessionResultOK) {
			result = createSuccessDialog();
		}
		else {
			result = createErrorDialog();
		}

		// Details opens the log and the result dialog returns; any other choice, closing included,
		// ends the loop. Value and initial choice are reset each pass so an earlier choice is not
		// reused.
		while (true) {
			optionPane.setInitialValue(options[1]);
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			result.show();

			if (optionPane.getValue() != options[0]) {
				break;
			}
			new LogWin().show();
		}
		execSemaphore.setDone();
	}
}
