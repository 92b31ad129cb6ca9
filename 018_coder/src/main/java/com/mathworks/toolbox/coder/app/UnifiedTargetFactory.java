/*
 * Builds the one project-plugin target for the unified coder app. defineTargets registers the
 * coder toolboxes, then reads each settings parameter set from an XML resource, copying that XML
 * into one shared plugin document. It then assembles a Target from profiles, file sets, version
 * translations, package types and open behaviour. Each profile decides from a configuration's
 * param.objective, param.artifact and force-mex flags, and BaseProfileAttribute reports which of
 * those parameters it reads. Version support chains XSL translations from the old C, ecoder and
 * HDL keys through FPC_ONLY_TARGET_KEY to UNIFIED_TARGET_KEY, and the static lookup helpers first
 * enable MATLAB thread use when called off the event dispatch thread.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.DefaultProjectVersionSupport;
import com.mathworks.project.impl.model.DynamicFileSubset;
import com.mathworks.project.impl.model.FileSetDefinition;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.FileSetRule;
import com.mathworks.project.impl.model.PackageType;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Plugin;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.ProjectVersionSupport;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.TargetFactory;
import com.mathworks.project.impl.plugin.JavaAttribute;
import com.mathworks.project.impl.plugin.PluginDiagnosticMessage;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.plugin.PluginProblemTracker;
import com.mathworks.project.impl.plugin.PluginReaderStack;
import com.mathworks.project.impl.plugin.XslBasedTargetAttribute;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.project.impl.util.XmlSearcher;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.CoderTargetFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.EntryPointFileDataWidget;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for creating coder targets
 */
public final class UnifiedTargetFactory implements TargetFactory {

    /**
     * Target keys. The OLD_ keys and FPC_ONLY_TARGET_KEY appear in this class only as sources of
     * version translations, in key checks, or as fallback lookups when the old UI is still in use.
     */
    public static final String FPC_ONLY_TARGET_KEY = "target.coder";
    public static final String UNIFIED_TARGET_KEY = "target.unifiedcoder";
    public static final String OLD_C_TARGET_KEY = "target.matlab.coder";
    public static final String OLD_ECODER_TARGET_KEY = "target.matlab.ecoder";
    public static final String OLD_HDL_TARGET_KEY = "target.matlab.hdlcoder";
    /**
     * Toolbox identifiers passed to ProjectManager.registerToolbox and ProjectManager.hasToolbox.
     * registerToolboxes pairs each one with one of the license names below.
     */
    public static final String FIXED_POINT_TOOLBOX = "fixedpoint";
    public static final String MATLAB_CODER_TOOLBOX = "matlabcoder";
    public static final String HDL_CODER_TOOLBOX = "matlabhdlcoder";
    public static final String EMBEDDED_CODER_TOOLBOX = "embeddedcoder";
    public static final String GPU_CODER_TOOLBOX = "gpucoder";
    public static final String POLYSPACE_TOOLBOX = "polyspacebugfinder";
    public static final String PROFILE_HDL_KEY = "profile.hdl";
    public static final String PROFILE_C_KEY = "profile.c";

    /**
     * Icon root handed to every PluginReaderStack built in readParamSet.
     */
    private static final String ICON_RESOURCE_PATH = "/com/mathworks/toolbox/coder/resources/icons";
    /**
     * Root for the settings XML files read by readParamSet and for every XSL translation file
     * named in the version support.
     */
    private static final String ROOT_RESOURCE_PATH = "/com/mathworks/toolbox/coder/resources";

    // Zip package types offered by the target
    public static final PackageType
        ZIP_HIERARHICAL = new PackageType("package.type.zip.hierarchical",
        CoderResources.getString("package.type.zipHierarchical"),
        "zip", null),
        ZIP_FLAT = new PackageType("package.type.zip.flat",
            CoderResources.getString("package.type.zipFlat"),
            "zip", null);

    /**
     * License names paired with the toolboxes in registerToolboxes. The target itself lists only
     * the MATLAB Coder and fixed-point names via setLicenseNames.
     */
    public static final String MATLAB_CODER_LICENSE_NAME = "MATLAB_Coder";
    public static final String HDL_CODER_LICENSE_NAME = "Simulink_HDL_Coder";
    public static final String FIXED_POINT_LICENSE_NAME = "Fixed_Point_Toolbox";
    public static final String EMBEDDED_CODER_LICENSE_NAME = "RTW_Embedded_Coder";
    public static final String GPU_CODER_LICENSE_NAME = "GPU_Coder";
    public static final String POLYSPACE_LICENSE_NAME = "PolySpace_Bug_Finder";

