/**
 * Burns the current session: a data, audio or image CD or DVD, a copy, or an ISO image file.
 */
class BurnCD extends Burn {

  /**
   * Passes command to execCommand only when flag is true, so each option yields either one set
   * command or nothing.
   */
  private void execFlag(boolean flag, String command) {
    if (flag)
      execCommand(command);
  }

  /**
   * The options and settings that nothing else sends.
   */
  protected void execOptions() {
    execFlag(Options.writer.length() > 0, "setWriter " + spaceToEsc(Options.writer));
    execFlag(Options.copies > 1, "setCopies " + Options.copies);
    execFlag(Options.closeCD, "setCloseCD");
    execFlag(Options.DAO, "setDAO");
    execFlag(Options.simulate, "setSimulate");
    execFlag(Options.overburn, "setOverburn");
    execFlag(Options.doVerify(), "setVerify");
    execFlag(Options.calculateMD5s(), "setMD5");
    execFlag(Options.blankTOC, "setBlankTOC");
    execFlag(Options.hideContents, "setHideContents");
    execFlag(Options.waitForEmptyCD, "setWaitForEmptyCD");
    execFlag(Options.linkedMultisession, "setLinkedMultisession");
    execFlag(Options.verbose, "setVerbose");
    // The file-system and volume options are sent only when an ISO image is being made.
    if (Mode.makeISOImage()) {
      execFlag(Options.joliet, "setJoliet");
      execFlag(Options.rockRidge, "setRockRidge");
      execFlag(Options.UDF, "setUDF");
      execFlag(Options.HFS, "setHFS");
      execFlag(Options.DVDVideo, "setDVDVideo");
      execFlag(Options.volumeID.length() > 0, "setVolumeID " + spaceToEsc(Options.volumeID));
      execFlag(Options.bootImage != null, "setBootImage " + spaceToEsc("" + Options.bootImage));
    }
  }

  /**
   * Project info and write protection are sent first. Exactly one action follows, chosen in this
   * order: saving the image when Mode.saveImage is set, then copy, then audio, and otherwise
   * either an image file or data is burned.
   */
  protected void execBurnCommand() {
    execSetProjectInfo();
    execWriteProtection();
    if (Mode.saveImage)
      execCommand("saveImage " + spaceToEsc(Mode.saveImageAs));
    else if (Mode.copyCD())
      execCommand("burn copy");
    else if (Mode.audioCD())
      execCommand("burn audio");
    else
      execCommand(Mode.burnImageFile() ? "burn image" : "burn data");
  }
}
