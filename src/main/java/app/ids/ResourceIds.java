/*
 * Exposes one fixed Android resource id as a compile-time constant.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int resourceId = 0x7f090235;
}
