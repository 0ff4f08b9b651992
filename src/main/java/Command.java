/*
 * Runs a command against a line-based text protocol: requests go out on CDcreator.outStream and
 * replies are read from CDcreator.inStream, while progress is shown in a modal JDialog or in a
 * given JFrame. exec() builds the dialog, starts run() on a new thread, shows the dialog only if
 * that thread outlives getDialogDelay(), then joins it, drains unread replies and throws
 * CommandError on ERR or cancel. writeCommand counts open commands and readResult2 consumes one
 * reply block per count, passing HINT, INFO, tool output and numbered lines to overridable hooks.
 * ExecSemaphore lets one thread wait for a button or window action.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Subclasses override run() and the empty hooks; the dialog field is either a JDialog created by
 * exec() or the JFrame passed to exec(container).
 */
public class Command implements Runnable {

  // Buttons for JOptionPane

  final javax.swing.JButton cancelButton = new javax.swing.JButton(i18n("cancel"));
  /**
   * The option array lets the shared cancel button be placed in a JOptionPane; its listener is
   * attached in the constructor.
   */
  final Object[] cancelOption = { cancelButton };

  final String okButtonText = i18n("OK");
  final javax.swing.JButton okButton = new javax.swing.JButton(okButtonText);
  final Object[] okOption = { okButton };

  // command status
  public static final int INIT = 0;
  public static final int RUNNING = 1;
  public static final int ERROR = 2;
  public static final int SUCCESS = 3;
  /**
   * execCommand sets INIT and then RUNNING; readResult2 sets SUCCESS on an OK line and ERROR on an
   * ERR line, and exec throws CommandError when it ends as ERROR.
   */
  public int status = INIT;

/**
 * window of the running command
 */   
  private java.awt.Window dialog;

/**
 * isVisible state of JDialog
 */   
  private volatile boolean dialogIsVisible = false;

/**
 * default location for JDialog
 */ 
  static java.awt.Point location = new java.awt.Point(-1,-1);

/**
 * location of dialog at open time
 */ 
  private java.awt.Point locationAtOpen;

/**
 * pending title of the JDialog
 * used to coordinate between Thread exec and Event dispatcher thread 
 * atomic access is ensured by synchronizing on the dialog
 */ 
  private String updateTitle = null;

/**
 * canceled state of command 
 */ 
  protected boolean cancel = false;

/**
 * handling offline mode
 */ 
  protected boolean offline = false;

/**
 * text information collected by "INFO ..."
 */   
  String infoStr;

/**
 * result of command
 * "OK ..." or "ERR ..."
 */ 
  String lastResult = "unknown";

/**
 * writer number taken from a "W<n>" line prefix
 */ 
  int writer = -1;

/**
 * Number of opened commands
 * ERR and OK close an open command
 */ 
  private int openCommands = 0;

/**
 * Semaphore to wait for user button
 */ 
  protected final ExecSemaphore execSemaphore = new ExecSemaphore();

  /**
   * The cancel button routes to cancelCommand and the OK button to closeDialog; infoStr starts
   * empty so that the first processInfo call adds no leading newline.
   */
  public Command() {
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        Version.debug("show", e+"");
        cancelCommand();
      }
    });
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        Version.debug("show", e+"");
        closeDialog();
      }
    });
    infoStr = new String();
  }

  /**
   * The first call sets cancel, shows a waiting panel and releases execSemaphore; a second call,
   * from another button press or a window close while already cancelled, exits the JVM.
   */
  void cancelCommand() {
    if	(cancel)
      System.exit(0);
    cancel = true;

    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(40, 40, 40, 40));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(i18n("waitForCancel")));
    panel.add(Box.createVerticalStrut(20));
    JProgressBar progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    panel.add(progressBar);
    showCentered(panel, i18n("titleWaitForCancel"));

    execSemaphore.setDone();
  }

  /**
   * Hiding runs on the event dispatch thread; the position is stored in the static location only
   * if the user moved the dialog after it opened, so the next command opens where the user left
   * it. The semaphore is released at once, without waiting for the hide.
   */
  protected void closeDialog() {

    Version.debug("show", "closeDialog()...");
    invokeLater(new Runnable(){
      public void run() {
        if (dialogIsVisible) {
          java.awt.Point locationAfter = dialog.getLocation();
          if	(!locationAfter.equals(locationAtOpen) )
            location = locationAfter;
          dialog.setVisible(false);
          dialogIsVisible = false; // reset dialogIsVisible
        }

        Version.debug("show", "closeDialog()... done");
      }
    });
    execSemaphore.setDone();
  }

