/*
 * Holds fixed arrays of integer attribute identifiers in named groups, plus small index constants:
 * indexE to indexG take 0 to 2, and indexI and indexJ take 0 and 1.
 */
package app.theme;

public abstract class ThemeAttributes {
   /**
    * These ints are compile-time constants, so code using them compiles the values in. Changing
    * one means rebuilding that code.
    */
   public static final int indexE = 0;
   public static final int indexF = 1;
   public static final int indexG = 2;
   public static final int indexI = 0;
   public static final int indexJ = 1;
   public static final int[] attrGroupA = new int[]{16843173, 16843551, 16844359, 2130968622, 2130968840};
   public static final int[] attrGroupB = new int[]{2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810};
   public static final int[] attrGroupC = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968802, 2130968811, 2130968812, 2130968813, 2130969130};
   public static final int[] attrGroupD = new int[]{16842755, 16842960, 16842961};
   public static final int[] attrGroupH = new int[]{16842755, 16842961};
   public static final int[] attrGroupK = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static final int[] attrGroupL = new int[]{16843173, 16844052};
}
