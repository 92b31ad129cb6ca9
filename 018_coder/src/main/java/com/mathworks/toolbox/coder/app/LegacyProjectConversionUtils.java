/*
 * Moves a project file between the unified Coder target and the legacy HDL Coder target by closing
 * the open project, retargeting the file on disk through ProjectManager, and reopening it. Going
 * to the legacy target, entry-point input types are pulled out of the open project first and
 * written back into the retargeted file afterwards. Params outside the HDL profile are serialized
 * into one packed param, so that unpackStowedParams can restore them when the project is later
 * loaded as a unified project. Going to the unified target, an optional objective is written into
 * the retargeted file by a text replacement. The private storage model and serializer classes
 * carry the packed data between these steps.
 */
package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.NewOrOpenDialog;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.ProfileManager;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.VariableGraph;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SyntaxTextPaneUtilities;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides convenience methods for converting projects between legacy HDL Coder
 * projects and unified Coder projects
 */
public final class LegacyProjectConversionUtils {

    /**
     * Key of the single XML param that holds the packed params; saveUnmappableParams writes it,
     * and unpackStowedParams reads it and then resets it to an empty storage element.
     */
    public static final String PACKED_UNIFIED_PARAM_KEY = "param.unifiedParamStorage";
    /**
     * One shared instance used both when packing in saveUnmappableParams and when unpacking in
     * unpackStowedParams.
     */
    private static final ConfigurationStorageSerializer SERIALIZER = new ConfigurationStorageSerializer();
    /**
     * Matches one whole objective element in the project XML text in three groups: the opening
     * tag, the value and the closing tag. The value may not contain whitespace, angle brackets or
     * a slash, so for <param.objective>abc</param.objective> group 2 is abc, while an empty or
     * multi-word value gives no match. The key is quoted, so its dots are literal.
     */
    private static final Pattern OBJECTIVE_PATTERN = Pattern.compile(String.format("(<%s>)([^\\s<>\\/]+)(<\\/%s>)",
        Pattern.quote("param.objective"), Pattern.quote("param.objective")));

    /**
     * Params in this profile are left out of the packed storage, and this profile's values are not
     * stored for the other params either.
     */
    private static final String HDL_PROFILE_KEY = "profile.hdl";

    private LegacyProjectConversionUtils() {
        // Prevent instantiation
    }

    /**
     * Convert a given legacy project to a unified project and open it.
     *
     * @param legacyProject the non-null {@code File} containing the legacy project
     * @param initialObjective the objective to write into the project, or null to leave it unchanged
     */
    public static boolean reopenAsUnifiedProject(final File legacyProject, @Nullable final GenericArtifact initialObjective) {
        // Closes any open copy of this file before its on-disk form is retargeted; this asserts
        // the event dispatch thread, so the whole method must be called there.
        safelyCloseProject(legacyProject);
        final Target unifiedTarget = UnifiedTargetFactory.getUnifiedTarget();
        if (unifiedTarget == null) {
            throw new IllegalStateException("Unified target not found");
        }
        // If the retarget fails, nothing is opened and false is returned.
        if (retargetProject(legacyProject, unifiedTarget)) {
            if (initialObjective != null) {
                // Persist the objective by editing the project file text directly
                try {
                    // The text is read with the encoding detected for the file, but it is written
                    // back below as UTF-8.
                    final String encoding = SyntaxTextPaneUtilities.getDefaultFileEncoding(legacyProject).displayName();
                    String oldProjectData = FileSystemUtils.readText(RealFileSystem.getInstance(), new FileLocation(legacyProject), encoding);
                    Matcher m = OBJECTIVE_PATTERN.matcher(oldProjectData);
                    // If the file holds no objective element in the matched form, false is
                    // returned and the already retargeted project is not opened.
                    if (!m.find()) {
                        return false;
                    }
                    else {
                        // Only the first match is replaced. $1 and $3 keep the original tags, and
                        // the objective string is quoted so any $ or backslash in it is taken
                        // literally. For example, <param.objective>abc</param.objective> with
                        // objective string xyz becomes <param.objective>xyz</param.objective>.
                        String newProjectData = m.replaceFirst("$1" + Matcher.quoteReplacement(initialObjective.getObjectiveString()) + "$3");
                        // This truncates the file. Only opening the writer can throw here, since
                        // PrintWriter reports write failures through checkError and not through
                        // exceptions, so checkError is tested after the flush.
                        try (final PrintWriter fw = new PrintWriter(legacyProject, "UTF-8")) {
                            fw.write(newProjectData);
                            fw.flush();
                            if (fw.checkError()) {
                                return false;
                            }
                        } catch (final IOException e) {
                            return false;
                        }
                    }
                } catch (final IOException e) {
                    return false;
                }
            }
            // Opened only after the file has been retargeted and, when an objective was given,
            // rewritten, so it loads as a unified project carrying the new objective.
            CoderApp.open(legacyProject);
            return true;
        }
        return false;
    }

