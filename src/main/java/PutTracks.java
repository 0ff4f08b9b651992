import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Copies the tracks' content to the server.
 */

public class PutTracks extends PutFiles
{
   public PutTracks(CDNode tracks, int sessionSizeKB)
   {
      // The session size must be computed before super runs, so the helper is static.
      super(tracks, getSessionSizeKB(tracks, sessionSizeKB));
      // Tracks are never checksummed.
      MD5Sum = null;
   }

   /**
    * Edit the name of the file or directory.
    */
   protected void editFileName(DirTreeNode dir, int index)
   {
   }
   
   private static int getSessionSizeKB(CDNode node, int sessionSizeKB)
   {
      if (Mode.audioCD())
      {
         // recalculate sessionSize as the length of all track files
         sessionSizeKB = 0;
         // Each file's size is truncated to whole KB before summing.
         for (int i = 0; i < node.getChildCount(); ++i)
            sessionSizeKB += ((CDNode) node.getChildAt(i)).getFile().length()
               / 1024;
      }
      return sessionSizeKB;
   }
   
   /**
    * Copy the track from the client to the server.
    */
   protected void putFile(String path, final DirTreeNode file) throws IOException, CommandError, Exception
   {
      // similar to PutFiles.putFile
      File actualFile = file.getFile();
      path += "/" + file.toString();
      Version.debug("PutTracks", "putFile: " + path + " " + actualFile);

      view.setFileName(path);
      String type = "image";
      // The extension gives the first guess. A file that parses as Wave below is sent as wav
      // whatever its name.
      if (actualFile.getName().toLowerCase().endsWith(".wav"))
         type = "wav";
      else if (actualFile.getName().toLowerCase().endsWith(".mp3"))
         type = "mp3";
      else if (actualFile.getName().toLowerCase().endsWith(".ogg"))
         type = "ogg";
      if (actualFile instanceof ServerFile)
      {
         // file is already on the server: don't upload anything
         writeCommand("linkTrack " + spaceToEsc(actualFile.getPath())
            + " " + spaceToEsc(type));
         readResult();
         if (!lastResultOK())
            throw new CommandError();
         // Rounds up to whole KB: 1 to 1024 bytes count as 1 KB, and 1025 bytes as 2 KB.
         if (actualFile.length() > 0)
            transmittedKB += (actualFile.length() - 1) / 1024 + 1;
         view.setProgress(transmittedKB);
         return;
      }
      try
      {
         new Wave(actualFile);
         type = "wav";
      }
      catch (Exception e)
      {
         // not a wave file, keep the type derived from the extension
      }
      FileInputStream inStream = open(actualFile);
      if (inStream == null)
         return;
      String trackType = type;
      
      // copy the input file the way it is (.iso)
      // or in Wave (.wav) or MP3 (.mp3) or OGG format (.ogg):
      while (!cancel)
      {
         int length = 0x10000;   // 64KB
         byte[] data = new byte[length];
         length = inStream.read(data);
         if (length == -1)
            break;
         writeCommand("putTrack " + type
            + " " + length);
         outStream.write(data, 0, length);
         // Each chunk's size is truncated to whole KB.
         transmittedKB += length / 1024;
         view.setProgress(transmittedKB);
         readResult();
         if (!lastResultOK())
            throw new CommandError();
         // Only the first chunk carries the track type. The following chunks are sent as
         // "continue".
         type = "continue";
      }

      inStream.close();
      if (trackType.equals("image"))
         return;   // there is no .inf file for recorded .iso files
      String name = actualFile.getName();
      // The last 4 characters are replaced: "track01.wav" becomes "track01.inf".
      if (name.length() > 3)   // as we need the name without the extension
      {
         // copy the .inf file, if it exists
         String infName = name.substring(0, name.length() - 4) + ".inf";
         File infFile = new File(actualFile.getParent(), infName);
         if (!infFile.exists())
            return;
         type = "inf";
         inStream = open(infFile);
         if (inStream == null)
            return;
         while (true)
         {
            int length = 0x10000;   // 64KB
            byte[] data = new byte[length];
            length = inStream.read(data);
            if (length == -1)
               break;
            writeCommand("putTrack " + type
               + " " + length);
            outStream.write(data, 0, length);
            readResult();
            if (!lastResultOK())
               throw new CommandError();
            type = "continue";
         }
         inStream.close();
      }
   }
}
