/*
 * Uploads a tree of DirTreeNode objects to the server as text commands written to
 * CDcreator.outStream, some followed by raw file bytes. run starts putTree at the root; putTree
 * recurses into directories, renames over-long children through editFileName and hands leaves to
 * putFile, while anything already on the server is linked with linkFile instead of copied. Every
 * command goes through execute, which writes it, streams any data, reads the result, throws
 * CommandError on failure and grows maxCommandDataSize from the measured throughput. Optional MD5
 * lines collect in MD5Sums and are uploaded once the tree is done. Question dialogs run on the
 * event thread through invokeAndWait and answer by setting fields that the worker reads after the
 * call returns.
 */
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

/**
 * Copy files to server.
 */

public class PutFiles extends Command
{
   /**
    * Progress dialog whose ignoreAllUnreadableBox and shortenAllBox hold the "for all" answers for
    * the rest of the session; run clears both at the start.
    */
   PutDialog view;
   protected DataOutputStream outStream;
   DirTreeNode CDRootNode;
   /**
    * Holds a MessageDigest or null, and null turns every checksum step off, so each use checks for
    * null before casting.
    */
   Object MD5Sum;
   /**
    * Text in md5sum layout, one "hex  path" line per file plus the checksum lines the server
    * reports with code 710.
    */
   ByteArrayOutputStream MD5Sums;
   /**
    * Grown by execute to about twice the measured bytes per second, so one command carries roughly
    * two seconds of data; it never shrinks.
    */
   long maxCommandDataSize = 0x10000;   // 64KB
   int sessionSizeKB;    // amount of data (in KB) written during the session
   int transmittedKB;    // amount of data (in KB) transmitted so far in the session
   boolean doNotShorten = false;
   boolean ignoreBigFile;
   boolean ignoreUnreadable;
   boolean shorten;
   /**
    * When true, large files also pass their local path to putFileStart, which forces even small
    * files through the chunked branch of putFile.
    */
   boolean localServer = false;
     
   public PutFiles(DirTreeNode CDRootNode, int sessionSizeKB)
   {
      view = new PutDialog(cancelButton);
      // Captures the current stream reference, so CDcreator.outStream must already be set when
      // this object is built.
      this.outStream = CDcreator.outStream;
      this.CDRootNode = CDRootNode;
      
      try
      {
         // Checksums are skipped under the Netscape VM and when the option is off; a missing MD5
         // algorithm also leaves MD5Sum null.
         if (Options.calculateMD5s() && !CDcreator.isNetscapeVM())
         {
            MD5Sum = MessageDigest.getInstance("MD5");
            MD5Sums = new ByteArrayOutputStream();
         }
         else
            MD5Sum = null;
      }
      catch (NoSuchAlgorithmException e)
      {
         MD5Sum = null;
      }

      this.sessionSizeKB = sessionSizeKB;
      transmittedKB = 0;
      
      if (CDcreator.socket != null)
      {
         String serverName = CDcreator.serverName;
         // A plain string comparison, so any other spelling of the local host counts as remote.
         localServer = serverName.equals("127.0.0.1")
            || serverName.equals("localhost");
      }
   }

   /**
    * Two lowercase hex digits per byte, high nibble first: 0xAB gives high 10 -> 'a' and low 11 ->
    * 'b', so "ab"; an empty array gives "".
    */
   static String bytesToHex(byte[] bytes)
   {
      String s = "";
      for (int i = 0; i < bytes.length; i++)
      {
         int c = (bytes[i] & 0xf0) >> 4;
         if (c < 10)
            c += '0';
         else
            c += 'a' - 10;
         int c2 = bytes[i] & 0xf;
         if (c2 < 10)
            c2 += '0';
         else
            c2 += 'a' - 10;
         s = s + (char) c + (char) c2;
      }
      return s;
   }
   
