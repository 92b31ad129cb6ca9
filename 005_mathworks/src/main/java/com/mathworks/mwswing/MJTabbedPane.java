/*
 * Extends JTabbedPane in three ways: it can attach threading-check listeners at construction, it
 * corrects the UI's focus index after a tab is removed, and it filters client mouse listeners so
 * they only hear events over tabs. addTabListener wraps each client listener in a TabMouseListener
 * and stores it in fTabListenerTable under the client. The wrapper is attached either to the pane
 * itself or to the view inside each JViewport child that is not a tab's component.
 * removeTabListener and setTabLayoutPolicy detach and reattach wrappers by the same rule. The
 * wrapper asks indexFromMouse whether the pointer is over a tab, and that method converts view
 * coordinates into pane coordinates when needed.
 */
package com.mathworks.mwswing;

import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * MJTabbedPane is a JTabbedPane with optional threading safety listeners
 * and support for mouse listeners that only receive events over tabs.
 */
public class MJTabbedPane extends javax.swing.JTabbedPane {

    /**
     * Maps each client listener given to addTabListener to its TabMouseListener wrapper, so that
     * the same wrapper can be found to detach it on removal or on a layout policy change; both
     * constructors create it before any listener can be added.
     */
    Hashtable fTabListenerTable;
    
    /**
     * Create a tabbed pane with safety listeners attached.
     */
    public MJTabbedPane() {
        fTabListenerTable = new Hashtable();
        addSafetyListeners();
    }
    /**
     * Create a tabbed pane with safety listeners attached.
     */
    public MJTabbedPane(int tabPlacement) {
        super(tabPlacement);
        fTabListenerTable = new Hashtable();
        addSafetyListeners();
    }
    private void addSafetyListeners() {
        // When MJUtilities.threadingChecksEnabled() returns false, no safety listeners are
        // attached.
        if ( MJUtilities.threadingChecksEnabled()) {
            addChangeListener( new ChangeSafetyListener(this));
            addPropertyChangeListener( new PropertySafetyListener(this));
        }
    }
     /**
     * Identical to the superclass, but afterwards resets the UI's focus
     * index to the selected tab if it is out of range.
     */
    public void removeTabAt(int tabIndex) {
        super.removeTabAt(tabIndex);

        // Only when PlatformInfo.getVersion() returns 6 and the UI is a BasicTabbedPaneUI, the
        // UI's focusIndex field is read by reflection. If that index is negative or at or past the
        // new tab count, it is set to the selected index; for example, focus on tab 3 after
        // removing down to 3 tabs becomes the selected index.
        if ( PlatformInfo.getVersion() == 6) {
            TabbedPaneUI ui = getUI();
            if ( ui instanceof BasicTabbedPaneUI) {
                Field focusIndex = findDeclaredField(ui.getClass(), "focusIndex");
                if ( focusIndex != null) {
                    // If reading or writing the field throws IllegalAccessException, the focus
                    // index is left unchanged.
                    focusIndex.setAccessible(true);
                    int theFocusIndex;
                    try {
                        theFocusIndex = focusIndex.getInt(ui);
                        if ( theFocusIndex < 0 || theFocusIndex >= getTabCount() )
                            focusIndex.setInt(ui, getSelectedIndex());
                    } catch (IllegalAccessException e) {
                    }
                }   // end of focusIndex != null block
            }   // end of ui instanceof BasicTabbedPaneUI block
        }   // end of version 6 block
    }   // end of removeTabAt()
    /**
     * Starts at aClass and walks up the superclass chain, returning the first declared field with
     * that name, or null once the chain ends. Any exception from getDeclaredField moves the search
     * to the superclass, so a UI subclass still finds a field declared in an ancestor.
     */
    private static Field findDeclaredField( Class aClass, String name) {
        if ( aClass == null)
            return null;
        try {
            return aClass.getDeclaredField(name);
        } catch (Exception e) {
            return findDeclaredField(aClass.getSuperclass(), name);
        }
    }


	// The listener must also implement MouseMotionListener.
	public void addTabListener( MouseListener l) {
        // The TabMouseListener constructor casts the listener to MouseMotionListener, so a
        // listener that is not one fails there with a ClassCastException.
        Assert._assert( l instanceof MouseMotionListener);
        TabMouseListener mouseLis = new TabMouseListener(l);
        // Adding the same listener again replaces its table entry with the new wrapper.
        fTabListenerTable.put( l, mouseLis);
        attachTabListener( mouseLis);
    }
    private void attachTabListener( TabMouseListener l) {
		// In wrap layout, on Macintosh, or when getVersion() is not 5, the wrapper is put on the
		// pane through MJUtilities.addFirstMouseListener. Otherwise the layout is scroll layout,
		// and the listener goes on the view of each JViewport child that is not a tab's component;
		// events from there carry view coordinates, which indexFromMouse corrects.
		if (getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT || PlatformInfo.isMacintosh() || PlatformInfo.getVersion() != 5) {
			MJUtilities.addFirstMouseListener( this, l);
			addMouseMotionListener( l);
		} else {
			int tabCount = getComponentCount();
			for ( int i = 0; i < tabCount; i++) {
				Component comp = getComponent(i);
				if ( comp instanceof JViewport && indexOfComponent( comp) == -1) {
					Component inner = ((JViewport)comp).getView();
					MJUtilities.addFirstMouseListener( inner, l);
					inner.addMouseMotionListener( l);
				}	
			}	
		}
	}
	public void removeTabListener( MouseListener l) {
		TabMouseListener mouseLis = (TabMouseListener)fTabListenerTable.remove( l);
        if ( mouseLis != null)
            detachTabListener( mouseLis);
	}
	private void detachTabListener( TabMouseListener l) {
		// Uses the same condition as attachTabListener, so it must run under the layout policy in
		// force when the wrapper was attached; this is why setTabLayoutPolicy detaches before it
		// changes the policy.
		if (getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT || PlatformInfo.isMacintosh() || PlatformInfo.getVersion() != 5) {
			removeMouseListener( l);
			removeMouseMotionListener( l);
		} else {
			int tabCount = getComponentCount();
			for ( int i = 0; i < tabCount; i++) {
				Component comp = getComponent(i);
				if ( comp instanceof JViewport && indexOfComponent( comp) == -1) {
					Component inner = ((JViewport)comp).getView();
					inner.removeMouseListener( l);
					inner.removeMouseMotionListener( l);
				}	
			}	
		}	
	}


