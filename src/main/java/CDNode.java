import java.io.File;
import java.util.Arrays;

/**
 * A file or directory of the CD.
 */
class CDNode extends DirTreeNode {

  /**
   * Named by the file's name; a directory gets a child for each of its entries.
   */
  CDNode(File file) {
    super(file.getName(), file);
    if (file.isDirectory()) {
      File[] entries = file.listFiles();
      if (entries != null) {
        Arrays.sort(entries);
        for (int i = 0; i < entries.length; i++)
          add(new CDNode(entries[i]));
      }
    }
  }

  /**
   * A directory of the CD with no file.
   */
  CDNode(String name) {
    super(name, null);
  }

  int getIndex(String name) {
    for (int i = 0; i < getChildCount(); i++)
      if (getChildAt(i).toString().equals(name))
        return i;
    return -1;
  }

  /**
   * Bytes, summed for a directory; in audio mode a track's play length in seconds.
   */
  long getSize() {
    if (!isLeaf()) {
      long size = 0;
      for (int i = 0; i < getChildCount(); i++)
        size += ((CDNode) getChildAt(i)).getSize();
      return size;
    }
    if (!Mode.audioCD())
      return file.length();
    try {
      return new Wave(file).getSeconds();
    }
    catch (Exception e) {
      return 0;
    }
  }
}
