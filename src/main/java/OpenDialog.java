/*
 * Lists existing projects in a table and, on confirm, stores the chosen row's first-column value
 * as the current session ID. ListProjects runs once in the constructor, and each of its entries
 * becomes one row under five translated headers.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialog in which an existing session is selected.
 */

public class OpenDialog extends Dialog {
  private JList list;

  private ListProjects projects; private JTable table;
    
  public OpenDialog() {
    super("ODTitle");

    // Gives the content a fixed 10-pixel margin on every side.
    JPanel panel = new JPanel() {
      public Insets getInsets() {
        final int gap = 10;
        return new Insets(gap, gap, gap, gap);
      }
    };

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    projects = new ListProjects();
    try {
      // A CommandError is dropped, and the table is then built from whatever entries getStrings
      // reports.
      projects.exec();
    }
    catch(CommandError e) {}
    int numOfProjects = projects.getStrings().length;
    
    Vector rows = new Vector(numOfProjects, 0);

    for(int i=0; i<numOfProjects; i++)
      rows.addElement(projects.getInfo(i));

    Vector headers = new Vector(5, 0);
    
    headers.addElement(i18n("ODProject"));
    headers.addElement(i18n("ODDate"));   
    headers.addElement(i18n("ODFiles"));
    headers.addElement(i18n("ODTracks"));
    headers.addElement(i18n("ODSizeKB"));

    table = new JTable(rows, headers);
    table.setPreferredScrollableViewportSize(new Dimension(400, 200));
    panel.add(new JScrollPane(table));

    // Standard layout
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(createControlPanel("ODOpen"), BorderLayout.SOUTH);
    pack();
  }

  protected boolean apply() {
    // Returns false, leaving the session ID unchanged, when no row is selected or the first cell
    // of the selected row is null.
    int row = table.getSelectedRow();
    if (row < 0)
      return false;
    String sessionID = 
      (String) table.getValueAt(row, 0);     
    if (sessionID == null)
      return false;
    else {
      State.sessionID = sessionID;
      return true;
    }
  } 

  int getNumOfTracks() {
    // Uses the same selected row as apply to look up that project's track count.
    return projects.getNumOfTracks(table.getSelectedRow());
  }
}
