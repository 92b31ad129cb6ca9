/*
 * Template test wired to X and XResult. setY1 stores the input, createRunnableTest passes it to a
 * new X, and onTestComplete copies Z1 from the finished XResult so getZ1 can return it. setY1 must
 * come before createRunnableTest, and getZ1 stays null until a result arrives.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class XTest extends com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test<XResult> {
    public XTest (Node executing, Node receiving, TestCategory category) {
        super(executing, receiving, category);
    }

    @Override
    public String getDescription () {
        return new String("Generic Test");
    }

    @Override
    public RunnableTest createRunnableTest () throws UnsetAttributeException {
        // Refuses to build the runnable test without input instead of handing null to X.
        if (fInput == null) {
            throw new UnsetAttributeException("fY1 was still null");
        }

        return new X(fInput);
    }

    public void setY1 (Y1Type value) {
        fInput = value;
    }

    public Z1Type getZ1 () {
        return fOutput;
    }

    @Override
    public void onTestComplete (XResult result) {
        fOutput = result.getZ1();
    }

    private Y1Type fInput = null;
    private Z1Type fOutput = null;
}
