package com.mathworks.mwswing.binding;

/**
 * An object named by a string identifier that no other object of its kind shares.
 */
public interface UniqueID {
    String getID();
}
