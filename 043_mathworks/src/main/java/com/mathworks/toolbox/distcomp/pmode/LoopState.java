/*
 * Ordered loop phases; LoopStateTracker compares their ordinals, so declaration order matters.
 */
package com.mathworks.toolbox.distcomp.pmode;

enum LoopState {
   Initialized,
   Acquired,
   Started,
   SendComplete,
   ReceiveComplete
}