   /**
    * Reads up to size bytes in blocks of at most 64KB and only feeds the digest, for files whose
    * data the server does not receive; stops early at end of stream.
    */
   private void calculateMD5(InputStream inStream, long size) throws IOException
   {
      while (size > 0)
      {
         int length = 0x10000;   // 64KB
         if (length > size)
            length = (int) size;
         byte[] data = new byte[length];
         length = inStream.read(data);
         if (length == -1)
            break;
         ((MessageDigest) MD5Sum).update(data, 0, length);
         size -= length;
         
         // Each block is rounded up to whole KB, so a 1500-byte read adds 2.
         transmittedKB += (length + 1023) / 1024;
         view.setProgress(transmittedKB);
      }
   }
   
   /**
    * Sends exactly size bytes after a command that announced that size; the finally block pads
    * with zeros when the stream ends early or a read throws, so the server still gets the byte
    * count it was told.
    */
   private void copy(InputStream inStream, long size) throws IOException
   {
      try
      {
         while (size > 0)
         {
            int length = 0x10000;   // 64KB
            if (length > size)
               length = (int) size;
            byte[] data = new byte[length];
            length = inStream.read(data);
            if (length == -1)
               break;
            outStream.write(data, 0, length);
            if (MD5Sum != null)
               ((MessageDigest) MD5Sum).update(data, 0, length);
            size -= length;
            
            transmittedKB += (length + 1023) / 1024;
            view.setProgress(transmittedKB);
         }
      }
      finally
      {
         // pad with zeros so the server receives the announced size
         while (size-- > 0)
            outStream.write(0);
      }
   }
   
   /**
    * Edit the name of the file or directory, if necessary.
    */
   protected void editFileName(DirTreeNode dir, int index) throws Exception
   {
      // Hook for subclasses; here it enforces the 64-character limit, which may rename the child
      // or abort the run.
      to64Characters(dir, index);
   }
   
   protected void execute(String command) throws IOException, CommandError, Exception
   {
      // Assumes the server answers each command with exactly one result, read before the next
      // command is written.
      writeCommand(command);
      readResult();
      if (!lastResultOK())
         throw new CommandError();
   }
   
   protected void execute(String command, InputStream inStream, long size) throws IOException, CommandError, Exception
   {
      // The timing covers writing the command, sending the data and waiting for the result.
      long start =  new Date().getTime();
      
      writeCommand(command);
      copy(inStream, size);
      readResult();
      if (!lastResultOK())
         throw new CommandError();
      
      long elapsed = (new Date().getTime()) - start;
      // A zero elapsed time is skipped to avoid dividing by zero.
      if (elapsed > 0)
      {
         long bytesPerSecond = 1000 * size / elapsed;
         if (2 * bytesPerSecond > maxCommandDataSize)
         {
            // Example: 200000 bytes in 500 ms gives 400000 B/s, doubled to 800000, which exceeds
            // 65536 and rounds up to 782 * 1024 = 800768.
            maxCommandDataSize = 2 * bytesPerSecond;
            // round up to 1KB
            maxCommandDataSize = 1024 * ((maxCommandDataSize + 1023) / 1024);
            Version.debug("bytesPerSecond", "" + bytesPerSecond);
         }
      }
   }
   
   Dimension getPreferredSize()
   {
      return new Dimension(540, 280);
   }

