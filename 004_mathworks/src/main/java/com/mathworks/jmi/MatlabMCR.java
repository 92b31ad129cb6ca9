package com.mathworks.jmi;

import com.mathworks.mwt.message.MWHandler;
import com.mathworks.services.message.MWLooper;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.QueueEvent;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.Hashtable;

public class MatlabMCR
{
    private boolean fEchoEval = false;
    private static MWLooper sReplyLooper = null;
    private MatlabLooper fDispatcher = null;

    // 0 = no checking; > 0 = synchronous eval on the event dispatch thread is an error
    private int fThreadSafetyCheckLevel = 0;
    /**
     * Each constructor sets at most one of these two loopers.
     */
    private MWLooper  fLooper;
    private com.mathworks.mwt.message.MWLooper  fMWTLooper;
    /**
     * Maps tokens returned by registerInterest to their handlers. It is null until the first
     * registration and again after unregisterAll.
     */
    private Hashtable fInterests;
    private int       fNextHash = 0;

    /**
     * Lets postSync block until a reply handler calls completed(). One instance serves exactly one
     * request.
     */
    private final class BlockingObserver implements CompletionObserver
    {
        private int  fStatus;
        private Object  fResult;
        private boolean fCompleted = false;
    
        BlockingObserver(){}
    
        /**
         * Runs on the reply thread. It stores status and result before waking the waiting thread.
         */
        public synchronized void completed(int status, Object result)
        {
            fStatus    = status;
            fResult    = result;
            fCompleted = true;
            notifyAll();
        }

        synchronized void waitForReply()
            throws InterruptedException
        {
            // Loops so that a wakeup before completed() has run goes back to waiting. completed()
            // sets the flag under the same lock before notifyAll, so a reply that arrives before
            // this call is not missed.
            while (! fCompleted)
                wait();
        }

        int getStatus() { return fStatus; }
    
        Object getResult() { return fResult; }
    }

    // Wait for a message reply
    private static class CompletionLooper extends MWLooper
    {
        private CompletionObserver fObserver;
        CompletionLooper(CompletionObserver obs)
        {
            fObserver = obs;
            start();
        }
    
        /*
         * Called when a reply to a message arrives; the looper quits afterwards
         */
        protected void messageReceived(MWMessage message)
        {
            // Quits after the first message of any type, but only a type -2 message reaches the
            // observer. A missing status is reported as 0.
            if (message.getType() == -2 &&
                fObserver != null)
            {
                Object o = message.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")): objectClass);
                Integer status = (Integer) message.findData("status", integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);
                int s = 0;
                if (status != null)
                    s = status.intValue();
                fObserver.completed( s, o );
            }
            quit();
        }
    } 

    // Handle a reply to a message
    private static class CompletionHandler extends com.mathworks.services.message.MWHandler
    {
        private MatlabMCR          owner;
        private CompletionObserver fObserver; 
        private MatlabListener     fListener;
        private MWLooper           fLooper;
        CompletionHandler(MatlabMCR newOwner, MWLooper looper, CompletionObserver observer, MatlabListener listener)
        {
            owner      = newOwner;
            fObserver  = observer;
            fListener  = listener;
            fLooper    = looper;
            looper.addHandler(this);
        }
    
        protected void messageReceived(MWMessage message)
        {
            int status = 0;
            if (message.getType() == -2 &&
                (fObserver != null || fListener != null))
            {

                Object result = message.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")): objectClass);
                Integer statusObj = (Integer) message.findData("status", integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);
                if (statusObj != null)
                    status = statusObj.intValue();

                // The observer takes precedence. A listener is reached only when there is no
                // observer and Support.useAWT() is true, and then on the AWT event queue rather
                // than on the reply thread.
                if (fObserver != null)
                {
                    fObserver.completed( status, result );
                }
                else if (fListener != null && Support.useAWT())
                {
                    QueueEvent.postQueueEvent( new AWTReplyEvent( owner, fListener, status, result ) );
                }
            }
            // execution status 33 keeps the handler registered
            int type = Matlab.getExecutionStatus(status);
            // While the execution status is 33 the handler stays registered for further replies to
            // the same request. Any other status removes it after this message, including the
            // default 0 used when no status was sent or the message was not type -2.
            if (type != 33)
                fLooper.removeHandler(this);
        }
    }

    // Looper that reports streamed replies until execution status is no longer 33
    private static class StreamLooper extends MWLooper
    {
        private CompletionObserver fObserver;
        StreamLooper(CompletionObserver obs)
        {
            fObserver = obs;
            start();
        }
    
