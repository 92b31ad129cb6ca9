/*
 * Builds the form where a user enters a project template's name, author, group, description and
 * optional PNG thumbnail, and turns those entries into a TemplateSpecification. The constructor
 * builds the widgets on the EDT and hands an Initializer to ProjectExecutor. The Initializer
 * gathers defaults off the EDT: the project name and description, the OS user name, and the user's
 * template groups from a MATLAB feval. It then posts initComponent back to the EDT. initComponent
 * fills the widgets and releases fReady, so waitForReady lets other threads block until the
 * defaults are in place. Callers then use validateFields and createTemplateSpecification on the
 * EDT to check and read the entries.
 */
package com.mathworks.toolbox.slproject.project.GUI.templates;

import com.mathworks.filechooser.FileChooser;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ShareProjectComponentHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.templates.nocode.EditableTemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Component used for editing an EditableTemplateSpecification
 */
public class TemplateSpecificationComponent implements ShareProjectComponentHandler.Component {
    /**
     * Built once for the class and added to every thumbnail file chooser; it holds a single PNG
     * filter.
     */
    private static final List<FileExtensionFilter> THUMBNAIL_FILTERS = createThumbnailFilters();

    /**
     * Preferred size of the description pane in pixels; in createComponent the pane may shrink to
     * zero and grow without bound in both directions.
     */
    private static final int DESCRIPTION_WIDTH = 400;
    private static final int DESCRIPTION_HEIGHT = 150;
    /**
     * Preferred width of the thumbnail preview column in pixels; it can also shrink to zero or
     * grow without bound.
     */
    private static final int THUMBNAIL_WIDTH = 200;

    /**
     * Serves as both the ID and the display text of the first group item, and is removed from the
     * MATLAB-supplied group list so it does not appear twice.
     */
    public static final String MY_TEMPLATES = SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.MyTemplates");
    public static final String MISSING_NAME_ERROR = SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.emptyNameField");
    public static final String MISSING_AUTHOR_ERROR = SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.emptyAuthorField");
    public static final String MISSING_GROUP_ERROR = SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.emptyGroupField");
    public static final String MISSING_DESCRIPTION_ERROR = SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.emptyDescriptionField");

    private final JTextField fNameField;
    private final JTextField fAuthorField;
    private final JComboBox fGroupField;
    private final JTextArea fDescriptionField;
    private final JComponent fComponent;
    private final ThumbnailPreview fThumbnailPreview;
    private final JComponent fThumbnailBrowse;
    /**
     * Released exactly once, by initComponent after the defaults are filled in; waitForReady
     * blocks on it.
     */
    private final CountDownLatch fReady;

    /**
     * Combo box entry that pairs the group ID stored in the specification with the text shown to
     * the user; toString supplies the text the combo box renders.
     */
    private static class GroupComboBoxItem {
        private final String fId;
        private final String fDisplayValue;

        public GroupComboBoxItem(String id, String displayValue) {
            fId = id;
            fDisplayValue = displayValue;
        }

        public String getID() {
            return fId;
        }

        public String getDisplayValue() {
            return fDisplayValue;
        }

        @Override public String toString() {
            return getDisplayValue();
        }
    }