   /**
    * Ask if file of size > 4GB should be ignored
    */
   private boolean ignore4GBFile(final String fileName)
   {
      try
      {
         ignoreBigFile = false;   // may still be true from a previous call
         // invokeAndWait blocks this worker until the dialog closes, so the field is settled
         // before it is returned; if the call throws, the field stays false.
         SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               String[] buttons = new String[] { i18n("PutFiles.ignore"), i18n("cancel") };
               JPanel panel = new JPanel();
               panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
               JLabel label = new JLabel(i18n("PutFiles.4GBFile"));
               label.setAlignmentX(0);
               panel.add(label);
               JTextArea field = new JTextArea(fileName);
               field.setAlignmentX(0);
               field.setEditable(false);
               panel.add(field);
               int answer = showOptionDialog(
                  panel,
                  i18n("error"),
                  JOptionPane.DEFAULT_OPTION,
                  JOptionPane.ERROR_MESSAGE,
                  null,            // icon
                  buttons,         // list of buttons
                  buttons[0]);     // default button
               if (answer == 0)
                  ignoreBigFile = true;
            }
         });
      }
      catch (Exception e)
      {
      }
      return ignoreBigFile;
   }
   
   /**
    * Ask if file should be ignored if it cannot be read
    */
   private boolean ignoreFile(final String fileName)
   {
      // A previous "ignore all" answer skips the dialog.
      if (view.ignoreAllUnreadableBox.isSelected())
         return true;
      try
      {
         ignoreUnreadable = false;   // may still be true from a previous call
         SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               String[] buttons = new String[] { i18n("PutFiles.ignore"), i18n("PutFiles.ignoreAll"), i18n("cancel") };
               JPanel panel = new JPanel();
               panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
               JLabel label = new JLabel(i18n("PutFiles.cannotRead"));
               label.setAlignmentX(0);
               panel.add(label);
               JTextArea field = new JTextArea(fileName);
               field.setAlignmentX(0);
               field.setEditable(false);
               panel.add(field);
               int answer = showOptionDialog(
                  panel,
                  i18n("error"),
                  JOptionPane.DEFAULT_OPTION,
                  JOptionPane.ERROR_MESSAGE,
                  null,            // icon
                  buttons,         // list of buttons
                  buttons[0]);     // default button
               // Button 0 ignores only this file, button 1 sets the persistent checkbox, and
               // cancel or a closed dialog (-1) leaves both false, meaning do not ignore.
               if (answer == 0)
                  ignoreUnreadable = true;
               else if (answer == 1)
                  view.ignoreAllUnreadableBox.setSelected(true);
            }
         });
      }
      catch (Exception e)
      {
      }
      return ignoreUnreadable || view.ignoreAllUnreadableBox.isSelected();
   }

   /**
    * Returns the stream, or null when the user chose to skip the file; throwing aborts the whole
    * upload because run catches it and sets ERROR.
    */
   FileInputStream open(File file) throws Exception
   {
      try
      {
         return new FileInputStream(file);
      }
      catch (IOException e)
      {
         if (view.ignoreAllUnreadableBox.isSelected())   // didn't ask the question?
            return null;   // return without reporting error
         // The return value is not used; the fields it sets are checked below instead.
         ignoreFile(file.getPath());
         if (ignoreUnreadable || view.ignoreAllUnreadableBox.isSelected())   // user chose to ignore the file
            return null;   // return without reporting error
         throw new Exception("open cancelled");
      }
   }

   /**
    * Code 711 carries progress text that begins with a KB count followed by a space, so "120 ..."
    * adds 120; text without a space or number is ignored.
    */
   protected void process(int code, String text)
   {
      switch (code)
      {
      case 711:
         try
         {
            transmittedKB += Integer.parseInt(text.substring(0, text.indexOf(' ')));
            view.setProgress(transmittedKB);
         }
         catch (Exception e)
         {
         }
         break;
      }
   }
   
   /**
    * Returns true when the message is consumed here; a 710 checksum line from the server, with
    * escapes removed, is appended to MD5Sums only while checksums are collected.
    */
   protected boolean processInternal(int code, String text)
   {
      switch (code)
      {
      case 710:   // file checksum
         try
         {
            if (MD5Sum != null)   // verifying MD5Sum
            {
               text = removeEscChars(text);
               MD5Sums.write((text + "\n").getBytes("UTF-8"));
            }
         }
         catch (IOException e)
         {
         }
         return true;
      default:
         return false;
      }
   }
   
   protected void putFile(String path, final DirTreeNode file) throws IOException, CommandError, Exception
   {
      File actualFile = file.getFile();
      // path is the parent directory path, so the file path is built as parent + "/" + name;
      // DVD-Video uppercases the whole path.
      path += "/" + file.toString();
      if (Options.DVDVideo)
         path = path.toUpperCase();
      Version.showDebugInfo(1, path + " " + actualFile);

      view.setFileName(path);
      if (actualFile instanceof ServerFile)
      {
         // file is already on the server: don't upload anything
         try
         {
            if (MD5Sum != null)
               view.setMessage(i18n("titleCalculateMD5"));
            execute("linkFile " + spaceToEsc(actualFile.getPath()) + " " + spaceToEsc(path)
               + (MD5Sum != null ? " md5" : ""));
            if (MD5Sum != null)
               view.setMessage(i18n("titlePutFiles"));
         }
         catch (CommandError e)
         {
            // A failed link can be skipped by the user; otherwise the CommandError aborts the run.
            if (!ignoreFile(path))   // give the user the option to ignore unreadable files
               throw e;
         }
      }
      else
      {
         // A zero-length file opens no stream; every branch below copes with that, because
         // putDummy needs more than 2048 bytes and copy sends nothing for size 0.
         long length = actualFile.length();
         FileInputStream inStream = null;
         String objectname = "";
         if (length > 0)
         {
            inStream = open(actualFile);
            if (inStream == null)
               return;
            if (localServer)
               objectname = " " + spaceToEsc(actualFile.getPath());
         }
         if (MD5Sum != null)
            ((MessageDigest) MD5Sum).reset();
         // Read for everyone, plus execute for everyone when the node is executable, sent as octal
         // such as "444" or "555".
         int mode = 0444;
         if (file.isExecutable())
            mode |= 0111;
         // For large files in image mode the server is given the local path instead of the data,
         // and the digest is computed here by reading the file locally.
         if (Mode.saveImage && length > 2048)
         {
            // writing an image of more than 2kB:
            // don't tranfer the data
            execute("putDummy " + spaceToEsc(path) + " " + length 
               + " " + Integer.toOctalString(mode)
               + " " + (actualFile.lastModified() / 1000) + " "
               + spaceToEsc(actualFile.getPath()));   // escaped actualFile name irrespective of localServer value
            if (MD5Sum != null)
               calculateMD5(inStream, length);
         }
         else if (length <= maxCommandDataSize && objectname.length() == 0)
         {
            // small file, send using 1 command
            execute("putFile " + spaceToEsc(path) + " " + length 
               + " " + Integer.toOctalString(mode)
               + " " + (actualFile.lastModified() / 1000), inStream, length);
         }
         else
         {
            // bigger file, split it into more commands
            execute("putFileStart " + spaceToEsc(path) + objectname);
            // Example: 150000 bytes with a 65536 limit go as 65536, 65536 and 18928; the limit can
            // grow between chunks because execute updates it.
            long chunkSize;
            // Cancelling stops the data chunks, but putFileEnd is still sent to close the file.
            while (!cancel && length > 0)
            {
               chunkSize = maxCommandDataSize;
               if (chunkSize > length)
                  chunkSize = length;
               execute("putFileContinue " + chunkSize, inStream, chunkSize);
               length -= chunkSize;
            }
            execute("putFileEnd "
               + Integer.toOctalString(mode)
               + " " + (actualFile.lastModified() / 1000));
         }
         // The digest covers all bytes read for this file since the reset; substring(1) drops the
         // leading '/' so the paths are relative.
         if (MD5Sum != null)
            MD5Sums.write((bytesToHex(((MessageDigest) MD5Sum).digest()) + "  "
               + path.substring(1) + "\n").getBytes("UTF-8"));   // strip leading '/'
         
         if (inStream != null)
            inStream.close();
      }
      view.setProgress(transmittedKB);
      // Linked files are counted as well as uploaded ones.
      State.numOfFiles++;
      // The recorded path is the one used on the disc, uppercased under DVD-Video.
      if (file == MainWin.bootImageNode)
         Options.bootImage = path;   // reconstructed file name on the CD-ROM or DVD
   }

   /**
    * Copy a directory to the server.
    */
   void putTree(String path, DirTreeNode actualTree) throws IOException, CommandError, Exception
   {
      String userObject = actualTree.toString();
      // The root maps to "", so its children get paths like "/name".
      if (path.equals("/"))
         /* is dir == CDRootNode */
         path = "";
      else
         path += '/' + userObject;
      // The dialog shows the path before any DVD-Video uppercasing.
      view.setFileName(path);
      if (Options.DVDVideo)
         path = path.toUpperCase();
      File actualFile = actualTree.getFile();
      
      if (actualFile instanceof ServerFile
         && (userObject.equals("isolinux") || userObject.equals("boot")))
      {
         // this directory has to be uploaded, so insert and remove a dummy node
         // to refresh its actualFile value
         CDNode dummyLeaf = new CDNode("dummy");
         actualTree.insert(dummyLeaf);
         actualTree.remove(dummyLeaf);
         actualFile = actualTree.getFile();
      }
      
      if (actualFile instanceof ServerFile)
      {
         // directory is already on the server: link it instead of copying its content
         try
         {
            if (MD5Sum != null)
               view.setMessage(i18n("titleCalculateMD5"));
            execute("linkFile " + spaceToEsc(actualFile.getPath()) + " " + spaceToEsc(path)
               + (MD5Sum != null ? " md5" : ""));
            if (MD5Sum != null)
               view.setMessage(i18n("titlePutFiles"));
         }
         catch (CommandError e)
         {
            if (!ignoreFile(path))   // give the user the option to ignore unreadable files
               throw e;
         }
         // A linked directory sends neither its children nor a mkdir.
         return;
      }      
      // getChildCount is read on each pass, and editFileName runs before the child is fetched, so
      // the renamed name is the one uploaded.
      for (int i = 0; i < actualTree.getChildCount(); ++i)
      {
         if (cancel)
            return;
         editFileName(actualTree, i);
         DirTreeNode actual = (DirTreeNode) actualTree.getChildAt(i);
         if (actual.isLeaf())
            putFile(path, actual);
         else
            putTree(path, actual);
      }
      // mkdir with its mode and timestamp is sent only after all children, and never for the root
      // (empty path) or a node without a file.
      if (actualFile != null && path.length() != 0)
         execCommand("mkdir " + spaceToEsc(path) + " "
            + "555 " /* read and execute access for all */
            + (actualFile.lastModified() / 1000));
   }
   
   public void run()
   {
      // The progress bar spans the session size in KB, matching the KB counts added to
      // transmittedKB.
      view.setRange(0, sessionSizeKB);
      
      show(view, i18n("titlePutFiles"));
      
      // when running in Netscape browser, it's necessary to enable access to files
      if (CDcreator.isNetscapeVM())
         try
         {
            PrivilegeManager.enablePrivilege("UniversalFileRead");   
         }
         catch (Exception e)
         {
         }
      
      boolean error = false;
      // Per-run answers are cleared so choices from an earlier upload do not carry over.
      doNotShorten = false;
      view.ignoreAllUnreadableBox.setSelected(false);
      view.shortenAllBox.setSelected(false);
      
      try
      {
         putTree("/", CDRootNode);
         if (MD5Sum != null)
         {
            Calendar date = new GregorianCalendar();
            // The checksum file is named year, month, day, "_", hour, minute plus ".md5"; MONTH is
            // zero-based, so a month index of 2 becomes "03".
            execute("putFile /MD5Sums/"
               + spaceToEsc(Format.right(date.get(GregorianCalendar.YEAR), 4, '0')
               + Format.right(date.get(GregorianCalendar.MONTH) - GregorianCalendar.JANUARY + 1,
                  2, '0')
               + Format.right(date.get(GregorianCalendar.DAY_OF_MONTH), 2, '0')
               + "_"
               + Format.right(date.get(GregorianCalendar.HOUR_OF_DAY), 2, '0')
               + Format.right(date.get(GregorianCalendar.MINUTE), 2, '0')
               + ".md5")
               + " " + MD5Sums.size()
               + " " + Integer.toOctalString(0444)
               + " " + (new Date().getTime() / 1000),
               new ByteArrayInputStream(MD5Sums.toByteArray()), MD5Sums.size());
            
            // The verifier jar is linked from the server's tools so it sits next to /MD5Sums on
            // the disc.
            execute("linkFile " + spaceToEsc("/Server/tools/MD5Verify.jar")
               + " " + spaceToEsc("/MD5Verify.jar"));
         }
      }
      catch (IOException e)
      {
         status = ERROR;
         System.out.println("PutFiles: " + e);
      }
      catch (CommandError e)
      {
         status = ERROR;
         error = true;
      }
      catch (Exception e)
      {
         status = ERROR;
      }
      // Only a server-side CommandError shows the server's last result. Other failures just set
      // status ERROR.
      if (error)
         showCentered(new JOptionPane(lastResult, JOptionPane.ERROR_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null,
            okOption), i18n("error"));
      else
         super.run();
   }

   /**
    * Rename the file to it name with less than or equal to 64 characters.
    * (with bytes and characters mixed in strings with multibyte characters).
    */
   private void to64Characters(DirTreeNode dir, int index) throws Exception
   {
      // Limit of 64 UTF-8 bytes, expressed as a character count: a 70-character name with three
      // 2-byte characters has 73 bytes, so maxLength is 64 - 3 = 61 and the name must shrink.
      String fileName = dir.getChildAt(index).toString();
      int length = fileName.length();
      int maxLength;
      try
      {
         maxLength = 64 - (fileName.getBytes("UTF-8").length - length);
      }
      catch (Exception e)
      {
         // If the encoding fails, each character counts as one byte.
         maxLength = 64;
      }
      if (length <= maxLength)
         return;   // the file doesn't have to shortened
      
      // No dialog after "ignore always" or "shorten all"; "ignore always" then leads to the early
      // return below.
      if (!doNotShorten && !view.shortenAllBox.isSelected())
         try
         {
            shorten = false;   // may still be true from a previous call
            SwingUtilities.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  String[] buttons = new String[] { i18n("PutFiles.shorten"), i18n("PutFiles.shortenAll"), i18n("PutFiles.ignore"), i18n("PutFiles.ignoreAlways"), i18n("cancel") };
                  JPanel panel = new JPanel();
                  panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                  JLabel label = new JLabel(i18n("PutFiles.above64characters"));
                  label.setAlignmentX(0);
                  panel.add(label);
                  JTextArea field = new JTextArea(fileName);
                  field.setAlignmentX(0);
                  field.setEditable(false);
                  panel.add(field);
                  field.setAlignmentX(0);
                  panel.add(new JLabel(i18n("PutFiles.problem")));
                  int answer = showOptionDialog(
                     panel,
                     i18n("warning"),
                     JOptionPane.DEFAULT_OPTION,
                     JOptionPane.WARNING_MESSAGE,
                     null,            // icon
                     buttons,         // list of buttons
                     buttons[0]);     // default button
                  // Buttons 0 to 4 are shorten, shorten all, ignore once, ignore always and
                  // cancel; ignore once or a closed dialog sets nothing, so the name is kept.
                  if (answer == 0)
                     shorten = true;
                  else if (answer == 1)
                     view.shortenAllBox.setSelected(true);
                  else if (answer == 3)   // ignore always
                     doNotShorten = true;
                  else if (answer == 4)   // cancel
                     shorten = doNotShorten = true;
               }
            });
         }
         catch (Exception e)
         {
         }

      // Both flags set means the user pressed cancel.
      if (shorten && doNotShorten)
         throw new Exception("shorten cancelled");
      if (!shorten && !view.shortenAllBox.isSelected())
         return;

      int dot = fileName.lastIndexOf('.');
      // The extension is kept only when its dot falls within the last five characters: "page.html"
      // (length 9, dot at 4) keeps ".html", so k is 5.
      if (dot < length - 5)   // no extension or long extension
         dot = length;
      int k = length - dot;   // length of the extension with dot, 0 if none is kept
      int power = 1;
      // i is the length of "~" plus digits, and d runs over numbers with i-1 digits (1-9, then
      // 10-99 and so on); example: maxLength 64 and ".txt" give 58 kept characters + "~1" + ".txt"
      // = 64.
      for (int i = 2; i <= maxLength; ++i)   // number of characters to add: '~' and digits
      {
         for (int d = power; d < 10 * power; ++d)
         {
            String newName = fileName.substring(0, Math.max(0, maxLength - i - k))
               + "~" + d + fileName.substring(length - k);
            int z;
            for (z = 0; z < dir.getChildCount(); ++z)
               if (dir.getChildAt(z).toString().equals(newName))
                  break;
            // The first candidate that matches no sibling, the renamed node included, is taken;
            // setUserObject renames the node in place.
            if (z == dir.getChildCount())
            {
               ((DirTreeNode) dir.getChildAt(index)).setUserObject(newName);
               return;
            }
         }
         power *= 10;
      }
   }
}