/**
 * create first dialog, which appears immediately
 */ 
  protected javax.swing.JComponent createFirstDialog() {
    javax.swing.JPanel panel = new javax.swing.JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalGlue());
    panel.add(new JLabel("Please wait..."));
    panel.add(Box.createVerticalGlue());
    return panel;
  }

/**
 * runs the command in a separate thread behind a modal dialog
 */  
  public final void exec() throws CommandError {
    if  (!SwingUtilities.isEventDispatchThread())Version.debug("FIXME", "Command.exec()");
    if (CDcreator.frame == null)
      dialog = new javax.swing.JDialog();
    else
      dialog = new javax.swing.JDialog(CDcreator.frame);
    // Closing the window is turned into a call to handleWindowEvent, because the default close
    // operation below does nothing.
    initWindowListener(dialog);
    javax.swing.JDialog dialog2 = (javax.swing.JDialog) dialog;
    // must add a content pane (e.g. Label)
    dialog2.getContentPane().add(createFirstDialog());
    // Do nothing and manage the event in windowClosing(WindowEvent e)
    dialog2.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
    // Being modal, setVisible(true) further down blocks this thread until closeDialog hides the
    // dialog.
    dialog2.setModal(true);

    dialog2.setSize(getPreferredSize());

    // last location or center
    if  (location.x ==-1 && location.y == -1)
      MainWin.center(dialog2);
    else
      dialog2.setLocation(location); // same location as last command/dialog

    // Kept so that closeDialog can tell whether the user dragged the dialog.
    locationAtOpen = dialog2.getLocation();

    Thread thread = new Thread(this);
    thread.start();

    // With the default 200 ms, a command thread that ends within 200 ms never shows the dialog; a
    // delay of 0 skips the wait and always shows it.
    int dialogDelay = getDialogDelay(); // >= 0, 0 means no delay
    if (dialogDelay > 0) {
      // wait up to <dialogDelay> ms for the command thread to finish
      try { thread.join(dialogDelay); }
      catch(InterruptedException e) {}
    }
    if (thread.isAlive() || dialogDelay == 0) {
      dialogIsVisible = true;
      dialog2.setVisible(true);
    }

    // Reached after the modal dialog has closed, or at once if it was never shown; the command
    // thread must finish before replies are drained.
    try { thread.join(); }
    catch(InterruptedException e) {}

    // readResult2 decrements openCommands before it reads, so every pass lowers the count even
    // when an IOException is swallowed, and the loop ends.
    while	(openCommands > 0) {
      Version.debug("command", "close "+openCommands);
      try  { readResult();    }
      catch (IOException ie)  {}
    }
    CDcreator.setTitle(-1);

    // In offline mode the main window is closed and no CommandError is thrown; otherwise
    // showResult runs first and an error or cancel then raises CommandError.
    if	(offline)
      CDcreator.closeMainWin();
    else {
      showResult();
      if (status ==  ERROR)
        throw new CommandError();
      else if (cancel)
        throw new CommandError();
    }
  }