    @ThreadCheck( access = OnlyEDT.class )
    TemplateSpecificationComponent( ProjectManagementSet projectSet,
                                    ViewContext context) {
        // The background task fetches defaults off the EDT and later queues initComponent with
        // invokeLater. This constructor runs on the EDT, so that queued call cannot start until
        // the constructor has finished. That guarantees fReady, assigned last, exists before
        // countDown is reached.
        ProjectExecutor.getInstance().submit(new Initializer(projectSet));
        fNameField = createNameField();
        fAuthorField = createAuthorField();
        fGroupField = createGroupField();
        fDescriptionField = createDescriptionField();
        fThumbnailPreview = new ThumbnailPreview(context);
        fThumbnailBrowse = createThumbnailBrowseButton(context);
        fComponent = createComponent();
        fReady = new CountDownLatch(1);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void initComponent(String defaultName,
                               String defaultAuthor,
                               Collection<String> templateGroups,
                               String defaultDescription) {
        // setText replaces anything typed into the name and author fields before the defaults
        // arrived.
        fNameField.setText(defaultName);
        fAuthorField.setText(defaultAuthor);
        // The fixed My Templates entry is added first, ahead of the MATLAB groups;
        // getUserTemplates has already removed any copy of it from templateGroups.
        fGroupField.addItem(new GroupComboBoxItem(MY_TEMPLATES, SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.MyTemplates")));
        for (String group : templateGroups) {
            fGroupField.addItem(new GroupComboBoxItem(group, group));
        }
        fDescriptionField.append(defaultDescription);
        // Released only after every widget holds its default, so threads in waitForReady see a
        // filled form.
        fReady.countDown();
    }

    /**
     * Blocks the calling thread until initComponent has run. initComponent runs on the EDT, so
     * calling this on the EDT before then would wait forever. An interrupt ends the wait early
     * after logging, and the fields may then still be blank.
     */
    public void waitForReady() {
        try {
            fReady.await();
        } catch (InterruptedException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    private JComponent createComponent() {
        JPanel root = new MJPanel();
        root.setOpaque(false);
        final GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateGaps(true);

        final MJLabel nameLabel = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.name"));
        final MJLabel authorLabel = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.author"));
        final MJLabel groupLabel = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.group"));
        final MJLabel descriptionLabel = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.description"));
        final JScrollPane descriptionSPane = new MJScrollPane(fDescriptionField);
        final JLabel thumbnailLabel = new MJLabel(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.thumbnailLabel"));

        // Horizontal axis: an info column sits next to a thumbnail column. The info column has
        // labels beside their fields, then the description label and pane spanning its full width.
        // In the thumbnail column, a flexible gap pushes the browse button to the right edge above
        // the preview.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            // Info Columns
            .addGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                        .addComponent(nameLabel)
                        .addComponent(authorLabel)
                        .addComponent(groupLabel)
                    )
                    .addGroup(layout.createParallelGroup()
                        .addComponent(fNameField)
                        .addComponent(fAuthorField)
                        .addComponent(fGroupField)
                    )
                )
                .addComponent(descriptionLabel)
                .addComponent(descriptionSPane, 0, DESCRIPTION_WIDTH, Short.MAX_VALUE)
            )

            // Thumbnail columns
            .addGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addComponent(thumbnailLabel)
                    .addGap(0,0, Short.MAX_VALUE)
                    .addComponent(fThumbnailBrowse)
                )
                .addComponent(fThumbnailPreview.getComponent(), 0, THUMBNAIL_WIDTH, Short.MAX_VALUE)
            )
        );

        // Vertical axis: both columns start at the top. Each label is centred on its field, and
        // the fields are pinned to their preferred height, so only the description pane takes
        // extra height. In the thumbnail column the trailing gap absorbs extra height, so the
        // preview keeps its own height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            // Info Rows
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(nameLabel)
                    .addComponent(fNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(authorLabel)
                    .addComponent(fAuthorField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(groupLabel)
                    .addComponent(fGroupField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addComponent(descriptionLabel)
                .addComponent(descriptionSPane, 0, DESCRIPTION_HEIGHT, Short.MAX_VALUE)
            )
            // Thumbnail Rows
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(thumbnailLabel)
                    .addComponent(fThumbnailBrowse)
                )
                .addComponent(fThumbnailPreview.getComponent())
                .addGap(0, 0, Short.MAX_VALUE)
            )
        );

