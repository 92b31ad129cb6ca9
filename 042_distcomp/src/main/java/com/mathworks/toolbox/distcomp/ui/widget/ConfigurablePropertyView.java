/*
 * Base Swing view that edits one configurable property and keeps its editing component in step
 * with it, redrawing through updateUI whenever the property fires a change. When the property has
 * a default string, the component is wrapped in an overlay whose greyed label appears only while
 * the value is the default and the component lacks focus, and a label naming the default is added
 * as another line. Mouse events on that overlay label are passed on to the component underneath.
 * destroy must be called to detach the listeners this view registers on the property.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class ConfigurablePropertyView extends StyleGuideRelatedPanel implements
        PropertyChangeListener, Destroyable {

    /**
     * Model being edited; this view registers itself, and possibly the overlay listener, on it, so
     * destroy must undo both.
     */
    private Property fProperty;

    /**
     * The editing component itself, not the overlay wrapper; under the one-argument constructor it
     * stays null until addUseDefaultOverlayDecorator runs, so getActualComponent and the overlay
     * helpers depend on that call.
     */
    private JComponent fComponent;

    /**
     * Non-null only after an overlay was built; destroy uses it to know whether a second listener
     * must be removed.
     */
    private PropertyChangeListener fOverlayListener;

    final protected static ResourceBundle sRes = ResourceBundle
        .getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui"); //$NON-NLS-1$

    /**
     * Zero on every side except left, where -5 adjusts the WEST-anchored overlay label's placement
     * by five pixels.
     */
    private static final Insets OVERLAY_INSETS = new Insets(0, -5, 0, 0);

    /**
     * The form the views build on: the view adds its component (through
     * addUseDefaultOverlayDecorator) and the default value decorator itself, and shows the
     * property's value once its fields are set.
     */
    public ConfigurablePropertyView(final Property property) {
        // Checked only when assertions are enabled; otherwise a non-configurable property is
        // accepted.
        assert property.getPropertyInfo().isConfigurable() : "The property is not configurable."; //$NON-NLS-1$
        fProperty = property;
        fProperty.addPropertyChangeListener(this);
    }

    public ConfigurablePropertyView(final Property property, final JComponent component,
            String name, boolean useDefaultDecorator) {
        assert property.getPropertyInfo().isConfigurable() : "The property is not configurable."; //$NON-NLS-1$

        fProperty = property;
        fComponent = component;

        // adds the useDefaultDecorator
        JComponent finalComponent;
        if (useDefaultDecorator) {
            finalComponent = addUseDefaultOverlayDecorator(component, name);
        } else {
            finalComponent = fComponent;
        }

        // Show the current value before listening, so the component is filled even if the property
        // never changes.
        updateUI(fProperty.getValue());
        fProperty.addPropertyChangeListener(this);

        // adds the component with the useDefaultDecorator
        addLine(finalComponent, 8);
        // adds the default value decorator
        if (fProperty.getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }

        // Override the name of the component
        fComponent.setName(name);
    }

    /**
     * Called from the constructor with the current value and, through propertyChange, with each
     * event's new value; subclasses show that value in their component.
     */
    public abstract void updateUI(final Object newValue);

    abstract void commitEdit();

    final public Property getProperty() {
        return fProperty;
    }

    protected JComponent getActualComponent() {
        return fComponent;
    }

    protected JComponent createDefaultValueDecorator() {
            // The bundle pattern takes the default string as argument {0}; with a pattern such as
            // "Default: {0}" and a default of "4" the label reads "Default: 4".
            MJLabel defaultValueLabel = new MJLabel(MessageFormat.format(
                sRes.getString("configurableview.decorator.defaultlabel"), getProperty() //$NON-NLS-1$
                    .getPropertyInfo().getDefaultString()));
            return defaultValueLabel;
    }

    protected JComponent addUseDefaultOverlayDecorator(final JComponent component, final String name) {
        fComponent = component;
        final JComponent finalComponent;
        // Without a default string there is nothing to overlay, so the bare component is returned
        // and no listeners are added.
        if (fProperty.getPropertyInfo().hasDefaultString()) {

            final MJLabel overlayLabel = new MJLabel(
                ConfigurablePropertyView.sRes.getString("configurableview.common.usedefaultlabel")); //$NON-NLS-1$

            // Manually set the color of the foreground
            Color disabledColor = UIDefaultsLookup.getColor("Label.disabledForeground"); //$NON-NLS-1$
            // Fallback for a look and feel that defines no Label.disabledForeground.
            if (disabledColor == null) {
                disabledColor = Color.GRAY;
            }
            overlayLabel.setForeground(disabledColor);

            // Override the name of the overlay label
            overlayLabel.setName(name + ".OverlayableLabel"); //$NON-NLS-1$

            final DefaultOverlayable overlayable = new DefaultOverlayable(fComponent, overlayLabel,
                    SwingConstants.WEST);
            overlayable.setOpaque(false);

            overlayable.setOverlayLocationInsets(OVERLAY_INSETS);

            // Gaining focus hides the hint while the user edits; losing focus re-evaluates whether
            // the value is still the default.
            fComponent.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent event) {
                    updateOverlayVisibility(overlayable);
                }

                public void focusLost(FocusEvent event) {
                    updateOverlayVisibility(overlayable);
                }
            });

            // Propagate any mouse events from the label back to the component.
            overlayLabel.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent event) {
                    redispatchMouseEvent(event);
                }

                public void mousePressed(MouseEvent event) {
                    redispatchMouseEvent(event);
                }

                public void mouseReleased(MouseEvent event) {
                    redispatchMouseEvent(event);
                }

                public void mouseEntered(MouseEvent event) {
                    redispatchMouseEvent(event);
                }

                public void mouseExited(MouseEvent event) {
                    redispatchMouseEvent(event);
                }
            });

            // Kept in a field, separate from the view's own listener, so destroy can remove it; it
            // re-checks the overlay whenever the property changes.
            fOverlayListener = new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent evt) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {

                        public void run() {
                            updateOverlayVisibility(overlayable);
                        }

                    });
                }
            };
            fProperty.addPropertyChangeListener(fOverlayListener);
            // Sets the initial visibility, since no focus or property event has fired yet.
            updateOverlayVisibility(overlayable);
            finalComponent = overlayable;
        } else {
            finalComponent = fComponent;
        }
        return finalComponent;
    }

    private void redispatchMouseEvent(MouseEvent e) {
        // The new event targets fComponent, with the label's coordinates converted to its space.
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fComponent);
        // Keeps the original time, modifiers, click count and popup flag so the component reacts
        // as if it had been clicked directly.
        fComponent.dispatchEvent(new MouseEvent(fComponent, e.getID(), e.getWhen(),
            e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger()));
    }

    private void updateOverlayVisibility(final DefaultOverlayable overlayable) {
        // Focus wins: while the component is focused the hint stays hidden even for a default
        // value; otherwise it shows exactly when the property reports its default.
        if (fComponent.hasFocus()) {
            overlayable.setOverlayVisible(false);
        } else {
            overlayable.setOverlayVisible(fProperty.isDefaultValue());
        }
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        // Read the value now, on the notifying thread, so the Runnable uses this event's value
        // even if it runs later.
        final Object newValue = evt.getNewValue();
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                updateUI(newValue);
            }
        });
    }

    /**
     * Removes this view's listener and the overlay listener added in
     * addUseDefaultOverlayDecorator.
     */
    public void destroy() {
        fProperty.removePropertyChangeListener(this);
        // Null when the property has no default string or no overlay was built.
        if (fOverlayListener != null) {
            fProperty.removePropertyChangeListener(fOverlayListener);
        }
    }
}
