import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A second client on the stand-in, speaking the line protocol directly: it holds a session place
 * or a writer while the program waits.
 */
class RawClient {
  private Socket socket;
  private BufferedReader in;
  private OutputStream out;

  RawClient() throws IOException {
    socket = new Socket("localhost", Gui.port);
    socket.setSoTimeout(20000);
    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
    out = socket.getOutputStream();
    command("login demo demo");
  }

  void hint(String line) throws IOException {
    out.write((line + "\n").getBytes("ISO-8859-1"));
    out.flush();
  }

  /**
   * Sends a command and reads its result block, up to the line that starts with until.
   */
  String command(String line, String until) throws IOException {
    hint(line);
    String answer;
    while (!(answer = in.readLine()).startsWith(until) && !answer.startsWith("ERR"))
      ;
    return answer;
  }

  String command(String line) throws IOException {
    return command(line, "OK");
  }

  void close() throws IOException {
    socket.close();
  }
}
