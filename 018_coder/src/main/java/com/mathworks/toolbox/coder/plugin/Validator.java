/*
 * Checks a code-generation project configuration and collects every problem it finds as
 * error-severity validation messages, without stopping at the first failure. validate is the
 * single entry point: it runs entry-point, global, output-file, identifier-format and fixed-point
 * checks in turn, each appending to one shared list. It then checks the MEX output-name length
 * and, for non-MEX artifacts, the hardware word sizes for both the target and production devices.
 * All helpers are stateless except the optional hardware model, which is used only to flag
 * deprecated device choices.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.project.api.ConfigurationValidator;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamUtils;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.hardware.CoderHardware;
import com.mathworks.toolbox.coder.hardware.CoderHardwareModel;
import com.mathworks.toolbox.coder.hardware.HardwareSlot;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.mcode.MLexer;
import com.mathworks.widgets.text.mcode.MTokenInfo;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the project framework's configuration-validator contract; a message is added for each
 * violation and never removed, so callers see the full set of problems at once.
 */
public class Validator implements ConfigurationValidator {
    /**
     * Setting-key fragments for hardware sizes, in index order with DATA_TYPE_NAMES; the first
     * five (char through long long) must stay in increasing-width order for
     * validateHardwareInstanceSettings.
     */
    private static final String[] DATA_TYPES = { "Char", "Short", "Int", "Long", "LongLong", "Float", "Double", "Word", "Pointer" };
    /**
     * Display names used in messages, matched to DATA_TYPES by index, so both arrays must be
     * edited together.
     */
    private static final String[] DATA_TYPE_NAMES = { "char", "short", "int", "long", "long long", "float", "double", "word", "pointer" };
    /**
     * Suffixes of the two device slots; each one yields a separate key set such as
     * param.HardwareSizeInt.Target and param.HardwareSizeInt.Production.
     */
    private static final String[] HARDWARE_INSTANCES = { "Target", "Production" };

    /**
     * May be null; when it is, the deprecated-hardware checks are skipped and every other check
     * still runs.
     */
    private final CoderHardwareModel fHardwareModel;

    /**
     * Builds a validator without a hardware model, so deprecated device selections are never
     * reported.
     */
    public Validator() {
        this(null);
    }

    public Validator(@Nullable CoderHardwareModel hardwareModel) {
        fHardwareModel = hardwareModel;
    }

    @NotNull
    public List<ValidationMessage> validate(ReadableConfiguration settings) {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        validateEntryPoints(settings, messages);
        validateGlobals(settings, messages);
        validateTarget(settings, messages);
        validateIdentifierFormats(settings, messages);
        validateFixedPointState(settings, messages);

        // Separate from validateTarget: that check only rejects an empty name, while this one
        // limits the MEX output name to at most 63 characters (64 or more is an error).
        final boolean isMex = settings.getParamAsBoolean("var.mex");
        if (isMex) {
            String outputfile = settings.getParamAsString("param.mex.outputfile");
            if (outputfile.length() > 63) {
                final String msg = CoderResources.getString("msg.tooLongOutputName");
                messages.add(new ValidationMessage(Severity.ERROR, msg));
            }
        }

        // validate hardware settings if the artifact type is not mex
        String artifact = settings.getParamAsString("param.artifact");
        // Compares against the plain MEX artifact only, so an instrumented MEX artifact still has
        // its hardware settings checked.
        if (!artifact.equals("option.target.artifact.mex")) {
            validateHardwareSettings(settings, messages);
        }

        return messages;
    }

