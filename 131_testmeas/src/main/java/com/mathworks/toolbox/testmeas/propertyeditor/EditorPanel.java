/*
 * Lays out one labelled widget row per property inside a titled style-guide panel. setProperties
 * sorts the properties by name and stores each one with a placeholder widget. draw() then swaps
 * each placeholder for the widget from PropertyWidgetMap and adds the label rows, plus an optional
 * reset button and help popups. The showHelp and showResetDefaultButton flags take effect only if
 * set before draw(). enableWhileRunningProperties and destroy act on the stored widgets, so they
 * reach real widgets only after draw().
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;

public class EditorPanel implements PropertyContainer {
    // MATLAB handle of the object that owns the property
    private Object fMLObject;
    private PropertyWidgetMap fPropertyWidgetMap;

    /**
     * Insertion-ordered, so iteration follows the alphabetical order built in setProperties;
     * values stay NULL_WIDGET until draw().
     */
    private Map<Property, Widget> fWidgetPropertyStore = new LinkedHashMap<Property, Widget>();

    // GUI object for a property that is always non-null.
    private TMAbstractStyleGuideJPanel fEditorContainer = new TMStyleGuideRelatedJPanel();

    // Indicates whether clients should display what is this? help menu
    // for the property
    private boolean fShowWhatIsThisMenu = true;

    // Hold the flag to show the reset button
   private boolean fShowResetToDefaultButton = true;
                    
    /**
     * Public so callers can reach the button; destroy() strips all of its action listeners.
     */
    public final MJButton fResetDefaultButton = new MJButton(UIConstants.getResourceBundle()
            .getString("PropertyEditor.resetToDefault"));
    
    public EditorPanel(final Object mlObject, PropertyWidgetMap map) {
        fMLObject = mlObject;
        fPropertyWidgetMap = map;
    }

    public TMAbstractStyleGuideJPanel getPropertyContainer() {        
        return fEditorContainer;
    }

    /**
     * Stores the given properties sorted by name.
     */
    public void setProperties(final List<Property> properties) {
        // Duplicate names collapse: the TreeSet keeps one copy of each name and the Hashtable
        // keeps the last property seen for it. A null name makes both collections throw
        // NullPointerException. For example, Timeout and BaudRate are stored as BaudRate, Timeout.
        TreeSet<String> sortedProperties = new TreeSet<String>();
        //create a hash table for name->property
        Hashtable<String, Property> propTable = new Hashtable<String, Property>();
        for (Property eachProperty : properties) {
            sortedProperties.add(eachProperty.getName());
            propTable.put(eachProperty.getName(), eachProperty);
        }
        //clear any previous one
        fWidgetPropertyStore.clear();
        //put into widget store
        for (String propertyName : sortedProperties) {
            fWidgetPropertyStore.put(propTable.get(propertyName), NullWidget.NULL_WIDGET);
        }
    }

    public void showHelp(final boolean showWhatIsThisMenu) {
        fShowWhatIsThisMenu = showWhatIsThisMenu;
    }

    public void enableWhileRunningProperties(final boolean isEnable) {
        for (Property property : fWidgetPropertyStore.keySet()) {
            // Before draw() these entries hold NULL_WIDGET, whose enableWidget does nothing.
            if (property.getReadStauts() == ReadStatus.WHILE_RUNNING) {
                Widget widget = fWidgetPropertyStore.get(property);
                widget.enableWidget(isEnable);
            }
        }
    }

    public void draw() {
        // TODO: we could add a check for whether or not we need a titled border
        // when we add other propertyConatiners (i.e. tabbed pane)
        fEditorContainer.setBorder(BorderFactory.createTitledBorder(UIConstants
                .getResourceBundle().getString("PropertyEditor.title")));

         if (fShowResetToDefaultButton) {
             addResetToDefaultButton();
         }
        
        for (Property property : fWidgetPropertyStore.keySet()) {

            Widget widget = fPropertyWidgetMap.getWidget(property);
            // Replacing the value of an existing key is not a structural change, so it is allowed
            // while iterating keySet().
            fWidgetPropertyStore.put(property, widget);
            MJLabel label = new MJLabel(TMStringUtil.splitOnUpperCase(property
                    .getName()));
            fEditorContainer.addLine(label, widget.getWidget());

            
            if (fShowWhatIsThisMenu) {
                addHelpContextMenu(label);
            }

        }

        fEditorContainer.revalidate();
        fEditorContainer.repaint();
    }

    public void showResetDefaultButton(boolean isShow) {
        fShowResetToDefaultButton = isShow;
    }

    public void destroy() {
        for (Widget widget: fWidgetPropertyStore.values()) {
            widget.destroy();
        }
        for (ActionListener listener : fResetDefaultButton.getActionListeners()) {
            fResetDefaultButton.removeActionListener(listener);
        }
    }
    
    private void addResetToDefaultButton() {
        
        fResetDefaultButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The property list is copied at click time, so it reflects whatever the store
                // holds then.
                PropertySetter.setToDefault(fMLObject,
                        new ArrayList<Property>(fWidgetPropertyStore.keySet()));                
            }
        });
        
        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(fResetDefaultButton);
        fEditorContainer.addLine(buttonPanel);
    }

    private void addHelpContextMenu(final MJLabel propNameLabel) {
        final MJPopupMenu help_menu = new MJPopupMenu();
        MJMenuItem help_menu_item = new MJMenuItem(UIConstants.getResourceBundle().getString(
                "PropertyEditor.helpContextMenu"));
        help_menu.add(help_menu_item);
        // Handles the popup trigger on both press and release, so the menu opens on every
        // platform.
        propNameLabel.add(help_menu);
        propNameLabel.addMouseListener(new MouseAdapter() {
            // on Windows the pop is triggered mousePress and on Mac/Linux
            // mouseRelease
            @Override
            public void mousePressed(final MouseEvent event) {
                showPopup(event);
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                showPopup(event);
            }

            private void showPopup(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    help_menu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        });

        help_menu_item.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {                
                // Colons are removed from the label text before it is passed as the property name;
                // the window also receives all stored properties.
                new HelpWindow(UIConstants
                        .getResourceBundle().getString("PropertyEditor.helpWindowTitle"),
                        propNameLabel.getText().replaceAll(":", ""), new Dimension(300, 400),
                        fWidgetPropertyStore.keySet()).show();
            }
        });
    }

    /**
     * Placeholder held for each property between setProperties and draw(); one shared instance
     * with a blank Property, and each of its methods does nothing.
     */
    private static class NullWidget extends Widget {
        static NullWidget NULL_WIDGET = new NullWidget("", new Property());

        public NullWidget(final Object mlObject, final Property property) {
            super(mlObject, property);
        }

        public void addContent(TMAbstractStyleGuideJPanel propertyContainer) {
        }

        public void cleanup() {
        }

        public void displayValue(Object value) {
        }

        public void enableWidget(boolean isEnabled) {
        }

    }
}
