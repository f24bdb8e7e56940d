/*
 * Reads a .j assembly source line by line into an ASM ClassNode and then writes that node out as
 * class bytes. a(Reader, ...) gets each line's words from read(), and statement() turns them into
 * class, field, method or instruction nodes, looking up opcode and flag names in the static ops
 * table. Labels are kept per method in labels and uses, so .method must come before any
 * instruction, label or .end. Errors are counted in f and appended to Main.messError.
 * a(OutputStream) writes whatever a(Reader) has put into cn, so it is called after a(Reader).
 */
package unnamed;

import java.io.*;
import java.lang.reflect.Modifier;
import java.util.*;

import jasmin.Main;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import org.objectweb.asm.util.AbstractVisitor;

// Assembles a .j source with ASM.
public class aj implements Opcodes {
   // Opcodes by name (iload_0 ... astore_3 carry slot + 1 << 8); access flags by " " + name.
   private static Hashtable ops = new Hashtable();
   /**
    * Class name from .class or .interface; a(Reader, ...) reports "no .class" while this is still
    * null.
    */
   public String b;
   /**
    * Number of errors reported through a(String).
    */
   public int f;
   private ClassNode cn = new ClassNode();
   private MethodNode m;
   /**
    * Per method: labels maps each label name to its single LabelNode, and uses holds names that
    * were referenced but not yet placed, with the line of first use.
    */
   private Hashtable labels, uses;
   private StreamTokenizer t;
   private String[] w;
   private boolean debug;
   private int line;

   static {
      String[] o = AbstractVisitor.OPCODES;
      for (int i = 0; i < o.length; i++) {
         // k is the base load or store opcode for the short form: i 0..19 give ILOAD..ALOAD four
         // at a time and i 20..39 give ISTORE..ASTORE, e.g. i = 22 gives ISTORE - 5 + 5 = ISTORE.
         int k = (i < 20 ? ILOAD : ISTORE - 5) + i / 4;
         put(o[i], i);
         // The slot plus one goes into bits 8 and up, because shift binds looser than +: "aload_2"
         // maps to ALOAD + (3 << 8), which statement() splits back into ALOAD and slot 2.
         if (i < 40) put(o[k] + "_" + i % 4, k + (i % 4 + 1 << 8));
         // Flag names from Modifier are keyed with a leading space, so they never clash with
         // opcode names.
         if (i < 11) put(" " + Modifier.toString(1 << i), 1 << i);
      }
   }

   private static void put(String s, int op) {
      // Empty names are skipped, so opcode slots that have no name never enter the table.
      if (s.length() > 0) ops.put(s.toLowerCase(), new Integer(op));
   }

   public void a(Reader in, String name, boolean debug) throws IOException, ad {
      cn.sourceFile = name;
      this.debug = debug;
      cn.version = V1_1;
      t = new StreamTokenizer(in);
      t.resetSyntax();
      // Every visible character is a word character, so tokens split only on whitespace and
      // quotes; ends of line are reported so that read() can stop after each line.
      t.wordChars(33, 0xFFFF);
      t.whitespaceChars(0, 32);
      t.quoteChar('"');
      t.eolIsSignificant(true);
      while (read()) {
         try {
            statement(w[0]);
         } catch (RuntimeException e) {
            a(e instanceof IllegalArgumentException ? e.getMessage() : "bad operand, or no method", line);
         }
      }
      if (b == null) a("no .class", line);
   }

   public void a(OutputStream out) throws IOException {
      // COMPUTE_MAXS fills in max stack and locals, which .limit never sets; class files of
      // version 1.1 need no stack map frames.
      ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
      cn.accept(cw);
      out.write(cw.toByteArray());
   }

   public void a(String msg) {
      f++;
      Main.messError += msg + "\n";
   }

   public void a(String msg, int line) {
      // For example "B.j:1: unknown foo".
      a(cn.sourceFile + ":" + line + ": " + msg);
   }

   // The words of the next line with any; a string keeps its quote; a word from ; on is a comment.
   private boolean read() throws IOException {
      Vector v = new Vector();
      // Blank lines are passed over because an end of line ends the loop only once a word has been
      // kept; skip turns on at a word starting with ';' and is cleared after each end of line.
      for (boolean skip = false; t.nextToken() != t.TT_EOF && (t.ttype != t.TT_EOL || v.isEmpty()); skip &= t.ttype != t.TT_EOL) {
         line = t.lineno();
         skip |= t.ttype == t.TT_WORD && t.sval.charAt(0) == ';';
         if (!skip && t.sval != null) v.addElement(t.ttype == '"' ? '"' + t.sval : t.sval);
      }
      // At end of file w is left empty, which makes the result false.
      v.copyInto(w = new String[v.size()]);
      return w.length > 0;
   }

