/*
 * Access levels a property get or set method can declare as required.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

public enum PropertyAccessLevel {
    ANY,
    OWNER,
    ADMIN,
}
