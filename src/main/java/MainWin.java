/*
 * Lays out the main window: a medium combo box beside a painted bar of the session's size, above a
 * tree table of Project.CDRoot. Menu actions edit the project through Project's path-based calls,
 * using paths built from the table's selection, and then call edited. edited resets Mode.source,
 * drops a boot image node that has left the current tree and runs updateCDRoot. updateCDRoot
 * recomputes the size, transfer size and file count, replaces the table model, expands it,
 * restores the selection and repaints the size bar. createMenuBar needs CDcreator.frame to exist,
 * and Model runs it again when the project's mode changes, because some items are enabled from the
 * mode.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The main window: the medium, the session's size against the medium's, and the CD's tree.
 */
public class MainWin extends JPanel {
  /**
   * This field is static and shared with Model, which sets and clears it; edited clears it once
   * its node no longer belongs to the current tree.
   */
  static DirTreeNode bootImageNode = null;

  /**
   * Draws the session's size against the medium's: MB, or minutes for an audio CD.
   */
  JComponent sessionSizeView = new JComponent() {
    protected void paintComponent(Graphics g) {
      // For a data project Project.size holds bytes, so this is whole MB, rounded down.
      long used = Project.size / (1024 * 1024);
      long total = Mode.mediumSize;
      String text = used + " / " + total + " MB";
      if (Mode.audioCD()) {
        // In audio mode Project.size holds seconds, so 4830 seconds shows as 80:30. A medium size
        // of 650 maps to 74 minutes, and any other size maps to size / 10 + 10, so 700 gives 80.
        used = Project.size / 60;
        total = Mode.mediumSize == 650 ? 74 : Mode.mediumSize / 10 + 10;
        text = used + ":" + Format.right((int) (Project.size % 60), 2, '0') + " / " + total + " min";
      }
      int width = getWidth() - 1, height = getHeight() - 1;
      g.setColor(used > total ? Color.red : new Color(140, 180, 230));
      // The fill is scaled to the panel's width and capped at it. With a width of 199 and 350 used
      // of 700, 99 pixels are filled; an oversized session fills the whole width, in red.
      g.fillRect(0, 0, (int) Math.min(width, width * used / total), height);
      g.setColor(Color.black);
      g.drawRect(0, 0, width, height);
      g.drawString(text, 6, height - 5);
    }
  };

  private JXTreeTable treeTable;

  MainWin() {
    super(new BorderLayout());
    JPanel top = new JPanel(new BorderLayout(10, 0));
    top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    top.add(new JComboBox(Mode.media), BorderLayout.WEST);
    sessionSizeView.setPreferredSize(new Dimension(200, 24));
    sessionSizeView.setToolTipText(CDcreator.i18n("TTsessionSize"));
    top.add(sessionSizeView, BorderLayout.CENTER);
    add(top, BorderLayout.NORTH);
    // The table is built from the root as it is now; updateCDRoot replaces the model after every
    // edit and after Model swaps in a new root.
    treeTable = new JXTreeTable(new FileSystemModel(Project.CDRoot, false));
    treeTable.setRootVisible(true);
    add(new JScrollPane(treeTable), BorderLayout.CENTER);
    updateCDRoot();
  }

