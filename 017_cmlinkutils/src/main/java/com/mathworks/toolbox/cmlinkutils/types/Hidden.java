package com.mathworks.toolbox.cmlinkutils.types;

/**
 * An interface that does nothing. It can be used to tag a class as having a certain property for the
 * purposes of e.g. reflection. While not perfectly clean, this generally appears to be acceptable use in
 * the Java world.
 */
public interface Hidden {
}
