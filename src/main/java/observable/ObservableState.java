/*
 * Keeps one current value in an atomically updated volatile field and counts updates in
 * generation, which is odd while an update pass is running. setState maps null to a fixed
 * substitute and ignores a value equal to the current one. Otherwise it makes generation odd and
 * re-reads the subscriber slots until no other call changed generation during a pass.
 */
package observable;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import n0.AbstractSharedFlow;

import kotlin.jvm.internal.Intrinsics;

public final class ObservableState extends AbstractSharedFlow implements q8.a_2 {
  public static final AtomicReferenceFieldUpdater _STATE_ =
      AtomicReferenceFieldUpdater.newUpdater(ObservableState.class, Object.class, "_state");
  public int generation;
  private volatile Object _state;

  public ObservableState(final Object initialState) {
    super(8);
    _state = initialState;
  }

  public final void setState(Object value) {
    if (value == null) {
      value = r8.a_2.a;
    }
    int curGeneration;
    n5.a_2[] subscribers;
    synchronized (this) {
      if (Intrinsics.areEqual(_STATE_.get(this), value)) return;
      _STATE_.set(this, value);
      curGeneration = generation;
      // An odd generation means another update is running; it picks up the new state.
      if ((curGeneration & 1) != 0) {
        // Example: a call arriving while generation is 1 sets it to 3, so the running pass finds 3
        // instead of 1, loops once more and ends at 4.
        generation = curGeneration + 2;
        return;
      }
      curGeneration++;
      generation = curGeneration;
      subscribers = (n5.a_2[]) this.slots;
    }
    while (true) {
      if (subscribers != null) {
        for (final n5.a_2 subscriber : subscribers) {
        }
      }
      synchronized (this) {
        final int latestGeneration = generation;
        if (latestGeneration == curGeneration) {
          curGeneration++;
          generation = curGeneration;
          break;
        }
        subscribers = (n5.a_2[]) this.slots;
        curGeneration = latestGeneration;
      }
    }
  }
}
