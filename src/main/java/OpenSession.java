/**
 * Runs the <code>openSession</code> command for State.sessionID.
 */
class OpenSession extends NewSession {
  public void run() {
    run("openSession", "titleOpenSession", "openSession");
    super.run();
  }
}
