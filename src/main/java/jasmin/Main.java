/*
 * A phone app that assembles `.j` source files into `.class` files from a form that takes an input
 * path and an output folder. Pressing the start command fills the shared static `args` as `-d`,
 * folder, file, and starts a worker thread. `run` parses those arguments into the static
 * `outputDir` and `debug` settings and calls `assemble` for each file name. `assemble` reads the
 * file into an `aj`, writes the output through `by`, and shows the result in an alert.
 */
package jasmin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ad;
import unnamed.aj;
import unnamed.by;
import unnamed.l;

public class Main extends MIDlet implements CommandListener, Runnable{
   private static String outputDir = null;
   private static String encoding = "UTF-8";
   private static boolean debug = false;
   private static String[] args;
   /**
    * Only one worker runs at a time, because `commandAction` starts a new one only when this is
    * null or no longer alive.
    */
   private static Thread t; // Рабочий поток
   private Display display;
   private Form form;
   private TextField outputDirField, inputField;
   private Command exitCommand, startCommand;
   private static Alert alert;
   public static String messError = "";

   public final void startApp() {
      by.d();
      args = new String[3];
      display = Display.getDisplay(this);
      form = new Form("Перевел Petrov для portal.example");
      inputField = new TextField("Путь к файлу (*.j)", "", 120, TextField.ANY);
      outputDirField = new TextField("Путь к папке для готового файла", "", 120, TextField.ANY);
      form.append(inputField);
      form.append(outputDirField);
      startCommand = new Command("Начать", Command.SCREEN, 1);
      exitCommand = new Command("Выход", Command.EXIT, 2);
      form.addCommand(startCommand);
      form.addCommand(exitCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
	   notifyDestroyed();
   }

   public void commandAction(Command c, Displayable s) {
      // A press while a run is still going is ignored, so `args` is never rewritten under a
      // running thread.
      if (c == startCommand && (t == null || !t.isAlive())) {
    	  args[0] = "-d";
    	  args[1] = outputDirField.getString();
    	  args[2] = inputField.getString();
    	  t = new Thread(this);
    	  t.start();
      }
      if (c == exitCommand) {
    	  destroyApp(false);
      }
   }

   /////////////////////////////////////////////////////////////////////////////////////////
   // Сборка одного файла .j в .class.
   /////////////////////////////////////////////////////////////////////////////////////////
   public void assemble(String f_name) {
      by out_file = null;
      aj cls;
      String path;
      String[] res;
      String msg;
      OutputStream out = null;
      
      cls = new aj();
      // `msg` is reassigned as each stage starts, so the `IOException` alert names the stage that
      // failed.
      msg = f_name + " - этот файл не найден";
      try {
   		by f = by.a("file:///" + f_name);
   		DataInputStream in = f.a_4();
   		InputStreamReader isr;
   		// A null `encoding` falls back to the platform default charset.
   		if (encoding == null) isr = new InputStreamReader(in); else isr = new InputStreamReader(in, encoding);
         cls.a(isr, f.a(), debug);
         isr.close();
         // A nonzero `cls.f` after reading is reported as an error count, and the method returns
         // before any output is opened.
         if (cls.f > 0) {
            alert = new Alert("Ошибка", 
            		f_name + ": Найдено - " + cls.f + " Ошибки", null, AlertType.ERROR);
        	alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            return;
         }
         // res[0] - относительный путь класса, res[1] - имя класса.
         res = l.b(cls.b);
         path = res[1];
         String outDir = outputDir;
         // Each relative path in `res[0]` is passed through `l.a` and joined under the output
         // folder. For example, with `outputDir` "e:/out" and an `l.a` result of "pkg", the folder
         // becomes "e:/out/pkg".
         if (res[0] != null) {
        	 String tmp = l.a(res[0], "./",'/');
   			if (outDir != null) outDir += "/"+tmp; else outDir = tmp;
         }
         msg = path + ".class - этот класс сделан неправильно";
         if (outDir == null) {
		   out_file = by.a("file:///" + path + ".class");
         } else {
		   out_file = by.a("file:///" + outDir + "/" + path + ".class");
           // `out_file.b_2` runs before the folder is checked. When `d.a_2` is false, `d.c` is
           // called, and then `d.b` must be true or the write aborts.
           out_file.b_2();
	       by d = by.a("file:///" + outDir);
           if (!d.a_2()) d.c();
           if (!d.b()) throw new IOException("Невозможно создать каталог");
         }
		 out = out_file.a_5();
         cls.a(out);
         out.close();
         // Cleared after a successful close, so the block below closes and calls a_3 only on
         // output left open by a failure.
         out = null;
         alert = new Alert("Сгенерировано", 
        		 "Class файл:\n" +  outDir + "/" + path + ".class\n", null, AlertType.CONFIRMATION);
      } catch (IOException e) {
            alert = new Alert("Ошибка", 
            		msg, null, AlertType.ERROR);
      } catch (ad e) {
		  cls.a("JAS ошибка - " + e.getMessage(), e.a);
	  } catch (Exception e) {
		  cls.a(f_name + ": exception - <" + e.getClass().getName() + "> " + e.getMessage() + ".");
      }
      // A nonzero `cls.f` replaces whatever alert the `try` or `catch` set, and adds `messError`
      // to the message.
      if (cls.f > 0)
          alert = new Alert("Ошибка", 
        		  messError+"\n"+f_name + ": Найдено - " + cls.f + " Ошибки", null, AlertType.ERROR);
      if (out != null) {
     		  try {
   				out.close();
   				out_file.a_3();
   			} catch (Exception e) {
   			}
      }
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
   }

   public void run() {
      String[] fname = new String[args.length];
      int i, j;

      j = 0;
      for (i = 0; i < args.length; i++) {
         // For example, `{"-d","e:/out","e:/a.j"}` sets `outputDir` to "e:/out" and gives `j` = 1
         // with `fname[0]` = "e:/a.j". `debug` and `outputDir` are static, so they carry over into
         // later runs.
         if (args[i].equals("-g")) {
            debug = true;
         } else if (args[i].equals("-d")) {
            // `-d` consumes the next argument. At the end of the array, it is dropped and
            // `outputDir` keeps its value.
            i++;
            if (i < args.length) outputDir = args[i];
         } else {
            fname[j++] = args[i];
         }
      }
      for (i = 0; i < j; i++) {
         assemble(fname[i]);
      }
   }
}
