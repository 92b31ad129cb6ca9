package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An implementation of {@link DrainableOutput}, which can be used to gather
 * strings that are to be printed to stdout or stderr by a parallel program.
 * Internally, it maintains a buffer for each process and takes each
 * string chunk as it comes and puts it into the correct buffer.
 * Subsequent calls to {@link #drainOutput()} will return the correct
 * concatenation of string chunks in these various buffers. Here are some
 * important characteristics of {@link DrainableOutputImpl}:
 * <ul>
 *    <li>Errors and output are not disabled until {@link #closeForOutput()} is
 *    called.</li>
 *    <li>Each buffer grows up to a certain length, after which it starts
 *    acting as a 'rolling' buffer when further data is received.</li>
 *    <li>When lab indices are printed, drained output of each lab is prefixed
 *    with the lab index, and its following lines with a continuation prefix.</li>
 *    </ul>
 */
public class DrainableOutputImpl
implements DrainableOutput
{
    /** Exposed for test purposes. */
    public static final String sTRUNCATED_MESSAGE = "<truncated...>";
    
    /** Exposed for test purposes. */
    public static final String sCONTINUATION_PREFIX = "  ";

    /**
     * Buffer for each process, keyed by process instance.
     */
    private final Map<ProcessInstance, StringBuffer> fOutputBuffers;
    
    /**
     * Flag to indicate if output should be marked truncated
     * for a particular process.
     */
    private final Map<ProcessInstance, Boolean> fIsTruncated;
    
    /** The process whose output was last prefixed with its lab index. */
    private ProcessInstance fLastProcessPrinted = null;

    /** Flag to determine whether to print Lab Indices. */
    private final boolean fPrintLabIndex;
    
    /** Flag to determine whether output is open. */
    private boolean fIsOpen;
    
    /** The maximum length of the output for a given lab. */
    private final int fMaxLengthPerLab;
    
    /** The format to use to convert the lab index. */
    private final String fLabIndexFormat;

    /**
     * Constructor.
     * @param anInstances an array of process instances.
     * @param aPrintLabIndex a boolean indicating whether to print the lab indexes.
     * @param aMaximumOutputStringLength the maximum length of a buffer for each lab (in characters) before truncation occurs.
     */
    public DrainableOutputImpl(final ProcessInstance[] anInstances, 
            final boolean aPrintLabIndex,
            final int aMaximumOutputStringLength) {

        // Checked only when assertions are enabled.
        assert aMaximumOutputStringLength > 0 : 
                "Maximum string length must be > 0.";
        
        // Populate the output buffers and flags. For each process instance
        // add an appropriate map entry.
        fOutputBuffers = new TreeMap<ProcessInstance, StringBuffer>();
        // The natural ordering of ProcessInstance keys sets the order in which drains return labs.
        fIsTruncated = new TreeMap<ProcessInstance, Boolean>();
        // Starting at 1 keeps log10 defined and gives a width of at least one digit, even with no
        // instances.
        int maxLabIndex = 1;
        for (ProcessInstance processInstance : anInstances) {
            fOutputBuffers.put(processInstance, new StringBuffer());
            fIsTruncated.put(processInstance, Boolean.FALSE);
            if(processInstance.getLabIndex() > maxLabIndex) {
                maxLabIndex = processInstance.getLabIndex();
            }
        }

        fPrintLabIndex = aPrintLabIndex;
        fIsOpen = true;
        fMaxLengthPerLab = aMaximumOutputStringLength;
        // The width is the digit count of the largest lab index. For 12, floor(log10 12) + 1 = 2,
        // giving "Lab %2d: \n", which prints "Lab  3: " for lab 3. The prefix ends with a newline,
        // so text starts on the next line.
        fLabIndexFormat = 
            "Lab %" + (((int)Math.floor(Math.log10(maxLabIndex))) + 1) + "d: \n";
    }

    /**
     * Constructor. Defaults to a 1M character max string length.
     * @param anInstances an array of process instances.
     * @param aPrintLabIndex a boolean indicating whether to print the lab indexes.
     */
    public DrainableOutputImpl(final ProcessInstance[] anInstances, 
            final boolean aPrintLabIndex) {

        // 1,000,000 characters per lab.
        this(anInstances, aPrintLabIndex, 1000000);
    }

    /**
     * Add output code to the buffer for a particular process. This will
     * ensure that the buffer for that process is truncated to the max
     * length allowed. Consumers of this class must be aware that they cannot 
     * add output under partial line assumptions, as this will break line
     * prefixing functionality.
     */
    public synchronized void addOutput(ProcessInstance aProcessInstance, String[] aString) {
        // Nothing to do if already closed for output.
        if (!fIsOpen) {
            // Output arriving after closeForOutput() is dropped without notice.
            return;
        }
        // The process must be one passed to the constructor. Otherwise buffer is null and its use
        // below throws.
        final StringBuffer buffer = fOutputBuffers.get(aProcessInstance);
        assert buffer != null : "Received output for an unknown process " +
            "ProcessInstance " + aProcessInstance;

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD output from " + aProcessInstance);
        
        int appendLength = 0;
        int i;
        // Starting at the last element of the array:
        //  - Add the length of the current element + counter.
        //  - If this does not exceed the maximum, then decrement i and repeat the process (previous element)
        //  - If this does exceed the maximum then we truncate the element and break out of the loop with this
        //    truncated element populated correctly.
        for (i = aString.length - 1; i >= 0; i--) {
            // Elements must be non-null. Walking back from the last element keeps the newest text.
            // With a max of 10 and {"abcd", "efghijkl"}, 8 fits and 12 does not, so "abcd" becomes
            // "cd" and the buffer is emptied. The caller's array is changed in place.
            appendLength += aString[i].length();
            if (appendLength > fMaxLengthPerLab) {
                // Truncate this string to only the last fMaxLengthPerLab characters
                // of everything being appended.
                aString[i] = aString[i].substring(appendLength - fMaxLengthPerLab);
                // Now we truncate the counter, so that it only adds the length of this string.
                appendLength = fMaxLengthPerLab;
                // Now we can clear the buffer.
                buffer.delete(0, buffer.length());
                // Flag that the buffer has been truncated.
                fIsTruncated.put(aProcessInstance, Boolean.TRUE);
                // If no element overflows, the loop ends with i at -1, which is raised to 0 below.
                break;
            }
        }
        
        // Need to know where to start appending from in case we truncated part of the array
        // ensure that i cannot be < 0
        i = Math.max(0, i);

        // Additionally, we might need to also delete some of the buffer out, so that when
        // everything added together is max size.
        int totalLength = appendLength + buffer.length();
        // Example: with a max of 10, 7 characters buffered and 5 to append, the oldest 2
        // characters are deleted.
        if (totalLength > fMaxLengthPerLab) {
            // We can just delete from the start only enough characters in the 
            // StringBuffer to maintain our maxLength requirement.
            buffer.delete(0, totalLength - fMaxLengthPerLab);
            // This process has been truncated.            
            fIsTruncated.put(aProcessInstance, Boolean.TRUE);
        }
        // Finally append everything to the buffer, from element i
        for (int idx = i; idx < aString.length; idx++) {
            // Elements are appended in their original order, starting at the truncated one.
            buffer.append(aString[idx]);
        }
        
        // Safety net to ensure that we have not exceeded the max string length.
        assert buffer.length() <= fMaxLengthPerLab : 
            "StringBuffer has not been trimmed to the correct length";
    }

    /**
     * Mark this object as finished with adding output information.
     */
    public synchronized void closeForOutput() {
        // There is no reopening. Drains still work after closing.
        fIsOpen = false;
    }

    /**
     * Fetch the concatenation of each stringBuffer in the internal
     * list. By default, the last line (representing text after the last newline),
     * will be not be drained, as it may still be in the process of being written. 
     * However, users are free to call {@link #drainAllOutput()} which will drain
     * each buffer completely.
     */
    public synchronized String[] drainOutput() {   
        return doDrainOutput(false);
    }
    
    public synchronized String[] drainAllOutput() {
        return doDrainOutput(true);
    }
    
    /**
     * Applies line-prefixing, where necessary, and returns an array
     * of strings to print (one for each lab). Where the lines of each
     * appended string chunk are prefixed with a lab index:
     * Lab 1:
     * This is the first line.
     * This is the second line.
     * However, only the first line of a new string chunk will be prefixed (as stipulated just above), i.e. the
     * following behaviour won't occur:
     * Lab 1:
     * This is the first line.
     * This is the second line.
     * Lab 1:
     * This is the third line.
     * This is the fourth line.
     * i.e. UNLESS the previous string chunk was added by another lab.
     * 
     */
    private String[] doDrainOutput(boolean drainAll) {
        // Labs with nothing to drain are left out, so an array position is not a lab index.
        final List<String> list = new LinkedList<String>();
        for (ProcessInstance aKey : fOutputBuffers.keySet()) {
            String aToPrint = getStringToPrint(aKey, drainAll);
            if (aToPrint != null) {
                list.add(aToPrint);
            }    
        }
        return list.toArray(new String[list.size()]);
    }
    
    private String getStringToPrint(ProcessInstance aKey, boolean drainAll) {
        final StringBuffer sb = fOutputBuffers.get(aKey);

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Draining output for lab: " + aKey
                + "buffer length: " + sb.length());
        
        // Don't print anything if nothing to print.
        if (sb.length() == 0) {
            return null;
        }
                
        String remainingText = "";
        
        if(drainAll) {
            // In order to ensure that the last line does not get a line prefix,
            // chop off a trailing newline character.
            if(sb.charAt(sb.length() - 1) == '\n') {
                // Only one trailing newline is removed.
                sb.deleteCharAt(sb.length() - 1);
            }
        } else {
            // If we are just draining output (and not finishing draining all
            // output) then we can drain the string buffer up to the last newline.
            
            // Find the index of the last newline that appeared in the string.
            int lastIndexOfNewline = sb.lastIndexOf("\n");
            
            // -1 means there is no complete line yet. 0 also returns here, so a buffer whose only
            // newline is its first character waits for more text or for drainAll.
            if (lastIndexOfNewline <= 0) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Nothing to print on " + aKey);
                return null;
            }
            
            // The last newline itself is dropped: "a\nb\nc" drains "a\nb" and keeps "c".
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "From zero to " + lastIndexOfNewline +
                    " out of " + sb.length() + " on " + aKey);

            // Retain, by copying out, the bit of the buffer after the newline.
            remainingText = sb.substring(lastIndexOfNewline + 1, sb.length());
            
            // Keep only the text before the last newline in the buffer for draining.
            sb.delete(lastIndexOfNewline, sb.length());
        }
        
        // The marker is inserted before the lab prefix, so it follows the "Lab N:" line. The flag
        // is reset, so the marker appears once per truncation.
        if (fIsTruncated.get(aKey).booleanValue()) {
            sb.insert(0, sTRUNCATED_MESSAGE);
            fIsTruncated.put(aKey, Boolean.FALSE);
        }
            
        if (fPrintLabIndex) {            
            // Format the prefix.
            final String aPrefix = formatPrefix(aKey);
            // Insert the correct label index at the start.
            sb.insert(0, aPrefix);

            // We will replace all \n occurrences with the prefix 
            final String aContinuation = continuationPrefix(aPrefix);
            final String aContinuationWithNewline = '\n' + aContinuation;
            // Fetch the index of the first new-line character, searching from
            // the length of the continuation string onwards.
            int aNewLineIdx = sb.indexOf("\n", aContinuation.length());
            while (aNewLineIdx >= 0) {
                // Each replacement's only newline is its first character, and the next search
                // starts past it, so the loop ends.
                sb.replace(aNewLineIdx, aNewLineIdx + 1, aContinuationWithNewline);
                // Fetch next newline occurrence
                aNewLineIdx = sb.indexOf("\n", aNewLineIdx + 1);
            }
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Draining output for lab: " + aKey + 
                " sb buffer length: " + sb.length() + " retaining " + 
                remainingText.length() + " characters.");
        // After copying out, the buffer keeps only the partial last line, which is empty when
        // drainAll is set.
        final String aReturn = sb.toString();            
        // Finally drain the buffer by clearing all characters afterwards.
        sb.delete(0, sb.length());
        // Append the leftover text from the previous operation.
        sb.insert(0, remainingText);

        // All the work is done for this lab.
        return aReturn;
    }
    
    /**
     * Return a String prefix for the given process instance.
     * @param pinst The process instance for which the lab index should be used.
     * @return the prefix to use for this message line. 
     */
    private String formatPrefix(ProcessInstance pinst) {
        String prefix; 
        final int aLabIndex = pinst.getLabIndex();
        // Prepare the prefix to use for all lines of this message.
        prefix = String.format(fLabIndexFormat, aLabIndex);
        // Use the continuation prefix when the same lab printed last, so that
        // subsequent output of a single lab looks nicer.
        if (pinst.equals(fLastProcessPrinted)) {
            // The same lab as the last full prefix gets only the two-space indent, with no header
            // line. fLastProcessPrinted persists across drains, and only labs with output reach
            // here.
            prefix = continuationPrefix(prefix);
        } else {
            fLastProcessPrinted = pinst; 
        }
        return prefix;
    }
    
    /**
     * Return a continuation prefix for the given prefix.
     * @param prefix The prefix to emulate.
     * @return A suitable continuation prefix. 
     */
    private String continuationPrefix(String prefix) {
        // The continuation prefix is independent of the length of the prefix.
        return sCONTINUATION_PREFIX;
    }
}
