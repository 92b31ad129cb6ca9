/*
 * Single callback by which a view is asked to reload its displayed data.
 */
package com.mathworks.mlwidgets.array;

public interface UpdatableData
{
    void updateData();
}
