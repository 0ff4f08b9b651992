/*
 * Keeps a tree of CDNode entries under CDRoot together with an ordered log of commands, each a
 * type and two path arguments. The TreePath overloads only turn a selected tree path into a
 * slash-separated string and log a command. The String overloads apply the change to the tree
 * first and then log the same command. Every path is resolved from CDRoot through getCDNode.
 * setCDRoot swaps the root and restarts the log.
 */
import java.io.File;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

class Project{
  public static CDNode CDRoot;
  /**
   * Starts with room for five commands and is grown in append; only the first numOfCommands slots
   * hold live entries.
   */
  private static Command [] commands = new Command [5];
  private static int numOfCommands = 0;
  public static int numOfFiles = 0;
  /**
   * Compared against the limit in isTooBig; nothing in this class updates it.
   */
  public static long size = 0;
  public static long transferSize = 0;

  /**
   * A ServerFile parent gets the "server:" prefix, which add(String, String) strips again; target
   * is forced to end in "/" so getCDNode later treats every component as a directory.
   */
  public static void add(CDNode parent, TreePath path){
    String path_name ="";
    if(parent.getFile() instanceof ServerFile){
      path_name += "server:";
    }    
    String target = toString(path);
    if(!target.endsWith("/")){
      target += "/";
    }
    path_name += parent.getFile();
    append("add", path_name, target);
  }

  public static void add(String path, String target){
    File2 file; 
    // "server:" is seven characters, so substring(7) leaves only the server-side path.
    if(path.startsWith("server:")){
      file = new ServerFile(path.substring(7));
    }
    else{
      file = new SecFile(path);
    }
    // A directory named with a trailing slash adds its entries one by one under target; without
    // the slash the directory itself becomes one node. If listFiles returns null, nothing is
    // inserted but the command is still logged.
    if(file.isDirectory() && path.endsWith("/")){
      File[] entries = file.listFiles();
      if(entries!=null){
	for(int i=0; i<entries.length; i++){
	  CDNode node = new CDNode(entries[i]);
	  // Because target ends in "/", getCDNode creates any missing directories, so the insert has a
	  // node to go into.
	  getCDNode(CDRoot, target).insert(node);

	}
      }
    }
    else{
      CDNode node = new CDNode(file);
      getCDNode(CDRoot, target).insert(node);
    }
    append("add", path, target);
  }

  private static void append(String type, String arg1, String arg2){
    Version.debug("Project::append()", type+" "+arg1+ " "+arg2);

    // collapse doubled slashes in the target path
    int index = 0;
    // Each pass drops one slash of the first pair, so "/a///b" becomes "/a//b" and then "/a/b".
    while(true){
      index = arg2.indexOf("//");
      if(index>=0){
	arg2=arg2.substring(0, index)+arg2.substring(index+1);
      }
      else{
	break;
      }
    }

    // When the array is full it is replaced by one 100 slots longer, and the live entries are
    // copied over.
    if(numOfCommands==commands.length){
      Command tmp [] = commands;
      commands = new Command[numOfCommands+100];
      for(int i=0; i<numOfCommands; i++){
	commands[i] = tmp[i];
      }
    }
    commands[numOfCommands] = new Command(type, arg1, arg2);
    numOfCommands++;
  }

  public static String getCommandArg1(int n){ return commands[n].arg1; }
  public static String getCommandArg2(int n){ return commands[n].arg2; }
  public static String getCommandType(int n){ return commands[n].type; }
	 
  // Resolves a path below cdnode; missing intermediate directories are created.
  protected static CDNode getCDNode(CDNode cdnode, String path){
    // Trace of "/a/b/": the leading slash is stripped to "a/b/", then "a" is found or created. The
    // call recurses on "/b/", and finally "/" strips to empty, so node b is returned. A last
    // component without a trailing slash is only looked up, giving null when it is absent.
    int index;
    for(index=0; index<path.length(); index++){
      if(path.charAt(index)!='/')break;
    }
    path = path.substring(index);

    if(path.length()==0) return cdnode;
    index = path.indexOf("/");
    if(index<0){
      index = cdnode.getIndex(path);
      return index<0 ? null : 
	(CDNode)cdnode.getChildAt(index);
    }
    else{
      String dir = path.substring(0, index);
      // The remainder keeps its leading slash, which the strip at the top of the recursive call
      // removes.
      path = path.substring(path.indexOf("/"));
      
      index=cdnode.getIndex(dir);
      if(index<0){
	CDNode tmp= new CDNode(dir);
	cdnode.insert(tmp);
	return getCDNode(tmp, path);
      }
      else{
	return getCDNode((CDNode)cdnode.getChildAt(index), path);
      }
    }
  }
  
