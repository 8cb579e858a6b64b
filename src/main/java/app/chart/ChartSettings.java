package app.chart;

public abstract class ChartSettings {
   /**
    * exchangeTimezone is overwritten on every chart parse; this value is only its starting
    * default.
    */
   public static boolean enabled = false;
   public static String exchangeTimezone = "America/New_York";
   public static int pollInterval = 1;
   /** Range index 0..7 (1d..5y) of the chart being shown. */
   public static int chartRange = 2;
}
