package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * A view that hands out its Swing component and releases its resources when disposed.
 */
public interface DisposableComponent extends ComponentBuilder, Disposable {
    JComponent getComponent();
}
