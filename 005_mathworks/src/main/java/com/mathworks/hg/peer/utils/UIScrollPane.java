/*
 * Scroll pane whose scroll bars never take keyboard focus and which copies its enabled state and
 * mouse listeners onto both bars. Adjustment listeners go only to the two bars, never to the pane.
 * Each call acts on the bar instances present at that moment, so a remove call reaches only
 * listeners on the bars that exist then.
 */
package com.mathworks.hg.peer.utils;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.Component;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 *
 * This class overrides the 'focusable' behavior of the scroll bar. This is the class that should be 
 * used when creating a scroll pane.
 *
 */
public class UIScrollPane extends MJScrollPane
{
    public UIScrollPane()
    {
        super();
    }

    public UIScrollPane(Component view)
    {
        super(view);
    }

    public UIScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
    }

    public UIScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }

    // A vertical UI scroll bar where focusable = false
    public JScrollBar createVerticalScrollBar()
    {
        // JScrollPane calls this when it builds its bars, so the default vertical bar is also
        // non-focusable.
        return new JScrollPane.ScrollBar(JScrollBar.VERTICAL)
        {
            public boolean isFocusable()
            {
                return false;
            }
        };
    }

    // A horizontal UI scroll bar where focusable = false
    public JScrollBar createHorizontalScrollBar()
    {
        // The horizontal bar is built the same way and likewise never takes focus.
        return new JScrollPane.ScrollBar(JScrollBar.HORIZONTAL)
        {
            public boolean isFocusable()
            {
                return false;
            }
        };
    }
    
    /**
     * The pane's own state is set first and then copied to each bar.
     */
    public void setEnabled(boolean enabled)
    {
	super.setEnabled(enabled);
	
	getHorizontalScrollBar().setEnabled(enabled);
	getVerticalScrollBar().setEnabled(enabled);
    }
    
    /**
     * The same listener is registered three times, on the pane and on each bar, so clicks on the
     * bars reach it too.
     */
    public void addMouseListener(MouseListener l)
    {
        super.addMouseListener(l);
        
        getHorizontalScrollBar().addMouseListener(l);
        getVerticalScrollBar().addMouseListener(l);
    }
    
    public void removeMouseListener(MouseListener l)
    {
        super.removeMouseListener(l);
        
        getHorizontalScrollBar().removeMouseListener(l);
        getVerticalScrollBar().removeMouseListener(l);
        
    }

    /**
     * Nothing is registered on the pane itself; the listener gets events from either bar.
     */
    public void addAdjustmentListener(AdjustmentListener l)
    {
	getHorizontalScrollBar().addAdjustmentListener(l);
	getVerticalScrollBar().addAdjustmentListener(l);
    }

    public void removeAdjustmentListener(AdjustmentListener l)
    {
	getHorizontalScrollBar().removeAdjustmentListener(l);
	getVerticalScrollBar().removeAdjustmentListener(l);
    }
}
