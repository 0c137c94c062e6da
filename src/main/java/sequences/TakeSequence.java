package sequences;

import java.util.Iterator;

import iterators.SequenceIterator;

import kotlin.jvm.internal.Intrinsics;

public final class TakeSequence implements ItemSequence {
   public final ItemSequence sequence;
   public final int count;

   public TakeSequence(ItemSequence sequence, int count) {
      Intrinsics.checkNotNull(sequence, "sequence");
      this.sequence = sequence;
      this.count = count;
      // The fields are assigned before this check, but a negative count throws, so no instance
      // escapes with one.
      if(count < 0) {
         String message = "count must be non-negative, but was " + count + '.';
         throw new IllegalArgumentException(message.toString());
      }
   }

   @Override
   public Iterator iterator() {
      return new SequenceIterator(this);
   }
}
