/*
 * Supplies an Export submenu in the dependency section for explicit selections of one or more
 * files. Each time the menu is requested, the selection is mapped to vertices of the dependency
 * graph and then to a set of files. One sorted item is created per transfer key, and each item is
 * enabled only if that key can transfer those files. The submenu is not offered in MATLAB Online.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class ExportMenuProvider implements ActionProvider {

    /**
     * The graph used to map explorer entries to dependency vertices.
     */
    private final GraphContainer fContainer;
    /**
     * Each key of this registry becomes one menu item titled by the key, and the registry performs
     * the transfer when the item is clicked.
     */
    private final TransferRegistry<File> fRegistry;

    ExportMenuProvider(GraphContainer container,
            TransferRegistry<File> dataFlavorFileTransferRegistry) {
        fContainer = container;
        fRegistry = dataFlavorFileTransferRegistry;
    }

    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        // In MATLAB Online the menu is never applicable, whatever the entry; elsewhere any
        // non-null entry qualifies.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return fileSystemEntry != null;
    }

    public void configureActions(ActionRegistry actionRegistry) {
        ActionDefinition definition =
            new ActionDefinition("dependency.export", DependencyExtensionRegistry.getDependencySection(), getTitle(), null);
        // The component provider runs each time the menu is shown, so the items reflect the
        // current graph, selection and registry keys.
        actionRegistry.defineAction(definition).setMenuComponentProvider(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new ActionComponentProvider() {
            public JComponent getComponent(ActionInput actionInput) {
                Collection<DependencyVertex> fileVertices =
                    FileSystemEntryUtils.getFileVertices(fContainer.getDependencyGraph(),
                                                         actionInput.getSelection());
                // Copying into a HashSet removes repeated files, and this one set is captured by
                // every item's listener below.
                final Set<File> files = new HashSet<File>(GraphUtils.getFiles(fileVertices));

                // The impact export is not offered from this menu
                List<TransferRegistry.Key> keys = new ArrayList<TransferRegistry.Key>(fRegistry.getKeys());
                keys.remove(ViewPanel.IMPACT_KEY);
                // Sorting works on the copied list, not on the registry's own collection. For
                // example, keys B and A give items in the order A, B.
                Collections.sort(keys);
                JMenu menu = new MJMenu(getTitle());
                menu.setName("dependency.export");

                for (final TransferRegistry.Key key : keys) {
                    // The key title serves both as the display text and as the component name.
                    JMenuItem item = new MJMenuItem(key.getTitle());
                    item.setName(key.getTitle());
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            // A click transfers the file set computed when the menu was built, not
                            // a fresh selection.
                            fRegistry.transfer(key, files);
                        }
                    });
                    // Items for keys that cannot handle these files stay in the menu but are
                    // disabled.
                    item.setEnabled(fRegistry.canTransfer(key, files));

                    menu.add(item);
                }
                return menu;
            }
        });
    }

    private static String getTitle() {
        // The title is a localized resource looked up on each call and used for both the action
        // definition and the menu text.
        return DependencyResources.getString("export.title");
    }
}
