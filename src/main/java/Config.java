/*
 * Keeps string settings in a Properties table that is loaded once from a file in the user's home
 * directory, when the class is first used; a missing or unreadable file leaves the table empty.
 * Each set writes the whole table back to that file, and a failed write is only printed.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings kept in a properties file in the user's home directory, written on each set.
 */
class Config {
  static File file = new File(System.getProperty("user.home"), ".webCDcreator.properties");
  private static Properties properties = new Properties();

  static {
    try {
      FileInputStream in = new FileInputStream(file);
      properties.load(in);
      in.close();
    }
    catch (IOException e) {}
  }

  static String get(String key) {
    // A key that is absent reads as the empty string, so getBool returns false for it.
    return properties.getProperty(key, "");
  }

  static boolean getBool(String key) {
    return get(key).equals("true");
  }

  static void set(String key, boolean value) {
    set(key, String.valueOf(value));
  }

  static void set(String key, String value) {
    properties.setProperty(key, value);
    try {
      FileOutputStream out = new FileOutputStream(file);
      properties.store(out, Version.product);
      out.close();
    }
    catch (IOException e) {
      System.out.println("Config: " + e);
    }
  }
}