/**
 * runs the command in the current thread inside the given frame
 */   
   public final void exec(final javax.swing.RootPaneContainer container)
   throws CommandError {
     // The container must be a JFrame or the cast fails; its close operation is restored in the
     // finally block even if the command throws.
     javax.swing.JFrame frame = (javax.swing.JFrame) container;
     final int defaultCloseOperation = frame.getDefaultCloseOperation();
     // From a thread other than the event dispatch thread, the empty runnable makes the caller
     // wait until events already queued there have run.
     invokeAndWait(new Runnable(){
       public void run() {
       }});
     try {
       exec2(frame);
     }
    finally {
      frame.setDefaultCloseOperation(defaultCloseOperation);
    }
   }

   /**
    * Unlike exec(), run() executes on the caller's thread and the frame itself serves as the
    * dialog, so closeDialog finds no visible JDialog to hide.
    */
   private void exec2(javax.swing.JFrame frame) throws CommandError {
     dialog = frame;
     frame.getContentPane().add(createFirstDialog());
     // appwin must not be closed while command is running
     frame.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
     // Removes listeners left by any earlier command on the same frame, so exactly one closing
     // handler stays attached.
     initWindowListener(frame);

     run();	// run the command in the current thread

     // read the results of commands still open
     while	(openCommands > 0) {
      Version.debug("command", "close "+openCommands);
      try   { readResult(); }
      catch (java.io.IOException e)        {}
    }
    // run() normally ends in closeDialog, which already set done; without this reset untilDone
    // would return before showResult had a chance to wait for the user.
    execSemaphore.setDone(false);  // reset before waiting for the result

    invokeLater(new Runnable(){
      public void run() {
        CDcreator.setTitle(-1);
        if (offline)
          CDcreator.closeMainWin();
        else
          showResult();
      }
    });
    // When called on the event dispatch thread, invokeLater ran showResult synchronously, so the
    // default showResult has already set done and this returns at once.
    execSemaphore.untilDone();  // waiting until button action

    if (status == ERROR)
      throw new CommandError();
    else if (cancel)
      throw new CommandError();
  }

/**
 * send a simple command and wait for result
 */
  protected void execCommand(String command) {
    // writeCommand increments openCommands and readResult consumes the matching reply; on
    // IOException only lastResult records the failure and status stays INIT or RUNNING.
    try	{
      status = INIT;
      writeCommand(command);
      status = RUNNING;
      readResult();
    }
    catch (java.io.IOException ie) {
      System.out.println("execCommand: IOException");
      lastResult = "error "+ie.getLocalizedMessage();
    }
  }

/**
 * patch point
 */
  int getDialogDelay() {
    // Milliseconds exec() waits before showing the dialog; subclasses may return 0 to show it at
    // once.
    return 200;
  }

/**
 * patch point
 */
  Dimension getPreferredSize() {
    return new Dimension(600, 400);
  }

/**
 * patch point - called with event dispatcher thread
 */
  protected void handleWindowEvent(java.awt.event.WindowEvent e) {
    // Closing the window counts as pressing cancel, so closing it twice exits the JVM.
    cancelCommand();
  }

