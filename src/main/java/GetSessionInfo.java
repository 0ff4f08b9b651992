/*
 * Requests session info for a user and id. Hints starting with "files" or "tracks" set the
 * matching count, and a parse failure keeps the previous value.
 */
import java.io.IOException;

class GetSessionInfo extends Command {

    int numOfFiles;
    int numOfTracks;

    GetSessionInfo() {
	numOfFiles = 0;
	numOfTracks = 0;
    }

    void processHint(String s) {
	try {
	    if (s.startsWith("files"))
		numOfFiles = parsePairStrInt(s);
	    else if (s.startsWith("tracks"))
		numOfTracks = parsePairStrInt(s);
	} catch (IOException ignore) {
        }
    }

    public void run(String user, String id) {
	execCommand("getSessionInfo " + spaceToEsc(user) + " " + spaceToEsc(id));
	super.run();
    }
}