    /**
     * Creates a list of coder targets
     *
     * @return created targets
     */
    public List<Target> defineTargets() {
        // Registration may be deferred until MATLAB is ready, so it starts before anything here
        // asks ProjectManager about toolboxes, such as the enabled attribute below.
        registerToolboxes();

        List<ParamSet> paramSets = new ArrayList<ParamSet>();

        // One tracker gathers diagnostics from every parameter-set read, so a bad file does not
        // stop the reads that follow it.
        PluginProblemTracker problems = new PluginProblemTracker();
        // Shared writer rooted at "plugin". Each readParamSet call appends the raw XML of its set,
        // and the finished text becomes the Plugin's XML below.
        XmlWriter xml = XmlApi.getInstance().create("plugin");

        try {
            // The call order sets both the order of paramSets on the target and the order of
            // fragments in the plugin XML. Each id resolves to settings/paramset.<id>.xml under
            // ROOT_RESOURCE_PATH.
            paramSets.add(readParamSet("system", problems, xml));
            paramSets.add(readParamSet("c.target", problems, xml));
            paramSets.add(readParamSet("hdl.target", problems, xml));
            paramSets.add(readParamSet("paths", problems, xml));
            paramSets.add(readParamSet("speed", problems, xml));
            paramSets.add(readParamSet("memory", problems, xml));
            paramSets.add(readParamSet("code.appearance", problems, xml));
            paramSets.add(readParamSet("debug", problems, xml));
            paramSets.add(readParamSet("c.customcode", problems, xml));
            paramSets.add(readParamSet("hdl.scripts", problems, xml));
            paramSets.add(readParamSet("c.hardware", problems, xml));
            paramSets.add(readParamSet("hdl.clocks.ports", problems, xml));
            paramSets.add(readParamSet("hdl.coding.standards", problems, xml));
            paramSets.add(readParamSet("hdl.cosimulation", problems, xml));
            paramSets.add(readParamSet("hdl.fil", problems, xml));
            paramSets.add(readParamSet("hdl.testbench", problems, xml));
            paramSets.add(readParamSet("c.advanced", problems, xml));
            paramSets.add(readParamSet("hdl.advanced", problems, xml));
            paramSets.add(readParamSet("fixedpoint", problems, xml));
            paramSets.add(readParamSet("gpu", problems, xml));
            // The polyspace set is read, and its XML added, only when the feature switch is on.
            if(FeatureSwitches.isIntegratePolyspace()) {
                paramSets.add(readParamSet("polyspace", problems, xml));
            }
        } catch (IOException ex) {
            // An unreadable resource aborts target definition with an unchecked exception that
            // wraps the IOException.
            throw new IllegalStateException(ex);
        }

        // Every diagnostic is printed before failing, so all broken settings files show up in one
        // run.
        for (PluginDiagnosticMessage problem : problems.getMessages()) {
            System.err.println(problem.toString());
        }

        // A single diagnostic of any kind is enough to refuse to build the target.
        if (!problems.getMessages().isEmpty()) {
            throw new IllegalStateException("Check settings definition files");
        }

        ProjectVersionSupport versionSupport = createVersionSupport();

        // The plugin carries the version support and the combined parameter-set XML collected in
        // xml.
        Plugin plugin = new Plugin(versionSupport, "plugin.coder", CoderResources.getString("target"), "R2016a", "R2016a", xml.getXML());

        // The save error handler and tooltip provider are passed as class names rather than
        // instances. The same "target" resource string serves as both the name and a later label
        // argument.
        Target target =
            new Target(plugin, UNIFIED_TARGET_KEY, CoderResources.getString("target"),
                CoderResources.getString("target.desc"), CoderResources.getString("target"), null,
                CoderResources.getIcon("coder_unified_target.png"), createProjectNameOverrider(),
                createBuildDeliverables(), "com.mathworks.toolbox.coder.app.UnifiedSaveErrorHandler", "com.mathworks.toolbox.coder.plugin.CoderToolTipProvider", false);

        target.setSettingsPanelBuilderFactoryClassName("com.mathworks.toolbox.coder.proj.settingsui.CoderSettingsPanelBuilderFactory");
        target.setLicenseNames(new String[]{MATLAB_CODER_LICENSE_NAME, FIXED_POINT_LICENSE_NAME});
        // The target is enabled when any one of the fixed-point, MATLAB Coder or HDL Coder
        // toolboxes is present. Embedded, GPU and Polyspace toolboxes do not count. hasReference
        // returns false because the result depends on no configuration parameter.
        target.setEnabled(new JavaAttribute<Boolean>() {
            protected Boolean evaluate(ReadableConfiguration parent) {
                return
                    ProjectManager.hasToolbox(FIXED_POINT_TOOLBOX) ||
                        ProjectManager.hasToolbox(MATLAB_CODER_TOOLBOX) ||
                        ProjectManager.hasToolbox(HDL_CODER_TOOLBOX);
            }
            public boolean hasReference(String key) {
                return false;
            }
        });

        // Profiles are added in mex, C, HDL order. Each decides its own activity from the
        // configuration.
        List<Profile> profiles = new ArrayList<Profile>();
        profiles.add(createMexProfile());
        profiles.add(createCProfile());
        profiles.add(createHdlProfile());

        target.setParamSets(paramSets);
        // Entry points, test bench and input types are the only file sets the target defines.
        target.setFileSets(Arrays.asList(createEntrypointFileSet(),
                                         createTestbenchFileSet(),
                                         createInputTypesFileSet()));
        target.setProfiles(profiles);
        target.setLazyDataEnabled(true);
        // Opening a project file hands the file and the request's target hint to CoderApp.open.
        target.setOpener(new ParameterRunnable<ProjectGUI.OpenRequest>() {
            public void run(ProjectGUI.OpenRequest openRequest) {
                CoderApp.open(openRequest.getFile(), openRequest.getTargetHint());
            }
        });

        // Flat zip is added before hierarchical zip.
        target.addPackageType(ZIP_FLAT);
        target.addPackageType(ZIP_HIERARHICAL);

        // This lookup follows setParamSets, since the parameter comes from one of the sets read
        // above. It ties the ecoder-features setting to the embeddedcoder toolbox.
        target.getParam("param.UseECoderFeatures").setToolboxToEnable(EMBEDDED_CODER_TOOLBOX);

            // The help map and help-key generator are shared by the whole target, and the help map
            // comes from the C artifact whatever the objective.
            target.setHelpMapPath(GenericArtifact.C.getHelpMapFilePath());
            target.setSettingsHelpKeyGeneratorClassName("com.mathworks.toolbox.coder.plugin.CoderSettingsHelp");

        // The factory always yields exactly one target.
        return Arrays.asList(target);
    }

