package com.mathworks.mwswing.binding;

/**
 * Interface with getID() for DefaultKeyBindingSet and
 * CustomKeyBindingSet.
 */
public interface DefaultKeyBindingSetID extends UniqueID { }
