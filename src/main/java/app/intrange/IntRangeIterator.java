/*
 * Walks an integer progression from first toward last by step, handing out each value as a
 * primitive int or, through the Iterator interface, as a boxed object, while removal is always
 * rejected.
 */
package app.intrange;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a sequence of values of type `Int`.
 */
public final class IntRangeIterator implements Iterator {

    public final int step;
    public final int last;
    public boolean hasNextValue;
    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        this.hasNextValue = step > 0 ? first <= last : first >= last;
        // For an empty progression the cursor sits on last with the flag false, so the first
        // nextInt throws.
        this.nextValue = hasNextValue ? first : last;
    }

    public final Object nextObject() {
        return nextInt();
    }

    public final int nextInt() {
        int value = nextValue;
        // Example: first 1, last 5, step 2 yields 1, 3, 5; returning 5 clears the flag, and a
        // later call throws.
        if (value == last) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            nextValue += step;
        }
        return value;
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }

    @Override
    public Object next() {
        return nextObject();
    }

    @Override
    public void remove() {
        throwReadOnly();
        throw null;
    }
}
