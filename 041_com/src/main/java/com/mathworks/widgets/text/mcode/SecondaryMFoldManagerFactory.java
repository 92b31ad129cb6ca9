/*
 * A fold manager factory whose only change from MFoldManagerFactory is reporting SECONDARY
 * priority.
 */
package com.mathworks.widgets.text.mcode;

public class SecondaryMFoldManagerFactory extends MFoldManagerFactory
{
    @Override
    protected MFoldType.Priority getPriority()
    {
        return MFoldType.Priority.SECONDARY;
    }
}
