/*
 * Holds one test's dependencies in the order they were added and checks or applies them as a
 * group. allDependenciesResolved reports whether every dependency can be applied now, and
 * updateTestWithDependencies then applies each one, which may copy data into the test or skip it.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.PackageInfo;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Vector;

public class DependencyList {

    private Vector<Dependency> fDependencies;

    public DependencyList() {
        fDependencies = new Vector<Dependency>();
    }

    public void addDependency(Dependency dependency) {
        // Checked only when assertions are enabled; otherwise a null is stored and the loops below
        // fail on it with NullPointerException.
        assert (dependency != null) : "attempt to add null dependency";
        fDependencies.addElement(dependency);
    }

    /**
     * Stops at the first unresolved dependency and logs its simple class name, for example
     * com.x.PortDependency gives start 6 and PortDependency; an empty list returns true.
     */
    public boolean allDependenciesResolved() {
        for (Dependency dep : fDependencies) {
            if (!dep.canResolve()) {
                final String className = dep.getClass().getName();
                final int start = className.lastIndexOf('.') + 1;
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "Dependency: " + className.substring(start) + " ("
                                + dep.getSource() + ") "
                                + "cannot be resolved yet.");
                return false;
            }
        }
        return true;
    }

    public void updateTestWithDependencies(Test test)
            throws NotResolvedException {
        // Applied in the order added; the first NotResolvedException stops the rest, and
        // dependencies already applied are not undone.
        for (Dependency dep : fDependencies) {
            dep.updateTest(test);
        }
    }

}