/**
 * resource strings are looked up in class CDcreator
 */
  String i18n(String key) {
    // A key starting with "." is qualified by the runtime class name, so ".title" in a subclass
    // resolves to that subclass's fully qualified name followed by ".title".
    if	(key.startsWith("."))
      key = getClass().getName() + key;
    return CDcreator.i18n(key);
  }

  private void initWindowListener(java.awt.Window window) {

    // Drops every existing window listener before adding the single closing handler.
    java.awt.event.WindowListener[] listeners = window.getWindowListeners();
    for (int i = 0; i < listeners.length; i++) {
      window.removeWindowListener(listeners[i]);
    }

    window.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        Version.debug("show", "windowClosing");
        handleWindowEvent(e);
      }
    });
  }

  /**
   * SwingUtilities.invokeAndWait must not be called on the event dispatch thread, so the runnable
   * is run directly there; exceptions from the cross-thread call are swallowed.
   */
  static void invokeAndWait(Runnable runnable) {
    if  (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      try { SwingUtilities.invokeAndWait(runnable); }
      catch(Exception e) { }
    }
  }

  /**
   * On the event dispatch thread the runnable runs at once instead of being queued, so callers
   * there see its effect before this method returns.
   */
  static void invokeLater(Runnable runnable) {
    if  (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }

/**
 * use @link{status} to check state of last command
 */
  boolean lastResultOK() {
    return	status == SUCCESS;
  }

  protected void pack() {
    // Only a JDialog is packed; a JFrame passed to exec(container) keeps its size.
    if	(dialog instanceof javax.swing.JDialog)
      invokeAndWait(new Runnable() {
        public void run() {
          dialog.pack();
        }
      });
  }

/**
 * parse a simple command and return an integer
 */
  protected Integer parse(String command, String name)  {
    // For command "BURN 3" and name "BURN" this returns 3; it returns null if the first token is
    // not a word, does not equal name, or is not followed by a number, and a fractional number is
    // truncated by the cast.
    try	{
      StreamTokenizer st = new StreamTokenizer(new StringReader(command));
      if (st.nextToken() != StreamTokenizer.TT_WORD)
        return null;
      if	(st.sval.equals(name))
        if (st.nextToken() == StreamTokenizer.TT_NUMBER)
          return new Integer((int)st.nval);
    }
    catch (IOException e)	{}
    return null;
  }

  protected Integer parse(String command, String name, int n) {
    // The result is the n-th blank- or tab-separated token after name, so "SIZE a 42" with n 2
    // gives 42; missing tokens or a non-integer token throw inside the try and yield null.
    StringTokenizer st = new StringTokenizer(command, " \t");
    try	{
      String t = st.nextToken();
      if (!t.equals(name))
        return null;
      for (int i=0; i < n; i++)
        t = st.nextToken();
      return new Integer(t);
    }
    catch (Exception e)	{}
    return null;
  }

  int parsePairStrInt(String command) throws IOException {
    // The first token is skipped and the second is returned if numeric, so "TRACK 7" gives 7 and
    // "TRACK x" gives 0.
    StreamTokenizer st = new StreamTokenizer(new StringReader(command));
    st.nextToken();
    if (st.nextToken() != StreamTokenizer.TT_NUMBER)	return 0;
    return (int) st.nval;
  }

  protected void preloadHTMLViewer() {
    Version.debug("show", "preloadHTMLViewer()...");
    // Building a label with HTML text on the event dispatch thread makes Swing set up its HTML
    // rendering before a real HTML dialog needs it.
    invokeAndWait(new Runnable() {
      public void run() {
        new JLabel("<html><b>Preload HTML viewer</b></html>");
        Version.debug("show", "preloadHTMLViewer()... done");
      }
    });
  }

/**
 * process numbered messages of a command
 * <BR>
 * make sense only in subclass
 */
  protected void process(int key, String line) { }

  void processHint(String str) { }

/**
 * process messages sent as "INFO ..."
 */
  void processInfo(String str) {
    // Lines are joined with newlines, and the "CD-R(W)" replacement is applied again to the whole
    // accumulated text on each call.
    if (infoStr.length() > 0)
      infoStr += '\n';
    infoStr += str;
    infoStr = CDcreator.replaceAll(infoStr, "CD-R(W)", Mode.medium);
  }

/**
 * process internal command
 */
  protected boolean processInternal(int key, String line) { return false; }

  void processLog(String str) { }

  /**
   * Reads one byte at a time up to '\n' or end of stream; control characters other than tab are
   * written as their code in parentheses, so a carriage return becomes "(13)". End of stream
   * yields an empty or partial line, and an empty line ends readResult2.
   */
  protected String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    for	(;;) {
      int ch = CDcreator.inStream.read();
      if (ch < 0 || ch == '\n')
        break;
      else if (ch < 32 && ch != '\t')
         line.append("("+String.valueOf(ch)+")");
         else line.append((char)ch);
     }
     String lineStr = new String(line);
     Version.debug("inStream", "<- \"" + lineStr + "\"");
     return lineStr;
  }

  void readResult() throws IOException {
    // Locking the input stream keeps reply blocks from different threads from interleaving.
    synchronized(CDcreator.inStream)  { readResult2(); }
  }

  private void readResult2() throws IOException {
    String line, key, arg;
    Version.debug("command", "readResult() "+openCommands);
    // The count drops once per call, before reading, so it stays balanced with writeCommand even
    // if readLine throws.
    openCommands--;
    // One reply block runs until OK, ERR, an empty line or end of stream.
    while	((line = readLine()).length() > 0) {
      int k;
      writer = -1;
      // A prefix such as "W2 OK done" sets writer to 2 and leaves "OK done"; k of at least 2
      // requires one or more digits, and a non-numeric prefix leaves the line unchanged with
      // writer at -1.
      if	(line.startsWith("W"))	{
        k = line.indexOf(" ");
        if	(k >= 2) {
          try {
            writer = Integer.parseInt(line.substring(1, k));
            k++;
            while	(k < line.length() && line.charAt(k) <= ' ')	k++;
            line = line.substring(k);
          }
          catch (Exception e) {}
        }
      }
      key = line;
      arg = "";
      // The key is the first word and the argument the rest after any whitespace, so "info
      // ready" gives key "INFO" and argument "ready".
      k = line.indexOf(' ');
      if	(k >= 0) {
        key = line.substring(0, k);
        k++;
        while	(k < line.length() && line.charAt(k) <= ' ')	k++;
        arg = line.substring(k);
      }
      key = key.toUpperCase(); // case insensitive
      if	(key.equals("ERR")) {
        status = ERROR;
        // "ERR no disc" looks up the key "error_no_disc"; a result still starting with "error_" is
        // taken as untranslated.
        lastResult = i18n("error_" + arg.replace(' ', '_') );
        if	(lastResult.startsWith("error_")) {
          // no translation: show the message itself, with a link if it holds a URL
          k = arg.indexOf("http://");
          if	(k < 0)
            lastResult = '"'+arg+'"';
          else {
            int k2;
            String url;
            for	(k2 = k+1; k2 < arg.length() && arg.charAt(k2) != ' '; k2++);
	        url = arg.substring(k, k2);
            lastResult = "<html>"+arg.substring(0, k)
                         + "<br><a href=\"" + url + "\">" + url + "</a><br>"
                         + arg.substring(k2) + "</html>";
          }
        }
        // OK and ERR end the reply block, so lines after them stay unread until the next
        // readResult.
        break;
      }
      else if	(key.equals("OK"))	{
        status = SUCCESS;
        lastResult = i18n("success_" + arg.replace(' ', '_') );
        break;
      }
      else if (key.equals("HINT") && this instanceof ListWriters) {
        processHint(arg);
      }
      else if (key.equals("HINT")) {
        final String arg2 = arg;
        invokeAndWait(new Runnable() {
          public void run() { processHint(arg2); }
        });
      }
      else if	(key.equals("INFO"))
        processInfo(arg);
      else if	   (key.equals("CDRECORD")
               || key.equals("CDWVERIFY")
               || key.equals("MKISOFS")
               || key.equals("READCD"))
        // output of the external tools goes to the log
        {
          // Output of the external tools is logged, prefixed by the writer number when one was
          // given, and then passed to processLog.
          toLog(arg);
          processLog(arg);
      }
      else {
        // numbered messages are handled by subclasses
        try	{
          // processInternal runs first on the reading thread; only if it returns false is process
          // called on the event dispatch thread. Non-numeric keys and any exception from
          // processInternal are swallowed by the catch.
          final int key2 = Integer.parseInt(key);
          final String arg2 = arg;
          if (!processInternal(key2, arg2))
          invokeAndWait(new Runnable() {
            public void run() { process(key2, arg2); }
          });
        }
        catch (Exception e)	{
          // ignore lines without a numeric key
        }
      }
    }
  }

  /**
   * Reverses spaceToEsc: "%20" becomes a blank and "%u00e9" a single character, and a non-hex
   * escape becomes '_'. Each escape takes at least three input characters for one output
   * character, so the buffer never overflows.
   */
  public static String removeEscChars(String line) {
    int i = 0, j = 0;
    char[] name = new char[line.length()];
    while	(i < line.length()) {
      if (line.charAt(i) == '%') {
        i++;
        int len = 2;
        if	(line.charAt(i) == 'u') {
          len = 4;
          i++;
        }
        try {
          name[j] = (char) Integer.parseInt(line.substring(i, i+len), 16);
        }
        catch (NumberFormatException e) { name[j] = '_'; }
        i += len;
      }
      else name[j] = line.charAt(i++);
      j++;
    }
    return new String(name, 0, j);
  }

  /**
   * After this, exec and exec2 skip draining replies.
   */
  protected void resetOpenCommands() {
    openCommands = 0;
  }

