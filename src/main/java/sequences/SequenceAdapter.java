package sequences;

import java.util.Iterator;

import cursors.CursorSequence;

/**
 * Exposes a cursor-backed sequence as a plain Iterable, delegating iteration to it.
 */
public final class SequenceAdapter implements Iterable {
   public final ItemSequence sequence;

   public SequenceAdapter(CursorSequence sequence) {
      this.sequence = sequence;
   }

   @Override
   public Iterator iterator() {
      return sequence.iterator();
   }
}
