/*
 * Maps each workflow step declared in CoderStepModel to the Swing view class that displays it, and
 * builds those views by reflection. createView looks up the class for a step and calls that
 * class's first public constructor with the app, the step model and the step. Summary views are
 * not built here: createSummaryView always throws.
 */
package com.mathworks.toolbox.coder.wfa;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.build.GenerateCodeSummaryView;
import com.mathworks.toolbox.coder.wfa.build.GenerateCodeView;
import com.mathworks.toolbox.coder.wfa.build.VerifyCompatibilityView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointSummaryView;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointView;
import com.mathworks.toolbox.coder.wfa.inputtypes.DefineInputTypesSummaryView;
import com.mathworks.toolbox.coder.wfa.inputtypes.DefineInputTypesView;
import com.mathworks.toolbox.coder.wfa.screener.ScreenerSummaryView;
import com.mathworks.toolbox.coder.wfa.screener.ScreenerView;
import com.mathworks.toolbox.coder.wfa.setup.ChooseSourceCodeSummaryView;
import com.mathworks.toolbox.coder.wfa.setup.CoderStartScreen;
import com.mathworks.toolbox.coder.wfa.summary.SummaryView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.mathworks.toolbox.coder.wfa.CoderStepModel.CHOOSE_SOURCE_FILES_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.CONVERT_TO_FIXED_POINT_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.DEFINE_INPUT_TYPES_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.GENERATE_CODE_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.REVIEW_POTENTIAL_ISSUES_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.SUMMARY_STEP;
import static com.mathworks.toolbox.coder.wfa.CoderStepModel.VERIFY_COMPATIBILITY_STEP;

public class CoderStepViewFactory extends StepViewFactory {

    /**
     * Passed as the first constructor argument to every view this factory creates, so all views
     * share one app.
     */
    private final CoderApp fApp;

    /**
     * Filled once in the static block below, with an entry for each of the seven step constants of
     * CoderStepModel, so createView can find a view class for any step that model lists.
     */
    private static final Map<Step, Class<? extends StepView>> VIEW_CLASSES;
    /**
     * Holds summary view classes for five of the seven steps; the verify-compatibility and summary
     * steps have no entry.
     */
    private static final Map<Step, Class<? extends StepSummaryView>> SUMMARY_CLASSES;
    static {
        VIEW_CLASSES = new HashMap<Step, Class<? extends StepView>>();
        VIEW_CLASSES.put(CHOOSE_SOURCE_FILES_STEP, CoderStartScreen.class);
        VIEW_CLASSES.put(REVIEW_POTENTIAL_ISSUES_STEP, ScreenerView.class);
        VIEW_CLASSES.put(DEFINE_INPUT_TYPES_STEP, DefineInputTypesView.class);
        VIEW_CLASSES.put(VERIFY_COMPATIBILITY_STEP, VerifyCompatibilityView.class);
        VIEW_CLASSES.put(CONVERT_TO_FIXED_POINT_STEP, FixedPointView.class);
        VIEW_CLASSES.put(GENERATE_CODE_STEP, GenerateCodeView.class);
        VIEW_CLASSES.put(SUMMARY_STEP, SummaryView.class);

        SUMMARY_CLASSES = new HashMap<Step, Class<? extends StepSummaryView>>();
        SUMMARY_CLASSES.put(CHOOSE_SOURCE_FILES_STEP, ChooseSourceCodeSummaryView.class);
        SUMMARY_CLASSES.put(REVIEW_POTENTIAL_ISSUES_STEP, ScreenerSummaryView.class);
        SUMMARY_CLASSES.put(DEFINE_INPUT_TYPES_STEP, DefineInputTypesSummaryView.class);
        SUMMARY_CLASSES.put(CONVERT_TO_FIXED_POINT_STEP, FixedPointSummaryView.class);
        SUMMARY_CLASSES.put(GENERATE_CODE_STEP, GenerateCodeSummaryView.class);
    }

    public CoderStepViewFactory(CoderApp app) {
        this.fApp = app;
    }

    @Override
    protected StepView createView(@NotNull Step step,
                                  @NotNull StepModel model) {
        // The arguments go in the order app, model, step, so each mapped view class's constructor
        // must accept them in that order and with compatible types; otherwise newInstance throws
        // IllegalArgumentException, which this class does not catch.
        return instantiateUI(VIEW_CLASSES.get(step), fApp, model, step);
    }

    @Override
    protected StepSummaryView createSummaryView(@NotNull Step step,
                                                @NotNull StepModel model) {
       // Any caller that reaches this method gets an UnsupportedOperationException instead of a
       // summary view.
       throw new UnsupportedOperationException("The expected behavior can no longer be " +
          "guaranteed--just don't use this.");
    }

    /**
     * The cast is unchecked because Constructor.newInstance returns Object; the bound on clazz is
     * what ties the result to T.
     */
    @SuppressWarnings({"unchecked"})
    private <T> T instantiateUI(Class<? extends T> clazz, Object...args) {
        // getConstructors returns only public constructors, in no specified order, which is why
        // each view class is expected to have exactly one. A class with no public constructor
        // makes the array index throw ArrayIndexOutOfBoundsException.
        try {
            // These assume classes will have only 1 constructor.
            return (T) clazz.getConstructors()[0].newInstance(args);
        } catch (IllegalAccessException e) {
            // Reflection failures, including an exception thrown inside the view's own constructor
            // (wrapped in InvocationTargetException), surface as an unchecked
            // IllegalStateException that keeps the cause.
            throw new IllegalStateException(e);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
