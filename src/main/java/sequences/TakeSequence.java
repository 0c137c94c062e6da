/*
 * A Kotlin Sequence that yields at most count elements of the wrapped sequence, rebuilding the
 * truncated view through SequencesKt.take on every iteration.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import kotlin.jvm.internal.Intrinsics;

public final class TakeSequence implements Sequence {
   public final Sequence sequence;
   public final int count;

   public TakeSequence(Sequence sequence, int count) {
      Intrinsics.checkNotNull(sequence, "sequence");
      this.sequence = sequence;
      this.count = count;
      // Zero is accepted and gives an empty iteration; a count of -2 throws
      // IllegalArgumentException with the message "count must be non-negative, but was -2.".
      if(count < 0) {
         String message = "count must be non-negative, but was " + count + '.';
         throw new IllegalArgumentException(message.toString());
      }
   }

   @Override
   public Iterator iterator() {
      return SequencesKt.take(this.sequence, this.count).iterator();
   }
}
