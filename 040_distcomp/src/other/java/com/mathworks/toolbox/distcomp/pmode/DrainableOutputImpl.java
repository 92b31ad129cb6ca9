package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class for drainable output, which may be <em>closed</em>,
 * after which point this object should no longer be used.  All of the
 * methods on this class are thread-safe.
 *
 * NOT SERIALIZABLE!
 */
public class DrainableOutputImpl implements DrainableOutput {
    
    /**
     * Prepended to a process's drained block when any of its output was dropped. The flag is
     * cleared on each drain.
     */
    public static final String sTRUNCATED_MESSAGE = "<truncated...>";
    /**
     * Replaces the "Worker N:" header on lines after the first, and on the whole block when the
     * same process printed last.
     */
    public static final String sCONTINUATION_PREFIX = "  ";
    
    /** {@link ProcessInstance} to holding pending output */
    private final Map<ProcessInstance, StringBuffer> fOutputBuffers;
    
    /** Whether any lab's output has been truncated due to size limit */
    private final Map<ProcessInstance, Boolean> fIsTruncated;
    
    /** Process last printed - used to identify new prefix vs. continuation prefix. */
    private ProcessInstance fLastProcessPrinted = null;

    /** Flag determining whether to print lab-index numbers */
    private final boolean fPrintLabIndex;
    
    /** Flag determining whether this object is closed for output */
    private boolean fIsOpen;
    
    /** Maximum String length (whilst draining) per-lab */
    private final int fMaxLengthPerLab;
    
    /** Format String used when writing lab <plain-text-number> prefix */
    private final String fLabIndexFormat;
    
    /**
     * Constructs a new DrainableOutputImpl object for the given list.
     * Uses a default maximum String length of 1000000 characters per-lab.
     * 
     * @param processes to use
     * @param printLabIndex to determine whether to print lab-index numbers
     */
    public DrainableOutputImpl(List<ProcessInstance> processes, boolean printLabIndex) {
        // Default cap of 1,000,000 characters retained per process between drains.
        this(processes, printLabIndex, 1000000);
    }
    
    /**
     * Constructs a new {@link DrainableOutputImpl} object for the given list.
     * @param processes to use
     * @param printLabIndex to determine whether to print lab-index numbers
     * @param maxLengthPerLab maximum String length (when draining) per-lab
     */
    public DrainableOutputImpl(List<ProcessInstance> processes, boolean printLabIndex, int maxLengthPerLab) {
        
        // Enforced only with assertions enabled. A value of zero or less would make every append
        // truncate.
        assert maxLengthPerLab > 0 : "Maximum string length must be > 0.";
        
        // A TreeMap with no comparator requires ProcessInstance to be Comparable, and drains
        // follow that ordering.
        this.fOutputBuffers = new TreeMap<ProcessInstance, StringBuffer>();
        this.fIsTruncated = new TreeMap<ProcessInstance, Boolean>();
        // Starting at 1 keeps log10 defined, so an empty list or lab indices below 1 still yield
        // one digit.
        int maxLabIndex = 1;
        for (final ProcessInstance process : processes) {
            this.fOutputBuffers.put(process, new StringBuffer());
            this.fIsTruncated.put(process, false);
            if (process.getLabIndex() > maxLabIndex) {
                maxLabIndex = process.getLabIndex();
            }
        }
        this.fPrintLabIndex = printLabIndex;
        this.fIsOpen = true;
        this.fMaxLengthPerLab = maxLengthPerLab;
        // For example, maxLabIndex 12 gives floor(log10 12)+1 = 2, so the format is "Worker %2d:
        // \n" and lab 3 prints "Worker  3: " on its own line.
        final int digitsForLabNumber = (int) Math.floor(Math.log10(maxLabIndex)) + 1;
        this.fLabIndexFormat = "Worker %" + digitsForLabNumber + "d: \n";
    }
    
