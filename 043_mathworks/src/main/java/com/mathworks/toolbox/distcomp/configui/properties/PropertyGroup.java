/*
 * Builds the editors for one set of property names shown together in a panel. For each name it
 * takes the property's state from the sections, looks up a description in the resources and asks
 * PropertyUIFactory for a value wrapper. The group is built and read on the event dispatch thread.
 * PropertyPanel reads it back by index to commit edits, and setFocus finds a property by name. The
 * three arrays are filled in step, so index i refers to the same property in each.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import java.awt.EventQueue;

public class PropertyGroup {

    private String[] fPropNames;
    private String[] fPropDescription;
    private PropertyValueWrapper[] fPropWrappers;
    
    public PropertyGroup(SafeConfigSection[] sections,
                         String[] propNames,
                         SafeTypeChecker checker,
                         String resourcePrefix) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        
        // The array returned here fixes the order of all three arrays, and so the order in which
        // properties are shown and committed.
        fPropNames = StringUtils.getSortedList(propNames);
        fPropWrappers = new PropertyValueWrapper[fPropNames.length];
        fPropDescription = new String[fPropNames.length];
        // Set up the list of properties
        PropertyState[] propState = new PropertyState[sections.length];
        for (int i = 0; i < fPropNames.length; i++) {
            for (int j = 0; j < sections.length; j++) {
                propState[j] = sections[j].getPropertyState(fPropNames[i]);
            }
            // merge returns the first section's state, so with several sections only the first
            // section's value, type and writability set up the editor; commit still writes to
            // every section.
            PropertyState p = PropertyState.merge(propState);
            // Get the description of the property.
            fPropDescription[i] = Res.sRes.getString(resourcePrefix + "." + fPropNames[i]);
            // Create the property value wrapper
            String contextName = resourcePrefix + fPropNames[i];
            // For example, prefix "job" and name "Foo" give the description key "job.Foo" and the
            // context "jobFoo".
            fPropWrappers[i] = PropertyUIFactory.createPropertyUI(p, checker,
                                                                  fPropNames[i], contextName);
        }
    }
    
    public PropertyGroup(SafeConfigSection section,
                         String[] propNames,
                         SafeTypeChecker checker,
                         String resourcePrefix) {
        // Wraps the single section in a one-element array.
        this(new SafeConfigSection[] {section}, propNames, checker, resourcePrefix);
    }
    
    public int getNumProps() {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        
        return fPropNames.length;
    }
    
    public PropertyValueWrapper getPropState(int i) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        
        return fPropWrappers[i];
    }
    
    public String getDescription(int i) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        
        return fPropDescription[i];
    }
    
    public String getName(int i) {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

        return fPropNames[i];
    }
    
    // Returns true if the property is in this group.
    public boolean setFocus(String propName) {
        // Linear search with exact, case-sensitive matching; only the first matching property
        // receives focus.
        for (int i = 0; i < fPropNames.length; i++) {
            if (fPropNames[i].equals(propName)) {
                fPropWrappers[i].setFocus();
                return true;
            }
        }
        return false;
    }
}
