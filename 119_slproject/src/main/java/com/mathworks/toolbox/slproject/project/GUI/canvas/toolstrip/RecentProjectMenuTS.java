/*
 * Decorates a toolstrip popup list with the recent projects. Each time the list is built, it
 * creates one RecentProjectActionTS per project, numbered from 1 in display order, and adds them
 * below a "recent" header.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.RecentProjectList;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;

public class RecentProjectMenuTS implements TSToolSet.ListDecorator {
    private final ViewContext fViewContext;
    /**
     * Starts at 1 and is reset at the start of each decorateList call, so numbering restarts at 1
     * for every list.
     */
    private int fActionCount;

    public RecentProjectMenuTS(ViewContext viewContext) {
        this.fViewContext = viewContext;
        this.fActionCount = 1;
    }

    /**
     * The header and entries are added only when at least one recent project exists, so an empty
     * history adds nothing to the list.
     */
    public void decorateList(PopupList popupList) {
        this.fActionCount = 1;
        List actions = new ArrayList();
        Iterator iterator = getRecentProjectFromMostRecentToLessRecent().iterator();

        while(iterator.hasNext()) {
            File projectRoot = (File)iterator.next();
            actions.add(this.createNewRecentProjectAction(projectRoot));
        }

        if (!actions.isEmpty()) {
            ((DefaultListModel)popupList.getModel()).addElement(ListItem.newHeader(SlProjectResources.getString("Toolstrip.recent")));
            TSFactory.addToPopupList(popupList, actions, ListStyle.SINGLE_LINE_DESCRIPTION);
        }
    }

    private Action createNewRecentProjectAction(File projectRoot) {
        // Post-increment gives the current number to this action and then advances the counter;
        // for example, the first action gets 1 and the counter becomes 2.
        return new RecentProjectActionTS(projectRoot, this.fActionCount++, this.fViewContext);
    }

    private static List<File> getRecentProjectFromMostRecentToLessRecent() {
        List recentProjects = RecentProjectList.getRecentProjects();
        // Reverses the returned list in place and returns that same list, so entries appear in the
        // opposite of RecentProjectList's order.
        Collections.reverse(recentProjects);
        return recentProjects;
    }
}
