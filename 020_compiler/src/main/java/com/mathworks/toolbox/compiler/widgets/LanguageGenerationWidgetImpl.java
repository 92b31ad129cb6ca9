/*
 * Connects a language-generation panel to example and documentation file sets and produces
 * generated code when the panel asks for it. The constructor wraps both FileSetInstances in UI
 * file sets, builds their editors with examples limited to *.m files, creates an
 * ExampleGenerationPanel, then wires model changes into the panel and the panel's stub and example
 * requests into this widget. Each request becomes a SwingWorker task on one single-thread
 * executor, so tasks run one at a time in arrival order. Each task writes generated text to a file
 * and sends MATLAB an edit request to open it. dispose releases the file sets, the configuration
 * listener and the executor.
 */
package com.mathworks.toolbox.compiler.widgets;

import com.google.common.io.Files;
import com.mathworks.deployment.filesetui.DefaultFileSetEditor;
import com.mathworks.deployment.model.DefaultUIFileset;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.FileSetRule;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.ExampleGenerationPanel;
import com.mathworks.toolbox.compiler.desktop.LanguageGenerationComponent;
import com.mathworks.toolbox.compiler.languagegeneration.ConfigurationFunctionHandlerFactory;
import com.mathworks.toolbox.compiler.languagegeneration.LanguageTypeConverter;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerationEvent;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerationListener;
import com.mathworks.toolbox.compiler_examples.example_api.codecomponents.StubGenerator;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerationEvent;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerationListener;
import com.mathworks.toolbox.compiler_examples.generation.ExampleGenerator;
import com.mathworks.toolbox.compiler_examples.generation.LanguageType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingWorker;

/**
 * Widget for components with relevant logic for external language generation. This widget wires the model to the
 * corresponding components in the LanguageGenerationComponent.
 *
 */
public class LanguageGenerationWidgetImpl implements LanguageGenerationWidget {

    /**
     * MATLAB function called through MatlabFevalRequest with a file path to open that file in the
     * editor.
     */
    private static final String EDIT_FUNCTION = "edit";

    private final DefaultUIFileset fExampleFiles;
    private final DefaultUIFileset fDocumentationFile;
    private final ConfigurationFunctionHandlerFactory fConfigurationFunctionHandlerFactory;
    private final LanguageGenerationComponent fLanguageGenerationComponent;
    private final ReadableConfiguration fConfig;
    /**
     * One worker thread shared by every stub and preview task; it is shut down in dispose.
     */
    private final ExecutorService fExecutor;

    /**
     * Constructs a new language generation widget for the provided filesetinstances and allows for generation of
     * examples.
     *
     * @param exampleFilesInstance
     * @param documentationFileInstance
     * @param functionHandlerFactory
     * @param configuration
     */
    public LanguageGenerationWidgetImpl(
        final FileSetInstance exampleFilesInstance,
        final FileSetInstance documentationFileInstance,
        final ConfigurationFunctionHandlerFactory functionHandlerFactory,
        final ReadableConfiguration configuration) {

        // Store reference filesets
        this.fExampleFiles = new DefaultUIFileset(Objects.requireNonNull(exampleFilesInstance));
        this.fDocumentationFile = new DefaultUIFileset(Objects.requireNonNull(documentationFileInstance));
        // Each null argument checked so far throws NullPointerException before any editor is
        // built.
        this.fConfigurationFunctionHandlerFactory = Objects.requireNonNull(functionHandlerFactory);

        FileSetFilter exampleFilter = new FileSetFilter(CompilerResourceUtils.getString("filter.examples.mfiles"));
        // Limits the example editor to files matching *.m.
        exampleFilter.addRule(new FileSetRule("*.m", false)); // Only add *.m files to examples.
        DefaultFileSetEditor exampleFilesEditor = new DefaultFileSetEditor(fExampleFiles, exampleFilter,
                                                                      CompilerResourceUtils.getString("details.examples.desc"));

        // The documentation editor gets an all-files filter with no further rule.
        DefaultFileSetEditor docFilesEditor = new DefaultFileSetEditor(fDocumentationFile, new FileSetFilter(BuiltInResources.getString("filter.allfiles")),
                                                                       CompilerResourceUtils.getString("details.documentation.desc"));

        // The configuration is checked only here, after both editors exist, but a null still fails
        // before the panel or any listener is created.
        this.fConfig = Objects.requireNonNull(configuration);
        // The panel also gets the configuration's "fileset.exports" file set.
        fLanguageGenerationComponent = new ExampleGenerationPanel(exampleFilesEditor, docFilesEditor, configuration.getFileSet("fileset.exports"));

        // With a single thread, queued tasks run in the order they were submitted.
        fExecutor = Executors.newSingleThreadExecutor();

        // Both wirings run last, once the panel and both file sets exist, because each reads
        // listeners from fLanguageGenerationComponent.
        wireModelToComponent();
        wireWidgetToComponent();
    }

