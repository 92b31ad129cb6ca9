package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents details on a stage that passed.
 *
 */
public class StageSuccess
{
    private final ValidationStage fStage;
    private final String          fCmdLineOut;
    private final Set<String>     fHosts;
    private final Set<Integer>    fLabs;

    /**
     * Constructor.
     *
     * @param stage the validated stage
     * @param cmdLineOut command line output from the test
     * @param hosts the host(s) used to successfully execute the test; empty if not hosts
     * @param labs the lab(s) used to successfully execute the test; empty if no hosts
     */
    public StageSuccess(ValidationStage stage,
                        String cmdLineOut,
                        Set<String> hosts,
                        Set<Integer> labs)
    {
        assert stage != null            : "Stage may not be null.";
        assert cmdLineOut != null       : "cmdLineOut may be empty, but must not be null.";
        fStage      = stage;
        fCmdLineOut = cmdLineOut;
        // Both sets are stored as passed, not copied. Only the getters hand out copies.
        fHosts      = hosts;
        fLabs       = labs;
    }
    
    /**
     * Constructor.
     *
     * @param stage the validated stage
     * @param cmdLineOut command line output from the test
     * @param hosts the host(s) used to successfully execute the test; empty if not hosts
     * @param labs the lab(s) used to successfully execute the test; empty if no hosts
     */
    public StageSuccess(ValidationStage stage,
                        String cmdLineOut,
                        String[] hosts,
                        Object[] labs)
    {
        // A null hosts array becomes an empty set, and duplicate host names collapse into one
        // entry.
        this(stage,
             cmdLineOut,
             hosts != null ? new HashSet<String>(Arrays.asList(hosts)) : new HashSet<String>(),
             convertLabs(labs));
    }

    /**
     * Gets output to stdout from the test.
     *
     * @return output to stdout from the test
     */
    public String getCmdLineOut()
    {
        return fCmdLineOut;
    }
    
    /**
     * Gets the host(s) used to successfully execute the test. This will be empty if local.
     *
     * @return host(s) used to successfully execute the test; empty if local
     */
    public Set<String> getHosts()
    {
        // A copy is returned, so callers cannot change the stored hosts.
        return new HashSet<String>(fHosts);
    }

    /**
     * Gets the lab labs used to successfully execute the test.  This will be empty if local.
     *
     * @return lab labs used to successfully execute the test; empty if local
     */
    public Set<Integer> getLabs()
    {
        return new HashSet<Integer>(fLabs);
    }

    /**
     * Gets the stage that successfully completed.
     *
     * @return the stage that successfully completed
     */
    public ValidationStage getStage()
    {
        return fStage;
    }

    @Override
    public String toString()
    {
        // A null or empty set is shown as the bundle's "validation.none" text.
        final String hosts = fHosts != null && !fHosts.isEmpty() ? fHosts.toString() : ResourceReference.sRes.getString("validation.none");
        final String labs  = fLabs != null && !fLabs.isEmpty() ? fLabs.toString() : ResourceReference.sRes.getString("validation.none");
        return  "Success:\n" +
               "\tCmd Out: " + getCmdLineOut() + "\n" +
               "\tHosts: " + hosts + "\n" +
               "\tLabs: " + labs + "\n";
    }

    /**
     * Converts lab id's from Object[] to a set of integers.
     *
     * @param labs list of lab id's as objects
     * @return set of lab id's
     */
    private static Set<Integer> convertLabs(Object[] labs)
    {
        final Set<Integer> labSet = new HashSet<Integer>();
        // Only arrays whose runtime type is Number[] or a subtype, such as Integer[] or Double[],
        // are read. A plain Object[] gives an empty set even if it holds numbers.
        if (labs != null && labs instanceof Number[])
        {
            final Number[] labsObj = (Number[]) labs;
            for (Number lab : labsObj)
            {
                // intValue truncates non-integral values, e.g. 3.7 becomes lab 3, and equal ids
                // collapse in the set.
                labSet.add(lab.intValue());
            }
        }
        return labSet;
    }
}
