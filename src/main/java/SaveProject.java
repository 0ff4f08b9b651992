/*
 * Replays the project to the server as projectCommand lines: the disc type, the medium, each
 * recorded command, then the boot image's tree path if one is set. It stops sending once a reply
 * is not OK.
 */
import javax.swing.tree.TreePath;

/**
 * Sends the project to the server's current session, in the form LoadProject reads back.
 */
class SaveProject extends Command {

  private void send(String type, String arg1, String arg2) {
    // Escaping keeps a space inside an argument from splitting the line into more fields.
    execCommand("projectCommand " + type + " " + spaceToEsc(arg1) + " " + spaceToEsc(arg2));
  }

  public void run() {
    send("type", Mode.audioCD() ? "audio" : Mode.makeImage ? "data" : "image", "");
    send("medium", (String) Mode.media.getSelectedItem(), "");
    for (int i = 0; i < Project.getNumOfCommands() && lastResultOK(); i++)
      send(Project.getCommandType(i), Project.getCommandArg1(i), Project.getCommandArg2(i));
    if (MainWin.bootImageNode != null && lastResultOK())
      send("boot", Project.toString(new TreePath(MainWin.bootImageNode.getPath())), "");
    super.run();
  }
}
