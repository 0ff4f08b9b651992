/**
 * Runs a list command for an id and keeps every hint string in order of arrival, growing the
 * buffer by 100 slots whenever it is full. The static mutex serializes only the execCommand step
 * across instances.
 */
class List extends Command {

    private static String mutex = "List";

    String[] strs = new String[100];
    int count = 0;

    String[] getStrings() {
	String[] array = new String[count];
	for (int i = 0; i < count; i++)
	    array[i] = strs[i];
	return array;
    }

    void processHint(String s) {
	if (count == strs.length) {
	    String[] arr = strs;
	    strs = new String[100 + count];
	    for (int i = 0; i < count; i++)
		strs[i] = arr[i];
	}
	strs[count++] = s;
    }

    public void run(String id) {
	synchronized (mutex) {
	    execCommand("list " + spaceToEsc(id));
	}
	super.run();
    }
}
