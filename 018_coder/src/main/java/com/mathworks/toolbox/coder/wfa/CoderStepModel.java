package com.mathworks.toolbox.coder.wfa;

import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.build.VerifyCompatibilityModel;
import com.mathworks.toolbox.coder.wfa.core.AbstractStepModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacet;
import com.mathworks.util.Predicate;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

import static java.util.Arrays.asList;
import static java.util.Collections.unmodifiableList;
import static java.util.Collections.unmodifiableMap;

/**
 * Supplies the ordered step lists, per-step descriptions and completion checks for the Coder
 * workflow. Step order is set in createDivergentStepList, not where the steps are declared.
 */
public final class CoderStepModel extends AbstractStepModel {

    /**
     * Volatile because the static toggle below can be set from any thread and is read on each
     * getSteps call. It starts out following the unified C UI setting.
     */
    private static volatile boolean sEnabledInFpc = CoderApp.isUsingUnifiedUIForC();

    public static final Step CHOOSE_SOURCE_FILES_STEP = new Step("entryPoints",
        CoderResources.getString("wfa.entryPoints.title"),
        CoderResources.getString("wfa.entryPoints.shortTitle"),
        CoderResources.getIcon("wfa_choose_source_files.png")) {
        public String getName(@NotNull CoderAppModel model) {
            // Only a value equal to Boolean true selects the plural title. Any other value uses
            // the single-entry-point string.
            return model.getFacetedAttributeValue(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS).equals(true) ?
                super.getName(model) : CoderResources.getString("wfa.entryPoints.title.single");
        }

        @Override
        public String getShortName(@NotNull CoderAppModel model) {
            return model.getFacetedAttributeValue(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS).equals(true) ?
                super.getShortName(model) : CoderResources.getString("wfa.entryPoints.shortTitle.single");
        }
    };

    public static final Step REVIEW_POTENTIAL_ISSUES_STEP = new Step("reviewIssues",
        CoderResources.getString("wfa.reviewIssues.title"),
        CoderResources.getString("wfa.reviewIssues.shortTitle"),
        CoderResources.getIcon("wfa_review_issues.png"));

    public static final Step DEFINE_INPUT_TYPES_STEP = new Step("inputTypes",
        CoderResources.getString("wfa.inputTypes.title"),
        CoderResources.getString("wfa.inputTypes.shortTitle"),
        CoderResources.getIcon("wfa_define_input_types.png"));

    public static final Step VERIFY_COMPATIBILITY_STEP = new Step("verifyCompatibility",
        CoderResources.getString("wfa.verifyCompatibility.title"),
        CoderResources.getString("wfa.verifyCompatibility.shortTitle"),
        null);

    /**
     * The icon is drawn in code during class initialisation, not loaded from a resource file.
     */
    public static final Step CONVERT_TO_FIXED_POINT_STEP = new Step("fixedPoint",
        CoderResources.getString("wfa.fixedPoint.title"),
        CoderResources.getString("wfa.fixedPoint.shortTitle"),
        createFixedPointIcon()) {
        @Override
        public String getName(@NotNull CoderAppModel model) {
            // A function-block model shows this step with an empty name.
            return !model.isFunctionBlock() ? super.getName(model) : "";
        }
    };

    public static final Step GENERATE_CODE_STEP = new Step("generateCode",
        CoderResources.getString("wfa.generateCode.title"),
        CoderResources.getString("wfa.generateCode.shortTitle"),
        CoderResources.getIcon("Build_24.png"));

    public static final Step SUMMARY_STEP = new Step("workflowSummary",
        CoderResources.getString("wfa.summary.step.title"),
        CoderResources.getString("wfa.summary.step.shortTitle"),
        null);

    /**
     * Must stay below the step constants: static fields initialise in textual order, so declaring
     * this earlier would key the map with nulls. Every step needs an entry, because
     * determineIfCompleted calls accept on the lookup result with no null check.
     */
    private static final Map<Step, Predicate<CoderAppModel>> COMPLETION_PREDICATES =
        unmodifiableMap(createCompletionPredicates());