        /*
         * Called when a reply to a message arrives
         */
        protected void messageReceived(MWMessage message)
        {
            // The observer sees every type -2 reply. The looper stops at the first reply whose
            // execution status is not 33, and messages of other types are ignored.
            if (message.getType() == -2 &&
                fObserver != null)
            {
                Object o = message.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")): objectClass);
                Integer status = (Integer) message.findData("status", integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);
                int s = 0;
                if (status != null)
                    s = status.intValue();
                fObserver.completed( s, o );

                int type = Matlab.getExecutionStatus(s);
                if (type != 33)
                {
                    quit();
                }
            }
        }
    } 

    // Delivers a reply to a MatlabListener on the AWT event queue
    private static class AWTReplyEvent extends QueueEvent
    {
        private MatlabListener   fListener;
        private Object           fResult;
        private int              fStatus;
        public AWTReplyEvent(MatlabMCR newOwner, MatlabListener listener, int status, Object result)
        {
            fListener = listener;
            fResult   = result;
            fStatus   = status;
        }

        public void dispatch()
        {
            // With a null listener the event does nothing.
            if (fListener != null)
            {
                fListener.matlabEvent(
                    new MatlabEvent(
                        3,
                        fStatus,
                        fResult));
            }
        }
    }

    // Handle a reply to a message posted through an MWT looper
    private static class MWTCompletionHandler extends com.mathworks.mwt.message.MWHandler
    {
        private MatlabMCR          owner;
        private CompletionObserver fObserver; 
        private MatlabListener     fListener;
        private com.mathworks.mwt.message.MWLooper fLooper;
        MWTCompletionHandler(MatlabMCR newOwner, com.mathworks.mwt.message.MWLooper looper, CompletionObserver observer, MatlabListener listener)
        {
            owner      = newOwner;
            fObserver  = observer;
            fListener  = listener;
            fLooper    = looper;
            looper.addHandler(this);
        }
    
        protected void messageReceived(com.mathworks.mwt.message.MWMessage message)
        {
            int status = 0;
            if (message.getType() == -2 &&
                (fObserver != null || fListener != null))
            {

                Object result = message.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")): objectClass);
                Integer statusObj = (Integer) message.findData("status", integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);
                if (statusObj != null)
                    status = statusObj.intValue();

                // Same delivery rule as CompletionHandler: observer first, then the listener
                // through the AWT queue.
                if (fObserver != null)
                {
                    fObserver.completed( status, result );
                }
                else if (fListener != null && Support.useAWT())
                {
                    QueueEvent.postQueueEvent( new AWTReplyEvent( owner, fListener, status, result ) );
                }
            }
            // execution status 33 keeps the handler registered
            int type = Matlab.getExecutionStatus(status);
            // Same rule as CompletionHandler: only execution status 33 keeps this handler on the
            // MWT looper.
            if (type != 33)
                fLooper.removeHandler(this);
        }
    }

    // Handle the replies for a registered interest
    private static class InterestHandler extends com.mathworks.services.message.MWHandler
    {
        private MatlabMCR owner;
        private CompletionObserver fObserver;
        private MatlabListener     fListener;
        private int                fInterestID;
        private boolean            fHaveID;

        InterestHandler(MatlabMCR newOwner, MWLooper looper, CompletionObserver observer, MatlabListener listener)
        {
            owner     = newOwner;
            fHaveID   = false;
            fObserver = observer;
            fListener = listener;
            looper.addHandler(this);
        }
    
        protected void messageReceived(MWMessage message)
        {
            if (message.getType() == -10)
            {
                // Only the first type -10 message can supply the interest ID. fHaveID is set even
                // when that message carries none, so later messages never fill the ID in.
                if (! fHaveID)
                {
                    fHaveID = true;
                    Integer obj = (Integer) message.findData("interest",
                                  integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);

                    if (obj != null)
                    {
                        // Are we canceled already?
                        if (fInterestID == -1)
                        {
                            // unregisterInterest ran before the ID was known and set the field to
                            // -1. The ID that just arrived is sent straight back in a -9 message
                            // so that interest is removed.
                            MWMessage rmMessage = new MWMessage(-9);
                            rmMessage.addInteger("interest", obj);
                            owner.fDispatcher.postMatlabMessage(rmMessage);
                        }
                        else
                        {
                            // Add interest ID 
                            fInterestID = obj.intValue();
                        }
                    }
                }
                // Every type -10 message is passed on whole as the result with status 0, including
                // the one carrying the ID. The observer takes precedence, and the listener is
                // reached only when Support.useAWT() is true.
                if (fObserver != null)
                {
                    fObserver.completed( 0, message );
                }
                else if (fListener != null && Support.useAWT())
                {
                    QueueEvent.postQueueEvent( new AWTReplyEvent( owner,fListener, 0, message ) );
                }
            }
        }

        int getInterestID()  {  return fInterestID; }

