/*
 * Lets the user choose between relative and absolute project references, and previews the path
 * that would be stored for the new project's folder. Changing the combo box writes the chosen
 * factory into the ProjectExtractor and recomputes the preview. The preview is also recomputed
 * whenever the ProjectCreator reports a new project root. The initial selection is the item whose
 * factory has exactly the same class as the extractor's current factory.
 */
package com.mathworks.toolbox.slproject.project.GUI.extract;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.creation.AbstractProjectCreatorListener;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.extraction.ProjectExtractor;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.AbsoluteProjectReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReferenceChooser implements ComponentBuilder
{
    public static final String NAME = "ReferenceTypeChooser";

    private final JPanel fRoot;
    private final JComboBox<ReferenceTypeItem> fComboBox;
    private final JLabel fReferenceDescription;
    private final ProjectExtractor fProjectExtractor;
    private final ReferenceTypeItem[] fSelectableItems;
    /**
     * Captured once in the constructor, so the preview always measures against the root as it was
     * at that moment.
     */
    private final File fProjectRoot;

    public ReferenceChooser(final ProjectExtractor projectExtractor)
    {
        fProjectExtractor = projectExtractor;
        fProjectRoot = fProjectExtractor.getProjectRoot();
        // The array order sets the combo order, so the relative option is listed first.
        fSelectableItems = new ReferenceTypeItem[]{new RelativeReferenceTypeItem(), new AbsoluteReferenceTypeItem()};

        fRoot = new MJPanel();
        fComboBox = createSelectionWidget();

        fReferenceDescription = new MJLabel();

        final ProjectCreator creator = fProjectExtractor.getProjectCreator();
        // Called before the listener is registered, so the preview is filled even if the project
        // root never changes.
        update();
        handleRootChanges(creator);

        layoutWidget();
    }


    private JComboBox<ReferenceTypeItem> createSelectionWidget()
    {
        final JComboBox<ReferenceTypeItem> widget = new JComboBox<ReferenceTypeItem>(fSelectableItems);
        widget.setName(NAME);
        // The initial selection is made before the ItemListener is added, so it does not write
        // back into the extractor. If findItem returns null, no item is selected.
        widget.setSelectedItem(findItem(fProjectExtractor.getReferenceCreationFactory()));

        widget.addItemListener(new ItemListener()
        {
            public void itemStateChanged(final ItemEvent e)
            {
                // A combo change fires DESELECTED for the old item and then SELECTED for the new
                // one. This runs for both, and the last call leaves the new item's factory in
                // place.
                fProjectExtractor.setReferenceCreationFactory(((ReferenceTypeItem)e.getItem()).getFactory());
                update();
            }
        });

        return widget;
    }


    private ReferenceTypeItem findItem(final FolderReferenceFactory<ProjectReference> factory)
    {
        final Class<?> target = factory.getClass();
        for(ReferenceTypeItem item : fSelectableItems){
            // Matches by exact class identity, so a subclass of either factory matches no item.
            if(item.getFactory().getClass() == target){
                return item;
            }
        }

        return null;
    }


    private void handleRootChanges(final ProjectCreator projectCreator)
    {
        projectCreator.addListener(new AbstractProjectCreatorListener()
        {
            @Override
            public void projectRootSet(final File projectRoot)
            {
                update();
            }
        });
    }


    private void layoutWidget()
    {
        fRoot.setLayout(new BorderLayout());
        fRoot.add(fComboBox, BorderLayout.NORTH);
        fRoot.add(fReferenceDescription, BorderLayout.SOUTH);
    }


    private void update()
    {
        final File projectFolder = fProjectExtractor.getProjectCreator().getProjectDirectory();
        final FolderReferenceFactory<ProjectReference> factory = fProjectExtractor.getReferenceCreationFactory();

        // If no project directory is set yet, the preview is empty.
        if(projectFolder == null){
            fReferenceDescription.setText("");
        }else{
            try {
                // Shows the stored path of a reference built for the new project folder against
                // fProjectRoot. If creating it throws a ProjectException, the exception message is
                // shown instead.
                fReferenceDescription.setText(factory.createFor(projectFolder, fProjectRoot).getStoredPath());
            }
            catch (ProjectException e) {
                fReferenceDescription.setText(e.getMessage());
            }
        }
    }


    public JComponent getComponent()
    {
        return fRoot;
    }


    private static class RelativeReferenceTypeItem implements ReferenceTypeItem
    {
        /**
         * Each item keeps one factory instance, which is handed to the extractor every time that
         * item is selected.
         */
        private final FolderReferenceFactory<ProjectReference> iFactory = new RelativeProjectReferenceFactory();


        public FolderReferenceFactory<ProjectReference> getFactory()
        {
            return iFactory;
        }


        @Override
        public String toString()
        {
            // The JComboBox's default renderer shows each item through toString, so this text is
            // what appears in the list.
            return SlProjectResources.getString("view.references.relative");
        }
    }


    /**
     * Pairs a combo entry with the reference factory it selects. Both implementations supply their
     * display text through toString.
     */
    private interface ReferenceTypeItem
    {
        FolderReferenceFactory<ProjectReference> getFactory();
    }


    private static class AbsoluteReferenceTypeItem implements ReferenceTypeItem
    {
        private final FolderReferenceFactory<ProjectReference> iFactory = new AbsoluteProjectReferenceFactory();


        public FolderReferenceFactory<ProjectReference> getFactory()
        {
            return iFactory;
        }


        @Override
        public String toString()
        {
            // Display text for the absolute option, shown in the combo box in the same way as the
            // relative one.
            return SlProjectResources.getString("view.references.absolute");
        }
    }

}
