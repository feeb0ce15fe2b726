package unnamed;

public final class RectData {
   public int y;
   public int width;
   public int height;
   public int x;
   public int z;

   public RectData(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public RectData() {
   }

   // Decodes a shifted int array; returns null when the average check against the first element fails.
   public static String decodeIntArray(int[] codes) {
      String result = "";
      int sum = 0;
      // If the first element is under 100, each char is code plus 48 (e.g. 17 becomes 65).
      // Otherwise the array length is subtracted.
      int offset = codes[0] < 100?-48:codes.length;

      for(int i = 1; i < codes.length; ++i) {
         result = new StringBuffer().append(result).append((char)(codes[i] - offset)).toString();
         sum += codes[i];
      }

      // The integer average of the remaining codes must equal the first plus 3. A one-element
      // array divides by zero.
      if(sum / (codes.length - 1) == codes[0] + 3) {
         return result;
      } else {
         return null;
      }
   }

   // Undoes a position-dependent shift on each character, in place.
   public static String decodeCharArray(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         // Mutates the caller's array. E.g. index 10 loses 1.
         chars[i] -= i % 9;
      }

      return new String(chars);
   }
}
