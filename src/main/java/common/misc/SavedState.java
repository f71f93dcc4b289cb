/*
 * Holds a StateTimer's state, sub-state and start time so popState can restore them later.
 */
package common.misc;

class SavedState {
   int state;
   int subState;
   long startTime;
   private final StateTimer owner;

   SavedState(StateTimer iOwner, int iState, int iSubState, long iStartTime) {
      owner = iOwner;
      this.state = iState;
      this.subState = iSubState;
      this.startTime = iStartTime;
   }
}
