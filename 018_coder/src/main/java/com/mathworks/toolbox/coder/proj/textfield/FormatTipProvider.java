/*
 * Supplies tip content for a field; FormatTip closes the tip when this returns null.
 */
package com.mathworks.toolbox.coder.proj.textfield;

public interface FormatTipProvider {

    FormatTipContent getTipComponent(final FormattedTextField text);

}
