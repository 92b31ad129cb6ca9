package com.mathworks.mwt;

/** A button that can belong to an exclusive group (radio buttons). */
public interface MWExclusiveGroupItem {
    void setGroup(MWExclusiveGroup group);

    MWExclusiveGroup getGroup();

    void setState(boolean state);

    boolean getState();
}
