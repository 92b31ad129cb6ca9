/*
 * A disposable component that also reports a name as a String.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.cards;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

public interface CardStackElement extends DisposableComponent
{
  public String getName();
}
