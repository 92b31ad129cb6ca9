/*
 * Sends array editor requests to MATLAB without blocking and hands each result to a
 * MatlabVariableData or to ArrayEditor through a small CompletionObserver made for that request.
 * Each request method builds a command name and argument array, then calls eval or feval on one
 * shared Matlab instance created in the static initializer; when MATLAB is not available the
 * methods do nothing and no handler is ever called. The invoke and ref lookup paths chain several
 * calls, reusing one handler whose step field tracks which reply is arriving. A synchronized list
 * of registered variable data objects receives the workspace change events routed through
 * InterestHandler.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.services.message.MWMessage;

import java.awt.Frame;
import java.util.Vector;

// Routes array editor requests to MATLAB asynchronously; results arrive
// through CompletionObserver handlers.
final class ArrayViewLooper
{
   /**
    * Shared by every request; it stays null when MATLAB is unavailable, which is why each method
    * that uses it first checks sAvailable.
    */
   private static Matlab sMatlab = null;
   private static boolean sAvailable = false;

   /**
    * Registered MatlabVariableData objects that get workspace events; every access synchronizes on
    * the list itself.
    */
   private static Vector sMVDList = new Vector();


   /**
    * Runs once when the class loads, so availability is fixed from then on and is never checked
    * again.
    */
   static
   {
      if (Matlab.isMatlabAvailable())
      {
         sAvailable = true;
         sMatlab = new Matlab();

        // One handler instance serves all five registrations below and reads the family and event
        // id from each message it receives.
        InterestHandler interestHandler = new InterestHandler();

        // Register for workspace change events of interest family 3.
        sMatlab.registerInterest(3, Integer.MIN_VALUE, interestHandler);
        sMatlab.registerInterest(3, 1073741824, interestHandler);
        sMatlab.registerInterest(3, 536870912, interestHandler);
        sMatlab.registerInterest(3, 268435456, interestHandler);
        sMatlab.registerInterest(3, 1, interestHandler);
      }
   }


   // "Invoke" stuff.
   protected static void invoke(String stack, boolean postAlert)
   {
      // A null stack is dropped here, and no completeInvoke call is made for it.
      if (sAvailable && (stack != null))
      {
         String sCommand = "dbstack";
         // InvokeHandler starts at step 0, so the dbstack reply is the first one it expects; it
         // then issues the exist and ref calls itself.
         InvokeHandler invokeHandler = new InvokeHandler(stack, postAlert);
         sMatlab.eval(sCommand, invokeHandler);
      }
   }


   // GetStack stuff.
   protected static void getStack(MatlabVariableData mvd, boolean silent)
   {
      if (sAvailable)
      {
         String sCommand = "dbstack";
         // The silent flag is not used on this side; it is only carried through and handed back
         // with gotStack.
         GetStackHandler getStackHandler = new GetStackHandler(mvd, silent);
         sMatlab.eval(sCommand, getStackHandler);
      }
   }

   /**
    * Asks MATLAB whether the name exists and sends its one output to eo; gotExist treats only a
    * single value equal to 1.0 as existing.
    */
   private static void getExist(String stackedVar, CompletionObserver eo)
   {
      if (sAvailable && stackedVar != null)
      {
         String sCommand = "exist";
         Object args[] = new Object[1];
         int index = 0;

         args[index++] = stackedVar;

         sMatlab.feval(sCommand, args, 1, eo);
      }
   }

   private static void getRef(String stackedVar, CompletionObserver eo)
   {
      if (sAvailable && stackedVar != null)
      {
            // The name is inserted into the command text as given, so x becomes
            // system_dependent(45,x); the single output is expected to be an MLArrayRef, as gotRef
            // checks.
            String sCommand = "eval";
            Object args[] = new Object[1];
            int index = 0;

            args[index++] = "system_dependent(45," + stackedVar + ")";

            sMatlab.feval(sCommand, args, 1, eo);
      }
   }


   // GetData stuff.
   protected static void getData(MatlabVariableData mvd, MLArrayRef ref, String bogusData, boolean saveRef)
   {
      if (sAvailable)
      {
         String sCommand = "arrayviewfunc";
         Object[] args = new Object[3];
         int index = 0;


         // Arguments go to arrayviewfunc in this order: the subcommand, the array ref, then
         // bogusData.
         args[index++] = "getdata";
         args[index++] = ref;
         args[index++] = bogusData;


            // With saveRef true the handler keeps ref and disposes it once the reply has been
            // handed on, whether or not the call succeeded.
            GetDataHandler getDataHandler = new GetDataHandler(mvd, ref, saveRef);
            sMatlab.feval(sCommand, args, 1, getDataHandler);
      }
   }


   // GetRef stuff.
   protected static void getRef(MatlabVariableData mvd, String stackedVar)
   {
      // Unlike the other entry points this does not check sAvailable itself; getExist does, and
      // when it skips the call the handler never runs and mvd gets no gotRef.
      GetRefHandler getRefHandler = new GetRefHandler(mvd, stackedVar);
      ArrayViewLooper.getExist(stackedVar, getRefHandler);
   }


   // GetSharedDataCopy stuff.
   protected static void getSharedDataCopy(MatlabVariableData mvd, MLArrayRef ref)
   {
        if (sAvailable)
        {
            String sCommand = "system_dependent";
            Object[] args = new Object[2];
            int index = 0;


            // Here the number is passed as a one-element double array followed by the ref itself,
            // instead of being written into a command string as in the private getRef.
            args[index++] = new double[] {45.0};
            args[index++] = ref;


            GetSharedDataCopyHandler getSharedDataCopyHandler = new GetSharedDataCopyHandler(mvd);

            sMatlab.feval(sCommand, args, 1, getSharedDataCopyHandler);
        }
   }


   // SetValue stuff.
   protected static void setValue(MLArrayRef ref, Object[] toBeSet, String bogusData, MatlabVariableData mvd, Frame exceptionCarrier)
   {
      if (sAvailable)
      {
         String sCommand = "arrayviewfunc";
         Object[] args = new Object[4];
         int index = 0;


         // toBeSet is passed as a single array argument, so arrayviewfunc gets four arguments in
         // total.
         args[index++] = "setdata";
         args[index++] = ref;
         args[index++] = toBeSet;
         args[index++] = bogusData;


            // With a non-null mvd, RefSetHandler gives any returned MLArrayRef to
            // mvd.setVariableRef, so the variable picks up the ref produced by the set.
            RefSetHandler refSetHandler = new RefSetHandler(mvd, exceptionCarrier);

            sMatlab.feval(sCommand, args, 1, refSetHandler);
      }
   }

   // SetVarWidth
   protected static void setVarWidth(MLArrayRef ref, int varWidth, MatlabVariableData mvd, Frame exceptionCarrier)
   {
        if (sAvailable)
        {
            String sCommand = "arrayviewfunc";
            Object[] args = new Object[3];
            int index = 0;


            args[index++] = "setvarwidth";
            args[index++] = ref;
            // The width is boxed as an Integer to go into the Object argument array.
            args[index++] = new Integer(varWidth);


            RefSetHandler refSetHandler = new RefSetHandler(mvd, exceptionCarrier);
            sMatlab.feval(sCommand, args, 1, refSetHandler);
        }
   }

   // SetVarHeight
   protected static void setVarHeight(MLArrayRef ref, int varHeight, MatlabVariableData mvd, Frame exceptionCarrier)
   {
        if (sAvailable)
        {
            String sCommand = "arrayviewfunc";
            Object[] args = new Object[3];
            int index = 0;


            args[index++] = "setvarheight";
            args[index++] = ref;
            // Mirrors setVarWidth except for the subcommand name and the value passed.
            args[index++] = new Integer(varHeight);


            RefSetHandler refSetHandler = new RefSetHandler(mvd, exceptionCarrier);
            sMatlab.feval(sCommand, args, 1, refSetHandler);
        }
   }


   // "eval" stuff.
   protected static void eval(String commandString)
   {
      // Output goes to the console and no observer is attached, so failures are not reported back
      // to the caller.
      if (sAvailable)
         sMatlab.evalConsoleOutput(commandString);
   }

   protected static void eval(String commandString, Frame exceptionCarrier)
   {
      // Without a frame the command runs with no observer and errors go unreported; with one,
      // EvalHandler posts the error text on that frame.
      if (sAvailable)
      {
         // Normal op.
         if (exceptionCarrier != null)
            sMatlab.eval(commandString, new EvalHandler(exceptionCarrier));
         else
            sMatlab.eval(commandString, (CompletionObserver)null);
      }
   }

   // register MVD's with array looper, so they'll receive notification of workspace changes and can update themselves
   protected static void register(MatlabVariableData mvd)
   {
      synchronized(sMVDList)
      {
         // The contains check keeps each object in the list at most once, so a repeated register
         // does not lead to duplicate gotInterest calls.
         if (!sMVDList.contains(mvd))
            sMVDList.addElement(mvd);
      }
   }

   // tell array looper to stop processing workspace changes for an MVD.
   protected static void unregister(MatlabVariableData mvd)
   {
      synchronized(sMVDList)
      {
         // Unregistering an object that was never registered does nothing.
         if (sMVDList.contains(mvd))
            sMVDList.removeElement(mvd);
      }
   }





   private static class GetDataHandler implements CompletionObserver
   {
      private MatlabVariableData mvd = null;
      private MLArrayRef ref = null;

      /**
       * saveRef decides whether this handler keeps r and disposes it when done.
       */
      GetDataHandler(MatlabVariableData m, MLArrayRef r, boolean saveRef)
      {
         mvd = m;

         if (saveRef)
            ref = r;
         else
            ref = null;
      }

      public void completed(int exceptionKind, Object result)
      {
         // On failure, or on success with a non-String result, gotData is passed null.
         boolean success = successful(exceptionKind);

         // A non-null mvd gets exactly one gotData call per reply: the string on success with a
         // String result, otherwise null.
         if (success && mvd != null)
         {
            if (result instanceof String)
            {
               String resStr = (String)result;

               // Normal op.
               mvd.gotData(resStr);
            }
            else
               mvd.gotData(null);
         }
         else if (mvd != null)
            mvd.gotData(null);

         // Disposal comes after gotData, so the ref is still valid while gotData runs.
         if (ref != null)
            ref.dispose();
      }
   }

   private static class EvalHandler implements CompletionObserver
   {
      private Frame exceptionCarrier = null;

      EvalHandler(Frame ec)
      {
         exceptionCarrier = ec;
      }

      public void completed(int exceptionKind, Object result)
      {
         boolean success = successful(exceptionKind);

         // Only a failed call with a String result raises an alert; a successful result is
         // ignored.
         if (!success && (result instanceof String) && exceptionCarrier != null)
         {
            String excepStr = (String)result;

            // If there has been an exception, post alert.
            ArrayViewUtils.arrayViewAlert(exceptionCarrier, excepStr);
         }
      }
   }


   private static class RefSetHandler implements CompletionObserver
   {
      private MatlabVariableData mvd = null;
      private Frame exceptionCarrier = null;

      RefSetHandler(MatlabVariableData m, Frame ec)
      {
         mvd = m;
         exceptionCarrier = ec;
      }

      public void completed(int exceptionKind, Object result)
      {
         boolean success = successful(exceptionKind);

         // Without mvd only failures are reported; with mvd any String result is shown as an alert
         // even when the call succeeded, and an MLArrayRef result is stored on mvd.
         if (mvd == null)
         {
            if (!success && (result instanceof String) && exceptionCarrier != null)
            {
               String excepStr = (String)result;

               ArrayViewUtils.arrayViewAlert(exceptionCarrier, excepStr);
            }
         }
         else
         {
            if ((result instanceof String) && exceptionCarrier != null)
               ArrayViewUtils.arrayViewAlert(exceptionCarrier, (String)result);
            else if (result instanceof MLArrayRef)
               mvd.setVariableRef((MLArrayRef)result);
         }
      }
   }


   private static class GetStackHandler implements CompletionObserver
   {
      private MatlabVariableData mvd = null;
      private boolean silent = false;

      GetStackHandler(MatlabVariableData m, boolean b)
      {
         mvd = m;
         silent = b;
      }

      public void completed(int exceptionKind, Object result)
      {
         boolean success = successful(exceptionKind);

         // On failure or a non-String reply mvd gets no gotStack call at all.
         if (success && result instanceof String)
         {
            String resStr = (String)result;
            String stack = ArrayViewUtils.getCurrentStack(resStr);

            // Normal op.
            if (mvd != null)
               mvd.gotStack(stack, silent);
         }
      }
   }


   private static class GetSharedDataCopyHandler implements CompletionObserver
   {
      private MatlabVariableData mvd = null;

      GetSharedDataCopyHandler(MatlabVariableData m)
      {
         mvd = m;
      }

      public void completed(int exceptionKind, Object result)
      {
         boolean success = successful(exceptionKind);

         // A non-null mvd always hears back once, with null standing for failure or an unexpected
         // result type.
         if (mvd != null)
         {
            if (success && (result instanceof MLArrayRef))
               mvd.gotSharedDataCopy((MLArrayRef)result);
            else
               mvd.gotSharedDataCopy(null);
         }
      }
}


   private static class InvokeHandler implements CompletionObserver
   {
      private String stack = null;
      private String postStack = null;
      private boolean postAlert = false;
      /**
       * 0 expects the dbstack reply, 1 the exist reply and 2 the ref reply; the same instance is
       * passed as the observer to each follow-up call.
       */
      private int step = 0;

      InvokeHandler(String s, boolean pA)
      {
         stack = s;
         postStack = null;
         postAlert = pA;
         step = 0;
      }

      public void completed(int exceptionKind, Object result)
      {
         switch(step)
         {
            case 0:
               // gotStack returns null on failure or a non-String result, which ends the chain
               // early.
               postStack = gotStack(exceptionKind, result);

               if (postStack != null)
               {
                  step++;
                  // The step is raised before the call so that the next reply is read as the exist
                  // result.
                  ArrayViewLooper.getExist(stack, this);
               }
               else
                  // i.e. if get stack has failed.
                  ArrayEditor.completeInvoke(stack, postStack, null, false, postAlert);
               break;

            case 1:
               if (gotExist(exceptionKind, result))
               {
                  step++;
                  ArrayViewLooper.getRef(stack, this);
               }
               else
               {
                  // i.e. if the variable does not exist.
                  ArrayEditor.completeInvoke(stack, postStack, null, false, postAlert);
               }
               break;

            case 2:
               // The final call reports true even if gotRef yields null because the ref call
               // failed.
               ArrayEditor.completeInvoke(stack, postStack, gotRef(exceptionKind, result), true, postAlert);
               break;
         }
      }
   }


   private static class GetRefHandler implements CompletionObserver
   {
      private MatlabVariableData mvd = null;
      private String stackedVar = null;
      /**
       * 0 expects the exist reply, 1 the ref reply; the instance observes both calls.
       */
      private int step = 0;

      GetRefHandler(MatlabVariableData m, String s)

      {
         mvd = m;
         stackedVar = s;
         step = 0;
      }

      public void completed(int exceptionKind, Object result)
      {
         switch(step)
         {
            case 0:
               if (gotExist(exceptionKind, result))
               {
                  step = 1;
                  ArrayViewLooper.getRef(stackedVar, this);
               }
               else
               {
                  // i.e. if the variable does not exist.
                  mvd.gotRef(null, false, true);
               }
               break;

            case 1:
               mvd.gotRef(gotRef(exceptionKind, result), true, true);
               break;
         }
      }
   }


   /**
    * Turns a dbstack reply into the current stack through ArrayViewUtils.getCurrentStack, or
    * returns null on failure or a non-String result.
    */
   private static String gotStack(int exceptionKind, Object result)
   {
      String stack = null;
      boolean success = Matlab.getExecutionStatus(exceptionKind) == 0;

      if (success && result instanceof String)
      {
         stack = ArrayViewUtils.getCurrentStack((String)result);
      }

      return stack;
   }


   private static boolean gotExist(int exceptionKind, Object result)
   {
      boolean exist = false;
      boolean success = Matlab.getExecutionStatus(exceptionKind) == 0;

      if (success && result instanceof double[])
      {
         double[] resultArray = (double[])result;

         // For example {1.0} yields true, while {0.0}, an empty array or {1.0, 1.0} all yield
         // false.
         if (resultArray.length == 1)
         {
            if (resultArray[0] == 1.0)
            {
               exist = true;
            }
         }
      }

      return exist;
   }


   private static MLArrayRef gotRef(int exceptionKind, Object result)
   {
      MLArrayRef ref = null;
      boolean success = Matlab.getExecutionStatus(exceptionKind) == 0;

      if (success && result instanceof MLArrayRef)
      {
         ref = (MLArrayRef)result;
      }

      return ref;
   }


   /**
    * A status of 0 from Matlab.getExecutionStatus is read as success everywhere in this class.
    */
   private static final boolean successful(int exceptionKind)
   {
      return (Matlab.getExecutionStatus(exceptionKind) == 0);
   }


   private static class InterestHandler implements CompletionObserver
   {
      public void completed(int exceptionKind, Object result)
      {
         // The casts require result to be an MWMessage whose familyid and eventid entries are
         // Integers.
         MWMessage message = (MWMessage)result;
         int familyId = ((Integer)message.findData("familyid")).intValue();
         int miiStatus = ((Integer)message.findData("eventid")).intValue();

         // There may be other families which we might not be
         // interested in at this time.
         if (familyId == 3)
         {
            Vector tempMVDList;

            synchronized(sMVDList)
            {
               // The copy is made under the lock and iterated outside it, so gotInterest callbacks
               // run without holding the lock, and a register or unregister made meanwhile does
               // not disturb this loop.
               tempMVDList = (Vector)sMVDList.clone();
            }

            for (int i = 0; i < tempMVDList.size(); i++)
            {
               MatlabVariableData mvd = (MatlabVariableData)tempMVDList.elementAt(i);

               // The event id is passed on as the status, and each registered object decides for
               // itself how to react to it.
               if (mvd != null)
                  mvd.gotInterest(miiStatus);
            }
         }
      }
   }
}
