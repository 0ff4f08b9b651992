/*
 * Runs the session-creating command through Command, showing a QueueDialog while it waits and
 * reporting failures afterwards. run creates the queue dialog, appends the escaped session ID when
 * one is set, and executes the command; rank hints received meanwhile update the dialog's queue
 * position. showResult shows an error message when the last result was not OK and then marks the
 * exec semaphore done.
 */
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.JOptionPane;

/**
 * Runs the <code>newSession</code> command.
 */

public class NewSession extends Command {

  void cancelCommand() {
    super.cancelCommand();
    writeCommandIgnoreException("noop");
    // That's a signal for the tool to stop
  }

  //////////////////////////////////////////////////////////////////////

  int getDialogDelay() { return 1000; }

  //////////////////////////////////////////////////////////////////////

  protected void parseRankHint(String hint) throws IOException {
    // The first token is skipped and the second is used only when numeric, so "rank 3" sets rank 3
    // and a non-number changes nothing.
    StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(hint));
    tokenizer.nextToken();
    if (tokenizer.nextToken() != StreamTokenizer.TT_NUMBER)
      return;
    // I didn't check whether the returned token is "rank" - I don't care
    queueDialog.setRank((int) tokenizer.nval);
  }

  //////////////////////////////////////////////////////////////////////

  protected QueueDialog queueDialog;

  void processHint(String hint) {
    try {
      if (hint.startsWith("rank"))
	parseRankHint(hint);
    }
    catch(IOException e) {}
  }

  public void run() {
    // OpenSession instances skip the newSession call here and run only the inherited part.
    if (!(this instanceof OpenSession))
      run("newSession", "titleCreateSession", "createSession");
    super.run();
  }

  protected void run(String command, String title_key, String item_key) {
    queueDialog = new QueueDialog(i18n(item_key), cancelButton);
    showCentered(queueDialog, i18n(title_key));
    if (State.sessionID != "none")
      command += " "+spaceToEsc(State.sessionID);
    execCommand(command);
  }

  void showResult() {
    if (!lastResultOK())
      JOptionPane.showMessageDialog(CDcreator.mainWin, lastResult,
				    i18n("error"), JOptionPane.ERROR_MESSAGE);
    execSemaphore.setDone();
  }
}