    private static List<Step> sCoderSteps;
    private static List<Step> sHdlSteps;
    private static List<Step> sFixedPointSteps;

    /**
     * Rebuilds the shared lists so that the optional fixed-point step reflects whether the toolbox
     * is present now. With it installed, the Coder list is entryPoints, reviewIssues, inputTypes,
     * verifyCompatibility, fixedPoint, generateCode, workflowSummary. The fixed-point list is the
     * same minus verifyCompatibility and generateCode.
     */
    private static void revalidateSteps() {
        sCoderSteps = createDivergentStepList(true, GENERATE_CODE_STEP);
        sHdlSteps = createDivergentStepList(false, GENERATE_CODE_STEP);
        // For consistency we give the FPC path access to all the Coder steps, though not all of
        // them are displayed.
        sFixedPointSteps = createDivergentStepList(false);
    }
    static { revalidateSteps(); }

    private final CoderApp fApp;
    private final boolean fFunctionBlock;
    private final List<Step> fAllSteps;

    // -----------------------------------------------------------------------------------------
    // The following two methods contain the definition of Coder's overall workflow.  The step
    // construction code above defines the steps but does not order them; that is deliberately the
    // job of these two methods.  Therefore, if the workflow changes, these methods should be
    // modified.
    // -----------------------------------------------------------------------------------------

    private static List<Step> createDivergentStepList(boolean includeVerifyCompatibilityStep,
                                                      Step... divergentSteps) {
        // A mutable list is needed while optional and divergent steps are appended. It is wrapped
        // as unmodifiable only at the end.
        List<Step> steps = new LinkedList<Step>(asList(CHOOSE_SOURCE_FILES_STEP,
            REVIEW_POTENTIAL_ISSUES_STEP, DEFINE_INPUT_TYPES_STEP));
        if (includeVerifyCompatibilityStep) {
            steps.add(VERIFY_COMPATIBILITY_STEP);
        }

        // The Fixed-Point Converter is optional
        if (ProjectManager.hasToolbox("fixedpoint")) {
            steps.add(CONVERT_TO_FIXED_POINT_STEP);
        }

        // Divergent steps go after the optional fixed-point step and before the summary, so the
        // summary is always last.
        steps.addAll(asList(divergentSteps));
        steps.add(SUMMARY_STEP);
        return unmodifiableList(steps);
    }

