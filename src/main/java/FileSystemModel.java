import java.text.DecimalFormat;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree-table model with the tree itself as column 0 and a size column. In audio mode the size
 * column shows play lengths instead.
 */
class FileSystemModel extends DefaultTreeModel implements TreeTableModel {
    // Types of the Columns.
    protected static final Class[]  types = {
        TreeTableModel.class, String.class};

    //////////////////////////////////////////////////////////////////////////
    //  Constructor ...
    //////////////////////////////////////////////////////////////////////////

    public FileSystemModel(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    //////////////////////////////////////////////////////////////////////////
    //  The TreeTableModel interface ...
    //////////////////////////////////////////////////////////////////////////

    // The number of columns.
    public int getColumnCount() {
      // Both modes use two columns; only the header and the formatting of column 1 differ.
      return 2;
    }

    // Names of the columns.
    public String getColumnName(int column) {
      if(Mode.audioCD()) {
        if(column==1) {
          return CDcreator.i18n("MWLength");
        }  
      }
      if(column==0)return CDcreator.i18n("MWName");
      else return CDcreator.i18n("MWSize");
    }

    // Types of the columns.
    public Class getColumnClass(int column) {
        return types[column];
    }


    // The values to be displayed in the columns.
    public Object getValueAt(Object node, int column) {
      // Column 0 needs a DirTreeNode and other columns a CDNode; any other node type throws
      // ClassCastException.
      if(column==0) {
        DirTreeNode dirTreeNode = (DirTreeNode)node;
	return dirTreeNode.toString();
      }
      else {
        CDNode cdNode = (CDNode)node;
	long size = cdNode.getSize();
        if(Mode.audioCD()) {
          String str;
          // In audio mode the size is seconds, shown as m:ss. For example, 185 gives "3:05".
          str = String.valueOf(size%60);
          if(str.length()<2)str = "0" + str;
          return size/60 + ":" + str;
        }
        else {
          // Otherwise the size is bytes: below 1024 KB it shows whole KB (5000 bytes gives "4
          // KB"), above that MB with one decimal (1572864 bytes gives "1.5 MB").
          long kbytes = size/1024;
          if(kbytes<1024) {
	    return kbytes + " KB";
          }
          else {
            DecimalFormat df = new DecimalFormat(".#");
	    return df.format((double)kbytes/1024) + " MB";
          }  
        }
      }      
    }

    // Indicates whether the the value for node in column is editable.
    public boolean isCellEditable(Object node, int column) {
        // Only the tree column reports editable; setValueAt discards any value anyway.
        return types[column] == TreeTableModel.class;
    }

    // Sets the value for node in column.
    public void setValueAt(Object aValue, Object node, int column) {}
}