    /**
     * Picks which output-file setting applies to the current artifact and reports an error when
     * that name is null or empty.
     */
    private static void validateTarget(ReadableConfiguration settings,
                                       List<ValidationMessage> messages) {
        String outputFileKey;
        if (TargetArtifact.isMexTarget(settings.getParamAsString("param.artifact"))) {
            outputFileKey = "param.mex.outputfile";
        } else {
            outputFileKey = "param.grt.outputfile";
        }
        String outputFile = settings.getParamAsString(outputFileKey);
        if (outputFile == null || outputFile.isEmpty()) {
            final String msg = CoderResources.getString("msg.outputFilenameEmpty");
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
    }

    /**
     * Only acts when the fixed-point adapter is in automatic mode; the adapter is disposed
     * afterwards whatever the mode.
     */
    private static void validateFixedPointState(final ReadableConfiguration configuration,
                                                List<ValidationMessage> messages) {
        final FixedPointDataAdapter adapter = FixedPointDataAdapterFactory.create((Configuration)configuration);
        if (adapter.isModeAutomatic()) {
            String artifact = configuration.getParamAsString("param.artifact");
            // Automatic fixed-point conversion cannot be combined with an instrumented MEX
            // artifact, so that pairing is an error.
            if (artifact != null && artifact.equals("option.target.artifact.mex.instrumented")) {
                messages.add(new ValidationMessage(Severity.ERROR, CoderResources.getString("f2f.error.instrumentedMex")));
            }

            final ConversionModel model = new ConversionModel();
            // Rebuilds the conversion model from the adapter so it can be asked whether every
            // variable has a proposed type.
            model.deserialize(adapter, true);

            if(!model.hasAllProposedTypes()) {
                final String msg = CoderResources.getString("msg.noFixedPointTypes");
                messages.add(new ValidationMessage(Severity.ERROR, msg));
            }

            // Converting the types to the array form is a second, independent check; a failure
            // here adds the same message, so both checks failing yields it twice.
            try {
                ConversionModel.convertTypesToArray((Configuration)configuration, false);
            }
            catch (Exception x) {
                final String msg = CoderResources.getString("msg.noFixedPointTypes");
                messages.add(new ValidationMessage(Severity.ERROR, msg));
            }
        }
        adapter.dispose();
    }

    /**
     * Returns quietly unless the globals setting was explicitly set. Otherwise it parses the
     * globals, checks each one recursively, and reports repeated top-level names. Any exception
     * while parsing or checking becomes a single read error, and messages already added are kept.
     */
    public static void validateGlobals(ReadableConfiguration configuration,
                                       List<ValidationMessage> messages) {
        if (!configuration.isParamExplicitlySet(IdpStorage.getGlobalsParamKey((Configuration)configuration))) {
            return;
        }
        
        try {
            final List<InputDataProperty> properties = InputDataProperty.parse(IdpStorage.getProjectGlobalsReader((Configuration)configuration));
            final Set<String> names = new HashSet<String>(properties.size());
            for (InputDataProperty property : properties) {
                verifyDefined(property, messages);
                final String name = property.getName();
                // The first global with a given name is accepted and each later one with that name
                // gets its own error, so three globals named g give two errors.
                if (names.contains(name)) {
                    String msg = MessageFormat.format(CoderResources.getString("msg.globalMultiplyUndefined"), property.getPath());
                    messages.add(new ValidationMessage(Severity.ERROR, msg));
                } else {
                    names.add(name);
                }
            }
        } catch (Exception e) {
            final String msg = CoderResources.getString("msg.errorReadingGlobalParams");
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
    }

    /**
     * Checks one global and then its children recursively. The else-if chain yields at most one
     * error per node, but the children are visited even when the parent is undefined.
     */
    private static void verifyDefined(final InputDataProperty property, final List<ValidationMessage> messages) {
        if (property.isUndefined()) {
            final String msg = MessageFormat.format(CoderResources.getString("msg.globalUndefined"), property.getPath());
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
        else if (property.isStruct() && property.isEmpty()) {
            final String msg = MessageFormat.format(CoderResources.getString("msg.globalEmptyStruct"), property.getPath());
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
        else if (property.isFixedPoint() && ! IDPAttributes.supportsFixedPoint()) {
            String msgFormat = CoderResources.getString("msg.globalFixedPointUnsupported");
            final String msg = MessageFormat.format(msgFormat, property.getPath());
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
        
        for (final InputDataProperty child : property.getChildren()) {
            verifyDefined(child, messages);
        }
    }

    /**
     * Variant for entry-point inputs. It has no empty-struct check, and only the undefined-input
     * error is tied to the entry-point file set and file so the UI can point at it.
     */
    private static void verifyDefined(final File file, final InputDataProperty property, final List<ValidationMessage> messages) {
        if (property.isUndefined()) {
            final String msg = MessageFormat.format(CoderResources.getString("msg.inputUndefined"), file.getName(), property.getPath());
            messages.add(new ValidationMessage(Severity.ERROR, msg, "fileset.entrypoints", file));
        }
        else if (property.isFixedPoint() && ! IDPAttributes.supportsFixedPoint()) {
            String msgFormat = CoderResources.getString("msg.inputFixedPointUnsupported");
            final String msg = MessageFormat.format(msgFormat, file.getName(), property.getPath());
            messages.add(new ValidationMessage(Severity.ERROR, msg));
        }
        
        for (final InputDataProperty child : property.getChildren()) {
            verifyDefined(file, child, messages);
        }
    }

    /**
     * Runs two passes over the entry-point file set: first every file must define a function, then
     * the recorded inputs are compared with each function's signature.
     */
    public static void validateEntryPoints(ReadableConfiguration configuration,
                                           List<ValidationMessage> messages) {
        final ReadableFileSet entryPoints = configuration.getFileSet("fileset.entrypoints");
        final Set<File> files = entryPoints.getFiles();

        validateEntryPointsAreFunctions(messages, entryPoints);
        validateEntryPointInputs(configuration, messages, entryPoints, files);
    }

    /**
     * Checks the build-tool rules and the declared inputs of each entry point. HDL targets skip
     * the build-tool rules and the input check entirely. When the build tool is on, the artifact
     * is an executable and a main is generated, the project may have only one entry point and it
     * may take no inputs.
     */
    private static void validateEntryPointInputs(ReadableConfiguration configuration,
                                                 List<ValidationMessage> messages,
                                                 ReadableFileSet entryPoints,
                                                 Set<File> files) {
        boolean buildToolEnable = false;
        boolean buildToolGenerateMain = false;
        boolean hasNoDLLTarget = false;
        final boolean buildForHDL = configuration.getTargetKey().contains("hdl");

        if (!buildForHDL) {
            // Each flag stays false unless the setting is explicitly set, so default values never
            // trigger these rules.
            if (configuration.isParamExplicitlySet("param.BuildToolEnable")) {
                buildToolEnable = configuration.getParamAsString("param.BuildToolEnable").equals("on");
            }
            if (configuration.isParamExplicitlySet("param.buildtool.GenerateMain")) {
                buildToolGenerateMain = configuration.getParamAsBoolean("param.buildtool.GenerateMain");
            }
            final String artifact = configuration.getParamAsString("param.artifact");
            hasNoDLLTarget = TargetArtifact.isExeTarget(artifact);

            // Example: build tool "on", executable artifact, GenerateMain true and two entry
            // points gives one error and skips all per-file input checks.
            if (buildToolEnable && hasNoDLLTarget && buildToolGenerateMain && entryPoints.getCurrentCount() > 1) {
                final String msg = CoderResources.getString("msg.projectHasMultipleEntryPoints");
                messages.add(new ValidationMessage(Severity.ERROR, msg));
                return;
            }
        }

        final boolean validateInputs = !buildForHDL && configuration.getParamAsBoolean("param.UsePreconditions");
        final IdpStorage storage = IdpStorage.getInstance((Configuration)configuration); // cache reference to reuse in loop below
        // Inputs are read from the same cached storage object for each file; a null reader stands
        // for a file with no recorded inputs.
        for (final File file : files) {
            final XmlReader reader = storage.getInputsXml(file);
            final List<InputDataProperty> projectInputs = getProjectInputs(reader);

            if (buildToolEnable && hasNoDLLTarget && buildToolGenerateMain && !projectInputs.isEmpty()) {
                final String msg = MessageFormat.format(CoderResources.getString("msg.entryPointHasInputs"), file.getName());
                messages.add(new ValidationMessage(Severity.ERROR, msg, "fileset.entrypoints", file));
                // Stops at the first entry point that has inputs, so later files are neither
                // reported nor input-checked.
                return;
            }
            else if (!validateInputs) {
                // Preconditions allow unspecified inputs, so inputs are only checked without them
                validateFileInputs(file, reader, messages);
            }
        }
    }

    /**
     * Reports each entry point that is not a function file. A file the finder does not classify as
     * a function still passes if its source contains a function declaration token.
     */
    private static void validateEntryPointsAreFunctions(List<ValidationMessage> messages, ReadableFileSet entryPoints) {
        for (File file : entryPoints.getFiles()) {
            try {
                final FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(file));
                final MFileType type = MFileTypeFinder.findMFileType(entry);
                if (type != MFileType.FUNCTION && !hasFunction(entry)) {
                    String which;
                    // The message names the file as a script only for the SCRIPT type; any other
                    // non-function type is described as a class.
                    if (type == MFileType.SCRIPT) {
                        which = CoderResources.getString("msg.projectHasNonFunctionEntryPoint.script");
                    } else {
                        which  = CoderResources.getString("msg.projectHasNonFunctionEntryPoint.class");
                    }
                    String msgFormat = CoderResources.getString("msg.projectHasNonFunctionEntryPoint");
                    final String msg = MessageFormat.format(msgFormat, file.getName(), which);
                    messages.add(new ValidationMessage(Severity.ERROR, msg));
                }
            } catch (IOException e) {
                // entries that cannot be read are skipped
            }
        }
    }

    /**
     * Tokenizes the whole source from the lexer's initial state and returns true as soon as a
     * function-declaration token appears; a read failure counts as no function.
     */
    private static boolean hasFunction(FileSystemEntry entry) {
        try {
            final char[] text = CoderFileSupport.readMatlabSource(entry.getLocation()).toCharArray();
            final MLexer lexer = MLexer.getInstance();
            final MTokenInfo result = lexer.tokenizeLines(lexer.getInitialTokenizerState(), text, 0,
                    text.length);
            for (int i = 0; i < result.getNumTokens(); i++) {
                // token type 1 marks a function declaration
                if (result.getToken(i) == 1) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Compares the inputs recorded in the project with the function's parameter list. It does
     * nothing when the source does not parse, stops when the counts disagree, and otherwise checks
     * names position by position.
     */
    private static void validateFileInputs(File file,
                                           XmlReader reader,
                                           List<ValidationMessage> messages) {
        final ParsedFunctionParameterNames functionSignature = Utilities.getEntryPointInputNames(file);
        final List<InputDataProperty> projectInputs = getProjectInputs(reader);
        final List<String> projectInputNames = new ArrayList<String>();
        for (InputDataProperty projectInput : projectInputs) {
            projectInputNames.add(projectInput.getName());
        }

        // If the file contains a syntax error, the entry-point parse will fail.  In that case, return
        // without validation, and we won't be able to validate inputs until the file becomes parseable.
        if (!functionSignature.isValid())
            return;
        // When this returns true with an empty project list, the loop below runs zero times, which
        // covers the lone-varargin and no-parameter cases.
        if (!checkInputParamCount(file, messages, functionSignature.getInputNames(), projectInputNames))
            return;

        for (int ii = 0; ii < projectInputs.size(); ii++) {
            final InputDataProperty projectInput = projectInputs.get(ii);

            // Each input's definedness is checked before its name, so the input at the first
            // mismatching position still gets its undefined errors.
            verifyDefined(file, projectInput, messages);

            final String parameterName = functionSignature.getInputNames().get(ii);
            // Example: signature (a,b) and project inputs (a,c) match at index 0, fail at index 1,
            // and give one message quoting "(a,b)" and "(a,c)"; no later index is checked.
            if (!parameterName.equals(projectInput.getName())) {
                final String format = CoderResources.getString("msg.signatureChange");
                final String msg = MessageFormat.format(format, file.getName(), nameListToSignature(functionSignature.getInputNames()), nameListToSignature(projectInputNames));
                messages.add(new ValidationMessage(Severity.ERROR, msg, "fileset.entrypoints", file));
                return;
            }
        }
    }

    /**
     * Error if counts differ, special case 0 entries and "varargin"
     */
    private static boolean checkInputParamCount(final File file,
                                                final List<ValidationMessage> messages,
                                                final List<String> functionSignature,
                                                final List<String> projectInputNames) {
        // Returns true only when the counts are equal, or the project has no inputs and the
        // signature is a single varargin; every other case adds exactly one message and returns
        // false.
        if (functionSignature.size() == projectInputNames.size()) {
            return true;
        } else if (projectInputNames.isEmpty()) {
            // special case when project contains no parameters
            if (functionSignature.size() == 1  &&  IDPAttributes.isVarargin(functionSignature.get(0))) {
                // single parameter, varargin
                return true;
            }

            // Builds an HTML img tag that loads an icon from inside common.jar under the MATLAB
            // root, so the undefined-inputs message can show it.
            final StringBuilder uri = new StringBuilder("<img src=\"jar:file:");
            String root = Matlab.matlabRoot();
            // A Windows root such as C:\ml becomes jar:file:/C:/ml/java/jar/...; a root starting
            // with a backslash gets no extra slash.
            if (PlatformInfo.isWindows() && !root.startsWith("\\")) {
                uri.append("/");
            }
            uri.append(root.replace(File.separatorChar, '/')).append("/java/jar/");
            uri.append("common.jar!/com/mathworks/common/icons/resources/");
            uri.append(DocumentIcon.ACTIONS.getFileName());
            uri.append("\">");
            final String format = CoderResources.getString("msg.undefinedInputs");
            final String msg = MessageFormat.format(format, file.getName(), uri.toString());
            messages.add(new ValidationMessage(Severity.ERROR, msg, "fileset.entrypoints", file));
        } else {
            final String format = CoderResources.getString("msg.signatureMismatch");
            final String msg = MessageFormat.format(format,
                                                    file.getName(),
                                                    nameListToSignature(functionSignature),
                                                    nameListToSignature(projectInputNames));
            messages.add(new ValidationMessage(Severity.ERROR, msg, "fileset.entrypoints", file));
        }
        return false;
    }

    /**
     * Joins names with commas and no spaces inside parentheses, e.g. [a, b] gives "(a,b)" and an
     * empty list gives "()".
     */
    private static String nameListToSignature(final List<String> names) {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int ii = 0; ii < names.size(); ii++) {
            final String name = names.get(ii);
            if (ii != 0) {
                sb.append(",");
            }
            
            sb.append(name);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * If a null reader is passed in, return an empty list.
     * 
     * @param reader The reader to parse, or null
     * @return The list of inputs in reader.
     */
    private static List<InputDataProperty> getProjectInputs(@Nullable final XmlReader reader) {
        if (reader != null) {
            return InputDataProperty.parse(reader);
        }

        // Returns the shared immutable empty list, so callers must not add to the result.
        return Collections.emptyList();
    }

    /**
     * Each custom symbol template that is set must contain the $M token; each failing template
     * gets its own error tied to its setting key.
     */
    private static void validateIdentifierFormats(final ReadableConfiguration settings,
            final List<ValidationMessage> messages) {
        for (final String key : Arrays.asList(
                "param.CustomSymbolStrGlobalVar",
                "param.CustomSymbolStrType",
                "param.CustomSymbolStrField",
                "param.CustomSymbolStrFcn",
                "param.CustomSymbolStrTmpVar",
                "param.CustomSymbolStrMacro",
                "param.CustomSymbolStrEMXArray")) {
            final String value = settings.getParamAsString(key);
            if (value != null && ! value.contains("$M")) {
                final String msg = CoderResources.getString("msg.identifier.mangle.missing");
                messages.add(new ValidationMessage(Severity.ERROR, msg, key));
            }
        }
    }

    /**
     * Runs the cross-device size checks first, then the deprecated-hardware checks when a model is
     * present, then the ordering checks for each device. Because every check appends and none
     * stops the others, one bad size can appear in several messages.
     */
    private void validateHardwareSettings(ReadableConfiguration settings, List<ValidationMessage> messages) {
        // validate hardware settings
        validateHardwareSizesAreMultiplesOf8(settings, messages);
        validateHardwareSizeMinimums(settings, messages);
        validateSizeTPtrDiffT(settings, messages);
        if (null != fHardwareModel) {
            if (fHardwareModel.isGrandfathered(HardwareSlot.PRODUCTION)) {
                messages.add(createDeprecatedMessage(HardwareSlot.PRODUCTION));
            }
            if (fHardwareModel.isGrandfathered(HardwareSlot.TARGET)) {
                messages.add(createDeprecatedMessage(HardwareSlot.TARGET));
            }
        }
        for (String instance : HARDWARE_INSTANCES) {
            validateHardwareInstanceSettings(settings, messages, instance);
        }
    }

    @NotNull
    private ValidationMessage createDeprecatedMessage(@NotNull HardwareSlot targetDevice) {
        CoderHardware hardware = (targetDevice == HardwareSlot.PRODUCTION) ?
                fHardwareModel.getProductionHardware() :
                fHardwareModel.getTestHardware();
        return new ValidationMessage(Severity.ERROR,
                MessageFormat.format(CoderResources.getString("msg.hardware.deprecated"),
                        getInstanceToken((targetDevice == HardwareSlot.PRODUCTION) ? "Production" : "Target"),
                        hardware.getDeviceVendor(),
                        hardware.getDeviceType())
        );
    }

    /**
     * For one device, checks that char through long long never shrink, that at least one of them
     * is 32 bits, and that at least one equals the native word size.
     */
    private static void validateHardwareInstanceSettings(final ReadableConfiguration settings,
            final List<ValidationMessage> messages,
            final String instanceToken) {
        Integer last = null;
        boolean matchFor32BitType = false;
        boolean matchForNativeIntSize = false;
        final int nativeIntSize = settings.getParamAsInt(getHardwareSizeKey(instanceToken, "Word"));
        // Nine types minus four leaves five: Char, Short, Int, Long and LongLong, which depends on
        // the order of DATA_TYPES.
        final int length = DATA_TYPES.length - 4; // only the integer types char through long long
        for (int ii = 0; ii < length; ii++) {
            final String key = getHardwareSizeKey(instanceToken, DATA_TYPES[ii]);
            final int current = settings.getParamAsInt(key);
            // The first type has no predecessor, so last starts as null. Example: int 32 then long
            // 16 reports int before long, tied to the long key.
            if (last != null && current < last) {
                final String msg = MessageFormat.format(CoderResources.getString("msg.hardware.increasingCardinalSize"),
                        DATA_TYPE_NAMES[ii - 1], DATA_TYPE_NAMES[ii]);
                messages.add(new ValidationMessage(Severity.ERROR, msg, key));
            }

            // These flags only track whether some integer type has the wanted size; both
            // missing-size errors are tied to the Int key.
            matchFor32BitType |= (current == 32);
            matchForNativeIntSize |= (current == nativeIntSize);
            last = current;
        }
        final String key = getHardwareSizeKey(instanceToken, "Int");
        if (!matchFor32BitType) {
            final String msg = CoderResources.getString("msg.hardware.32bitTypeRequired");
            messages.add(new ValidationMessage(Severity.ERROR, msg, key));
        }

        if (!matchForNativeIntSize) {
            final String msg = CoderResources.getString("msg.hardware.wordSizedCardinalTypeRequired");
            messages.add(new ValidationMessage(Severity.ERROR, msg, key));
        }
    }

    /**
     * Checks all nine sizes of both devices but reports only the first size that is not a multiple
     * of 8; e.g. a char size of 12 leaves 4 and ends the scan.
     */
    private static void validateHardwareSizesAreMultiplesOf8(ReadableConfiguration settings,
                                                             List<ValidationMessage> messages) {
        for (String instance : HARDWARE_INSTANCES) {
            for (String type : DATA_TYPES) {
                final String key = getHardwareSizeKey(instance, type);
                if (settings.getParamAsInt(key) % 8 != 0) {
                    String msg = CoderResources.getString("msg.hardware.multiple");
                    messages.add(new ValidationMessage(Severity.ERROR, msg, key));
                    return; // only flag the message once
                }
            }
        }
    }

    /**
     * Reads each type's minimum from its parameter definition in the target, and reports every
     * size below its minimum, with no early exit.
     */
    private static void validateHardwareSizeMinimums(ReadableConfiguration settings,
                                                     List<ValidationMessage> messages) {
        for (String instance : HARDWARE_INSTANCES) {
            for (int ii = 0; ii < DATA_TYPES.length; ii++) {
                final String key = getHardwareSizeKey(instance, DATA_TYPES[ii]);
                final int minimum = ParamUtils.getIntParamMin(((Configuration)settings).getTarget().getParam(key));
                if (settings.getParamAsInt(key) < minimum) {
                    String msg = MessageFormat.format(CoderResources.getString("msg.hardware.minimum"), DATA_TYPE_NAMES[ii], minimum);
                    messages.add(new ValidationMessage(Severity.ERROR, msg, key));
                }
            }
        }
    }
    
    /**
     * Checks size_t and ptrdiff_t for both devices. Each must be one of the listed widths and no
     * narrower than int, so with int 32 a value of 24 fails while 64 passes.
     */
    private void validateSizeTPtrDiffT(ReadableConfiguration settings,
                                       List<ValidationMessage> messages) {
        // These local arrays hide the class fields of the same names, so DATA_TYPES here means
        // only the two pointer-difference types.
        final String[] DATA_TYPES = {"SizeT", "PtrDiffT"};
        final String[] DATA_TYPE_NAMES = {"size_t", "ptrdiff_t"};
        List<Integer> legalSizes = new ArrayList<Integer>(Arrays.asList(8, 16, 24, 32, 40, 64, 128));
        for (String instance : HARDWARE_INSTANCES) {
            final int intSize = settings.getParamAsInt(getHardwareSizeKey(instance, "Int"));
            int ii = 0;
            for (String type : DATA_TYPES) {
                final String key = getHardwareSizeKey(instance, type);
                final int sizeTType = settings.getParamAsInt(key);
                if (!legalSizes.contains(sizeTType) || sizeTType < intSize) {
                    String msg = MessageFormat.format(CoderResources.getString("msg.hardware.sizet"), DATA_TYPE_NAMES[ii], getInstanceToken(instance));
                    messages.add(new ValidationMessage(Severity.ERROR, msg, key));
                }
                // Keeps ii in step with the for-each loop so DATA_TYPE_NAMES[ii] names the type
                // being checked.
                ++ii;
            }
        }
    }

    /**
     * This method creates a designator for the target or production device that is used when producing messages.
     *
     * @param deviceType Pass "Target" or "Production" for {@code deviceType}.  Any value other than "Target" is
     *                   treated as "Production".
     * @return A non-null String is returned
     */
    @NotNull
    private static String getInstanceToken(@NotNull final String deviceType) {
        String tokenString = deviceType.equals("Target") ? "msg.hardware.targetDevice" : "msg.hardware.prodDevice";
        return CoderResources.getString(tokenString);
    }

    /**
     * Builds a setting key from a type and a device, e.g. ("Target", "Int") gives
     * "param.HardwareSizeInt.Target".
     */
    private static String getHardwareSizeKey(final String instanceName, final String type) {
        return "param.HardwareSize" + type + "." + instanceName;
    }
}