    /**
     * Creates an empty file in the default temp folder with the prefix "temp" and the given
     * suffix; the rethrow only adds a message.
     */
    private static File createTemporaryFile(String extension) throws IOException{
        File file;
        try {
            file = File.createTempFile("temp", extension);
        } catch (IOException ioe) {
            throw new IOException("Failure to create temporary file.", ioe);
        }
        return file;
    }

    private static void writeToFile(File file, String contentToAppend) throws IOException{
        // FileWriter(file) truncates the file, so the text replaces any earlier content;
        // try-with-resources closes the writer even when writing fails.
        try (Writer writer = new FileWriter(file)) {
            writer.append(contentToAppend);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IOException("Failure to append to temporary file.", ioe);
        }
    }

    /**
     * A false result from setReadOnly becomes an IOException, which ends the preview before the
     * edit request is sent.
     */
    private static void setFileToReadOnly(File file) throws IOException{
        if (!file.setReadOnly()) {
            throw new IOException("Failure to set file to read only.");
        }
    }

    /**
     * Picks the first free name: for name "fooExample" it tries fooExample.m, then fooExample1.m,
     * fooExample2.m and so on.
     */
    private static File createMFile(String path, String fileName) throws IOException {
        int i = 0;
        File mFile = new File(path + File.separator + fileName +  ".m");
        
        // Append an increasing number until the name is free
        while (mFile.exists()) {
            i++;
            mFile = new File(path + File.separator + fileName + i + ".m");
        }

        // createNewFile returns false when the file appeared after the exists check, and that is
        // reported as an IOException.
        if (!mFile.createNewFile()) {
            throw new IOException("Could not create M File stub.");
        }

        return mFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createStub(File mFile) {
        try {
            // For myFunc.m the stub base name is "myFuncExample", so the file becomes
            // myFuncExample.m or a numbered variant.
            String fileName = Files.getNameWithoutExtension((mFile.getName())) + "Example";
            String generatedStub = StubGenerator.generateStub(mFile);
            // The stub is created in the same folder as the source file.
            File stubFile = createMFile(mFile.getParent(), fileName);
            writeToFile(stubFile, generatedStub);

            // Add the stub file to the UI fileset for user input
            fExampleFiles.addUserInput(stubFile);

            // Open to the edit window so that the user can use the stub.
            MatlabFevalRequest editFile = new MatlabFevalRequest(EDIT_FUNCTION, new Object[]{stubFile.getAbsolutePath()});
            // The submit result is not kept, so this method does not wait for the editor to open.
            MvmContext.get().getExecutor().submit(editFile);
        } catch (IOException | UnsupportedOperationException genericException) {
            // IO and unsupported-operation failures are only printed, so a StubTask goes on to its
            // next file.
            genericException.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showGenerationPreview(File selectedFile) {
        // The target type is read on each call, so a configuration change applies to the next
        // preview.
        String targetLanguage = fConfig.getParamAsString("param.target.type");
        // Each preview gets a new function handler from the factory.
        DeployedFunctionHandler functionHandler = fConfigurationFunctionHandlerFactory.create();

        try {
            LanguageType type = LanguageTypeConverter.fromTargetString(targetLanguage);
            String generatedExample = ExampleGenerator.generateExample(selectedFile, type,
                    functionHandler);
            // The temp file's suffix comes from the language type.
            File file = createTemporaryFile(ExampleGenerator.generateFileExtension(type));
            writeToFile(file, generatedExample);
            setFileToReadOnly(file);
            MatlabFevalRequest editFile = new MatlabFevalRequest(EDIT_FUNCTION, new Object[]{file.getAbsolutePath()});
            MvmContext.get().getExecutor().submit(editFile);
        } catch (MvmExecutionException | IOException | UnsupportedOperationException | IllegalArgumentException genericException) {
            // These failures are only printed, so a GenerationTask goes on to its next file.
            genericException.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showFunctionsNotHandled(List<String> functionsNotHandled) {
        // TODO: Implement error panel and message for functions not handled for example generation.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MJPanel getPanel() {
        return fLanguageGenerationComponent.getPanel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabledForPackageType(String targetKey) {
        // The panel's visibility for the package type is the answer given for whether generation
        // is enabled.
        return fLanguageGenerationComponent.isVisibleForPackageType(targetKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        fExampleFiles.dispose();
        fDocumentationFile.dispose();
        // Removes the same listener instance that wireModelToComponent added.
        fConfig.removePropertyChangeListener(fLanguageGenerationComponent.getTargetChangeListener());
        // shutdown lets queued tasks finish but refuses new ones, so a later request from the
        // panel would throw RejectedExecutionException.
        fExecutor.shutdown();
    }

    /**
     * Wires the example and stub generation requests of the LanguageGenerationComponent to this widget.
     */
    private void wireWidgetToComponent() {
        fLanguageGenerationComponent.addExampleGenerationListener(new WidgetExampleGenerationListener());
        fLanguageGenerationComponent.addStubGenerationListener(new WidgetStubGenerationListener());
    }

    /**
     * Wires changes in the model to the LanguageGenerationComponent.
     */
    private void wireModelToComponent() {
        fExampleFiles.addUIFilesetChangeListener(fLanguageGenerationComponent.getExampleFileSetListener());
        fDocumentationFile.addUIFilesetChangeListener(fLanguageGenerationComponent.getDocumentationFileSetListener());
        fConfig.addPropertyChangeListener(fLanguageGenerationComponent.getTargetChangeListener());
    }

    /**
     * Executed as a Runnable on fExecutor, so doInBackground runs on the executor thread and
     * creates one stub per file in turn.
     */
    private class StubTask extends SwingWorker<Void, Void> {

        /**
         * Keeps the caller's set itself, whereas GenerationTask copies its list.
         */
        private final Set<File> fFunctionsToStub;

        private StubTask(final Set<File> functionsToStub) {
            fFunctionsToStub = functionsToStub;
        }

        @Override
        protected Void doInBackground() {
            for (final File function : fFunctionsToStub) {
                createStub(function);
            }
            return null;
        }
    }

    private class WidgetStubGenerationListener implements StubGenerationListener {

        @Override
        public void generateStub(StubGenerationEvent event) {
            // Each event becomes one task, queued behind any task already running.
            fExecutor.execute(new StubTask(event.getFilesToStub()));
        }
    }

    private class GenerationTask extends SwingWorker<Void, Void> {

        private final List<File> fSelectedFiles;

        private GenerationTask(final List<File> files) {
            // Copies the list so that later changes by the event's owner do not reach the task.
            fSelectedFiles = new ArrayList<>(files);
        }

        @Override
        protected Void doInBackground() {
            for (final File file : fSelectedFiles) {
                showGenerationPreview(file);
            }
            return null;
        }
    }

    private class WidgetExampleGenerationListener implements ExampleGenerationListener {

        @Override
        public void generateExample(ExampleGenerationEvent event) {
           // Each event becomes one preview task on the shared single thread.
           fExecutor.execute(new GenerationTask(event.getSelectedFiles()));
        }
    }
}
