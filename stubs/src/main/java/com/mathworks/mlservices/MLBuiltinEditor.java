package com.mathworks.mlservices;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MLBuiltinEditor (in no
 * part): the program's own editor registers itself as the built-in editor. No member of it is
 * called through this type.
 */
public interface MLBuiltinEditor {
}
