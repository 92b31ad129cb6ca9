/*
 * Invisible root of the profile tree: a caching node that generates one
 * ExportProfileHierarchicalNode per profile held by the manager. The manager is wrapped in an
 * IdentifiableExportProfileManager with a freshly generated UUID, which becomes the root's
 * contents and gives it a unique identity. Names are resolved with the same logged fallback the
 * child nodes use. The root cannot be renamed or edited.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.List;

public class ExportProfileRootHierarchicalNode extends CachingHierarchicalNode<IdentifiableExportProfileManager, ExportProfile, ProjectException> {

    /**
     * A single wrapper is created per root, and the same instance is handed to every child node.
     */
    IdentifiableExportProfileManager fExportProfileManager;

    public ExportProfileRootHierarchicalNode(EventBroadcastingExportSavableProfileManager exportSavableProfileManager) {
        // A new UUID is generated per root, so two roots over the same manager still have
        // different identities.
        fExportProfileManager = new IdentifiableExportProfileManager(exportSavableProfileManager, UUIDGenerator.generateUUID());
    }

    protected List<ExportProfile> generateValueList() throws ProjectException {
        // The profiles are copied into a new list, so the caching base works on a snapshot rather
        // than on the manager's own collection.
        return new ArrayList<ExportProfile>(fExportProfileManager.getProfiles());
    }

    @Override
    protected HierarchicalNode<ExportProfile, ProjectException> generateChildNodeFor(ExportProfile exportProfile) {
        return new ExportProfileHierarchicalNode(exportProfile, fExportProfileManager);
    }

    @Override
    protected String getNameFor(ExportProfile value) {
        // A name that cannot be read is logged and replaced by the localized error status string
        // instead of failing child generation.
        try {
            return value.getName();
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return SlProjectResources.getString("status.error");
        }
    }

    @Override
    public IdentifiableExportProfileManager getContents() {
        return fExportProfileManager;
    }

    public boolean isLeaf() {
        return false;
    }

    @Override
    public String getName() {
        // The display name is the wrapper's simple class name, "IdentifiableExportProfileManager",
        // not anything taken from the profiles.
        return fExportProfileManager.getClass().getSimpleName();
    }

    public String getEditableName() throws ProjectException {
        // No editable name exists for the root; canEdit is false and hideEdit is true, so no
        // editor is offered.
        return null;
    }

    @Override
    public Class<IdentifiableExportProfileManager> getType() {
        return IdentifiableExportProfileManager.class;
    }

    /**
     * Renaming the root is silently ignored.
     */
    public void rename(String newName) throws ProjectException {}

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }
}
