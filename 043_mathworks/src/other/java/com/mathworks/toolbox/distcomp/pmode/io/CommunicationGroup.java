package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.Executor;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the communication channels to the other processes of a session.
 * This class is used on both the Client and on the Labs.
 */
public final class CommunicationGroup implements Runnable, OutputGroup, ReturnGroup
{

    private Selector fSelector;
    private Map<ProcessInstance, TransmissionChannel> fProc2TransChan;
    private Dispatcher<Message> fDispatch = null;
    private Executor fDispatchExec = null;

    private AtomicBoolean fKeepGoing;
    private AtomicBoolean fShutdownTriggered;
    private Thread fThread;
    private ObservableMessageRegistry fReturnRegistry;
    private ErrorHandler fErrorHandler;
    private int fExpectedNumChannels;
    private int fInitialNumLabs;
    private Queue<ProcessInstance> fUnexpectedDisconnections;
    private ProcessInstance fThisProcess;

    /**
     * The two arrays are paired by index: socketChannels[i] connects to processes[i]. The select()
     * thread does not exist yet, so addOpenChannel's thread check passes here.
     */
    private CommunicationGroup(final SessionService svc,
                              final SocketChannel[] socketChannels,
                              final ProcessInstance[] processes,
                              final ProcessInstance thisProcess)
        throws IOException, ClassNotFoundException
    {
        // There is exactly one TransmissionChannel per destination process.
        assert socketChannels.length == processes.length : "Must construct with same length arrays";

        this.fErrorHandler = svc.getErrorHandler();
        this.fReturnRegistry = svc.getReturnMessageRegistry();
        this.fInitialNumLabs = socketChannels.length;
        this.fThisProcess = thisProcess;
        this.fKeepGoing = new AtomicBoolean(true);
        this.fShutdownTriggered = new AtomicBoolean(false);
        
        // Individual calls are synchronized because the map is used both by the select() thread
        // and by callers of sendTo and closeStreams.
        this.fProc2TransChan = Collections.synchronizedMap(new HashMap<>());
        this.fSelector = SelectorProvider.provider().openSelector();
        // Counted up by addOpenChannel and down by expected closes; iTriggerShutdownIfNeeded
        // compares it with the Selector's key count.
        this.fExpectedNumChannels = 0;
        // A thread-safe queue, so closed channels can be reported from any thread while the
        // select() thread polls.
        this.fUnexpectedDisconnections = new LinkedBlockingQueue<>();
        for (int counter = 0; counter < socketChannels.length; ++counter) {
            this.addOpenChannel(socketChannels[counter], processes[counter]);
        }
    }
    
    
    /**
     * The select() thread starts only after the constructor has registered every channel, so it
     * never sees a partly built group.
     */
    public static CommunicationGroup build(final SessionService svc,
                                           final SocketChannel[] socketChannels,
                                           final ProcessInstance[] processes,
                                           final ProcessInstance thisProcess)
        throws IOException, ClassNotFoundException
    {
        final CommunicationGroup toReturn = new CommunicationGroup(svc, socketChannels, processes, thisProcess);
        toReturn.init();
        return toReturn;
    }
    
    
    private void init()
    {
        this.fThread = new Thread(this, "CommGroup select thread");
        this.fThread.start();
    }

    
    /**
     * Channels added later pick up this dispatcher in addOpenChannel.
     */
    public void setDispatcher(final Dispatcher<Message> dispatch,
                              final Executor          dispatchExec)
        throws IOException, ClassNotFoundException
    {
        this.fDispatch = dispatch;
        this.fDispatchExec = dispatchExec;
        
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Attaching dispatcher: " + dispatch + " to " + this.fProc2TransChan.size() + " channels");
        for (final Map.Entry<ProcessInstance, TransmissionChannel> entry : this.channelEntries()) {
            entry.getValue().setDispatcher(dispatch, dispatchExec);
        }
    }

    
    /**
     * Creates a new transmission channel for the given process instance, registers it with the Selector and
     * records it. Once the select() thread is running, this must only be called on that thread.
     */
    private TransmissionChannel addOpenChannel(final SocketChannel lab1,
                                               final ProcessInstance lab1Process)
        throws IOException
    {
        this.iAssertCanModifySelectorKeys();
        
        final TransmissionChannel toChange = new TransmissionChannel(lab1, this.fSelector, lab1Process, this.fErrorHandler);
        this.fProc2TransChan.put(lab1Process, toChange);
        // Each added channel is expected to account for one Selector key; any mismatch triggers a
        // shutdown.
        ++this.fExpectedNumChannels;
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "fExpectedNumChannels: " + this.fExpectedNumChannels);
        
