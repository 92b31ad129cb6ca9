package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An element which provides a focal point for updates to the content of the screen. Subcomponents can register
 * themselves as the 'current view' provided by this component to replace the previous view.
 */
public class SwitchableView implements DisposableComponent {

    private final JPanel fRoot;
    private volatile DisposableComponent fCurrentView = null;

    /**
     * Constructs a new SwitchableView to hold child views.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public SwitchableView() {
        fRoot = new MJPanel(new BorderLayout());
    }

    /**
     * Sets the view to be displayed for this component.
     * Disposes of the current view, if any.
     * @param component view to be displayed by this component
     */
    public void setCurrentView(final DisposableComponent component) {
        // The component must not be null. The old view has already been removed by the time it is
        // used.
        fRoot.removeAll();

        final Disposable prevView = fCurrentView;
        fCurrentView = component;

        fRoot.add(fCurrentView.getComponent(), BorderLayout.CENTER);
        fRoot.revalidate();

        // Dispose last, after the new view is in place.
        if (prevView != null)
            prevView.dispose();
    }

    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // Only the current view needs disposing; earlier views were disposed when they were
        // replaced.
        if (fCurrentView != null)
            fCurrentView.dispose();
    }
}
