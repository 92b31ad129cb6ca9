/*
 * Builds the list of project targets for the coder toolbox by loading XML plugin definitions from
 * resources, each paired with a DefaultProjectVersionSupport that knows which XSL stylesheets
 * translate project data between format versions. defineTargets registers toolboxes first, then
 * adds the C target and the HDL targets only when the unified UI is not in use for each of them.
 * Each addTranslationResource call names a source target key and version, a destination key and
 * version, and a stylesheet under RESOURCE_PATH, so the registered pairs chain newer formats down
 * to older ones. Two nested attributes compute the C settings dialog size from configuration
 * parameters and the platform.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.impl.model.DefaultProjectVersionSupport;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.TargetFactory;
import com.mathworks.project.impl.plugin.JavaAttribute;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance state, so each defineTargets call builds fresh Target objects.
 */
public class CoderTargetFactory
    implements TargetFactory
{
    /**
     * Resource folder for both the plugin XML and every translation stylesheet; passed together
     * with TOOLBOX_ROOT to the plugin reader.
     */
    private static final String RESOURCE_PATH = "/com/mathworks/toolbox/coder/resources";

    /**
     * Class name of the Saxon XSLT transformer factory handed to the HDL version support; the C
     * target's version support uses the default constructor instead.
     */
    private static final String SAXON_NINE_TRANSFORMER_FACTORY = "net.sf.saxon.TransformerFactoryImpl";

    /**
     * Target key of the C project format; also the destination key when old ecoder data is folded
     * in at R2013a.
     */
    private static final String C_TARGET_KEY = "target.matlab.coder";
    private static final String OLD_ECODER_TARGET_KEY = "target.matlab.ecoder";
    /**
     * Resolved once, at class load, from the MATLAB root.
     */
    private static final File TOOLBOX_ROOT = new File(Matlab.matlabRoot(), "toolbox/coder");

    public List<Target> defineTargets()
    {
        // Runs before any target is defined, on every call.
        UnifiedTargetFactory.registerToolboxes();

        final List<Target> targets = new LinkedList<Target>();

        // When the unified UI handles C, no separate C target is returned; the same holds for HDL
        // below, so the returned list can be empty.
        if (!CoderApp.isUsingUnifiedUIForC())
        {
            final Target existingTarget = defineMatlabCoderTarget();
            targets.add(existingTarget);
        }

        if (!CoderApp.isUsingUnifiedUIForHDL())
        {
            final DefaultProjectVersionSupport versionSupport = new DefaultProjectVersionSupport(
                    SAXON_NINE_TRANSFORMER_FACTORY, true);

            // These registrations translate downward: R2015b unified to R2014b "target.coder",
            // R2014b to the R2013a HDL key, and R2016a unified to R2015b unified. With the R2016b
            // step below, a project can go R2016b, R2016a, R2015b, R2014b, then R2013a hdlcoder.
            versionSupport.addTranslationResource("target.unifiedcoder", "R2015b",
                                                  "target.coder", "R2014b",
                                                  RESOURCE_PATH,
                                                  "unified_R2015b_to_unified_R2014b.xsl");

            versionSupport.addTranslationResource("target.coder", "R2014b",
                                                  "target.matlab.hdlcoder", "R2013a",
                                                  RESOURCE_PATH,
                                                  "unified_R2014b_to_R2013a_hdl.xsl");

            versionSupport.addTranslationResource("target.unifiedcoder", "R2016a",
                                                  "target.unifiedcoder", "R2015b",
                                                  RESOURCE_PATH,
                                                  "unified_R2016a_to_unified_R2015b.xsl");

            // Keep the backwards compatible upgrades for target.unifiedcoder unreachable.
            versionSupport.markTranslationAsPrivate("target.unifiedcoder", "R2015b",
                                                    Collections.singleton("target.unifiedcoder"));

            // Translation between the R2016b and R2016a versions of the unified project format.
            versionSupport.addTranslationResource("target.unifiedcoder", "R2016b",
                                                  "target.unifiedcoder", "R2016a",
                                                  RESOURCE_PATH,
                                                  "unified_R2016b_to_unified_R2016a.xsl");

            // Same restriction for the R2016a unified version as the one applied to R2015b above.
            versionSupport.markTranslationAsPrivate("target.unifiedcoder", "R2016a",
                                                    Collections.singleton("target.unifiedcoder"));

            // This overload is called without a target set, unlike the two calls above.
            versionSupport.markTranslationAsPrivate("target.matlab.hdlcoder", "R2013a");

            // Reads the "hdlcoder_plugin" definition; every target it yields is appended.
            final Collection<Target> hdlTargets =
                    PluginManager.readXmlPluginFromResource(TOOLBOX_ROOT, RESOURCE_PATH,
                                                            "hdlcoder_plugin", versionSupport);
            targets.addAll(hdlTargets);
        }

        return targets;
    }

    /**
     * Static and public so the C target can be built on its own; returns the target defined by the
     * "coder_plugin" resource with dialog size attributes attached.
     */
    public static Target defineMatlabCoderTarget()
    {
        final DefaultProjectVersionSupport versionSupport = new DefaultProjectVersionSupport();

        // Step-by-step translations of the old C project format versions
        addTranslation(versionSupport, "1.0", "R2012a");
        // Each step registers both the C key and the old ecoder key; the chain runs 1.0, R2012a,
        // R2013a, R2014a_nu.
        addTranslation(versionSupport, "R2012a", "R2013a");
        addTranslation(versionSupport, "R2013a", "R2014a_nu");

        // Links the unified R2014b format to the last C format version, R2014a_nu.
        versionSupport.addTranslationResource("target.unifiedcoder", "R2014b",
                                              C_TARGET_KEY, "R2014a_nu",
                                              RESOURCE_PATH,
                                              "unified_R2014b_to_R2014a_nu.xsl");

        versionSupport.markTranslationAsPrivate("target.unifiedcoder", "R2014b");

        final Collection<Target> targets =
                PluginManager.readXmlPluginFromResource(TOOLBOX_ROOT, RESOURCE_PATH,
                                                        "coder_plugin", versionSupport);
        // Only checked with assertions enabled; otherwise an empty result makes next() throw
        // NoSuchElementException and any extra targets are ignored.
        assert targets.size() == 1;
        final Target coderTarget = targets.iterator().next();
        // Width and height are attributes evaluated against a configuration rather than fixed
        // numbers.
        coderTarget.setSettingsDialogWidth(new SettingsWidthCalculator());
        coderTarget.setSettingsDialogHeight(new SettingsHeightCalculator());

        return coderTarget;
    }

    private static void addTranslation(@NotNull final DefaultProjectVersionSupport versionSupport,
                                       @NotNull final String oldVersion,
                                       @NotNull final String newVersion)
    {
        // Derives the stylesheet name, e.g. "1.0" and "R2012a" give
        // "coder_plugin_1.0_to_R2012a.xsl".
        final String defaultXsl = "coder_plugin_" + oldVersion + "_to_" + newVersion + ".xsl";
        addTranslation(versionSupport, oldVersion, newVersion, defaultXsl);
    }

    private static void addTranslation(@NotNull final DefaultProjectVersionSupport versionSupport,
                                       @NotNull final String oldVersion,
                                       @NotNull final String newVersion,
                                       @NotNull final String xsl)
    {
        // The C key translation uses the stylesheet name built from the two versions, while the
        // ecoder registrations below use the xsl argument.
        versionSupport.addTranslationResource(C_TARGET_KEY, oldVersion, newVersion, RESOURCE_PATH,
                                              "coder_plugin_" + oldVersion + "_to_" + newVersion + ".xsl");

        // Before R2013a the ecoder key stays the same across versions; the step into R2013a
        // switches its data to the C key.
        if (!newVersion.equals("R2013a"))
        {
            versionSupport.addTranslationResource(OLD_ECODER_TARGET_KEY, oldVersion, newVersion,
                                                  RESOURCE_PATH, xsl);
        }
        else
        {
            // For R2013a, the old "target.matlab.ecoder" data is translated into the C target key.
            versionSupport.addTranslationResource(OLD_ECODER_TARGET_KEY, oldVersion, C_TARGET_KEY,
                                                  newVersion, RESOURCE_PATH, xsl);
        }
    }

    /**
     * Width depends on the platform and on "var.mex"; e.g. a non-mex configuration on Linux gives
     * 890.
     */
    private static class SettingsWidthCalculator extends JavaAttribute<Integer>
    {
        @Override
        protected Integer evaluate(@NotNull final ReadableConfiguration config)
        {
            // The mex case gives the smaller width on every platform.
            final boolean hosted = config.getParamAsBoolean("var.mex");

            if (PlatformInfo.isMacintosh())
            {
                return hosted ? 880 : 976;
            }
            else if (PlatformInfo.isLinux())
            {
                return hosted ? 760 : 890;
            }
            else
            {
                return hosted ? 760 : 844;
            }
        }

        /**
         * True only for "var.mex", the one parameter evaluate reads.
         */
        public boolean hasReference(@NotNull final String name)
        {
            return name.equals("var.mex");
        }
    }

    /**
     * Height branches on platform, on "var.mex" and, on Mac and the fallback platform, on
     * "param.UseECoderFeatures".
     */
    private static class SettingsHeightCalculator extends JavaAttribute<Integer>
    {
        @Override
        protected Integer evaluate(@NotNull final ReadableConfiguration config)
        {
            final boolean hosted = config.getParamAsBoolean("var.mex");
            // Read on every platform, though the Linux branch does not use it.
            final boolean isECoderFeatures = config.getParamAsBoolean("param.UseECoderFeatures");

            // Mex takes precedence over ecoder features: with both true on Mac the result is 654.
            if (PlatformInfo.isMacintosh())
            {
                if (hosted)
                {
                    return 654;
                }
                else if (isECoderFeatures)
                {
                    return 710;
                }
                else
                {
                    return 693;
                }
            }
            else if (PlatformInfo.isLinux())
            {
                return hosted ? 592 : 675;
            }
            else
            {
                // Any platform that is neither Mac nor Linux lands here.
                if (hosted)
                {
                    return 610;
                }
                else if (isECoderFeatures)
                {
                    return 742;
                }
                else
                {
                    return 698;
                }
            }
        }

        public boolean hasReference(@NotNull final String name)
        {
            // Lists both parameters evaluate reads, including the one the Linux branch ignores.
            return name.equals("param.UseECoderFeatures") || name.equals("var.mex");
        }
    }
}
