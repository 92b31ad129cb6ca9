package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The class provides a dynamically switchable view, which allows you
 * to switch between Swing components as needed. 
 * 
 */
public class SwitchableView implements DisposableComponent
{
    
    private final JPanel fRoot;
    private volatile DisposableComponent fCurrentView = null;
    
    /**
     * Constructor of SwitchableView
     */
	@ThreadCheck(access = OnlyEDT.class)
    public SwitchableView()
    {
        fRoot = new MJPanel(new BorderLayout());
    }    
    
    /**
     * Use this method to switch between components.
     * @param view A new component to change to
     */
    public void setCurrentView(DisposableComponent view)
    {
        // Remember the old component
        fRoot.removeAll();
        // The old view is captured here but disposed only after the new one is added and laid out,
        // so the panel never shows a disposed component.
        DisposableComponent previousView = fCurrentView;
        
        // Set the new component
        fCurrentView = view;
        // A null view throws here, after the panel has already been emptied and fCurrentView
        // cleared.
        fRoot.add(fCurrentView.getComponent(), BorderLayout.CENTER);
        fRoot.revalidate();       

        // Destroy the old component
        if (previousView != null)
        {
            previousView.dispose();
        }
    }
    
    /**
     * Use this method to switch between components.
     * @param component A new component to change to
     */
    public void setCurrentView(final JComponent component)
    {
        // Wrap the non-disposable component in a disposable component
        setCurrentView(new DisposableComponent()
        {
            @Override
            public void dispose()
            {
                // Do nothing
            }
            
            @Override
            public JComponent getComponent()
            {
                // The wrapper's dispose does nothing, so the component's lifetime stays with the
                // caller.
                return component;
            }
        });
    }
    
	@Override
	@ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent()
    {
        return fRoot;
    }
    
    @Override
    public void dispose()
    {
        if (fCurrentView != null)
        {
            // Only the current view is disposed here; earlier views were disposed when they were
            // replaced.
            fCurrentView.dispose();
        }
    }
}