  public static int getNumOfCommands(){ return numOfCommands; }

  public static boolean isTooBig(){
    // 9*1024*1024 still fits in an int, and the final 1024L widens the product to long, so the
    // limit of 9663676416 bytes does not overflow.
    return size>9*1024*1024*1024L;
  }

  public static void mkdir(TreePath path){
    String comp = toString(path);
    append("mkdir", comp ,"");
  }
  public static void mkdir(String path){
    // Appending "/" makes getCDNode create every component of the path.
    getCDNode(CDRoot, path+"/");
    append("mkdir", path, "");
  }
  public static void moveDown(TreePath path){
    String comp = toString(path);
    append("down", comp, "");
  }
  public static void moveDown(String path){
    CDNode cddown = getCDNode(CDRoot, path);
    if(cddown==null){
      return ;
    }
    MutableTreeNode parent = (MutableTreeNode)cddown.getParent(); 
    if(parent==null){
      return ;
    }
    int index = parent.getIndex(cddown);
    // The last child cannot move further down. The command is logged even when nothing moved.
    if(index>=0&&index<parent.getChildCount()-1){
      parent.remove(index);
      parent.insert(cddown, index+1);
    }
    append("down", path, "");
  }
  public static void moveUp(TreePath path){
    String comp = toString(path);
    append("up", comp, "");
  }
  public static void moveUp(String path){
    CDNode cdup = getCDNode(CDRoot, path);
    if(cdup==null){
      return ;
    }
    MutableTreeNode parent = (MutableTreeNode)cdup.getParent(); 
    if(parent==null){
      return ;
    }
    int index = parent.getIndex(cdup);
    // The first child, at index 0, stays in place, and the command is still logged.
    if(index>0){
      parent.remove(index);
      parent.insert(cdup, index-1);
    }
    append("up", path ,"");
  }
  public static void remove(TreePath path){
    String comp = toString(path);
    append("rm", comp, "");
  }
  public static void remove(String path){
    CDNode cdnode = getCDNode(CDRoot, path);
    if(cdnode==null){
      return ;
    }
    cdnode.removeFromParent();
    append("rm", path, "");
  }
  public static void rename(TreePath oldPath, String newName){
    String oldComp = toString(oldPath);
    // For a node directly under the root, toString of the parent is "/", so newComp starts
    // "//name"; append collapses it to "/name".
    String newComp = toString(oldPath.getParentPath())+"/"+newName;
    append("mv", oldComp, newComp);
  }
  public static void rename(String oldPath, String newPath){
    CDNode old = getCDNode(CDRoot, oldPath);
    if(old==null){
      return ;
    }
    // A newPath without any slash is rejected and nothing is logged.
    int index = newPath.lastIndexOf('/');
    if(index<0){
      return;
    }
    String parentPath = newPath.substring(0, index);
    String name = newPath.substring(index+1);
    // parentPath has no trailing slash, so the parent is only looked up. For "/x" parentPath is
    // "", and the root is returned.
    CDNode parent = getCDNode(CDRoot, parentPath);
    if(parent==null){
      return;
    }

    // A newPath ending in "/" moves the node into that parent and keeps its current name.
    if(name.length()==0){
      old.removeFromParent();
      parent.insert(old);
    }
    else{
      // If the parent already has a child with the new name, the rename is dropped without being
      // logged.
      index=parent.getIndex(name); // should not duplicated
      if(index>=0)return;

      old.removeFromParent();
      old.setUserObject(name);
      parent.insert(old);
    }
    append("mv", oldPath, newPath);
  }
 
  public static void setCDRoot(CDNode cdroot){
    CDRoot=cdroot;
    // Only the counter is reset; old slots are overwritten as new commands are appended.
    numOfCommands=0; 
  }

  static String toString(TreePath path){
    String ret="";
    // Starting at 1 leaves out the root's own name, and a path holding only the root yields "/".
    for(int i = 1; i<path.getPathCount(); i++){
      CDNode comp = (CDNode)path.getPathComponent(i);
      ret+="/"+comp.toString();
    }
    return ret.length()==0 ? "/" : ret;
  }

  /**
   * One logged operation: arg2 is the target for add and mv and is empty for the other types.
   */
  static class Command{
    public String type; // add, mkdir, up, down, rm, mv
    public String arg1;
    public String arg2;
    public Command(String type, String arg1, String arg2){
      this.type=type; this.arg1=arg1; this.arg2=arg2;
    }
  }
}
