/**
 * The tree table model of the CD's tree: the tree is shown in column 0.
 */
interface TreeTableModel extends org.jdesktop.swingx.treetable.TreeTableModel {
  default int getHierarchicalColumn() {
    return 0;
  }
}
