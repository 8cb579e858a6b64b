/*
 * Checks ViewModelFactory built from ViewModelInitializer entries. Going through ViewModelProvider
 * with extras hands those extras to the matching initializer's lambda. When one class has two
 * initializers, the result "AAPL" shows the second is used. An exact class match is required, so a
 * subclass is refused with a message. Creating without extras throws
 * UnsupportedOperationException.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

public class ViewModelFactoryTest {

    public static class Quote extends ViewModel {
        final String symbol;

        Quote(String symbol) {
            this.symbol = symbol;
        }
    }

    public static class IndexQuote extends Quote {
        IndexQuote() {
            super("^DJI");
        }
    }

    /**
     * An anonymous Key instance, so only this object finds the value stored under it.
     */
    static final CreationExtras.Key<String> SYMBOL = new CreationExtras.Key<String>() {
    };

    @Test
    public void buildsTheRegisteredClassFromExtrasAndRefusesOthers() {
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer(Quote.class, extras -> new Quote("first")),
                new ViewModelInitializer(Quote.class, extras -> new Quote(((CreationExtras) extras).get(SYMBOL))));
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.set(SYMBOL, "AAPL");
        // Setting MSFT on a copy leaves the original's value at AAPL, as the assertion below
        // confirms.
        new MutableCreationExtras(extras).set(SYMBOL, "MSFT");

        // Passing extras to ViewModelProvider routes creation through the factory's create(Class,
        // CreationExtras).
        Quote quote = new ViewModelProvider(new ViewModelStore(), factory, extras).get(Quote.class);
        assertEquals("AAPL", quote.symbol);

        try {
            // IndexQuote extends Quote, yet the factory looks for an initializer registered for
            // IndexQuote itself.
            factory.create(IndexQuote.class, extras);
            fail("a subclass has no initializer");
        } catch (IllegalArgumentException e) {
            assertEquals("No initializer set for given class " + IndexQuote.class.getName(), e.getMessage());
        }
        try {
            // The one-argument create has no extras to pass, and the factory refuses it.
            factory.create(Quote.class);
            fail("create without extras");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