	/**
	 * Because the attach target depends on the policy, every wrapper is detached under the old
	 * policy, the policy is changed, and then every wrapper is reattached. Nothing happens when
	 * the policy is unchanged, and the step is skipped on Macintosh, where the target is the pane
	 * under either policy.
	 */
	public void setTabLayoutPolicy( int policy) {
		if ( policy != getTabLayoutPolicy()) {
            Collection mouseLisCol = fTabListenerTable.values();
			if ( mouseLisCol.size() > 0 && ! PlatformInfo.isMacintosh()) {
                java.util.Iterator iter = mouseLisCol.iterator();
                while (iter.hasNext()) {
                    detachTabListener((TabMouseListener)iter.next());
                }
            }
				
			super.setTabLayoutPolicy(policy);
			
			if ( mouseLisCol.size() > 0 && ! PlatformInfo.isMacintosh()) {
                java.util.Iterator iter = mouseLisCol.iterator();
                while (iter.hasNext()) {
                    attachTabListener((TabMouseListener)iter.next());
                }
            }
		}
	}
/**
 * Convenience Function: Find the tab under the given point.
 */
public int indexAtLocation(Point location) {
	return indexAtLocation( location.x, location.y);
}
public int indexFromMouse( MouseEvent event) {
	// Events whose source is the pane already carry pane coordinates. Otherwise the source is a
	// viewport's view, so the viewport's position is added; for example, x=10 in a viewport at x=5
	// becomes pane x=15.
	if (getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT || (event.getComponent() instanceof JTabbedPane)) {
		return indexAtLocation( event.getX(), event.getY());
	} else {
		Component parent = event.getComponent().getParent(); // consult the viewport
		return indexAtLocation( event.getX() + parent.getX(), event.getY() + parent.getY());
	}
}

/**
 * Passes events to the wrapped client only when they concern a tab. Release and drag events are
 * gated on whether the press landed on a tab, so a drag that started on a tab keeps reaching the
 * client after it leaves the tabs.
 */
class TabMouseListener implements MouseListener, MouseMotionListener {
	MouseListener fListener;
	MouseMotionListener fMotionListener;
	boolean fDragStartedOnTab;
	/**
	 * Index of the tab last seen under the pointer, or -1 when there is none.
	 */
	int fOverTab;
	
	public TabMouseListener( MouseListener l) {
		fListener = l;
		fMotionListener = (MouseMotionListener)l;
	}
	
	public void mouseClicked(MouseEvent e) {
		if ( indexFromMouse( e) != -1) {
			fListener.mouseClicked(e);
		}
	}
	public void mousePressed(MouseEvent e) {
		if ( indexFromMouse( e) == -1) {
			fDragStartedOnTab = false;
		} else {
			fDragStartedOnTab = true;
			fListener.mousePressed(e);
		}
	}
	public void mouseReleased(MouseEvent e) {
		if ( fDragStartedOnTab) {
			fListener.mouseReleased(e);
		}
	}
	public void mouseEntered(MouseEvent e) {
		fOverTab = indexFromMouse( e);
		if ( fOverTab != -1) {
			fListener.mouseEntered(e);
		}
	}
	
	public void mouseExited(MouseEvent e) {
		if ( fOverTab != -1) {
			fOverTab = -1;
			fListener.mouseExited(e);
		}
	}
	public void mouseMoved(MouseEvent e) {
		int overTab = indexFromMouse( e);
		// Moving between tabs, or onto or off the tabs, is reported to the client as a synthesized
		// exit and/or enter event copied from the move event. Plain moves are forwarded only while
		// the pointer stays over the same tab.
		if ( overTab != fOverTab) {
			if ( fOverTab != -1) {
				fListener.mouseExited(new MouseEvent( e.getComponent(), MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
			}
			if ( overTab != -1)
				fListener.mouseEntered(new MouseEvent( e.getComponent(), MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
			fOverTab = overTab;
		} else if ( fOverTab != -1) {
			fMotionListener.mouseMoved(e);
		}		
	}

	public void mouseDragged(MouseEvent e) {
		if ( fDragStartedOnTab) {
			fMotionListener.mouseDragged(e);
		}
	}
	
}

}
