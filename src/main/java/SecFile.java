/**
 * A file on this machine.
 */
class SecFile extends File2 {
  SecFile(String path) {
    super(path);
  }
}
