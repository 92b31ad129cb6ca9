package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.Serializable;

/**
 * Interface indicating that an object that implements this interface is part
 * of the Distcomp implementation (parallel computing toolbox or MATLAB distributed
 * computing server).
 */
public interface Distcomp extends Serializable {
}
