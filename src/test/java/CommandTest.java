/*
 * Checks Command's escaping in both directions, how readResult turns OK and ERR lines into a
 * status and a message, and that Config writes settings to its file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules the commands rest on: the escapes, the result blocks and the settings.
 */
class CommandTest {

  @Test
  void escapesRoundTrip() {
    // A space becomes %20, % becomes %25, a tab %09, ä %e4 and € %u20ac, while letters and / stay
    // as they are.
    String text = "a b%c\t\u00e4\u20ac/x";
    String escaped = Command.spaceToEsc(text);
    assertEquals("a%20b%25c%09%e4%u20ac/x", escaped);
    assertEquals(text, Command.removeEscChars(escaped));
  }

  @Test
  void readResultTakesOkAndErrorsWithAndWithoutUrl() throws Exception {
    // The shared input stream is swapped for canned replies and put back in finally, so later
    // tests read the live one.
    InputStream live = CDcreator.inStream;
    try {
      CDcreator.inStream = new ByteArrayInputStream(("HINT x\nOK\nERR disk full\n"
        + "ERR see http://host.example/help now\n").getBytes("ISO-8859-1"));
      Command command = new Command();
      // The HINT line is passed over, so the first call ends at OK.
      command.readResult();
      assertEquals(Command.SUCCESS, command.status);
      command.readResult();
      assertEquals(Command.ERROR, command.status);
      assertEquals("\"disk full\"", command.lastResult);
      // A link in an error becomes an HTML anchor set between line breaks.
      command.readResult();
      assertEquals("<html>see <br><a href=\"http://host.example/help\">http://host.example/help</a><br> now</html>",
                   command.lastResult);
    }
    finally {
      CDcreator.inStream = live;
    }
  }

  @Test
  void configIsKeptAcrossAReload() throws Exception {
    Config.set("test.key", "a value");
    Config.set("test.flag", true);
    Properties reloaded = new Properties();
    FileInputStream in = new FileInputStream(Config.file);
    reloaded.load(in);
    in.close();
    assertEquals("a value", reloaded.getProperty("test.key"));
    assertEquals("true", reloaded.getProperty("test.flag"));
    assertTrue(Config.getBool("test.flag"));
    // A missing key reads as an empty string.
    assertEquals("", Config.get("test.missing"));
  }
}
