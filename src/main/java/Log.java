/*
 * Keeps a process-wide log that can be written from any thread and is shown in a text area on the
 * event thread. put appends lines to buf, and only the call that finds buf empty schedules put2.
 * Later lines ride along with that pending update, so bursts become one text-area append. clear
 * empties both buf and the text area on the event thread.
 */
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Log {

    private static StringBuffer buf = new StringBuffer();
    private static JTextArea textArea = new JTextArea();
    /**
     * Declared after textArea because init wraps textArea.
     */
    private static JScrollPane scrollPane = init();

    public static void clear() {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    synchronized(buf) {
                        buf.delete(0, buf.length());
                        textArea.setText("");
                    }
                }
            });
    }

    public static JComponent getView() {
        return scrollPane;
    }

    private static JScrollPane init() {
        scrollPane = new JScrollPane(textArea);
	scrollPane.setHorizontalScrollBarPolicy(
                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	return scrollPane;
    }

    public static void put(String s) {
	synchronized(buf) {
	    boolean notifyNeeded = (buf.length()==0);
            buf.append(s);
            buf.append("\n");
            if (!notifyNeeded) return;
        }
	SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    put2();
                }
            });
    }

    private static void put2() {
        synchronized(buf) {
            Version.debug("Log.put", "<"+buf+">");
            textArea.append(new String(buf));
            int position = textArea.getCaretPosition();
            // The view follows new text only if the caret was at the old end; for example, old
            // length 50 and 10 new characters give caret 50 = 60 - 10, so it moves to 60.
            if (position==textArea.getText().length()-buf.length())
                textArea.setCaretPosition(position+buf.length());
            buf.delete(0, buf.length());
        }
    }
}
