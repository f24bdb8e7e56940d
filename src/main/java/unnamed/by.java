/*
 * Thin wrapper over a JSR-75 FileConnection: a(String) opens a URL, and the other methods query,
 * create, read, write or delete that file or directory.
 */
package unnamed;

import java.io.*;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class by {
   private FileConnection fc;

   public static void d() {
      if (System.getProperty("microedition.io.file.FileConnection.version") == null) throw new RuntimeException("No file API (JSR-75)");
   }

   public static by a(String url) throws IOException {
      by f = new by();
      f.fc = (FileConnection) Connector.open(url);
      return f;
   }

   public String a() {
      return fc.getName();
   }

   public boolean a_2() {
      return fc.exists();
   }

   // isDirectory is set on open.
   public boolean b() throws IOException {
      return a(fc.getURL()).fc.isDirectory();
   }

   public void c() throws IOException {
      by p = a("file://" + fc.getPath());
      // Parents are created first, recursing until the name is empty at the root; for a missing
      // c/out/p/, c/out/ is made before p/.
      if (a().length() > 0 && !p.a_2()) p.c();
      fc.mkdir();
   }

   public DataInputStream a_4() throws IOException {
      return fc.openDataInputStream();
   }

   public OutputStream a_5() throws IOException {
      // The file is created if it is absent, before its output stream is opened.
      if (!fc.exists()) fc.create();
      return fc.openOutputStream();
   }

   public void b_2() throws IOException {
      // b_2 deletes only if the file exists, while a_3 calls delete unconditionally.
      if (fc.exists()) fc.delete();
   }

   public void a_3() throws IOException {
      fc.delete();
   }
}
