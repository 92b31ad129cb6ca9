/*
 * Reports a name and whether the object can be stored.
 */
package com.mathworks.toolbox.slproject.project.prefs;

public interface Storable
{
    boolean canStore();
    String getName();
}
