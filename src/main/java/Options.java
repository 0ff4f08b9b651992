class Options {
  /**
   * If <code>true</code>, creates MD5 file wherever possible.
   */
  static boolean MD5File = true;

  /**
   * If <code>true</code>, always creates MD5 file.
   */
  static boolean MD5FileAlways = false;

  /**
   * If <code>true</code>, overburn the medium.
   */
  static boolean overburn = false;

   /**
    * There is no initializer, so this stays false until reset(); reset() also sets it to false.
    */
   static boolean format;

  /**
   * If <code>true</code>, create Joliet directory tree.
   */
   static boolean joliet;

  /**
   * If <code>true</code>, use Rock Ridge long file names.
   */
   static boolean rockRidge;

  /**
   * Boot image for a bootable CD, or <code>null</code>.
   */
  static String bootImage;

  /**
   * If <code>true</code>, create DVD-Video-formatted image.
   */
   static boolean DVDVideo;

  /**
   * If <code>true</code>, close the CD, preventing further writing.
   */
  static boolean closeCD;

  /**
   * Number of times to copy a CD.
   */
   static int copies;

  /**
   * If <code>true</code>, use DAO mode.
   */
   static boolean DAO;

  /**
   * If <code>true</code>, the UDF file system is created.
   */
   static boolean UDF;
   
  /**
   * If <code>true</code>, the HFS file system is created.
   */
   static boolean HFS;

  /**
   * If <code>true</code>, then always try to verify content on CD.
   */
   static boolean verifyAlways = false; 

  /**
   * If <code>true</code>, then try to verify content on CD.
   */
   static boolean verify = true; 

  /**
   * If <code>true</code>, linked multisession will be created.
   * (Otherwise unspecified multisession is created.)
   */
   static boolean linkedMultisession;

  /**
   * If <code>true</code>, wait until a non-empty CD is replaced by
   * an empty one.
   */
   static boolean waitForEmptyCD;

  /**
   * If <code>true</code>, erase the existing table of contents during
   * track-at-once writing.  Otherwise only add new tracks.
   */
   static boolean blankTOC;

  /**
   * If <code>true</code>, produce verbose output.
   */
   static boolean verbose;

  /**
   * If <code>true</code>, simulate writing.
   */
   static boolean simulate;

  /**
   * If <code>true</code>, hide the existing contents of the CD.
   */
   static boolean hideContents;

  /**
   * If <code>true</code>, empty CDs are rejected.
   */
  static boolean rejectEmptyCD;

  /**
   * If <code>true</code>, CDs without a user ID are rejected.
   */
  static boolean rejectWithoutUserID;

  /** Writing speeds.
   */
  static int speed = 4, speedAudio = 4;
  /**
   * Speeds, writer, volume ID, accept key, project info and the MD5, verify and overburn flags are
   * not touched by reset().
   */
  static int speedCDRW = 4;

  /**
   * String determining the writer being used.
   */
   static String writer = "";

  /* String representing the volume id */
   static String volumeID = "";

  static class ProjectInfo {
    /**
     * Fields start as empty strings rather than null.
     */
    String from = "", to = "", label = "", contents = "";
  }
  
  static ProjectInfo projectInfo = new ProjectInfo();

   static String writeProtection = "";
   static String acceptKey = "";

  /**
   * Returns whether MD5 files are to be created: if supported and
   * <code>MD5File</code> is set, or if <code>MD5FileAlways</code> is set.
   */
   static boolean calculateMD5s() {

     // && binds tighter than ||, so MD5FileAlways wins even without support. For example, no
     // support, MD5File true and MD5FileAlways false gives false.
     return CDcreator.MD5FileSupport && MD5File || MD5FileAlways;
  }
  
  /**
   * Returns whether to verify: if supported and <code>verify</code> is set,
   * or if <code>verifyAlways</code> is set.
   */
  static boolean doVerify() {
    // verifyAlways forces verification even when verifySupport is false.
    return CDcreator.verifySupport && verify || verifyAlways;
  }

  /** (Re)sets all options to their default state. */
  public static void reset() {
    blankTOC = false;
    bootImage = null;
    closeCD = false;
    copies = 1;
    DAO = false;
    DVDVideo = false;
    format = false;
    HFS = false;
    hideContents = false;
    // Joliet, Rock Ridge and linked multisession are false until the first reset() and true after
    // it.
    joliet = true;
    linkedMultisession = true;
    rejectEmptyCD = false;
    // reset() makes this true, although its field initializer leaves it false.
    rejectWithoutUserID = true;
    rockRidge = true;
    simulate = false;
    UDF = false;
    verbose = false;
    waitForEmptyCD = false;
  }
}
