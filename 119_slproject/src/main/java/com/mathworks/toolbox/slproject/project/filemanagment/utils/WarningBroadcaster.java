/*
 * Registration contract for objects that send warnings to WarningListener instances.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

public interface WarningBroadcaster
{
    void addWarningListener(WarningListener aListener);
    void removeWarningListener(WarningListener aListener);
}
