package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.PopupFactory;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A glass pane that "light boxes" around a component
 */
@SuppressWarnings("serial")
public class LightBoxGlassPane extends JComponent {

    // Background colour of the transparent glass pane. 50% opaque black.
    private static final Color BACKGROUND_COLOR = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 128);

    /**
     * The only component left undimmed. Events are forwarded only to it and its descendants.
     */
    private JComponent fComponent;
    /**
     * Set on press to the deepest non-button descendant of fComponent under the pointer, and null
     * otherwise. While set, it receives moves, drags and the release.
     */
    private Component fMousePressedComponent;

    // Stores the original value of the PopupFactory.forceHeavyWeightPopupKey property.
    // It is stored here so it can reset after the popup event is dispatched.
    private Boolean fOriginalForceHeavyWeightPopupKey;

    /**
     * Constructor
     */
    @SuppressWarnings("unchecked")
	public LightBoxGlassPane(final JComponent component) {
        super();

        // This call is required to ensure that JPopupMenus will be instantiated as
        // heavyweight components. If they are not heavyweight, then they will be underneath
        // the glass pane
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        fComponent = component;
        setOpaque(false);
        setBackground(BACKGROUND_COLOR);
        
        // Clicks, enters and exits go only to whatever descendant of fComponent lies under the
        // pointer.
        addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent event) {
				redispatchMouseEvent(event);
			}

			public void mousePressed(MouseEvent event) {
				updateMousePressedComponent(event);
				redispatchMouseEvent(event);
			}

			public void mouseReleased(MouseEvent event) {
				// The release goes to the pressed component first. The reset then clears it and
				// restores any combo box key, and only after that is the release sent to the
				// component under the pointer.
				redispatchEventToPressedComponent(event);
				resetMousePressedComponent();
				redispatchMouseEvent(event);
			}

			public void mouseEntered(MouseEvent event) {
				redispatchMouseEvent(event);
			}

			public void mouseExited(MouseEvent event) {
				redispatchMouseEvent(event);
			}
		});

        addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent event) {
				// Moves are forwarded only while a pressed component is held, so after a release
				// they are dropped.
				redispatchEventToPressedComponent(event);
			}

			public void mouseDragged(MouseEvent event) {
				redispatchEventToPressedComponent(event);
			}
		});
    }

    /**
     * Resets the component that the mouse was pressed on (ie null) and sets the
     * force heavy weight popup key back to it's original value.
     */
    private void resetMousePressedComponent() {
        resetForceHeavyWeightPopupKey();
        fMousePressedComponent = null;
    }

    /**
     * Stores the deepest component that the mouse was pressed on.
     * 
     * @param event
     *            The mouse pressed event.
     */
    private void updateMousePressedComponent(MouseEvent event) {
        // Resetting first restores the key of a combo box whose press never saw a release, before
        // a new original value is stored.
        resetMousePressedComponent();
        Point pt = SwingUtilities.convertPoint(LightBoxGlassPane.this, event.getPoint(), getContentPane());
        if (contains(pt)) {
            Component clickedComponent = SwingUtilities.getDeepestComponentAt(getContentPane(), pt.x, pt.y);
            // Buttons are left out, so they get events only through redispatchMouseEvent and never
            // receive moves or drags.
            if (clickedComponent != null && SwingUtilities.isDescendingFrom(clickedComponent, fComponent) && !(clickedComponent instanceof JButton)) {
                fMousePressedComponent = clickedComponent;
                updateForceHeavyWeightPopupKey();
            }
        }
    }

    /**
     * We don't want pop-ups to be light weight components since when they are
     * they get drawn under the glass pane. We use {<code>PopupFactory.forceHeavyWeightPopupKey</code>}
     * since setDefaultLightWeightPopupEnabled doesn't work for combo-boxes.
     * We need to store the original value for the heavy weight popup key property 
     * since it needs to get reset when the mouse is released.
     */
    private void updateForceHeavyWeightPopupKey() {
        if (fMousePressedComponent instanceof JComboBox) {
            try {
                // The key is read reflectively from a non-public field. If the lookup fails, the
                // warning is logged and the combo box keeps its current popup setting.
                Field forceHeavyWeightPopupKeyField = PopupFactory.class.getDeclaredField("forceHeavyWeightPopupKey");//$NON-NLS-1$
                forceHeavyWeightPopupKeyField.setAccessible(true);
                // This may be null if the property was never set. Restoring null through
                // putClientProperty then removes the property.
                fOriginalForceHeavyWeightPopupKey = (Boolean)((JComponent)fMousePressedComponent).getClientProperty(forceHeavyWeightPopupKeyField.get(null));
                ((JComponent)fMousePressedComponent).putClientProperty(forceHeavyWeightPopupKeyField.get(null), true);
            } catch (NoSuchFieldException e) {
                PackageInfo.LOGGER.log(DistcompLevel.WARNING,"Could not force the pop-up to a heavy weight component", e);//$NON-NLS-1$
            } catch (IllegalAccessException e) {
                PackageInfo.LOGGER.log(DistcompLevel.WARNING,"Could not force the pop-up to a heavy weight component", e);//$NON-NLS-1$
            }
        }
    }

    /**
     * Resets the force heavy weight popup key property to the value that it was initially.
     */
    private void resetForceHeavyWeightPopupKey() {
        if (fMousePressedComponent instanceof JComboBox) {
            try {
                Field forceHeavyWeightPopupKeyField = PopupFactory.class.getDeclaredField("forceHeavyWeightPopupKey");//$NON-NLS-1$
                forceHeavyWeightPopupKeyField.setAccessible(true);
                ((JComponent)fMousePressedComponent).putClientProperty(forceHeavyWeightPopupKeyField.get(null), fOriginalForceHeavyWeightPopupKey);
            } catch (NoSuchFieldException e) {
                PackageInfo.LOGGER.log(DistcompLevel.WARNING,"Could not restore the pop-up", e);//$NON-NLS-1$
            } catch (IllegalAccessException e) {
                PackageInfo.LOGGER.log(DistcompLevel.WARNING,"Could not restore the pop-up", e);//$NON-NLS-1$
            }
        }
    }

    /**
     * If the mouse was originally pressed inside the light weight window and
     * the current event is inside the content pane, then we re-dispatch the
     * event to the component that the mouse was pressed on.
     */
    private void redispatchEventToPressedComponent(MouseEvent e) {
        Point glassPanePoint = e.getPoint();
        Point containerPoint = SwingUtilities.convertPoint(LightBoxGlassPane.this, glassPanePoint, getContentPane());
        if (contains(containerPoint)) {
            if (fMousePressedComponent != null) {
                Point componentPoint = SwingUtilities.convertPoint(LightBoxGlassPane.this, glassPanePoint, fMousePressedComponent);
                // A fresh event is built whose source is the pressed component and whose point is
                // in that component's coordinates.
                fMousePressedComponent.dispatchEvent(new MouseEvent(fMousePressedComponent, e.getID(), e.getWhen(), e.getModifiers(), componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger()));
            }
        }
    }

    /**
     * We need to forward events to components underneath the light box glass
     * pane If we are not in the light box then the glass pane will steal all
     * the events.
     */
    private void redispatchMouseEvent(MouseEvent e) {
        Point glassPanePoint = e.getPoint();
        Point containerPoint = SwingUtilities.convertPoint(LightBoxGlassPane.this, glassPanePoint, getContentPane());
        if (contains(containerPoint)) {
            Component component = SwingUtilities.getDeepestComponentAt(getContentPane(), containerPoint.x, containerPoint.y);
            if (component != null && SwingUtilities.isDescendingFrom(component, fComponent)) {
                Point componentPoint = SwingUtilities.convertPoint(LightBoxGlassPane.this, glassPanePoint, component);
                component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(), componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger()));
            }
        }
    }

    /**
     * Paint the component, but make it appear greyed out
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Everything except fComponent's rectangle is filled with the half-opaque background, so
        // only fComponent appears undimmed.
        @SuppressWarnings("unchecked")
        final Rectangle[] difference = SwingUtilities.computeDifference(new Rectangle(0, 0, getSize().width, getSize().height), getVisibleRectangle(fComponent));
        g.setColor(getBackground());
        for (Rectangle rectangle : difference) {
            g.fillRect((int) rectangle.getX(), (int) rectangle.getY(), (int) rectangle.getWidth(), (int) rectangle.getHeight());
        }
    }

    private Rectangle getVisibleRectangle(final JComponent component) {
        // getLocationOnScreen throws IllegalComponentStateException unless fComponent is showing,
        // so painting requires it to be on screen.
        Point location = component.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(location, this);
        return new Rectangle((int) location.getX(), (int) location.getY(), component.getWidth(), component.getHeight());
    }

    /**
     * Only JFrame and JDialog parents are supported. Any other window trips the assertion, or
     * returns null when assertions are off.
     */
    private Component getContentPane() {
        Container contentPane = null;
        Window parentWindow = SwingUtilities.windowForComponent(this);
        if (parentWindow instanceof JFrame || parentWindow instanceof JDialog) {
            contentPane = ((RootPaneContainer) parentWindow).getContentPane();
        } else {
            assert false : "Unknown window"; //$NON-NLS-1$
        }
        return contentPane;
    }

}
