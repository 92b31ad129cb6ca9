package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the standard out feedback from a worker
 */
public class DrainableOutputImpl implements DrainableOutput {
    public static final String sTRUNCATED_MESSAGE    = "<truncated...>";
    public static final String sCONTINUATION_PREFIX  = "  "; //Line to start the line under "Lab 1: "

    /**
     * Keys sit in a TreeMap, so ProcessInstance must be comparable, and drains visit labs in key
     * order. Only instances passed to the constructor have buffers.
     */
    private final Map<ProcessInstance, StringBuffer> fOutputBuffers;
    private final Map<ProcessInstance, Boolean> fIsTruncated;
    /**
     * Last lab whose header was printed. The next drain from the same lab gets only the
     * continuation prefix, not a repeated header.
     */
    private ProcessInstance fLastProcessPrinted = null;

    // These should only be touched under a lock of `this'
    private final boolean fPrintLabIndex;
    private boolean fIsOpen;

    private final int fMaxLengthPerLab;

    /** The text FORMAT for the prefix */
    private final String fLabIndexFormat;

    public DrainableOutputImpl(final ProcessInstance[] processes, final boolean printLabIndex) {
        this(processes, printLabIndex, SessionConstants.sMAX_STORED_STR_LENGTH_PER_LAB);
    }

    public DrainableOutputImpl(final ProcessInstance[] processes,
                               final boolean printLabIndex,
                               final int maxLengthPerLab) {
        assert maxLengthPerLab > 0 :
            "Maximum string length must be > 0.";

        fOutputBuffers = new TreeMap<ProcessInstance, StringBuffer>();
        fIsTruncated = new TreeMap<ProcessInstance, Boolean>();
        // Starting at 1 keeps log10 away from zero and gives a width of at least one digit.
        int maxLabIndex = 1;
        for (final ProcessInstance instance : processes) {
            fOutputBuffers.put(instance, new StringBuffer());
            fIsTruncated.put(instance, false);
            if (instance.getLabIndex() > maxLabIndex) {
                maxLabIndex = instance.getLabIndex();
            }
        }
        fPrintLabIndex = printLabIndex;
        fIsOpen = true;
        fMaxLengthPerLab = maxLengthPerLab;
        
        //Initialize the fLabIndexFormat. Always pad to allow for this NOT to change if more output comes in
        final int maxDigits = (int)Math.floor(Math.log10(maxLabIndex)) + 1;

        // Example: highest lab index 12 gives floor(log10 12) + 1 = 2 digits, so lab 3 prints as
        // "Lab  3: " and lines up with "Lab 12: ". The header always ends its own line.
        fLabIndexFormat = "Lab %" + maxDigits + "d: \n";
    }

    /**
     * @param processInstance process that this output comes from: never null.
     * @param theStrings Output strings.  Each string will be placed on a new line.
     */
    public synchronized void addOutput(final ProcessInstance processInstance, final String[] theStrings) {
        // Output arriving after closeForOutput is dropped without notice.
        if (!fIsOpen) { return; }

        final StringBuffer sb = fOutputBuffers.get(processInstance);
        assert(sb != null) : "Received output for an unknown process instance "
                              + processInstance;

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "SPMD output from " + processInstance);
        // Concat the end of first input string
        int retainCount = 0;
        int i; // This is where we copy in from (as it may get shortened in this loop)
        // Walk back from the newest string, summing lengths. The first string that pushes the
        // total past the limit is cut to its last characters, and older strings are skipped. The
        // stored buffer is cleared because all of it is older. Example: limit 10 with "abcdef",
        // "ghijkl": 6, then 12, so "abcdef" becomes "cdef" and appending starts there. The
        // shortened string is written back into the caller's array.
        for (i = theStrings.length - 1; i >= 0; --i) {
            retainCount += theStrings[i].length();
            if (retainCount <= fMaxLengthPerLab) {
                continue;
            }

            theStrings[i] = theStrings[i].substring(retainCount - fMaxLengthPerLab);
            retainCount = fMaxLengthPerLab;
            sb.delete(0, sb.length()); /* throw away the entire buffer and mark as truncated */
            fIsTruncated.put(processInstance, true);
            break;
        }
        // If nothing overflowed, the loop leaves i at -1; clamp it so every string is appended.
        i = Math.max(0, i);

        // Does adding the new string(s) to the buffer overflow? (Can't hang on extra strings
        // now as long as we trim existing output).
        final int wouldBeRetained = retainCount + sb.length();
        // Existing output is trimmed from the front, so only the newest fMaxLengthPerLab
        // characters survive. Example: limit 10, 7 stored and 5 new deletes 2.
        if (wouldBeRetained > fMaxLengthPerLab) {
            // We need to delete sufficient characters to retain only fMaxLengthPerLab at the end
            sb.delete(0, wouldBeRetained - fMaxLengthPerLab);
            fIsTruncated.put(processInstance, true);
        }
        
        // Strings are appended as they are; no newline is added between them.
        for (/* i holds the start index */; i < theStrings.length; i++) {
            sb.append(theStrings[i]);
        }
        