    /**
     * Creates entry point fileset
     *
     * @return created entry point fileset
     */
    private static FileSetDefinition createEntrypointFileSet() {
        // The rules accept both .m and .mlx, but the single filter admits .mlx only when
        // CoderFileSupport.isCoderMlxEnabled is true. This is the only set that names a data
        // widget (EntryPointFileDataWidget), and it passes 1 rather than the 0 used by the other
        // sets before Integer.MAX_VALUE.
        return new FileSetDefinition("fileset.entrypoints",
                CoderResources.getString("fileset.entrypoints"),
                CoderResources.getString("fileset.entrypoints.single"),
                CoderResources.getString("fileset.entrypoints.desc"),
                null, null,
                EntryPointFileDataWidget.class.getName(),
                null, null, false, 1, Integer.MAX_VALUE, Collections.<DynamicFileSubset>emptyList(),
                Arrays.asList(new FileSetRule("*.m", false),
                              new FileSetRule("*.mlx", false)),
                Collections.singletonList(createCodeFileFilter(CoderFileSupport.isCoderMlxEnabled())),
                false);
    }

    /**
     * Creates test bench fileset
     *
     * @return created testbench fileset
     */
    private static FileSetDefinition createTestbenchFileSet() {
        // Unlike the entry-point set, this set's filter is built with includeMlx true
        // unconditionally, and its final constructor flag is true while the other two sets pass
        // false.
        return new FileSetDefinition("fileset.testbench",
                CoderResources.getString("fileset.testbench"),
                CoderResources.getString("fileset.testbench.single"),
                CoderResources.getString("fileset.testbench.desc"),
                null, null, null,
                null, null, false, 0, Integer.MAX_VALUE, Collections.<DynamicFileSubset>emptyList(), Arrays.asList(new FileSetRule("*.m", false), new FileSetRule("*.mlx", false)),
                Collections.singletonList(createCodeFileFilter(true)), // Filter always allows MLX files here
                true);
    }

