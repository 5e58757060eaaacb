package pelnerex.util.function;

import static org.junit.Assert.*;

import org.junit.Test;

public class AndPredicateTest {
    /** True only when both hold; false when either is false or null. */
    @Test
    public void needsBoth() {
        Predicate<Object> isX = "x"::equals;
        Predicate<Object> yes = o -> true;
        assertTrue(new AndPredicate(isX, yes).test("x"));
        assertFalse(new AndPredicate(isX, yes).test("y"));
        assertFalse(new AndPredicate(yes, isX).test("y"));
        assertFalse(new AndPredicate(null, yes).test("x"));
        assertFalse(new AndPredicate(yes, null).test("x"));
    }
}