    /**
     * Convert a given unified HDL project to a legacy project
     *
     * @param coderApp the {@code CoderApp} we are trying to convert to a legacy project
     */
    public static void reopenAsLegacyHDLProject(final CoderApp coderApp) {
        // A temporary project is not converted: it is closed, and HDL Coder is launched once the
        // close has finished, with any exception from the launch discarded.
        if (coderApp.getModel().isTemporaryProjectFile()) {
            coderApp.close(new Runnable() {
                @Override
                public void run() {
                    try {
                        CoderApp.runHdlCoder();
                    }
                    catch (Exception e) {
                        // Ignored
                    }
                }
            });
            return; /* Cannot convert Coder temporary project to HDL Coder project */
        }

        // Captured before closing, because the in-place continuation runs after coderApp is closed
        // and still needs this file.
        final File origProjectFile = coderApp.getModel().getConfiguration().getFile();
        final Target hdlTarget = UnifiedTargetFactory.getHDLCoderTarget();

        if (hdlTarget == null) {
            throw new IllegalStateException("No HDL target found");
        }

        // Take the input type data out of the project before it is retargeted
        final Map<File, String> oldStyleInputXml = convertAndClearInputTypes(coderApp);

        // Decides whether params outside the HDL profile are packed into the configuration before
        // close; only the REOPEN answer turns it off.
        boolean saveUnmappableFlag = true;
        final Runnable closeContinuation;

        // With an overwrite warning the user chooses how to proceed. The file to retarget ends up
        // in adjustedFile, which is the default project file unless NEW_FILE picked another; it is
        // used instead of origProjectFile.
        if (coderApp.getModel().hasOverwriteWarning()) {
            final Holder<File> adjustedFile = new Holder<>();
            final DialogResponse response = showReopenOverwriteDialog(coderApp, adjustedFile);
            switch (response) {
                case REOPEN:
                    saveUnmappableFlag = false;
                    break;
                case CANCEL:
                    // Returns with the project still open and nothing retargeted.
                    return; //NOP
                case NEW_FILE:
                    // NEW_FILE copies the original project file to the chosen location after
                    // closing, in the continuation below. The retarget then works on the copy.
                    break;
                case OVERWRITE:
                default:
                    break;
            }

            // Runs only after coderApp has closed. It copies the original file when NEW_FILE was
            // chosen, then retargets, restores the input types into the retargeted file and opens
            // it with the legacy project GUI. A failed copy is rethrown as IllegalStateException
            // naming the target path.
            closeContinuation = new Runnable() {
                public void run() {
                    if (response == DialogResponse.NEW_FILE) {
                        try {
                            FileUtils.copyFile(origProjectFile, adjustedFile.get());
                        } catch (IOException e) {
                            throw new IllegalStateException("Could not create project file at " + adjustedFile.get().getPath(), e);
                        }
                    }
                    retargetProject(adjustedFile.get(), hdlTarget);
                    restoreInputTypesXml(adjustedFile.get(), oldStyleInputXml);
                    ProjectGUI.getInstance().open(adjustedFile.get()); // A legacy project open should suffice in this case
                }
            };
        }
        else { // In-place overwrite of old project file
            // Without the warning, the original file itself is retargeted to the HDL target, gets
            // its input types back and is opened in place.
            closeContinuation = new Runnable() {
                public void run() {
                    retargetProject(origProjectFile, hdlTarget);
                    restoreInputTypesXml(origProjectFile, oldStyleInputXml);
                    ProjectGUI.getInstance().open(origProjectFile);
                }
            };
        }

        // Runs before close, so it reads the configuration while the project is still open.
        if (saveUnmappableFlag) { // Consolidates the unmapped data that will have not been reassociated during the data mapping process
            saveUnmappableParams(coderApp.getModel().getConfiguration(), hdlTarget);
        }
        // The continuation is chosen before close and run from the close callback, so the file is
        // only retargeted once the close has completed.
        coderApp.close(new Runnable() {
            @Override
            public void run() {
                closeContinuation.run();
            }
        });
    }

