/*
 * Parses a possibly formatted number string to float, returning -100000 for null, placeholder or
 * unparsable input.
 */
package app.chart;

public abstract class NumberParser {
   public static float parseNumber(String valueStr) {
      float value = -100000.0F;
      if (valueStr != null && !"".equals(valueStr) && !"-".equals(valueStr) && !"null".equals(valueStr) && !"N/A".equals(valueStr)) {
         // Thousands separators are removed first, so "1,234.5" parses as 1234.5.
         valueStr = valueStr.replace(",", "");

         try {
            value = Float.parseFloat(valueStr);
         } catch (NumberFormatException e) {
            value = -100000.0F;
         }
      }

      return value;
   }
}
