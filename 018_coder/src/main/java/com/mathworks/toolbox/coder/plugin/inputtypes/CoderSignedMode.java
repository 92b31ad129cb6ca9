/*
 * Wraps NumericTypePanel.SignedMode and forwards syntax, display and toString output to the
 * wrapped constant; DataTypeFactory resolves signedness strings against these constants.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.fixedpoint.NumericTypePanel;
import com.mathworks.toolbox.fixedpoint.SyntaxEnum;

/**
 * (Internal)
 */
enum CoderSignedMode implements SyntaxEnum
{
    SIGNED(NumericTypePanel.SignedMode.SIGNED),
    UNSIGNED(NumericTypePanel.SignedMode.UNSIGNED);

    private final NumericTypePanel.SignedMode fSignedMode;

    private CoderSignedMode(NumericTypePanel.SignedMode signedMode)
    {
        fSignedMode = signedMode;
    }

    @Override
    public String toSyntaxString()
    {
        return fSignedMode.toSyntaxString();
    }

    public String toDisplayString()
    {
        return fSignedMode.toDisplayString();
    }

    @Override
    public String toString()
    {
        return fSignedMode.toString();
    }
}
