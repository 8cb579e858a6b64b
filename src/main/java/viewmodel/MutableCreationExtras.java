/*
 * Provides a CreationExtras whose entries can be added after construction through set. It starts
 * either from a copy of another extras' entries or empty.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        // Passes mask 1 to the synthetic constructor, which substitutes the empty extras.
        this(null, 1, null);
    }

    public final void set(CreationExtras.Key key, Object obj) {
        Intrinsics.checkNotNullParameter(key, "key");
        // put replaces any earlier value stored for the same key.
        getMap$lifecycle_viewmodel_release().put(key, obj);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries once, so later changes to initialExtras do not show up here.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    // bit 0 of the mask selects the empty extras as the default
    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(CreationExtras.Key<T> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a missing key. The cast is unchecked, so a value of the wrong type
        // stored through set fails only where the caller uses it.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