    // Collects the input type XML of each entry-point file in the current Coder project, clears it from the project,
    // and returns a mapping of entry-point files to that XML
    @NotNull
    private static Map<File, String> convertAndClearInputTypes(@NotNull final CoderApp coderApp) {
        // Sized so that one entry per entry-point file fits without a resize at the default 0.75
        // load factor; for example, 3 files give ceil(3 / 0.75) = 4. A LinkedHashMap keeps the
        // entry-point order for the later restore.
        final Map<File, String> fileToXmlMap = new LinkedHashMap<>((int) Math.ceil(coderApp.getModel().
                getEntryPointFileSet().getCurrentCount()/0.75)); // Avoid rehashing when possible

        for (final File entryPoint : coderApp.getModel().getEntryPointFiles()) {
            XmlReader reader = coderApp.getModel().getInputTypeData(entryPoint);
            // Files with no input type data are skipped, so they get no map entry and their data
            // is left untouched.
            if (reader == null) {
                continue;
            }

            // Each file's properties are reparsed and rewritten under a fresh Inputs root, giving
            // the old-style XML that restoreInputTypesXml stores back.
            final XmlWriter writer = XmlApi.getInstance().create("Inputs");
            for (final InputDataProperty prop : InputDataProperty.parse(reader)) {
                prop.getData(writer);
            }

            fileToXmlMap.put(entryPoint, writer.getXML());

            // Last step, clear IDP info
            coderApp.getModel().setInputTypesXml(entryPoint, "<nothing></nothing>");
        }

        return fileToXmlMap;
    }

