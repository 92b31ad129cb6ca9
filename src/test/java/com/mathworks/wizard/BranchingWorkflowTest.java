package com.mathworks.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractBranchingWorkflow;
import com.mathworks.wizard.workflow.AbstractSimpleWorkflow;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A workflow's branch is entered going forward and left going back. */
class BranchingWorkflowTest {

    private final List<String> visits = new ArrayList<>();
    private StepCallback last;

    private Step step(String name) {
        return new Step() {
            public void forwardVisitStep(StepCallback next) { visits.add(name + ">"); last = next; }
            public void reverseVisitStep(StepCallback previous) { visits.add("<" + name); last = previous; }
        };
    }

    @Test
    void branchIsEnteredAndLeft() {
        final Workflow branch = new AbstractSimpleWorkflow() {
            protected void construct(PanelStepBuilder b) { addStep(step("B")); }
        };
        Workflow main = new AbstractBranchingWorkflow() {
            protected void construct(PanelStepBuilder b) { addStep(step("A")); }
            public Workflow getBranch() { return branch; }
        };
        WizardFactoryImpl factory = new WizardFactoryImpl(null);
        List<Step> steps = factory.createWorkflowSteps(main);
        factory.createStepSequencer().startSequence(steps.toArray(new Step[0]));
        assertThrows(IllegalStateException.class, () -> last.stepBack());
        last.stepForward();
        assertFalse(last.canStepForward(), "B is the last step");
        last.stepBack();
        assertEquals(List.of("A>", "B>", "<A"), visits);
        assertThrows(IllegalArgumentException.class, () -> factory.createWorkflowSteps(new AbstractSimpleWorkflow() {
            protected void construct(PanelStepBuilder b) { }
        }));
    }
}