        /**
         * -1 marks a cancel made before the ID arrived. 0 is the field's initial value, and the
         * unregister methods read it as "ID not yet known".
         */
        void cancelInterest() {  fInterestID = -1;  }
    }

    // Handle the replies for a registered interest through an MWT looper
    private static class MWTInterestHandler extends MWHandler
    {
        private MatlabMCR owner;
        private CompletionObserver fObserver;
        private MatlabListener     fListener;
        private int                fInterestID;
        private boolean            fHaveID;

        MWTInterestHandler(MatlabMCR newOwner, com.mathworks.mwt.message.MWLooper looper, CompletionObserver observer, MatlabListener listener)
        {
            owner     = newOwner;
            fHaveID   = false;
            fObserver = observer;
            fListener = listener;
            looper.addHandler(this);
        }
    
        protected void messageReceived(com.mathworks.mwt.message.MWMessage message)
        {
            if (message.getType() == -10)
            {
                if (! fHaveID)
                {
                    fHaveID = true;
                    Integer obj = (Integer) message.findData("interest",
                                  integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);

                    if (obj != null)
                    {
                        // Are we canceled already?
                        if (fInterestID == -1)
                        {
                            com.mathworks.mwt.message.MWMessage rmMessage =
                                new com.mathworks.mwt.message.MWMessage(-9);
                            rmMessage.addInteger("interest", obj);
                            owner.fDispatcher.postMatlabMessage(rmMessage);
                        }
                        else
                        {
                            // Add interest ID 
                            fInterestID = obj.intValue();
                        }
                    }
                }
                if (fObserver != null)
                {
                    fObserver.completed( 0, message );
                }
                else if (fListener != null && Support.useAWT())
                {
                    QueueEvent.postQueueEvent( new AWTReplyEvent( owner, fListener, 0, message ) );
                }
            }
        }

        int getInterestID()  {  return fInterestID; }

        void cancelInterest() {  fInterestID = -1;  }
    }   

    /**
     * With no looper, blocking calls get a per-call looper and all other replies go to the shared
     * reply looper.
     */
    public MatlabMCR()
    {
        fDispatcher = new MatlabLooper();
    }

    /**
     * Starts the given looper, and this instance's replies and interest messages are then handled
     * on it.
     */
    public MatlabMCR(MWLooper looper)
    {
        fDispatcher = new MatlabLooper();
        fLooper = looper;
        fLooper.start();
    }

    public MatlabMCR(com.mathworks.mwt.message.MWLooper looper)
    {
        fDispatcher = new MatlabLooper();
        fMWTLooper = looper;
        fMWTLooper.start();
    }

    // Check if we are making calls to MATLAB from the AWT thread
    private void checkThreadSafety()
    {
        // Level 0 disables the check. Any positive level makes a blocking call from the event
        // dispatch thread throw an Error instead of holding that thread until the reply arrives.
        if (fThreadSafetyCheckLevel > 0)
        {
            if (EventQueue.isDispatchThread())
                throw new Error( "Must not call synchronous eval from event dispatch thread" );
        }
    }

    /**
     * Filled lazily by the conditional expressions at each findData call and shared by all
     * instances.
     */
    static Class integerClass = null;
    static Class stringClass = null;
    static Class objectClass = null;

    /**
     * Evaluate a MATLAB string
     * @param str The string to evaluate
     */
    public String eval(String str) throws InterruptedException, MatlabException
    {
        // Only the synchronous calls run this check, because postSync blocks the calling thread
        // until the reply arrives. The asynchronous calls do not check.
        checkThreadSafety();
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",   1);
        String result = (String) postSync(message);
        // A null result is returned as an empty string; any other result is trimmed of leading and
        // trailing whitespace.
        if (result == null)
            result = "";
        return result.trim();
    }

    /**
     * Evaluate a MATLAB function.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     */
    public Object feval(String fcnName, Object[] args)
        throws InterruptedException, MatlabException
    {
        checkThreadSafety();
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        return postSync(message);
    }

    /**
     * Evaluate a MATLAB function.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param nArgsReq The number of arguments to return
     */
    public Object feval(String fcnName, Object[] args, int nArgsReq)
        throws InterruptedException, MatlabException
    {
        checkThreadSafety();
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("nlhs",        nArgsReq);
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        return postSync(message);
    }

