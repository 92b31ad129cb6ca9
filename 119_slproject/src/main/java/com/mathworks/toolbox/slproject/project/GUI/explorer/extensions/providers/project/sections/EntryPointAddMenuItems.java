/*
 * Fills a menu with one item per entry point group, plus a "no group" item, for putting the
 * selected files into that group as entry points. addToMenu runs off the event dispatch thread: it
 * reads and sorts the groups there and posts all Swing changes back with invokeLater. Each item,
 * when clicked, writes a new entry point for every selected file with its group on
 * ProjectExecutor. Errors while reading the groups are only logged; errors while writing go to the
 * view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.NullEntryPointGroup;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class EntryPointAddMenuItems extends EntryPointMenuItems{
   

    public EntryPointAddMenuItems(ProjectManager projectManager, ViewContext viewContext) {
        super(projectManager, viewContext);
    }
    
    /**
     * A null group gives entry points with no group; the name doubles as the item text and
     * component name.
     */
    private JMenuItem createMenuItem(final Collection<FileSystemEntry> entries, final EntryPointGroup group, String name){
        JMenuItem item = new MJMenuItem(name);
        item.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event) {
                ProjectExecutor.getInstance().execute(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            for(FileSystemEntry entry : entries){
                                File file = entry.getLocation().toFile();
                                // Each entry point is built from the file alone, not from any
                                // existing entry point for that file, with only the group set. A
                                // ProjectException ends the loop, keeping files already written.
                                MutableEntryPoint entryPoint = new EntryPointDefinition(file).setGroup(group); 
                                fEntryPointManager.setEntryPoint(entryPoint); 
                            }
                        }
                        catch(ProjectException ex){
                            fViewContext.handle(ex);         
                        }
                    }
                });
                
            }
        });
        item.setName(name);
        return item;
    }
    
    /**
     * Called off the event dispatch thread, so the group query may block; every menu change is
     * posted to the event dispatch thread instead.
     */
    @ThreadCheck(access = NotEDT.class)
    @Override
    public void addToMenu(final JMenu menu, final Collection<FileSystemEntry> entries){
        // Posted before the groups are read; invokeLater runs tasks in posting order, so the "no
        // group" item always comes first, and it still appears if reading the groups fails.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                menu.add(createMenuItem(entries, null, new NullEntryPointGroup().getName()));
            }
        });
        try{
            // A copy is sorted so the manager's collection is left untouched; String.compareTo is
            // case-sensitive, so "Zeta" sorts before "alpha".
            final List<EntryPointGroup> groups = new LinkedList<EntryPointGroup>(fEntryPointManager.getEntryPointGroups());
            Collections.sort(groups, new Comparator<EntryPointGroup>(){
                @Override
                public int compare(EntryPointGroup o1, EntryPointGroup o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    // The separator only appears when there is at least one group to list under
                    // it.
                    if(!groups.isEmpty()){
                        menu.addSeparator();
                    }
                    for(EntryPointGroup group : groups){
                        JMenuItem menuItem = createMenuItem(entries, group, group.getName());
                        menu.add(menuItem);  
                    }
                    
                } 
            });
        }catch(ProjectException e){
            ProjectExceptionHandler.logException(e);
        }
    }
}
