/*
 * Holds three fixed integer resource identifiers as compile-time constants.
 */
package app.theme;

public abstract class ResourceIds {
   public static final int resourceIdOne = 2131296482;
   public static final int resourceIdTwo = 2131296669;
   public static final int resourceIdThree = 2131296826;
}
