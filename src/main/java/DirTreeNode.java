import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A node of the CD's tree, named by its user object. It stands for a file or a directory, or,
 * without a file, for a directory of the CD alone.
 */
class DirTreeNode extends DefaultMutableTreeNode {
  protected File file;

  DirTreeNode(String name, File file) {
    super(name);
    this.file = file;
  }

  File getFile() {
    return file;
  }

  /**
   * Appends child. A node of a server directory stops standing for it, so that its entries are
   * put one by one.
   */
  void insert(MutableTreeNode child) {
    if (file instanceof ServerFile)
      file = null;
    add(child);
  }

  boolean isExecutable() {
    return file instanceof SecFile && file.isFile() && file.canExecute();
  }

  /**
   * An empty directory is no leaf.
   */
  public boolean isLeaf() {
    return file != null && !file.isDirectory();
  }
}