        // By this point sb should only hold up to fMaxLengthPerLab characters
        assert (sb.length() <= fMaxLengthPerLab) : 
            "StringBuffer has not been trimmed to the correct length";
    }

    /**
     * Stops any more output arriving.
     */
    public synchronized void closeForOutput() {
        fIsOpen = false;
    }

    /**
     * Get strings suitable for posting to the progress monitor.
     * Only drains up to the last newline.
     * This mutates the stored output when output is returned.
     * @return One string for each Lab that has something to print.
     */
    public synchronized String[] drainOutput() {
        return doDrainOutput(false);
    }
    
    /**
     * Get strings of everything available, most likely as result of session shutdown.
     * This will destructively modify the stored output.
     * @return One string for each Lab that has any output.
     */
    public synchronized String[] drainAllOutput() {
        return doDrainOutput(true);
    }
    
    /**
     * Get an array of strings suitable for posting to the progress monitor.
     * @param isShutdown If true, then this is the end session call.
     * @return An array containing one string for each Lab that has any output.
     */
    private String[] doDrainOutput(final boolean isShutdown) {
        // Runs only under the lock taken by drainOutput or drainAllOutput, since it mutates the
        // buffers and fLastProcessPrinted. Labs with nothing ready are left out, so the array may
        // be empty.
        final List<String> ret = new LinkedList<String>();
        for (final ProcessInstance curLab : fOutputBuffers.keySet()) {
            final String labPrint = getStringToPrint(curLab, isShutdown);
            if (labPrint != null) {
                ret.add(labPrint);
            }
        }
        
        return ret.toArray( new String[ret.size()] );
    }
    
    /**
     * Get a string for posting to the progress monitor.
     * This will destructively modify the lab's StringBuffer.
     * @return A string to print in session output, or null for no output.
     */
    private String getStringToPrint(final ProcessInstance curLab, final boolean isShutdown) {
        final StringBuffer sb = fOutputBuffers.get(curLab);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Draining output for lab: " 
                                      + curLab + "buffer length: " 
                                      + sb.length());
        if (sb.length() == 0) {
            return null;
        }
        
        // The delPortion buffer will be swapped in at the end...
        String delPortion = "";
        
        // Shutdown drains everything, including a last line with no newline; only one final LF is
        // removed.
        if (isShutdown) {
            // In shutdown mode everything is printed.
            if (sb.charAt(sb.length() - 1) == '\n') {
                // For shutdown we only delete the terminating LF because the newline
                // will be added somewhere outside this class.
                sb.deleteCharAt(sb.length() - 1);
            }
        } else {
            // In regular use, if we don't have a newline then there's nothing to print yet
            final int endline = sb.lastIndexOf("\n");
            // Without a newline past position 0 nothing is drained, so a partial line waits for
            // its end.
            if (endline <= 0) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Nothing to print on " + curLab);
                return null;
            }

            // Example: "ab\ncd" has its last LF at 2, so "ab" is printed and "cd" is kept for the
            // next drain.
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "From zero to " + endline + " out of " + sb.length() + " on " + curLab);
            // Retain the characters from (lastLF + 1) onwards:
            delPortion = sb.substring(endline + 1, sb.length());
            // Delete everything from (and including) lastLF onwards:
            sb.delete(endline, sb.length());
        }
        
        // Add in truncation message if needed.
        if (fIsTruncated.get(curLab)) {
          // The marker goes in before the header is inserted, so the output reads header,
          // "<truncated...>", then text. Resetting the flag shows the marker once per truncation.
          sb.insert(0, sTRUNCATED_MESSAGE);
          fIsTruncated.put(curLab, false);
        }
        
        if (fPrintLabIndex) {
            // formatPrefix records this lab, so repeated drains from it get only the continuation
            // prefix.
            final String labIndexPrinted = formatPrefix(curLab);
            sb.insert(0, labIndexPrinted); // On the beginning
            final String continuationPrefix = continuationPrefix(labIndexPrinted);
            final String lineSplitMemo = '\n' + continuationPrefix;

            // Every newline, including the one ending the header, becomes newline plus the
            // continuation prefix: "Lab 1: \nab\ncd" becomes "Lab 1: \n  ab\n  cd". The replaced
            // newline stays at posOfLine, so searching from posOfLine + 1 never revisits it.
            for (int posOfLine = sb.indexOf("\n", continuationPrefix.length());   
                 posOfLine >= 0;
                 posOfLine = sb.indexOf("\n", posOfLine + 1)) {
                sb.replace(posOfLine, posOfLine + 1, lineSplitMemo);
            }
        }

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Draining output for lab: " 
                                      + curLab
                                      + " sb buffer length: " 
                                      + sb.length()
                                      + " retaining " 
                                      + delPortion.length() 
                                      + " characters.");
        // Copy out the StringBuffer, and then empty and reuse it: saves one object creation
        final String ret = sb.toString();
        // Copy out, then refill the same buffer with the kept partial line so it starts the next
        // drain.
        sb.delete(0, sb.length());
        sb.insert(0, delPortion); // Manage the delPortion
        
        return ret;
    }

    /** 
     * Format a prefix line based on a particular lab.
     * Modifies {@link #fLastProcessPrinted} accordingly.
     * @param theLab a particular lab
     * @return the prefix indicating the lab number
     */
    private String formatPrefix(final ProcessInstance theLab) {
        final int labToUse = theLab.getLabIndex();
        String format = String.format(fLabIndexFormat, labToUse);
        if (theLab.equals(fLastProcessPrinted)) {
            format = continuationPrefix(format);
        } else {
            fLastProcessPrinted = theLab;
        }
        return format;
    }

    /** Passed a prefix, return the prefix that is intended to continue the passed one */
    private String continuationPrefix(final String assumedOriginatingPrefix) {
        // The argument is ignored; every continuation uses the fixed two-space prefix.
        return sCONTINUATION_PREFIX;
    }
}
