/*
 * Loads the current session's project. The loadProject command's hint lines are collected first
 * and then replayed in the order received, each one editing Project, the model or Mode. The replay
 * finishes before super.run.
 */
import java.util.Vector;

class LoadProject extends Command {

    private Vector commands = new Vector(100);

    void processHint(String s) {
	commands.add(s);
    }

    void execute(String s) {
	String cmd;
	String arg1 = "";
	String arg2 = "";
	// split into command, first argument and the rest
	int pos = s.indexOf(" ");
	if (pos < 0) {
	    cmd = s;
	} else {
	    cmd = s.substring(0, pos);
	    String rest = s.substring(pos + 1);
	    int pos2 = rest.indexOf(" ");
	    if (pos2 < 0) {
		arg1 = rest;
	    } else {
		arg1 = rest.substring(0, pos2);
		arg2 = rest.substring(pos2 + 1);
	    }
	}
	// Escapes are removed after splitting, so escaped characters never act as separators.
	arg1 = removeEscChars(arg1);
	arg2 = removeEscChars(arg2);
	if (cmd.equals("add"))
            Project.add(arg1, arg2);
        else if (cmd.equals("boot")) {
            // The boot image is dropped when no model exists yet.
            if (CDcreator.model != null)
                CDcreator.model.setBootImage(arg1);

        }
	else if (cmd.equals("down"))
            Project.moveDown(arg1);
        else if (cmd.equals("medium")) {
            // The medium name is rejoined, so "medium a b" sets "a b".
            if(arg2.length()>0)arg1 = arg1 + " " + arg2;
            Mode.setMedium(arg1);
        }  
	else if (cmd.equals("mkdir"))
            Project.mkdir(arg1);
        else if (cmd.equals("mv"))
            Project.rename(arg1, arg2);
	else if (cmd.equals("rm"))
            Project.remove(arg1);
        else if (cmd.equals("type")) {
            // "image" clears makeImage and "data" sets it; both use the data type. Unknown types
            // and commands are ignored.
            if(arg1.equals("audio"))Mode.setTypeAudio();
            else if(arg1.equals("image")) {
              Mode.makeImage = false;
              Mode.type = Mode.data;
            }
            else if(arg1.equals("data")) {
              Mode.makeImage = true;
              Mode.type = Mode.data;
            }
        } 
	else if (cmd.equals("up"))
            Project.moveUp(arg1);
    }

    public void run() {
	execCommand("loadProject " + spaceToEsc(State.sessionID));
	for (int i = 0; i < commands.size(); i++)
	    execute((String) commands.elementAt(i));
 	super.run();
    }
}
