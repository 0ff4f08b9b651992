package netscape.security;

/**
 * Stand-in for the privilege manager of Netscape's browser VM, which no Maven artifact holds.
 * PutFiles calls it only inside a Netscape VM; here every privilege is already granted.
 */
public class PrivilegeManager {
  public static void enablePrivilege(String target) {
  }
}
