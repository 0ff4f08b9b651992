/**
 * Holds fixed product-identification strings and a debug helper that prints "tag: message" only
 * when the shared CDcreator.debug setting is non-empty and contains the given tag.
 */
class Version {
	public static final String subTitle =
			"Network CD/DVD Writing"
	;
	public static final String version = "2.8.2";
	public static final String product = "webCDcreator";
	public static final String copyright = "Copyright (C) 1999-2008 Sam Example";
	public static final String eMail = "webCDwriter@projects.example";
	public static final String author = "Sam Example";
	public static final String projectHome = "http://projects.example/webCDwriter/";
	public static final String authorHome = "http://projects.example/author/";

    public static void debug(String f, String m) {
	// An empty setting turns off all output before any search.
	if (CDcreator.debug.length() == 0) return;

	// This is a plain substring match, so tag "Net" also fires when the setting contains
	// "Network".
	if ( CDcreator.debug.indexOf(f) >= 0)
	  System.out.println(f + ": " + m);
    }

    public static void showDebugInfo(String method) {
    }

    public static void showDebugInfo(int l, String method) {
    }
}
