/*
 * Supplies default section factories for target-specific deploytool builders, leaving
 * createEditableSections and createAuthoringPanel to subclasses. Settings and package sections are
 * built straight from the client, while the tools list and the test-tool builders default to null.
 * createDeploytoolFileSection builds a File section whose New drop-down lists the targets returned
 * by DeploytoolClientBuilderFactory. Picking an entry maps the item's key back to a Target through
 * the factory and starts that tool through DeploytoolLaunchPad.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.FileToolstripSection;
import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Target;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.EZDeployPackageAction;
import com.mathworks.toolbox.compiler.desktop.DeploytoolLaunchPad;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class AbstractDeploytoolClientBuilder implements DeploytoolClientBuilder
{
    public SettingsToolstripSection createSettingsSection(DeploytoolToolstripClient client, Configuration config){
        SettingsToolstripSection section = new SettingsToolstripSection(client, config);

        return section;
    }

    public PackageToolstripSection createPackageSection(DeploytoolToolstripClient client)
    {
        // Each call builds a new package section with its own EZDeployPackageAction bound to this
        // client.
        return new PackageToolstripSection(client, new EZDeployPackageAction(client, null));
    }
    
    /**
     * Null means no default tools, which the builder interface allows; override to supply
     * sections.
     */
    public List<ProjectToolstripSection> createToolsSection(DeploytoolToolstripClient client1){
    	return null;
    }
    
    /**
     * Per the builder interface, null means the target gets no Tests tab; override to return test
     * tab builders.
     */
    public List<TestTabBuilder> getTestToolBuilders(){
    	return null;
    }
    
    /**
     * Utility method for builders to get a common File section
     * with a new button.
     * @param client the compiler client
     * @return the file section
     */
    protected FileToolstripSection createDeploytoolFileSection(final DeploytoolToolstripClient client)
    {
        //Get the registered targets, then create the menu items
        final Collection<Target> targets = DeploytoolClientBuilderFactory.getRegisteredTargets();
        // The array is sized to the collection so each target fills one slot, in the name order
        // the factory sorts them into.
        final ListItem[] menuItems = new ListItem[targets.size()];
        int index = 0;
        for(Target t : targets)
        {
            Icon icon = t.getIcon();
            // Icons are rescaled only when display scaling is on, so the menu matches the screen's
            // DPI.
            if (ResolutionUtils.scalingEnabled()){
            	icon = IconUtils.scaleForDPI(icon);
            }
        	// The target key is stored as the item's name, and the listener below reads it back to
        	// find the Target. The label is the target name, a space, then the "newmenu.project"
        	// resource string.
        	menuItems[index] = ListItem.newItem(
                    t.getKey(), 
                    t.getName()+" "+CompilerResourceUtils.getString("newmenu.project"), 
                    t.getDescription(),
                    icon
                    );
            index++;
        }
        
        //Set the click behavior for the menu
        final ListActionListener listener = new ListActionListener() {
            public void listItemSelected(ListActionEvent actionEvent) {
            	// The selection is resolved by key through the factory instead of keeping Target
            	// references in the menu, and the result is passed to
            	// DeploytoolLaunchPad.startTool.
            	Target selected = DeploytoolClientBuilderFactory.getTargetForKey(actionEvent.getListItem().getName());
            	DeploytoolLaunchPad.startTool(selected); 
            }
        };
        
        //Populate the new project button with the menu
        final Action newAction = new AbstractAction(BuiltInResources.getString("toolstrip.new"),
                CompilerResourceUtils.NEWICON) {
            // Tools are launched only by picking a list item through the listener; this action
            // does no work of its own.
            public void actionPerformed(final ActionEvent actionEvent) {
            }
        };
        final TSButton newButton = ToolstripSections.newDropDownButton(newAction,
                menuItems, ListStyle.SINGLE_LINE_DESCRIPTION, listener, true).setOrientation(ButtonOrientation.VERTICAL);
        //return new file section with this button
        return new FileToolstripSection(client, "compiler_file", newButton); 
    }
    
}
