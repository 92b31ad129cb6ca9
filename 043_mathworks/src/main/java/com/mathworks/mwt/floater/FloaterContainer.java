package com.mathworks.mwt.floater;

/** A window that holds floaters; hides those not owned by the given owner. */
public interface FloaterContainer {
    void hideFloaters(FloaterOwner owner);
}
