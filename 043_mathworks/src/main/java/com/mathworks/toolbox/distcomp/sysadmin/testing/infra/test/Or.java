package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.AllTestsFailedException;

import java.util.Vector;

/**
 * A logical "Or" conditional block for tests. If any one of the tests
 * in fTestList succeed, this is considered a success, and if all of them
 * fail then this is considered failed.
 *
 */
class Or extends RunnableTest {

	/**
	 * The internal test list operated on by the Or block.
	 */
	private Vector<Test> fTestList = null;

	/**
	 * Constructor
	 * @param testList is the list of tests to work with.
	 */
	public Or(Vector<Test> testList) {
		fTestList = testList;
	}
	
	@Override
	protected OrResult createResult() {
		return new OrResult();
	}

	@Override
	protected void run() {
		OrResult result = createResult();
		try {
			Vector<Throwable> exceptionVector = new Vector<Throwable>();
			boolean atLeastOneTestSuccess = false;
			boolean allTestsAreSkipped = true;
			Result innerResult = null;
			for (Test test: fTestList) {
				// collect the result of the operand test
				innerResult = test.getTestInfo().getResult();
				for (String info: innerResult.getInfos()) {
					result.addInfo(info);
				}
				for (String warning: innerResult.getWarnings()) {
					result.addWarning(warning);
				}
				if (innerResult.isSkipped()) {
					continue;
				} else {
					allTestsAreSkipped = false;
				}
				if (innerResult.isSuccessful()) {
					atLeastOneTestSuccess = true;
				} else {
					exceptionVector.add(innerResult.getException());
				}
			}			
			// A single operand is allowed, but a warning is added.
			if (fTestList.size() == 1) {
				result.addWarning("Or Test contains only one test.");
			}
			if (allTestsAreSkipped) {
				result.setSkipped("All operand tests have been skipped.");
				return;
			} 
			if (atLeastOneTestSuccess == false) {
				// Lists the exceptions of the non-skipped operands that failed.
				throw new AllTestsFailedException("All tests failed: " + exceptionVector.toString());
			}
			result.setSuccess();
		} catch (AllTestsFailedException e) {
			result.setFailure(e);	
		} finally {
			setResult(result);
		}
	}
}
