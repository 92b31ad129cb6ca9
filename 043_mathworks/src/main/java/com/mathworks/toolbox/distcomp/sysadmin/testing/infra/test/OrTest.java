/*
 * Collects operand tests through consumeTest and builds an Or runnable over them. The Or runnable
 * combines the results already stored on those tests. At least one operand must be collected
 * before createRunnableTest.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.TestAttribute;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.util.Vector;

public class OrTest extends Test<OrResult> implements TestAttribute.Consumer {
    
    private Vector<Test> fTestList = new Vector<Test>();
    
    /**
     * Constructor.
     */
    public OrTest(Node sourceNode, Node destNode, TestCategory category) {
        super(sourceNode, destNode, category);
    }

    @Override
    public RunnableTest createRunnableTest() throws UnsetAttributeException {
    	// With no operands the Or block would report all tests as skipped, so creation is refused
    	// instead.
    	if (fTestList.isEmpty()) {
    		throw new UnsetAttributeException("did not retrieve any tests to work on");
    	}
    	
        // The same vector object is handed over, so tests consumed after this call are also seen
        // by the runnable.
        return new Or(fTestList);
    }

    @Override
    public String getDescription() {
    	return new String ("Or Test");
    }
    
    public void consumeTest(Test test) {
    	fTestList.add(test);
    }
    
    public void onTestComplete(OrResult result) {
    }
}
