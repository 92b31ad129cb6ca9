package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.TestAttribute;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.util.Vector;

/**
 * Retrieve an arbitrary number of Tests from the test tree.  If any of the Tests are 
 * successful, this succeeds.  If none are successful, this fails.
 */
public class OrTest 
extends    Test<OrResult>
implements TestAttribute.Consumer {

   /**
    * Create a new OrTest.
    * 
    * @param started The Node on which this Test is to be run.
    * @param failedDependency The Node which this Test depends on.
    * @param category The TestCategory to which this Test belongs.
    */
   public OrTest(Node started, Node failedDependency, TestCategory category) {
      super(started, failedDependency, category);
   }

   @Override
   public RunnableTest<OrResult> createRunnableTest() throws UnsetAttributeException {
       
      // At least one test must have been consumed. An empty OR cannot succeed.
      if (fTestList.isEmpty()) {
          throw new UnsetAttributeException("did not retrieve any tests to work on");
      }
          
      return new Or(fTestList);
   }
   
   @Override
   public String getDescription() {
       return "Or Test";
   }

   /**
    * Filled through consumeTest in arrival order. Duplicates are kept.
    */
   private Vector<Test> fTestList = new Vector<Test>();

    /**
     * {@inheritDoc}
     */
   public void consumeTest(Test t) {
       fTestList.add(t);
   }

   /**
    * {@inheritDoc}
    */
   public void onTestComplete(OrResult result) {}
}
