/*
 * Fills a toolstrip popup list with project entry points, grouped under header items. decorateList
 * asks an EntryPointExecutionViewGenerator, built from the project's manager, to generate a view.
 * The generator calls back add with a header and a collection of entry points. Each non-empty call
 * appends that header followed by the group's entry points sorted by name. Each entry becomes an
 * EntryPointAction tied to the shared control set and exception handler, with an icon for the
 * entry point's file from an ExplorerFileIconProvider.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.references;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionView;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionViewGenerator;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;

public class ProjectReferencesEntryPointMenu implements TSToolSet.ListDecorator {
    private final EntryPointExecutionViewGenerator fEntryPointExecutionViewGenerator;
    private final ProjectControlSet fProjectControlSet;
    private final FileIconProvider fFileIconProvider;
    private final ExceptionHandler fExceptionHandler;

    public ProjectReferencesEntryPointMenu(ProjectControlSet projectControlSet,
                                           ExceptionHandler exceptionHandler) throws ProjectException {
        fExceptionHandler = exceptionHandler;
        // The generator is built once, from the project manager, when the menu is constructed, so
        // every later call to decorateList reuses it.
        fEntryPointExecutionViewGenerator = new EntryPointExecutionViewGenerator(projectControlSet.getProjectManager());
        fProjectControlSet = projectControlSet;
        fFileIconProvider = new ExplorerFileIconProvider();
    }

    @Override
    public void decorateList(final PopupList popupList) {
        fEntryPointExecutionViewGenerator.generateView(new EntryPointExecutionView() {
            // Nothing needs preparing before groups arrive, because all list items are appended
            // inside add.
            @Override
            public void init() {}

            @Override
            public void add(String header, Collection<EntryPoint> entryPoints) {
                // Null or empty groups are skipped entirely, so a header never appears without at
                // least one entry below it.
                if (entryPoints != null && !entryPoints.isEmpty()) {
                    final List<EntryPoint> entryPointList = new ArrayList<EntryPoint>(entryPoints);
                    // Sorts a copy, so the caller's collection is never reordered.
                    // String.compareTo is case sensitive, so names "beta", "Alpha" and "alpha"
                    // come out as "Alpha", "alpha", "beta".
                    Collections.sort(entryPointList, new Comparator<EntryPoint>() {
                        @Override
                        public int compare(EntryPoint ep1, EntryPoint ep2) {
                            return ep1.getName().compareTo(ep2.getName());
                        }
                    });

                    // The cast assumes the popup's model is a DefaultListModel. The header goes
                    // into the model before any action is added, so it sits directly above its
                    // group.
                    DefaultListModel model = (DefaultListModel) popupList.getModel();
                    model.addElement(ListItem.newHeader(header));

                    // Collects one action per entry point in sorted order. The actions are
                    // appended in a single call after the loop, so they land beneath this group's
                    // header in that order.
                    final List result = new ArrayList();
                    for (EntryPoint ep : entryPointList) {
                        MJAbstractAction action =
                            new EntryPointAction(ep, fProjectControlSet, fExceptionHandler);
                        // The icon is looked up from the entry point's file through the icon
                        // provider created in the constructor.
                        action.putValue(
                            Action.SMALL_ICON, fFileIconProvider.getIcon(ep.getFile()));
                        result.add(action);
                    }

                    TSFactory.addToPopupList(popupList, result, ListStyle.ICON_TEXT);
                }
            }
        });
    }
}
