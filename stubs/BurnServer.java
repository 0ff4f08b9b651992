/*
 * BurnServer: a stand-in for the network CD/DVD burning server, which can't be had here.
 *
 * It does the server's own work for real: accounts, sessions, uploaded files and tracks, MD5
 * lines, stored projects, the server's file tree, the queues, and ISO images made with
 * genisoimage (Debian's package). The writers are simulated: each one keeps its disc as a file,
 * <data>/writer<n>.img, with the disc's state beside it. Its contract is shared/PROTOCOL.md.
 *
 * Command line: --port P (0: a free port) --data DIR --user name:password --writers N
 * --sessions N
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

public class BurnServer {
  private File data, tree, sessions;
  private int places;
  private Properties users = new Properties();
  /**
   * Connections holding a session place, then those waiting for one, in order.
   */
  private Vector sessionQueue = new Vector();
  /**
   * Connections waiting for a writer, in order.
   */
  private Vector writerQueue = new Vector();
  private Drive[] drives;
  private ServerSocket serverSocket;

  public static void main(String[] args) throws Exception {
    int port = 12400, writers = 2, sessions = 1;
    File data = new File("burnserver-data");
    Vector accounts = new Vector();
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("--port"))
        port = Integer.parseInt(args[i + 1]);
      else if (args[i].equals("--data"))
        data = new File(args[i + 1]);
      else if (args[i].equals("--user"))
        accounts.add(args[i + 1]);
      else if (args[i].equals("--writers"))
        writers = Integer.parseInt(args[i + 1]);
      else if (args[i].equals("--sessions"))
        sessions = Integer.parseInt(args[i + 1]);
    }
    BurnServer server = new BurnServer(data, writers, sessions);
    for (int i = 0; i < accounts.size(); i++) {
      String account = (String) accounts.get(i);
      int k = account.indexOf(':');
      server.addUser(account.substring(0, k), account.substring(k + 1));
    }
    System.out.println("BurnServer on port " + server.start(port) + ", data in " + data);
    Object forever = new Object();
    synchronized (forever) {
      forever.wait();
    }
  }

  public BurnServer(File data, int writers, int places) throws IOException {
    this.data = data;
    this.places = places;
    tree = new File(data, "tree");
    sessions = new File(data, "sessions");
    File jar = new File(tree, "Server/tools/MD5Verify.jar");
    if (!jar.exists()) {
      jar.getParentFile().mkdirs();
      write(jar, "placeholder of the MD5 checker".getBytes());
    }
    File usersFile = new File(data, "users.properties");
    if (usersFile.exists()) {
      FileInputStream in = new FileInputStream(usersFile);
      users.load(in);
      in.close();
    }
    drives = new Drive[writers];
    for (int i = 0; i < writers; i++)
      drives[i] = new Drive(i + 1);
  }

  public synchronized void addUser(String name, String password) throws IOException {
    users.setProperty(name, password);
    FileOutputStream out = new FileOutputStream(new File(data, "users.properties"));
    users.store(out, "BurnServer accounts");
    out.close();
  }

  /**
   * Accepts connections on port (0: a free one) and returns the port.
   */
  public int start(int port) throws IOException {
    serverSocket = new ServerSocket(port);
    Thread acceptor = new Thread() {
      public void run() {
        try {
          while (true)
            new Connection(serverSocket.accept()).start();
        }
        catch (IOException e) {}
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
    return serverSocket.getLocalPort();
  }

  static String esc(String s) {
    return Command.spaceToEsc(s);
  }

  static String unesc(String s) {
    return Command.removeEscChars(s);
  }

  static void write(File file, byte[] bytes) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    out.write(bytes);
    out.close();
  }

  static void copy(InputStream in, OutputStream out, long size) throws IOException {
    byte[] buffer = new byte[0x10000];
    while (size != 0) {
      int n = in.read(buffer, 0, (int) (size < 0 || size > buffer.length ? buffer.length : size));
      if (n < 0)
        break;
      out.write(buffer, 0, n);
      size -= n;
    }
  }

  static void copyFile(File from, File to, boolean append) throws IOException {
    to.getParentFile().mkdirs();
    FileInputStream in = new FileInputStream(from);
    FileOutputStream out = new FileOutputStream(to, append);
    copy(in, out, -1);
    in.close();
    out.close();
  }

  static void delete(File file) {
    File[] entries = file.listFiles();
    for (int i = 0; entries != null && i < entries.length; i++)
      delete(entries[i]);
    file.delete();
  }

  static File[] entries(File dir) {
    File[] entries = dir.listFiles();
    if (entries == null)
      return new File[0];
    Arrays.sort(entries);
    return entries;
  }

  /**
   * Counts the files below dir, or adds up their bytes.
   */
  static long count(File dir, boolean bytes) {
    long n = 0;
    File[] entries = entries(dir);
    for (int i = 0; i < entries.length; i++)
      n += entries[i].isDirectory() ? count(entries[i], bytes) : bytes ? entries[i].length() : 1;
    return n;
  }

  static String md5(File file) throws IOException {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      FileInputStream in = new FileInputStream(file);
      byte[] buffer = new byte[0x10000];
      int n;
      while ((n = in.read(buffer)) > 0)
        digest.update(buffer, 0, n);
      in.close();
      return PutFiles.bytesToHex(digest.digest());
    }
    catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e.toString());
    }
  }

  static boolean sameContent(File a, File b) throws IOException {
    return a.length() == b.length() && md5(a).equals(md5(b));
  }

  /**
   * The kind of a medium label: "CD-R 80" gives "CD-R".
   */
  static String kind(String medium) {
    return medium.replaceAll(" [0-9]+$", "");
  }

  static int capacityKB(String medium) {
    int mb = medium.endsWith(" 74") ? 650 : medium.endsWith(" 90") ? 800 : 700;
    if (medium.startsWith("DVD"))
      mb = medium.endsWith(" DL") ? 8152 : 4482;
    return 1024 * mb;
  }

  /**
   * A simulated writer. Its disc's state: medium ("" when there is no disc), kb used (0: empty),
   * closed, and the user ID it was written for.
   */
  class Drive {
    int no;
    Connection owner = null;
    File disc, stateFile;
    Properties state = new Properties();

    Drive(int no) throws IOException {
      this.no = no;
      disc = new File(data, "writer" + no + ".img");
      stateFile = new File(data, "writer" + no + ".properties");
      if (stateFile.exists()) {
        FileInputStream in = new FileInputStream(stateFile);
        state.load(in);
        in.close();
      }
    }

    String get(String key) {
      return state.getProperty(key, key.equals("kb") ? "0" : "");
    }

    void set(String medium, long kb, boolean closed, String user) throws IOException {
      state.setProperty("medium", medium);
      state.setProperty("kb", String.valueOf(kb));
      state.setProperty("closed", String.valueOf(closed));
      state.setProperty("user", user);
      FileOutputStream out = new FileOutputStream(stateFile);
      state.store(out, "disc in writer " + no);
      out.close();
    }
  }

  class Connection extends Thread {
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private boolean gone = false;
    private String user = null;
    private File session = null;
    private Hashtable settings = new Hashtable();
    /**
     * Lines that get no result: cancels and answers.
     */
    private Vector hints = new Vector();
    private int noops = 0;
    private OutputStream putStream;
    private File putTarget, lastTrack;

    Connection(Socket socket) {
      this.socket = socket;
      setDaemon(true);
    }

    public void run() {
      try {
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        String line = readLine();
        if (line != null && line.startsWith("GET "))
          http();
        else
          for (; line != null; line = readLine()) {
            if (isHint(line))
              hints.add(line);
            else
              execute(line);
            for (; noops > 0; noops--)
              send("OK");
          }
      }
      catch (IOException e) {}
      finally {
        synchronized (BurnServer.this) {
          sessionQueue.remove(this);
          BurnServer.this.notifyAll();
        }
        try {
          socket.close();
        }
        catch (IOException e) {}
      }
    }

    private String readLine() throws IOException {
      StringBuffer line = new StringBuffer();
      int c;
      while ((c = in.read()) >= 0 && c != '\n')
        line.append((char) c);
      return c < 0 && line.length() == 0 ? null : line.toString();
    }

    /**
     * Writes a line; once the client is gone (burn offline) the work goes on quietly.
     */
    synchronized void send(String line) {
      if (gone)
        return;
      try {
        out.write((line + "\n").getBytes("ISO-8859-1"));
        out.flush();
      }
      catch (IOException e) {
        gone = true;
      }
    }

    private boolean isHint(String line) {
      String s = line.startsWith("W") && line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : line;
      return s.equals("cancel") || s.equals("setBurnOffline") || s.startsWith("setAcceptKey2")
        || s.startsWith("setAccept") && !s.startsWith("setAcceptKey");
    }

    /**
     * Reads the hints that came while a long command runs.
     */
    private void poll() {
      try {
        if (in.available() == 0) {
          // a read of one byte, given back, tells a client that has gone
          socket.setSoTimeout(1);
          in.mark(1);
          try {
            if (in.read() < 0)
              gone = true;
            else
              in.reset();
          }
          catch (java.net.SocketTimeoutException e) {}
          socket.setSoTimeout(0);
        }
        while (!gone && in.available() > 0) {
          String line = readLine();
          if (line == null)
            gone = true;
          else if (line.equals("noop"))
            noops++;
          else if (isHint(line))
            hints.add(line);
        }
      }
      catch (IOException e) {
        gone = true;
      }
    }

    private boolean cancelled(int writer) {
      return hints.contains("cancel") || hints.contains("W" + writer + " cancel");
    }

    private boolean answered(int writer, String answer) {
      for (int i = 0; i < hints.size(); i++) {
        String hint = (String) hints.get(i);
        if (hint.startsWith(answer) || hint.startsWith("W" + writer + " " + answer))
          return true;
      }
      return false;
    }

    private String setting(String name) {
      return settings.containsKey(name) ? unesc((String) settings.get(name)) : "";
    }

    private void sleep(int ms) {
      try {
        Thread.sleep(ms);
      }
      catch (InterruptedException e) {}
    }

    private File sessionFile(String path) {
      return new File(new File(session, "files"), path);
    }

    private void execute(String line) throws IOException {
      String[] a = (line + " - - - - -").split(" +");
      String cmd = a[0];
      if (cmd.equals("login")) {
        String password = users.getProperty(unesc(a[1]));
        if (password != null && password.equals(unesc(a[2]))) {
          user = unesc(a[1]);
          send("OK");
        }
        else
          send("ERR login failed");
      }
      else if (cmd.equals("newAccount"))
        newAccount(unesc(a[1]), unesc(a[2]));
      else if (cmd.equals("noop"))
        send("OK");
      else if (user == null)
        send("ERR not logged in");
      else if (cmd.equals("newSession") || cmd.equals("openSession"))
        openSession(cmd.equals("newSession"), line.indexOf(' ') < 0 ? "" : unesc(a[1]));
      else if (cmd.equals("listProjects"))
        listProjects();
      else if (cmd.equals("getSessionInfo")) {
        File dir = new File(new File(sessions, unesc(a[1])), unesc(a[2]));
        send("HINT files " + count(new File(dir, "files"), false));
        send("HINT tracks " + tracks(dir).size());
        send("OK");
      }
      else if (cmd.equals("loadProject"))
        loadProject(new File(new File(new File(sessions, user), unesc(a[1])), "project.txt"));
      else if (cmd.equals("list"))
        list(new File(tree, unesc(a[1])));
      else if (cmd.equals("listWriters")) {
        for (int i = 0; i < drives.length; i++)
          send("HINT " + drives[i].no + " Simulated writer " + drives[i].no);
        send("OK");
      }
      else if (cmd.equals("resetOptions")) {
        settings.clear();
        send("OK");
      }
      else if (cmd.startsWith("set")) {
        settings.put(cmd, line.substring(cmd.length()).trim());
        send("OK");
      }
      else if (cmd.equals("blank"))
        burn(cmd, a[1]);
      else if (session == null)
        send("ERR no session");
      else if (cmd.equals("burn") || cmd.equals("saveImage"))
        burn(cmd, a[1]);
      else
        upload(cmd, a);
    }

    private void newAccount(String name, String eMail) throws IOException {
      if (users.getProperty(name) != null) {
        send("ERR user exists");
        return;
      }
      String password = "";
      Random random = new Random();
      for (int i = 0; i < 8; i++)
        password += "abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32));
      addUser(name, password);
      System.out.println("mail to " + eMail + ": password " + password);
      send("OK");
    }

    /**
     * Waits for a free session place, then makes the session the current one: a fresh one, or
     * a stored one with its content.
     */
    private void openSession(boolean fresh, String id) throws IOException {
      if (id.length() == 0)
        id = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
      File dir = new File(new File(sessions, user), id.replace('/', '_'));
      if (!fresh && !dir.isDirectory()) {
        send("ERR no such session");
        return;
      }
      synchronized (BurnServer.this) {
        if (!sessionQueue.contains(this))
          sessionQueue.add(this);
        for (int rank = 0; sessionQueue.indexOf(this) >= places; ) {
          if (rank != sessionQueue.indexOf(this) - places + 1)
            send("HINT rank " + (rank = sessionQueue.indexOf(this) - places + 1));
          try {
            BurnServer.this.wait(200);
          }
          catch (InterruptedException e) {}
          poll();
          if (noops > 0 || gone) {
            sessionQueue.remove(this);
            send("ERR canceled");
            return;
          }
        }
      }
      if (fresh) {
        delete(dir);
        new File(dir, "files").mkdirs();
        new File(dir, "tracks").mkdirs();
      }
      session = dir;
      send("OK");
    }

    private void listProjects() {
      File[] dirs = entries(new File(sessions, user));
      for (int i = 0; i < dirs.length; i++)
        if (new File(dirs[i], "project.txt").exists())
          send("HINT " + esc(dirs[i].getName()) + " " + count(new File(dirs[i], "files"), false)
               + " " + tracks(dirs[i]).size() + " " + count(dirs[i], true) / 1024
               + " " + dirs[i].lastModified() / 1000);
      send("OK");
    }

    private void loadProject(File project) throws IOException {
      if (!project.exists()) {
        send("ERR no such project");
        return;
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(project), "ISO-8859-1"));
      for (String line; (line = reader.readLine()) != null; )
        send("HINT " + line);
      reader.close();
      send("OK");
    }

    private void list(File dir) {
      if (!dir.isDirectory()) {
        send("ERR no directory");
        return;
      }
      File[] entries = entries(dir);
      for (int i = 0; i < entries.length; i++)
        send("HINT " + esc(entries[i].getName() + (entries[i].isDirectory() ? "/" : ""))
             + " " + entries[i].length() + " " + entries[i].lastModified() / 1000);
      send("OK");
    }

    /**
     * The tracks of a session, in order, without the .inf files.
     */
    private Vector tracks(File dir) {
      Vector tracks = new Vector();
      File[] files = entries(new File(dir, "tracks"));
      for (int i = 0; i < files.length; i++)
        if (!files[i].getName().endsWith(".inf"))
          tracks.add(files[i]);
      return tracks;
    }

    private File newTrack(String type) {
      return new File(new File(session, "tracks"),
                      Format.right(tracks(session).size() + 1, 2, '0') + "." + type);
    }

    private void setAttributes(File file, String mode, String mtime) {
      file.setExecutable((Integer.parseInt(mode, 8) & 0111) != 0);
      file.setLastModified(1000 * Long.parseLong(mtime));
    }

    /**
     * The commands that put content into the current session.
     */
    private void upload(String cmd, String[] a) throws IOException {
      File file = sessionFile(unesc(a[1]));
      if (cmd.equals("projectCommand")) {
        FileOutputStream project = new FileOutputStream(new File(session, "project.txt"), true);
        project.write((a[1] + " " + a[2] + " " + (a[3].equals("-") ? "" : a[3]) + "\n").getBytes("ISO-8859-1"));
        project.close();
      }
      else if (cmd.equals("putFile")) {
        file.getParentFile().mkdirs();
        FileOutputStream put = new FileOutputStream(file);
        copy(in, put, Long.parseLong(a[2]));
        put.close();
        setAttributes(file, a[3], a[4]);
      }
      else if (cmd.equals("putFileStart")) {
        file.getParentFile().mkdirs();
        putTarget = file;
        putStream = new FileOutputStream(file);
      }
      else if (cmd.equals("putFileContinue"))
        copy(in, putStream, Long.parseLong(a[1]));
      else if (cmd.equals("putFileEnd")) {
        putStream.close();
        setAttributes(putTarget, a[1], a[2]);
      }
      else if (cmd.equals("putDummy")) {
        if (!new File(unesc(a[5])).canRead()) {
          send("ERR cannot read " + a[5]);
          return;
        }
        FileOutputStream dummies = new FileOutputStream(new File(session, "dummies.txt"), true);
        dummies.write((a[1] + " " + a[5] + "\n").getBytes("ISO-8859-1"));
        dummies.close();
      }
      else if (cmd.equals("mkdir")) {
        file.mkdirs();
        setAttributes(file, a[2], a[3]);
      }
      else if (cmd.equals("linkFile")) {
        File from = new File(tree, unesc(a[1]));
        if (!from.exists()) {
          send("ERR no such file " + a[1]);
          return;
        }
        link(from, sessionFile(unesc(a[2])), unesc(a[2]), a[3].equals("md5"));
      }
      else if (cmd.equals("putTrack")) {
        if (a[1].equals("inf"))
          lastTrack = new File(lastTrack.getPath().replaceAll("\\.[a-z0-9]+$", ".inf"));
        else if (!a[1].equals("continue"))
          lastTrack = newTrack(a[1]);
        FileOutputStream track = new FileOutputStream(lastTrack, true);
        copy(in, track, Long.parseLong(a[2]));
        track.close();
      }
      else if (cmd.equals("linkTrack")) {
        File from = new File(tree, unesc(a[1]));
        if (!from.isFile()) {
          send("ERR no such file " + a[1]);
          return;
        }
        copyFile(from, lastTrack = newTrack(unesc(a[2])), false);
      }
      else {
        send("ERR unknown command " + cmd);
        return;
      }
      send("OK");
    }

    /**
     * Copies a file or directory of the server's tree into the session.
     */
    private void link(File from, File to, String path, boolean md5) throws IOException {
      if (from.isDirectory()) {
        to.mkdirs();
        File[] entries = entries(from);
        for (int i = 0; i < entries.length; i++)
          link(entries[i], new File(to, entries[i].getName()), path + "/" + entries[i].getName(), md5);
        return;
      }
      copyFile(from, to, false);
      send("711 " + from.length() / 1024 + " KB");
      if (md5)
        send("710 " + esc(md5(from) + "  " + path.substring(1)));
    }

    /**
     * blank, burn and saveImage: on one writer, or with setCopies on several at once.
     */
    private void burn(final String cmd, final String arg) throws IOException {
      hints.clear();
      final boolean copy = arg.equals("copy");
      final int copies = cmd.equals("burn") && settings.containsKey("setCopies")
        ? Integer.parseInt(setting("setCopies")) : 1;
      if (copies > drives.length - (copy ? 1 : 0)) {
        send("ERR not enough writers");
        return;
      }
      final Drive[] use = reserve(copies, copy);
      if (use == null) {
        send("ERR canceled");
        return;
      }
      final String[] errors = new String[use.length];
      Thread[] jobs = new Thread[use.length];
      for (int i = 0; i < use.length; i++) {
        final int k = i;
        jobs[i] = new Thread() {
          public void run() {
            try {
              errors[k] = job(use[k], copies > 1 ? "W" + use[k].no + " " : "", cmd, arg, copy);
              if (copies > 1 && errors[k] != null)
                send("W" + use[k].no + " 401 " + errors[k]);
            }
            catch (IOException e) {
              errors[k] = "I/O error";
            }
          }
        };
        jobs[i].start();
      }
      for (int i = 0; i < jobs.length; i++)
        while (jobs[i].isAlive()) {
          poll();
          sleep(20);
        }
      String error = null;
      synchronized (BurnServer.this) {
        for (int i = 0; i < use.length; i++) {
          use[i].owner = null;
          if (errors[i] != null && (error == null || !errors[i].equals("canceled")))
            error = errors[i];
        }
        BurnServer.this.notifyAll();
      }
      // with several copies, a writer canceled alone leaves the others' result
      if (copies > 1 && !cancelled(0) && error != null && error.equals("canceled"))
        error = null;
      send(error == null ? "OK" : "ERR " + error);
    }

    private Drive[] reserve(int copies, boolean copy) {
      String writer = setting("setWriter");
      int wanted = writer.matches("[0-9]+ .*") ? Integer.parseInt(writer.substring(0, writer.indexOf(' '))) : 0;
      synchronized (BurnServer.this) {
        writerQueue.add(this);
        try {
          for (int rank = 0; ; ) {
            Drive[] use = writerQueue.indexOf(this) == 0 ? free(copies, copy, wanted) : null;
            if (use != null) {
              for (int i = 0; i < use.length; i++)
                use[i].owner = this;
              return use;
            }
            if (rank != writerQueue.indexOf(this) + 1)
              send("HINT rank " + (rank = writerQueue.indexOf(this) + 1));
            try {
              BurnServer.this.wait(200);
            }
            catch (InterruptedException e) {}
            poll();
            if (cancelled(0))
              return null;
          }
        }
        finally {
          writerQueue.remove(this);
          BurnServer.this.notifyAll();
        }
      }
    }

    private Drive[] free(int copies, boolean copy, int wanted) {
      Drive[] use = new Drive[copies];
      for (int i = 0, k = 0; i < drives.length && k < copies; i++)
        if ((wanted == 0 || drives[i].no == wanted) && !(copy && i == 0)) {
          if (drives[i].owner != null)
            return null;
          use[k++] = drives[i];
        }
      return use[copies - 1] == null ? null : use;
    }

    /**
     * Asks the client about the disc and waits for its answer or a cancel.
     */
    private boolean ask(Drive drive, String prefix, String question, String answer) {
      send(prefix + question);
      while (!answered(drive.no, answer))
        if (cancelled(drive.no) || gone)
          return false;
        else
          sleep(20);
      return true;
    }

    private String sessionMedium() throws IOException {
      String medium = settings.containsKey("setMedium") ? (String) settings.get("setMedium") : "CD-R 74";
      File project = new File(session == null ? data : session, "project.txt");
      if (settings.containsKey("setMedium") || !project.exists())
        return medium;
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(project), "ISO-8859-1"));
      for (String line; (line = reader.readLine()) != null; )
        if (line.startsWith("medium "))
          medium = unesc(line.substring(7).trim());
      reader.close();
      return medium;
    }

    /**
     * One writer's part of a burn, blank or saveImage; null when it went well, else the error.
     */
    private String job(Drive drive, String p, String cmd, String arg, boolean copy) throws IOException {
      String medium = sessionMedium();
      boolean blank = cmd.equals("blank"), save = cmd.equals("saveImage");
      if (copy)
        send(p + "INFO Please insert the master CD into the drive No. 1");
      send(p + "INFO Please insert a CD-R(W) into writer " + drive.no + ".");
      send(p + "HINT writer reserved");
      if (p.length() > 0)
        send("199 W" + drive.no + " reserved");
      if (drive.get("medium").length() == 0)
        drive.set(kind(medium), 0, false, "");
      send(p + "HINT CD detected");
      boolean written = !drive.get("kb").equals("0");
      String owner = drive.get("user"), key = setting("setAcceptKey");
      if (!save && (!blank && written && settings.containsKey("setWaitForEmptyCD") && !ask(drive, p, "900", "setAcceptNonEmptyCD")
          || !blank && !drive.get("medium").equals(kind(medium)) && !ask(drive, p, "901 " + drive.get("medium"), "setAcceptMedium")
          || blank && !written && settings.containsKey("setRejectEmptyCD") && !ask(drive, p, "902", "setAcceptEmptyCD")
          || written && owner.length() == 0 && settings.containsKey("setRejectWithoutUserID") && !ask(drive, p, "904", "setAcceptWithoutUserID")
          || written && owner.length() > 0 && key.length() > 0 && !owner.equals(key) && !ask(drive, p, "905 \"" + owner + "\"", "setAcceptKey2")))
        return "canceled";
      if (!blank && !save && drive.get("closed").equals("true") && !settings.containsKey("setBlankTOC"))
        return "disc is closed";

      File content = new File(data, "content" + drive.no);
      if (copy) {
        if (drives[0].get("kb").equals("0"))
          return "master disc is empty";
        content = drives[0].disc;
      }
      else if (save || arg.equals("data")) {
        if (save)
          content = new File(unesc(arg));
        if (!makeImage(p, content))
          return "making the image failed";
        if (save)
          return null;
      }
      else if (!blank) {
        Vector tracks = tracks(session);
        content.delete();
        for (int i = 0; i < tracks.size(); i++)
          copyFile((File) tracks.get(i), content, true);
        if (tracks.size() == 0)
          return "no tracks";
      }

      if (settings.containsKey("setFormat"))
        send(p + "HINT dvd-format started");
      if (blank || settings.containsKey("setBlankTOC")) {
        send(p + "HINT blanking TOC");
        for (int percent = 25; percent <= 100; percent += 25) {
          send(p + "HINT percentDone " + percent + ".00");
          sleep(arg.equals("all") ? 200 : 50);
        }
        written = false;
      }
      if (blank) {
        drive.disc.delete();
        drive.set(drive.get("medium"), 0, false, "");
        return null;
      }
      send(p + (kind(medium).startsWith("DVD") ? "HINT growisofs started" : "HINT cdrecord started"));
      if (p.length() > 0)
        send("199 W" + drive.no + " writing");
      long mb = Math.max(1, (content.length() + 0xfffff) / 0x100000);
      int steps = (int) Math.min(mb, 10);
      for (int step = 1; step <= steps; step++) {
        if (cancelled(drive.no))
          return "canceled";
        send(p + "HINT Track 01: " + mb * step / steps + " of " + mb + " MB written");
        send(p + "CDRECORD Track 01: " + mb * step / steps + " of " + mb + " MB written [buf  " + (90 + step % 10) + "%]");
        sleep(50);
      }
      int totalKB = capacityKB(medium);
      long before = totalKB - (written ? Long.parseLong(drive.get("kb")) : 0);
      long kb = (content.length() + 1023) / 1024;
      boolean closed = settings.containsKey("setCloseCD");
      if (!settings.containsKey("setSimulate")) {
        if (content != drive.disc)
          copyFile(content, drive.disc, false);
        drive.set(kind(medium), totalKB - before + kb, closed, key);
      }
      send(p + "HINT fixating");
      if (closed)
        send(p + "HINT CD was closed");
      if (settings.containsKey("setVerify")) {
        send(p + "HINT verifying");
        send(p + "HINT percentDone 50.00");
        send(p + "HINT percentDone 100.00");
        if (!settings.containsKey("setSimulate") && !sameContent(content, drive.disc))
          return "verify failed";
      }
      send(p + "HINT capacity " + totalKB + " " + before + " " + (before - kb));
      if (p.length() > 0) {
        send(p + "101 done");
        send("199 W" + drive.no + " done");
      }
      return null;
    }

    /**
     * Makes an ISO image of the session's files with genisoimage.
     */
    private boolean makeImage(String p, File image) throws IOException {
      send(p + "HINT making image");
      Vector command = new Vector();
      command.add("genisoimage");
      command.add("-o");
      command.add(image.getPath());
      command.add("-graft-points");
      String[] flags = { "setJoliet", "-J", "setRockRidge", "-R", "setUDF", "-udf",
                         "setHFS", "-hfs", "setDVDVideo", "-dvd-video" };
      for (int i = 0; i < flags.length; i += 2)
        if (settings.containsKey(flags[i]))
          command.add(flags[i + 1]);
      if (settings.containsKey("setVolumeID")) {
        command.add("-V");
        command.add(setting("setVolumeID"));
      }
      if (settings.containsKey("setBootImage")) {
        command.add("-b");
        command.add(setting("setBootImage").substring(1));
        command.add("-c");
        command.add("boot.catalog");
        command.add("-no-emul-boot");
      }
      command.add("/=" + new File(session, "files").getPath());
      File dummies = new File(session, "dummies.txt");
      if (dummies.exists()) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dummies), "ISO-8859-1"));
        for (String line; (line = reader.readLine()) != null; )
          command.add(unesc(line.substring(0, line.indexOf(' '))) + "=" + unesc(line.substring(line.indexOf(' ') + 1)));
        reader.close();
      }
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.redirectErrorStream(true);
      Process process = builder.start();
      BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
      for (String line; (line = output.readLine()) != null; ) {
        send(p + "MKISOFS " + line);
        if (line.matches(" *[0-9.]+% done.*"))
          send(p + "HINT percentDone " + line.trim().substring(0, line.trim().indexOf('%')));
      }
      try {
        return process.waitFor() == 0;
      }
      catch (InterruptedException e) {
        return false;
      }
    }

    /**
     * The status page: the writers with their state, and the queues.
     */
    private void http() throws IOException {
      for (String line = readLine(); line != null && line.trim().length() > 0; line = readLine())
        ;
      StringBuffer page = new StringBuffer("<html><head><title>Burn server</title></head><body>"
        + "<h2>Writers</h2><table border=\"1\"><tr><th>No.</th><th>State</th><th>Disc</th></tr>");
      synchronized (BurnServer.this) {
        for (int i = 0; i < drives.length; i++)
          page.append("<tr><td>" + drives[i].no + "</td><td>" + (drives[i].owner == null ? "free" : "busy")
                      + "</td><td>" + (drives[i].get("medium").length() == 0 ? "none" : drives[i].get("medium")
                      + ", " + drives[i].get("kb") + " KB used" + (drives[i].get("closed").equals("true") ? ", closed" : ""))
                      + "</td></tr>");
        page.append("</table><h2>Queue</h2><p>" + writerQueue.size() + " waiting for a writer, "
                    + Math.max(0, sessionQueue.size() - places) + " waiting for a session.</p></body></html>");
      }
      byte[] body = page.toString().getBytes("ISO-8859-1");
      out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                 + "\r\n\r\n").getBytes("ISO-8859-1"));
      out.write(body);
      out.flush();
    }
  }
}
