/**
 * The state of the connection: the logged-in user and the current session.
 */
class State {
  static String userID = "";
  static String userPassword = "";
  static String eMail = "";
  /**
   * "none" until a session is chosen; NewSession compares with the literal.
   */
  static String sessionID = "none";
  static int numOfFiles = 0;
}
