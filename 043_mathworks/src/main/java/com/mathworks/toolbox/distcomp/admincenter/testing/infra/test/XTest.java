/*
 * Shows a Test subclass tied to XResult: a caller sets fY1 before calling createRunnableTest,
 * which wraps it in an X, and when a result arrives onTestComplete copies its Z1 so getZ1 can
 * return it.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Illustrates what Test authors need to override to make it work.
 * <p>Requires the classes X, Y1Type and Z1Type, plus an XResult.</p>
 */
public class XTest extends Test<XResult> {

   //
   // RESULT STUFF
   //

   public void onTestComplete(XResult aResult) {
      // Until a result has been received, getZ1 returns null.
      fZ1 = aResult.getZ1();
   }
   
   
   public XTest (
         Node aExecutingNode,
         Node aReceivingNode,
         TestCategory aTestCategory) {
      super(aExecutingNode, aReceivingNode, aTestCategory);
   }
   
   public RunnableTest<XResult> createRunnableTest() throws UnsetAttributeException {
      // No X can be built without fY1, so this throws UnsetAttributeException rather than passing
      // null on.
      if (fY1 == null)
         throw new UnsetAttributeException("fY1 was still null");
      
      return new X(
            fY1);
   }
   
   public String getDescription() {
      return "Generic Test";
   }

   private Y1Type fY1 = null;
   public void setY1(Y1Type aY1)  {
      fY1 = aY1;
   }
   
   private Z1Type fZ1 = null;
   public Z1Type getZ1() {
      return fZ1;
   }
}