        return root;
    }

    /**
     * One chooser is created per button and reused on every click. A chosen file is only handed to
     * the preview, which loads it in the background, so an unreadable image is reported later by
     * the preview rather than here.
     */
    private JComponent createThumbnailBrowseButton(final ViewContext context) {
        final FileChooser fileChooser = createImageFileChooseDialog();
        final JButton button = new MJButton(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.thumbnailButton"));
        button.addActionListener(e -> {
            fileChooser.showOpenDialog(context.getComponent());
            // state 0: a file was chosen
            if (fileChooser.getState() == 0) {
                final File selectedFile = fileChooser.getSelectedFile();
                fThumbnailPreview.setThumbnail(selectedFile);
            }
        });
        button.setName("TemplateSpecificationComponent.thumbnailBrowseButton");
        return button;
    }

    private static FileChooser createImageFileChooseDialog() {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileMustExist(true);

        fileChooser.setDialogTitle(SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.loadThumbnailTitle"));
        fileChooser.addChoosableFileFilters(THUMBNAIL_FILTERS);
        // Turning off the all-files option leaves the PNG filter as the only filter the dialog
        // offers.
        fileChooser.setAcceptAllFileFilterUsed(false);

        return fileChooser;
    }

    private static JTextField createNameField() {
        final JTextField nameField = new MJTextField();
        nameField.setName("TemplateSpecificationComponent.nameTextField");
        return nameField;
    }

    private static JTextField createAuthorField() {
        final JTextField authorField = new MJTextField();
        authorField.setName("TemplateSpecificationComponent.authorTextField");
        return authorField;
    }

    private static JComboBox createGroupField() {
        final JComboBox groupField = new MJComboBox();
        // Editable so the user can type a new group; typed text that is not one of the list's
        // items leaves the selected index at -1, which getCurrentGroup handles.
        groupField.setEditable(true);
        groupField.setName("TemplateSpecificationComponent.groupComboBox");
        return groupField;
    }

    private static JTextArea createDescriptionField() {
        final JTextArea descriptionField = new MJTextArea();
        // Wraps at word boundaries so long descriptions stay within the pane's width.
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);
        descriptionField.setName("TemplateSpecificationComponent.descriptionTextArea");
        return descriptionField;
    }

    @ThreadCheck( access = OnlyEDT.class )
    void validateFields() throws ProjectException {
        boolean seenError = false;
        final StringBuilder errorBuilder = new StringBuilder();
        if (getCurrentName().isEmpty()) {
            errorBuilder.append(MISSING_NAME_ERROR);
            seenError = true;
        }
        if (getCurrentAuthor().isEmpty()) {
            if (seenError) {
                errorBuilder.append('\n');
            }
            errorBuilder.append(MISSING_AUTHOR_ERROR);
            seenError = true;
        }
        if (getCurrentGroup().isEmpty()) {
            if (seenError) {
                errorBuilder.append('\n');
            }
            errorBuilder.append(MISSING_GROUP_ERROR);
            seenError = true;
        }
        if (getCurrentDescription().isEmpty()) {
            if (seenError) {
                errorBuilder.append('\n');
            }
            errorBuilder.append(MISSING_DESCRIPTION_ERROR);
            seenError = true;
        }
        if (seenError) {
            throw ProjectException.fromErrorMessage(errorBuilder.toString());
        }
    }

    @ThreadCheck( access = OnlyEDT.class )
    String getCurrentName() {
        return fNameField.getText();
    }

    @ThreadCheck( access = OnlyEDT.class )
    private String getCurrentAuthor() {
        return fAuthorField.getText();
    }

    @ThreadCheck( access = OnlyEDT.class )
    private String getCurrentGroup() {
        // A selected list item yields its ID, so picking the first entry returns MY_TEMPLATES.
        // Index -1 means the user typed into the editable box, and the typed value itself is
        // returned; typing Controls, for example, gives Controls.
        final int index = fGroupField.getSelectedIndex();
        if (index == -1) {
            return (String) fGroupField.getSelectedItem();
        }
        return ((GroupComboBoxItem) fGroupField.getItemAt(index)).getID();
    }

    @ThreadCheck( access = OnlyEDT.class )
    private String getCurrentDescription() {
        return fDescriptionField.getText();
    }

    @ThreadCheck( access = OnlyEDT.class )
    TemplateSpecification createTemplateSpecification(File file) throws ProjectException {
        validateFileName(file.getName());
        final EditableTemplateSpecification spec = new EditableTemplateSpecification(file)
            .setName(getCurrentName())
            .setAuthor(getCurrentAuthor())
            .setGroup(getCurrentGroup())
            .setDescription(getCurrentDescription());
        if (fThumbnailPreview.getThumbnail() != null) {
            spec.setThumbnailFile(fThumbnailPreview.getThumbnail());
        }
        return spec;
    }

    private static void validateFileName(String fileName) throws ProjectException {
        // The base name, stripped of folder and extension, must be a valid MATLAB identifier. For
        // example, my_template.sltx passes, while 2template.sltx fails because it starts with a
        // digit.
        if (!MatlabLanguage.isValidVariableName(FilenameUtils.getBaseName(fileName))) {
            throw new CoreProjectException("interface.project.shareComponents.TemplateSpecification.validateFile.invalidFileName", fileName);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        fNameField.setEnabled(enabled);
        fAuthorField.setEnabled(enabled);
        fGroupField.setEnabled(enabled);
        fDescriptionField.setEnabled(enabled);
        fThumbnailBrowse.setEnabled(enabled);
    }

    @Override
    public void dispose() {

    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    private static List<FileExtensionFilter> createThumbnailFilters() {
        return Collections.singletonList(new FileExtensionFilter( SlProjectResources.getString("interface.project.shareComponents.TemplateSpecification.imageFilterName"), "png", true));
    }

    private class Initializer implements Runnable {

        private final ProjectManagementSet iProjectSet;

        private Initializer(ProjectManagementSet projectSet) {
            iProjectSet = projectSet;
        }

        @Override
        public void run() {
            // Runs on the ProjectExecutor thread, so the MATLAB call in getUserTemplates does not
            // block the EDT. All values are gathered into locals first and then handed to the EDT
            // in a single queued call.
            final String defaultName = ShareProjectComponentHandler.getProjectName(iProjectSet);
            // The operating-system account name becomes the default author.
            final String defaultAuthor = System.getProperty("user.name");
            final Collection<String> templateGroups = getUserTemplates();
            final String defaultDescription = ShareProjectComponentHandler.getProjectDescription(iProjectSet);
            SwingUtilities.invokeLater(() -> TemplateSpecificationComponent.this.initComponent(defaultName,  defaultAuthor, templateGroups, defaultDescription));
        }
    }

    private static Collection<String> getUserTemplates() {
        // Copied into an ArrayList because a list from Arrays.asList does not support removing
        // elements.
        final List<String> groups = new ArrayList<>(Arrays.asList(getUserTemplatesMatlabCall()));
        // Drops the first entry equal to MY_TEMPLATES, since initComponent adds that entry itself.
        groups.remove(MY_TEMPLATES);
        return groups;
    }

    private static String[] getUserTemplatesMatlabCall() {
        final MvmContext mvm = MvmContext.get();
        final FutureFevalResult future = mvm.feval("sltemplate.internal.request.getUserTemplateGroups", new Object[0]);
        try {
            final Object groups = MatlabUtils.getMVMResult(future);
            // A lone String result is wrapped so the caller always gets an array.
            if (groups instanceof String) {
                return new String[] {(String)groups};
            }
            return (String[])groups;
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
            return new String[0];
        }
    }
}
