/*
 * String helpers: b splits "p/q/T" into {"p/q", "T"}, giving null first when there is no '/' or
 * '.'; a replaces each listed character.
 */
package unnamed;

public class l {
   public static String[] b(String s) {
      int i = Math.max(s.lastIndexOf('/'), s.lastIndexOf('.'));
      return new String[] {i < 0 ? null : s.substring(0, i), s.substring(i + 1)};
   }

   public static String a(String s, String chars, char to) {
      for (int i = 0; i < chars.length(); i++) s = s.replace(chars.charAt(i), to);
      return s;
   }
}
