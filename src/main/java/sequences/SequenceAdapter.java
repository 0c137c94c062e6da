/*
 * Wraps a Kotlin Sequence as a Java Iterable for for-each loops; each iterator() call delegates to
 * the wrapped sequence.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceAdapter implements Iterable {
   public final Sequence sequence;

   public SequenceAdapter(Sequence sequence) {
      this.sequence = sequence;
   }

   @Override
   public Iterator iterator() {
      return sequence.iterator();
   }
}
