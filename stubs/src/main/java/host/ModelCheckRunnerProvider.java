package host;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions.FinalActionFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.CheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.check.Severity;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.CheckRepresentationOfFinalActon;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host block-diagram tool's check runner provider (in no part), registered in
 * META-INF/services where the project tool looks its providers up. It takes the model files
 * (.mdl, .slx) for upgrade and runs no check of its own: its runner offers the block-diagram
 * tool's model check, whose result for each file is "not run" (no block-diagram tool here), and tells
 * its listeners that it went through each file. Called members only.
 */
public class ModelCheckRunnerProvider implements CheckRunnerProvider {

    @Override
    public Collection<CheckRunner> provide() {
        return Collections.<CheckRunner>singletonList(new Runner());
    }

    @Override
    public boolean canProcess(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".mdl") || name.endsWith(".slx");
    }

    @Override
    public Collection<FinalActionFactory> provideFactory() {
        return Collections.emptyList();
    }

    @Override
    public <T extends FinalAction<?>> CheckRepresentationOfFinalActon getCheckRepresentationOfFinalAction(T finalAction) {
        return CheckRepresentationOfFinalActon.getGenericRepresentation();
    }

    private static final String NOT_RUN = "Not run: the block-diagram tool that checks models is not installed.";

    /** The block-diagram tool's model check, which this stand-in does not run. */
    private static final Check MODEL_CHECK = new Check() {
        public String getID() {
            return "modelCheck";
        }

        public String getTaskID() {
            return "modelUpgrade";
        }

        public String getTitle() {
            return "Check the model for upgrade";
        }

        public String getDescription() {
            return "The block-diagram tool checks whether the model uses features to upgrade.";
        }

        public String getHelpHook() {
            return "";
        }

        public String getFixName() {
            return "";
        }

        public Severity getSeverity() {
            return Severity.COMPATIBILITY;
        }

        public boolean isFixable() {
            return false;
        }

        public boolean requiresCompile() {
            return false;
        }

        public boolean isApplicable(File file) {
            return true;
        }
    };

    private final class Runner implements CheckRunner {
        private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

        @Override
        public boolean isApplicable(File file) {
            return canProcess(file);
        }

        @Override
        public Map<Check, Result<Result.OfCheck>> runChecks(Collection<Check> checks, File file, State state,
                                                             DependencyGraph dependencyGraph) {
            for (Listener listener : fListeners) {
                listener.runningCheckOn(file);
                listener.ranAnalysisOn(file);
            }
            Map<Check, Result<Result.OfCheck>> results = new HashMap<Check, Result<Result.OfCheck>>();
            for (Check check : checks) {
                results.put(check, new Result<Result.OfCheck>(Result.OfCheck.NOTRUN, NOT_RUN));
            }
            return results;
        }

        @Override
        public Map<Check, Result<Result.OfFix>> fix(Collection<Check> checks, File file, State state,
                                                    DependencyGraph dependencyGraph) {
            for (Listener listener : fListeners) {
                listener.runningFixOn(file);
                listener.ranUpgradeOn(file);
            }
            return new HashMap<Check, Result<Result.OfFix>>();
        }

        @Override
        public List<Check> getChecks(File file) {
            return getChecks();
        }

        @Override
        public List<Check> getChecks() {
            return new ArrayList<Check>(Collections.singletonList(MODEL_CHECK));
        }

        @Override
        public void addListener(Listener listener) {
            fListeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            fListeners.remove(listener);
        }

        @Override
        public void cleanUp(File file) {
            // Nothing is kept for a file.
        }

        @Override
        public List<AutomaticFinalAction> getFinalActions() {
            return new ArrayList<AutomaticFinalAction>();
        }
    }
}
