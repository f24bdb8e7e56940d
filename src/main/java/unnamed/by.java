package unnamed;

import java.io.*;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class by {
   private FileConnection c;

   public static void d() {
      if (System.getProperty("microedition.io.file.FileConnection.version") == null) throw new RuntimeException("No file API (JSR-75)");
   }

   public static by a(String url) throws IOException {
      by f = new by();
      f.c = (FileConnection) Connector.open(url);
      return f;
   }

   public String a() {
      return c.getName();
   }

   public boolean a_2() {
      return c.exists();
   }

   // isDirectory is set on open.
   public boolean b() throws IOException {
      return a(c.getURL()).c.isDirectory();
   }

   public void c() throws IOException {
      by p = a("file://" + c.getPath());
      if (a().length() > 0 && !p.a_2()) p.c();
      c.mkdir();
   }

   public DataInputStream a_4() throws IOException {
      return c.openDataInputStream();
   }

   public OutputStream a_5() throws IOException {
      if (!c.exists()) c.create();
      return c.openOutputStream();
   }

   public void b_2() throws IOException {
      if (c.exists()) c.delete();
   }

   public void a_3() throws IOException {
      c.delete();
   }
}
