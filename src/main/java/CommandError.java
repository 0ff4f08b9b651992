/**
 * Thrown when a command failed or was canceled.
 */
class CommandError extends Exception {
}