    /**
     * Adds the given array of worker {@code drainedOutput} to the current list of pending output
     * for the given {@code associatedProcess}.  No action taken if the output object is closed.
     * <p>
     * If there is too much SPMD output to be stored, then the oldest parts are removed and the String is flagged
     * as 'truncated'. This will lead to a warning when the String is returned for drainOutput() or
     * drainAllOutput().
     * 
     * @param associatedProcess whose output to add.
     * @param drainedOutput to add.
     */
    public synchronized void addOutput(final ProcessInstance associatedProcess,
                                       final String[] drainedOutput) {
        final StringBuffer sb;
        
        // Output arriving after close is silently discarded.
        if (!this.fIsOpen) {
            return;
        }
        
        sb = this.fOutputBuffers.get(associatedProcess);
        // With assertions disabled, an unknown process throws NullPointerException at the first
        // use of sb below.
        assert sb != null : "Received output for an unknown process " +
                            "ProcessInstance " + associatedProcess;
        
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD output from " + associatedProcess);

        // Determine how many lines can be added without exceeding max length.
        int length = 0;
        int indexToAppend;
        // Walks from the newest string backwards so the most recent output survives. The trimmed
        // string is written back into the caller's array. For example, with max 10 and
        // {"abcdef","ghijkl"}, the sum reaches 12, so "abcdef" becomes "cdef".
        for (indexToAppend = drainedOutput.length - 1; indexToAppend >= 0; indexToAppend--) {
            length += drainedOutput[indexToAppend].length();
            if (length > this.fMaxLengthPerLab) {
                // This String is too long. Throw away all but the last 'fMaxLengthPerLab' characters.
                drainedOutput[indexToAppend] =
                    drainedOutput[indexToAppend].substring(length - this.fMaxLengthPerLab);
                
                length = this.fMaxLengthPerLab;
                
                // Discard the remaining buffer.
                sb.delete(0, sb.length());
                
                // This is a bit unfair on the Strings we're throwing away, but
                // we can't accurately determine what has and hasn't been discarded.
                this.fIsTruncated.put(associatedProcess, true);
                // After a break, indexToAppend points at the trimmed string. If the loop finishes
                // without one, it ends at -1, which is clamped to 0 below.
                break;
            }
        }

        // Now check how many characters are already in the buffer and discard as
        // many characters from the beginning of the buffer as are needed to make
        // room for 'length' new characters.
        indexToAppend = Math.max(0, indexToAppend);
        // For example, a buffer holding 8 chars, 5 new chars and max 10 gives nTooMany 3, so the 3
        // oldest buffered chars are dropped.
        int nTooMany = length + sb.length() - this.fMaxLengthPerLab;
        if (nTooMany > 0) {
            sb.delete(0, nTooMany);
            this.fIsTruncated.put(associatedProcess, true);
        }

        // Now append the strings to the buffer.
        for (int i = indexToAppend; i < drainedOutput.length; i++) {
            sb.append(drainedOutput[i]);
        }

        assert sb.length() <= fMaxLengthPerLab : "StringBuffer has not been trimmed to the correct length";
    }
    
    /**
     * Close the output, after which time no more output may be added.
     * After this method is called, {@link #addOutput(ProcessInstance, String[])} is guaranteed to be
     * a no-op.  Subsequent calls to drain*Output() methods will still return any outstanding pending
     * data until it is flushed.
     */
    public synchronized void closeForOutput() {
        // One-way; nothing reopens the output.
        this.fIsOpen = false;
    }
    
    /**
     * Drains any pending output.  Any separators are left in place at the end of
     * the output as well.
     *
     * This method is threadsafe with respect to any calls to addOutput but will only
     * return complete blocks of data that is to say that the outputted string will
     * always end with a line separator.
     * 
     * This method is not guaranteed <i>useful</i> while this object is still open
     * for output.
     * 
     * @return available but un-drained output, which may be empty.
     */
    public synchronized String[] drainOutput() {
        return doDrainOutput(false);
    }
    
    /**
     * Drains <em>all</em> pending output.  This method is no-longer threadsafe with
     * respect to calls to addOutput, and it may return partial blocks of data; 
     * that is to say, data that doesn't end in a line separator.
     * 
     * This method is not guaranteed <i>useful</i> while this object is still open
     * for output.
     * 
     * @return available and drained output (which may of course be empty)
     */
    public synchronized String[] drainAllOutput() {
        return doDrainOutput(true);
    }

