/*
 * Holds the user's choices for a new project reference: the chosen location, which reference
 * factory to use, and whether to create a checkpoint. The factory list is fixed to relative then
 * absolute, with relative selected by default; createReference turns the chosen location into the
 * folder to reference and hands it, with the parent project, to the selected factory. Fields are
 * volatile so the values set from UI listeners can be read from other threads.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.add;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.AbsoluteProjectReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NewReferenceSpecification {
    private final File fParentProject;
    /**
     * Null until the user picks a location; isValid depends only on this field.
     */
    private volatile File fFile;
    private volatile FolderReferenceFactory<ProjectReference> fReferenceFactory;
    private final List<IdentifyableReferenceFactory> fAvailableReferenceFactories;
    private volatile boolean fCreateCheckpoint = true;

    public NewReferenceSpecification(final File parentProject) {
        fParentProject = parentProject;
        // The order here is the order of the radio buttons, and the tip key is null for the
        // relative choice, so it shows no tip.
        fAvailableReferenceFactories = Arrays.asList(
            new IdentifyableReferenceFactory(new RelativeProjectReferenceFactory(), "view.references.relative", null),
            new IdentifyableReferenceFactory(new AbsoluteProjectReferenceFactory(), "view.references.absolute", "view.references.absolute.tip"));
        // The default is the relative factory, the first element of the list.
        fReferenceFactory = fAvailableReferenceFactories.get(0);
    }

    public void setProjectLocation(final File location) { fFile = location; }
    public FolderReferenceFactory<ProjectReference> getSelectedReferenceFactory() { return fReferenceFactory; }
    public void setSelectedReferenceFactory(final FolderReferenceFactory<ProjectReference> referenceFactory) { fReferenceFactory = referenceFactory; }

    public Collection<IdentifyableReferenceFactory> getAvailableReferenceFactories() {
        // Returns a new list each time so callers cannot change the available set; the elements
        // are the same objects, so identity comparison with the selected factory still works.
        return new ArrayList<IdentifyableReferenceFactory>(fAvailableReferenceFactories);
    }

    public void setCreateCheckpoint(boolean createCheckpoint) { fCreateCheckpoint = createCheckpoint; }

    public boolean isValid() {return fFile != null;}

    public ProjectReference createReference() throws ProjectException {
        // When the location is a file, such as a project file, its containing folder is referenced
        // instead; a folder is used as is. Calling this before a location is chosen throws a
        // NullPointerException.
        final File parentFolder = fFile.isFile() ? fFile.getParentFile() : fFile;
        return fReferenceFactory.createFor(parentFolder, fParentProject);
    }

    /**
     * Get state of whether a checkpoint should be created on add.
     */
    public boolean getCreateCheckPoint() { return fCreateCheckpoint; }

    /**
     * Wraps a factory with a resource key for its label and an optional key for its tip,
     * delegating creation unchanged; as an inner class, each instance belongs to one
     * specification.
     */
    public class IdentifyableReferenceFactory implements FolderReferenceFactory<ProjectReference> {
        private final FolderReferenceFactory<ProjectReference> fDelegateFactory;
        private final String fId;
        private final String fTipId;

        private IdentifyableReferenceFactory(final FolderReferenceFactory<ProjectReference> delegate, final String id, final String tipId) {
            fDelegateFactory = delegate;
            fId = id;
            fTipId = tipId;
        }

        @Override
        public ProjectReference createFor(final File location, final File parentProject) throws ProjectException {
            return fDelegateFactory.createFor(location, parentProject);
        }

        public String getID() { return fId;}
        public String getTipId() {return fTipId;}
    }
}
