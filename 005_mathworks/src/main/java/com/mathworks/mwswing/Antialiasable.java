package com.mathworks.mwswing;

/**
 * Classes implementing this interface should facilitate control over whether
 * they use platform-appropriate antialiasing when drawing.
 */
public interface Antialiasable {

/**
 * Queries whether this object is using platform-appropriate antialiasing when
 * drawing.
 *
 * @return {@code true} if antialiasing is used, {@code false} otherwise.
 */
public boolean isAntialiased();

/**
 * Specifies whether this object should use platform-appropriate antialiasing
 * when drawing.
 *
 * @param aa boolean indicating whether platform-appropriate antialiasing should
 *           be used or not.
 */
public void setAntialiased(boolean aa);

} // End: Antialiasable interface
