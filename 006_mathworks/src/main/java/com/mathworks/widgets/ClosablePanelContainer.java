/*
 * Stacks named ClosablePanel instances top to bottom in a vertically scrolling area and lets
 * callers add, insert, remove, open, show and enable them by name. fClosablePanels holds their
 * order and is the list every lookup scans, while rebuildLayout re-adds its panels to fInnerPanel
 * in that order. Names and components must be non-null and unique among the panels. Apart from
 * addPanel, changes to Swing state requested off the event dispatch thread are queued with
 * invokeLater.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ClosablePanelContainer extends MJPanel
{
    /**
     * Ordered panel list; the display is rebuilt from it, and checkArguments keeps each name and
     * each component to one entry.
     */
    private final Vector fClosablePanels = new Vector();
    private final MJPanel fInnerPanel = new MJPanel();
    private final MJScrollPane fSp;

    public ClosablePanelContainer()
    {
        fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.Y_AXIS));

        // Don't let fInnerPanel grab all empty space.
        MJPanel spawnof = new MJPanel(new BorderLayout());
        // In the NORTH slot the box keeps its preferred height, and any space below it shows
        // spawnof's list-coloured background.
        spawnof.add(fInnerPanel, BorderLayout.NORTH);
        spawnof.setBackground(UIManager.getColor("List.background"));
        
        fSp = new MJScrollPane(spawnof);
        fSp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); 
        // Each scroll-arrow step moves the view by 10 pixels.
        fSp.getVerticalScrollBar().setUnitIncrement(10);

        setLayout(new BorderLayout());
        add(fSp, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Appends to both the list and fInnerPanel at once on the calling thread, without a rebuild,
     * unlike insertPanel.
     */
    public void addPanel(String name, String title, JComponent component)
    {
        checkArguments(name, title, component);
        ClosablePanel panel = new ClosablePanel(name, title, component);
        // A new panel takes on the container's current enabled state, so a disabled container
        // never gains an enabled panel.
        panel.setEnabled(isEnabled());
        fClosablePanels.add(panel);
        fInnerPanel.add(panel);
    }

    public void insertPanel(String name, String title, JComponent component, int position)
    {
        checkArguments(name, title, component);
        ClosablePanel panel = new ClosablePanel(name, title, component);
        panel.setEnabled(isEnabled());
        // The list changes at once, but the screen only follows after rebuildLayout; position 0
        // puts the panel first and getPanelCount() appends it, while a larger position makes
        // Vector throw.
        fClosablePanels.insertElementAt(panel, position);
        if (SwingUtilities.isEventDispatchThread())
        {
            rebuildLayout();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    rebuildLayout();
                }
            });
        }
    }

    public void removePanel(String name)
    {
        ClosablePanel panel = findPanelNamed(name);
        // An unknown or null name is ignored here, while the query and setter methods below throw
        // NoSuchElementException for it.
        if (panel == null)      return;
        fClosablePanels.remove(panel);
        if (SwingUtilities.isEventDispatchThread())
        {
            rebuildLayout();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    rebuildLayout();
                }
            });
        }
    }

    public boolean isPanelOpen(String name)
    {
        ClosablePanel panel = findPanelNamed(name);
        if (panel == null)      throw new NoSuchElementException();
        return panel.isOpen();
    }

    public void setPanelOpen(final String name, final boolean open)
    {
        final ClosablePanel panel = findPanelNamed(name);
        // The lookup happens on the calling thread, so a missing name fails at once even if the
        // change itself is queued.
        if (panel == null)      throw new NoSuchElementException();
        if (SwingUtilities.isEventDispatchThread())
        {
            panel.setOpen(open);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    panel.setOpen(open);
                }
            });
        }
    }

    public boolean isPanelVisible(String name)
    {
        ClosablePanel panel = findPanelNamed(name);
        if (panel == null)      throw new NoSuchElementException();
        // Visibility covers the whole panel, header included, while open only concerns its
        // content; a hidden panel stays in the list.
        return panel.isVisible();
    }

    public void setPanelVisible(final String name, final boolean visible)
    {
        final ClosablePanel panel = findPanelNamed(name);
        if (panel == null)      throw new NoSuchElementException();
        if (SwingUtilities.isEventDispatchThread())
        {
            panel.setVisible(visible);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    panel.setVisible(visible);
                }
            });
        }
    }

    public int getPanelCount()
    {
        // Hidden panels are counted as well.
        return fClosablePanels.size();
    }
    
    public void setEnabled(final boolean enabled)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            super.setEnabled(enabled);
            Iterator       iter = getPanelIterator();
            ClosablePanel  panel;
    
            while (iter.hasNext())
            {
                panel = (ClosablePanel)iter.next();
                panel.setEnabled(enabled);
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The qualified form reaches the inherited method, since a plain super here
                    // would refer to the anonymous Runnable's superclass.
                    ClosablePanelContainer.super.setEnabled(enabled);
                    Iterator       iter = getPanelIterator();
                    ClosablePanel  panel;
            
                    while (iter.hasNext())
                    {
                        panel = (ClosablePanel)iter.next();
                        panel.setEnabled(enabled);
                    }
                }
            });
        }
    }

    protected void rebuildLayout()
    {
        // Emptying first and re-adding every panel makes the on-screen order match the list after
        // any insert or remove.
        fInnerPanel.removeAll();
        
        // A copy taken under the list's lock, so panels added from another thread cannot break it.
        Iterator       iter = new Vector(fClosablePanels).iterator();
        ClosablePanel  panel;
        
        while(iter.hasNext())
        {
            panel = (ClosablePanel)iter.next();
            fInnerPanel.add(panel);
        }
        fInnerPanel.revalidate();
        fInnerPanel.repaint();
    }

    private Iterator getPanelIterator()
    {
        return fClosablePanels.iterator();
    }

    private ClosablePanel findPanelNamed(String name)
    {
        if (name == null)       return null;
        Iterator       iter = getPanelIterator();
        ClosablePanel  panel;

        while (iter.hasNext())
        {
            panel = (ClosablePanel)iter.next();
            // Compares against ClosablePanel's own name field with an exact, case-sensitive match
            // and returns the first hit.
            if (panel.getName().equals(name))
                return panel;
        }

        return null;
    }

    private void checkArguments(String name, String title, JComponent component)
    {
        // Rejects nulls before scanning, so the loop below never compares against a null name or
        // component.
        if (name == null || title == null || component == null)
        {
            throw new IllegalArgumentException("Null arguments not allowed.");
        }
        Iterator       iter = getPanelIterator();
        ClosablePanel  panel;
        
        while (iter.hasNext())
        {
            panel = (ClosablePanel)iter.next();
            if (panel.getName().equals(name))
                throw new IllegalArgumentException("A panel with the same name already exists.");
            // For example, adding a second panel named Files, or reusing a component already
            // shown, throws before any panel is built.
            if (panel.getComponent().equals(component))
                throw new IllegalArgumentException("A panel with the same JComponent already exists.");
        }
            
    }

}
