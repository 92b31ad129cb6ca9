/*
 * An M editor kit that reports the M MIME content type and is never modifiable.
 */
package com.mathworks.widgets.text.mcode;

public final class DefaultMKit extends MKit
{
    public DefaultMKit()
    {
    }

    @Override
    public String getContentType()
    {
        return MLanguage.M_MIME_TYPE;
    }

    @Override
    public boolean isModifiable()
    {
        return false;
    }
}