    public CoderStepModel(@NotNull CoderApp app, @NotNull StepViewFactory viewFactory,
                          boolean forFunctionBlock) {
        super(viewFactory);

        fApp = app;
        fFunctionBlock = forFunctionBlock;
        // Replaces the static lists shared by every instance, not just this one.
        revalidateSteps();
        // A function-block model has exactly one step.
        if (forFunctionBlock) {
            fAllSteps = Collections.singletonList(CONVERT_TO_FIXED_POINT_STEP);
        }
        else if (CoderApp.isUsingUnifiedUIForHDL()) {
            // Unified MLHDLC is not supported
            throw new UnsupportedOperationException("Unified MLHDLC unsupported");
        }
        else {
            fAllSteps = sCoderSteps;
        }

        // getSteps depends on the generic artifact, so a change there must fire a steps-changed
        // event for views to refetch.
        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Listen for artifact type to change because we use HDL and Fixed Point steps as
                // alternates to C Code steps.
                if (e.getPropertyName().equals("generic-artifact")) {
                    fireStepsChanged();
                }
            }
        });
    }

    // -----------------------------------------------------------------------------------------
    // The following code provides access to the application workflow and to descriptions of the
    // steps in the workflow, as defined above.  Anything usually configurable about individual
    // steps should be configured when their fields are instantiated above this point.  If need be,
    // a general formula for introducing additional configuration should be hashed-out, but the
    // goal is to minimise the number of spots that need to know where steps fit, what they're
    // named, etc., so everyting should be done as declaratively as possible.
    // -----------------------------------------------------------------------------------------

    /**
     * Make sure we always return an up-to-date list of steps.
     */
    public List<Step> getSteps() {
        // The artifact type is checked on every call and takes precedence over the function-block
        // flag.
        if (fApp.getModel().getGenericArtifact() == GenericArtifact.HDL) {
            return sHdlSteps;
        } else if (fApp.getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) {
            if (areNewStepsEnabledInFpc()) {
                return sFixedPointSteps;
            } else {
                // Without the new FPC steps enabled, show only the subset of existing steps that
                // assist in MEX function generation.
                List<Step> steps = new LinkedList<Step>(sFixedPointSteps);
                steps.remove(VERIFY_COMPATIBILITY_STEP);
                steps.remove(SUMMARY_STEP);
                return steps;
            }
        } else if (fFunctionBlock) {
            return getAllPossibleSteps();
        } else {
            return sCoderSteps;
        }
    }

    /**
     * Gets all possible steps for the Coder workflow, regardless of what the user has currently
     * selected.
     */
    public List<Step> getAllPossibleSteps() {
        // Wraps the list on every call, so callers can never edit fAllSteps.
        return Collections.unmodifiableList(fAllSteps);
    }

    /**
     * Fixed-point MEX descriptions take precedence over the HDL generate-code text. For the input
     * types step that key is "wfa.inputTypes.fixedpoint.desc".
     */
    public String getDescription(@NotNull Step step) {
        if (fApp.getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT
            && (fApp.getModel().getArtifact() == Artifact.MEX_FILE)
            && getSteps().contains(step)) {
            // Only steps in the current list get the fixed-point key. Any other step falls through
            // to the later branches.
            return CoderResources.getString("wfa." + step.getKey() + ".fixedpoint.desc");
        } else if (step.equals(GENERATE_CODE_STEP)
            && fApp.getModel().getGenericArtifact() == GenericArtifact.HDL) {
            return CoderResources.getString("wfa.generateCode.hdl.desc");
        } else {
            return CoderResources.getString("wfa." + step.getKey() + ".desc");
        }
    }

    /**
     * A drawn fixed point icon for the Fixed-Point Converter step.
     *
     */
    private static Icon createFixedPointIcon() {
        int width = 24, height = 24; //adjusts dimensions of the rectangle image
        // ARGB keeps pixels outside the bordered rectangle transparent: column 0 and rows 0–1.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = bufferedImage.createGraphics();

        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        //Graphics are drawn with custom offsets, they can be easily modified

        //Color Gradient in leftover space
        graphics2D.setPaint(new GradientPaint(0, 0, Color.WHITE, width, height,
            new Color(210, 210, 210)));


        double outerRectWidth = 22, outerRectHeight = 22; //dimensions of the outer rectangle

        double startx = 1, starty = 2;
        // The rectangle spans x 1–22 and y 2–23. Subtracting 1 keeps the one-pixel border stroke
        // inside the 24×24 image.
        Shape shapeOuterRect = new Rectangle2D.Double(startx, starty, outerRectWidth - 1, outerRectHeight - 1);
        graphics2D.fill(shapeOuterRect);

        //Drawing rectangle border
        graphics2D.setColor(new Color(120, 120, 120));
        graphics2D.draw(new Rectangle2D.Double(startx, starty, outerRectWidth - 1, outerRectHeight - 1));

        //Staircase Line
        graphics2D.setColor(new Color(0, 0, 220));

        double lineX = startx;
        // The staircase starts at 0.7 × 24 = 16.8.
        double lineY = (0.7 * height);
        boolean vertical = false;

        // Alternates a 5px run and a 5px rise: runs at y 16.8, 11.8 and 6.8, reaching x 16. The
        // third rise would end at 1.8. It is clamped to 2, and the loop then stops.
        while (lineY > starty) {
            if (vertical) {
                // The clamp keeps the last rise from crossing the top border.
                graphics2D.draw(new Line2D.Double(lineX, lineY, lineX, Math.max(starty, lineY - 5)));
                lineY -= 5;
            } else {
                graphics2D.draw(new Line2D.Double(lineX, lineY, lineX + 5, lineY));
                lineX += 5;
            }
            vertical = !vertical;
        }

        //Fi Text Overlay
        graphics2D.setColor(new Color(50, 50, 50));
        String text = "fi";
        FontMetrics fontMetrics = graphics2D.getFontMetrics();
        Rectangle2D textSize = fontMetrics.getStringBounds(text, graphics2D);
        // Right-aligns the text 3px inside the border: x = 20 − text width, baseline y = 21.
        graphics2D.drawString(text, (float) (startx + outerRectWidth - textSize.getWidth() - 3),
            (float) (starty + outerRectHeight - 3));

        // Releases the graphics context. The image keeps what was drawn.
        graphics2D.dispose();
        return new ImageIcon(bufferedImage);
    }

    /**
     * The step must be one of the seven declared steps. Any other gets a null predicate and throws
     * NullPointerException.
     */
    protected boolean determineIfCompleted(@NotNull Step step) {
        return COMPLETION_PREDICATES.get(step).accept(fApp.getModel());
    }

    private static Map<Step, Predicate<CoderAppModel>> createCompletionPredicates() {
        final Map<Step, Predicate<CoderAppModel>> predicates =
            new HashMap<Step, Predicate<CoderAppModel>>();

        // The shared base check: at least one entry-point file and no overwrite warning. Every
        // step except generate code and summary requires it.
        final Predicate<CoderAppModel> hasAnyEntryPoints = new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                return !appModel.getEntryPointFileSet().getFiles().isEmpty()
                    && !appModel.hasOverwriteWarning();
            }

        };

        predicates.put(CHOOSE_SOURCE_FILES_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                // Also not complete while an entry point is still being analysed.
                return hasAnyEntryPoints.accept(appModel)
                    && appModel.getEntryPointBeingAnalyzed() == null;
            }

        });

        predicates.put(REVIEW_POTENTIAL_ISSUES_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                return hasAnyEntryPoints.accept(appModel)
                    && appModel.isDismissScreener();
            }

        });

        predicates.put(CONVERT_TO_FIXED_POINT_STEP, new Predicate<CoderAppModel>() {
            public boolean accept(CoderAppModel appModel) {
                FixedPointAppFacet facet = appModel.getInstalledFacet(FixedPointAppFacet.class);
                // The null check comes first so a model without the fixed-point facet is never
                // complete and never dereferenced.
                return facet != null
                    && hasAnyEntryPoints.accept(appModel)
                    && facet.isConversionSuccessful();
            }
        });

        predicates.put(DEFINE_INPUT_TYPES_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                return hasAnyEntryPoints.accept(appModel)
                    && appModel.getEntryPointWatcher().isAllValid();
            }

        });

        predicates.put(VERIFY_COMPATIBILITY_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                return hasAnyEntryPoints.accept(appModel) && VerifyCompatibilityModel.isVerifyPassable(appModel);
            }

        });

        predicates.put(GENERATE_CODE_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                // Depends only on the build state, with no entry-point check.
                return appModel.isBuilt();
            }

        });

        // The Summary step is only marked as complete once the project has been built
        predicates.put(SUMMARY_STEP, new Predicate<CoderAppModel>() {

            public boolean accept(CoderAppModel appModel) {
                return appModel.isBuilt();
            }

        });

        // Returned mutable, and the caller wraps it once as unmodifiable.
        return predicates;
    }

    //-------------------- DEV FEATURE TOGGLE --------------------//
    /**
     * Enables/disables new FPC steps.
     *
     * <p>This feature toggle defaults to <tt>true</tt> if the unified UI for C is enabled.
     */
    public static void setNewStepsEnabledInFpc(boolean enabled) {
        // Only the flag changes and no steps-changed event fires. Models see the new value on
        // their next getSteps call.
        sEnabledInFpc = enabled;
    }

    public static boolean areNewStepsEnabledInFpc() {
        return sEnabledInFpc;
    }
    //-------------------- DEV FEATURE TOGGLE --------------------//

}
