/*
 * Builds a step-by-step Swing dialog that collects burning options and copies them into the static
 * fields of Options and Mode when apply runs. The constructor first creates the widgets for the
 * later steps and the project-info fields, then enterState(0) fills mainPanel. Each later call to
 * enterState or enterHelpState empties mainPanel and rebuilds it for the current step. The
 * writing, steps and filesystem groups are cached after they are first built, so their widgets
 * keep the user's edits when step 0 is shown again. The number of steps comes from hasMore, which
 * checks whether the selected writer text contains "ISO" and reads the CDcreator flags.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The OptionsDialog asks the user for the options used to control the burning
 * process.
 * Extra options are asked for burning servers.
 */

public
class OptionsDialog
    extends SequenceDialog
{
    /**
     * Single container shared by every step; enterState and enterHelpState clear it with removeAll
     * before adding new content.
     */
    protected JPanel mainPanel;


    private JCheckBox offlineBox;
    private JCheckBox acceptKeyBox;
    private JCheckBox blankTOCBox;
    /**
     * Stays null unless the medium starts with "CD-R" and neither a cdrdao copy nor an ISO image
     * is made; apply then leaves Options.closeCD as createStepsGroup set it.
     */
    private JCheckBox closeCDBox;
    private JCheckBox DAOBox;
    /**
     * Created only when Mode.isMediumDVD() holds, so apply checks it for null.
     */
    private JCheckBox DVDVideoBox;
    /**
     * Created only for DVD-RW media in createStepsGroup; otherwise null and skipped by apply.
     */
    private JCheckBox formatBox;
    private JCheckBox jolietBox;
    private JCheckBox MD5FileBox;
    /**
     * Created only with overburn support on a medium equal to "CD-R"; otherwise null.
     */
    private JCheckBox overburnBox;
    private JCheckBox protectionBox;
    private JCheckBox rejectEmptyCDBox;
    private JCheckBox rejectWithoutUserIDBox;
    private JCheckBox rockRidgeBox;
    private JCheckBox simulateBox;
    private JCheckBox UDFBox;
    private JCheckBox verifyBox;
    /**
     * Holds the two rejection checkboxes and is replaced each time addState2Rejection runs.
     */
    private MyBox waitForSubBox;

    private JButton defaultButton;
    /**
     * Entries have the form "max" or "4x"; getSpeed turns the selection back into a number.
     */
    private JComboBox speedBox;
    /**
     * Index 0 is "auto" and index 1 is the ISO-image entry; whether the selected text contains
     * "ISO" decides the image-saving path in enterState, hasMore and apply.
     */
    private JComboBox writersBox;


    /**
     * Holds Integer values from 1 to CDcreator.maxCopies; apply casts getValue() to Integer.
     */
    private MySpinner copiesSpinner;
    /**
     * Enabled only while acceptKeyBox is checked; apply reads it only in that case.
     */
    private JTextField acceptField;

    private JTextField protectionField;
    private JTextField saveImageAsField;
    private JTextField volumeIDField;


    /**
     * Groups the four 20-character project fields that mirror Options.projectInfo and are copied
     * back by apply.
     */
    class ProjectInfoField {
	JTextField from;
	JTextField to;
	JTextField label;
	JTextField contents;
    }
    ProjectInfoField projectInfoField = new ProjectInfoField();

    public
    OptionsDialog()
    {
	super("titleOptions");

	// Closing the window is handled exactly like pressing cancel.
	addWindowListener( new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    cancelPressed();
		}
	    });

	mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
	getContentPane().add(mainPanel, BorderLayout.CENTER);

	OKButton.setText(i18n("MainWin.continue"));

        // Widgets for the later steps are built up front, so apply can read them even when those
        // steps are never shown.
        initState2();

	projectInfoField.from   = createTextField(Options.projectInfo.from, 20);
	projectInfoField.to	= createTextField(Options.projectInfo.to, 20);
	projectInfoField.label  =
	    createTextField(Options.projectInfo.label, 20);
	projectInfoField.contents =
	    createTextField(Options.projectInfo.contents, 20);

	// Building step 0 here creates the writing, steps and copies groups that apply reads, and
	// pack() sizes the window to that step.
	enterState(0);

	pack();
    }

    void
    addAskForProjectInfo()
    {
	mainPanel.add(Box.createVerticalGlue());
	mainPanel.add(createHeader(".projectLabel"));
	// The fixed label width of 110 lines up the four fields in one column.
	mainPanel.add(createLabelItemBox(new JLabel(i18n(".initiator")),
				     110, projectInfoField.from));
	projectInfoField.from.requestFocus();
	mainPanel.add(createLabelItemBox(new JLabel(i18n(".addressee")),
				     110, projectInfoField.to));
	mainPanel.add(createLabelItemBox(new JLabel(i18n(".project")),
				     110, projectInfoField.label));
	mainPanel.add(createLabelItemBox(new JLabel(i18n(".contents")),
				     110, projectInfoField.contents));

	mainPanel.add(Box.createVerticalGlue());
    }

    void
    addState1()
    {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	p.setAlignmentX(0.0f);
	// The steps group goes on the left, with the writing and copies groups stacked beside it.
	p.add(createStepsGroup());
	p.add(Box.createVerticalStrut(5));

	JPanel left = new JPanel();
	left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
	left.add(createWritingGroup());
	left.add(createCopiesGroup());
	p.add(left);

	mainPanel.add(p);
	// The filesystem group is added only when an ISO image is made, which matches the check in
	// apply before it reads those widgets.
	if (Mode.makeISOImage()) {
	    mainPanel.add(Box.createVerticalStrut(5));
	    mainPanel.add(createFilesystemGroup());
	}
    }

    void
    addState2Rejection()
    {
	mainPanel.add(Box.createVerticalGlue());

	mainPanel.add(createHeader(".rejectionOfCDs"));

	mainPanel.add(new JLabel(i18n(".rejectIf")));
	waitForSubBox = createVBox(new JComponent[] {
	    rejectEmptyCDBox,
	    rejectWithoutUserIDBox
	});

	mainPanel.add(createLabelItemBox(Box.createHorizontalStrut(20),
				     waitForSubBox));

	mainPanel.add(Box.createVerticalGlue());

	mainPanel.add(new JLabel(i18n(".rejectWrongUserID")));
	// Nesting the boxes indents the user-ID row by 20 pixels under its heading label.
	mainPanel.add(createLabelItemBox(Box.createHorizontalStrut(20),
		    createLabelItemBox(new JLabel(i18n(".userID")), acceptField)));


	mainPanel.add(Box.createVerticalGlue());
    }

    void
    addState2SaveImage()
    {
	mainPanel.add(Box.createVerticalGlue());

	mainPanel.add(createHeader(".saveISOImageAs"));

	JButton browse = new JButton(i18n(".browse"));
	browse.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The chooser opens at the path already in the field.
		JFileChooser fileChooser =
		    new JFileChooser(saveImageAsField.getText());
		int result = fileChooser.showDialog(CDcreator.mainWin,
						    i18n(".select"));
		if (result == JFileChooser.APPROVE_OPTION) {
		    String s = fileChooser.getSelectedFile().getPath();
		    // A missing ".iso" suffix is appended, e.g. "/home/u/disk" becomes "/home/u/disk.iso".
		    if (!s.endsWith(".iso"))
			s = s + ".iso";
		    saveImageAsField.setText(s);
		}
	    }
	});
	mainPanel.add(
		createLabelItemBox(Box.createHorizontalStrut(10),
		    createLabelItemBox(saveImageAsField, browse)));

	mainPanel.add(Box.createVerticalGlue());
    }


    /**
     * Applies and stores all chosen options.
     */

    public boolean
    apply()
    {
        // protection

	if (CDcreator.writeProtection && acceptField.isEnabled()) {

            // Stored under the same Config key that initState2 and getUserName read, so the next
            // dialog starts with this value.
            Options.acceptKey = acceptField.getText();

            // Save the UserID.

            Config.set("webCDcreator.userID", Options.acceptKey);

	} else {
	    // With write protection off or the accept field disabled, the key is cleared.
	    Options.acceptKey= "";
	}

	// Boxes that are created only for some media or modes may be null; the Options value then
	// keeps its earlier setting.
	if (blankTOCBox != null)
	    Options.blankTOC	 = blankTOCBox.isSelected();
	Options.rejectEmptyCD   = rejectEmptyCDBox.isSelected();
	Options.rejectWithoutUserID = rejectWithoutUserIDBox.isSelected();

	if (closeCDBox != null)
	    Options.closeCD = closeCDBox.isSelected();

	// The spinner returns an Integer, which is unboxed here.
	Options.copies		= ((Integer) (copiesSpinner.getValue())).intValue();
	Options.DAO		= DAOBox.isSelected();
	if (formatBox != null)
	    Options.format	= formatBox.isSelected();
	if (overburnBox != null)
	    Options.overburn	= overburnBox.isSelected();
	Options.simulate	= simulateBox.isSelected();

	Options.writer		= (String) writersBox.getSelectedItem();
	// The image flag is taken from the selection text before "auto" is replaced by an empty writer
	// name; e.g. "auto" gives saveImage false and writer "".
	Mode.saveImage = Options.writer.indexOf("ISO") >= 0;
	if (Options.writer.equals("auto"))
	    Options.writer = "";
	// Copied even when no image is saved, so the path is kept for the next run.
	Mode.saveImageAs = saveImageAsField.getText();

	// getSpeed turns "4x" into 4 and "max" into 0.
	Options.speed		= getSpeed(speedBox);
	Options.verify		= verifyBox.isSelected();

	// The filesystem widgets exist only when createFilesystemGroup ran, which addState1 does under
	// this same condition.
	if (Mode.makeISOImage()) {

	    if (DVDVideoBox != null)
		Options.DVDVideo = DVDVideoBox.isSelected();

	    Options.UDF		= UDFBox.isSelected();

	    Options.joliet	= jolietBox.isSelected();

	    Options.MD5File	= MD5FileBox.isSelected();

	    Options.rockRidge   = rockRidgeBox.isSelected();

	    Options.volumeID = volumeIDField.getText();
	}

	if (projectInfoField.to != null)
	    Options.projectInfo.to = projectInfoField.to.getText();
	if (projectInfoField.from != null)
	    Options.projectInfo.from = projectInfoField.from.getText();
	if (projectInfoField.label != null)
	    Options.projectInfo.label = projectInfoField.label.getText();
	if (projectInfoField.contents != null)
	    Options.projectInfo.contents = projectInfoField.contents.getText();

	// Always reports success.
	return true;
    }

    /**
     * Builds a Cancel/Continue bar and records the Continue button in defaultButton.
     */
    private JPanel
    createControlPanel()
    {
	JPanel p = new JPanel();
	p.setLayout(new FlowLayout());
	JButton b;

	b = new JButton(i18n("cancel"));
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    cancelPressed();
		}
	    });
	p.add(b);

	b = new JButton(i18n("continue"));
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    OKPressed();
		}
	    });
	p.add(b);

	defaultButton = b;
	return p;
    }


    private JPanel
    createCopiesGroup()
    {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(
				   BorderFactory.createLineBorder(Color.black),
							i18n(".copiesGroup")),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	// Range 1 to CDcreator.maxCopies with step 1, then set to the stored copy count.
	copiesSpinner = new MySpinner(1, 1, CDcreator.maxCopies, 1);
	copiesSpinner.setValue(new Integer(Options.copies));

	// Height is one label line plus 6 pixels, so BoxLayout cannot stretch the spinner vertically.
	Dimension dim = new JLabel("A").getMaximumSize();
	dim.width = copiesSpinner.getComponent().getMaximumSize().width;
	dim.height += 6;
	copiesSpinner.getComponent().setMaximumSize(dim);

	p.add(createLabelItemBox(new JLabel(i18n(".copies")),
			     copiesSpinner.getComponent()));

	p.add(Box.createHorizontalStrut(0));

	return p;
    }


    private JPanel filesystemGroup = null;

    private JPanel
    createFilesystemGroup()
    {
	
	// Returning the cached panel keeps its widgets and their current values when step 0 is
	// rebuilt.
	if (filesystemGroup != null)
	    return filesystemGroup;
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

	p.setBorder(BorderFactory.createCompoundBorder(
	    BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.black),
					i18n("filesystemGroup")),
	    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	volumeIDField = createTextField(Options.volumeID, 32);
	p.add(createLabelItemBox(new JLabel(i18n("volumeID")), volumeIDField));

	MyBox group = new MyBox(BoxLayout.X_AXIS);

	Box col = Box.createVerticalBox();
	jolietBox = new JCheckBox(i18n("jolietOption"), Options.joliet);
	col.add(jolietBox);
	rockRidgeBox = new JCheckBox(i18n("rockRidgeOption"), Options.rockRidge);
	col.add(rockRidgeBox);
	UDFBox	  = new JCheckBox(i18n("UDFOption"), Options.UDF);
	col.add(UDFBox);
	group.add(col);

	group.add(Box.createHorizontalGlue());
	col = Box.createVerticalBox();
	// The DVD Video option is offered only for DVD media.
	if (Mode.isMediumDVD()) {
	    DVDVideoBox = new JCheckBox("DVD Video", Options.DVDVideo);
	    col.add(DVDVideoBox);
	}
	MD5FileBox = new JCheckBox(i18n(".MD5File"), Options.MD5File);
	MD5FileBox.setToolTipText(i18n(".MD5FileTip"));
	// The MD5 option stays visible but is disabled unless MD5 support is present and
	// isNetscapeVM() is false.
	MD5FileBox.setEnabled(CDcreator.MD5FileSupport &&
			      !CDcreator.isNetscapeVM());
	col.add(MD5FileBox);
	group.add(col);

	group.setAlignmentX(0.0f);
	p.add(group);
	filesystemGroup = p;
	return p;
    }


    /**
     * Creates a subpanel with a label and a component in it,
     * using constant small gaps.
     */

    static MyBox
    createLabelItemBox(Component label, Component item)
    {
	// Linking the label to its item lets the label's mnemonic and accessibility info refer to that
	// item.
	if (label instanceof JLabel)
	    ((JLabel) label).setLabelFor(item);
	MyBox b = new MyBox(BoxLayout.X_AXIS);
        b.setAlignmentX(0.0f);
	b.add(label);
	b.add(Box.createHorizontalStrut(10));
	b.add(item);
	// Trailing glue keeps the pair left-aligned instead of spread across the width.
	b.add(Box.createHorizontalGlue());
	return b;
    }

    static MyBox
    createLabelItemBox(Component label, int width, Component item)
    {
	// Only the preferred width is forced; e.g. 110 px for the project labels, with the natural
	// height kept.
	if (label instanceof JComponent){
	    Dimension dim = label.getPreferredSize();
	    dim.width = width;
	    ((JComponent) label).setPreferredSize(dim);
	}
	return createLabelItemBox(label, item);
    }


    static JComboBox
    createSpeedBox()
    {
	final String[] fixedSpeeds = {
	    "max",
	    "1x", "2.4x", "4x", "8x", "12x",
	    "16x", "18x"
	};
	// One slot for "max" plus one for each even speed; e.g. maxSpeed 8 gives max, 2x, 4x, 6x, 8x,
	// with "ix" stored at index i/2.
	String[] speeds = new String[CDcreator.maxSpeed / 2 + 1];
	speeds[0] = "max";
	for (int i = 2; i <= CDcreator.maxSpeed; i += 2)
	    speeds[i / 2] = i + "x";

	if (Mode.isMediumDVD())
	    speeds = fixedSpeeds;
	JComboBox speedBox = new JComboBox(speeds);
	// Index speed/2 matches the even-step list, e.g. speed 4 selects "4x" and 0 selects "max"; the
	// fixed DVD list gets no preselection.
	if (!Mode.isMediumDVD() && Options.speed <= CDcreator.maxSpeed)
	    speedBox.setSelectedIndex(Options.speed / 2);
	speedBox.setToolTipText(CDcreator.i18n("TTspeedBox"));

	Dimension dim = new JLabel("A").getMaximumSize();
	// Room for about ten characters plus a square of the line height for the arrow button, plus 6
	// pixels.
	dim.width = 10 * dim.width + dim.height + 6;
	dim.height += 6;
	speedBox.setMaximumSize(dim);

	return speedBox;
    }


    private JPanel stepsGroup = null;

    private JPanel
    createStepsGroup()
    {
	if (stepsGroup != null)
	    return stepsGroup;
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

	p.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.black),
				i18n("stepsGroup")),
			    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	if (Mode.isMediumDVDRW()) {
	    formatBox = new JCheckBox(i18n(".format"), Options.format);
	    formatBox.setToolTipText(i18n(".formatTip"));
	    p.add(formatBox);
	}

	blankTOCBox = new JCheckBox(i18n(".blankTOC"), Options.blankTOC);
	blankTOCBox.setToolTipText(i18n(".blankTOCTip"));
	p.add(blankTOCBox);

	//// Options writing the table of contents

	p.add(new JLabel(i18n(".writeData")));

	// closeCD

	if (Mode.copyCD() && CDcreator.cdrdao)
	    Options.closeCD = true;
	else if (Mode.makeISOImage())
	    Options.closeCD = false;
	else if ( Mode.medium.startsWith("CD-R") ) {
	    closeCDBox =
		new JCheckBox(i18n("closeCD"), Options.closeCD );
	    closeCDBox.setToolTipText(i18n("TTcloseCDBox"));
	    p.add(closeCDBox);
	}

	verifyBox = new JCheckBox(i18n("verifyOption"), Options.verify);
	verifyBox.setToolTipText(i18n("TTverifyOption"));
	verifyBox.setEnabled(CDcreator.verifySupport);
	if (!Mode.audioCD())
	    p.add(verifyBox);

	p.add(Box.createVerticalGlue());
	stepsGroup = p;

	return p;
    }


    /**
     * Created a preformated text field. `maxLength' and `columns'
     * is set.
     */

    static JTextField
    createTextField(String value, final int maxLength)
    {
	PlainDocument document = new PlainDocument() {
	    public void insertString(int offset, String in, AttributeSet attr)
			throws BadLocationException {
		// Free room is maxLength minus the current length, and a longer insert is cut to fit; e.g.
		// maxLength 20, length 18, pasting "abcd" inserts "ab". The initial value passed to the
		// constructor is cut the same way.
		int space = maxLength - getLength();
		if (space < 0)
		    return;
		else if (space < in.length())
		    in = in.substring(0, space);
		super.insertString(offset, in, attr);
	    }
	};
	JTextField field = new JTextField(document, value, maxLength);
	field.setColumns(maxLength);

	{
	    // The width of a ten-character sample scaled to maxLength characters; e.g. if the sample
	    // measures 60 px, maxLength 20 gives 120 px.
	    Dimension dim = new JLabel("012345mimi").getMaximumSize();
	    dim.width = maxLength * dim.width / 10;
	    dim.height += 6;
	    field.setMaximumSize(dim);
	}

	return field;
    }

    static MyBox
    createVBox(JComponent[] components) {
	MyBox g = new MyBox(BoxLayout.Y_AXIS);
	for (int i = 0; i < components.length; i++) {
	    g.setAlignmentX(0.0f);
	    g.add(components[i]);
	}
	return g;
    }

    /**
     * Creates a panel for specifying the hardware related
     * burning options.
     */

    private JPanel writingGroup = null;

    private JPanel
    createWritingGroup()
    {
	// Returns the cached panel so the writer list is not rebuilt and the selections survive step
	// changes.
	if (writingGroup != null)
	    return writingGroup;
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p ,BoxLayout.Y_AXIS));

	p.setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.black),
				i18n("burnGroup")),
		    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	//// first row: writer name

	String [] writers = { "auto", i18n(".ISOImageFile") };

	writersBox = new JComboBox(writers);
	writersBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) { updateButtons(); }
		});

	// When writer selection is on, ListWriters fills writersBox; if exactly three items result,
	// the third is removed. Any exception leaves just "auto" and the ISO entry.
	try {
	    if (CDcreator.writerSelection) {
		ListWriters listWriters= new ListWriters(writersBox);
		listWriters.exec();
		if (writersBox.getItemCount() == 3)
		    writersBox.removeItemAt(2);
	    }
	} catch (Exception e) {
	}

	// The selection follows Mode.saveImage; setSelectedIndex fires the action listener, which
	// calls updateButtons.
	if (!Mode.saveImage)
	    writersBox.setSelectedIndex(0);
	else
	    writersBox.setSelectedIndex(1);

	p.add(createLabelItemBox(new JLabel(i18n(".writer")), writersBox));

	p.add(Box.createVerticalStrut(5));

	//// second row: burn speed

	speedBox = createSpeedBox();
	p.add(createLabelItemBox(new JLabel(i18n("speed")), speedBox));

	simulateBox	= new JCheckBox(i18n("optionSimulate"), Options.simulate);
	simulateBox.setToolTipText(i18n("optionSimulateTip"));
	p.add(simulateBox);

	DAOBox		= new JCheckBox(i18n("optionDAO"), Options.DAO);
	DAOBox.setToolTipText(i18n("optionDAOTip"));
	// DAOBox is always created, because apply reads it unconditionally, but it is shown only for
	// audio CDs.
	if (Mode.audioCD())
	    p.add(DAOBox);

	if (CDcreator.overburnSupport && Mode.medium.equals("CD-R")) {
	    overburnBox = new JCheckBox(i18n(".overburn"), Options.overburn);
	    overburnBox.setToolTipText(i18n(".overburnTip"));
	    p.add(overburnBox);
	}

	p.add(Box.createHorizontalStrut(0));
	writingGroup = p;
	return p;
    }


    /**
     * Shows the help text for the given state.
     */

    protected void
    enterHelpState(int state)
    {
        // Help text gets an even 10-pixel border, unlike the 60-pixel left inset of the option
        // steps.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	mainPanel.removeAll();
	if (state == 0)
	    mainPanel.add(CDcreator.getHelp("BurnOptions"));
	else if (state == 1)
	    mainPanel.add(CDcreator.getHelp("RejectionOfCDs"));
        validate();
    }

    /**
     * Called by the parent class (SequenceDialog) when a new
     * state is entered.
     */

    protected void
    enterState(int state)
    {
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
	mainPanel.removeAll();

	// The image flag is recomputed from the live selection, so changing the writer on step 0
	// changes what step 1 shows.
	boolean saveImage = (writersBox != null &&
				   ((String) writersBox.getSelectedItem())
				    .indexOf("ISO") >= 0);

	// Step 1 shows the image path if saving an image, else project info if asked for; any other
	// state, e.g. state 2, or state 1 with neither, shows rejection.
	if (state == 0)
	    addState1();
	else if (state == 1 && saveImage)
	    addState2SaveImage();
	else if (state == 1 && CDcreator.askForProjectInfo)
	    addAskForProjectInfo();
	else
	    addState2Rejection();

	validate();
    }


    /**
     * Returns integer speed value of the given JComboBox.
     * It is preformatted with values like 4x.
     * Returns 0 if "max" has been selected or no number can be read.
     */

    static int getSpeed(JComboBox speedBox) {
	try {
            // StreamTokenizer reads a leading number: "2.4x" gives 2.4, cast to 2; "max" is a word
            // token and gives 0; a null selection throws and also yields 0.
            StreamTokenizer tokenizer =
                new StreamTokenizer(new StringReader((String) speedBox.getSelectedItem()));
            if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
                return 0;
            return (int) tokenizer.nval;
        } catch (Exception e) {
        }
        return 0;
    }

    static String
    getUserName()
    {
	return Config.get("webCDcreator.userID");
    }


    // Overriding functions from SequenceDialog

    protected boolean
    hasHelp(int state)
    {
        // Every step offers help.
        return true;
    }

    protected boolean
    hasMore()
    {
	// e.g. no image with both project info and write protection on gives 3 steps, so hasMore is
	// true in states 0 and 1.
	boolean saveImage = (writersBox != null &&
				((String) writersBox.getSelectedItem())
				    .indexOf("ISO") >= 0);
	// One state for the options, then either one for the image
	// file name, or one each for project information and
	// write protection.

	int nStates = 1;
	if (saveImage)
	    nStates++;
	else {
	    if (CDcreator.askForProjectInfo)
		nStates++;
	    if (CDcreator.writeProtection)
		nStates++;
	}
Version.debug("saveImage", nStates + " " + saveImage);
	return (state < nStates - 1);
    }

    void
    initState2()
    {

        // Checked by default; the listener keeps acceptField enabled only while the box is
        // checked.
        acceptKeyBox = new JCheckBox(i18n(".acceptKey"), true);
        acceptKeyBox.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		acceptField.setEnabled(acceptKeyBox.isSelected());
		}
	    });

	// An empty key is filled with the user ID saved in Config by an earlier apply.
	if (Options.acceptKey.length() == 0)
	    Options.acceptKey = Config.get("webCDcreator.userID");
	acceptField = createTextField(Options.acceptKey, 20);
	acceptField.setEnabled(acceptKeyBox.isSelected());

	rejectEmptyCDBox = new JCheckBox(i18n(".rejectEmptyCD"),
					Options.rejectEmptyCD);
	rejectWithoutUserIDBox = new JCheckBox(i18n(".rejectWithoutUserID"),
					Options.rejectWithoutUserID);

	// Checked by default only when an ISO image is made; the listener enables protectionField to
	// match.
	protectionBox = new JCheckBox(i18n(".writeProtectionBy"),
					Mode.makeISOImage());
	protectionBox.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		protectionField.setEnabled(protectionBox.isSelected());
	    }
	});
	protectionField = createTextField(Options.writeProtection, 20);
	protectionField.setEnabled(protectionBox.isSelected());

	// With no saved path, the default is image.iso in the user's home directory.
	if (Mode.saveImageAs.length() == 0)
	     Mode.saveImageAs = new File(System.getProperty("user.home"),
						      "image.iso").getPath();
	saveImageAsField = createTextField(Mode.saveImageAs, 64);
	// A path is not cut to the 64 characters the field shows.
	saveImageAsField.setDocument(new PlainDocument());
	saveImageAsField.setText(Mode.saveImageAs);
    }


} // OptionsDialog
