import java.io.File;

/**
 * A file that is put on the CD: on this machine (SecFile) or on the server (ServerFile).
 */
class File2 extends File {
  File2(String path) {
    super(path);
  }
}
