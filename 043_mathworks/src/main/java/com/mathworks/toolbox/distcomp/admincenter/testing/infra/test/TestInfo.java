package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;

import java.util.Date;

/**
 * A class representing a test, its state and the result of executing it.
 */
public class TestInfo implements TestResult {

   // We need to know what test ran here and the result of performing it.
   private String fDescription = "no description yet";
   // Where did we run from?
   private Node fExecutingNode = null;
   // Where did we send requests to?
   private Node fReceivingNode = null;
   // What was its result?
   private Result fResult = null;
   private Date fStartTime = null;
   private Date fStopTime = null;
   private TestCategory fTestCategory = null;

   /**
    * Null until one of the setters runs, so a new test reports false from isPending, isRunning and
    * isFinished.
    */
   private TestStatus fTestStatus = null;


   public TestInfo(Node aExecutingNode, Node aReceivingNode, TestCategory aCategory) {
      fExecutingNode = aExecutingNode;
      fReceivingNode = aReceivingNode;
      fTestCategory = aCategory;
   }

   public TestCategory getTestCategory() {
      return fTestCategory;
   }
   
   public Node getExecutingNode() {
      return fExecutingNode;
   }

   public Node getReceivingNode() {
      return fReceivingNode;
   }
   
   /**
    * Null until a result has been stored, which also keeps the status suffix out of toString.
    */
   public ReturnStatus getReturnStatus() {
      return (fResult == null) ? null : fResult.getReturnStatus();
   }
   
   /**
    * Only valid after setStartTime has been called. The returned copy keeps callers from changing
    * the stored Date.
    */
   public Date getStartTime() {
      return (Date) fStartTime.clone();
   }
   
   /**
    * Only valid after setStopTime has been called; it returns a copy for the same reason as
    * getStartTime.
    */
   public Date getStopTime() {
      return (Date) fStopTime.clone();
   }
   
   /**
    * Null until a result has been stored.
    */
   public String getMessage() {
      return (fResult == null) ? null : fResult.toString();
   }
   
   public String getName() {
      return getDescription();
   }
   
  
   /**
    * Indicates that this test is waiting to be run but has not been run.
    */
   boolean isPending() {
      return fTestStatus == TestStatus.PENDING;
   }
   

   /**
    * Indicates that this test is currently running.
    */
   boolean isRunning() {
      return fTestStatus == TestStatus.RUNNING;
   }

   /**
    * Indicates that this test has finished.
    */
   boolean isFinished() {
      return fTestStatus == TestStatus.FINISHED;
   }


   void setPending() {
      fTestStatus = TestStatus.PENDING;
   }

   void setRunning() {
      fTestStatus = TestStatus.RUNNING;
   }

   void setFinished() {
      fTestStatus = TestStatus.FINISHED;
   }


   /**
    * Return the human-readable description of this test.
    */
   String getDescription() {
      return fDescription;
   }

   /**
    * Stores the human-readable description of this test.
    */
   void setDescription(String aDescription) {
      fDescription = aDescription;
   }

   /**
    * Return the result of executing this test.
    */
   Result getResult() {
      return fResult;
   }

   /** Stores the result of executing this test.
    */
   void setResult(Result aResult) {
      fResult = aResult;
   }

   /** Stores the Date that testing started on this test.
    */
   void setStartTime(Date aStartTime) {
         fStartTime = aStartTime;
   }

   /** Stores the Date that testing finished on this test.
    */
   void setStopTime(Date aStopDate) {
      fStopTime = aStopDate;
   }


   /**
    * Return a human-readable string describing this test.
    */
   public String toString() {
      // A local node is shown as "client" rather than by its hostname, e.g. "Foo (cat) (client ->
      // host2): status".
      String from = getExecutingNode().isLocal() ? "client" : getExecutingNode().getHostname();
      String to = getReceivingNode().isLocal() ? "client" : getReceivingNode().getHostname();
      String m = getDescription() + " (" + getTestCategory() + ")" + " (" + from + " -> " + to + ")";
      if (getReturnStatus() != null) {
         m += ": " + getReturnStatus();
      }
      return m;
   }
}
