/*
 * Drives the main user actions from dialogs to commands; any command's exec may throw
 * CommandError, which ends the flow. A burn checks the size, asks for options, uploads a new
 * session unless the server's session is used, and then runs BurnCD in the frame on a thread of
 * its own; a copy skips the upload. New and opened projects replace Project's root, clear the boot
 * image, and rebuild the menu and the tree. openProject picks Mode.server when the stored session
 * has files or tracks.
 */
import javax.swing.JOptionPane;

/**
 * The flows that join the dialogs and the commands: burning, copying, new and opened projects.
 */
class Model {

  void burn() {
    if (Project.isTooBig()) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, CDcreator.i18n("Model.tooBig"),
                                    CDcreator.i18n("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (!options())
      return;
    try {
      if (!Mode.serverSession()) {
        // Order: NewSession, then SaveProject, then the tracks for an audio project or image file,
        // and otherwise the files. sizeKB is the upload size rounded down, so 3,000,000 bytes
        // gives 2929.
        new NewSession().exec();
        new SaveProject().exec();
        State.numOfFiles = 0;
        int sizeKB = (int) (Project.transferSize / 1024);
        if (Mode.audioCD() || Mode.burnImageFile())
          new PutTracks(Project.CDRoot, sizeKB).exec();
        else
          new PutFiles(Project.CDRoot, sizeKB).exec();
      }
    }
    catch (CommandError e) {
      return;
    }
    burnInFrame();
  }

  /**
   * Copies the master CD; called by NewProjectDialog.
   */
  void burnCopy() {
    // Mode.source is Mode.copy while the options dialog and NewSession run. It goes back to
    // Mode.current if the dialog is canceled or NewSession fails; after a successful start,
    // burnInFrame restores it once the burn ends.
    Mode.source = Mode.copy;
    try {
      if (options()) {
        new NewSession().exec();
        burnInFrame();
        return;
      }
    }
    catch (CommandError e) {}
    Mode.source = Mode.current;
  }

  private boolean options() {
    OptionsDialog dialog = new OptionsDialog();
    MainWin.center(dialog);
    dialog.setVisible(true);
    return !dialog.wasCanceled();
  }

  /**
   * BurnCD runs inside the main frame on a thread of its own.
   */
  private void burnInFrame() {
    // The burn runs off the event thread so the frame can show its progress. Afterwards a copy's
    // Mode.source is reset and the main view is put back, whether the burn succeeded or failed.
    new Thread() {
      public void run() {
        try {
          new BurnCD().exec(CDcreator.frame);
        }
        catch (CommandError e) {}
        if (Mode.copyCD())
          Mode.source = Mode.current;
        CDcreator.restoreMainContentPane();
      }
    }.start();
  }

  void newProject(boolean enableCloseMode) {
    NewProjectDialog dialog = new NewProjectDialog(enableCloseMode);
    MainWin.center(dialog);
    dialog.setVisible(true);
    // copy and blank run inside the dialog
    if (dialog.wasCanceled() || dialog.copyButton.isSelected() || dialog.blankButton.isSelected())
      return;
    // The fresh root is named after the selected medium; the menu is rebuilt afterwards because
    // its enabled items follow the new mode.
    Project.setCDRoot(new CDNode((String) Mode.media.getSelectedItem()));
    MainWin.bootImageNode = null;
    Mode.source = Mode.current;
    State.sessionID = "none";
    CDcreator.view.createMenuBar();
    CDcreator.view.updateCDRoot();
  }

  void openProject() {
    OpenDialog dialog = new OpenDialog();
    MainWin.center(dialog);
    dialog.setVisible(true);
    if (dialog.wasCanceled())
      return;
    try {
      new OpenSession().exec();
      Project.setCDRoot(new CDNode((String) Mode.media.getSelectedItem()));
      MainWin.bootImageNode = null;
      new LoadProject().exec();
    }
    catch (CommandError e) {
      return;
    }
    GetSessionInfo info = new GetSessionInfo();
    info.run(State.userID, State.sessionID);
    State.numOfFiles = info.numOfFiles;
    // Burn then burns the stored session, until the layout is edited.
    Mode.source = info.numOfFiles > 0 || info.numOfTracks > 0 ? Mode.server : Mode.current;
    CDcreator.view.createMenuBar();
    CDcreator.view.updateCDRoot();
  }

  void setBootImage(String path) {
    // The node is looked up in the current tree; edited drops it again once it leaves that tree.
    MainWin.bootImageNode = Project.getCDNode(Project.CDRoot, path);
  }
}