    // Loads the given project file and restores the old-style IDP XML for each entry-point file
    private static void restoreInputTypesXml(@NotNull final File project, @NotNull final Map<File, String> fileToXmlMap) {
        // An empty map means no entry point had input types, so the project is not loaded at all.
        if (fileToXmlMap.isEmpty()) {
            return;
        }
        try {
            // The retargeted file is loaded as its own Project, its IdpStorage receives each
            // file's XML, and the project is closed again; nothing here opens it in the GUI.
            final Project hdlProject = ProjectManager.load(project, false, false);
            final IdpStorage storage = IdpStorage.getInstance(hdlProject.getConfiguration());
            for (final Map.Entry<File, String> givenMapping : fileToXmlMap.entrySet()) {
                storage.setInputsXml(givenMapping.getKey(), givenMapping.getValue());
            }
            ProjectManager.close(hdlProject, false);
        } catch (final UnavailableTargetException | InvalidFormatException e) {
            // A retargeted file that cannot be loaded is rethrown unchecked, which propagates out
            // of the close continuation.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows the reopen/overwrite dialog with the default project path and returns the chosen
     * action, filling projectFileHolder with the file to retarget. The holder starts as the
     * default project file and changes only when NEW_FILE is picked and a file is then chosen.
     * Closing either dialog yields CANCEL.
     */
    @NotNull
    private static DialogResponse showReopenOverwriteDialog(final CoderApp coderApp, final Holder<File> projectFileHolder) {
        final CellConstraints constraints = new CellConstraints();

        // Columns are a 6dlu indent, the label, a 3dlu gap and the path, which is shown end-biased
        // and in italics.
        final JComponent locationPanel = new MJPanel(new FormLayout("6dlu, d, 3dlu, d", "p"));
        locationPanel.add(new MJLabel(CoderResources.getString("wfa.reopenDialog.locationLabel")),
                constraints.xy(2, 1));
        JLabel pathLabel = Widgets.convertToEndBiasedLabel(new MJLabel(
                coderApp.getModel().getDefaultProjectFile().getAbsolutePath()));
        pathLabel.setFont(pathLabel.getFont().deriveFont(Font.ITALIC));
        locationPanel.add(pathLabel, constraints.xy(4, 1));

        //Set initial value
        projectFileHolder.set(coderApp.getModel().getDefaultProjectFile());

        final JComponent dialogPanel = new MJPanel(new FormLayout("2dlu, d, 2dlu", "1dlu, p, 4dlu, p, 1dlu"));
        dialogPanel.add(new MJLabel(CoderResources.getString("wfa.reopenDialog.description")),
                constraints.xy(2, 2));
        dialogPanel.add(locationPanel, constraints.xy(2, 4));

        // The enum constants become the buttons, labeled by their toString, with REOPEN as the
        // default. The result is the index of the pressed button in DialogResponse.values(), or
        // CLOSED_OPTION (-1) if the dialog was closed.
        final int response = MJOptionPane.showOptionDialog(coderApp.getWindow(), dialogPanel,
                CoderResources.getString("wfa.reopenDialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, DialogResponse.values(), DialogResponse.REOPEN);

        // Handle response
        DialogResponse returnVal = DialogResponse.CANCEL;
        // A closed dialog is treated as CANCEL.
        if ((response > JOptionPane.CLOSED_OPTION) && (response < DialogResponse.values().length)) {
            // For example, index 2 is NEW_FILE, which opens a save chooser in the default project
            // file's folder.
            returnVal = DialogResponse.values()[response];
            if (returnVal == DialogResponse.NEW_FILE) {
                final File selectedFile = CoderFileChooser.selectSingleFile(new CoderFileChooser.FileChooserClient() {
                            protected void runWithFileChooser(final MJFileChooserPerPlatform fileChooser) {
                                fileChooser.setCurrentDirectory(projectFileHolder.get().getParentFile());
                                fileChooser.setMultiSelectionEnabled(false);
                                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                                fileChooser.addChoosableFileFilter(NewOrOpenDialog.PROJECT_FILE_FILTER);
                                fileChooser.setDialogTitle(CoderResources.getString("wfa.reopenDialog.saveAsTitle"));
                                fileChooser.showSaveDialog(coderApp.getWindow());
                            }
                        }
                );

                if (selectedFile != null) { //User didn't cancel out of new dialog
                    projectFileHolder.set(selectedFile);
                } else { //Cancel the operation completely
                    returnVal = DialogResponse.CANCEL;
                }
            }
        }

        return returnVal;

    }

    /**
     * Restore/persist all unified parameters that were somehow stowed away inside the legacy param portion of the
     * configuration graph
     * @param project the {@code Project} whose configuration is managed
     */
    public static void unpackStowedParams(final Project project) {
        // Only an explicitly set packed param is read; a read failure is treated as having nothing
        // to restore.
        final Configuration configuration = project.getConfiguration();
        if (configuration.isParamExplicitlySet(PACKED_UNIFIED_PARAM_KEY)) {
            XmlReader reader;
            try {
                reader = configuration.getParamReader(PACKED_UNIFIED_PARAM_KEY);
            } catch (final IOException ioe) {
                reader = null;
            }
            if (reader != null) {
                // Restores the stowed values into this configuration, then replaces the packed
                // param with empty storage.
                SERIALIZER.deserialize(reader, configuration);
            }
        }
    }

    /**
     * If a project is open, close it quietly
     *
     * @param legacyProject the {@code File} containing the legacy project
     */
    private static void safelyCloseProject(final File legacyProject) {
        // Checks for the event dispatch thread before asking the registry to close the project for
        // this file.
        MJUtilities.assertEventDispatchThread();
        CoderRegistry.getInstance().closeProject(legacyProject, false);
    }

    private static boolean retargetProject(File projectFile, Target target) {
        // The file is rewritten for the target using the save version of the target's plugin;
        // reopenAsUnifiedProject treats a true result as success.
        return ProjectManager.retargetProject(projectFile, target, target.getPlugin().getSaveVersion());
    }

    // Converts every Param value from source Configuration to a disconnected String/XML representation, saves it to a
    // ParamStorageModel, and stores those models as XML in the configuration
    private static void saveUnmappableParams(final Configuration configuration, Target target) {
        // Holds the profile keys of the ParamSet being visited, so the param filter can fall back
        // to them.
        final Holder<Set<String>> profileHolder = new Holder<>();

        // The model skips the HDL profile, so only values for the other profiles are kept.
        final ConfigurationStorageModel model = new ConfigurationStorageModel(configuration, HDL_PROFILE_KEY);
        // Every ParamSet of the configuration's target is accepted and records its profile keys. A
        // param is stored only if its own profile keys, or the set's keys when it has none, lack
        // the HDL profile. The assert expects the set filter to run before that set's params. For
        // example, a param with no keys of its own in a set keyed only to the HDL profile is
        // skipped.
        Utilities.forEachParam(new ParameterRunnable<Param>() {
            @Override public void run(final Param param) { model.store(param); }
        }, configuration.getTarget(), new Predicate<ParamSet>() {
            public boolean accept(final ParamSet paramSet) {
                profileHolder.set(paramSet.getProfileKeys());
                return true;
            }
        }, new Predicate<Param>() {
            public boolean accept(final Param param) {
                assert profileHolder.get() != null;
                Set<String> profiles = param.getProfileKeys(); //Check for local profiles
                if (profiles.isEmpty()) {
                    profiles = profileHolder.get();
                }
                return !profiles.contains(HDL_PROFILE_KEY);
            }
        });
        // The whole model is stored as XML under the single packed key.
        configuration.setParamAsXml(PACKED_UNIFIED_PARAM_KEY, SERIALIZER.serialize(model));
    }

    /**
     * Constant order matters: it is the dialog's button order, and the index the dialog returns is
     * looked up in values().
     */
    private enum DialogResponse {
        REOPEN(CoderResources.getString("wfa.reopenDialog.action.reopen")),
        OVERWRITE(CoderResources.getString("wfa.reopenDialog.action.overwrite")),
        NEW_FILE(CoderResources.getString("wfa.reopenDialog.action.saveAs")),
        CANCEL(CoderResources.getString("wfa.reopenDialog.action.cancel"));

        /**
         * Localized label shown on the button.
         */
        private final String fDispStr;

        DialogResponse(final String dispStr) {
            fDispStr = dispStr;
        }

        @Override
        public String toString() {
            return fDispStr;
        }
    }

    /**
     * Collects, per param key, the serialized values of the params handed to store, keyed by
     * profile key, or by null for a param without profile support.
     */
    private static class ConfigurationStorageModel {
        private final Configuration fConfiguration;
        private final Map<String, ParamStorageModel> fParamStorageContexts;
        private final Set<Profile> fIncludedProfiles;

        /**
         * Keeps every profile of the configuration's target whose key is not excluded; the raw
         * cast views the target's profile list as a list of Profile.
         */
        ConfigurationStorageModel(final Configuration configuration, final String ... excludedProfileKeys) {
            fConfiguration = configuration;
            // Sized for all param keys of the configuration at the 0.75 load factor, although only
            // stored params get an entry.
            fParamStorageContexts = new HashMap<>((int) Math.ceil(fConfiguration.getParamKeys().size()/0.75));
            fIncludedProfiles = new HashSet<>();
            final Set<String> excludedKeys = new HashSet<>(Arrays.asList(excludedProfileKeys));
            for (final Profile prof : (List<Profile>) (List) fConfiguration.getTarget().getProfiles()) {
                if (!excludedKeys.contains(prof.getKey())) {
                    fIncludedProfiles.add(prof);
                }
            }
        }

        /**
         * A param with profile support stores a value for each included profile that supports it
         * and has a value. A param without profile support stores its generic value only if it was
         * explicitly set. A param that ends up with no values gets no entry.
         */
        void store(final Param param) {
            final ProfileManager profileManager = fConfiguration.getProfileManager();

            final Map<String, String> storageMap = new HashMap<>();
            if (profileManager.hasAnyProfileSupport(param)) {
                for (final Profile prof : fIncludedProfiles) {
                    if (profileManager.hasProfileSupport(prof, param)) {
                        if (profileManager.hasProfileValue(prof, param)) {
                            storeProfileValue(param, prof, storageMap);
                        }
                    }
                }
            }
            else {
                if (fConfiguration.isParamExplicitlySet(param.getKey())) {
                    storeProfileValue(param, null, storageMap);
                }
            }
            if (!storageMap.isEmpty()) {
                fParamStorageContexts.put(param.getKey(), new ParamStorageModel(param, storageMap));
            }
        }

        /**
         * Read-only view that the serializer walks.
         */
        Map<String, ParamStorageModel> getParamStorageContexts() { return Collections.unmodifiableMap(fParamStorageContexts); }

        // The item being stored in the XML will either be the generic value or a profile-specific value serialized to
        // a String
        private void storeProfileValue(final Param param, @Nullable final Profile profile, final Map<String, String> storageMap) {
            Object value = null;
            if (profile != null) {
                value = fConfiguration.getProfileManager().getProfileValue(profile, param);
            }
            else {
                value = fConfiguration.getParamAsObject(param.getKey());
            }
            final VariableGraph.XmlSerializer serializer = fConfiguration.getVariableGraph().getSerializer(param.getKey());
            if (value != null && serializer != null) {
                storageMap.put((profile != null) ? profile.getKey() : null, serializer.serialize(value, true));
            }
        }
    }

    /**
     * Pairs a param with its serialized values by profile key; the param's type tells the
     * serializer whether the values are text or XML.
     */
    private static class ParamStorageModel {
        private final Param fParam;
        private final Map<String, String> fProfileValues;

        ParamStorageModel(final Param param, final Map<String, String> profileValues) {
            fParam = param;
            fProfileValues = profileValues;
        }

        Param getParam() { return fParam; }

        Map<String, String> getProfileValues() { return Collections.unmodifiableMap(fProfileValues); }
    }

    /**
     * Converts the storage model to a storage element holding one paramContext element per param,
     * with a key attribute, and one profileValue element per value, with an optional profileKey
     * attribute. It also reads that form back into a configuration.
     */
    private static class ConfigurationStorageSerializer {
        private static final String ELEMENT_PARAM = "paramContext";
        private static final String ATTRIBUTE_PARAM_KEY = "key";
        private static final String ELEMENT_PROFILE = "profileValue";
        private static final String ATTRIBUTE_PROFILE_KEY = "profileKey";

        /**
         * Messages for param contexts skipped during deserialize; the list is static, so it spans
         * every call.
         */
        private static final List<String> fErrors = new LinkedList<>();
        private static final XmlReader EMPTY_READER; // Empty storage written back once the stowed params are restored

        static {
            try {
                // Built once at class load; an IOException at that point fails class
                // initialization as IllegalStateException.
                EMPTY_READER = XmlApi.getInstance().read(XmlApi.getInstance().create("storage").getXML());
            } catch (IOException ioe) {
                throw new IllegalStateException(ioe);
            }
        }

        XmlReader serialize(final ConfigurationStorageModel storageModel) {
            final XmlWriter writer = XmlApi.getInstance().create("storage");
            for (final Map.Entry<String, ParamStorageModel> contextEntry : storageModel.getParamStorageContexts().entrySet()) {
                final XmlWriter contextWriter = writer.createElement(ELEMENT_PARAM);
                contextWriter.writeAttribute(ATTRIBUTE_PARAM_KEY, contextEntry.getKey());
                for (final Map.Entry<String, String> profileEntry : contextEntry.getValue().getProfileValues().entrySet()) {
                    final XmlWriter profileWriter = contextWriter.createElement(ELEMENT_PROFILE);
                    // A null profile key, which stands for the generic value, is written as a
                    // profileValue without the profileKey attribute.
                    if (profileEntry.getKey() != null) {
                        profileWriter.writeAttribute(ATTRIBUTE_PROFILE_KEY, profileEntry.getKey());
                    }
                    // CUSTOM params were serialized as XML and are embedded as child elements;
                    // every other type is written as text.
                    if (contextEntry.getValue().getParam().getType() != ParamType.CUSTOM) {
                        profileWriter.writeText(profileEntry.getValue());
                    }
                    else {
                        profileWriter.writeXML(profileEntry.getValue());
                    }
                }
            }

            try {
                // The written XML is read back so the result can be passed as the param's XML
                // value.
                return XmlApi.getInstance().read(writer.getXML());
            } catch (IOException ioe) {
                throw new IllegalStateException("Unable to create XmlReader for param.unifiedParamStorage");
            }
        }

        void deserialize(final XmlReader reader, final Configuration configuration) {
            reader.loop(new XmlLooper() {
                public void iterate(final XmlReader paramContextReader) {
                    final String paramKey = paramContextReader.readAttribute(ATTRIBUTE_PARAM_KEY);
                    // A context without a key, or whose param is not on the current target, is
                    // recorded in fErrors and skipped.
                    if (paramKey == null) {
                        fErrors.add("Param key attribute missing: " + paramContextReader.getXML());
                        return;
                    }
                    if (paramKey.equals("param.objective")) { // Stored data must not overwrite the current objective
                        return;
                    }
                    final Param param = configuration.getTarget().getParam(paramKey);
                    if (param == null) {
                        fErrors.add("Param missing: " + paramKey);
                        return;
                    }
                    paramContextReader.loop(new XmlLooper() { public void iterate(final XmlReader paramValueReader) {
                        final String profileKey = paramValueReader.readAttribute(ATTRIBUTE_PROFILE_KEY);
                        // A missing profileKey attribute means the generic value, which is set
                        // directly on the configuration.
                        final Profile profile = (profileKey != null) ? configuration.getTarget().getProfile(profileKey) : null;
                        // Each value is deserialized by ProjectManager for this param; a null
                        // result is dropped.
                        final Object paramValue = ProjectManager.deserializeSingleParam(configuration.getProject(), param, paramValueReader);
                        if (paramValue != null && !configuration.isParamExplicitlySet(param.getKey())) { //Don't let stored params override user-set ones
                            if (profile != null) {
                                configuration.getProfileManager().setProfileValue(profile, param, paramValue);
                            }
                            else {
                                configuration.setParamAsObject(param.getKey(), paramValue);
                            }
                        }
                    } }, new String[] { ELEMENT_PROFILE });
                }
            }, new String[] { ELEMENT_PARAM });
            // Clear Param from map to ensure we don't attempt to reload all these keys every single time the Configuration is loaded
            configuration.setParamAsXml(PACKED_UNIFIED_PARAM_KEY, EMPTY_READER);
        }
    }

}