    /**
     * Collects the printable output of every process.
     * @param drainAll whether partial lines are drained as well
     * @return the output of each process that has something to print
     */
    private String[] doDrainOutput(boolean drainAll) {
        
        List<String> output = new LinkedList<>();
        // Iterates in TreeMap key order. Processes with nothing printable are omitted, so the
        // result may be empty.
        for (ProcessInstance process : this.fOutputBuffers.keySet()) {
            String stringToPrint = this.getStringToPrint(process, drainAll);
            if (stringToPrint != null) {
                output.add(stringToPrint);
            }
        }
        return output.toArray(new String[output.size()]);
    }
    
    private String getStringToPrint(ProcessInstance thisProcess, boolean drainAll) {
        
        final StringBuffer sb = this.fOutputBuffers.get(thisProcess);
        
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Draining output for lab: " + thisProcess
                                                  + "buffer length: " + sb.length());
        
        if (sb.length() == 0) {
            return null;
        }
        
        String retainString = "";
        
        if (!drainAll) {
            int newLineIndex = sb.lastIndexOf("\n");
            if (newLineIndex <= 0) {
                // Non-existent, or at the very front, i.e. nothing before newline
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Nothing to print on " + thisProcess);
                return null;
            }
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "From zero to " + newLineIndex + " out of "
                                                       + sb.length() + " on " + thisProcess);
            // The partial last line is kept for the next drain. For example, "a\nb" returns "a\n"
            // and retains "b".
            retainString = sb.substring(newLineIndex + 1, sb.length());
            sb.delete(newLineIndex + 1, sb.length());
        }
        
        // The marker is inserted before the prefix is added, so it follows the "Worker N:" header.
        if (fIsTruncated.get(thisProcess)) {
            sb.insert(0, sTRUNCATED_MESSAGE);
            fIsTruncated.put(thisProcess, false);
        }
        
        if (fPrintLabIndex) {
            addLabIndexPrefix(thisProcess, sb);
        }

        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "Draining output for lab: " + thisProcess + " sb buffer length: " + sb.length()
                        + " retaining " + retainString.length() + " characters.");
        String ret = sb.toString();
        sb.delete(0,  sb.length());
        // The buffer now holds only the retained partial line, or nothing if drainAll.
        sb.insert(0, retainString);
        return ret;
    }
    
    /**
     * Adds a lab-index prefix String.
     */
    private void addLabIndexPrefix(final ProcessInstance thisProcess, StringBuffer sb) {
        
        // Prepending to Front is trivial...
        final String labPrefix = formatPrefix(thisProcess);
        sb.insert(0, labPrefix);
        
        // Adding after each newline...
        // First find index of newline character - we want:
        
        final String expectedContinuationPrefix = continuationPrefix(labPrefix);
        final String newlineReplace = '\n' + expectedContinuationPrefix;
        
        // The search starts past the continuation prefix's length, so a bare "  " prefix is
        // skipped. A full header's own trailing newline is still found, which indents the first
        // content line.
        int index = sb.indexOf("\n", expectedContinuationPrefix.length());
        
        // Loop until we run out of newline indices... Need to do this because
        // the size of the sb is decreasing, and so we can't identify the index
        // as some increment, e.g. 10, using lastIndexOf with 'lastIndex'
        // appropriately amended.  There are no issues with a newline occurring
        // at the end as toString would not have got to it.
        while (index >= 0 && index + 1 < sb.length()) {
            sb.replace(index, index + 1, newlineReplace);
            // index+1 is the start of the inserted prefix, which contains no newline, so the
            // search resumes correctly.
            index = sb.indexOf("\n", index + 1);
        }
    }

    private String formatPrefix(ProcessInstance thisProcess) {
        int labIndex = thisProcess.getLabIndex();
        String prefix = String.format(fLabIndexFormat, labIndex);
        // fLastProcessPrinted persists across drains and changes only when a full header is used.
        if (thisProcess.equals(fLastProcessPrinted)) {
            prefix = continuationPrefix(prefix);
        } else {
            fLastProcessPrinted = thisProcess;
        }
        return prefix;
    }
    
    /**
     * @param normalPrefix
     * @return A continuation prefix for the given normal prefix; this is always
     * {@link #sCONTINUATION_PREFIX}, independent of the length of the normal prefix.
     */
    private String continuationPrefix(String normalPrefix) {
        // The argument is ignored.
        return sCONTINUATION_PREFIX;
    }
}
