package com.mathworks.toolbox.distcomp.mjs;

import net.jini.id.Uuid;

/**
 * A distributed computing object that is known by a unique ID.
 */
public interface Identifiable extends Distcomp {

    Uuid getID();
}