   private void statement(String d) throws ad {
      int i = 1, acc = 0, k;
      Integer o;
      // Flag words right after the directive are OR'ed into acc, and i stops at the first word
      // that is not a flag.
      for (; i < w.length && (o = (Integer) ops.get(" " + w[i])) != null; i++) acc |= o.intValue();
      if (d.endsWith(":")) {
         // With no open method m is null, and the line fails as "bad operand, or no method"; the
         // rest of the line after the label is handled as a statement of its own.
         m.instructions.add(label(d = d.substring(0, d.length() - 1)));
         uses.remove(d);
         if ((w = Arrays.copyOfRange(w, 1, w.length)).length > 0) statement(w[0]);
      } else if (d.equals(".class") || d.equals(".interface")) {
         // A class gets ACC_SUPER, and an interface gets ACC_INTERFACE and ACC_ABSTRACT, on top of
         // the listed flags.
         cn.access = acc | (d.equals(".class") ? ACC_SUPER : ACC_INTERFACE | ACC_ABSTRACT);
         cn.name = b = w[i];
      } else if (d.equals(".super")) cn.superName = w[1];
      else if (d.equals(".implements")) cn.interfaces.add(w[1]);
      else if (d.equals(".field") && w.length == i + 2) cn.fields.add(new FieldNode(acc, w[i], w[i + 1], null, null));
      else if (d.equals(".method")) {
         k = w[i].indexOf('(');
         // The descriptor starts at '(': "f(I)I" gives name f and descriptor (I)I; each method
         // starts fresh label tables.
         cn.methods.add(m = new MethodNode(acc, w[i].substring(0, k), w[i].substring(k), null, null));
         labels = new Hashtable();
         uses = new Hashtable();
      } else if (d.equals(".limit")) number(2);
      else if (d.equals(".end")) {
         // A label that is used but never placed throws ad with the line of its first use, which
         // stops the whole source.
         if (!uses.isEmpty())
            throw new ad("label " + (d = (String) uses.keys().nextElement()) + " is not placed", ((Integer) uses.get(d)).intValue());
         m = null;
      } else if ((o = (Integer) ops.get(d)) == null || d.endsWith("switch") || d.startsWith("multi"))
         throw new IllegalArgumentException((o == null && d.charAt(0) != '.' ? "unknown " : "unsupported ") + d);
      else {
         // The low byte is the opcode; v is the implied slot, or -1 for names without one.
         int op = o.intValue() & 255, v = (o.intValue() >> 8) - 1;
         // In debug mode every instruction is preceded by a label tied to its source line.
         if (debug) {
            LabelNode x = new LabelNode();
            m.instructions.add(x);
            m.instructions.add(new LineNumberNode(line, x));
         }
         // Scans ASM's type names from T_BOOLEAN, so "int" matches T_INT; an unknown type runs off
         // the array and is reported as a bad operand.
         if (op == NEWARRAY) for (v = T_BOOLEAN; !AbstractVisitor.TYPES[v].equals("T_" + w[1].toUpperCase()); v++);
         // For ldc, a word kept with its quote mark is a string, one without '.' or 'e' is an int
         // ("3"), and otherwise it is a float ("1.5", "1e3"); var instructions take the slot from
         // the operand only when v is -1.
         if (op == BIPUSH || op == SIPUSH || op == NEWARRAY) m.visitIntInsn(op, op == NEWARRAY ? v : number(1));
         else if (op == LDC) m.visitLdcInsn(w[1].charAt(0) == '"' ? w[1].substring(1) : w[1].indexOf('.') < 0 && w[1].indexOf('e') < 0
               ? (Object) Integer.valueOf(w[1]) : Float.valueOf(w[1]));
         else if (op >= ILOAD && op <= ALOAD || op >= ISTORE && op <= ASTORE || op == RET) m.visitVarInsn(op, v < 0 ? number(1) : v);
         else if (op == IINC) m.visitIincInsn(number(1), number(2));
         else if (op >= IFEQ && op <= JSR || op == IFNULL || op == IFNONNULL) m.instructions.add(new JumpInsnNode(op, label(w[1])));
         else if (op >= GETSTATIC && op <= INVOKEINTERFACE) {
            // p ends the owner and name, at the word's end for fields and at '(' for methods; q is
            // the last '/' before p, so "java/io/PrintStream/println(I)V" gives owner
            // java/io/PrintStream, name println and descriptor (I)V.
            int p = op < INVOKEVIRTUAL ? w[1].length() : w[1].indexOf('('), q = w[1].lastIndexOf('/', p);
            String c = w[1].substring(0, q), n = w[1].substring(q + 1, p);
            // The argument count of invokeinterface is parsed but not emitted.
            if (op == INVOKEINTERFACE) number(2);
            if (op < INVOKEVIRTUAL) m.visitFieldInsn(op, c, n, w[2]);
            else m.visitMethodInsn(op, c, n, w[1].substring(p));
         } else if (op == NEW || op == ANEWARRAY || op == CHECKCAST || op == INSTANCEOF) m.visitTypeInsn(op, w[1]);
         else m.visitInsn(op);
      }
   }

   private int number(int i) {
      // A non-number throws NumberFormatException, which is reported with its own message; a
      // missing word is reported as a bad operand.
      return Integer.parseInt(w[i]);
   }

   private LabelNode label(String n) {
      // Forward and backward references share one LabelNode per name within the current method.
      LabelNode x = (LabelNode) labels.get(n);
      if (x == null) {
         labels.put(n, x = new LabelNode());
         // Only the first reference is recorded, so the unplaced-label error cites that line.
         uses.put(n, new Integer(line));
      }
      return x;
   }
}
