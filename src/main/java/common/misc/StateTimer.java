/*
 * Tracks a current state number with its sub-state and start time, and a stack of saved copies
 * that is created on first push. setState resets the sub-state and restarts the clock. pushState
 * saves the current values and popState restores them, including the saved start time, so
 * getElapsedTime counts on from the original start.
 */
package common.misc;

import java.util.Stack;

public abstract class StateTimer {
   private int state;
   private int subState;
   private long stateStartTime;
   private Stack savedStates;

   public void setState(int iState) {
      this.state = iState;
      this.subState = 0;
      this.stateStartTime = System.currentTimeMillis();
   }

   public int getState() {
      return this.state;
   }

   public long getElapsedTime() {
      return System.currentTimeMillis() - this.stateStartTime;
   }

   public void pushState() {
      if(this.savedStates == null) {
         this.savedStates = new Stack();
      }

      this.savedStates.push(new SavedState(this, this.state, this.subState, this.stateStartTime));
   }

   public void popState() {
      // Needs an earlier pushState, since the stack is created only there.
      SavedState s = (SavedState)this.savedStates.pop();
      this.state = s.state;
      this.subState = s.subState;
      this.stateStartTime = s.startTime;
   }

   public boolean isNotState(int iState) {
      return this.state != iState;
   }

   public boolean isState(int iState) {
      return this.state == iState;
   }
}