    /**
     * Evaluate a MATLAB string with the output printed to the MATLAB command window.
     * @param str The string to evaluate
     */
    public void evalConsoleOutput(String str)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        debugEcho(str);
        fDispatcher.postMatlabMessage(message);
    }

    /**
     * Evaluate a MATLAB string with the output printed to the MATLAB command window.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     */
    public void evalConsoleOutput(String str, CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        debugEcho(str);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string with the output printed to the MATLAB command window.
     * @param str The string to evaluate
     * @param listener The MatlabListener to notify when completed 
     */
    public void evalConsoleOutput(String str, MatlabListener listener)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        debugEcho(str);
        postAsync(message, null, listener);
    }

    /**
     * Evaluate a MATLAB string with the output printed to the MATLAB command window.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     * @param flags additional flags 
     */
    public void evalConsoleOutput(String str, CompletionObserver observer, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        // clear the low byte of the given flags
        message.addInteger("flags",      flags & ~0xff);
        debugEcho(str);
        postAsync(message, observer, null);
    }   

    /**
     * Evaluate a MATLAB string without returning the output.
     * @param str The string to evaluate
     */
    public void evalNoOutput(String str)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      516);
        debugEcho(str);
        fDispatcher.postMatlabMessage(message);
    }

    /**
     * Evaluate a MATLAB string without returning the output.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     */
    public void evalNoOutput(String str, CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      516);
        debugEcho(str);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string without returning the output.
     * @param str The string to evaluate
     * @param flags additional flags
     */
    public void evalNoOutput(String str, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        // & binds tighter than |, so the low byte of flags is cleared before 0x204 is or-ed in:
        // flags 0x1FF give 0x304. 0x204 equals the 516 used by the other no-output and feval
        // calls.
        message.addInteger("flags",      (0x204 |
                                            flags & ~0xff));
        debugEcho(str);
        fDispatcher.postMatlabMessage(message);
    }

    /**
     * Notify MATLAB of a character typed.
     * @param character The character to pass to MATLAB
     */
    public void eval(char character)
    {
        MWMessage message = new MWMessage(-13);
        message.addInteger("arguments", character);
        fDispatcher.postMatlabMessage(message);
    }

    /**
     * Evaluate a MATLAB string and get the output stream asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     */
    public void evalStreamOutput(String str, CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      2);
        // Without an observer the message is posted with no reply handler, so nothing is notified
        // and no looper is involved.
        if (observer == null)
        {
            fDispatcher.postMatlabMessage(message);
        }
        else
        {
            postStream(message, observer, null);
        }
    }

    /**
     * Evaluate a MATLAB string and get the output stream asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     * @param flags additional flags
     */
    public void evalStreamOutput(String str, CompletionObserver observer, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        // Parsed as 2 | (flags & ~0xff), so flags 0x4FF give 0x402.
        message.addInteger("flags",      2 | flags & ~0xff);
        postStream(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string and get the output stream asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     * @param intermediate A message sent along as the result, or null
     */
    public void evalStreamOutput(String str, CompletionObserver observer, MWMessage intermediate)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      2);
        // The intermediate message is carried along under the "result" key of the outgoing
        // message.
        if (intermediate != null)
            message.addData( "result", intermediate );
        postStream(message, observer, null);
    }

    /**
     * Evaluate a string in the engine and get the output stream asynchronously, with additional flags.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     * @param intermediate A message sent along as the result, or null
     * @param flags additional flags, combined as in evalStreamOutput(String, CompletionObserver, int)
     */
    public void evalStreamOutput(String str, CompletionObserver observer, MWMessage intermediate, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      2 | flags & ~0xff);
        if (intermediate != null)
            message.addData( "result", intermediate );
        postStream(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string and get the output stream asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     * @param intermediate A message sent along as the result, or null
     */
    public void evalStreamOutput(String str, CompletionObserver observer, com.mathworks.mwt.message.MWMessage intermediate)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      2);
        if (intermediate != null)
            message.addData( "result", intermediate );
        postStream(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify completion
     */
    public void eval(String str, CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      1);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string asynchronously.
     * @param str The string to evaluate
     * @param listener The MatlabListener to notify when completed 
     */
    public void eval(String str, MatlabListener listener)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        message.addInteger("flags",      1);
        postAsync(message, null, listener);
    }

    /**
     * Evaluate a MATLAB string asynchronously.
     * @param str The string to evaluate
     * @param observer The CompletionObserver used to notify the completion
     * @param flags additional flags 
     */
    public void eval(String str, CompletionObserver observer, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        // With bit 0x400 set, the message is posted with no reply handler, so the observer is
        // never called. postAsync, which would echo the message, is bypassed, and that is why the
        // echo happens here.
        if ((flags & 0x400) == 1024)
        {
            // Need to debug echo as posting message directly 
            debugEcho(message);
            // For example, flags 0x4FF are sent as 0x400: the low byte is dropped and nothing is
            // added.
            message.addInteger("flags", flags & ~0xff);
            fDispatcher.postMatlabMessage(message);
            return;
        }
        // Otherwise send through posting mechanisms
        // clear the low byte of the given flags and then add 1
        message.addInteger("flags",      1 | flags & ~0xff);
        // On this path, flags 0x2FF would have been sent as 0x201, and the observer is notified
        // through postAsync.
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB string asynchronously.
     * @param str The string to evaluate
     * @param listener The MatlabListener to notify when data is 
     *                 available and completed 
     * @param flags additional flags 
     */
    public void eval(String str, MatlabListener listener, int flags)
    {
        MWMessage message = new MWMessage(-1);
        message.addData("string",        str);
        // Unlike the observer variant, bit 0x400 changes only the flags here. The message still
        // goes through postAsync, so a reply handler is registered either way.
        if ((flags & 0x400) == 1024)
        {
            message.addInteger("flags", flags & ~0xff);
        }
        else
        {
            // clear the low byte of the given flags and then add 1
            message.addInteger("flags",      1 | flags & ~0xff);
        }
        postAsync(message, null, listener);
    }

    /**
     * Evaluate a MATLAB function without getting a return value.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function or null
     */
    public void fevalNoOutput(String fcnName, Object[] args)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, null, null);
    }

    /**
     * Evaluate a MATLAB function.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param observer The CompletionObserver used to notify completion
     */
    public void feval(String fcnName, Object[] args, CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB function.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param nArgsReq The number of arguments to return
     * @param observer The CompletionObserver used to notify completion
     */
    public void feval(String fcnName, Object[] args, int nArgsReq,
                      CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("nlhs",        nArgsReq);
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB function.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param nArgsReq The number of arguments to return
     * @param listener The MatlabListener to notify when data is 
     *                 available and completion 
     */
    public void feval(String fcnName, Object[] args, int nArgsReq,
                      MatlabListener listener)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("nlhs",        nArgsReq);
        message.addInteger("flags",      516);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, null, listener);
    }

    /**
     * Evaluate a MATLAB function with output to the command window.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param nArgsReq The number of arguments to return
     * @param observer The CompletionObserver used to notify completion
     */
    public void fevalConsoleOutput(String fcnName, Object[] args, int nArgsReq,
                                   CompletionObserver observer)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("nlhs",        nArgsReq);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, observer, null);
    }

    /**
     * Evaluate a MATLAB function with output to the command window.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     * @param nArgsReq The number of arguments to return
     * @param listener The MatlabListener to notify when completed
     */
    public void fevalConsoleOutput(String fcnName, Object[] args, int nArgsReq,
                                   MatlabListener listener)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        message.addInteger("nlhs",        nArgsReq);
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, null, listener);
    }

    /**
     * Evaluate a MATLAB function with output to the command window.
     * @param fcnName The name of the MATLAB function to call
     * @param args The arguments to the function
     */
    public void fevalConsoleOutput(String fcnName, Object[] args)
    {
        MWMessage message = new MWMessage(-3);
        message.addData("string",           fcnName );
        if (args != null)
            message.addData("arguments",    args);
        postAsync(message, null, null);
    }

    private com.mathworks.mwt.message.MWMessage convertMWMessage(MWMessage oldMsg)
    {
        com.mathworks.mwt.message.MWMessage newMsg = 
            new com.mathworks.mwt.message.MWMessage(oldMsg.getType());
        int len = oldMsg.countKeys();
        for (int i=0; i<len; i++)
        {
            String key = oldMsg.getKey(i);
            // Carries every key over with its data under the same key and keeps the message type,
            // so the MWT handler reads the same fields.
            newMsg.addObject( key, oldMsg.findData( key, null ) );
        }
        return newMsg;
    }

    /** 
     * Register an interest in a MATLAB event.
     */

    private Object registerInterestMWT(com.mathworks.mwt.message.MWLooper looper, int family, int event, CompletionObserver observer)
    {
        // Created on the first registration, with an initial capacity of 17.
        if (fInterests == null)
            fInterests = new Hashtable(17);

        com.mathworks.mwt.message.MWMessage message = new com.mathworks.mwt.message.MWMessage(-8);

        message.addInteger("familyid", family);
        message.addInteger("eventid", event);
        // Tokens come from a per-instance counter starting at 0. They are only keys into
        // fInterests, not the interest IDs sent back in -10 messages.
        Integer hash = new Integer(fNextHash++);
        MWTInterestHandler handler = new MWTInterestHandler( this, looper, observer , null);
        fInterests.put(hash, handler);
        
        // The handler already sits on the looper from its constructor, so it is in place when the
        // first -10 reply arrives.
        fDispatcher.postMatlabMessage(message, handler);
        return hash;
    }

    private void unregisterInterestMWT(com.mathworks.mwt.message.MWLooper looper, Object hash)
    {
        if (fInterests == null)
            return;
        MWTInterestHandler handler = (MWTInterestHandler)fInterests.get(hash);
        if (handler == null)
            return;
        // Same rule as unregisterInterest: ID 0 only marks the handler cancelled, and any other ID
        // is removed with a -9 message.
        if (handler.getInterestID() == 0)
        {
            handler.cancelInterest();
        }
        else
        {
            com.mathworks.mwt.message.MWMessage message = new com.mathworks.mwt.message.MWMessage(-9);
            message.addInteger("interest", handler.getInterestID());
            fDispatcher.postMatlabMessage(message);
        }
        looper.removeHandler(handler);
        fInterests.remove(hash);
    }

    private void unregisterAllMWT()
    {
        com.mathworks.mwt.message.MWLooper l = null;
        if (fMWTLooper != null)
        {
            l = fMWTLooper;
            fMWTLooper.quit();
            fMWTLooper = null;
        }
        // The MWT looper is quit before its handlers are removed. The table is kept when no MWT
        // looper existed.
        if (fInterests != null && l != null)
        {
            MWTInterestHandler handler;
            for (Enumeration e = fInterests.elements(); e.hasMoreElements();)
            {
                handler = (MWTInterestHandler) e.nextElement();
                l.removeHandler(handler);
                if (handler.getInterestID() == 0)
                {
                    handler.cancelInterest();
                }
                else
                {
                    com.mathworks.mwt.message.MWMessage message = new com.mathworks.mwt.message.MWMessage(-9);
                    message.addInteger("interest", handler.getInterestID());
                    fDispatcher.postMatlabMessage(message);
                }
            }
            fInterests = null;
        }
    }

    public Object registerInterest(int family, int event, CompletionObserver observer)
    {
        // An MWT looper takes precedence. Otherwise replies go to this instance's looper or, if
        // there is none, to the shared reply looper, which is created here if needed.
        if (fMWTLooper != null)
            return registerInterestMWT(fMWTLooper, family, event, observer);

        MWLooper looper = null;
        if (fLooper == null)
        {
            if (MatlabMCR.sReplyLooper == null)
            {
                MatlabMCR.sReplyLooper = new MWLooper("Shared Reply");
                MatlabMCR.sReplyLooper.start();
            }
            looper = MatlabMCR.sReplyLooper;
        }
        else
        {
            looper = fLooper;
        }

        if (fInterests == null)
            fInterests = new Hashtable(17);

        MWMessage message = new MWMessage(-8);

        message.addInteger("familyid", family);
        message.addInteger("eventid", event);
        Integer hash = new Integer(fNextHash++);
        InterestHandler handler = new InterestHandler( this, looper, observer , null);
        fInterests.put(hash, handler);
        
        fDispatcher.postMatlabMessage(message, handler);
        return hash;
    }

    public void setEchoEval(boolean newEchoEval)
    {
        fEchoEval = newEchoEval;
    }

    public void unregisterInterest(Object hash)
    {
        if (fMWTLooper != null)
        {
            unregisterInterestMWT(fMWTLooper, hash);
            return;
        }

        MWLooper looper;
        if (fLooper == null)
            looper = MatlabMCR.sReplyLooper;
        else
            looper = fLooper;
        // Does nothing when nothing was ever registered or no looper exists. An unknown token is
        // likewise ignored.
        if (fInterests == null || looper == null)
            return;
        InterestHandler handler = (InterestHandler)fInterests.get(hash);
        if (handler == null)
            return;
        // ID 0 means no reply has set it yet, so the handler is only marked cancelled; otherwise a
        // -9 message removes the interest by its ID. Either way the handler then leaves the looper
        // and the table, so a second call with the same token does nothing.
        if (handler.getInterestID() == 0)
        {
            handler.cancelInterest();
        }
        else
        {
            MWMessage message = new MWMessage(-9);
            message.addInteger("interest", handler.getInterestID());
            fDispatcher.postMatlabMessage(message);
        }
        looper.removeHandler(handler);
        fInterests.remove(hash);
    }

    public void unregisterAll()
    {
        if (fMWTLooper != null)
        {
            unregisterAllMWT();
            return;
        }
        MWLooper looper;
        // The shared looper keeps running because other instances use it. An own looper is quit
        // and cleared, so later asynchronous calls take the paths used when no looper was given.
        if (fLooper == null)
            looper = MatlabMCR.sReplyLooper;
        else
        {
            looper = fLooper;
            fLooper.quit();
            fLooper = null;
        }

        if (fInterests == null || looper == null)
            return;
            
        InterestHandler handler;
        for (Enumeration e = fInterests.elements(); e.hasMoreElements();)
        {
            handler = (InterestHandler) e.nextElement();
            looper.removeHandler(handler);
            if (handler.getInterestID() == 0)
            {
                handler.cancelInterest();
            }
            else
            {
                MWMessage message = new MWMessage(-9);
                message.addInteger("interest", handler.getInterestID());
                fDispatcher.postMatlabMessage(message);
            }
        }
        // Cleared only after every handler has been removed; the next registration creates a fresh
        // table.
        fInterests = null;
    }

    /** 
     * Interrupt a MATLAB command.
     */
    public void interrupt()
    {
        MWMessage message = new MWMessage(-7);
        MatlabLooper.interruptMatlab(message);
    }

    /** 
     * Set the size of the MATLAB command window.
     */
    public void setWindowSize(int lineCount, int charCount)
    {
        MWMessage message = new MWMessage(-14);
        message.addInteger("lineno", lineCount);
        // The character count is sent only when it is positive; zero or a negative count leaves
        // the key out.
        if (charCount > 0)
            message.addInteger("arguments", charCount );
        fDispatcher.postMatlabMessage(message );
    }

    /** 
     * Post a Runnable object to be run when MATLAB is ready for it.
     */
    public void whenMatlabReady(Runnable request)
    {
        // Only posted to the dispatcher; no reply handler is created here.
        fDispatcher.postMatlabRequest(request);
    }

    public static Object mtEval(String command) throws Exception
    {
        return Matlab.mtEval(command);
    }

    public static Object mtFeval(String fcnName, Object[] args, int nArgsReq) 
        throws Exception
    {
        return Matlab.mtFeval(fcnName, args, nArgsReq);
    }

    /**
     * Perform an mtFeval call with the output sent to the command window.
     *
     * @param fcnName  the MATLAB function to run.
     * @param args     the arguments needed for the function.
     * @param nArgsReq how many arguments to return
     * @return  the return from the MATLAB function.
     */
    public static Object mtFevalConsoleOutput(String fcnName, Object[] args, int nArgsReq) 
        throws Exception
    {
        return Matlab.mtFevalConsoleOutput(fcnName, args, nArgsReq);
    }

    /**
     * Perform a mtGet call for several properties.
     *
     * @param handle a number representing the handle to get.
     * @param props  the list of properties to get.
     * @return  the return from the get function.
     */
    public static Object mtGet(double handle, String[] props) 
        throws Exception
    {
        return Matlab.mtGet(handle, props);
    }

    /**
     * Perform a mtGet call for one property.
     *
     * @param handle a number representing the handle to get.
     * @param prop  the property to get.
     * @return  the return from the get function.
     */
    public static Object mtGet(double handle, String prop) 
        throws Exception
    {
        return Matlab.mtGet(handle, prop);
    }


    /**
     * Perform a mtSet call for several properties.
     *
     * @param handle a number representing the handle to set.
     * @param props A list of fields to set.
     * @param values The values for the properties.
     */
    public static void mtSet(double handle, String[] props, Object[] values) 
        throws Exception
    {
        Matlab.mtSet(handle, props, values);
    }

    /**
     * Perform a mtSet call for one property.
     *
     * @param handle A number representing the handle to set.
     * @param prop The field to set.
     * @param value The value for the field.
     */
    public static void mtSet(double handle, String prop, Object value) 
        throws Exception
    {
        Matlab.mtSet(handle, prop, value);
    }

    /**
     * Perform an mtSend call.
     *
     * @param id an identifier used to receive this mtSend
     * @param sendArgs the arguments passed to mtSend
     * @return the result of mtSend
     */
    public static Object mtSend(int id, Object[] sendArgs) 
        throws Exception
    {
        return Matlab.mtSend(id, sendArgs);
    }

    public int maxTabCompletions()
    {
        MWMessage msg = new MWMessage(-18);
        MatlabLooper.interruptMatlab(msg);
        // The answer is read from the same message that was passed to interruptMatlab. If "result"
        // is missing, unboxing it throws NullPointerException.
        Integer i = (Integer)msg.findData("result", integerClass == null ? (integerClass = classForName("java.lang.Integer")): integerClass);
        return i.intValue();
    }

    public String[] mtFindAllTabCompletions1(String str)
        throws Exception
    {
        MWMessage message = new MWMessage(-6);
        message.addInteger("cmd", 8);
        message.addData("string", str);
        // Both tab-completion variants send command 8 and cast the reply to String[]. A reply of
        // any other type throws ClassCastException.
        String[] msgResult = (String[])MatlabLooper.sendThreadMessage(message);
        return msgResult;
    }

    public String[] mtFindAllTabCompletions(String str)
        throws Exception
    {
        MWMessage message = new MWMessage(-6);
        message.addInteger("cmd", 8);
        message.addData("string", str);
        return (String[])MatlabLooper.sendThreadMessage(message);
    }

    // set up for a tab complete
    public String mtFormTabCompletion(int method)
        throws Exception
    {
        MWMessage message = new MWMessage(-6);
        message.addInteger("cmd", 5);
        // The completion method is carried under the "status" key.
        message.addInteger("status", method);
        return (String)MatlabLooper.sendThreadMessage(message);
    }

    // Wait for a message reply
    private Object postSync(MWMessage message)
        throws MatlabException, InterruptedException
    {
        BlockingObserver observer = new BlockingObserver();
        postAsync(message, observer, null);
        observer.waitForReply();
        int s = observer.getStatus();
        // Any negative status becomes a MatlabException, and the status value is not passed on.
        // Zero or a positive status returns the result, which may be null.
        if (s < 0)
        {
            // Throw an exception
            throw new MatlabException();
        }
        return observer.getResult();
    }

    /**
     * Picks where the reply is handled, in this order: this instance's own looper, then its MWT
     * looper, then a one-shot looper of its own for a blocking caller, and otherwise the shared
     * reply looper. Each handler adds itself to its looper in its constructor, so it is in place
     * before the message is posted.
     */
    private void postAsync(MWMessage message, CompletionObserver observer, MatlabListener listener)
    {
        debugEcho(message);
        if (fLooper != null)
        {
            CompletionHandler handler = new CompletionHandler( this, fLooper, observer, listener);
            fDispatcher.postMatlabMessage(message, handler);
        }
        else if (fMWTLooper != null)
        {
            MWTCompletionHandler handler = new MWTCompletionHandler( this, fMWTLooper, observer, listener);
            fDispatcher.postMatlabMessage(convertMWMessage(message), handler);
        }
        else if (observer instanceof BlockingObserver)
        {
            // Create a new message queue and wait for a reply
            CompletionLooper handler = new CompletionLooper(observer);
            fDispatcher.postMatlabMessage(message, handler);
        }
        else
        {
            // Reuse existing message queue
            if (MatlabMCR.sReplyLooper == null)
            {
                // Created on first use and shared by every instance that has no looper of its own.
                // Nothing in this class quits it.
                MatlabMCR.sReplyLooper = new MWLooper("Shared Reply");
                MatlabMCR.sReplyLooper.start();
            }

            CompletionHandler handler = new CompletionHandler( this, MatlabMCR.sReplyLooper, observer, listener);
            fDispatcher.postMatlabMessage(message, handler);
        }
    }

    // post a message whose replies are streamed back to the observer
    private void postStream(MWMessage message, CompletionObserver observer, MatlabListener listener)
    {
        debugEcho(message);
        if (fLooper != null)
        {
            CompletionHandler handler = new CompletionHandler( this, fLooper, observer, listener);
            fDispatcher.postMatlabMessage(message, handler);
        }
        else if (fMWTLooper != null)
        {
            MWTCompletionHandler handler = new MWTCompletionHandler( this, fMWTLooper, observer, listener);
            fDispatcher.postMatlabMessage(convertMWMessage(message), handler);
        }
        else
        {
            if (MatlabMCR.sReplyLooper == null)
            {
                MatlabMCR.sReplyLooper = new MWLooper("Shared Reply");
                MatlabMCR.sReplyLooper.start();
            }

            CompletionHandler handler = new CompletionHandler( this, MatlabMCR.sReplyLooper, observer, listener);
            fDispatcher.postMatlabMessage(message, handler);
        }
    }    

    private void debugEcho(String str)
    {
        if (fEchoEval)
        {
            // Null, empty and single-newline strings are not echoed.
            if (str != null && !str.equals("") && !str.equals("\n"))
                System.out.println("eval: " + str);
        }
    }

    private void debugEcho(MWMessage message)
    {
        if (fEchoEval)
        {
            // Only types -1 and -3 are echoed, labelled "eval" and "feval" respectively.
            if (message != null &&
                (message.getType() == -1 || message.getType() == -3))
            {
                String str = (String) message.findData("string", stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass);
                if (str != null && !str.equals("") && !str.equals("\n"))
                {
                    if (message.getType() == -1)
                    {
                        System.out.println("eval: " + str);
                    }
                    else
                    {
                        System.out.println("feval: " + str);
                    }
                }
            }
        }
    }

    private void debugEcho(String fcnName, Object [] args)
    {
        if (fEchoEval)
        {
            System.out.print("mtFeval: " + fcnName);

            int length = 0;

            if (args != null)
                length = args.length;

            if (length > 0)
            {
                System.out.print("(");
                for (int i=0; i<length; i++)
                {
                    // Each argument is printed with toString, so a null element throws
                    // NullPointerException while echoing is on.
                    System.out.print(args[i].toString());
                    if (i < length-1)
                        System.out.print(", ");
                }
                System.out.print(")");
            }
            System.out.println("");
        }
    }

    public void setThreadSafetyCheckLevel(int level) { fThreadSafetyCheckLevel = level; }

    static Class classForName(String cname)
    {
	// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	// class lookups can sit inside expressions.
	try { return Class.forName(cname); }
	catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
