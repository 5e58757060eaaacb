/*
 * Logical AND of two predicates: test is true only when both are non-null and both accept the
 * object. Both always run, without short-circuit.
 */
package pelnerex.util.function;

public class AndPredicate implements Predicate<Object>{
    Predicate<Object> _o1;
    Predicate<Object> _o2;
    public AndPredicate(Predicate<Object> o1, Predicate<Object> o2)
    {
        _o1 = o1;
        _o2 = o2;
    }
    public boolean test(Object obj)
    {
        boolean result = false;
        if(_o1 != null && _o2 != null)
        {
            boolean result1 = _o1.test(obj);
            boolean result2 = _o2.test(obj);
            if(result1 && result2)
                result = true;
        }
        return result;
    }
}
