package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Runnable template: builds an XResult, records output and success or failure, and always stores
 * the result.
 */
class X extends RunnableTest {
    public X (Y1Type input) {
        fInput = input;
    }

    @Override
    protected XResult createResult () {
        return new XResult();
    }

    @Override
    protected void run () {
        // every test must create a result, set fields, and then catch and set failures
        XResult result = createResult();
        try {
            // ====== Actual work should start (and likely end) here ======
            Z1Type output = null;
            // Output is null here, so getZ1 on both XResult and XTest returns null after a
            // successful run.
            result.setZ1(output);

            // ====== Actual work should end here ======
            result.setSuccess();
        }
        catch (Exception x) {
            // be sure to catch **any** exception, and also to include test-specific information
            result.setFailure(x);
        }
        finally {
            // **ALWAYS** set the result (even if there was an exception)
            this.setResult(result);
        }
    }

    private Y1Type fInput = null;
}
