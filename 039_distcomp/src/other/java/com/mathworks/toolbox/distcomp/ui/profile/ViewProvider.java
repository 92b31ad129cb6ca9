/*
 * Builds the Swing components that show a list of properties, either all read-only or editable
 * where allowed. The two public entry points share createPropertyViewMap, which skips hidden
 * properties and, for each remaining one, picks a read-only or an editable component. A read-only
 * component wraps a label or a text area in a StyleGuideRelatedPanel. A listener on the property
 * refreshes that text on the event dispatch thread whenever the property reports a change. An
 * editable component is chosen by the property's constraint type, and each kind gets a component
 * name made from the property name plus a suffix.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.toolbox.distcomp.ui.widget.BooleanView;
import com.mathworks.toolbox.distcomp.ui.widget.CallbackView;
import com.mathworks.toolbox.distcomp.ui.widget.ConfigurablePropertyView;
import com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants;
import com.mathworks.toolbox.distcomp.ui.widget.DynamicEnumView;
import com.mathworks.toolbox.distcomp.ui.widget.EnumView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerView;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.StringView;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ViewProvider {

    /**
     * Also used as the preferred size, so a multi-line value starts at the minimum width and at
     * the fixed scroll pane height.
     */
    private static final Dimension MIN_SCROLL_PANE_SIZE = new Dimension(DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH,
                                                                        DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_HEIGHT);

    /**
     * The width is unbounded but the height matches the minimum, so the scroll pane can stretch
     * sideways yet never grows taller.
     */
    private static final Dimension MAX_SCROLL_PANE_SIZE = new Dimension(Integer.MAX_VALUE,
                                                                        DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_HEIGHT);

    /**
     * The private constructor stops the class from being instantiated; callers reach it only
     * through its static methods.
     */
    private ViewProvider() {
    }

    /**
     * Every visible property gets a non-editable view here, even one that is configurable.
     */
    static Map<Property, JComponent> getReadView(List<? extends Property> properties) {
        return createPropertyViewMap(properties, true);
    }

    /**
     * Configurable properties get editable views, while non-configurable ones still fall back to
     * read-only views.
     */
    static Map<Property, JComponent> getEditView(List<? extends Property> properties) {
        return createPropertyViewMap(properties, false);
    }

    private static Map<Property, JComponent> createPropertyViewMap(List<? extends Property> properties,
                                                                   final boolean isReadOnly) {
        // LinkedHashMap keeps the input list's order, so views come back in the same order as the
        // properties. A property equal to an earlier one replaces that entry's view but keeps its
        // original position.
        Map<Property, JComponent> viewMap = new LinkedHashMap<Property, JComponent>();
        for (final Property property : properties) {
            if (!property.getPropertyInfo().isHidden()) {
                JComponent view;
                // For example, with isReadOnly false, a configurable property gets an editable
                // view and a non-configurable one gets a read-only view; with isReadOnly true,
                // both get read-only views.
                if (!property.getPropertyInfo().isConfigurable() || isReadOnly) {
                    // create a non-editable view
                    view = createReadOnlyComponent(property);
                } else {
                    // create an editable view
                    view = createEditComponent(property);
                }
                viewMap.put(property, view);
            }
        }
        return viewMap;
    }

    private static JComponent createReadOnlyComponent(final Property property) {
        AbstractStyleGuidePanel wrapper = new StyleGuideRelatedPanel();

        // This name is given to the label or text area itself, not to the wrapper panel.
        String labelName = property.getPropertyInfo().getName() + "ValueLabel"; //$NON-NLS-1$

        // The display string is read once here for the initial text; the listeners below fetch a
        // fresh one on each change.
        final String s = property.getDisplayString();
        JComponent component;
        // Cell string values can span several lines, so they get a scrollable text area; every
        // other type shows as a single label.
        if (property.getPropertyInfo().getConstraint().getConstraintType().equals(
                Constraint.PCTConstraint.CELLSTR)) {
            final JTextArea textArea = new MJTextArea(s);
            // The background comes from a new JPanel, so the read-only area looks like panel
            // background rather than an input field.
            textArea.setBackground(new JPanel().getBackground());
            textArea.setEditable(false);
            textArea.setName(labelName);
            JScrollPane scrollPane = new MJScrollPane(textArea);
            scrollPane.setMaximumSize(MAX_SCROLL_PANE_SIZE);
            scrollPane.setMinimumSize(MIN_SCROLL_PANE_SIZE);
            scrollPane.setPreferredSize(MIN_SCROLL_PANE_SIZE);

            property.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The value is read on whichever thread fired the event, and only the Swing
                    // update is handed to the event dispatch thread.
                    final String displayString = property.getDisplayString();
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            textArea.setText(displayString);
                        }
                    });
                }
            });

            component = scrollPane;
        } else {
            final JLabel label = new MJLabel(s);
            label.setName(labelName);
            // The width is fixed at the string view width, and the height is taken from the
            // label's preferred height for its initial text, so the layout does not shift when the
            // text changes.
            label.setMinimumSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH,
                                               (int) label.getPreferredSize().getHeight()));
            label.setPreferredSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH,
                                                 (int) label.getPreferredSize().getHeight()));
            property.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    final String value = property.getDisplayString();
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            label.setText(value);
                        }
                    });
                }
            });
            component = label;
        }

        // The wrapper, not the bare component, is what goes into the view map.
        wrapper.addLine(component);
        return wrapper;
    }

    /**
     * Each case maps one constraint type to a widget and a name suffix that reflects the widget
     * kind; STRING, DATALOCATION and NONEMPTYSTRING all map to the same StringView constructor.
     */
    private static ConfigurablePropertyView createEditComponent(Property property) {
        ConfigurablePropertyView view = null;
        switch (property.getPropertyInfo().getConstraint().getConstraintType()) {
            case STRING: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new StringView(property, name);
                break;
            }
            case HOSTNAME: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                // HOSTNAME differs from STRING only by the extra true argument passed to
                // StringView.
                view = new StringView(property, true, name);
                break;
            }
            case CELLSTR: {
                String name = property.getPropertyInfo().getName() + "TextArea"; //$NON-NLS-1$
                view = new StringVectorView(property, name);
                break;
            }
            case LOGICALSCALAR: {
                String name = property.getPropertyInfo().getName() + "Combobox"; //$NON-NLS-1$
                view = new BooleanView(property, name);
                break;
            }
            case POSITIVEINTSCALAR: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new IntegerView(property, name);
                break;
            }
            case POSITIVENONZEROFINITEINTSCALAR: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                // This case differs from POSITIVEINTSCALAR only by the two false arguments passed
                // to IntegerView.
                view = new IntegerView(property, name, false, false);
                break;
            }
            case DATALOCATION: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new StringView(property, name);
                break;
            }
            case CALLBACK: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new CallbackView(property, name);
                break;
            }
            case NONEMPTYSTRING: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new StringView(property, name);
                break;
            }
            case WORKERLIMITS: {
                String name = property.getPropertyInfo().getName() + "Textfield"; //$NON-NLS-1$
                view = new IntegerVectorView(property, name);
                break;
            }
            case ENUM: {
                String name = property.getPropertyInfo().getName() + "Combobox"; //$NON-NLS-1$
                view = new EnumView(property, name);
                break;
            }
            case VARENUM: {
                String name = property.getPropertyInfo().getName() + "Combobox"; //$NON-NLS-1$
                view = new DynamicEnumView(property, name);
                break;
            }
        }
        // The view stays null for a constraint type with no case above, and that null is what
        // createPropertyViewMap stores for the property.
        return view;
    }

}