        if (this.fDispatch != null) {
            // If a dispatcher has already been set, attach it to the new channel too.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Adding dispatcher to " + toChange);
            toChange.setDispatcher(this.fDispatch, this.fDispatchExec);
        }
        
        return toChange;
    }
    
    
    
    /**
     * Called by TransmissionChannels when their channels are recognized as being closed.
     * Unexpected closures are queued so that the select() thread triggers a shutdown; expected ones
     * reduce the number of channels the select() thread expects to see.
     */
    public void handleClosedChannel(final TransmissionChannel deadChan,
                                    final boolean expected)
    {
        // An expected close also lowers the expected count, so the key-count check does not treat
        // it as a loss. Unexpected closes are handled later on the select() thread.
        this.fProc2TransChan.remove(deadChan.getRemoteProcess());
        if (!expected) {
            this.fUnexpectedDisconnections.add(deadChan.getRemoteProcess());
        } else {
            --this.fExpectedNumChannels;
        }
    }
    
    
    /**
     * Client only.
     */
    public void sendToAll(final Message m)
    {
        this.iAssertOnClient();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "sendToAll - that's " + this.fProc2TransChan.size());
        for (final Map.Entry<ProcessInstance, TransmissionChannel> entry : this.channelEntries()) {
            this.sendTo(entry, m);
        }
    }

    /**
     * Enqueues the message for every connected process; this method returns immediately.
     */
    public void returnToAll(final ReturnMessage rmsg)
    {
        // Unlike sendToAll, this is not restricted to the client.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "returnToAll - that's " + this.fProc2TransChan.size());
        for (final Map.Entry<ProcessInstance, TransmissionChannel> entry : this.channelEntries()) {
            this.sendTo(entry, rmsg);
        }
    }
    
    
    public void sendToAll(final ObservableMessage m, final MessageObserver mo)
    {
        this.iAssertOnClient();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "sendToAll with observer - that's " + this.fProc2TransChan.size());
        for (final Map.Entry<ProcessInstance, TransmissionChannel> entry : this.channelEntries()) {
            // The observer is registered before the message is enqueued, so a reply cannot arrive
            // ahead of its observer.
            this.fReturnRegistry.addReturnMessageObserver(m, entry.getKey(), mo);
            this.sendTo(entry, m);
        }
    }
    
    
    public void sendTo(final ProcessInstance dest,
                       final ObservableMessage m, 
                       final MessageObserver mo)
    {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                             "sendTo with observer: " + mo + " of message: " + m + " to: " + dest);
        // A destination with no channel gets no observer, as nothing is sent to it.
        if (this.fProc2TransChan.containsKey(dest)) {
            this.fReturnRegistry.addReturnMessageObserver(m, dest, mo);
        }
        this.sendTo(dest, m);
    }
    
    
    /**
     * If the message cannot be queued for sending, the ErrorHandler is notified of the problem.
     * This method returns immediately, and does not block until the message has been sent via socket.
     */
    public void sendTo(final ProcessInstance dest, final Message m)
    {
        if (this.fProc2TransChan.containsKey(dest)) {
            this.sendTo(dest, this.fProc2TransChan.get(dest), m);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to enqueue message: " + m
                                 + " - No channel for " + dest);
            // With assertions disabled, a message for an unknown destination is only logged and
            // then dropped.
            assert false : "No way to send to destination: " + dest;
        }
    }

    /**
     * A copy of the destination mapping's entries, taken under the map's lock, so that sending,
     * which may block for permits, does not hold the lock that the select thread needs.
     */
    private List<Map.Entry<ProcessInstance, TransmissionChannel>> channelEntries()
    {
        synchronized (this.fProc2TransChan) {
            return new ArrayList<>(this.fProc2TransChan.entrySet());
        }
    }

    /**
     * Given an entry in the destination mapping, send this message to that entry.
     */
    private void sendTo(final Map.Entry<ProcessInstance, TransmissionChannel> procChanEntry, final Message m)
    {
        this.sendTo(procChanEntry.getKey(), procChanEntry.getValue(), m);
    }
    
    private void sendTo(final ProcessInstance proc, final TransmissionChannel chan, final Message msg)
    {
        // Every Throwable is caught so that a failure on one channel does not stop sendToAll or
        // returnToAll for the rest; it is reported through writeError instead.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Enqueuing a message: " + msg + " to: " + proc);
            chan.enqueueMessageForSending(msg);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Exception during sendTo", t);
            this.fErrorHandler.writeError(proc, t);
        }
    }
    
    /**
     * @see ReturnGroup#returnTo(ProcessInstance, ReturnMessage)
     * 
     */
    public void returnTo(final ProcessInstance dest, final ReturnMessage msg)
    {
        this.sendTo(dest, msg);
    }
    
    
    /**
     * Client only.
     */
    public int getNumDestinations()
    {
        this.iAssertOnClient();
        // This is the count at construction; it does not drop when channels close.
        return this.fInitialNumLabs;
    }
    
    
    private void iAssertOnClient()
    {
        assert this.fThisProcess.getProcessType() == ProcessInstance.ProcessType.CLIENT : "This method must only be called on the CLIENT process";
    }
    
    
    private void iAssertCanModifySelectorKeys()
    {
        // Once the select() thread is running, selector keys may only be modified from that thread.
        if ( (this.fThread != null)
            && this.fThread.isAlive()) {
            
            // This is only enforced when assertions are enabled.
            assert this.fThread.equals(Thread.currentThread()) : "Wrong thread for modifying selection keyset";
        }
    }
    
    
    /**
     * Wakes the Selector so that the select() thread exits soon, waits briefly for it, then closes all channels
     * and the Selector.
     */
    public void closeStreams()
    {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing channels");
        // The flag is cleared before the wakeup, so the woken loop already sees it as false.
        this.fKeepGoing.set(false);
        // Wake the selector from a blocking operation (causing it to return immediately)
        this.fSelector.wakeup();
        try {
            // Give the select() thread a short time to return before we close the channels & selector from
            // another thread.
            this.fThread.join(200);
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Joined select() thread, closing channels");
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Interruption during join", e);
        }
        
        // Call close for each channel
        synchronized (this.fProc2TransChan) {
            for (final TransmissionChannel chan : this.fProc2TransChan.values()) {
                try {
                    chan.close(null);
                } catch (IOException ioe) {
                    // If the connection is broken already.
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "IOException during close: ", ioe);
                }
            }
            this.fProc2TransChan.clear();
        }
        
        // Close the selector.
        try {
            // Closing the Selector makes any select() still running throw ClosedSelectorException,
            // which ends the select() thread.
            this.fSelector.close();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "IOException during selector close: ", e);
        }
    }
    
    
    
    /**
     * The outer loop restarts selecting after any Throwable. Only the first one triggers a
     * shutdown, because iTriggerShutdown ignores repeat calls.
     */
    public void run()
    {
        // A value of -1 means no shutdown deadline has been set yet.
        long shutdownDeadline = -1;
        // Disconnections and key counts are checked after every select. In the worst case that is
        // every 5 s; a wakeup or a ready channel makes it sooner.
        long selectTimeOutMillis = 5000;
        while (true) {
            try {
                while (true) {
                    if (!this.fKeepGoing.get() && (shutdownDeadline == -1)) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Shutting down select() thread");
                        // Once stopped, the thread keeps handling ready channels for 100 ms more,
                        // in 50 ms selects, before returning.
                        shutdownDeadline = System.currentTimeMillis() + 100;
                        selectTimeOutMillis = 50;
                    }
                    
                    if ((shutdownDeadline != -1) && (System.currentTimeMillis() > shutdownDeadline)) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "select() thread returning");
                        return;
                    }
                    
                    // iSelect returns true once the Selector has been closed; exit in that case.
                    if (this.iSelect(selectTimeOutMillis)) {
                        return;
                    }
                    this.iTriggerShutdownIfNeeded();
                }
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught exception while select() thread running", t);
                this.iTriggerShutdown(null, t);
            }
        }
    }
    
    
    private void iHandlePendingChannels()
    {
    }
    
    
    /**
     * 
     * @return Whether select returns immediately because the selector has been closed.
     * @throws Throwable If an exception occurs
     */
    private boolean iSelect(final long timeoutMillis)
        throws Throwable
    {
        ProcessInstance proc = null;
        try {
            // A return of 0 means a timeout or wakeup, and there is nothing to handle.
            if (this.fSelector.select(timeoutMillis) > 0) {
                // Only do something if some keys have actually been selected.
                // Otherwise, it will just loop around again and check later.
                
                final Iterator selectedKeys = this.fSelector.selectedKeys().iterator();
                while (selectedKeys.hasNext()) {
                    final SelectionKey selectedKey = (SelectionKey)selectedKeys.next();
                    // The Selector never removes keys from the selected set itself, so we must do it.
                    selectedKeys.remove();
                    
                    if (selectedKey.attachment() instanceof Selectable) {
                        final Selectable currChan = (Selectable)selectedKey.attachment();
                        // The process is remembered so that an IOException can be reported against
                        // it. It is null if select() itself failed before any key was handled.
                        proc = currChan.getRemoteProcess();
                        // A channel whose handler fails is closed and the exception is passed on.
                        try {
                            currChan.handleSelect(this);
                        } catch (Throwable t) {
                            // Close the channel
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Exception during handleSelect(): ", t);
                            // The failing channel is closed before rethrowing. Any other keys
                            // selected in this round are not handled in this call. An IOException
                            // lands below; anything else reaches run() and triggers a shutdown.
                            currChan.close(this);
                            throw t;
                        }
                    } else {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Couldn't handle attachment: " + selectedKey.attachment());
                        assert false : "Failed to handle SelectionKey attachment";
                    }
                }
            }
        } catch (ClosedSelectorException cse) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Selector was closed unexpectedly - returning", cse);
            // Returning true makes run() exit.
            return true;
        } catch (IOException ioe) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "An exception occurred: ", ioe);
            // IOExceptions go straight to the ErrorHandler rather than through iTriggerShutdown,
            // and the loop keeps running.
            this.fErrorHandler.lostCommunication(proc, ioe);
        }
        return false;
    }
    
    
    /**
     * Triggers a shutdown if a channel closed unexpectedly or the number of registered keys differs from the
     * number of channels expected.
     */
    private void iTriggerShutdownIfNeeded()
    {
        // No checks are made once closeStreams has begun.
        if (this.fKeepGoing.get()) {
            // Check whether anyone has unexpectedly closed.
            final ProcessInstance unexpectedDeath = this.fUnexpectedDisconnections.poll();
            // Only one disconnection is taken per pass; since a shutdown fires at most once, later
            // entries need no handling. A key count that is either higher or lower than expected
            // counts as a loss.
            if ((this.fExpectedNumChannels != this.fSelector.keys().size()) || (unexpectedDeath != null)) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Lost (or gained) some keys - expected "
                                      + this.fExpectedNumChannels + " but got " + this.fSelector.keys().size());
                this.iTriggerShutdown(unexpectedDeath, null);
            }
        }
    }
    
    
    /**
     * Starts a thread, which calls the ErrorHandler which shuts down the entire session.
     * @param _unexpectedDeath Who went away unexpectedly?
     * @param closeReason Was there an exception that caused us to close?
     */
    private void iTriggerShutdown(final ProcessInstance _unexpectedDeath, final Throwable closeReason)
    {
        // Forbid reentry
        if (this.fShutdownTriggered.getAndSet(true)) {
            return;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Shutdown triggered on loss of communication with " + _unexpectedDeath);
        
        // Don't begin the shutdown on the select() thread
        final Runnable shutdownRunnable = new Runnable() {
            final ProcessInstance proc = _unexpectedDeath;
            final Throwable thrown = closeReason;
            public void run()
            {
                // The process is null when the shutdown came from an exception or a key-count
                // mismatch.
                if (proc == null) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Did not know with whom we lost contact");
                }
                CommunicationGroup.this.fErrorHandler.lostCommunication(this.proc, this.thrown);
            }
        };
        new Thread(shutdownRunnable, "Shutdown thread").start();
    }
    
}
