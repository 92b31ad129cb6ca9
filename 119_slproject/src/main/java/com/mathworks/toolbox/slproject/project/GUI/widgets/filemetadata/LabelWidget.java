/*
 * Renders one label on one file as a panel with the label's header in the centre and, for
 * categories with a data handler, a data editor below it. Instances come only from provideFor,
 * which also registers a listener that refreshes the editor when that label's data changes on that
 * file. dispose removes that listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelEditorProvider;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.NullLabelDataHandler;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class LabelWidget extends MJPanel implements Disposable {
    private final ProjectManager fProjectManager;
    private final FileLabel fFileLabel;
    private final LabelDataEditor fDataView;
    private final ProjectEventsListener fUpdateListener;
    private final Color fHeaderColor;

    /**
     * Must run on the event dispatch thread. The editor is always created, but it is added only
     * when the category's handler class is neither NullLabelDataHandler nor one of its supertypes.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private LabelWidget(final FileLabel fileLabel, Object data, final ProjectManager projectManager) {
        fProjectManager = projectManager;
        fFileLabel = fileLabel;
        setName(constructNameFor(fileLabel));
        setLayout(new BorderLayout());
        final LabelWidgetHeader labelWidgetHeader = new LabelWidgetHeader(fileLabel, projectManager);
        add(labelWidgetHeader, BorderLayout.CENTER);
        fHeaderColor = labelWidgetHeader.getBackground();
        fDataView = createDataView(data);
        final Class<?> aClass = fileLabel.getCategory().getDataTypeHandler().getClass();
        if (!aClass.isAssignableFrom(NullLabelDataHandler.class)) {
            add(fDataView.getComponent(), BorderLayout.SOUTH);
        }
        fUpdateListener = new UpdateListener();
    }

    /**
     * Can run during superclass construction, before fHeaderColor is assigned, hence the null
     * check. Afterwards it outlines the widget in a darker shade of the header colour.
     */
    @Override
    public void setForeground(Color c) {
        super.setForeground(c);
        if (fHeaderColor != null) {
            setBorder(new LineBorder(fHeaderColor.darker()));
        }
    }

    /**
     * Component name built from the label's UUID.
     */
    public static String constructNameFor(Label label) {
        return "label widget: " + label.getUUID();
    }

    public Label getLabel() {
        return fFileLabel;
    }

    /**
     * The listener is registered only here, after construction, so any widget built elsewhere
     * would not update.
     */
    public static LabelWidget provideFor(FileLabel label, Object data, ProjectManager manager) {
        LabelWidget labelWidget = new LabelWidget(label, data, manager);
        manager.addListener(labelWidget.fUpdateListener);
        return labelWidget;
    }

    private class UpdateListener extends AbstractProjectEventsListener {
        @Override
        public void fileLabelDataChanged(FileLabel label) {
            // Matches on both the file and the UUID, so the same label attached to another file is
            // ignored.
            if (label.getFile().equals(fFileLabel.getFile()) && label.getUUID().equals(fFileLabel.getUUID())) {
                updateDataView();
            }
        }
    }

    private LabelDataEditor<?> createDataView(Object data) {
        LabelDataEditor editor = LabelEditorProvider.getInstance().provideFor(fFileLabel, fProjectManager);
        editor.setDataToEdit(data);
        return editor;
    }

    /**
     * Reads the data on the calling thread and posts only the editor update to the event dispatch
     * thread. On a ProjectException the error is logged and the editor keeps its old data.
     */
    public void updateDataView() {
        try {
            final Object textToShow = fFileLabel.getData();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fDataView.setDataToEdit(textToShow);
                }
            });
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    @Override
    public void dispose() {
        fProjectManager.removeListener(fUpdateListener);
    }
}
