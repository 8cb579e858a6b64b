package viewmodel;

import app.lambda.DefaultConstructorMarker;
import app.lambda.Intrinsics;

/**
 * Creation extras that can be changed after construction; the no-arg form starts from the empty
 * extras.
 */
public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this((CreationExtras) null, 1, (DefaultConstructorMarker) null);
    }

    public final void set(CreationExtras.Key key, Object obj) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Overwrites any value already stored under the key.
        a().put(key, obj);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries, so later sets here do not change the initial extras.
        a().putAll(initialExtras.a());
    }

    // bit 0 of the mask selects the empty extras as the default
    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }
}
