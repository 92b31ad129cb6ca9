package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.AllTestsFailedException;

import java.util.Vector;

/*
 *  "Or" test: runs a collection of tests and succeeds if and only if one
 *  succeeds.  Useful in determining/establishing how to talk to a particular
 *  host, e.g. if I don't know if I can reach host X using open server port /
 *  client connect socket protocol or ports / sockets protocol.
 */
class Or extends RunnableTest {
    private Vector<Test> fTestList = null;

    public Or(Vector<Test> tests) {
        fTestList = tests;
    }

    @Override
    protected OrResult createResult() {
        return new OrResult();
    }

    @Override
    protected void run() {
        final OrResult result = createResult();
        try {
            Vector<Exception> allFailures = new Vector<Exception>();
            boolean oneSucceeded = false;
            // Stays true for an empty list, which then ends as skipped.
            boolean allSkipped = true;

            for (Test currTest : fTestList) {
                // Reads each operand's stored result; operands are not run here.
                Result currResult = currTest.getTestInfo().getResult();

                // Infos and warnings are copied from every operand, skipped ones included.
                for (String s : currResult.getInfos()) {
                    result.addInfo(s);
                }
                for (String s : currResult.getWarnings()) {
                    result.addWarning(s);
                }

                // Skipped operands count neither as success nor as failure.
                if (currResult.isSkipped()) {
                    continue;
                } else {
                    allSkipped = false;
                }

                if (currResult.isSuccessful()) {
                    oneSucceeded = true;
                } else {
                    allFailures.add(currResult.getException());
                }
            }

            if (fTestList.size() == 1) {
                result.addWarning("Or Test contains only one test.");
            }

            if (allSkipped) {
                result.setSkipped("All operand tests have been skipped.");
                return;
            }

            if (oneSucceeded) {
                result.setSuccess();
            } else {
                // allFailures holds one exception per failed, non-skipped operand, in list order.
                throw new AllTestsFailedException("All tests failed: " + allFailures.toString());
            }

        } catch (AllTestsFailedException e) {
            result.setFailure(e);
        } finally {
            setResult(result);
        }
    }
}
