/*
 * Builds a two-part panel: an example-files editor with links to create a stub and to preview
 * example generation, above a documentation file-set editor. Link clicks become events sent to
 * listeners added from outside; the panel itself generates nothing. The listeners it hands out
 * keep the preview link current: a file set change enables the link only while the example file
 * set has data, and a change to the target type relabels the link with that target's language
 * name. Disposal goes through an inner component that also drops every added listener.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.filesetui.DefaultFileSetEditor;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.languagegeneration.LanguageTypeConverter;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerationEvent;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerationListener;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerationEvent;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerationListener;
import com.mathworks.toolbox.compiler_examples.generation.LanguageType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

public class ExampleGenerationPanel implements LanguageGenerationComponent, ProjectComponent {
    /**
     * Its selected files are what a preview click sends, and whether its data is empty decides if
     * the preview link is enabled.
     */
    private final DefaultFileSetEditor fExampleDefaultFileSetEditor;
    /**
     * Read at each stub click, so the event carries the files present at that moment rather than
     * at construction.
     */
    private final ReadableFileSet fFileSetExports;
    private final HyperlinkMJLabel fPreviewLink;
    /**
     * Created once; the getters return these same instances, which callers register on file sets
     * and the target.
     */
    private final UIFilesetChangeListener fExampleListener = new ExamplePreviewListener();
    private final PropertyChangeListener fTargetListener = new TargetChangeListener();
    
    
    /**
     * Plain lists, so adding a listener twice notifies it twice; both are cleared on dispose.
     */
    private final List<ExampleGenerationListener> fExampleGenerationListeners = new ArrayList<ExampleGenerationListener>();
    private final List<StubGenerationListener> fStubGenerationListeners = new ArrayList<StubGenerationListener>();
    
    private final MJPanel fPanel = new MJPanel();
    /**
     * getComponent and dispose of this class delegate to this inner component.
     */
    private final ExampleProjectComponent fProjectComponent =
            new ExampleProjectComponent();
    
    public ExampleGenerationPanel(DefaultFileSetEditor createExampleDefaultFileSetEditor,
            DefaultFileSetEditor defaultFileSetEditor,
            ReadableFileSet fileSetExports) {
        fExampleDefaultFileSetEditor = createExampleDefaultFileSetEditor;
        // Refreshed first; its data is then read below to decide whether the preview link starts
        // enabled.
        fExampleDefaultFileSetEditor.refreshUI();
        
        
        fFileSetExports = fileSetExports;
        fPreviewLink = new HyperlinkMJLabel("");
        // The label names Java until a target type change reports an implemented target.
        setTargetName("Java");
        // With no example files, the preview link starts disabled.
        setPreviewEnabled(!fExampleDefaultFileSetEditor.getData().isEmpty());
        fPreviewLink.addClickEvent(new ExampleGenerationAdapter());
        

        //First layout the panel itself
        fPanel.setLayout(new FormLayout("fill:d:grow", "2dlu, top:pref:grow, 5dlu, top:pref:grow, 2dlu"));
        //First add the example panel
        final MJPanel examplesPanel = createExamplesPanel();
        CellConstraints cons = new CellConstraints();
        // One growing column, with content in rows 2 and 4 and spacer rows of 2dlu, 5dlu and 2dlu
        // around them, puts examples above documentation.
        fPanel.add(examplesPanel, cons.xy(1, 2));
        //Now add the panel for the documentation
        final MJPanel documentationPanel = createDocumentationPanel(defaultFileSetEditor);
        fPanel.add(documentationPanel, cons.xy(1, 4));
    }

    private MJPanel createDocumentationPanel(DefaultFileSetEditor defaultFileSetEditor) {
        final MJPanel panelComponent = defaultFileSetEditor.getComponent();
        // The border and tooltip are set on the passed editor's own component, not on a copy.
        panelComponent.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelComponent.setToolTipText(CompilerResourceUtils.getString("details.documentation.desc"));
        
        MJPanel panel = new MJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                CompilerResourceUtils.getString("details.documentation.title")));
        panel.setBackground(ResourceUtils.APP_INNER_BACKGROUND);
        panel.setLayout(new FormLayout("4dlu, fill:d:grow, 4dlu", "2dlu, top:pref:grow, 4dlu"));
        panel.add(panelComponent, new CellConstraints().xy(2, 2));
        return panel;
    }


    private void setTargetName(final String targetName) {
        // The resource pattern receives targetName as its first argument, so "Java" yields the
        // preview text for Java.
        final String text = MessageFormat.format(CompilerResourceUtils.getString("details.examples.preview"), targetName);
        fPreviewLink.setText(text);
    }
    
    private MJPanel createExamplesPanel() {
        final MJPanel mJPanel = fExampleDefaultFileSetEditor.getComponent();
        mJPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mJPanel.setToolTipText(CompilerResourceUtils.getString("details.examples.desc"));

        final HyperlinkMJLabel jLabel = new HyperlinkMJLabel(CompilerResourceUtils.getString("details.examples.create"));
        jLabel.addClickEvent(new StubGenerationAdapter());

        MJPanel panel = new MJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                CompilerResourceUtils.getString("details.examples.title")));
        panel.setBackground(ResourceUtils.APP_INNER_BACKGROUND);
        panel.setLayout(new FormLayout("4dlu, fill:d:grow, right:d:none, 10dlu, right:d:none, 4dlu", "2dlu, top:pref:grow, 2dlu, top:d:none, 4dlu"));
        CellConstraints cons = new CellConstraints();
        // The editor spans columns 2 to 5 of row 2; in row 4 the create link sits in column 3 and
        // the preview link in column 5, split by the 10dlu column.
        panel.add(mJPanel, cons.xyw(2, 2, 4));
        panel.add(jLabel, cons.xyw(3, 4, 1));
        panel.add(fPreviewLink, cons.xyw(5, 4, 1));
        return panel;
    }
    
    @Override
    public boolean isVisibleForPackageType(String packageType) {
        // Uses the same converter test as the target listener, so the panel shows only for targets
        // that can be relabelled.
        return LanguageTypeConverter.isTargetImplemented(packageType);
    }
    
    //For getting added to
    @Override
    public void addStubGenerationListener(StubGenerationListener listener) {
        fStubGenerationListeners.add(listener);
    }
    
    @Override
    public void addExampleGenerationListener(ExampleGenerationListener listener) {
        fExampleGenerationListeners.add(listener);
    }
    
    
    
    //For getting registered
    @Override
    public UIFilesetChangeListener getExampleFileSetListener() {
        return fExampleListener;
    }
    
    @Override
    public UIFilesetChangeListener getDocumentationFileSetListener() {
        return fExampleListener;
    }
    
    @Override
    public PropertyChangeListener getTargetChangeListener() {
        return fTargetListener;
    }
    
    
    
    
    
    private class ExampleGenerationAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Clicks do nothing while the link is disabled, which is the case while the example
            // file set is empty.
            if (fPreviewLink.isEnabled()) {
                final List<File> selectedFiles = fExampleDefaultFileSetEditor.getSelectedFiles();
                // An empty selection shows an error dialog instead of firing an event with no
                // files.
                if (!selectedFiles.isEmpty()) {
                    fireExampleGenerationListeners(selectedFiles);
                } else {
                    showErrorDialog();
                }
            }
        }

        private void showErrorDialog() {
            MJOptionPane.showMessageDialog(fPanel, CompilerResourceUtils.getString("error.examples.not.selected.message"),
                    CompilerResourceUtils.getString("error.examples.not.selected.title"), JOptionPane.ERROR_MESSAGE);
        }

        private void fireExampleGenerationListeners(List<File> selectedFiles) {
            // One event is built and passed to every listener in the order they were added.
            ExampleGenerationEvent event = new ExampleGenerationEvent(selectedFiles);
            for (ExampleGenerationListener listener : fExampleGenerationListeners) {
                listener.generateExample(event);
            }
        }
    }
    
    private class StubGenerationAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Unlike the preview link, this one has no enabled check; each listener gets a fresh
            // event, and the export files are read again for each.
            for (StubGenerationListener listener : fStubGenerationListeners) {
                listener.generateStub(new StubGenerationEvent(fFileSetExports.getFiles()));
            }
        }
    }
    
    private class ExamplePreviewListener implements UIFilesetChangeListener {
        @Override
        public void updateUIWithCurrentData(final FilesetChangedEvent source) {
            // The enabled state is recomputed inside a Runnable given to
            // MJUtilities.runOnEventDispatchThread, so the Swing label is changed from that
            // thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    setPreviewEnabled(!fExampleDefaultFileSetEditor.getData().isEmpty());
                }
            });
        }
    }
    
    private class TargetChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();
            // Any other property name is ignored.
            if ("param.target.type".equals(propertyName)) {
                final Object newValue = evt.getNewValue();
                if (newValue instanceof String) {
                    final String newCastedTarget = (String) newValue;
                    changeTargetName(newCastedTarget);
                } else {
                    // A null new value also fails the instanceof test and ends here, so this
                    // property must always carry a String.
                    throw new AssertionError("Expected target type to be String.");
                }
            }
        }
        
        private void changeTargetName(final String newCastedTarget) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // A target the converter does not implement leaves the previous label text
                    // unchanged.
                    if (LanguageTypeConverter.isTargetImplemented(newCastedTarget)) {
                        final LanguageType languageType = LanguageTypeConverter.fromTargetString(newCastedTarget);
                        ExampleGenerationPanel.this.setTargetName(languageType.getName());
                    }
                }
            });
        }
    }
    
    private void setPreviewEnabled(final boolean enabled) {
        fPreviewLink.setEnabled(enabled);
    }
    
    @Override
    public MJPanel getPanel() {
        return fPanel;
    }
    
    @Override
    public Component getComponent() {
        return fProjectComponent.getComponent();
    }

    @Override
    public void dispose() {
        fProjectComponent.dispose();
    }
    
    private class ExampleProjectComponent implements ProjectComponent {
        @Override
        public Component getComponent() {
            return fPanel;
        }

        @Override
        public void dispose() {
            // After the lists are cleared, later clicks reach no listener.
            fExampleDefaultFileSetEditor.dispose();
            fStubGenerationListeners.clear();
            fExampleGenerationListeners.clear();
        }
    }
}
