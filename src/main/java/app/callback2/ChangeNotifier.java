/*
 * Broadcasts a value to java.util.Observable observers through notifyChange, which marks the
 * notifier changed first, because notifyObservers does nothing unless setChanged was called. The
 * constructors differ only in the state code they store, and every state takes the same path.
 */
package app.callback2;

import java.util.Observable;

import util.ListUtils;

public final class ChangeNotifier extends Observable {
   // Records which constructor created this notifier
   public int state;

   public ChangeNotifier() {
      this(0, 0);
   }
   
   /**
    * Observers receive obj as the update argument, unchanged, null included.
    */
   public final void notifyChange(Object obj) {
      switch (state) {
      case 0: {
            setChanged();
            notifyObservers(obj);
            break;
         }
      case 1: {
            setChanged();
            notifyObservers(obj);
            break;
         }
      case 3: {
            setChanged();
            notifyObservers(obj);
            break;
         }               
      default:
         setChanged();
         notifyObservers(obj);
         break;
      }      
   }

   public ChangeNotifier(int param) {
      this(1, 0);
   }

   public ChangeNotifier(int state, int unused) {
      super();
      this.state = state;
   }

   public ChangeNotifier(ListUtils param) {
      this(3, 0);
   }
      
   public ChangeNotifier(Object param) {
      this(2, 0);
   }

   public ChangeNotifier(TrackerCallback param) {
      this(4, 0);
   }
}