  static void center(Window window) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // The position is clamped at 0, so a window larger than the screen keeps its top-left corner
    // visible.
    window.setLocation(Math.max(0, (screen.width - window.getWidth()) / 2),
                       Math.max(0, (screen.height - window.getHeight()) / 2));
  }

  /**
   * A read-only HTML view of a text of the server.
   */
  static JComponent createViewer(String text) {
    JEditorPane viewer = new JEditorPane("text/html", text);
    viewer.setEditable(false);
    return viewer;
  }

  static ImageIcon getIcon(String name) {
    URL url = MainWin.class.getResource("/" + name);
    return url == null ? null : new ImageIcon(url);
  }

  private static String i18n(String key) {
    return CDcreator.i18n(key);
  }

  private JMenuItem addItem(JMenu menu, String key, ActionListener listener) {
    JMenuItem item = new JMenuItem(i18n(key));
    item.addActionListener(listener);
    menu.add(item);
    return item;
  }

  /**
   * Builds the frame's menu bar anew from the current Mode.
   */
  void createMenuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu(i18n("MainWin.project"));
    addItem(menu, "MainWin.newProject", new ActionListener() {
      public void actionPerformed(ActionEvent e) { CDcreator.model.newProject(true); }
    });
    addItem(menu, "MainWin.openProject", new ActionListener() {
      public void actionPerformed(ActionEvent e) { CDcreator.model.openProject(); }
    });
    addItem(menu, "MainWin.burn", new ActionListener() {
      public void actionPerformed(ActionEvent e) { CDcreator.model.burn(); }
    });
    addItem(menu, "MainWin.log", new ActionListener() {
      public void actionPerformed(ActionEvent e) { new LogWin().setVisible(true); }
    });
    addItem(menu, "MainWin.exit", new ActionListener() {
      public void actionPerformed(ActionEvent e) { System.exit(0); }
    });
    bar.add(menu);

    menu = new JMenu(i18n("MainWin.edit"));
    addItem(menu, "MainWin.addFiles", new ActionListener() {
      public void actionPerformed(ActionEvent e) { addFiles(); }
    });
    addItem(menu, "MainWin.addServerFiles", new ActionListener() {
      public void actionPerformed(ActionEvent e) { addServerFiles(); }
    });
    // The item is disabled in an audio project, where folderPath always returns the root.
    addItem(menu, "MainWin.newFolder", new ActionListener() {
      public void actionPerformed(ActionEvent e) { newFolder(); }
    }).setEnabled(!Mode.audioCD());
    addItem(menu, "MainWin.rename", new ActionListener() {
      public void actionPerformed(ActionEvent e) { rename(); }
    });
    addItem(menu, "MainWin.remove", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String path = selectedPath();
        if (path != null)
          Project.remove(path);
        // edited runs even when nothing was selected, so the view is refreshed either way.
        edited();
      }
    });
    addItem(menu, "MainWin.moveUp", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String path = selectedPath();
        if (path != null)
          Project.moveUp(path);
        edited();
      }
    });
    addItem(menu, "MainWin.moveDown", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String path = selectedPath();
        if (path != null)
          Project.moveDown(path);
        edited();
      }
    });
    // Only a file can be chosen as the boot image, never a folder or the root, and the item is
    // enabled only while an ISO image is being made.
    addItem(menu, "MainWin.bootImage", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String path = selectedPath();
        if (path != null && selectedNode().isLeaf())
          CDcreator.model.setBootImage(path);
      }
    }).setEnabled(Mode.makeISOImage());
    bar.add(menu);

    menu = new JMenu(i18n("MainWin.extras"));
    addItem(menu, "MainWin.fonts", new ActionListener() {
      public void actionPerformed(ActionEvent e) { new FontDialog().setVisible(true); }
    });
    addItem(menu, "MainWin.serverStatus", new ActionListener() {
      public void actionPerformed(ActionEvent e) { CDcreator.showServerDocument("/status.html"); }
    });
    addItem(menu, "MainWin.about", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(CDcreator.mainWin,
          Version.product + " " + Version.version + "\n" + Version.subTitle + "\n\n"
          + Version.copyright + "\n" + Version.author + " <" + Version.eMail + ">\n"
          + Version.projectHome, i18n("MainWin.about"), JOptionPane.INFORMATION_MESSAGE);
      }
    });
    bar.add(menu);
    // Replacing the whole bar lets the enabled states follow the current mode; validate lays the
    // frame out again around the new bar.
    CDcreator.frame.setJMenuBar(bar);
    CDcreator.frame.validate();
  }

  private CDNode selectedNode() {
    TreePath path = treeTable.getTreeSelectionModel().getSelectionPath();
    // This cast requires every node in Project.CDRoot's tree to be a CDNode.
    return path == null ? null : (CDNode) path.getLastPathComponent();
  }

  /**
   * The path of the selected node, null for none or the root.
   */
  private String selectedPath() {
    CDNode node = selectedNode();
    // The root is excluded, so remove, rename and the move actions never act on it.
    return node == null || node.isRoot() ? null : Project.toString(new TreePath(node.getPath()));
  }

  /**
   * The folder new entries go into: the selected one, the selected file's, or the root (always,
   * in an audio project).
   */
  private String folderPath() {
    CDNode node = selectedNode();
    if (node == null || Mode.audioCD())
      return "/";
    // Entries added while a file is selected go beside that file, into its parent folder.
    if (node.isLeaf())
      node = (CDNode) node.getParent();
    return Project.toString(new TreePath(node.getPath()));
  }

  private static String child(String folder, String name) {
    // The root "/" is not doubled. child("/", "a") gives "/a" and child("/x", "a") gives "/x/a".
    // With the empty name used by addFiles and addServerFiles, the result is "/" or "/x/".
    return (folder.equals("/") ? "" : folder) + "/" + name;
  }

  void addFiles() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setMultiSelectionEnabled(true);
    if (chooser.showDialog(CDcreator.frame, i18n("MainWin.add")) != JFileChooser.APPROVE_OPTION)
      return;
    File[] files = chooser.getSelectedFiles();
    // an audio project takes the tracks of a folder at its root
    for (int i = 0; i < files.length; i++)
      Project.add(files[i].getPath() + (Mode.audioCD() && files[i].isDirectory() ? "/" : ""),
                  child(folderPath(), ""));
    edited();
  }

  void addServerFiles() {
    String path = JOptionPane.showInputDialog(CDcreator.mainWin, i18n("MainWin.serverPath"), "/Server/");
    if (path == null)
      return;
    // The path is checked through ServerFile before anything is added; if it is missing, an error
    // is shown and the project stays unchanged.
    if (!new ServerFile(path).exists()) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("MainWin.noServerFile") + " " + path,
                                    i18n("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A server path is passed with the "server:" prefix, which sets it apart from the plain local
    // paths that addFiles passes.
    Project.add("server:" + path, child(folderPath(), ""));
    edited();
  }

  void newFolder() {
    String name = JOptionPane.showInputDialog(CDcreator.mainWin, i18n("MainWin.folderName"));
    // Empty names and names containing / are refused, because / separates the folders of a path.
    if (name != null && name.length() > 0 && name.indexOf('/') < 0)
      Project.mkdir(child(folderPath(), name));
    edited();
  }

  void rename() {
    String path = selectedPath();
    if (path == null)
      return;
    String name = JOptionPane.showInputDialog(CDcreator.mainWin, i18n("MainWin.newName"),
                                              selectedNode().toString());
    if (name != null && name.length() > 0 && name.indexOf('/') < 0)
      Project.rename(path, path.substring(0, path.lastIndexOf('/') + 1) + name);
    edited();
  }

  /**
   * After an edit the layout differs from a stored session's, so the next burn uploads it.
   */
  private void edited() {
    // Setting Mode.source to Mode.current replaces the Mode.server that openProject may have
    // chosen.
    Mode.source = Mode.current;
    // A node that was detached, or that belongs to a tree replaced by a new project, no longer has
    // Project.CDRoot as its root, so the boot image is dropped.
    if (bootImageNode != null && bootImageNode.getRoot() != Project.CDRoot)
      bootImageNode = null;
    updateCDRoot();
  }

  private static long transferSize(DirTreeNode node) {
    // A node that still stands for a server file or directory counts as 0, and its subtree is not
    // walked.
    if (node.getFile() instanceof ServerFile)
      return 0;
    if (node.isLeaf())
      return node.getFile().length();
    long size = 0;
    for (int i = 0; i < node.getChildCount(); i++)
      size += transferSize((DirTreeNode) node.getChildAt(i));
    return size;
  }

  private static int numOfFiles(DirTreeNode node) {
    // A leaf counts as 1. An empty folder counts as 0, because isLeaf is false for it, and a
    // folder node without a file counts only what lies below it.
    if (node.isLeaf())
      return 1;
    int n = 0;
    for (int i = 0; i < node.getChildCount(); i++)
      n += numOfFiles((DirTreeNode) node.getChildAt(i));
    return n;
  }

  /**
   * The root shows the medium; sizes, the tree and the size view are brought up to date.
   */
  void updateCDRoot() {
    // The root is named after the selected medium, so a change of medium shows at the next update.
    Project.CDRoot.setUserObject(Mode.media.getSelectedItem());
    Project.size = Project.CDRoot.getSize();
    Project.transferSize = transferSize(Project.CDRoot);
    Project.numOfFiles = numOfFiles(Project.CDRoot);
    // The selection is saved before the model is replaced and restored only if its node is still
    // in the current tree; after a new project it is lost.
    TreePath selection = treeTable.getTreeSelectionModel().getSelectionPath();
    treeTable.setTreeTableModel(new FileSystemModel(Project.CDRoot, false));
    treeTable.expandAll();
    CDNode selected = selection == null ? null : (CDNode) selection.getLastPathComponent();
    if (selected != null && selected.getRoot() == Project.CDRoot)
      treeTable.getTreeSelectionModel().setSelectionPath(new TreePath(selected.getPath()));
    sessionSizeView.repaint();
  }
}
