package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

/**
 * Data transformer serializing information about the active MATLAB release.
 * 
 *
 */
public class MatlabReleaseData implements DataTransformer<DependencyGraph> {
    
    /**
     * The stable transformer identifier.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    private static final String ID = "matlab.release";
    
    private final String fRelease;

    public MatlabReleaseData() {
        // The release is captured once here, and every later transform returns that same value for
        // any graph.
        fRelease = getCurrentRelease();
    }
    
    public String getID() {
        return ID;
    }

    public Class<DependencyGraph> getType() {
        return DependencyGraph.class;
    }

    public String transform(DependencyGraph graph) {
        return fRelease;
    }

    /**
     * Determines whether the current MATLAB release is equal to the previously
     * analyzed one.
     * 
     * @param data
     *      The data from the (potentially) old release.
     * @return The result of the evaluation, {@code true} if the releases match.
     *      If no release information is stored, the method returns
     *      {@code false}.
     */
    public static boolean isCurrentReleaseEqualTo(GraphContainer data) {
        String release = read(data);
        
        String currentRelease = getCurrentRelease();
        // False when no release was stored and also when the current release cannot be determined.
        return release != null && release.equals(currentRelease);
    }
    
    /**
     * Retrieves the MATLAB release data stored in the given container.
     * 
     * @param data
     *         The data which has (potentially) stored the data.
     * @return The MATLAB release, as previously determined by this class.
     */
    private static String read(GraphContainer data) {
        DependencyGraph graph = data.getDependencyGraph();
        DataTransformer<DependencyGraph> transformer = data.getData(ID);
        
        // Null when the container holds no release data.
        return transformer == null ? null : transformer.transform(graph);
    }
    
    /**
     * Obtains the current MATLAB release description.
     * 
     * @return A {@link String} holding the version information;
     *      {@code null} if the information isn't available.
     */
    private static String getCurrentRelease() {
        // Asks MATLAB for version("-release") through MVM and prefixes the result with "R", so
        // "2010a" becomes "R2010a".
        final FutureFevalResult future = 
                MvmContext.get().feval("version", new Object[] {"-release"});
        
        try {
            return "R" + (String)MatlabUtils.getUserMVMResult(future);
            
        } catch (ProjectException exception) { 
            // A failure is logged and reported as an unknown release instead of being thrown.
            ProjectExceptionHandler.logException(exception);
            return null;
        }
    }
}
