/*
 * Checked assembly error whose field a holds the source line it refers to.
 */
package unnamed;

public class ad extends Exception {
   public int a;

   public ad(String msg, int line) {
      super(msg);
      a = line;
   }
}