/**
 * body of the command, overridden by subclasses;
 * closes the dialog when done
 */   
  public void run() {
    // The default body does nothing but close the dialog; overrides are expected to end the same
    // way so that exec's modal wait returns.
    closeDialog();
  }

  /**
   * Only a JDialog gets a title. If an update is already pending, only the text is replaced and
   * the queued runnable shows the latest one, so three quick calls cost one repaint showing the
   * third title.
   */
  protected void setTitle(String title) {
    if (!(dialog instanceof javax.swing.JDialog)) {
      return;
    }
    final javax.swing.JDialog dialog2 = (javax.swing.JDialog) dialog;
    synchronized(dialog2) {
      if (updateTitle != null) {
        updateTitle = title;
        return;
      }

      updateTitle = title;

    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        synchronized(dialog2) {
          dialog2.setTitle("webCDcreator - "+updateTitle);
          updateTitle = null;
        }
      }
    });
  }

  /**
   * The title "none" leaves the current title unchanged.
   */
  protected void show(final javax.swing.JComponent comp) {
    show(comp, "none");
  }

  protected void show(final javax.swing.JComponent comp, final String title) {
    Version.debug("show", title+"...");
    // Options that are not components are replaced by buttons that call closeDialog, so a
    // JOptionPane placed inside the dialog content can close it.
    if (comp instanceof JOptionPane) {
      javax.swing.JOptionPane optionPane = (javax.swing.JOptionPane) comp;
      final Object[] options = optionPane.getOptions();
      for (int i=0; i<options.length; i++) {
        if (!(options[i] instanceof javax.swing.JComponent)) {
          Version.debug("show", "option: "+options[i]);
          javax.swing.JButton button;
          options[i] = button = new JButton(options[i].toString());
          button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              Version.debug("show", e+"");
              closeDialog();
            }
          });
        }
      }
      optionPane.setOptions(options);
    }
    // Both a JDialog and a JFrame are RootPaneContainers, so the cast holds for either kind of
    // dialog.
    final javax.swing.RootPaneContainer container = (javax.swing.RootPaneContainer) dialog;
    invokeLater(new Runnable(){
      public void run() {
        if 	(!title.equals("none") && dialog instanceof javax.swing.JDialog)
          ((javax.swing.JDialog)dialog).setTitle("webCDcreator - "+title);
        container.getContentPane().removeAll();
        container.getContentPane().add(comp, "Center");
        dialog.validate();
        if  (dialog.isVisible() ) {
          dialog.repaint();
        }
        // Only the height grows, and only up to the component's minimum height; the window never
        // shrinks and its width is kept.
        Dimension compMinimumSize = comp.getMinimumSize();
        Dimension dialogSize = dialog.getSize() ;
        if	(compMinimumSize.height > dialogSize.height) {
          dialogSize.height = compMinimumSize.height;
          dialog.setSize(dialogSize);
        }
        Version.debug("show", title+"... done");
      }
    });
  }