    /**
     * Input types get empty labels and no filters, so only the .m and .mlx rules restrict them.
     */
    private static FileSetDefinition createInputTypesFileSet() {
        return new FileSetDefinition("fileset.inputtypes",
                "", "", "",
                null, null, null,
                null, null, false, 0, Integer.MAX_VALUE, Collections.<DynamicFileSubset>emptyList(),
                Arrays.asList(new FileSetRule("*.m", false),
                              new FileSetRule("*.mlx", false)),
                Collections.<FileSetFilter>emptyList(),
                false);
    }

    /**
     * Registers the coder toolboxes with the project manager
     */
    public static void registerToolboxes() {
        // Registers six toolboxes, each with an install path and the matching license name. HDL
        // and GPU give folder paths where the others give a Contents.m file.
        final Runnable registrationRunnable = new Runnable() {
            public void run() {
                ProjectManager.registerToolbox(FIXED_POINT_TOOLBOX, "toolbox/fixedpoint/fixedpoint/Contents.m", FIXED_POINT_LICENSE_NAME);
                ProjectManager.registerToolbox(MATLAB_CODER_TOOLBOX, "toolbox/coder/matlabcoder/Contents.m", MATLAB_CODER_LICENSE_NAME);
                ProjectManager.registerToolbox(HDL_CODER_TOOLBOX, "toolbox/hdlcoder/matlabhdlcoder", HDL_CODER_LICENSE_NAME);
                ProjectManager.registerToolbox(EMBEDDED_CODER_TOOLBOX, "toolbox/coder/embeddedcoder/Contents.m", EMBEDDED_CODER_LICENSE_NAME);
                ProjectManager.registerToolbox(GPU_CODER_TOOLBOX, "toolbox/gpucoder", GPU_CODER_LICENSE_NAME);
                ProjectManager.registerToolbox(POLYSPACE_TOOLBOX, "toolbox/polyspace/pslink", POLYSPACE_LICENSE_NAME);
            }
        };

        // With MATLAB available, registration runs synchronously on the calling thread. Otherwise
        // it is queued with whenMatlabReady, so on return the toolboxes may not be registered yet.
        if (Matlab.isMatlabAvailable()) {
            registrationRunnable.run();
        } else {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    registrationRunnable.run();
                }
            });
        }
    }

    /**
     * Example: id "c.target" reads
     * /com/mathworks/toolbox/coder/resources/settings/paramset.c.target.xml.
     */
    private static ParamSet readParamSet(String id, PluginProblemTracker tracker, XmlWriter xml) throws IOException {
        return readParamSet(id, ROOT_RESOURCE_PATH + "/settings/paramset." + id + ".xml", tracker, xml);
    }

    /**
     * The resource is read to a string and parsed once. That parsed XML is appended to the shared
     * writer before the same reader is given to PluginManager. The stack name replaces dots with
     * underscores, so "hdl.clocks.ports" becomes "hdl_clocks_ports".
     */
    public static ParamSet readParamSet(String id, String resourcePathXml, PluginProblemTracker tracker, XmlWriter xml) throws IOException {
        InputStream parameterSetStream = UnifiedTargetFactory.class.getResourceAsStream(resourcePathXml);
        XmlReader reader = XmlApi.getInstance().read(StringUtils.read(parameterSetStream));
        xml.writeXML(reader.getXML());
        return PluginManager.readParameterSet(
            new PluginReaderStack(ROOT_RESOURCE_PATH + "/settings", ICON_RESOURCE_PATH, id.replace('.', '_'), reader),
            tracker,
            reader );
    }

    /**
     * Creates mex profile
     *
     * @return created profile
     */
    private static Profile createMexProfile() {
        // Forced mex wins outright. A fixed-point objective is always mex. Otherwise mex is chosen
        // only when the objective is not the HDL one and param.artifact contains "mex". For
        // example, a C objective with artifact "mex.instrumented" is true, while an HDL objective
        // with a mex artifact is false.
        return new Profile("profile.mex", new BaseProfileAttribute() {
            protected Boolean evaluate(ReadableConfiguration parent) {
                if (isMexOverride(parent)) {
                    return true;
                }

                final String objectiveStr = parent.getParamAsString("param.objective");

                if (GenericArtifact.FIXED_POINT.getObjectiveString().equals(objectiveStr)) {
                    return true;
                } else {
                    return
                        !GenericArtifact.HDL.getObjectiveString().equals(objectiveStr) &&
                            parent.getParamAsString("param.artifact").contains("mex");
                }
            }
        });
    }

    /**
     * Under a mex override this is always false, so the C and mex profiles are never both active
     * then. Otherwise it needs an objective whose generic artifact is C and an artifact string
     * without "mex". That means a mex artifact turns this off exactly when the mex profile would
     * turn on for a non-HDL, non-fixed-point objective.
     */
    private static Profile createCProfile() {
        return new Profile("profile.c", new BaseProfileAttribute() {
            protected Boolean evaluate(ReadableConfiguration parent) {
                if (isMexOverride(parent)) {
                    return false;
                }

                final String objectiveStr = parent.getParamAsString("param.objective");
                return
                    GenericArtifact.toGenericArifact(objectiveStr).is(GenericArtifact.C) &&
                        !parent.getParamAsString("param.artifact").contains("mex");
            }
        });
    }

    /**
     * The override applies only when param.forceMexBuild is true and param.configImportActive is
     * false, so the force flag is ignored while a configuration import is active.
     */
    private static boolean isMexOverride(ReadableConfiguration parent) {
        return parent.getParamAsBoolean("param.forceMexBuild") && !parent.getParamAsBoolean("param.configImportActive");
    }

    /**
     * Creates hdl profile
     *
     * @return created profile
     */
    private static Profile createHdlProfile() {
        // The profile is active whenever the objective ends in ".hdl". It passes false so
        // force-mex parameters are not reported as references, matching an evaluate that never
        // reads them.
        return new Profile(PROFILE_HDL_KEY, new BaseProfileAttribute(false) {
            protected Boolean evaluate(ReadableConfiguration parent) {
                final String objectiveStr = parent.getParamAsString("param.objective");
                return objectiveStr.endsWith(".hdl");
            }
        });
    }

    /**
     * Add old translations to version support object
     *
     * @param versionSupport version support object
     * @param fromSvc version from which to translate
     * @param toSvc version to which to translate
     */
    private static void addLegacyTranslation(DefaultProjectVersionSupport versionSupport, String fromSvc, String toSvc) {
        // The XSL name is built from both versions. For example, "R2012a" to "R2013a" gives
        // coder_plugin_R2012a_to_R2013a.xsl, and the same file serves the C and ecoder keys.
        versionSupport.addTranslationResource(OLD_C_TARGET_KEY, fromSvc, toSvc, ROOT_RESOURCE_PATH, "coder_plugin_" + fromSvc + "_to_" + toSvc + ".xsl");
        // Only the step ending at R2013a also renames the ecoder key to OLD_C_TARGET_KEY, so
        // ecoder projects become C-target projects there. Earlier steps keep the ecoder key.
        if (!toSvc.equals("R2013a")) {
            versionSupport.addTranslationResource(OLD_ECODER_TARGET_KEY, fromSvc, toSvc, ROOT_RESOURCE_PATH, "coder_plugin_" + fromSvc + "_to_" + toSvc + ".xsl");
        } else {
            versionSupport.addTranslationResource(OLD_ECODER_TARGET_KEY, fromSvc, OLD_C_TARGET_KEY, toSvc, ROOT_RESOURCE_PATH, "coder_plugin_" + fromSvc + "_to_" + toSvc + ".xsl");
        }
    }

    /**
     * Creates version support for coder targets
     *
     * @return created version support
     */
    private static ProjectVersionSupport createVersionSupport() {
        // Translations are registered as a chain, so a project at any listed version can be
        // carried forward step by step to the current unified format.
        final DefaultProjectVersionSupport versionSupport = new DefaultProjectVersionSupport(true);

        // Legacy steps from 1.0 to R2012a, then R2013a, then R2014a_nu, each applied to both the C
        // and ecoder keys.
        addLegacyTranslation(versionSupport, "1.0", "R2012a");
        addLegacyTranslation(versionSupport, "R2012a", "R2013a");
        addLegacyTranslation(versionSupport, "R2013a", "R2014a_nu");
        // C and ecoder projects leave R2014a_nu, and HDL projects leave R2013a, for
        // FPC_ONLY_TARGET_KEY at R2014b through one shared XSL. From there the key becomes unified
        // at R2015a and is stepped through R2015b and R2016a to R2016b.
        versionSupport.addTranslationResource(OLD_C_TARGET_KEY, "R2014a_nu", FPC_ONLY_TARGET_KEY, "R2014b", ROOT_RESOURCE_PATH, "non_unified_to_R2014b.xsl");
        versionSupport.addTranslationResource(OLD_ECODER_TARGET_KEY, "R2014a_nu", FPC_ONLY_TARGET_KEY, "R2014b", ROOT_RESOURCE_PATH, "non_unified_to_R2014b.xsl");
        versionSupport.addTranslationResource(OLD_HDL_TARGET_KEY, "R2013a", FPC_ONLY_TARGET_KEY, "R2014b", ROOT_RESOURCE_PATH, "non_unified_to_R2014b.xsl");
        versionSupport.addTranslationResource(FPC_ONLY_TARGET_KEY, "R2014b", UNIFIED_TARGET_KEY, "R2015a", ROOT_RESOURCE_PATH, "unified_R2014b_to_unified_R2015a.xsl");
        versionSupport.addTranslationResource(UNIFIED_TARGET_KEY, "R2015a", UNIFIED_TARGET_KEY, "R2015b", ROOT_RESOURCE_PATH, "unified_R2015a_to_unified_R2015b.xsl");
        versionSupport.addTranslationResource(UNIFIED_TARGET_KEY, "R2015b", UNIFIED_TARGET_KEY, "R2016a", ROOT_RESOURCE_PATH, "unified_R2015b_to_unified_R2016a.xsl");
        versionSupport.addTranslationResource(UNIFIED_TARGET_KEY, "R2016a", UNIFIED_TARGET_KEY, "R2016b", ROOT_RESOURCE_PATH, "unified_R2016a_to_unified_R2016b.xsl");

        // Set private translations if necessary
        final boolean translationPrivateC = !CoderApp.isUsingUnifiedUIForC();
        final boolean translationPrivateHDL = !CoderApp.isUsingUnifiedUIForHDL();
        // Private marking happens only while at least one family still uses its old UI. The
        // allowed set then holds the old keys of just those families, for example only
        // OLD_HDL_TARGET_KEY when C already uses the unified UI.
        if (translationPrivateC || translationPrivateHDL) {
            final Set<String> allowedOldTargetKeys = new HashSet<String>();
            if (translationPrivateC) {
                allowedOldTargetKeys.add(OLD_C_TARGET_KEY);
                allowedOldTargetKeys.add(OLD_ECODER_TARGET_KEY);
            }
            if (translationPrivateHDL) {
                allowedOldTargetKeys.add(OLD_HDL_TARGET_KEY);
            }

            // The same allowed-key set is applied to the unified translations at R2015a, R2015b
            // and R2016a, but not to the R2014b or R2016b entries.
            versionSupport.markTranslationAsPrivate(UNIFIED_TARGET_KEY, "R2015a",
                allowedOldTargetKeys);

            versionSupport.markTranslationAsPrivate(UNIFIED_TARGET_KEY, "R2015b",
                allowedOldTargetKeys);

            versionSupport.markTranslationAsPrivate(UNIFIED_TARGET_KEY, "R2016a",
                allowedOldTargetKeys);
        }

        return versionSupport;
    }

    /**
     * Creates dynamic file subset for building deliverable
     *
     * @return created dynamic file subset
     */
    private static DynamicFileSubset createBuildDeliverables() {
        // The XSL template emits a build-deliverables element holding one file entry whose value
        // is param.outputfile, so the configured output file is the target's deliverable.
        return new DynamicFileSubset(new XslBasedTargetAttribute(StringUtils.normalizeXsl(
            "<build-deliverables>" +
                "<" +
                " file><xsl:value-of select=\"param.outputfile\" />" +
                "<" +
                " /file>" +
                "</build-deliverables>"
            , true)));
    }

    /**
     * Returns UnifiedTarget for target key, if possible. Returns null if target key cannot be resolved.
     *
     * @param targetKey target key
     * @return UnifiedTarget for target key, if possible. Returns null if target key cannot be resolved.
     */
    static Target getUnifiedTargetIfSupported(final String targetKey) {
        // Only the unified and FPC_ONLY keys are mapped to the unified target fetched from
        // PluginManager. Every other key yields null.
        boolean shouldMap = false;
        if (targetKey.equals(UnifiedTargetFactory.UNIFIED_TARGET_KEY) || targetKey.equals(UnifiedTargetFactory.FPC_ONLY_TARGET_KEY)) {
            shouldMap = true;
        } else if (PluginManager.getLicensedTarget(targetKey) == null) {
        }
        return shouldMap ? PluginManager.getTarget(UnifiedTargetFactory.UNIFIED_TARGET_KEY) : null;
    }

    /**
     * @param target target to be tested
     * @return true if target is old c target (normal or ecoder), false otherwise
     */
    static boolean isOldCoderTarget(final Target target) {
        // Matches on the key alone, so both the plain C key and the ecoder key count as the old
        // coder target.
        return target.getKey().equals(UnifiedTargetFactory.OLD_C_TARGET_KEY) || target.getKey().equals(UnifiedTargetFactory.OLD_ECODER_TARGET_KEY);
    }

    /**
     * @param target target to be tested
     * @return true if target is old hdl target, false otherwise
     */
    static boolean isOldHDLCoderTarget(final Target target) {
        return target.getKey().equals(UnifiedTargetFactory.OLD_HDL_TARGET_KEY);
    }

    /**
     * @param target target to be tested
     * @return true if target is unified coder, false otherwise
     */
    public static boolean isUnifiedTarget(final Target target) {
        return target.getKey().equals(UnifiedTargetFactory.UNIFIED_TARGET_KEY);
    }

    /**
     * Creates a ProjectNameOverrider using the custom project name derivation algorithm.
     */
    private static Converter<FileSystemEntry,String> createProjectNameOverrider() {
        // Reads the project file as UTF8 and stops at the first opening param.objective tag. If
        // that tag is not at deployment-project/configuration, the answer is null and later tags
        // are not searched. A found objective maps to its GenericArtifact's project label. An
        // unknown objective, a missing tag or an IOException all return null.
        return new Converter<FileSystemEntry, String>() {
            public String convert(FileSystemEntry fileSystemEntry) {
                try {
                    final String objectiveString = new XmlSearcher<String>(FileSystemUtils.readText(fileSystemEntry, "UTF8")) {
                        protected void elementVisited(XmlElement e, boolean isForClosingElement) {
                            if (!isForClosingElement) {
                                if (e.matchesTag("param.objective")) {
                                    final boolean objectiveSet = e.matchesPath("deployment-project", "configuration");
                                    stop(objectiveSet ? e.getContent() : null);
                                }
                            }
                        }
                    }.getAnswer();
                    if (objectiveString == null) {
                        return null;
                    }
                    GenericArtifact artifact = GenericArtifact.toGenericArifact(objectiveString);
                    return artifact == null ? null : artifact.getProjectLabel();
                } catch (IOException ignored) {
                }
                return null;
            }
        };
    }

    /**
     * @param configuration project configuration
     * @return true if project is fixed-point converter. False otherwise
     */
    public static boolean isFixedPointConverterProject(final ReadableConfiguration configuration) {
        // Both conditions are required: the key must be unified or FPC_ONLY, and the objective
        // must equal the fixed-point artifact's objective string.
        return
            (configuration.getTargetKey().equals(UnifiedTargetFactory.UNIFIED_TARGET_KEY) || configuration.getTargetKey().equals(UnifiedTargetFactory.FPC_ONLY_TARGET_KEY)) &&
                configuration.getParamAsString("param.objective").equals(GenericArtifact.FIXED_POINT.getObjectiveString());
    }

    /**
     * Creates a temporary coder project for testing.
     *
     * NOTE: This method may be called from an arbitrary thread. When called from a
     * non-EDT thread, MATLAB thread use is allowed for target lookup.
     *
     * @param useUnifiedTargetIfPossible if true, uses the unified target when the unified UI is used for C
     * @return created project, or null if no target is available
     */
    @Nullable
    public static Project createTemporaryCoderProject(boolean useUnifiedTargetIfPossible) {
        // The project is always created, but its coder parameters are refreshed only when running
        // on the MATLAB thread.
        final Target t = getCoderTargetForTesting(useUnifiedTargetIfPossible);
        if (t != null) {
            Project p = ProjectManager.createTemporary(t);
            if (NativeMatlab.nativeIsMatlabThread()) {
                Utilities.updateAllMatlabCoderParams(p.getConfiguration());
            }
            return p;
        } else {
            return null;
        }
    }

    /**
     * When unified use is requested and C uses the unified UI, this returns the registered unified
     * target, which may be null. Otherwise, with the old C UI in use it tries the registered old C
     * target first. With the unified UI for C but no unified request, it goes straight to
     * CoderTargetFactory.defineMatlabCoderTarget, which is also the fallback when the lookup finds
     * nothing.
     */
    private static Target getCoderTargetForTesting(boolean useUnifiedIfPossible) {
        // Off the event dispatch thread, MATLAB thread use is allowed before any PluginManager
        // lookup.
        if (!MJUtilities.isEventDispatchThread()) {
            PluginManager.allowMatlabThreadUse();
        }

        Target coderTarget = null;

        if (useUnifiedIfPossible && CoderApp.isUsingUnifiedUIForC()) {
            coderTarget = PluginManager.getTarget(UNIFIED_TARGET_KEY);
        } else {
            if (!CoderApp.isUsingUnifiedUIForC()) {
                // Try to get MATLAB Coder first:
                coderTarget = PluginManager.getTarget(OLD_C_TARGET_KEY);
            }

            // We couldn't get MATLAB Coder. Fall back to defining the MATLAB Coder target directly.
            if (coderTarget == null) {
                coderTarget = CoderTargetFactory.defineMatlabCoderTarget();
            }
        }

        return coderTarget;
    }

    @Nullable
    public static Target getUnifiedTarget() {
        // Same off-EDT permission step as getCoderTargetForTesting. It can return null when no
        // unified target is registered.
        if (!MJUtilities.isEventDispatchThread()) {
            PluginManager.allowMatlabThreadUse();
        }
        return PluginManager.getTarget(UNIFIED_TARGET_KEY);
    }

    @Nullable
    public static Target getMatlabCoderTarget() {
        if (!MJUtilities.isEventDispatchThread()) {
            PluginManager.allowMatlabThreadUse();
        }
        // Returns the unified target when C uses the unified UI, otherwise the old C target.
        // Either may be null.
        return PluginManager.getTarget(CoderApp.isUsingUnifiedUIForC() ? UNIFIED_TARGET_KEY : OLD_C_TARGET_KEY);
    }

    @Nullable
    public static Target getHDLCoderTarget() {
        if (!MJUtilities.isEventDispatchThread()) {
            PluginManager.allowMatlabThreadUse();
        }
        // Same choice as getMatlabCoderTarget, but decided by the HDL UI setting and falling back
        // to the old HDL key.
        return PluginManager.getTarget(CoderApp.isUsingUnifiedUIForHDL() ? UNIFIED_TARGET_KEY : OLD_HDL_TARGET_KEY);
    }

    /**
     * Creates a MATLAB files fileset filter. If includeMlx is true MLX files will be accepted.
     * Otherwise only M files will be displayed.
     *
     * @param includeMlx If true MLX files will be accepted. Otherwise only M files will be displayed.
     * @return Filter for MATLAB files
     */
    @NotNull
    private static FileSetFilter createCodeFileFilter(final boolean includeMlx) {
        // The filter always admits .m files and folders. .mlx is added only on request, for
        // example false leaves just *.m plus folders.
        final FileSetFilter fileSetFilter = new FileSetFilter("M and MLX filter");
        fileSetFilter.addRule(new FileSetRule("*.m", false));
        if (includeMlx) {
            fileSetFilter.addRule(new FileSetRule("*.mlx", false));
        }
        fileSetFilter.setAllowDirectories(true);
        return fileSetFilter;
    }

    /**
     * Base class for profile evaluation.
     */
    private static abstract class BaseProfileAttribute extends JavaAttribute<Boolean> {

        /**
         * When true, the force-mex parameters count as references. Only the HDL profile sets it
         * false.
         */
        private final boolean fUpdateOnForceMex;

        BaseProfileAttribute() {
            this(true);
        }

        BaseProfileAttribute(boolean updateOnForceMex) {
            fUpdateOnForceMex = updateOnForceMex;
        }

        /**
         * Reports which parameter keys the profile's value depends on. param.objective and
         * param.artifact always count, and param.forceMexBuild and param.configImportActive count
         * only when fUpdateOnForceMex is true. For example, the HDL profile answers false for
         * "param.forceMexBuild".
         */
        public boolean hasReference(String xPath) {
            return
                xPath.equals("param.objective") ||
                xPath.equals("param.artifact") ||
                (   fUpdateOnForceMex &&
                    (   xPath.equals("param.forceMexBuild") || xPath.equals("param.configImportActive")
                    )
                );
        }

    }

}
