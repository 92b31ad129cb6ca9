// Stands in for the host's marker interface: the host's bridge converts the Java strings that
// objects of a class implementing it return into the host's own character arrays.
package com.mathworks.jmi;

public interface AutoConvertStringToMatlabChar {
}
