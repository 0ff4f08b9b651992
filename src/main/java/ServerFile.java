import java.io.File;
import java.util.StringTokenizer;

/**
 * A file in the server's tree. What it is, its size, time and entries come from the server
 * through List, and are asked for once.
 */
class ServerFile extends File2 {
  private boolean known = false;
  private boolean exists, directory;
  private long length, modified;

  ServerFile(String path) {
    super(path);
  }

  /**
   * An entry of a listing: "<name esc> <bytes> <seconds>", a directory's name ending in "/".
   */
  private ServerFile(String dir, String entry) {
    super(new File(dir, Command.removeEscChars(entry.substring(0, entry.indexOf(' ')))).getPath());
    set(entry);
  }

  private void set(String entry) {
    StringTokenizer st = new StringTokenizer(entry, " ");
    known = exists = true;
    directory = st.nextToken().endsWith("/");
    length = Long.parseLong(st.nextToken());
    modified = 1000 * Long.parseLong(st.nextToken());
  }

  private void ask() {
    if (known)
      return;
    known = true;
    if (getParent() == null) {
      exists = directory = getPath().equals("/");
      return;
    }
    String[] entries = list(getParent());
    for (int i = 0; entries != null && i < entries.length; i++)
      if (new ServerFile(getParent(), entries[i]).getName().equals(getName()))
        set(entries[i]);
  }

  private static String[] list(String dir) {
    List list = new List();
    list.run(dir);
    return list.lastResultOK() ? list.getStrings() : null;
  }

  public boolean exists() {
    ask();
    return exists;
  }

  public boolean isDirectory() {
    ask();
    return directory;
  }

  public long length() {
    ask();
    return length;
  }

  public long lastModified() {
    ask();
    return modified;
  }

  public File[] listFiles() {
    String[] entries = list(getPath());
    if (entries == null)
      return null;
    File[] files = new File[entries.length];
    for (int i = 0; i < entries.length; i++)
      files[i] = new ServerFile(getPath(), entries[i]);
    return files;
  }
}
