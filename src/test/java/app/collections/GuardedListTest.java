/*
 * Checks that every mutating method of GuardedList calls checkWritable exactly once, before
 * changing anything. Guarded counts those calls and vetoes them while writable is false. MUTATIONS
 * and RESULTS are paired by index, each result being the list expected after that mutation on [a,
 * b, c].
 */
package app.collections;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class GuardedListTest {
    static class Guarded extends GuardedList<String> {
        boolean writable;
        int checks;

        Guarded() {
            super(4);
            writable = true;
            addAll(Arrays.asList("a", "b", "c"));
            // checks goes back to 0 so that calls made while filling the list are not counted.
            writable = false;
            checks = 0;
        }

        @Override
        public void checkWritable() {
            checks++;
            if (!writable) {
                throw new UnsupportedOperationException();
            }
        }
    }

    static final List<String> X = Arrays.asList("x");
    static final List<Consumer<Guarded>> MUTATIONS = Arrays.asList(
            l -> l.add("x"), l -> l.add(0, "x"), l -> l.addAll(X), l -> l.addAll(1, X),
            l -> l.clear(), l -> l.remove(0), l -> l.remove("a"), l -> l.removeAll(X),
            l -> l.removeRange(0, 2), l -> l.retainAll(X), l -> l.set(0, "x"));
    /**
     * removeAll(X) finds no x and leaves [a, b, c], while retainAll(X) keeps nothing and gives [];
     * both still pass the guard once.
     */
    static final String[] RESULTS = {"[a, b, c, x]", "[x, a, b, c]", "[a, b, c, x]", "[a, x, b, c]",
            "[]", "[b, c]", "[b, c]", "[a, b, c]", "[c]", "[]", "[x, b, c]"};

    @Test
    public void vetoLeavesListUnchanged() {
        for (Consumer<Guarded> m : MUTATIONS) {
            Guarded l = new Guarded();
            assertThrows(UnsupportedOperationException.class, () -> m.accept(l));
            assertEquals(1, l.checks);
            assertEquals("[a, b, c]", l.toString());
            assertEquals("b", l.get(1));
            assertEquals(0, l.indexOf("a"));
            // Reads such as get and indexOf must not call checkWritable.
            assertEquals(1, l.checks);
        }
    }

    @Test
    public void allowedMutationsApply() {
        for (int i = 0; i < RESULTS.length; i++) {
            Guarded l = new Guarded();
            l.writable = true;
            MUTATIONS.get(i).accept(l);
            assertEquals(RESULTS[i], l.toString());
            assertEquals(1, l.checks);
        }
    }
}
