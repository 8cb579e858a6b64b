package viewmodel;

/**
 * Holds a raw resource id with no name attached to it.
 */
public abstract class ResourceIds {

    /**
     * Raw resource id value.
     */
    public static final int resId = 2131296824;
}