/**
 * comp should be small enough to fit in a window
 */   
  protected void showCentered(final javax.swing.JComponent comp, String title) {
    // Glue above and below centres the component vertically in the content area.
    javax.swing.JPanel panel = new javax.swing.JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalGlue());
    panel.add(comp);
    panel.add(Box.createVerticalGlue());
    show(panel, title);
  }

/**
 * Blocking dialog for a yes/no question
 */ 
  public int showConfirmDialog(Object message, String title, int optionType) {
    // Parented to the command window so the question appears over it; the call blocks until the
    // user answers.
    return JOptionPane.showConfirmDialog(dialog, message, title, optionType);
  }

/**
 * Extended dialog function of JOptionPane
 */ 
  public int showOptionDialog(
     Object message,
     String title,
     int optionType,
     int messageType,
     Icon icon,
     Object[] options,
     Object initialValue) {

    return JOptionPane.showOptionDialog(
         dialog,  // parent component of dialog
         message, title, optionType,
         messageType,
         icon,
         options,
         initialValue  // default value
    );
  }

  /**
   * Subclasses may override this to show the outcome first; the waiting thread continues only
   * after setDone.
   */
  void showResult() {
    // now you can continue
    execSemaphore.setDone();
  }

  protected void sleep(int ms) {
    try	{
      // An interrupt ends the sleep early and is ignored.
      Thread.currentThread().sleep(ms);
    }catch (InterruptedException ie)	{}
  }

  public static String spaceToEsc(String line) {
    // Each input character takes at most six output characters, as in "%uXXXX".
    char[] name = new char[6*line.length()];
    // worst case: one char becomes six escape chars ("%uXXXX")
    int i = 0, j = 0;
    while	(i < line.length()) {
      int intval;
      char ch = line.charAt(i);
      String hexstr;
      // Printable ASCII except '%' is copied unchanged; a blank and control characters fall
      // through to escaping.
      if	(ch > ' ' && ch < 127 && ch != '%') {
        name[j] = line.charAt(i);
      }
      else if	(ch < 256) {
        name[j++] = '%';
        // Adding 0x100 keeps the leading zero: a blank (0x20) becomes "120", and its last two
        // digits give "%20".
        intval = ch + 0x100; // 1 is extra digit
        hexstr = Integer.toHexString(intval);
        name[j++] = hexstr.charAt(1); // skip 1
        name[j]   = hexstr.charAt(2);
      }
      else {
        name[j++] = '%';
        name[j++] = 'u';
        // Adding 0x10000 forces five hex digits, so the euro sign 0x20AC becomes "120ac" and is
        // written as "%u20ac".
        intval = 0x10000 + (ch & 0xFFFF); // 1 is extra digit
        hexstr = Integer.toHexString(intval);
        name[j++] = hexstr.charAt(1);
        name[j++] = hexstr.charAt(2);
        name[j++] = hexstr.charAt(3);
        name[j]   = hexstr.charAt(4);
      }
      i++;
      j++;
    }
    return new String(name, 0, j);
  }

  protected void toLog(String line) {
    // A non-negative writer from a "W<n>" prefix is put in front of the line.
    if	(writer < 0)
      Log.put(line);
    else
      Log.put(writer+": "+line);
  }

  protected void validate() {
    invokeAndWait(new Runnable() {
      public void run() {
        dialog.validate();
        dialog.repaint();
    }});
  }

