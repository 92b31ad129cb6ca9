/*
 * Builds Swing components that show or edit a list of profile properties, returned in a map keyed
 * by property in list order. Both public entry points go through createPropertyViewMap, which
 * skips hidden properties and chooses, per property, between an editor view and a read-only
 * display. Read-only displays wrap a text area, table or label in a style-guide panel and register
 * a property change listener that refreshes the display on the event dispatch thread. Editors are
 * chosen by the property's constraint type, and each is named from the property name plus a widget
 * suffix.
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
import com.mathworks.toolbox.distcomp.ui.widget.DataLocationView;
import com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants;
import com.mathworks.toolbox.distcomp.ui.widget.DynamicEnumView;
import com.mathworks.toolbox.distcomp.ui.widget.EnumView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerView;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.StringView;
import com.mathworks.toolbox.distcomp.ui.widget.TableView;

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
   * Minimum and preferred size of the read-only CELLSTR scroll pane; it shares its height with the
   * maximum size, so the pane keeps one fixed height.
   */
  private static final Dimension MIN_SCROLL_PANE_SIZE =
      new Dimension(DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH,
                    DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_HEIGHT);

  /**
   * Width is unbounded so the pane can stretch across the layout, while the height stays the same
   * as the minimum.
   */
  private static final Dimension MAX_SCROLL_PANE_SIZE =
      new Dimension(Integer.MAX_VALUE,
                    DimensionConstants.STRINGVECTORVIEW_SCROLL_PANE_HEIGHT);

  private ViewProvider() {
    // empty private constructor to prevent construction of this utility class
  }

  /**
   * Every visible property gets a read-only display here, even a configurable one.
   */
  static Map<Property, JComponent> getReadView(final List<? extends Property> properties) {
    return createPropertyViewMap(properties, true);
  }

  /**
   * Only configurable properties get editors; visible non-configurable ones still get read-only
   * displays.
   */
  static Map<Property, JComponent> getEditView(final List<? extends Property> properties) {
    return createPropertyViewMap(properties, false);
  }

  private static Map<Property, JComponent> createPropertyViewMap(
      final List<? extends Property> properties, final boolean readOnly) {

    // Insertion order is kept so the caller can lay out components in list order; a property equal
    // to an earlier one replaces that entry's component but keeps its original position.
    final Map<Property, JComponent> propertyComponentMap = new LinkedHashMap<Property, JComponent>();

    for (final Property property : properties) {
      // Hidden properties get no entry at all, so an empty or all-hidden list yields an empty map.
      if (!property.getPropertyInfo().isHidden()) {
        final JComponent propertyComponent;
        // A configurable property gets an editor only when readOnly is false; with readOnly true
        // it falls through to the read-only display like any other.
        if (property.getPropertyInfo().isConfigurable() && !readOnly) {
          propertyComponent = createEditComponent(property);
        } else {
          propertyComponent = createReadOnlyComponent(property);
        }
        propertyComponentMap.put(property, propertyComponent);
      }
    }

    return propertyComponentMap;
  }

  /**
   * Picks a display from the constraint type (multi-line text, table, or single label), hooks it
   * to the property's changes, and returns it inside a one-line panel.
   */
  private static JComponent createReadOnlyComponent(final Property property) {
    final AbstractStyleGuidePanel panel = new StyleGuideRelatedPanel();
    JComponent component;
    // A property named "Name" gives "NameValueLabel"; the same name is set on the text area or
    // label, or handed to the table view.
    final String componentName = property.getPropertyInfo().getName() + "ValueLabel";
    final String displayString = property.getDisplayString();

    if (property.getPropertyInfo().getConstraint().getConstraintType().equals(
        Constraint.PCTConstraint.CELLSTR)) {

      final JTextArea textArea = new MJTextArea(displayString);
      // The background is copied from a fresh JPanel so the non-editable text area blends into the
      // panel instead of looking like an input field.
      textArea.setBackground(new JPanel().getBackground());
      textArea.setEditable(false);
      textArea.setName(componentName);
      final JScrollPane pane = new MJScrollPane(textArea);
      pane.setMaximumSize(MAX_SCROLL_PANE_SIZE);
      pane.setMinimumSize(MIN_SCROLL_PANE_SIZE);
      pane.setPreferredSize(MIN_SCROLL_PANE_SIZE);
      component = pane;

      // add callback to the property to update its value when changed
      // tied to this particular textArea
      property.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {

          // The display string is read on whatever thread fires the change; only the setText call
          // is posted to the event dispatch thread, where Swing components must be updated.
          final String text = property.getDisplayString();

          MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
              textArea.setText(text);
            }
          });
        }
      });

    } else if (property.getPropertyInfo().getConstraint().getConstraintType().equals(
        Constraint.PCTConstraint.ADDITIONALPROPERTIES) ||
               property.getPropertyInfo().getConstraint().getConstraintType().equals(
                   Constraint.PCTConstraint.SPARKPROPERTIES)) {

      // Both table constraint types share this display.
      final TableView tableView = new TableView(property, componentName, false); //not editable
      component = tableView;

      // add callback to the property to update its value when changed
      // tied to the table
      property.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {

          MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
              // The table is refreshed from the event's new value, not from the property's display
              // string as the other branches do.
              tableView.updateUI(evt.getNewValue());
            }
          });
        }
      });

    } else {

      final JLabel jLabel = new MJLabel(displayString);
      jLabel.setToolTipText(displayString);
      jLabel.setName(componentName);
      // Minimum, preferred and maximum width are all pinned to one constant, with the height taken
      // from the label's own preferred height, so text wider than this can be clipped and the
      // tooltip carries the full string.
      jLabel.setMinimumSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH,
                                          (int)jLabel.getPreferredSize().getHeight()));
      jLabel.setPreferredSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH,
                                            (int)jLabel.getPreferredSize().getHeight()));
      jLabel.setMaximumSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH,
                                          (int)jLabel.getPreferredSize().getHeight()));
      component = jLabel;

      // add callback to the property to update its value when changed
      // tied to this particular label
      property.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
          final String text = property.getDisplayString();
          MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
              // The tooltip is updated together with the text so it keeps showing the full current
              // value.
              jLabel.setText(text);
              jLabel.setToolTipText(text);
            }
          });
        }
      });
    }

    // Whatever the branch, the returned map value is this panel, not the label, table or scroll
    // pane itself.
    panel.addLine(component);

    return panel;
  }

  /**
   * Maps the constraint type to its editor and names the widget from the property name, for
   * example "Port" with a STRING constraint becomes "PortTextfield".
   */
  private static ConfigurablePropertyView createEditComponent(final Property property) {
    // A constraint type with no case below leaves this null, and that null is what goes into the
    // map.
    ConfigurablePropertyView propertyView = null;
    //This is the name of the property, such as "Name", "Description" etc
    final String name = property.getPropertyInfo().getName();

    switch (property.getPropertyInfo().getConstraint().getConstraintType()) {
      case STRING:
        final String textFieldNameString = name + "Textfield";
        propertyView = new StringView(property, textFieldNameString);
        break;

      case HOSTNAME:
        final String textFieldNameHostName = name + "Textfield";
        // The extra true argument is the only difference from the STRING case.
        propertyView = new StringView(property, true, textFieldNameHostName);
        break;

      case CELLSTR:
        final String textAreaNameCellstr = name + "TextArea";
        propertyView = new StringVectorView(property, textAreaNameCellstr);
        break;

      case LOGICALSCALAR:
        final String comboBoxName = name + "Combobox";
        propertyView = new BooleanView(property, comboBoxName);
        break;

      case POSITIVEINTSCALAR:
        final String integerViewIntField = name + "Textfield";
        propertyView = new IntegerView(property, integerViewIntField);
        break;

      case POSITIVENONZEROFINITEINTSCALAR:
        final String integerViewFiniteIntField = name + "Textfield";
        // The two false arguments are what set this apart from the POSITIVEINTSCALAR case, which
        // uses the two-argument constructor.
        propertyView = new IntegerView(property, integerViewFiniteIntField, false, false);
        break;

      case DATALOCATION:
        final String dataLocationTextField = name + "Textfield";
        propertyView = new DataLocationView(property, dataLocationTextField);
        break;

      case CALLBACK:
        final String callbackTextField = name + "Textfield";
        propertyView = new CallbackView(property, callbackTextField);
        break;

      case NONEMPTYSTRING:
        final String nonEmptyStringField = name + "Textfield";
        // Built with the same constructor and suffix as the STRING case.
        propertyView = new StringView(property, nonEmptyStringField);
        break;

      case WORKERLIMITS:
        final String integerVectorViewIntField = name + "Textfield";
        propertyView = new IntegerVectorView(property, integerVectorViewIntField);
        break;

      case ENUM:
        final String enumViewComboBox = name + "Combobox";
        propertyView = new EnumView(property, enumViewComboBox);
        break;

      case VARENUM:
        final String dynamicEnumViewComboBox = name + "Combobox";
        propertyView = new DynamicEnumView(property, dynamicEnumViewComboBox);
        break;

      // Both table constraint types fall through to one editable table view, named with the
      // "Table" suffix.
      case ADDITIONALPROPERTIES:
      case SPARKPROPERTIES:
        final String tableViewName = name + "Table";
        propertyView = new TableView(property, tableViewName, true); // editable
        break;
    }

    return propertyView;
  }
}
