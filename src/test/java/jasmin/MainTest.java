/*
 * Runs the MIDlet Main in a headless MicroEmulator and drives its form through reflection,
 * assembling .j files from src/test/resources that are copied onto emulated drive c. The tests run
 * in name order and share the one started MIDlet, so each relies on the state the earlier ones
 * left, and t5 shuts it down last.
 */
package jasmin;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
   static File c;
   static Main main;

   @BeforeClass
   public static void start() throws Exception {
      c = Files.createTempDirectory("home").toFile();
      // user.home points at a temp directory, so the emulator's file system root, filled below,
      // lives there.
      System.setProperty("user.home", c.getPath());
      org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "jasmin.Main"});
      main = (Main) MIDletBridge.getCurrentMIDlet();
      (c = new File(c, ".microemulator/filesystem/c")).mkdirs();
      for (File f : new File("src/test/resources").listFiles()) Files.copy(f.toPath(), new File(c, f.getName()).toPath());
   }

   static Object get(String field) throws Exception {
      Field f = Main.class.getDeclaredField(field);
      f.setAccessible(true);
      return f.get(main);
   }

   /**
    * Enters the source path and the output folder c/out, fires the start command, waits for the
    * worker thread t and returns the alert text.
    */
   static String start(String path) throws Exception {
      Form form = (Form) get("form");
      ((TextField) form.get(0)).setString(path);
      ((TextField) form.get(1)).setString("c/out");
      main.commandAction((Command) get("startCommand"), form);
      ((Thread) get("t")).join();
      return ((Alert) get("alert")).getString();
   }

   static Object f(int n) throws Exception {
      // A new loader on each call, so the T.class written most recently is the one loaded.
      URLClassLoader l = new URLClassLoader(new URL[] {new File(c, "out/").toURI().toURL()});
      return l.loadClass("p.q.T").getMethod("f", int.class).invoke(null, n);
   }

   @Test
   public void t1Start() throws Exception {
      while (Display.getDisplay(main).getCurrent() != get("form")) Thread.sleep(50);
      assertEquals("Начать Выход", ((Command) get("startCommand")).getLabel() + " " + ((Command) get("exitCommand")).getLabel());
   }

   @Test
   public void t2Assemble() throws Exception {
      assertEquals("Class файл:\nc/out/p/q/T.class\n", start("c/T.j"));
      assertEquals(10, f(3));
   }

   @Test
   public void t3Mistakes() throws Exception {
      assertEquals("c/none.j - этот файл не найден", start("c/none.j"));
      assertEquals("c/B.j: Найдено - 2 Ошибки", start("c/B.j"));
      // The expected text carries B.j's messages from the run before, so it depends on the order
      // of calls in t3.
      assertEquals("B.j:1: unknown foo\nB.j:2: For input string: \"x\"\nC.j:3: JAS ошибка - label X is not placed\n\nc/C.j: Найдено - 1 Ошибки",
            start("c/C.j"));
   }

   @Test
   public void t4LineNumbers() throws Exception {
      start("-g");
      start("c/T.j");
      try {
         f(-1);
         fail();
      } catch (InvocationTargetException e) {
         assertEquals(28, e.getCause().getStackTrace()[0].getLineNumber());
      }
   }

   @Test
   public void t5Exit() throws Exception {
      // After exiting, waits until the emulator no longer reports this MIDlet as current.
      main.commandAction((Command) get("exitCommand"), null);
      while (MIDletBridge.getCurrentMIDlet() == main) Thread.sleep(50);
   }
}
