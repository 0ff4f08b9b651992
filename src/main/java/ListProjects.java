/*
 * Runs listProjects and stores one project per hint in parallel arrays indexed by arrival order,
 * holding at most 100 projects. Each hint is a name, then a space, then up to four numbers.
 * getInfo and the getters read the arrays by that index.
 */
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

class ListProjects extends Command {

    String[] strs = new String[100];
    int[] numOfFiles = new int[100];
    int[] numOfKBytes = new int[100];
    int[] numOfTracks = new int[100];
    long[] times = new long[100];
    int count = 0;

    Vector getInfo(int id) {
        Vector info = new Vector(5, 0);
        // Vector order is name, localized date, files, tracks, kilobytes.
        info.addElement(strs[id]);
        info.addElement(DateFormat.getDateInstance().format(new Date(times[id])));
        info.addElement(new Integer(numOfFiles[id]));
        info.addElement(new Integer(numOfTracks[id]));
        info.addElement(new Integer(numOfKBytes[id]));
        return info;
    }

    int getNumOfFiles(int id) {
        return numOfFiles[id];
    }

    int getNumOfKBytes(int id) {
        return numOfKBytes[id];
    }

    int getNumOfTracks(int id) {
        return numOfTracks[id];
    }

    String[] getStrings() {
	String[] array = new String[count];
	for (int i = 0; i < count; i++)
	    array[i] = strs[i];
	return array;
    }

    /**
     * Fields are read in order, and the first non-number stops parsing, keeping the values read so
     * far; StreamTokenizer yields doubles, so the casts truncate.
     */
    void parseProjectInfo(String s) throws IOException {
        StreamTokenizer t = new StreamTokenizer(new StringReader(s));
        if (t.nextToken() != StreamTokenizer.TT_NUMBER)
            return;
        numOfFiles[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER)
            return;
        numOfTracks[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER)
            return;
        numOfKBytes[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER)
            return;
        // The value is in seconds and is stored as milliseconds for Date, for example 1000 becomes
        // 1000000.
        times[count] = 1000L * (long) t.nval;
    }

    void processHint(String s) {
	// Hints beyond 100 projects are dropped.
	if (count == strs.length)
	    return;
	// The name is the text before the first space; the rest, such as " 12 3 4500 1000", becomes
	// files 12, tracks 3, KB 4500.
	strs[count] = removeEscChars(s.substring(0, s.indexOf(" ")));
        numOfFiles[count] = 0;
        numOfTracks[count] = 0;
	numOfKBytes[count] = 0;
        try {
            parseProjectInfo(s.substring(s.indexOf(" ")));
        } catch (IOException ignore) {}
        count++;
    }

    public void run() {
	execCommand("listProjects");
	super.run();
    }
}
