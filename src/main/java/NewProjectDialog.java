/*
 * Builds a three-step dialog for starting a project: step 0 picks the operation (store files,
 * image, audio, copy or blank), step 1 shows the medium page or, for blanking, the blank page, and
 * step 2 shows final text or the CD rejection options. Every radio button made by createButton
 * reports to one shared listener, which reruns validateMediumBox while step 1 is shown so that
 * types, sizes and write options stay consistent. All boxes are built once in the constructor and
 * swapped into panel0 by enterState. apply copies the selections into the static Mode and Options
 * settings and, for copy or blank, hides the dialog and starts that action.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Allows wizard-like configuration of a new project.
 */

public class NewProjectDialog extends SequenceDialog {
  /**
   * Constructor.  If the argument is <code>false</code> then the close
   * box of this dialog is disabled.
   */

  public NewProjectDialog(boolean enableCloseMode) {
    super(".title");
    if (!enableCloseMode)
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // The handler must exist before the init methods run, because createButton attaches it to each
    // button it creates.
    eventHandler = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	// Revalidate the medium choices while the medium page is shown
	if (state == 1)
	  validateMediumBox();
      }
    };

    initModesBox();
    initMediumBox();
    initBlankBox();
    initBlankBox2();
    // Fires the handler once after every box is built; validateMediumBox touches buttons and the
    // speed box from all of them, so it cannot run earlier.
    eventHandler.actionPerformed(new ActionEvent(this, 0, ""));

    // Layout panel0
    panel0 = new JPanel() {
      // The width and height of this panel are the maximum of the width
      // and height, respectively, of both boxes shown in the sequence.
      public Dimension getPreferredSize() {
	// Example: a medium box of 420x180 and a modes box of 300x240 give 420x240 before insets, so
	// panel0 keeps one size when switching between those two pages.
	Dimension dim = mediumBox.getPreferredSize();
	Dimension dim2 = modesBox.getPreferredSize();
	if (dim2.width > dim.width)
	  dim.width = dim2.width;
	if (dim2.height > dim.height)
	  dim.height = dim2.height;
        // With the 10-pixel empty border set in enterState, this adds 20 pixels to each dimension.
        Insets insets = getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;
	return dim;
      }
    };
    panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));
    getContentPane().add(panel0, BorderLayout.CENTER);
    // enterState(0) runs before pack so that the border and the modes box are in place when the
    // preferred size is measured.
    enterState(0);
    pack();
  }

  /**
   * Returns true in every case; the copy and blank modes leave Mode.type untouched and instead
   * hide the dialog and start their operation here.
   */
  protected boolean apply() {
    if (dataButton.isSelected())
      { Mode.type = Mode.data;  Mode.makeImage = true;  }
    else if (imageButton.isSelected())
      { Mode.type = Mode.data; Mode.makeImage = false; }
    else if (audioButton.isSelected()) 
      Mode.setTypeAudio();

    // The medium string joins type and size, e.g. CD-R with 80/700 MB gives "CD-R 80"; a CD-R with
    // no CD size selected leaves the medium as it was.
    if (CDRButton.isSelected()) {
      if (MB650Button.isSelected())
        Mode.setMedium("CD-R 74");
      else if (MB700Button.isSelected())
        Mode.setMedium("CD-R 80");
      else if (MB800Button.isSelected())
        Mode.setMedium("CD-R 90");
    }
    else {
      // Any CD-RW size other than 74/650 MB, including 90/800 MB, is recorded as "CD-RW 80".
      if (CDRWButton.isSelected())
        if (MB650Button.isSelected())
          Mode.setMedium("CD-RW 74");
        else
          Mode.setMedium("CD-RW 80");
      else {
        // Only DVD+R looks at the size buttons, where 8.5 GB selects the double-layer medium; the
        // other DVD types ignore size.
        if (DVDMinusRButton.isSelected())
          Mode.setMedium("DVD-R");
	else if (DVDMinusRWButton.isSelected())
	  Mode.setMedium("DVD-RW");
	else if (DVDPlusRButton.isSelected())
	  if (MB8152Button.isSelected())
	    Mode.setMedium("DVD+R DL");
	  else
	    Mode.setMedium("DVD+R");
	else if (DVDPlusRWButton.isSelected())
	  Mode.setMedium("DVD+RW");
	else if (DVDRAMButton.isSelected())
	  Mode.setMedium("DVD-RAM");
      }
    }
    // reset comes first so the page options copied next, and the rejection options set in the
    // blank branch, are not cleared by it; every other option reset touches returns to its
    // default.
    Options.reset();
    Options.waitForEmptyCD = warnButton.isSelected();
    Options.blankTOC = overwriteButton.isSelected();
    Options.hideContents = hideButton.isSelected();
    if (copyButton.isSelected()) {
      setVisible(false);
      CDcreator.model.burnCopy();
    }
    else if (blankButton.isSelected()) {
      setVisible(false);
      // The accept key is taken from the field only when write protection is on and the checkbox
      // has left the field enabled; otherwise it becomes empty.
      if (CDcreator.writeProtection && acceptField.isEnabled())
	Options.acceptKey = acceptField.getText();
      else
	Options.acceptKey = "";
      Options.rejectEmptyCD = rejectEmptyCDBox.isSelected();
      Options.rejectWithoutUserID = rejectWithoutUserIDBox.isSelected();
      // The blank page's own type choice replaces the medium set above; CD-RW blanking is recorded
      // as "CD-R 74".
      if (CDRWBlankButton.isSelected())
        Mode.setMedium("CD-R 74");
      else if (DVDMinusRWBlankButton.isSelected())
	Mode.setMedium("DVD-RW");
      else if (DVDPlusRWBlankButton.isSelected())
	Mode.setMedium("DVD+RW");
      Options.speed = OptionsDialog.getSpeed(speedBox);
      // A CommandError from the blank command is caught and dropped, so apply still returns true
      // and the dialog stays hidden.
      try {
        (new Blank(blankAllButton.isSelected())).exec();
      }
      catch(CommandError e) {}
    }
    return true;
  }

  //////////////////////////////////////////////////////////////////////

  private JRadioButton createButton(final JComponent parent,
				    final ButtonGroup group, String label) {
    // Each label goes through i18n, and each button gets the shared eventHandler, so any click on
    // it can trigger revalidation.
    label = i18n(label);
    JRadioButton button = new JRadioButton(label);
    button.addActionListener(eventHandler);
    parent.add(button);
    group.add(button);
    return button;
  }

  protected JComponent createText(String text) {
    text = i18n(text);
    // Vertical glue above and below centres the label in the available height, and alignment 0
    // keeps it at the left edge of panel0's vertical layout.
    MyBox box = new MyBox(BoxLayout.Y_AXIS);
    box.setAlignmentX(0.0f);
    box.add(Box.createVerticalGlue()); // aligns text vertically
    box.add(new JLabel(text));
    box.add(Box.createVerticalGlue());
    return box;
  }

  protected void enterHelpState(int index) {
    // Replaces panel0's content with the help for the given step; at step 2 help is added only in
    // copy mode, otherwise the panel is left empty.
    panel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel0.removeAll();
    if (index == 0)
      panel0.add(CDcreator.getHelp("NewProjectModes"));
    else if (index == 1)
      panel0.add(CDcreator.getHelp("NewProjectMedium"));
    else if (index == 2)
      if (copyButton.isSelected())
        panel0.add(CDcreator.getHelp("RejectionOfCDs"));
    validate();
  }

  protected void enterState(int index) {
    panel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Clearing first ensures the box of the previous step does not remain next to the new one.
    panel0.removeAll();
    if (index == 0) {
      panel0.add(modesBox);
    }
    else if (index == 1) {
      // DVD types are enabled only if the writer supports them and audio is not chosen; this
      // precedes validateMediumBox so a selected type that just got disabled falls back to CD-R
      // there.
      DVDMinusRButton.setEnabled(CDcreator.supports("DVD-R") && !audioButton.isSelected());
      DVDMinusRWButton.setEnabled(CDcreator.supports("DVD-RW") && !audioButton.isSelected());
      DVDPlusRButton.setEnabled(CDcreator.supports("DVD+R") && !audioButton.isSelected()); 
      DVDPlusRWButton.setEnabled(CDcreator.supports("DVD+RW") && !audioButton.isSelected());
      DVDRAMButton.setEnabled(CDcreator.supports("DVD-RAM") && !audioButton.isSelected());
      // For data projects "add" is preselected on every entry to this step, replacing any earlier
      // choice among the not-empty options.
      if (dataButton.isSelected()) {
        addButton.setEnabled(true);
        addButton.setSelected(true);
      }
      else
        addButton.setEnabled(false);
      validateMediumBox();
      // Blank mode shows blankBox instead of mediumBox, with its DVD rewritable buttons following
      // writer support.
      if (blankButton.isSelected())  {
        DVDMinusRWBlankButton.setEnabled(CDcreator.supports("DVD-RW"));
        DVDPlusRWBlankButton.setEnabled(CDcreator.supports("DVD+RW"));
        panel0.add(blankBox);
      } else 
        panel0.add(mediumBox);
    }
    else if (index == 2)
      if (copyButton.isSelected())
        panel0.add(createText(".pressOK"));
      else if (blankButton.isSelected()) {
	// Rejection options appear only under write protection; their checkboxes and field are built
	// once in initBlankBox2, so their values persist between visits to this step.
	if (CDcreator.writeProtection) {
	  panel0.add(createHeader("OptionsDialog.rejectionOfCDs"));
	  panel0.add(new JLabel(i18n("OptionsDialog.rejectIf")));
	  MyBox box = OptionsDialog.createVBox
	    (new JComponent[] { rejectEmptyCDBox, rejectWithoutUserIDBox });
	  panel0.add(OptionsDialog.createLabelItemBox
		     (Box.createHorizontalStrut(20), box));
	  panel0.add(Box.createVerticalGlue());
	  panel0.add(new JLabel(i18n("OptionsDialog.rejectWrongUserID")));
	  panel0.add
	    (OptionsDialog.createLabelItemBox
	     (Box.createHorizontalStrut(20),
	      OptionsDialog.createLabelItemBox
	     (new JLabel(i18n("OptionsDialog.userID")), acceptField)));
	  panel0.add(Box.createVerticalGlue());
	}
        panel0.add(createText(".blankWarning"));
      }
      else
        panel0.add(createText(".instructions"));
    else {
      // Any step beyond 2 shows just its number.
      panel0.add(new JLabel("state "+index));
    }
    // validate re-lays out panel0 after its children were replaced.
    validate();
  }

  /**
   * Help exists only on step 0, and hasMore allows steps 0 to 2, giving three steps in all.
   */
  protected boolean hasHelp(int index) { return index == 0; }
  protected boolean hasMore() { return state < 2; }
  
  // Data members

  protected JPanel panel0;

  protected ActionListener eventHandler;

  protected JComponent modesBox;
  protected JRadioButton dataButton, imageButton, audioButton,
    copyButton, blankButton;

  protected JComponent mediumBox;
  /**
   * DVDMinusRButton and DVDMinusRWButton always exist, but they appear on the page only when the
   * writer supports DVD-R or DVD-RW.
   */
  protected JRadioButton CDRButton, CDRWButton,
    DVDMinusRButton, DVDMinusRWButton, DVDPlusRButton, DVDPlusRWButton,
    DVDRAMButton, MB650Button, MB700Button,
    MB800Button, MB4482Button, MB8152Button,
    warnButton, overwriteButton, hideButton, addButton;
  
  protected JComponent blankBox;
  protected JRadioButton CDRWBlankButton, DVDMinusRWBlankButton, DVDPlusRWBlankButton,
    blankFastButton, blankAllButton;
  protected JComboBox speedBox;
  
  protected JCheckBox acceptKeyBox, rejectEmptyCDBox, rejectWithoutUserIDBox;
  protected JTextField acceptField;

  /**
   * CD-RW is selected first, then a DVD button replaces it when Mode.medium already names that
   * rewritable type; the button group keeps one selection, so for example medium "DVD+RW" ends
   * with DVD+RW chosen.
   */
  protected void initBlankBox() {
    // This method is for "Blank CD-RW(s)" as type of operation
    MyBox box = new MyBox(BoxLayout.Y_AXIS);
    box.add(createHeader(".typeLabel"));

    MyBox buttonBox = new MyBox(BoxLayout.X_AXIS);
    buttonBox.setAlignmentX(0.0f);
    ButtonGroup typeGroup = new ButtonGroup();
    CDRWBlankButton = createButton(buttonBox, typeGroup, "CD-RW");
    CDRWBlankButton.setSelected(true);
    DVDMinusRWBlankButton =  createButton(buttonBox, typeGroup, "DVD-RW");
    DVDMinusRWBlankButton.setSelected(Mode.medium.equals("DVD-RW"));
    DVDPlusRWBlankButton =  createButton(buttonBox, typeGroup, "DVD+RW");
    DVDPlusRWBlankButton.setSelected(Mode.medium.equals("DVD+RW"));
    box.add(buttonBox);
    box.add(Box.createVerticalStrut(10));

    box.add(createHeader(".blankModeLabel"));
    ButtonGroup blankModeGroup = new ButtonGroup();
    // Fast blanking is the default; apply passes true to Blank only when the full mode is chosen.
    blankFastButton = createButton(box, blankModeGroup, i18n("ODfast"));
    blankFastButton.setSelected(true);
    blankAllButton = createButton(box, blankModeGroup, i18n("ODall"));
    box.add(Box.createVerticalStrut(10));

    box.add(createHeader(i18n("speed")));
    speedBox = OptionsDialog.createSpeedBox();
    speedBox.setAlignmentX(0.0f);
    box.add(speedBox);

    box.add(Box.createVerticalGlue());
    blankBox = box;
  }

  /**
   * An empty Options.acceptKey is filled from OptionsDialog.getUserName before it seeds the text
   * field, and the checkbox listener keeps the field enabled only while the box is ticked; the
   * rejection checkboxes start from the current Options values.
   */
  protected void initBlankBox2() {
    // Various copying and blanking options follow
    acceptKeyBox = new JCheckBox(i18n("OptionsDialog.acceptKey"), true);
    acceptKeyBox.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent ev) {
	  acceptField.setEnabled(acceptKeyBox.isSelected());
	}
      });
    if (Options.acceptKey.length() == 0)
      Options.acceptKey = OptionsDialog.getUserName();
    acceptField = OptionsDialog.createTextField(Options.acceptKey, 20);
    acceptField.setEnabled(acceptKeyBox.isSelected());
    rejectEmptyCDBox =
      new JCheckBox(i18n("OptionsDialog.rejectEmptyCD"), Options.rejectEmptyCD);
    rejectWithoutUserIDBox =
      new JCheckBox(i18n("OptionsDialog.rejectWithoutUserID"),
		    Options.rejectWithoutUserID);
  }

  
  /**
   * Each type button starts selected only when Mode.medium equals its string exactly, DVD+R also
   * for "DVD+R DL"; if none matches, the type group starts with no selection.
   */
  protected void initMediumBox() {
    // This method is for blank medium / write image as type of operation
    MyBox box = new MyBox(BoxLayout.Y_AXIS);
    box.add(createHeader(".typeLabel"));

    MyBox typeButtonBox = new MyBox(BoxLayout.X_AXIS);
    typeButtonBox.setAlignmentX(0.0f);
    ButtonGroup typeGroup = new ButtonGroup();
    CDRButton = createButton(typeButtonBox, typeGroup, "CD-R");
    CDRButton.setSelected(Mode.medium.equals("CD-R"));
    CDRWButton = createButton(typeButtonBox, typeGroup, "CD-RW");
    CDRWButton.setSelected(Mode.medium.equals("CD-RW"));

    // Without DVD-R or DVD-RW support the two buttons are created but neither shown nor grouped,
    // so later code can query them without null checks; nothing here selects them.
    if (CDcreator.supports("DVD-R") || CDcreator.supports("DVD-RW")) {
      DVDMinusRButton = createButton(typeButtonBox, typeGroup, i18n("DVD-R"));
      DVDMinusRButton.setSelected(Mode.medium.equals("DVD-R"));
      DVDMinusRWButton = createButton(typeButtonBox, typeGroup, i18n("DVD-RW"));
      DVDMinusRWButton.setSelected(Mode.medium.equals("DVD-RW"));
    }
    else {
      DVDMinusRButton = new JRadioButton();
      DVDMinusRWButton = new JRadioButton();
    }

    DVDPlusRButton = createButton(typeButtonBox, typeGroup, i18n("DVD+R"));
    DVDPlusRButton.setSelected(Mode.medium.equals("DVD+R") || Mode.medium.equals("DVD+R DL"));
    DVDPlusRWButton =  createButton(typeButtonBox, typeGroup, i18n("DVD+RW"));
    DVDPlusRWButton.setSelected(Mode.medium.equals("DVD+RW"));
    DVDRAMButton =  createButton(typeButtonBox, typeGroup, i18n("DVD-RAM"));
    DVDRAMButton.setSelected(Mode.medium.equals("DVD-RAM"));
    
    box.add(typeButtonBox);
    box.add(Box.createVerticalStrut(10));

    box.add(createHeader(".mediumSize"));
    MyBox sizeButtonBox = new MyBox(BoxLayout.X_AXIS);
    sizeButtonBox.setAlignmentX(0.0f);
    ButtonGroup sizeGroup = new ButtonGroup();
    // Mode.mediumSize is compared with the MB figure behind each label: 650, 700, 800, 4482 for
    // 4.7 GB and 8152 for 8.5 GB.
    MB650Button = createButton(sizeButtonBox, sizeGroup, "74/650 MB");
    MB650Button.setSelected(Mode.mediumSize == 650);
    MB700Button = createButton(sizeButtonBox, sizeGroup, "80/700 MB");
    MB700Button.setSelected(Mode.mediumSize == 700);
    MB800Button = createButton(sizeButtonBox, sizeGroup, "90/800 MB");
    MB800Button.setSelected(Mode.mediumSize == 800);
    MB4482Button = createButton(sizeButtonBox, sizeGroup, "4.7 GB");
    MB4482Button.setSelected(Mode.mediumSize == 4482);
    MB8152Button = createButton(sizeButtonBox, sizeGroup, "8.5 GB");
    MB8152Button.setSelected(Mode.mediumSize == 8152);
    box.add(sizeButtonBox);
    box.add(Box.createVerticalStrut(10));


    box.add(createHeader(".ifNotEmpty"));
    MyBox warnButtonBox = new MyBox(BoxLayout.Y_AXIS);
    warnButtonBox.setAlignmentX(0.0f);
    ButtonGroup warnGroup = new ButtonGroup();
    // warn and add are preselected from opposite values of Options.waitForEmptyCD, so one of them
    // starts chosen; overwrite and hide start unselected.
    warnButton = createButton(warnButtonBox, warnGroup, ".warnIfNotEmpty");
    warnButton.setSelected(Options.waitForEmptyCD);
    overwriteButton = createButton(warnButtonBox, warnGroup, ".overwrite");
    hideButton = createButton(warnButtonBox, warnGroup, ".hide");
    addButton = createButton(warnButtonBox, warnGroup, ".add");
    addButton.setSelected(!Options.waitForEmptyCD);
    box.add(warnButtonBox);
    
    box.add(Box.createVerticalGlue());
    mediumBox = box;
  }

  protected void initModesBox() {
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));

    ButtonGroup modesGroup = new ButtonGroup();
    box.add(createHeader(".selectMode"));
    dataButton = createButton(box, modesGroup, ".storeFiles");
    // Store files is the default mode; audio and copy are enabled only when the writer supports
    // them.
    dataButton.setSelected(true);
    imageButton = createButton(box, modesGroup, ".imageCD");
    audioButton = createButton(box, modesGroup, ".audioCD");
    audioButton.setEnabled(CDcreator.audioCDSupport);
    copyButton = createButton(box, modesGroup, ".copyCD");
    copyButton.setEnabled(CDcreator.copySupport);
    blankButton = createButton(box, modesGroup, ".blank");

    box.add(Box.createVerticalGlue()); // for layout, not visible

    box.add(Box.createVerticalStrut(20));
    final JCheckBox onStartupBox = 
      new JCheckBox(i18n(".onStartup"),
		    Config.getBool("webCDcreator.NewProjectDialog.onStartup"));
    // Writes to Config on each click, independent of whether the dialog is later confirmed or
    // cancelled.
    onStartupBox.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ev) {
	  Config.set("webCDcreator.NewProjectDialog.onStartup",
		     onStartupBox.isSelected());
	}
      });
    box.add(onStartupBox);

    // A 60-pixel strut indents the modes column, and this wrapper becomes modesBox.
    JPanel box2 = new JPanel();
    box2.setLayout(new BoxLayout(box2, BoxLayout.X_AXIS));
    box2.add(Box.createHorizontalStrut(60));
    box2.add(box);
    modesBox = box2;
  }

  /**
   * True when any of the five DVD type buttons is selected.
   */
  protected boolean isDVDButtonSelected() {
    return (DVDMinusRButton.isSelected() || DVDMinusRWButton.isSelected() ||
	    DVDPlusRButton.isSelected() || DVDPlusRWButton.isSelected() ||
	    DVDRAMButton.isSelected());
  }

  protected void validateMediumBox() {
    // Three passes let a fallback made late in one pass feed the enabling at the start of the
    // next: a selected DVD-R that got disabled switches to CD-R at the end of pass one, and pass
    // two re-enables the CD sizes and moves 4.7 GB back to 74/650 MB.
    for (int i=0; i<3; i++) {
      MB650Button.setEnabled(!isDVDButtonSelected());
      MB700Button.setEnabled(!isDVDButtonSelected());
      // 90/800 MB needs overburn support as well as a CD type, and 8.5 GB needs DVD+R with
      // double-layer support.
      MB800Button.setEnabled(CDcreator.overburnSupport &&
			     !isDVDButtonSelected());
      MB4482Button.setEnabled(isDVDButtonSelected());
      MB8152Button.setEnabled(DVDPlusRButton.isSelected() && CDcreator.supports("DVD+R DL"));
      // Fix the selected button
      if (isDVDButtonSelected()) {
	// With a DVD type the size becomes 4.7 GB unless 8.5 GB is selected together with DVD+R; with
	// a CD type a DVD size is replaced by 74/650 MB.
	if (!MB8152Button.isSelected())
	  MB4482Button.setSelected(true);
	else if (!DVDPlusRButton.isSelected())
	  MB4482Button.setSelected(true);
      }
      else {
	if (MB4482Button.isSelected() || MB8152Button.isSelected())
	  MB650Button.setSelected(true);
      }
      
      // Overwrite is allowed only when neither CD-R, DVD-R nor DVD+R is chosen; hide needs data
      // mode and a CD type, add needs data mode.
      overwriteButton.setEnabled(!CDRButton.isSelected() &&
                                 !DVDMinusRButton.isSelected() && !DVDPlusRButton.isSelected());
      hideButton.setEnabled(dataButton.isSelected() && !isDVDButtonSelected());
      addButton.setEnabled(dataButton.isSelected());
      // The part that follows handles the blanking function; other modes keep the medium until
      // apply, so that a canceled dialog leaves it as it was.
      if (CDRWBlankButton.isSelected()) {
        // Only blank mode changes Mode.medium here: CD-RW turns a DVD medium into "CD-R 74",
        // either DVD choice turns a CD medium into "DVD+RW", and the speed box then takes the
        // model of a freshly made speed box.
        if (blankButton.isSelected() && Mode.isMediumDVD()) {
          Mode.setMedium("CD-R 74");
          speedBox.setModel(OptionsDialog.createSpeedBox().getModel());
        }
      }
      else 
        if (blankButton.isSelected() && ! Mode.isMediumDVD()) {
          Mode.setMedium("DVD+RW");
          speedBox.setModel(OptionsDialog.createSpeedBox().getModel());
        }
      // Fall back to an enabled choice where the selected one got disabled
      if ((DVDMinusRButton.isSelected() && !DVDMinusRButton.isEnabled())
	  || (DVDMinusRWButton.isSelected() && !DVDMinusRWButton.isEnabled())
	  || (DVDPlusRButton.isSelected() && !DVDPlusRButton.isEnabled())
	  || (DVDPlusRWButton.isSelected() && !DVDPlusRWButton.isEnabled())
	  || (DVDRAMButton.isSelected() && !DVDRAMButton.isEnabled()))
	CDRButton.setSelected(true);
      // A selected size or not-empty option that became disabled falls back to 74/650 MB or warn
      // respectively.
      if (MB4482Button.isSelected() && !MB4482Button.isEnabled())
	MB650Button.setSelected(true);
      if (addButton.isSelected() && !addButton.isEnabled())
	warnButton.setSelected(true);
    }
  }
}
