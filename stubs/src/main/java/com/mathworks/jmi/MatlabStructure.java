// Stands in for the host's marker interface: the host's bridge hands an object of a class
// implementing it to the engine as a structure, one field per public field of the object.
package com.mathworks.jmi;

public interface MatlabStructure {
}