/**
 * send a command line, newlines replaced by blanks
 */   
  protected synchronized void writeCommand(String command) throws IOException {
    // The count rises before writing, so it matches the readResult that will consume the reply;
    // newlines become blanks so the command stays one protocol line.
    openCommands++;
    command = command.replace('\n', ' ');
    Version.debug("command", "-> \"" + command + "\"" + " " + openCommands);
    CDcreator.outStream.writeBytes(command+'\n');
  }

  protected void writeCommandIgnoreException(String command)  {
      try   { writeCommand(command); }
      catch (java.io.IOException e)        {}
  }

/**
 * send a command without waiting for its result
 */   
  protected void writeHint(String command) {
    writeCommandIgnoreException(command);
    // A hint expects no reply, so the count from writeCommand is taken back, even when the write
    // failed.
    if	(openCommands > 0)	openCommands--;
  }

/**
 * encapsulation of Semaphore flag in class
 */
  class ExecSemaphore {

    private boolean done = false;

    /**
     * notify wakes one thread waiting in untilDone.
     */
    synchronized void setDone() {
      done = true;
      notify();
    }

    /**
     * Called with false, this re-arms the semaphore so that the next untilDone waits for a new
     * setDone.
     */
    synchronized void setDone(boolean flag) {
      done = flag;
      notify();
    }

  synchronized void untilDone() {
      Version.debug("wait", "start");
      // The loop rechecks done after each wake-up and ignores interrupts, so only setDone ends the
      // wait.
      while	(!done) {
        try { wait(); }
        catch (InterruptedException e)	{}
      }
      Version.debug("wait", "done");
    }
  }

}
