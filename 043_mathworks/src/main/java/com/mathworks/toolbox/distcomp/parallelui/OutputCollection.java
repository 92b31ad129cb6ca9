package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;
import com.mathworks.mde.cmdhist.CmdHistoryPrefs;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.util.FileUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentEvent.ElementChange;
import javax.swing.event.DocumentEvent.EventType;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

/**
 * This is the central class for the storage and display of lab output data,
 * abstracted from the presentation layer and GUI. It provides an API for adding data to,
 * and managing, the complete output collection, and producing documents that will be
 * refreshed automatically with any newly added output. Unless otherwise stated, all
 * methods in this class must be called from the Event Dispatch Thread.
 */
public class OutputCollection
{
    private final int fSourceCount;                         //total number of sources/labs
    private final OutputBuffer[] fOutputBuffers;            //character buffers for raw output data
    private final Queue<OutputRecord> fOutputQueue;         //a queue of new output records to be processed
    private final OutputEvent fOutputEvent;                 //a runnable to process new output records
    private int fOutputHeadroom;                            //buffer headroom (per-source) for new output data
    private Timer fOutputResumeTimer;                       //timer for resuming output in all labs
    
    private final LinkedList<Record> fSessionRecords;       //a list of all Records in the session
    private final CommandRecord[] fCommandRecords;          //storage for CommandRecords available for recall
    private int fFirstCommandIndex;                         //the location in fCommandRecords of the first/oldest Record
    private int fCommandCount;                              //the number of CommandRecords available
    private final List<OutputDocument> fDocuments;          //a list of all documents created from the collection
    
    private CommandTableModel fTableModel;                  //a model for the GUI to watch and update the command table
    
    private AttributeSet[][] fOutputAttributes;             //attributes for all output styles
    private AttributeSet[] fToggleAttributes;               //attributes for toggled command/output
    
    private Thread fSaveThread;                             //thread for saving commands to file
    private final BlockingQueue<CommandRecord> fSaveQueue;  //a queue of new commands to be saved
    private final CommandRecord NULL_COMMAND_RECORD;        //a special instance of CommandRecord used to terminate fSaveQueue
    
    private AtomicBoolean[] fDiscardOutput;                 //a flag for discarding output, per source

    /**
     * The default maximum character capacity for output storage. This capacity is
     * the minimum for all labs combined.
     */
    public static final int DEFAULT_OUTPUT_CHAR_CAPACITY = 1000000;
    
    /** The minimum character capacity per lab. */
    public static final int MINIMUM_CHAR_CAPACITY_PER_SOURCE = 50000;
    
    /**
     * The default maximum number of commands that can be recalled using the command history.
     */
    public static final int DEFAULT_COMMAND_RECORD_CAPACITY = 10000;
    
    /**
     * The default maximum number of Records that can be held in a document.
     * Records are stored for output activity as well as input commands.
     */
    public static final int DEFAULT_DOCUMENT_RECORD_CAPACITY = 5000;
    
    /**
     * The default maximum number of lines that can be held in a document.
     */
    public static final int DEFAULT_DOCUMENT_LINE_CAPACITY = 10000;
    
    /**
     * The minimum headroom necessary to scroll the buffer when adding new output,
     * used in case the specified headroom is too low.
     */
    public static final int MINIMUM_OUTPUT_HEADROOM = 10000;
    
    /**
     * The number of previous commands to check (starting from the most recent) when
     * looking for a matching previous command in order to reuse the previous text for the
     * current command.
     */
    public static final int COMMAND_REUSE_SEARCH_LIMIT = 100;
    
    //Command history definitions:
    private static final String COMMAND_FILE_NAME = "PModeHistory.xml";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final String XML_HISTORY_HEADER = "<History>";
    private static final String XML_SESSION_HEADER = "<Session>";
    private static final String XML_HISTORY_TERMINATOR = "</History>";
    private static final String XML_SESSION_TERMINATOR = "</Session>";
    private static final String XML_COMMAND_TAG = "Command";
    private static final String XML_PROMPT_ATTRIBUTE = "prompt";
    private static final String XML_ERROR_ATTRIBUTE = "error";
    private static final String XML_REPEAT_ATTRIBUTE = "repeat";
    private static final String XML_YES_VALUE = "yes";

    /**
     * An attribute key for the source of a line of a Document.
     */
    public static final String SOURCE_ATTRIBUTE = "Source Attribute";
    
    /**
     * An attribute key whose value is toggled on and off for contiguous blocks
     * from the same source.
     */
    public static final String TOGGLE_ATTRIBUTE = "Toggle Attribute";
    
    /**
     * An attribute key for command prompts.
     */
    public static final String PROMPT_ATTRIBUTE = "Prompt Attribute";
    
    /**
     * Creates a new OutputCollection for a specific number of sources, using default
     * parameters.
     * @param aSourceCount the number of sources this history will store output from
     */
    public OutputCollection(final int aSourceCount)
    {
        this(aSourceCount, -1, -1, -1);
    }
    
    /**
     * Creates a new OutputCollection for a specific number of sources, with the given
     * arguments. Negative values for any arguments will result in a reasonable default
     * setting.
     * @param aSourceCount the number of sources this history will store output from
     * @param aCharCapacity the allocated storage to use for output data, expressed
     * in characters and divided equally among the sources. The default is the larger
     * of DEFAULT_OUTPUT_CHAR_CAPACITY and MINIMUM_CHAR_CAPACITY_PER_SOURCE
     * characters per source.
     * @param aOutputHeadroom the number of free characters, per source, to keep
     * available by pruning old output data. The default is a tenth of the per-source
     * capacity, but at least MINIMUM_OUTPUT_HEADROOM.
     * @param aCommandCapacity the maximum number of commands to allow for recall. The
     * default is DEFAULT_COMMAND_RECORD_CAPACITY.
     */
    public OutputCollection(final int aSourceCount, final int aCharCapacity,
            final int aOutputHeadroom, final int aCommandCapacity)
    {
        fSessionRecords = new LinkedList<Record>();
        fDocuments = new ArrayList<OutputDocument>();
        fOutputQueue = new ConcurrentLinkedQueue<OutputRecord>();
        fOutputEvent = new OutputEvent();
        fSaveQueue = new LinkedBlockingQueue<CommandRecord>();
        NULL_COMMAND_RECORD = new CommandRecord();
        fSourceCount = aSourceCount;
        
        int capacity = aCharCapacity;
        if (capacity < 0) {
            // Default capacity is at least 50,000 chars per source and at least 1,000,000 in
            // total. For 8 labs, max(1,000,000, 400,000) = 1,000,000; for 32 labs it is 1,600,000.
            capacity = Math.max(DEFAULT_OUTPUT_CHAR_CAPACITY, aSourceCount *
                MINIMUM_CHAR_CAPACITY_PER_SOURCE);
        }
        // One allocation is sliced into one equal region per source.
        final CharBuffer buffer = CharBuffer.allocate(capacity);
        // Sources are numbered from 1. Slot 0 of this and the other per-source arrays stays null.
        fOutputBuffers = new OutputBuffer[aSourceCount + 1];
        // aSourceCount must be positive; zero divides by zero here. Each source gets capacity /
        // aSourceCount chars, so 1,000,000 over 3 labs gives 333,333 each.
        final int bufferSize = capacity / aSourceCount;
        int mark = 0;
        for (int i = 1; i <= aSourceCount; i ++) {
            final int newMark = mark + bufferSize;
            fOutputBuffers[i] = new OutputBuffer();
            buffer.position(mark).limit(newMark);
            // The slice covers [mark, newMark) of the backing buffer and shares its content. Its
            // own positions run from 0 to bufferSize.
            final CharBuffer b = buffer.slice();
            fOutputBuffers[i].iWriteBuffer = b;
            // The read view shares the same chars but keeps its own position, so reading records
            // never moves the write position.
            fOutputBuffers[i].iReadBuffer = b.duplicate();
            mark = newMark;
        }
        
        // Only a negative argument selects the default. An explicit value below
        // MINIMUM_OUTPUT_HEADROOM is kept as given.
        fOutputHeadroom = aOutputHeadroom;        
        if (fOutputHeadroom < 0) {
            // Example: a 125,000-char slice gives 12,500. A 50,000-char slice gives 5,000, which
            // is raised to 10,000.
            fOutputHeadroom = bufferSize / 10;
            if (fOutputHeadroom < MINIMUM_OUTPUT_HEADROOM) {
                fOutputHeadroom = MINIMUM_OUTPUT_HEADROOM;
            }
        }
        
        fDiscardOutput = new AtomicBoolean[aSourceCount + 1];
        for (int i = 1; i <= aSourceCount; i ++) {
            fDiscardOutput[i] = new AtomicBoolean();
        }
        
        int commandCount = aCommandCapacity;
        if (commandCount < 0) {
            commandCount = DEFAULT_COMMAND_RECORD_CAPACITY;
        }
        fCommandRecords = new CommandRecord[commandCount];
        
        // The first index is the toggle value (0 or 1) and the second the source. Documents
        // alternate between the two sets for consecutive blocks from different sources.
        fOutputAttributes = new AttributeSet[2][];
        fOutputAttributes[0] = new AttributeSet[aSourceCount + 1];
        fOutputAttributes[1] = new AttributeSet[aSourceCount + 1];
        for (int i = 1; i <= aSourceCount; i ++) {
            final SimpleAttributeSet a1 = new SimpleAttributeSet();
            a1.addAttribute(TOGGLE_ATTRIBUTE, Boolean.FALSE);
            a1.addAttribute(SOURCE_ATTRIBUTE, new Integer(i));
            fOutputAttributes[0][i] = a1;
            
            final SimpleAttributeSet a2 = new SimpleAttributeSet();
            a2.addAttribute(TOGGLE_ATTRIBUTE, Boolean.TRUE);
            a2.addAttribute(SOURCE_ATTRIBUTE, new Integer(i));
            fOutputAttributes[1][i] = a2;
        }
        
        // Toggle-only sets, for lines that carry no source attribute.
        fToggleAttributes = new AttributeSet[2];
        
        final SimpleAttributeSet a1 = new SimpleAttributeSet();
        a1.addAttribute(TOGGLE_ATTRIBUTE, Boolean.FALSE);
        fToggleAttributes[0] = a1;
        
        final SimpleAttributeSet a2 = new SimpleAttributeSet();
        a2.addAttribute(TOGGLE_ATTRIBUTE, Boolean.TRUE);
        fToggleAttributes[1] = a2;
    }
    
    /**
     * Adds a command to the collection. The command can be retrieved with a
     * CommandRecord, and will be available in the command history.
     * @param aText the text for this command, that should be displayed using the
     * default M syntax highlighting
     * @param aPrompt the prompt for this command, or null if the text of this command
     * starts with a prompt
     * @param aDestinations the destination sources for this command in a distributed
     * context. An associated CommandRecord will store a copy of this set.
     */
    public void addCommand(final String aText, final String aPrompt,
        final IntSet aDestinations)
    {
        // A new command ends any pending continuation and any discarding for its destinations, so
        // their next output starts a fresh record.
        for (Integer i : aDestinations) {
            final int index = i.intValue();
            fOutputBuffers[index].iExpectingContinuation = false;
            fDiscardOutput[index].set(false);
        }
        
        // Highlighting is computed from the text without the prompt.
        TextStyleInfo styleInfo = new SyntaxTextStyleInfo(TextSyntax.M, aText);
        int promptLength = 0;
        char[] commandText;
        if (aPrompt != null) {
            promptLength = aPrompt.length();
            // Layout is prompt, text, '\n'. Example: prompt ">> " and "x=1" give ">> x=1\n",
            // promptLength 3 and a record length of 4.
            commandText = new char[aText.length() + promptLength + 1];
            aPrompt.getChars(0, promptLength, commandText, 0);
            aText.getChars(0, aText.length(), commandText, promptLength);
        } else {
            commandText = new char[aText.length() + 1];
            aText.getChars(0, aText.length(), commandText, 0);
        }
        commandText[commandText.length - 1] = '\n';
        
        // An identical recent command (same prompt and text) donates its char array. Repeats then
        // share one array, and the identity check in addToCommands succeeds without comparing
        // chars.
        final CommandRecord match =
            getRecentCommandMatch(commandText, COMMAND_REUSE_SEARCH_LIMIT);
        if (match != null) {
            commandText = match.iText;
            // Style info is shared only when it equals the one just computed.
            if (styleInfo.equals(match.iStyleInfo)) {
                styleInfo = match.iStyleInfo;
            }
        }
        
        addRecord(new CommandRecord(aDestinations, styleInfo, commandText, promptLength,
            false));
    }
    
    /**
     * Adds a batch (array) of commands to the collection. The commands can be
     * retrieved with CommandRecord instances, and will be available in the
     * command history.
     * @param aTextArray an array of the text strings for these commands. The first
     * string is associated with the prompt, and the remainder have no prompt.
     * @param aText the text for this batch of commands, that should be displayed using
     * the default M syntax highlighting. The indexing of this text assumes a newline
     * as a delimiter between each string in aTextArray.
     * @param aPrompt a prompt for this batch of commands, or null if the first string in
     * aTextArray starts with a prompt
     * @param aDestinations the destination sources for these commands in a distributed
     * context. An associated CommandRecord will store a copy of this set.
     */
    public void addCommands(final String[] aTextArray, final String aText,
            final String aPrompt, final IntSet aDestinations)
    {
        if (aTextArray.length == 0) {
            return;
        }
        
        addCommand(aTextArray[0], aPrompt, aDestinations);
        if (aTextArray.length == 1) {
            return;
        }
        
        final SyntaxTextStyleInfo info = new SyntaxTextStyleInfo(TextSyntax.M, aText);       
        // start is the offset of each string inside aText, assuming one '\n' between strings.
        // Example: ["a=1", "", "b=2"] in "a=1\n\nb=2": the empty string adds no record but still
        // advances start, and "b=2" gets start 5 and length 3.
        int start = aTextArray[0].length() + 1;
        for (int index = 1; index < aTextArray.length; index ++) {
            if (aTextArray[index].length() > 0) {                
                final SubRegionStyleInfo r =
                    new SubRegionStyleInfo(info, start, aTextArray[index].length());              
                final char[] t = new char[aTextArray[index].length() + 1];
                aTextArray[index].getChars(0, aTextArray[index].length(), t, 0);
                t[t.length - 1] = '\n';
                
                // Batch members have no prompt and carry the batch flag, which exempts them from
                // duplicate collapsing in addToCommands.
                addRecord(new CommandRecord(aDestinations, r, t, 0, true));
            }
            
            start += aTextArray[index].length() + 1;
        }
    }

    /**
     * Adds output to the collection from this lab, not flagged as an error.
     * @param aSource the index of the lab sending this output
     * @param aText an array of the raw output data
     * @param aStart the beginning index of the valid output data in the given array
     * @param aLength the length of the data to use from the array
     */
    public void addOutput(final int aSource, final char[] aText, final int aStart,
        final int aLength)
    {
        addOutput(aSource, aText, aStart, aLength, false);
    }
    
    /**
     * Adds output to the collection, optionally tagging it as an error. Output data
     * can be retrieved as a Record. Additionally, OutputDocuments created from this
     * collection will be automatically updated with any new output data.
     * This method handles strings that do and do not contain backspace characters
     * ('\b'), although inserting them one at a time can cause some data fragmentation.
     * The buffer reserved for storage is intended to be circular, overwriting and
     * pruning data when it becomes full.  The head and tail sections of the buffer
     * are tracked by a pair of indices in each OutputBuffer, but the access to
     * individual slots in the storage is not synchronized.  Occasionally, this could
     * lead to a Document containing a slightly-garbled version of new output.
     * @param aSource the index of the lab sending this output
     * @param aText an array of the raw output data
     * @param aStart the beginning index of the valid output data in the given array
     * @param aLength the length of the data to use from the array
     * @param aIsError whether or not to flag this output as an error
     */
    public void addOutput(final int aSource, final char[] aText, final int aStart,
        final int aLength, final boolean aIsError)
    {
        // Chunks longer than the headroom are refused before any other check, even while output is
        // being discarded. A chunk exactly equal to the headroom is accepted, so callers must
        // split longer output.
        if (aLength > fOutputHeadroom) {
            throw new IllegalArgumentException("Output length = " + aLength +
                " must be less than " + fOutputHeadroom);
        }
        // Empty chunks, and chunks from a source held by interruptOutput, are dropped.
        if (aLength == 0 || fDiscardOutput[aSource].get()) {
            return;
        }

        final OutputBuffer buffer = fOutputBuffers[aSource];
        
        BackspaceScanner s;
        
        int remainingLength = 0;
        int remainingStart = aStart;
        int scanLength = aLength;
        
        // The previous chunk from this source did not end with '\n'. This one is therefore merged
        // into the newest record of the source by OutputEvent, instead of being stored as a new
        // record.
        boolean continuation = buffer.iExpectingContinuation;
        
        // available is the free space from the write position to the end of this source's slice.
        if (continuation) {
            final int available = fOutputBuffers[aSource].iWriteBuffer.capacity() -
                fOutputBuffers[aSource].iWriteBuffer.position();
            // When the chunk does not fit before the end of the slice, only its first line (up to
            // and including the first '\n') is merged, provided that line fits. The rest is stored
            // by the recursive call at the end. Example: aLength 10, available 4 and '\n' at
            // offset 2 give count 3; 3 chars are merged and the 7 after them are added separately.
            if (aLength > available) {
                int index = aStart;
                int count = 1;
                // count ends as the first line's length including its '\n'. With no '\n' it ends
                // as aLength + 1, which always exceeds available and falls to the else branch.
                while (count <= aLength && aText[index] != '\n') {
                    index++;
                    count++;
                }
                
                if (count <= available) {
                    remainingStart = aStart + count;
                    remainingLength = aLength - count;
                    scanLength = count;
                    s = new BackspaceScanner(aText, aStart, count);
                } else {
                    // The first line does not fit either, so the chunk becomes a new record
                    // instead of a continuation.
                    continuation = false;
                    s = new BackspaceScanner(aText, aStart, aLength);
                }
            } else {
                s = new BackspaceScanner(aText, aStart, aLength);
            }
        } else {
            s = new BackspaceScanner(aText, aStart, aLength);
        }
        
        // Set from the last scanned char before any record is stored, so the next chunk from this
        // source decides continuation from it. After a split the scanned part ends with '\n', so
        // the remainder starts a fresh record.
        buffer.iExpectingContinuation = (aText[aStart + scanLength - 1] != '\n');
        
        OutputRecord record = null;
        
        // Continuations and text with backspaces must be applied to the newest stored record on
        // the EDT. The caller therefore blocks until the queue has been drained.
        if (continuation || s.getNetOverwriteCount() != 0) {
            //Continued line or string with backspaces:
            
            record = new OutputRecord(aSource, s);
            
            // The discard flag is checked again under the fOutputEvent monitor. clearSession holds
            // that monitor while it sets the flag and clears the queue, so a record cannot slip
            // into the queue after a clear.
            synchronized (fOutputEvent) {
                if (fDiscardOutput[aSource].get()) {
                    return;
                } else {
                    fOutputQueue.offer(record);
                        
                    //Ensure that the output event runs in the EDT:
                    if (EventQueue.isDispatchThread()) {
                        fOutputEvent.run();
                    } else {
                        // iIsPending keeps a single OutputEvent posted at a time. The wait
                        // releases the monitor and returns at the notifyAll that run issues once
                        // the queue is empty. An interrupt only ends the wait early.
                        if (!fOutputEvent.iIsPending) {
                            fOutputEvent.iIsPending = true;
                            EventQueue.invokeLater(fOutputEvent);
                        }
                        try {
                            fOutputEvent.wait();
                        } catch (InterruptedException e) {
                            //do nothing
                        }
                    }
                }
            }
        } else {
            //String without backspaces:
            
            char[] text = s.getCondensedText();
            final int oIndex = s.getCondensedOffset();
            final int oLength = s.getCondensedLength();
            
            SimpleAttributeSet attr = null;
            // The error color attribute is passed to the hyperlink scanner. It is applied to the
            // whole record only when the scanner returns no style info.
            if (aIsError) {
                attr = new SimpleAttributeSet();
                attr.addAttribute(SimpleTextStyleInfo.COLOR_KEY_ATTRIBUTE, "Colors_M_Errors");
            }

            if (oLength == 0) {
                return;
            }
            
            final HyperLinkScanner hs = new HyperLinkScanner(text, oIndex, oLength, attr);
            text = hs.getStrippedText();
            final int index = hs.getStrippedOffset();
            final int length = hs.getStrippedLength();
            // Either scanner may leave nothing to store. Such a chunk adds no record.
            if (length == 0) {
                return;
            }
            
            TextStyleInfo info = hs.getStyleInfo();
            if (info == null && attr != null) {
                info = new SimpleTextStyleInfo(length, attr);
            }
            
            // Plain text is written straight into the buffer by this thread. hasRoomFor may move
            // the write position to the start of the slice. When it reports no room, nothing is
            // written; an off-EDT caller then waits for OutputEvent to prune older output of this
            // source and tries again.
            while (record == null) {
                if (buffer.hasRoomFor(length)) {
                    // The record's position is taken before put advances the write position. Its
                    // line ends come from the text, not from the buffer.
                    record = new OutputRecord(aSource, length, getLineEnds(text, index,
                        length), info, buffer.iWriteBuffer.position());
                    buffer.iWriteBuffer.put(text, index, length);
                }

                synchronized (fOutputEvent) {
                    if (fDiscardOutput[aSource].get()) {
                        return;
                    } else {
                        // A written record is queued and the caller returns without waiting. Only
                        // a caller that found no room waits.
                        if (record != null) {
                            fOutputQueue.offer(record);
                        }
                        
                        //Ensure that the output event runs in the EDT:
                        if (EventQueue.isDispatchThread()) {
                            fOutputEvent.run();
                        } else {

                            if (!fOutputEvent.iIsPending) {
                                fOutputEvent.iIsPending = true;
                                EventQueue.invokeLater(fOutputEvent);
                            }
                            if (record == null) {
                                try {
                                    fOutputEvent.wait();
                                } catch (InterruptedException e) {
                                    //do nothing
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // The part left after a split first line is stored as a new record with the same error
        // flag.
        if (remainingLength > 0) {
            addOutput(aSource, aText, remainingStart, remainingLength, aIsError);
        }
    }
    
    /**
     * Flags the most recent command, in the session, that was sent to the specified
     * lab.
     * @param aSource the source lab in which the error occurred
     */
    public void recordError(final int aSource)
    {
        // Re-posted to the EDT, where fCommandRecords and the table model are handled.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    recordError(aSource);
                }
            });
            return;
        }
        
        if (fCommandCount == 0) {
            return;
        }
        
        // Index of the newest command in the ring. Example: capacity 10,000, first index 9,995 and
        // count 10 give 10,004, which wraps to 4.
        int i = fFirstCommandIndex + fCommandCount - 1;
        if (i >= fCommandRecords.length) {
            i -= fCommandRecords.length;
        }
        
        int count = fCommandCount;
        while (count > 0) {
            final IntSet s = fCommandRecords[i].iDestinations;
            // Session headers and commands loaded from the history file have no destinations. The
            // search therefore never reaches past them into earlier commands.
            if (s == null) {
                break;
            } else if (!s.contains(aSource)) {
                i --;
                if (i < 0) {
                    i = fCommandRecords.length - 1;
                }
                count --;
            } else {
                fCommandRecords[i].iCausedError = true;
                if (fTableModel != null) {
                    // Rows count from the oldest command, so the row of the command found is count
                    // - 1.
                    fTableModel.changed(count - 1);
                }
                break;
            }
        }
    }
    
    /**
     * Stops discarding output for the specified source.
     * @param aSource the lab source
     */
    void outputDone(final int aSource)
    {
        fDiscardOutput[aSource].set(false);
    }
    
    /**
     * Clears all command and output information that were added during the current
     * session, but not from previous sessions. Any Documents created from this
     * collection will be refreshed to reflect their new, empty state.
     */
    void clearSession()
    {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    clearSession();
                }
            });
            return;
        }
        
        // Held while discarding is switched on and the queue is emptied. addOutput re-checks the
        // discard flag under this monitor, so it cannot queue output for the cleared session.
        synchronized (fOutputEvent) {
            interruptOutput(new IntSet(1, fSourceCount));
            for (OutputDocument d : fDocuments) {
                d.clear();
            }
            fSessionRecords.clear();
            for (int i = 1; i <= fSourceCount; i ++) {
                // An empty occupied range at the old read end leaves the whole slice free.
                final int pos = fOutputBuffers[i].iReadEnd;
                fOutputBuffers[i].setOccupiedRange(pos, pos);
            }
            fOutputQueue.clear();
            // An OutputEvent already posted may still run later; it will find an empty queue.
            fOutputEvent.iIsPending = false;
        }

        // Walks back from the newest command to the most recent session header, marking this
        // session's commands as having no output. Older sessions are left as they were.
        int index = fFirstCommandIndex + fCommandCount - 1;
        if (index >= fCommandRecords.length) {
            index -= fCommandRecords.length;
        }

        for (int i = 0; i < fCommandCount; i ++) {
            final CommandRecord r = fCommandRecords[index];
            if (r == null || r.iIsSessionHeader) {
                break;
            } else {
                r.iIsOutputAvailable = false;
                
                index --;
                if (index < 0) {
                    index = fCommandRecords.length - 1;
                }
            }
        }
    }
    
    /**
     * Temporarily stops output to the buffer for the specified sources. Output will
     * resume in all sources after five seconds.
     * @param aDestinations the sources whose output is to be discarded
     */
    void interruptOutput(final IntSet aDestinations)
    {
        for (Integer i : aDestinations) {
            fDiscardOutput[i.intValue()].set(true);
        }
        
        // Each call restarts the five-second delay. When it fires, discarding stops for every
        // source, not only for aDestinations.
        if (fOutputResumeTimer != null && fOutputResumeTimer.isRunning()) {
            fOutputResumeTimer.stop();
        }
        
        fOutputResumeTimer = new Timer(5000, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Swing timers fire on the EDT.
                fOutputResumeTimer = null;
                for (int i = 1; i <= fSourceCount; i ++) {
                    fDiscardOutput[i].set(false);
                }
            }
        });
        fOutputResumeTimer.setRepeats(false);
        fOutputResumeTimer.start();
    }
    
    /**
     * Clears the specified source from the collection of output records. Any Documents
     * created from this collection will be refreshed to reflect their new data.
     * @param aSource the lab source
     */
    void clearOutput(final int aSource)
    {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    clearOutput(aSource);
                }
            });
            return;
        }
        
        final Iterator<Record> i = fSessionRecords.iterator();
        while (i.hasNext()) {
            final Record r = i.next();
            // Commands report source zero and are never removed here. They only lose aSource as a
            // destination and may be left with none.
            if (r.getSource() == aSource) {
                i.remove();
            }
            if (r instanceof CommandRecord) {
                ((CommandRecord) r).getDestinations().remove(aSource);
            }
        }
        
        final OutputBuffer b = fOutputBuffers[aSource];
        // Collapses this source's occupied range, so its whole slice is free again.
        b.setOccupiedRange(b.iReadEnd, b.iReadEnd);

        for (OutputDocument d : fDocuments) {
            if (d.iSources.contains(aSource)) {
                d.clear(aSource);
            }
        }
    }
    
    /**
     * Creates and returns a Document view of this collection. The document will
     * be refreshed automatically with newly added commands and output, but can be
     * manually refreshed using the refresh method of the Document.
     * @param aSources a set of sources to include in this document
     * @return the new document
     */
    public StyledDocument createDocument(final IntSet aSources)
    {
        return createDocument(aSources, DEFAULT_DOCUMENT_RECORD_CAPACITY);
    }
    
    /**
     * Creates and returns a Document view of this collection, with a Record
     * capacity. Whenever this limit is reached, oldest data will be overwritten
     * such that the maximum number of Records is not exceeded. The document will
     * then be refreshed automatically with newly added commands and output, but can be
     * manually refreshed using the refresh method of the Document.
     * @param aSources a set of sources to include in this document
     * @param aRecordCapacity the maximum number of Records in the document
     * @return the new document
     */
    public StyledDocument createDocument(final IntSet aSources, final int aRecordCapacity)
    {
        // The new document is filled from the records already in the session before it receives
        // new ones.
        OutputDocument doc = new OutputDocument(aSources, aRecordCapacity);
        fDocuments.add(doc);
        return doc;
    }
    
    /**
     * Destroys this Document, removing it from the list of currently active documents.
     * The Document will no longer be updated with newly appended data, and cannot be
     * reverted.  Documents that have been destroyed should be discarded.
     * @param aDocument the Document to destroy
     */
    public void destroyDocument(final Document aDocument)
    {
        // Documents not created by this collection are ignored.
        if (aDocument instanceof OutputDocument) {
            ((OutputDocument) aDocument).clear();
            fDocuments.remove(aDocument);
        }
    }
    
    /**
     * Refreshes all Documents created from this collection. Each Document will be
     * sent a CHANGE DocumentEvent to signal the refresh.
     */
    void refreshAllDocuments()
    {
        for (OutputDocument d : fDocuments) {
            d.refresh();
        }
    }
    
    /**
     * Returns a TableModel for the command history available in this collection,
     * creating it on first use. The model has three columns: the repeat count (or -1
     * if the command caused an error), the prompt, and the CommandRecord. The first
     * row holds the oldest command.
     * @return the TableModel for the command history
     */
    TableModel getTableModel()
    {
        if (fTableModel == null) {
            fTableModel = new CommandTableModel();
        }
        return fTableModel;
    }
    
    /**
     * Saves this command history to file for future sessions, unless the preferences
     * specify that no commands are saved.
     */
    void saveCommands()
    {
        // -1 disables saving altogether. -2 only disables the incremental CommandSaver (see
        // addToCommands), so this full rewrite still runs.
        if (CmdHistoryPrefs.getNumCommandsToSave() == -1) {
            //No commands saved: end here
            return;
        }
        // The saver thread is stopped with the sentinel and joined before the file is rewritten,
        // so its appends cannot interleave with this write.
        if (fSaveThread != null) {
            fSaveQueue.offer(NULL_COMMAND_RECORD);
            try {
                fSaveThread.join();
            } catch (InterruptedException e) {}
            fSaveThread = null;
        }
        
        final File commandFile = getCommandFile();
        FileWriter writer = null;
        
        try {
            // The file is rewritten from scratch with the commands currently held.
            writer = new FileWriter(commandFile);
            
            //Write the aggregate XML information, minus the command elements:
            writer.write(XML_HEADER);
            writer.write('\n');
            writer.write(XML_HISTORY_HEADER);
            writer.write('\n');
            writer.write(XML_SESSION_HEADER);
            writer.write('\n');
            // With no commands, the file holds one empty session and the end tags.
            if (fCommandCount > 0) {
                //Create the necessary tools for formatting each command element:
                final DocumentBuilder builder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder();
                final Transformer transformer =
                    TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty("method", "xml");
                transformer.setOutputProperty("indent", "yes");
                transformer.setOutputProperty("omit-xml-declaration", "yes");
                transformer.setOutputProperty("encoding", "utf-8");

                //Convert each CommandRecord to XML and write to file:
                int index = fFirstCommandIndex;
                // Walks the ring from the oldest command.
                for (int i = 0; i < fCommandCount; i ++) {
                    CommandRecord record = fCommandRecords[index];
                    // A session header other than the first closes the current Session element and
                    // opens a new one. recallCommands then finds the same session boundaries.
                    if (record.iIsSessionHeader && i > 0) {
                        writer.write(XML_SESSION_TERMINATOR);
                        writer.write('\n');
                        writer.write(XML_SESSION_HEADER);
                        writer.write('\n');
                    }
                    final org.w3c.dom.Document document = builder.newDocument();
                    document.appendChild(record.toXML(document));
                    // Each command is written trimmed on a line of its own, because recallCommands
                    // parses the file one line at a time.
                    final StringWriter w = new StringWriter();
                    transformer.transform(XMLUtils.transformSourceFactory(document),
                        XMLUtils.transformResultFactory(w));
                    
                    //Trim surrounding whitespace from the transformed element:
                    writer.write(w.getBuffer().toString().trim());
                    writer.write('\n');
                    
                    index ++;
                    if (index >= fCommandRecords.length) {
                        index = 0;
                    }
                }
            }
            
            //Write the session and history endings:
            writer.write(XML_SESSION_TERMINATOR);
            writer.write('\n');
            writer.write(XML_HISTORY_TERMINATOR);
            writer.write('\n');
        } catch (Exception e) {
            System.out.println("An error was encountered while saving the PMode command " +
                "history");
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //Ignore exception
                }
            }
        }
    }
    
    /**
     * Recalls any previously saved commands from the command history file, replacing
     * the commands currently available for recall.
     */
    void recallCommands()
    {
        final File commandFile = getCommandFile();
        if (!commandFile.exists()) {
            return;
        }
        
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        
        try {
            // The commands held so far are dropped before reading. A failure part-way keeps the
            // commands already read.
            fFirstCommandIndex = 0;
            fCommandCount = 0;
            
            fileReader = new FileReader(commandFile);
            bufferedReader = new BufferedReader(fileReader);
            
            //Make sure this is a valid file:
            String line = bufferedReader.readLine();
            // An empty file makes readLine return null. That exception, like a missing header or a
            // malformed line, is caught below and ends loading.
            if (!line.startsWith(XML_HEADER)) {
                throw new DataFormatException("Missing XML header");
            }
            line = bufferedReader.readLine();
            if (!line.startsWith(XML_HISTORY_HEADER)) {
                throw new DataFormatException("Missing history header");
            }
            
            // A one-element array, so the CommandRecord constructor can pass back the accumulated
            // text of the current batch.
            String[] deferredStyleString = new String[] {null};
            String batchStyleString = null;
            // The first command in the file, and the first after a Session start or end tag, is
            // marked as a session header.
            boolean newSession = true;
            final List<CommandRecord> batch = new LinkedList<CommandRecord>();
            
            line = bufferedReader.readLine();
            while (line != null) {
                if (line.startsWith(XML_SESSION_HEADER)) {
                    newSession = true;
                    line = bufferedReader.readLine();
                    continue;
                }
                if (line.startsWith(XML_SESSION_TERMINATOR)) {
                    newSession = true;
                    line = bufferedReader.readLine();
                    continue;
                }
                if (line.startsWith(XML_HISTORY_TERMINATOR)) {
                    break;
                }
                
                // Each remaining line must hold one complete Command element.
                final SimpleElement root = new SimpleDOMParser().parse(new StringReader(line));
                final SimpleElement command = (SimpleElement) root.getFirstChild();
                final CommandRecord record =
                    new CommandRecord(command, newSession, deferredStyleString);
                record.iIsOutputAvailable = false;
                newSession = false;
                
                // A command without a prompt that follows another command in the same session has
                // no style of its own. It is collected until the batch ends and then styled from
                // the batch's joined text. batchStyleString is kept separately because the next
                // prompted command restarts the accumulator with its own text.
                if (record.iStyleInfo == null) {
                    //Defer the styling until the batch is complete
                    batch.add(record);
                    batchStyleString = deferredStyleString[0];
                } else if (batch.size() > 0) {
                    //This is not part of a batch
                    setBatchStyles(batchStyleString, batch);
                }
                
                // Identical recent commands share one char array, as in addCommand.
                final CommandRecord match =
                    getRecentCommandMatch(record.iText, COMMAND_REUSE_SEARCH_LIMIT);
                if (match != null) {
                    record.iText = match.iText;
                }

                // Fills the ring, then overwrites the oldest entry, keeping the newest. Example:
                // capacity 3 with five commands in the file leaves 3, 4, 5 with first index 2.
                // These records bypass addToCommands, so no duplicate collapsing, table events or
                // saving happen here.
                if (fCommandCount < fCommandRecords.length) {
                    fCommandRecords[fCommandCount ++] = record;
                } else {
                    fCommandRecords[fFirstCommandIndex] = record;
                    fFirstCommandIndex ++;
                    if (fFirstCommandIndex >= fCommandRecords.length) {
                        fFirstCommandIndex = 0;
                    }
                }
                
                line = bufferedReader.readLine();
            }
            
            // A batch that runs to the end of the file is styled here.
            if (batch.size() > 0) {
                setBatchStyles(batchStyleString, batch);
            }
        } catch (Exception e) {
            System.out.println("An error was encountered while loading the PMode " +
                "command history");
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                //Ignore exception
            }
        }
    }
    
    /**
     * Assigns syntax highlighting to a batch of commands.
     * @param aStyleString the string to use for syntax highlighting
     * @param aBatch the batch of commands to use this highlighting
     */
    private void setBatchStyles(final String aStyleString,
        final List<CommandRecord> aBatch)
    {
        // All batch members share one highlighting pass over the joined text. Each takes the
        // region at its own accumulator offset.
        final SyntaxTextStyleInfo info =
            new SyntaxTextStyleInfo(TextSyntax.M, aStyleString);
        for (CommandRecord r : aBatch) {
            r.setStyleInfo(info);
        }
        aBatch.clear();
    }
    
    /**
     * Injects a record with the date and time into the collection.
     */
    void injectDateTimeRecord()
    {
        final Date now = new Date();
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(TimeZone.getDefault());
        final String date = dateFormat.format(now);
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(TimeZone.getDefault());
        final String time = timeFormat.format(now);
        // The leading '%' makes the line a comment (see isComment).
        final char[] text = ("%-- " + date + " " + time + " --%\n").toCharArray();
        final SyntaxTextStyleInfo info = new SyntaxTextStyleInfo(TextSyntax.M, text);
        // Having no destinations marks this record as a session boundary for recordError. The
        // batch flag exempts it from duplicate collapsing. It goes straight to the command history
        // and is not shown in documents.
        final CommandRecord record = new CommandRecord(null, info, text, 0, true);
        record.iIsSessionHeader = true;
        record.iIsOutputAvailable = false;
        
        addToCommands(record);
    }

    /**
     * Returns the File to which this collection will be saved.
     * @return the File for the command history
     */
    private static File getCommandFile()
    {
        return new File(FileUtils.getPreferencesDirectory(), COMMAND_FILE_NAME);
    }
    
    /**
     * Returns a recent command record that matches the specified text, starting with
     * the most recent command and limiting the search to the given maximum.
     * @param aText the text to search for
     * @param aRecentLimit the maximum number of commands to search
     * @return a matching command within the given range of the most recent commands,
     * or null if nothing was found
     */
    private CommandRecord getRecentCommandMatch(final char[] aText, int aRecentLimit)
    {
        if (fCommandCount == 0) {
            return null;
        }
        // Compares whole arrays, prompt and trailing '\n' included, newest first, over at most
        // aRecentLimit commands.
        if (aRecentLimit > fCommandCount) {
            aRecentLimit = fCommandCount;
        }

        int index = fFirstCommandIndex + fCommandCount - 1;
        if (index >= fCommandRecords.length) {
            index -= fCommandRecords.length;
        }
        int count = aRecentLimit;
        
        while (count > 0) {
            final char[] text = fCommandRecords[index].iText;
            if (text.length == aText.length) {
                int offset = 0;
                while (offset < aText.length && text[offset] == aText[offset]) {
                    offset ++;
                }
                if (offset == aText.length) {
                    return fCommandRecords[index];
                }
            }
            index --;
            if (index < 0) {
                index = fCommandRecords.length - 1;
            }
            count --;
        }
        
        return null;
    }
    
    /**
     * Returns an array of ints indicating where each line ends.
     * @param line the char array containing the line
     * @param start the starting index from which to get line ends
     * @param length the number of characters to inspect
     * @return an array containing the index of each line end
     */
    private static int[] getLineEnds(final char[] line, final int start, final int length)
    {
        // Offsets are relative to start. Every '\n' except one in the last position is a line end,
        // and length always closes the list, so a trailing newline adds no empty line. Example:
        // "ab\ncd\n" gives [2, 6], "ab" gives [2], and an empty range gives [0].
        final List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < length - 1; i ++) {
            if (line[start + i] == '\n') {
                list.add(i);
            }
        }
        
        list.add(length);
        return toIntArray(list);
    }
    
    /**
     * Returns an array of ints indicating where each line ends.
     * @param line the buffer containing the line
     * @param start the starting index from which to get line ends
     * @param length the number of characters to inspect
     * @return an array containing the index of each line end
     */
    private static int[] getLineEnds(final CharBuffer line, final int start, final int length)
    {
        // Same as the char[] version, reading through a buffer view.
        final List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < length - 1; i ++) {
            if (line.get(start + i) == '\n') {
                list.add(i);
            }
        }
        
        list.add(length);
        return toIntArray(list);
    }
    
    /**
     * Converts a list of Integers to an array of ints.
     * @param aList the list to convert
     * @return an array of ints, containing the same values as the given collection
     */
    private static int[] toIntArray(final List<Integer> aList)
    {
        final int[] i = new int[aList.size()];
        for (int in = 0; in < i.length; in ++) {
            i[in] = aList.get(in).intValue();
        }
        return i;
    }
    
    /**
     * Adds a Record to the collection and appropriate Documents.
     * @param aRecord the Record to add
     */
    private void addRecord(final Record aRecord)
    {
        // Order: the session list first, then every document that shows the record, then the
        // command history.
        fSessionRecords.add(aRecord);
        for (OutputDocument d : fDocuments) {
            if (d.includeRecord(aRecord)) {
                d.add(aRecord);
            }
        }
        if (aRecord instanceof CommandRecord) {
            addToCommands((CommandRecord) aRecord);
        }
    }
    
    /**
     * Adds a CommandRecord to the command history.
     * @param aRecord the CommandRecord to add
     */
    private void addToCommands(final CommandRecord aRecord)
    {
        final String command = aRecord.getCommandString();
        // getCommandString leaves out the prompt and the final '\n'. An empty command is not
        // recorded.
        if ("".equals(command)) {
            //No command: ignore
            return;
        }
        
        // Unless the preference keeps them, exit and quit commands are left out of the history.
        if (!CmdHistoryPrefs.getSaveExitQuit()) {
            if ("exit".equals(command) || "quit".equals(command) ||
                "pmode exit".equals(command) || (command != null &&
                command.startsWith("quit ")))
            {
                return;
            }
        }
        
        CommandRecord previous = null;
        int previousIndex = 0;
        // Duplicate collapsing compares only with the newest entry. It never applies to batch
        // members, or when the preference keeps duplicates.
        if (!CmdHistoryPrefs.getSaveDuplicates() && fCommandCount > 0 &&
            !aRecord.iBelongsToBatch)
        {
            previousIndex = fFirstCommandIndex + fCommandCount - 1;
            if (previousIndex >= fCommandRecords.length) {
                previousIndex -= fCommandRecords.length;
            }
            previous = fCommandRecords[previousIndex];
        } else {
            previous = null;
        }
        // Identity is tested first, because addCommand makes repeats share the earlier char array.
        if (previous != null &&
            (aRecord.iText == previous.iText ||
            Arrays.equals(aRecord.iText, previous.iText)))
        {
            // The repeat takes over the newest slot with the count raised by one. The command
            // count does not change, so only the last table row is updated.
            aRecord.iRepeatCount = previous.iRepeatCount + 1;
            fCommandRecords[previousIndex] = aRecord;
            if (fTableModel != null) {
                fTableModel.changed(fCommandCount - 1);
            }
        } else {
            // Full ring: the oldest slot is reused and the first index moves on. The table loses
            // its top row while the count stays the same.
            if (fCommandCount == fCommandRecords.length) {
                fCommandRecords[fFirstCommandIndex] = aRecord;
                fFirstCommandIndex ++;
                if (fFirstCommandIndex >= fCommandRecords.length) {
                    fFirstCommandIndex = 0;
                }
                if (fTableModel != null) {
                    fTableModel.removed(0);
                }
            } else {
                // Appends after the newest entry.
                int index = fFirstCommandIndex + fCommandCount;
                if (index >= fCommandRecords.length) {
                    index -= fCommandRecords.length;
                }
                fCommandRecords[index] = aRecord;
                fCommandCount ++;
                if (fTableModel != null) {
                    fTableModel.added(fCommandCount - 1);
                }
            }
        }
        
        // -1 and -2 both turn off the incremental save. With -2, saveCommands still writes the
        // whole history.
        if (CmdHistoryPrefs.getNumCommandsToSave() == -1 ||
            CmdHistoryPrefs.getNumCommandsToSave() == -2)
        {
            return;
        }

        // One low-priority saver thread is started on demand. saveCommands stops it and clears
        // fSaveThread, so the next command starts a new one.
        if (fSaveThread == null) {
            fSaveThread = new Thread(new CommandSaver());
            fSaveThread.setPriority(Thread.MIN_PRIORITY);
            fSaveThread.start();
        }
        fSaveQueue.offer(aRecord);
    }
    
    /**
     * A circular character buffer holding the raw output data of one source,
     * together with the range occupied by current Records.
     */
    private class OutputBuffer
    {
        /**
         * Both views cover the same slice. Writers move only iWriteBuffer's position.
         */
        CharBuffer iWriteBuffer; //buffer view used for writing new output
        CharBuffer iReadBuffer; //buffer view used for reading output
        /**
         * [iReadStart, iReadEnd] is the range held by current records of this source. iReadStart >
         * iReadEnd means the range wraps past the end of the slice.
         */
        int iReadStart; //the start of the occupied range
        int iReadEnd; //the end of the occupied range
        /**
         * Volatile because it is written by output threads and by addCommand on the EDT.
         */
        volatile boolean iExpectingContinuation; //whether the last output did not end a line
        
        /**
         * Returns whether the given number of characters can be written without
         * entering the occupied range. If the characters would not fit at the end
         * of the buffer, the write position is moved to the start of the buffer.
         * @param aLength the number of characters to write
         * @return whether there is room for the characters
         */
        synchronized boolean hasRoomFor(final int aLength)
        {
            // Only the end of the new text is tested against the occupied range [iReadStart,
            // iReadEnd]. Example with capacity 100 and occupied range 20..60: position 60 and
            // length 30 end at 90, which is outside the range, so the result is true. Position 90
            // and length 20 would end at 110, so the position wraps to 0 and the end becomes 20;
            // 20 is not below 20, so the result is false.
            int end = iWriteBuffer.position() + aLength;
            if (end > iWriteBuffer.capacity()) {
                end = aLength;
                // The wrap happens even when false is returned, so a retry starts from the front
                // of the slice.
                iWriteBuffer.position(0);
            }
            if (iReadStart <= iReadEnd) {
                return end < iReadStart || end > iReadEnd;
            }
            // A wrapped range (iReadStart > iReadEnd) covers the tail and the head of the slice.
            // Only an end strictly between iReadEnd and iReadStart fits.
            return end > iReadEnd && end < iReadStart;
        }
        
        /**
         * Sets the range of the buffer occupied by current Records.
         * @param aStart the start of the range
         * @param aEnd the end of the range
         */
        synchronized void setOccupiedRange(final int aStart, final int aEnd)
        {
            // Synchronized with hasRoomFor, which output threads call, so they never see a start
            // from one update paired with an end from another.
            iReadStart = aStart;
            iReadEnd = aEnd;
        }
    }
    
    /**
     * A runnable that processes the queued output records in the EDT, applying
     * backspace overwrites, pruning old output when the buffer runs short of
     * headroom, and adding the records to the collection.
     */
    private class OutputEvent implements Runnable
    {
        /**
         * Read and written only while holding this OutputEvent's monitor.
         */
        boolean iIsPending; //whether this event has been posted to the EDT
        
        public void run()
        {
            // Drains fOutputQueue completely on each run. Records that producers add while it runs
            // are handled in the same pass.
            while (true) {
                OutputRecord record;
                // Polling and the empty-queue exit share this monitor with addOutput, which offers
                // records and checks iIsPending while holding it. A record is therefore either
                // taken by this loop or offered after iIsPending has been cleared, and in that
                // case its producer posts a new event. notifyAll wakes every producer that is
                // waiting for the queue to drain or for pruning to free room.
                synchronized (this) {
                    record = fOutputQueue.poll();
                    if (record == null) {
                        iIsPending = false;
                        notifyAll();
                        return;
                    }
                }
                
                final OutputBuffer buffer = fOutputBuffers[record.iSource];
                // readStart begins at the oldest occupied position of this source. It moves
                // forward as old records are pruned below, and it becomes the new start of the
                // occupied range.
                int readStart = buffer.iReadStart;
                // Only records from the continuation or backspace path of addOutput carry a
                // scanner. Their text has not yet been written to the buffer.
                boolean replaced = record.iBackspaceScanner != null;
                if (replaced) {
                    boolean found = false;
                    int overwriteCount = record.iBackspaceScanner.getNetOverwriteCount();
                    // Walks the session list from the newest record back and looks only at records
                    // of this source. Commands have source zero, so every match is an
                    // OutputRecord.
                    final ListIterator<Record> li =
                        fSessionRecords.listIterator(fSessionRecords.size());
                    // After the first match the walk continues only while backspaces remain to be
                    // applied to older records. A partial overwrite ends the walk with the break
                    // below.
                    while (li.hasPrevious() && (overwriteCount > 0 || !found)) {
                        final Record previous = li.previous();
                        if (previous.getSource() != record.iSource) {
                            continue;
                        }
                        final OutputRecord previousOutput = (OutputRecord) previous;
                        found = true;
                        // Example: previous output "abc" (length 3) followed by 5 backspaces and
                        // "x". Since 5 > 3, "abc" is dropped and 2 backspaces carry over to the
                        // next older record. With exactly 3 backspaces and no new text the record
                        // is dropped as well.
                        if (overwriteCount > previousOutput.iLength ||
                            (overwriteCount == previousOutput.iLength &&
                            record.iBackspaceScanner.getCondensedLength() == 0))
                        {
                            //The previous record is overwritten entirely: remove it
                            overwriteCount -= previousOutput.iLength;
                            li.remove();
                            for (OutputDocument d : fDocuments) {
                                if (d.iSources.contains(record.iSource)) {
                                    d.removeRecent(previous);
                                }
                            }
                            continue;
                        }
                        
                        //Overwrite the end of the previous record and replace it:
                        final int position = previousOutput.iBufferPosition +
                            previousOutput.iLength - overwriteCount;
                        // Example: a previous record at 100 with length 10, 3 backspaces and 5 new
                        // chars. Writing starts at 107 and ends at 112, so the merged record keeps
                        // start 100 and gets length 12. A plain continuation has zero backspaces
                        // and appends at 110.
                        buffer.iWriteBuffer.position(position);
                        buffer.iWriteBuffer.put(record.iBackspaceScanner.getCondensedText(),
                            record.iBackspaceScanner.getCondensedOffset(),
                            record.iBackspaceScanner.getCondensedLength());
                        record.iBufferPosition = previousOutput.iBufferPosition;
                        record.iLength = buffer.iWriteBuffer.position() -
                            previousOutput.iBufferPosition;
                        // Line ends are recomputed over the whole merged range through the read
                        // view, because the new text may add newlines.
                        record.iLineEnds = getLineEnds(buffer.iReadBuffer,
                            record.iBufferPosition, record.iLength);
                        record.iBackspaceScanner = null;
                        // The merged record takes the previous record's place in the session list
                        // and in every document showing this source. replaced stays true, so
                        // addRecord is skipped below.
                        li.set(record);
                        for (OutputDocument d : fDocuments) {
                            if (d.iSources.contains(record.iSource)) {
                                d.replace(previous, record);
                            }
                        }
                        // The occupied range now ends at the merged record's end.
                        buffer.setOccupiedRange(readStart,
                            record.iBufferPosition + record.iLength);
                        break;
                    }
                    
                    // No earlier output of this source exists. The text is written at the current
                    // write position as a fresh record and added normally below.
                    if (!found) {
                        //No earlier output from this source: store as a new record
                        replaced = false;
                        record.iBufferPosition = buffer.iWriteBuffer.position();
                        record.iLength = record.iBackspaceScanner.getCondensedLength();
                        buffer.iWriteBuffer.put(record.iBackspaceScanner.getCondensedText(),
                            record.iBackspaceScanner.getCondensedOffset(), record.iLength);
                        record.iLineEnds = getLineEnds(buffer.iReadBuffer,
                            record.iBufferPosition, record.iLength);
                        record.iBackspaceScanner = null;
                    }
                }
                
                // Prunes the oldest output of this source until at least fOutputHeadroom free
                // chars are available. Example with a 125,000-char slice: readStart 30,000 and
                // writeEnd 120,000 give room max(30,000, 5,000) = 30,000, because hasRoomFor may
                // wrap to the front. readStart 80,000 and writeEnd 70,000 give 10,000.
                final int writeEnd = record.iBufferPosition + record.iLength;
                int room = 0;
                while (room < fOutputHeadroom) {
                    if (writeEnd >= readStart) {
                        room = Math.max(readStart, buffer.iReadBuffer.capacity() - writeEnd);
                    } else {
                        room = readStart - writeEnd;
                    }
                    
                    if (room < fOutputHeadroom) {
                        //Prune the oldest output of this source:
                        final Iterator<Record> i = fSessionRecords.iterator();
                        Record oldest = null;
                        // The scan stops at the oldest record of this source. Commands met before
                        // it lose this source as a destination, since their output from it is
                        // gone. A document drops such a command once none of its remaining
                        // destinations are shown there. A command with no destinations left leaves
                        // the session and reports no output.
                        while (i.hasNext()) {
                            oldest = i.next();
                            if (oldest.getSource() == record.iSource) {
                                break;
                            }
                            if (oldest instanceof CommandRecord) {
                                final IntSet destinations =
                                    ((CommandRecord) oldest).getDestinations();
                                if (destinations.contains(record.iSource)) {
                                    destinations.remove(record.iSource);
                                    for (OutputDocument d : fDocuments) {
                                        if (d.iSources.contains(record.iSource) &&
                                            !d.iSources.containsAny(destinations))
                                        {
                                            d.remove(oldest);
                                        }
                                    }
                                    if (destinations.isEmpty()) {
                                        i.remove();
                                        ((CommandRecord) oldest).iIsOutputAvailable = false;
                                    }
                                }
                            }
                        }
                        
                        // Output records of one source lie in the buffer in session order, so the
                        // occupied range now starts right after the pruned record.
                        if (oldest instanceof OutputRecord) {
                            i.remove();
                            for (OutputDocument d : fDocuments) {
                                if (d.includeRecord(oldest)) {
                                    d.remove(oldest);
                                }
                            }
                            readStart = ((OutputRecord) oldest).iBufferPosition +
                                oldest.iLength;
                        }
                    }
                }
                
                // A record that replaced an earlier one is already in the session list and the
                // documents.
                if (!replaced) {
                    addRecord(record);
                }
                // The new range is published only after pruning, so output threads never see the
                // freed space before the records that used it are gone.
                buffer.setOccupiedRange(readStart, writeEnd);
            }
        }
    }
    
    /**
     * A parent class for Records added to this collection.
     */
    private class Record
    {
        /** The length of this Record, in characters. */
        int iLength;
        
        /** Information about the styling of this Record, if any. */
        TextStyleInfo iStyleInfo;

        /**
         * Creates a default instance.
         */
        private Record()
        {
            //do nothing
        }
        
        /**
         * Creates a new instance with the given values.
         * @param aLength the amount of data
         * @param aStyleInfo style information
         */
        private Record(final int aLength, final TextStyleInfo aStyleInfo)
        {
            iLength = aLength;
            iStyleInfo = aStyleInfo;
        }
        
        /**
         * Returns the source lab of this Record, or zero if there is none.
         * @return the source lab
         */
        int getSource()
        {
            // Commands have no source; output sources start at 1.
            return 0;
        }
        
        /**
         * Returns the number of lines in this Record. Commands should always return
         * one, but Records of output from labs might contain multiple lines.
         * @return the number of lines in this Record
         */
        int getLineCount()
        {
            return 1;
        }
        
        /**
         * Returns the offset, relative to the beginning of this Record, of the end of
         * a line in this Record.
         * @param aLine the line number
         * @return the line end offset
         */
        int getLineEnd(final int aLine)
        {
            return iLength;
        }

        /**
         * Returns syntax highlighting information about this Record, or <code>null</code>
         * if there is no information.
         * @return the style info or <code>null</code>
         */
        TextStyleInfo getStyleInfo()
        {
            return iStyleInfo;
        }
        
        /**
         * Returns syntax highlighting information about the given line, of
         * this Record.
         * @param aLine the index of the line to get style info for, with
         * zero being the first line
         * @return the line style info or <code>null</code>
         */
        TextStyleInfo getLineStyleInfo(final int aLine)
        {
            return iStyleInfo;
        }

        /**
         * Returns <code>true</code> if the text of this Record starts with the
         * given string.
         * @param aStart a starting string
         */
        boolean matches(final String aStart)
        {
            return toString().startsWith(aStart);
        }
    }
    
    /**
     * A class for storing a line of output or similar raw information, such as an 
     * embedded hyperlink.
     */
    class OutputRecord extends Record
    {
        int iSource; //The lab index from which the output originated
        private int iBufferPosition; //The index in the array where the output starts
        private int[] iLineEnds; //The line end offsets, relative to the record
        private TextStyleInfo[] iLineStyleInfo; //styling information for each line
        private BackspaceScanner iBackspaceScanner;
        
        /**
         * Creates a new normal output instance with the given values.
         * @param aSource the lab index from which the output originated
         * @param aLength the length of the Record
         * @param aLineEnds the line end offsets, relative to the record
         * @param aStyleInfo the style info, or null if none
         * @param aBufferPosition the position in the output buffer of the output start
         */
        private OutputRecord(final int aSource, final int aLength, final int[] aLineEnds,
            final TextStyleInfo aStyleInfo, final int aBufferPosition)
        {
            super(aLength, aStyleInfo);
            iSource = aSource;
            iLineEnds = aLineEnds;
            iBufferPosition = aBufferPosition;
            
            // Style info is split into one sub-region per line. Example: line ends [2, 6] give
            // regions (0, 3) and (3, 4).
            if (aStyleInfo != null) {
                final int lineCount = getLineCount();
                iLineStyleInfo = new TextStyleInfo[lineCount];
                
                if (lineCount == 1) {
                    iLineStyleInfo[0] = aStyleInfo;
                } else {
                    int start = 0;
                    for (int i = 0; i < lineCount; i ++) {
                        final int length = iLineEnds[i] - start + 1;
                        iLineStyleInfo[i] = new SubRegionStyleInfo(aStyleInfo, start,
                            length);
                        start = iLineEnds[i] + 1;
                    }
                }
            }
        }
        
        /**
         * Creates a new output instance with backspace characters that require
         * processing before converting to a normal record.
         * @param aSource the lab index from which the output originated
         * @param aBackspaceScanner the backspace scanner that contains the raw data
         */
        private OutputRecord(final int aSource, final BackspaceScanner aBackspaceScanner)
        {
            // Length and line ends stay empty until OutputEvent applies the scanner.
            super(0, null);
            iSource = aSource;
            iBackspaceScanner = aBackspaceScanner;
        }
        
        /**
         * Returns the source lab of this Record.
         * @return the lab index from which the output originated
         */
        @Override int getSource()
        {
            return iSource;
        }
        
        /**
         * Returns the number of lines in this Record.
         * @return the number of lines in this Record
         */
        @Override int getLineCount()
        {
            return iLineEnds.length;
        }
        
        /**
         * Returns the offset, relative to the beginning of this Record, of the end of
         * a line in this Record.
         * @param aLine the line number
         * @return the line end offset
         */
        @Override int getLineEnd(final int aLine)
        {
            return iLineEnds[aLine];
        }

        /**
         * Returns syntax highlighting information about the given line, of
         * this Record.
         * @param aLine the index of the line to get style info for, with
         * zero being the first line
         * @return the line style info or <code>null</code>
         */
        @Override TextStyleInfo getLineStyleInfo(final int aLine)
        {
            return (iLineStyleInfo == null) ? null : iLineStyleInfo[aLine];
        }

        /**
         * Returns the text of this Record as a String.
         * @return the text of this Record
         */
        @Override public String toString()
        {
            // Reads through the shared read view and restores its position. Calls must therefore
            // stay on the EDT, like the other readers.
            final CharBuffer b = fOutputBuffers[iSource].iReadBuffer;
            final int position = b.position();
            b.position(iBufferPosition);
            final char[] c = new char[iLength];
            b.get(c, 0, c.length);
            b.position(position);
            return new String(c);
        }
    }
    
    /**
     * A class for storing a command typed into a lab command window.
     */
    class CommandRecord extends Record
    {
        private IntSet iDestinations; //The labs to which the command was sent
        private char[] iText; //Command text, including any prompt, and a trailing '\n'
        private int iPromptLength; //The length of the command prompt in this string
        private boolean iBelongsToBatch; //Whether this command is part of a range of batched commands
        private boolean iCausedError; //Whether this command caused an error
        private int iRepeatCount = 1; //The number of repeated entries of this command
        private boolean iIsSessionHeader; //Whether this command starts a session (has date/time)
        private boolean iIsOutputAvailable = true; //Whether this command's output is available
        private int iAccumulatorOffset; //The offset of this command in the batch accumulator
        
        /**
         * Creates a default instance.
         */
        private CommandRecord()
        {
            //do nothing
        }
        
        /**
         * Creates a new instance with the given values.
         * @param aDestinations the labs to which the command was sent
         * @param aStyleInfo the style info for the command
         * @param aText the command text, including newline
         * @param aPromptLength the length of the command prompt
         * @param aBelongsToBatch whether this command is part of a batch
         */
        private CommandRecord(final IntSet aDestinations, final TextStyleInfo aStyleInfo,
            final char[] aText, final int aPromptLength, final boolean aBelongsToBatch)
        {
            // The record length excludes the prompt but counts the '\n'.
            super(aText.length - aPromptLength, aStyleInfo);
            iDestinations = (aDestinations == null) ? null : new IntSet(aDestinations);
            iText = aText;
            iPromptLength = aPromptLength;
            iBelongsToBatch = aBelongsToBatch;
        }
        
        /**
         * Returns the text of this Record as a String.
         * @return the text of this Record
         */
        @Override public String toString()
        {
            return getCommandString();
        }
        
        /**
         * Returns the command String, not including a prompt, if any.
         * @return the command String
         */
        String getCommandString()
        {
            // iLength - 1 drops the trailing '\n'.
            return new String(iText, iPromptLength, iLength - 1);
        }
        
        /**
         * Returns the prompt String, if any. If there is no prompt, an empty
         * String is returned.
         * @return the prompt String
         */
        String getPromptString()
        {
            return new String(iText, 0, iPromptLength);
        }
        
        /**
         * Returns whether or not this command is a comment, based on whether or not
         * it starts with a '%', after any prompt.
         * @return whether or not this is a comment
         */
        boolean isComment()
        {
            int index = iPromptLength;
            // Only spaces are skipped before the '%'.
            while (index < iText.length && iText[index] == ' ') {
                index ++;
            }
            return index < iText.length && iText[index] == '%';
        }
        
        /**
         * Returns the set of destinations to which the command of this Record was sent.
         * @return the destinations
         */
        IntSet getDestinations()
        {
            return iDestinations;
        }
        
        /**
         * Returns the number of times this command has been repeatedly executed in a row.
         * @return the number of times this command has been repeatedly executed in a row
         */
        int getRepeatCount()
        {
            return iRepeatCount;
        }
        
        /**
         * Returns whether or not this command caused an error.
         * @return whether or not this command caused an error
         */
        synchronized boolean causedError()
        {
            return iCausedError;
        }
        
        /**
         * Sets whether or not this command caused an error.
         * @param aCausedError whether or not this command caused an error
         */
        synchronized void setCausedError(final boolean aCausedError)
        {
            iCausedError = aCausedError;
        }
        
        /**
         * Returns whether or not this command has any output data available.
         * @return whether or not the data is available
         */
        boolean isOutputAvailable()
        {
            return iIsOutputAvailable;
        }
        
        /**
         * Returns this CommandRecord as an XML element to be stored to disk.
         * @param aDocument the DOM document used to create the element
         * @return the XML element, as a DOM node
         */
        org.w3c.dom.Element toXML(final org.w3c.dom.Document aDocument)
        {
            final org.w3c.dom.Element output = aDocument.createElement(XML_COMMAND_TAG);
            if (iPromptLength > 0) {
                output.setAttribute(XML_PROMPT_ATTRIBUTE, getPromptString());
            }
            if (iCausedError) {
                output.setAttribute(XML_ERROR_ATTRIBUTE, XML_YES_VALUE);
            }
            if (iRepeatCount > 1) {
                output.setAttribute(XML_REPEAT_ATTRIBUTE, Integer.toString(iRepeatCount));
            }
            output.appendChild(aDocument.createTextNode(getCommandString()));
            return output;
        }
        
        /**
         * Creates a new instance from the given Element.
         * @param aElement the Element from which to create the CommandRecord
         * @param aIsSessionStart whether this command starts a session
         * @param aAccumulator a one-element array holding the accumulated text of
         * the current batch, updated by this constructor
         */
        private CommandRecord(final SimpleElement aElement,
            final boolean aIsSessionStart, final String[] aAccumulator)
        {
            // Rebuilds a command saved by toXML. A prompted command gets its own style and
            // restarts the accumulator with its text. A command without a prompt does the same at
            // a session start (where the accumulator is cleared) or when nothing has been
            // accumulated. Any other command without a prompt joins the batch: its style is left
            // null for setBatchStyles, and it records where its text begins in the accumulator.
            // Example: ">> " with "a=1", then "b=2", then "c=3" give offsets 4 and 8 and the
            // accumulator "a=1\nb=2\nc=3\n".
            iIsSessionHeader = aIsSessionStart;
            
            final String promptString = aElement.getAttribute(XML_PROMPT_ATTRIBUTE);
            final String commandString = aElement.getText();
            // Counts the '\n' appended below.
            iLength = commandString.length() + 1; //account for '\n'
            String withNewline;
            if (promptString == null) {
                final String deferredString = aAccumulator[0];
                if (deferredString == null || aIsSessionStart) {
                    iStyleInfo = new SyntaxTextStyleInfo(TextSyntax.M, commandString);
                    withNewline = commandString + "\n";
                    if (aIsSessionStart) {
                        aAccumulator[0] = null;
                    } else {
                        aAccumulator[0] = withNewline;
                    }
                } else {
                    iAccumulatorOffset = deferredString.length();
                    withNewline = commandString + "\n";
                    aAccumulator[0] = deferredString + withNewline;
                }
                
                iText = withNewline.toCharArray();
            } else {
                iStyleInfo = new SyntaxTextStyleInfo(TextSyntax.M, commandString);
                withNewline = commandString + "\n";
                aAccumulator[0] = withNewline;
                iPromptLength = promptString.length();
                iText = new char[withNewline.length() + iPromptLength];
                promptString.getChars(0, iPromptLength, iText, 0);
                withNewline.getChars(0, withNewline.length(), iText, iPromptLength);
            }
            
            String errorString = aElement.getAttribute(XML_ERROR_ATTRIBUTE);
            if (errorString != null && XML_YES_VALUE.equals(errorString)) {
                iCausedError = true;
            }
            
            String repeatString = aElement.getAttribute(XML_REPEAT_ATTRIBUTE);
            if (repeatString != null) {
                // A non-numeric repeat attribute throws. recallCommands catches the exception and
                // stops loading.
                iRepeatCount = Integer.parseInt(repeatString);
            }
        }

        /**
         * Sets this instance to be a syntax-highlighted subregion represented by the
         * given SyntaxTextStyleInfo.
         * @param aStyleInfo the styling source
         */
        void setStyleInfo(final SyntaxTextStyleInfo aStyleInfo)
        {
            // Example: offset 4 and length 4 ("b=2\n") give the region (4, 3) of the batch text.
            iStyleInfo = new SubRegionStyleInfo(aStyleInfo, iAccumulatorOffset, iLength - 1);
        }
    }
    
    /**
     * An implementation of StyledDocument using the Records added to this collection.
     * An OutputDocument will update itself whenever new data is added to the
     * collection.
     */
    class OutputDocument implements StyledDocument
    {
        private IntSet iSources;
        /**
         * Running count of characters added. It is never rebased: iRecordStarts hold values of
         * this counter, and document offsets are differences from the first record's start. It is
         * kept as a long because the count can pass the int range over a long session.
         */
        private long iCharCount;
        private int iLineCount;
        /**
         * Ring of record slots starting at iFirstRecordIndex. iRecordStarts, iElements and
         * iToggleSet use the same slot index.
         */
        private Record[] iRecords;
        private long[] iRecordStarts;
        private RecordElement[] iElements;
        private Element iEmptyElement;
        private BitSet iToggleSet;
        private int iFirstRecordIndex;
        private int iRecordCount;
        private boolean iToggleValue;
        /**
         * Stays -1 until a record with a source is added.
         */
        private int iLastSource = -1;
        
        private Position iStartPosition = new Position() {
            public int getOffset() {
                return 0;
            }
        };
        
        /**
         * The end position tracks the current length.
         */
        private Position iEndPosition = new Position() {
            public int getOffset() {
                return getLength();
            }
        };
        private Properties iProperties = new Properties();
        private Element iRootElement = new RootElement();
        private List<DocumentListener> iListeners = new ArrayList<DocumentListener>();
        
        private final StyleContext iStyleContext = new StyleContext();
        
        /**
         * Creates a new instance with the given capactity.
         * @param aSources the sources to include in this document
         * @param aRecordCapacity the number of Records this Document will hold
         */
        OutputDocument(final IntSet aSources, final int aRecordCapacity)
        {
            iSources = aSources;
            iRecords = new Record[aRecordCapacity];
            iRecordStarts = new long[aRecordCapacity];
            iElements = new RecordElement[aRecordCapacity];
            iEmptyElement = new EmptyElement();
            iToggleSet = new BitSet(aRecordCapacity);
            // Records already in the session are loaded before any new ones arrive.
            for (Record r : fSessionRecords) {
                if (includeRecord(r)) {
                    add(r);
                }
            }
        }

        /**
         * Returns whether or not the given Record should be included in this document.
         * @param aRecord the Record
         */
        private boolean includeRecord(final Record aRecord)
        {
            return ((aRecord instanceof OutputRecord &&
                iSources.contains(((OutputRecord) aRecord).iSource)) ||
                (aRecord instanceof CommandRecord &&
                iSources.containsAny(((CommandRecord) aRecord).iDestinations)));
        }

        /**
         * Returns the length of this document, in characters.
         * @return the length of the document
         */
        public int getLength()
        {
            if (iRecordCount == 0) {
                return 0;
            }
            
            // Length is the start of the newest record minus the start of the oldest, plus the
            // newest record's length.
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            if (lastRecordIndex >= iRecords.length) {
                lastRecordIndex -= iRecords.length;
            }
            final Record r = iRecords[lastRecordIndex];
            return (int) (iRecordStarts[lastRecordIndex] - iRecordStarts[iFirstRecordIndex]) +
                r.iLength;
        }
        
        /**
         * Adds a DocumentListener to this instance. The DocumentListener will be
         * notified of inserted, removed and changed Records.
         * @param aListener the DocumentListener
         */
        public void addDocumentListener(final DocumentListener aListener)
        {
            iListeners.add(aListener);
        }
        
        /**
         * Removes the given DocumentListener.
         * @param aListener the DocumentListener
         */
        public void removeDocumentListener(final DocumentListener aListener)
        {
            iListeners.remove(aListener);
        }
        
        /**
         * Adds the given UndoableEditListener to this instance. This method has no effect.
         * @param aListener the UndoableEditListener
         */
        public void addUndoableEditListener(final UndoableEditListener aListener)
        {
            //do nothing
        }
        
        /**
         * Removes the given UndoableEditListener. This method has no effect.
         * @param aListener the UndoableEditListener
         */
        public void removeUndoableEditListener(final UndoableEditListener aListener)
        {
            //do nothing
        }
        
        /**
         * Returns the value corresponding to the given key property property. If there
         * is no such value, null is returned.
         * @param aKey the key
         * @return the value for the key
         */
        public Object getProperty(Object aKey)
        {
            return iProperties.get(aKey);
        }

        /**
         * Associates the given value with the given key property.
         * @param aKey the key
         * @param aValue the value
         */
        public void putProperty(Object aKey, Object aValue)
        {
            iProperties.put(aKey, aValue);
        }

        /**
         * Removes the given text from the document. This method has no effect.
         * @param aOffset the starting offset of the text to remove
         * @param aLength the length of the text to remove
         * @throws BadLocationException
         */
        public void remove(int aOffset, int aLength)
            throws BadLocationException
        {
            //do nothing
        }
        
        /**
         * Inserts the given text into the document. This method has no effect.
         * @param aOffset the offset at which to insert the text
         * @param aText the text to insert
         * @param aAttributeSet the AttributeSet for the text
         * @throws BadLocationException
         */
        public void insertString(int aOffset, String aText, AttributeSet aAttributeSet)
            throws BadLocationException
        {
            //do nothing
        }
        
        /**
         * Returns the text of the document, starting from the given offset, for the
         * specified length, as a String.
         * @param aOffset the starting offset of the text to return
         * @param aLength the length of the text to return
         * @return the text
         * @throws BadLocationException
         */
        public String getText(int aOffset, int aLength)
            throws BadLocationException
        {
            final Segment s = new Segment();
            getText(aOffset, aLength, s);
            return new String(s.array, s.offset, s.count);
        }
        
        /**
         * Returns the text of the document, starting from the given offset, for the
         * specified length, in the specified Segment.
         * @param aOffset the starting offset of the text to return
         * @param aLength the length of the text to return
         * @param aSegment the Segment to store the text
         * @throws BadLocationException
         */
        public void getText(int aOffset, int aLength, Segment aSegment)
            throws BadLocationException
        {
            int index = getRecordIndex(aOffset);
            final int noSegmentOffset = 0;
            final int noSegmentLength = 0;
            // Offsets outside the document give an empty segment instead of a
            // BadLocationException.
            if (index == -1) {
                aSegment.offset = noSegmentOffset;
                aSegment.count = noSegmentLength;
                aSegment.array = new char[0];
                return;
            }
            
            int offset = aOffset - (int) (iRecordStarts[index] - iRecordStarts[iFirstRecordIndex]);
            int remaining = iRecords[index].iLength - offset;
            
            OutputRecord out = null;
            CharBuffer buffer = null;
            if (iRecords[index] instanceof OutputRecord) {
                out = (OutputRecord) iRecords[index];
                buffer = fOutputBuffers[out.iSource].iReadBuffer;
            }
            
            // When the text lies within one record, or partial returns are allowed, the segment
            // points straight into the output buffer or the command's char array. For commands the
            // offset skips the prompt.
            if (buffer != null && buffer.hasArray() &&
                (aSegment.isPartialReturn() || aLength <= remaining))
            {
                //Segment requires no copy:
                aSegment.array = buffer.array();
                aSegment.offset = buffer.arrayOffset() + out.iBufferPosition + offset;
                aSegment.count = Math.min(aLength, remaining);
            } else if (iRecords[index] instanceof CommandRecord &&
                (aSegment.isPartialReturn() || aLength <= remaining))
            {
                //Segment requires no copy:
                final CommandRecord command = (CommandRecord) iRecords[index];
                aSegment.array = command.iText;
                aSegment.offset = offset + command.iPromptLength;
                aSegment.count = Math.min(aLength, remaining);
            } else {
                //Segment requires a copy:
                aSegment.offset = 0;
                // Otherwise the text is copied record by record, following the ring, until aLength
                // chars are copied or an empty slot is reached.
                if (aSegment.array == null || aSegment.array.length < aLength) {
                    aSegment.array = new char[aLength];
                }
                aSegment.count = 0;
                
                while (aSegment.count < aLength && remaining > 0) {
                    int length = aLength - aSegment.count;
                    if (length > remaining) {
                        length = remaining;
                    }

                    if (iRecords[index] instanceof CommandRecord) {
                        final CommandRecord command = (CommandRecord) iRecords[index];
                        int commandIndex = offset + command.iPromptLength;
                        for (int i = 0; i < length; i ++) {
                            aSegment.array[aSegment.count++] = command.iText[commandIndex];
                            commandIndex ++;
                        }
                    } else {
                        final OutputRecord output = (OutputRecord) iRecords[index];
                        final CharBuffer byteBuffer =
                            fOutputBuffers[output.iSource].iReadBuffer;
                        // Moves only the read view's position, never the write position.
                        byteBuffer.position(output.iBufferPosition + offset);
                        byteBuffer.get(aSegment.array, aSegment.count, length);
                        aSegment.count += length;
                    }
                    
                    index ++;
                    if (index == iRecords.length) {
                        index = 0;
                    }
                    offset = 0;
                    remaining = iRecords[index] == null ? 0 : iRecords[index].iLength;
                }
            }
        }

        /**
         * Returns a Position that represents the start of this Document.
         * @return a Position for the start of this Document
         */
        public Position getStartPosition()
        {
            return iStartPosition;
        }
        
        /**
         * Returns a Position that represents the end of this Document.
         * @return a Position for the end of this Document
         */
        public Position getEndPosition()
        {
            return iEndPosition;
        }
        
        /**
         * Returns a Position that represents the given offset into this Document.
         * @param aOffset the offset
         * @return a Position for the given offset into this Document
         */
        public Position createPosition(final int aOffset)
            throws BadLocationException
        {
            // Positions hold an absolute count, so they keep pointing at the same text while older
            // records are dropped.
            final long count = (iRecordCount == 0) ? iCharCount :
                iRecordStarts[iFirstRecordIndex] + aOffset;
            return new CountBasedPosition(count);
        }
        
        /**
         * Returns the root elements of this Document, which is only the default
         * root element.
         * @return the root elements
         */
        public Element[] getRootElements()
        {
            return new Element[] {iRootElement};
        }
        
        /**
         * Returns the default root element of this Document. The default root element
         * is an Element that represents this entire Document.
         * @return the default root element
         */
        public Element getDefaultRootElement()
        {
            return iRootElement;
        }
        
        /**
         * Returns the root element (a Record of the Document) that corresponds to the
         * given offset.
         * @param aOffset the offset
         * @return the corresponding root element
         */
        public Element getSectionElement(final int aOffset)
        {
            final int index = iRootElement.getElementIndex(aOffset);
            return iRootElement.getElement(index);
        }

        /**
         * Returns the 'line' element (a line within a Record of the Document) that
         * corresponds to the given offset.
         * @param aOffset the offset
         * @return the corresponding 'line' element
         */
        public Element getParagraphElement(final int aOffset)
        {
            final Element root = getSectionElement(aOffset);
            return root.getElement(root.getElementIndex(aOffset));
        }
        
        /**
         * Returns the 'attribute' element (a leaf element of a line of a Record of the
         * Document) that corresponds to the given offset.
         * @param aOffset the offset
         * @return the corresponding 'attribute' element
         */
        public Element getCharacterElement(final int aOffset)
        {
            final Element line = getParagraphElement(aOffset);
            if (line instanceof LeafElement) {
                return line;
            } else {
                return line.getElement(line.getElementIndex(aOffset));
            }
        }
        
        /**
         * Instructs the Runnable to render this Document. This method has no effect.
         * @param aRenderer the Runnable to render this Document
         */
        public void render(Runnable aRenderer)
        {
            //do nothing
        }
        
        /**
         * Adds a new Style to this Document.
         * @param aName the name of the new Style
         * @param aParentStyle the parent of the new Style, or null if there is no parent
         * @return the Style
         */
        public Style addStyle(String aName, Style aParentStyle)
        {
            return iStyleContext.addStyle(aName, aParentStyle);
        }
        
        /**
         * Removes the named Style from this Document.
         * @param aName the name of the Style to remove
         */
        public void removeStyle(String aName)
        {
            iStyleContext.removeStyle(aName);
        }
        
        /**
         * Returns a logical Style of text associated with the given offset. The
         * document default style will be returned.
         * @param aOffset the offset
         * @return the default style
         */
        public Style getLogicalStyle(final int aOffset)
        {
            return getStyle(StyleContext.DEFAULT_STYLE);
        }
        
        /**
         * Sets the logical Style of text for the given offset and length. This method
         * has no effect.
         * @param aOffset the starting offset to begin the change
         * @param aNewStyle the logical style to assign to the attribute range
         */
        public void setLogicalStyle(final int aOffset, final Style aNewStyle)
        {
            //do nothing
        }
        
        /**
         * Fetches a named Style previously added to the document.
         * @param aName the name of the Style to return
         * @return the Style, or null if there is no such style
         */
        public Style getStyle(final String aName)
        {
            return iStyleContext.getStyle(aName);
        }
        
        /**
         * Returns the color used to render the background, based on the given
         * AttributeSet.
         * @param aAttributeSet the AttributeSet
         * @return the color used to render the background with
         */
        public Color getBackground(final AttributeSet aAttributeSet)
        {
            return iStyleContext.getBackground(aAttributeSet);
        }
        
        /**
         * Returns the color used to render the foreground (text), based on the given
         * AttributeSet.
         * @param aAttributeSet the AttributeSet
         * @return the color used to render the foreground (text) with
         */
        public Color getForeground(final AttributeSet aAttributeSet)
        {
            return iStyleContext.getForeground(aAttributeSet);
        }
        
        /**
         * Returns the Font used to render the text, based on the given
         * AttributeSet.
         * @param aAttributeSet the AttributeSet
         * @return the Font used to render the text
         */
        public Font getFont(final AttributeSet aAttributeSet)
        {
            return iStyleContext.getFont(aAttributeSet);
        }
        
        /**
         * Sets the character attributes for the given offset and length. This method
         * has no effect.
         * @param aOffset the starting offset to begin the change
         * @param aLength the length of the change
         * @param aSet the attribute set
         * @param aReplace whether the attibutes should be replaced (or merged)
         */
        public void setCharacterAttributes(final int aOffset, final int aLength, final AttributeSet aSet,
            final boolean aReplace)
        {
            //do nothing
        }
        
        /**
         * Sets the paragraph attributes for the given offset and length. This method
         * has no effect.
         * @param aOffset the starting offset to begin the change
         * @param aLength the length of the change
         * @param aSet the attribute set
         * @param aReplace whether the attibutes should be replaced (or merged)
         */
        public void setParagraphAttributes(final int aOffset, final int aLength, final AttributeSet aSet,
            final boolean aReplace)
        {
            //do nothing
        }

        /**
         * Returns the root element at the given index, or null if there is no such
         * element.
         * @param aIndex the index
         * @return the root element
         */
        Element getRecordElement(final int aIndex)
        {
            return iElements[aIndex];
        }
        
        /**
         * Returns the command String, if any, of the given Element, which may be a
         * line or a changed attribute of a line.
         * @param aElement the element to inspect
         * @return the command String of the element
         */
        String getCommandString(Element aElement)
        {
            if (aElement instanceof LineElement) {
                aElement = aElement.getParentElement();
            }
            
            if (aElement instanceof RecordElement) {
                final RecordElement sre = (RecordElement) aElement;
                final Record r = iRecords[sre.iRecordIndex];
                
                if (r instanceof CommandRecord) {
                    return ((CommandRecord) r).getCommandString();
                }
            }
            
            return null;
        }
        
        /**
         * Returns the command prompt String, if any, of the given Element, which may
         * be a line or a changed attribute of a line.
         * @param aElement the element to inspect
         * @return the command prompt String of the element
         */
        String getPromptString(Element aElement)
        {
            if (aElement instanceof LineElement) {
                aElement = aElement.getParentElement();
            }
            
            if (aElement instanceof RecordElement) {
                final RecordElement sre = (RecordElement) aElement;
                final Record r = iRecords[sre.iRecordIndex];
                
                if (r instanceof CommandRecord) {
                    return ((CommandRecord) r).getPromptString();
                }
            }
            
            return null;
        }
        
        /**
         * Returns an array of StyleRanges for the given Element, or an empty array if
         * the Element includes no styling.
         * @param aElement the element to inspect
         * @return the array of StyleRanges
         */
        StyleRange[] getStyleRanges(Element aElement)
        {
            if (aElement instanceof LineElement) {
                aElement = aElement.getParentElement();
            }
            
            if (aElement instanceof RecordElement) {
                final RecordElement sre = (RecordElement) aElement;
                final Record r = iRecords[sre.iRecordIndex];
                
                if (r instanceof CommandRecord) {
                    return (r.iStyleInfo == null) ? new StyleRange[0] :
                        r.iStyleInfo.getStyleRanges();
                }
            }
            
            return null;
        }

        /**
         * Returns the parent Element for the given Record, or <code>null</code>
         * if the Record is not included in this document.
         * @param aRecord the Record
         * @return the Record's parent Element or <code>null</code>
         */
        Element getElement(final Record aRecord)
        {
            if (aRecord instanceof CommandRecord &&
                !((CommandRecord) aRecord).iIsOutputAvailable)
            {
                return null;
            }
            
            for (int i = 0; i < iRecords.length; i ++) {
                if (iRecords[i] == aRecord) {
                    return getRecordElement(i);
                }
            }
            
            return null;
        }
        
        /**
         * Adds a new Record to this Document.
         * @param aRecord the new Record
         */
        private void add(final Record aRecord)
        {
            // Drops the oldest record when every slot is in use. It then keeps dropping until the
            // new record fits within DEFAULT_DOCUMENT_LINE_CAPACITY lines. Example: with 9,998
            // lines held and a 5-line record, the oldest records go until at most 9,995 lines
            // remain.
            if (iRecordCount == iRecords.length) {
                remove(iRecords[iFirstRecordIndex]);
            }
            
            while (iLineCount + aRecord.getLineCount() > DEFAULT_DOCUMENT_LINE_CAPACITY &&
                iRecordCount > 0)
            {
                remove(iRecords[iFirstRecordIndex]);
            }
            
            int index = iFirstRecordIndex + iRecordCount;
            if (index >= iRecords.length) {
                index -= iRecords.length;
            }
            iRecords[index] = aRecord;
            iRecordStarts[index] = iCharCount;
            iElements[index] = new RecordElement(index);
            final int source = aRecord.getSource();
            // The toggle flips whenever a record's source differs from the last record that had
            // one. Commands (source 0) take the current value and do not change iLastSource, so
            // consecutive output from one lab forms one block.
            if (iLastSource != -1 && iLastSource != source && source != 0) {
                iToggleValue = !iToggleValue;
            }
            iToggleSet.set(index, iToggleValue);
            if (source != 0) {
                iLastSource = source;
            }
            
            iRecordCount ++;
            iLineCount += aRecord.getLineCount();
            iCharCount += aRecord.iLength;
            
            // Built after the record is in place, so the event reports the new offset and length.
            final RecordEvent e = new RecordEvent(EventType.INSERT, index);
            for (DocumentListener l : iListeners) {
                l.insertUpdate(e);
            }
        }
        
        /**
         * Removes the given Record from this Document.
         * @param aRecord the Record to remove
         */
        private void remove(final Record aRecord)
        {
            // Searches from the oldest record. count ends as the record's position in the
            // document.
            int lastRecordIndex = iFirstRecordIndex;
            int count = 0;
            while (count < iRecordCount && aRecord != iRecords[lastRecordIndex]) {
                lastRecordIndex ++;
                if (lastRecordIndex >= iRecords.length) {
                    lastRecordIndex = 0;
                }
                count ++;
            }
            if (aRecord != iRecords[lastRecordIndex]) {
                return;
            }
            
            // Built before any slot moves, so the event carries the removed record's current
            // offset and element.
            final RecordEvent e =
                new RecordEvent(EventType.REMOVE, lastRecordIndex);
            
            int source = -1;
            boolean toggle = false;
            boolean resetToggle = false;
            int index = lastRecordIndex;
            // Finds the first output record after the removed one. Its source and toggle anchor
            // the recomputation below.
            int i = count + 1;
            while (i < iRecordCount && source == -1) {
                index ++;
                if (index >= iRecords.length) {
                    index = 0;
                }
                if (iRecords[index] instanceof OutputRecord) {
                    source = ((OutputRecord) iRecords[index]).iSource;
                    toggle = iToggleSet.get(index);
                }
                i ++;
            }
            
            // Older records move one slot forward into the gap, with their starts raised by the
            // removed length. Their document offsets therefore stay the same, while every later
            // record's offset drops by that length. Toggles are recomputed walking back from the
            // anchor, so blocks still alternate. The oldest slot is then emptied. iCharCount is
            // unchanged because the starts are absolute counts.
            int newIndex = lastRecordIndex;
            while (count > 0) {
                int oldIndex = newIndex - 1;
                if (oldIndex < 0) {
                    oldIndex = iRecords.length - 1;
                }
                iRecords[newIndex] = iRecords[oldIndex];
                iRecordStarts[newIndex] = iRecordStarts[oldIndex] + aRecord.iLength;
                iElements[newIndex] = iElements[oldIndex];
                iElements[newIndex].iRecordIndex = newIndex;
                final int otherSource = iRecords[newIndex].getSource();
                if (otherSource != 0 && otherSource != source && source != -1) {
                    toggle = !toggle;
                }
                iToggleSet.set(newIndex, toggle);
                if (!resetToggle && toggle != iToggleSet.get(oldIndex)) {
                    resetToggle = true;
                }
                if (otherSource != 0) {
                    source = otherSource;
                }
                newIndex = oldIndex;
                count --;
            }
            
            iRecords[iFirstRecordIndex] = null;
            iRecordStarts[iFirstRecordIndex] = -1;
            iElements[iFirstRecordIndex] = null;
            
            iFirstRecordIndex ++;
            if (iFirstRecordIndex >= iRecords.length) {
                iFirstRecordIndex = 0;
            }
            iRecordCount --;
            
            iLineCount -= aRecord.getLineCount();
            
            for (DocumentListener l : iListeners) {
                l.removeUpdate(e);
            }
        }
        
        /**
         * Removes the given Record, searching from the most recent Record.
         * @param aRecord the Record to remove
         */
        private void removeRecent(final Record aRecord)
        {
            // Searches from the newest record back to the oldest. Records overwritten by
            // backspaces lie near the end.
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            if (lastRecordIndex >= iRecords.length) {
                lastRecordIndex -= iRecords.length;
            }
            int index = lastRecordIndex;
            while (index != iFirstRecordIndex && iRecords[index] != aRecord) {
                index --;
                if (index < 0) {
                    index = iRecords.length - 1;
                }
            }
            if (iRecords[index] != aRecord) {
                return;
            }
            
            final RecordEvent e = new RecordEvent(EventType.REMOVE, index);
            
            // Newer records move one slot back into the gap, with their starts lowered by the
            // removed length. The running count drops by the same amount, so later offsets shrink
            // by it. Toggles are left as they were.
            while (index != lastRecordIndex) {
                int newIndex = index + 1;
                if (newIndex == iRecords.length) {
                    newIndex = 0;
                }
                
                iRecords[index] = iRecords[newIndex];
                iRecordStarts[index] = iRecordStarts[newIndex] - aRecord.iLength;
                iElements[index] = iElements[newIndex];
                iElements[index].iRecordIndex = index;
                index = newIndex;
            }
            
            iRecordCount--;
            iLineCount -= aRecord.getLineCount();
            iCharCount -= aRecord.iLength;
            
            for (DocumentListener l : iListeners) {
                l.removeUpdate(e);
            }
        }
        
        /**
         * Replaces an existing Record with a new one.
         * @param aRecord the Record to remove
         * @param aNewRecord the Record to insert
         */
        private void replace(final Record aRecord, final Record aNewRecord)
        {
            // Walking back from the newest record, every record after the replaced one has its
            // start moved by the length change. Example: a record growing from 10 to 14 chars
            // moves each later start by 4.
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            if (lastRecordIndex >= iRecords.length) {
                lastRecordIndex -= iRecords.length;
            }
            
            final int delta = aNewRecord.iLength - aRecord.iLength;
            
            int index = lastRecordIndex;
            while (index != iFirstRecordIndex && iRecords[index] != aRecord) {
                if (delta != 0) {
                    iRecordStarts[index] += delta;
                }
                index --;
                if (index < 0) {
                    index = iRecords.length - 1;
                }
            }
            if (iRecords[index] != aRecord) {
                return;
            }
            
            // REMOVE is built before the swap, so it reports the old record. Listeners then
            // receive REMOVE and INSERT at the same index.
            final RecordEvent e = new RecordEvent(EventType.REMOVE, index);
            
            iRecords[index] = aNewRecord;
            iElements[index] = new RecordElement(index);
            
            final RecordEvent ee = new RecordEvent(EventType.INSERT, index);
            
            iLineCount += aNewRecord.getLineCount() - aRecord.getLineCount();
            iCharCount += delta;
            
            for (DocumentListener l : iListeners) {
                l.removeUpdate(e);
                l.insertUpdate(ee);
            }
        }
        
        /**
         * Tells all DocumentListeners of this Document that a change has occured
         * to this Document.
         */
        void refresh()
        {
            final RootEvent e = new RootEvent(EventType.CHANGE);
            for (DocumentListener l : iListeners) {
                l.changedUpdate(e);
            }
        }
        
        /**
         * Returns the set of source identifiers for this OutputDocument.
         * @return set of source identifiers
         */
        IntSet getSources()
        {
            return iSources;
        }
        
        /**
         * Removes all Records from this Document.
         */
        void clear()
        {
            if (iRecordCount == 0) {
                return;
            }
            
            // The event is built and sent before the state is reset, so it lists the current
            // elements and length.
            final RootEvent e = new RootEvent(EventType.REMOVE);

            for (DocumentListener l : iListeners) {
                l.removeUpdate(e);
            }
            iCharCount = 0;
            iLineCount = 0;
            for (int i = 0; i < iRecords.length; i ++) {
                iRecords[i] = null;
                iRecordStarts[i] = 0;
                iElements[i] = null;
            }
            iToggleSet.clear();
            iFirstRecordIndex = 0;
            iRecordCount = 0;
            iToggleValue = false;
            iLastSource = -1;
        }
        
        /**
         * Removes all Records associated with the specified source.
         * @param aSource the identifier of the source to remove Records for
         */
        void clear(final int aSource)
        {
            if (iRecordCount == 0) {
                return;
            }
            
            // Compacts the ring in place. oldIndex walks every record and newIndex is the next
            // slot to keep. Records of aSource go, and so do commands none of whose destinations
            // are still shown in this document.
            int length = 0;
            int lineCount = 0;
            int count = 0;
            
            int newIndex = iFirstRecordIndex;
            int oldIndex = iFirstRecordIndex;
            int i = 0;
            int source = -1;
            boolean toggle = false;
            
            while (i < iRecordCount) {
                final Record r = iRecords[oldIndex];
                final int otherSource = r.getSource();
                boolean deleted;
                if (otherSource == aSource) {
                    deleted = true;
                } else if (r instanceof CommandRecord) {
                    deleted = !((CommandRecord) r).getDestinations().containsAny(
                        iSources);
                } else {
                    deleted = false;
                }
                
                if (deleted) {
                    // A removed record is first moved to the compacted slot, with its start
                    // lowered by the length already removed. Its REMOVE event therefore reports
                    // its offset in the document as it stands after the earlier removals. The next
                    // kept record overwrites the slot.
                    iRecords[newIndex] = iRecords[oldIndex];
                    iRecordStarts[newIndex] = iRecordStarts[oldIndex] - length;
                    iElements[newIndex] = iElements[oldIndex];
                    iElements[newIndex].iRecordIndex = newIndex;
                    
                    final RecordEvent e = new RecordEvent(EventType.REMOVE, newIndex);
                    for (DocumentListener l : iListeners) {
                        l.removeUpdate(e);
                    }
                    
                    count ++;
                    lineCount += r.getLineCount();
                    length += r.iLength;
                } else {                
                    // Records before the first removal keep their slots. The last of them supplies
                    // the toggle to continue from.
                    if (count == 0) {
                        toggle = iToggleSet.get(newIndex);
                    } else {
                        iRecords[newIndex] = iRecords[oldIndex];
                        iRecordStarts[newIndex] = iRecordStarts[oldIndex] - length;
                        iElements[newIndex] = iElements[oldIndex];
                        iElements[newIndex].iRecordIndex = newIndex;
                        
                        // Toggles of moved records are recomputed as in add. A CHANGE event is
                        // sent when a record's block value flips.
                        if (otherSource != 0 && otherSource != source && source != -1) {
                            toggle = !toggle;
                        }
                        iToggleSet.set(newIndex, toggle);
                        if (toggle != iToggleSet.get(oldIndex)) {
                            final RecordEvent e = new RecordEvent(EventType.CHANGE, newIndex);
                            for (DocumentListener l : iListeners) {
                                l.changedUpdate(e);
                            }
                        }
                    }
                        
                    if (otherSource != 0) {
                        source = otherSource;
                    }
                        
                    newIndex ++;
                    if (newIndex >= iRecords.length) {
                        newIndex = 0;
                    }
                }
                
                oldIndex ++;
                if (oldIndex >= iRecords.length) {
                    oldIndex = 0;
                }
                
                i ++;
            }
            iRecordCount -= count;
            iLineCount -= lineCount;
            iCharCount -= length;
            // The next add continues the alternation from the last kept record.
            iToggleValue = toggle;
            iLastSource = source;
        }

        /**
         * Returns the index of the Record at the given offset, or -1 if there
         * is none.
         * @param aOffset the character offset
         * @return the index of the Record at the offset
         */
        private int getRecordIndex(final int aOffset)
        {
            if (iRecordCount == 0 || aOffset < 0 || aOffset >= getLength()) {
                //Fail silently--we don't need this additional exception
                return -1;
            }
            
            // Binary search over logical positions. These may run past the end of the array and
            // are wrapped when read. Example: with 5,000 slots, first index 4,998 and 4 records,
            // low is 4,998 and high is 5,001, and position 5,000 maps to slot 0.
            int low = iFirstRecordIndex;
            int high = iFirstRecordIndex + iRecordCount - 1;
            
            // Converts the document offset to the absolute count used by iRecordStarts.
            final long count = aOffset + iRecordStarts[iFirstRecordIndex];

            while (low < high) {
                final int mid = (low + high) / 2;
                final int midIndex = mid < iRecords.length ? mid : mid - iRecords.length;
                if (count < iRecordStarts[midIndex]) {
                    high = mid;
                } else if (count >= iRecordStarts[midIndex] + iRecords[midIndex].iLength) {
                    // With high = low + 1, mid equals low, so low steps by one to keep the loop
                    // moving.
                    low = low == mid ? low + 1 : mid;
                } else {
                    low = high = mid;
                }
            }
            
            // Returns a slot index, not a position counted from the oldest record.
            return low < iRecords.length ? low : low - iRecords.length;
        }

        /**
         * An implementation of Position based on the total number of characters
         * added to the Document.
         */
        private class CountBasedPosition implements Position
        {
            private long iCharCountAtPosition;
            
            /**
             * Creates a new instance with the given char count.
             * @param aCharCount the char count at this Position
             */
            CountBasedPosition(final long aCharCount)
            {
                iCharCountAtPosition = aCharCount;
            }
            
            /**
             * Returns the offset of this Position.
             * @return the offset
             */
            public int getOffset()
            {
                if (iRecordCount == 0) {
                    return 0;
                }
                
                // Text already dropped from the front clamps to offset 0.
                final long offset =
                    iCharCountAtPosition - iRecordStarts[iFirstRecordIndex];
                
                return (offset < 0) ? 0 : (int) offset;
            }
        }
        
        /**
         * Each OutputDocument has one RootElement represents the entire
         * Document, containing any number of Records as children.
         */
        private class RootElement implements Element
        {            
            /**
             * Returns the Document containing this RootElement.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the parent of this Document, which always returns null.
             * @return null
             */
            public Element getParentElement()
            {
                return null;
            }
            
            /**
             * Returns the name of this RootElement, "section".
             * @return "section"
             */
            public String getName()
            {
                return "section";
            }
            
            /**
             * Returns the starting offset of this RootElement, 0, the start of
             * the Document.
             * @return 0
             */
            public int getStartOffset()
            {
                return 0;
            }
            
            /**
             * Returns the ending offset of this RootElement, the total
             * number of Document characters.
             * @return the length of this RootElement
             */
            public int getEndOffset()
            {
                return getLength();
            }
            
            /**
             * Returns the default style.
             * @return the default style
             */
            public AttributeSet getAttributes()
            {
                return iStyleContext.getStyle(StyleContext.DEFAULT_STYLE);
            }
            
            /**
             * Returns the number of child Records this RootElement contains.
             * @return the number of child records
             */
            public int getElementCount()
            {
                // An empty document still reports one child, the EmptyElement.
                return (iRecordCount == 0) ? 1 : iRecordCount;
            }
            
            /**
             * Returns whether this Element is a leaf (true) or not (false).
             * Root elements are nodes, so this method returns false;
             * @return false
             */
            public boolean isLeaf()
            {
                return false;
            }
            
            /**
             * Returns the index of the Element corresponding to the given offset, or 0
             * if there is no corresponding Element.
             * @param aOffset the offset to inspect
             * @return the index of the Element corresponding to the offset
             */
            public int getElementIndex(final int aOffset)
            {
                final int recordIndex = getRecordIndex(aOffset);
                if (recordIndex < 0) {
                    return 0;
                }
                // Converts the slot index to a child index counted from the oldest record.
                if (recordIndex >= iFirstRecordIndex) {
                    return recordIndex - iFirstRecordIndex;
                } else {
                    return recordIndex + iRecords.length - iFirstRecordIndex;
                }
            }
            
            /**
             * Returns the Record at the given index.
             * @param aIndex the index
             * @return the Record at the index
             */
            public Element getElement(final int aIndex)
            {
                if (iRecordCount == 0) {
                    return iEmptyElement;
                }
                
                int max = iFirstRecordIndex + aIndex;
                if (max >= iRecords.length) {
                    max -= iRecords.length;
                }
                return iElements[max];
            }
        }
        
        /**
         * A wrapper class to permit Records to become Elements of a Document.
         */
        private class RecordElement implements Element
        {
            /** The index of the Record in the Record storage. */
            int iRecordIndex;
            
            /**
             * Creates a new instance with the given index.
             * @param aIndex the index of the Record
             */
            RecordElement(final int aIndex)
            {
                // iRecordIndex is a slot index. remove, removeRecent and clear(int) update it when
                // records move.
                iRecordIndex = aIndex;
            }
        
            /**
             * Returns the Document that this Element is a part of.
             * @return the Document that this Element is a part of
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the parent Element of this Record, the RootElement.
             * @return the RootElement
             */
            public Element getParentElement()
            {
                return iRootElement;
            }
            
            /**
             * Returns the name of this RecordElement, which is always "section"
             * @return "section"
             */
            public String getName()
            {
                return "section";
            }
            
            /**
             * Returns whether this Element is a leaf (true) or not (false).
             * RecordElements have one or more leaf line children, so this
             * method returns false.
             * @return false
             */
            public boolean isLeaf()
            {
                return false;
            }
            
            /**
             * Returns the offset within the containing Document of the first
             * character of this Record, relative to the offset of the first
             * character of the Record at the beginning of the Document.
             * @return the starting offset of this Record
             */
            public int getStartOffset()
            {
                return (int) (iRecordStarts[iRecordIndex] -
                    iRecordStarts[iFirstRecordIndex]);
            }
            
            /**
             * Returns the offset within the containing Document of the end
             * of this Record, relative to the offset of the first
             * character of the Record at the beginning of the Document.
             * @return the ending offset of this Record
             */
            public int getEndOffset()
            {
                return getStartOffset() + iRecords[iRecordIndex].iLength;
            }
            
            /**
             * Returns the attributes for this Record, which will not matter
             * since no text is rendered with these Elements.
             * @return default attributes
             */
            public AttributeSet getAttributes()
            {
                return iStyleContext.getStyle(StyleContext.DEFAULT_STYLE);
            }
            
            /**
             * Returns the index of the line Element which contains a specified
             * offset within the Record.
             * @param aOffset the offset within the Record
             * @return the index of the line Element
             */
            public int getElementIndex(final int aOffset)
            {
                final Record record = iRecords[iRecordIndex];
                final int lineCount = record.getLineCount();
                if (lineCount <= 1) {
                    return 0;
                }
                
                final int offset = aOffset - getStartOffset();
                int line = 0;
                // The '\n' at a line end belongs to that line. The last line takes everything
                // after the previous end.
                while (line < lineCount - 1 &&
                    offset > record.getLineEnd(line))
                {
                    line ++;
                }
                return line;
            }
            
            /**
             * Returns the number of child line Elements in this RecordElement.
             * @return the number of child line Elements
             */
            public int getElementCount()
            {
                return iRecords[iRecordIndex].getLineCount();
            }
            
            /**
             * Returns the line Element at the given index.
             * @param aIndex the index of the line Element to return
             * @return the line Element
             */
            public Element getElement(final int aIndex)
            {
                return new LineElement(this, aIndex);
            }
            
            /**
             * Returns the Record corresponding to this RecordElement.
             * @return the Record
             */
            private Record getRecord()
            {
                return iRecords[iRecordIndex];
            }
        }
        
        /**
         * An Element representation of one line in a Record.
         */
        private class LineElement implements Element
        {
            private RecordElement iParent;
            private int iLineIndex;
            
            /**
             * Creates a new instance with the given values.
             * @param aParent the parent RecordElement of this LineElement
             * @param aLineIndex the line index, beginning with zero
             */
            LineElement(final RecordElement aParent, final int aLineIndex)
            {
                iParent = aParent;
                iLineIndex = aLineIndex;
            }
            
            /**
             * Returns the Document which contains this LineElement.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the parent RecordElement of this LineElement.
             * @return the RecordElement
             */
            public Element getParentElement()
            {
                return iParent;
            }
            
            /**
             * Returns the name of this Element, "paragraph".
             * @return "paragraph"
             */
            public String getName()
            {
                return "paragraph";
            }
            
            /**
             * Returns whether this Element is a leaf (true) or not (false).
             * LineElements have one or more leaf children,
             * so this method returns false.
             * @return false
             */
            public boolean isLeaf()
            {
                return false;
            }
            
            /**
             * Returns the offset of the first character of this LineElement,
             * relative to the total Document length.
             * @return the starting offset of this LineElement
             */
            public int getStartOffset()
            {
                // Line i starts just after the '\n' of line i - 1.
                final int start =
                    (iLineIndex == 0) ?
                    0 : iParent.getRecord().getLineEnd(iLineIndex - 1) + 1;
                return iParent.getStartOffset() + start;
            }
            
            /**
             * Returns the offset of the end of this LineElement,
             * relative to the total Document length.
             * @return the ending offset of this LineElement
             */
            public int getEndOffset()
            {
                final Record record = iParent.getRecord();
                // The last line ends at the record's end. Every other line ends just past its
                // '\n'.
                final int end =
                    (iLineIndex >= record.getLineCount() - 1) ?
                    record.iLength : record.getLineEnd(iLineIndex) + 1;
                return iParent.getStartOffset() + end;
            }
            
            /**
             * Returns the attributes for this LineElement.
             * @return the attributes for this LineElement
             */
            public AttributeSet getAttributes()
            {
                final int recordIndex = iParent.iRecordIndex;
                final boolean toggle = iToggleSet.get(recordIndex);
                
                // Every line carries the toggle of its record's block.
                AttributeSet a =
                    fToggleAttributes[toggle ? 1 : 0];
                
                if (iLineIndex == 0) {
                    //Prompt, if any:
                    
                    final Record record = iRecords[recordIndex];
                    int source = record.getSource();
                    // When the record before this one in the document has the same source, the
                    // source is negated. The per-source attributes below therefore go only to the
                    // first record of a run.
                    if (iRecordCount > 1 && recordIndex != iFirstRecordIndex) {
                        int previousIndex = recordIndex - 1;
                        if (previousIndex < 0) {
                            previousIndex = iRecords.length - 1;
                        }
                        
                        if (source == iRecords[previousIndex].getSource()) {
                            source = -source;
                        }
                    }
                    
                    // The first line of a command carries its prompt and source 0 instead of
                    // toggle attributes.
                    if (record instanceof CommandRecord) {
                        SimpleAttributeSet sa =
                            new SimpleAttributeSet();
                        sa.addAttribute(PROMPT_ATTRIBUTE,
                            ((CommandRecord) record).getPromptString());
                        sa.addAttribute(SOURCE_ATTRIBUTE, new Integer(0));
                        a = sa;
                    } else if (source > 0) {
                        a = fOutputAttributes[toggle ? 1 : 0][source];
                    }
                }
                return a;
            }
            
            /**
             * Returns the element corresponding to the offset.
             * @param aOffset the character offset
             * @return the element
             */
            public int getElementIndex(final int aOffset)
            {
                final TextStyleInfo style = iParent.getRecord().getLineStyleInfo(iLineIndex);
                if (style == null) {
                    return 0;
                }
                    
                final int offset = aOffset - getStartOffset();
                int index = 0;
                while (index < style.getAttributesCount() &&
                    offset >= (style.getAttributesStart(index) +
                    style.getAttributesLength(index)))
                {
                    index ++;
                }
                return index;
            }
            
            /**
             * Returns the number of leaf 'attribute range' children of this LineElement.
             * @return the number of leaf children
             */
            public int getElementCount()
            {
                final Record record = iParent.getRecord();
                final TextStyleInfo style = record.getLineStyleInfo(iLineIndex);
                if (style == null) {
                    return 1;
                }
                
                final int count = style.getAttributesCount();
                final int last = style.getAttributesStart(count - 1) +
                    style.getAttributesLength(count - 1);
                // An extra unstyled leaf covers any text after the last styled range.
                return (record.iLength > last) ?
                    style.getAttributesCount() + 1 :
                    style.getAttributesCount();
            }
            
            /**
             * Returns the child element at the given index.
             * @param aIndex the element index
             * @return the child element
             */
            public Element getElement(final int aIndex)
            {
                final Record record = iParent.getRecord();
                final TextStyleInfo style = record.getLineStyleInfo(iLineIndex);
                if (style == null) {
                    final int length = getEndOffset() - getStartOffset();
                    return new LeafElement(this, 0, length, null, -1);
                }
                
                int start;
                int length;
                
                if (aIndex < style.getAttributesCount()) {
                    start = style.getAttributesStart(aIndex);
                    length = style.getAttributesLength(aIndex);
                } else {
                    start = style.getAttributesStart(aIndex - 1) +
                        style.getAttributesLength(aIndex - 1);
                    length = record.iLength - start;
                }
                
                return new LeafElement(this, start, length, style, aIndex);
            }
        }
        
        /**
         * An Element representation of an empty Document.
         */
        private class EmptyElement implements Element
        {
            /**
             * Returns the Document which contains this EmptyElement.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the parent of this EmptyElement, the RootElement.
             * @return the RootElement
             */
            public Element getParentElement()
            {
                return iRootElement;
            }
            
            /**
             * Returns the name of this Element, "paragraph".
             * @return "paragraph"
             */
            public String getName()
            {
                return "paragraph";
            }
            
            /**
             * Returns the offset of the first character of this EmptyElement,
             * relative to the total Document length.
             * @return zero
             */
            public int getStartOffset()
            {
                return 0;
            }
            
            /**
             * Returns the offset of the last character of this EmptyElement,
             * relative to the total Document length.
             * @return 1
             */
            public int getEndOffset()
            {
                // Spans one char, although an empty document has length 0.
                return 1;
            }
            
            /**
             * Returns the index of the child Element which contains a specified
             * offset.
             * @param aOffset the offset
             * @return zero
             */
            public int getElementIndex(final int aOffset)
            {
                return 0;
            }
            
            /**
             * Returns the number of child leaf Elements in this EmptyElement.
             * @return the number of child line Elements
             */
            public int getElementCount()
            {
                return 1;
            }
            
            /**
             * Returns whether this Element is a leaf (true) or not (false).
             * EmptyElements have one leaf line child,
             * so this method returns false.
             * @return false
             */
            public boolean isLeaf()
            {
                return false;
            }
            
            /**
             * Returns the leaf line Element at the given index.
             * @param aIndex the index of the line Element to return
             * @return the line Element
             */
            public Element getElement(int aIndex)
            {
                return new LeafElement(this, 0, 1, null, -1);
            }
            
            /**
             * Returns the attributes for this EmptyElement.
             * @return the attributes for this EmptyElement
             */
            public AttributeSet getAttributes()
            {
                final SimpleAttributeSet a = new SimpleAttributeSet();
                a.addAttribute(SOURCE_ATTRIBUTE, new Integer(Integer.MAX_VALUE));
                return a;
            }
        }
        
        /**
         * An Element representation of a group of consecutive attributes of one
         * line in a Record.
         */
        private class LeafElement implements Element
        {
            private Element iParent;
            private int iOffset;
            private int iLength;
            private TextStyleInfo iStyleInfo;
            private int iStyleIndex;
            
            /**
             * Creates a new instance with the given values.
             * @param aParent the parent Element of this LeafElement
             * @param aOffset the offset, relative to the beginning of the line
             * @param aLength the length of this Element
             * @param aStyleInfo the style info for this element, or null if none
             * @param aStyleIndex the index of this element, within the style info,
             * or -1 if no style info
             */
            LeafElement(final Element aParent, final int aOffset, final int aLength,
                final TextStyleInfo aStyleInfo, final int aStyleIndex)
            {
                iParent = aParent;
                iOffset = aOffset;
                iLength = aLength;
                iStyleInfo = aStyleInfo;
                iStyleIndex = aStyleIndex;
            }
            
            /**
             * Returns the Document which contains this LeafElement.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the parent Element of this LeafElement.
             * @return the parent Element
             */
            public Element getParentElement()
            {
                return iParent;
            }
            
            /**
             * Returns the name of this Element, "content".
             * @return "content"
             */
            public String getName()
            {
                return "content";
            }
            
            /**
             * Returns whether this Element is a leaf (true) or not (false).
             * LeafElements never have children, so this method returns true.
             * @return true
             */
            public boolean isLeaf()
            {
                return true;
            }
            
            /**
             * Returns the offset of the first character of this LeafElement,
             * relative to the total Document length.
             * @return the starting offset of this LeafElement
             */
            public int getStartOffset()
            {
                return iParent.getStartOffset() + iOffset;
            }
            
            /**
             * Returns the offset of the end of this LeafElement,
             * relative to the total Document length.
             * @return the ending offset of this LeafElement
             */
            public int getEndOffset()
            {
                return getStartOffset() + iLength;
            }
            
            /**
             * Returns the style attributes for this LeafElement, resolving to the
             * default style, or the default style if there are none.
             * @return the attributes
             */
            public AttributeSet getAttributes()
            {
                final Style s = getStyle(StyleContext.DEFAULT_STYLE);
                if (iStyleInfo != null &&
                    iStyleIndex < iStyleInfo.getAttributesCount())
                {
                    // The style info's own attribute set is given the default style as its resolve
                    // parent, so attributes it lacks fall back to the document default. This
                    // changes that attribute set in place.
                    final AttributeSet a = iStyleInfo.getAttributes(iStyleIndex);
                    if (a instanceof MutableAttributeSet) {
                        ((MutableAttributeSet) a).setResolveParent(s);
                    }
                    if (a != null) {
                        return a;
                    }
                }
                
                return s;
            }
            
            /**
             * Returns -1.
             * @param aOffset
             * @return -1
             */
            public int getElementIndex(final int aOffset)
            {
                return -1;
            }
            
            /**
             * Returns zero (leaf).
             * @return zero
             */
            public int getElementCount()
            {
                return 0;
            }
            
            /**
             * Returns null
             * @param aIndex the index
             * @return null
             */
            public Element getElement(final int aIndex)
            {
                return null;
            }
        }
        
        /**
         * A custom implementation of DocumentEvents for the Records in this Document.
         */
        private class RecordEvent implements DocumentEvent
        {
            private EventType iType;
            private Record iRecord;
            private int iOffset;
            private RecordChange iChange;
            
            /**
             * Creates a new instance with the given values.
             * @param aType the EventType of this instance
             * @param aRecordIndex the index of the Record which changed
             */
            RecordEvent(final EventType aType, final int aRecordIndex)
            {
                // Record, offset and element change are captured here, so the event must be built
                // before slots move or change.
                iType = aType;
                iRecord = iRecords[aRecordIndex];
                iOffset = (int) (iRecordStarts[aRecordIndex] - iRecordStarts[iFirstRecordIndex]);
                iChange = new RecordChange(aType, aRecordIndex);
            }
            
            /**
             * Returns the Document corresponding to this change.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the length of the change (the length of the Record
             * that this event represents.
             * @return the length of the change
             */
            public int getLength()
            {
                return iRecord.iLength;
            }
            
            /**
             * Returns the offset of the change (the offset of the Record
             * that this event represents.
             * @return the offset of the change
             */
            public int getOffset()
            {
                return iOffset;
            }

            /**
             * Returns the type of change (insert text, remove text, etc.)
             * of this event.
             * @return the type of change
             */
            public EventType getType()
            {
                return iType;
            }

            /**
             * Returns the ElementChange corresponding to this element if that
             * element was changed, or null if there's no corresponding change.
             * The returned ElementChange encapsulates the added, removed, and
             * index of a particular Element.
             * @param aElement the element
             * @return the corresponding element change
             */
            public ElementChange getChange(final Element aElement)
            {
                return (aElement != iRootElement) ? null : iChange;
            }
        }
        
        /**
         * An ElementChange for a single Record of this Document.
         */
        private class RecordChange implements ElementChange
        {
            private int iChildIndex;
            private Element[] iAdded = new Element[0];
            private Element[] iRemoved = new Element[0];
            
            /**
             * Creates a new RecordChange for the Record at the given index.
             * @param aType the EventType of the change
             * @param aRecordIndex the index of the Record
             */
            RecordChange(final EventType aType, int aRecordIndex)
            {
                // The child index counts from the oldest record. Example: with 5,000 slots and
                // first index 4,998, slot 1 gives 3.
                iChildIndex = aRecordIndex - iFirstRecordIndex;
                if (iChildIndex < 0) {
                    iChildIndex += iRecords.length;
                }
                
                if (aType == EventType.INSERT) {
                    iAdded = new Element[] {iElements[aRecordIndex]};
                    // Inserting the only record replaces the EmptyElement the root showed before.
                    if (iRecordCount == 1) {
                        iRemoved = new Element[] {iEmptyElement};
                    }
                } else if (aType == EventType.REMOVE) {
                    iRemoved = new Element[] {iElements[aRecordIndex]};
                }
            }

            public Element[] getChildrenAdded()
            {
                return iAdded;
            }

            public Element[] getChildrenRemoved()
            {
                return iRemoved;
            }

            public Element getElement()
            {
                return iRootElement;
            }

            public int getIndex()
            {
                return iChildIndex;
            }
        }
        
        /**
         * A custom implementation of DocumentEvents for the RootElement of
         * this Document.
         */
        private class RootEvent implements DocumentEvent
        {
            private EventType iType;
            private ElementChange iChange;
            
            /**
             * Creates a new DocumentEvent with the given type.
             * @param aType the EventType of this instance
             */
            RootEvent(final EventType aType)
            {
                iType = aType;
                if (aType == EventType.REMOVE) {
                    iChange = new RootRemoveAllChange();
                }
            }
            
            /**
             * Returns the Document corresponding to this change.
             * @return the Document
             */
            public Document getDocument()
            {
                return OutputDocument.this;
            }
            
            /**
             * Returns the length of the change, the total Document length.
             * @return the length of the change
             */
            public int getLength()
            {
                return OutputDocument.this.getLength();
            }
            
            /**
             * Returns the offset of this event, returns 0.
             * @return 0
             */
            public int getOffset()
            {
                return 0;
            }
            
            /**
             * Returns the type of change (insert text, remove text, etc.)
             * of this event.
             * @return the type of change
             */
            public EventType getType()
            {
                return iType;
            }
            
            /**
             * Returns the ElementChange corresponding to this element if that
             * element was changed, or null if there's no corresponding change.
             * The returned ElementChange encapsulates the added, removed, and
             * index of a particular Element.
             * @param aElement the element
             * @return the corresponding element change
             */
            public ElementChange getChange(final Element aElement)
            {
                return (aElement != iRootElement) ? null : iChange;
            }
        }
        
        /**
         * A custom implementation of ElementChange for the RootEvent used
         * on this Document.
         */
        private class RootRemoveAllChange implements ElementChange
        {
            private Element[] iAdded;
            private Element[] iRemoved;
            
            /**
             * Creates a new descriptor for representing the removal of all
             * Records from this document.
             */
            RootRemoveAllChange()
            {
                // Lists every current element as removed and the EmptyElement as added, at index
                // 0.
                final int c = iRecordCount;
                iAdded = new Element[] {
                    iEmptyElement
                };
                iRemoved = new Element[c];
                int i = iFirstRecordIndex;
                for (int j = 0; j < iRecordCount; j ++) {
                    iRemoved[j] = iElements[i];
                    i ++;
                    if (i >= iRecords.length) {
                        i = 0;
                    }
                }
            }

            public Element[] getChildrenAdded()
            {
                return iAdded;
            }

            public Element[] getChildrenRemoved()
            {
                return iRemoved;
            }

            public Element getElement()
            {
                return iRootElement;
            }

            public int getIndex()
            {
                return 0;
            }
        }
    }
    
    /**
     * A table model for the command table.
     */
    class CommandTableModel extends AbstractTableModel
    {
        List<Deletion> iUndoStack = new ArrayList<Deletion>();

        public int getRowCount()
        {
            return fCommandCount;
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            int index = fFirstCommandIndex + aRow;
            if (index >= fCommandRecords.length) {
                index -= fCommandRecords.length;
            }
            final CommandRecord r = fCommandRecords[index];

            // Column 0 shows -1 for a command that caused an error, otherwise its repeat count.
            if (aColumn == 0) {
                //Column 0: repeat count
                return (r.iCausedError) ? -1 : r.iRepeatCount;
            } else if (aColumn == 1) {
                //Column 1: prompt
                return r.getPromptString();
            } else if (aColumn == 2) {
                //Column 2: command
                return r;
            }

            return null;
        }

        private void added(final int aIndex)
        {
            // Adding a row discards every pending undo entry.
            iUndoStack.clear();
            fireTableRowsInserted(aIndex, aIndex);
        }

        private void removed(final int aIndex)
        {
            fireTableRowsDeleted(aIndex, aIndex);
        }

        private void changed(final int aIndex)
        {
            fireTableRowsUpdated(aIndex, aIndex);
        }

        void delete(final int[] aRows)
        {
            // aRows must be ascending and free of duplicates. The loop below matches them in order
            // against the rows it passes.
            if (aRows == null || aRows.length == 0) {
                return;
            }
            
            // The undo entry is pushed before rows are removed. It holds the original row numbers
            // and the removed records in the same order.
            final Deletion a = new Deletion();
            a.iDeletedRows = aRows;
            a.iDeletedRecords = new CommandRecord[aRows.length];
            iUndoStack.add(a);
            
            int destIndex = fFirstCommandIndex + aRows[0];
            if (destIndex >= fCommandRecords.length) {
                destIndex -= fCommandRecords.length;
            }
            int srcIndex = destIndex + 1;
            if (srcIndex == fCommandRecords.length) {
                srcIndex = 0;
            }

            final boolean notFull = fCommandCount < fCommandRecords.length;
            int count = 0;
            // end is the slot just before fFirstCommandIndex, or fFirstCommandIndex itself when the
            // ring is full. The loop moves every later slot down past the deleted rows until it
            // reaches end.
            int end = notFull ?
                fFirstCommandIndex + fCommandRecords.length - 1 :
                fFirstCommandIndex;
            if (end >= fCommandRecords.length) {
                end -= fCommandRecords.length;
            } else if (end < 0) {
                end += fCommandRecords.length;
            }

            a.iDeletedRecords[count] = fCommandRecords[destIndex];
            removed(aRows[0]);

            int source = aRows[0] + 1;
            count ++;
            // source is the original row number of srcIndex. A deleted row is skipped; any other
            // slot moves down to destIndex.
            while (srcIndex != end) {
                if (count < aRows.length && aRows[count] == source) {
                    //Skip index when deleting:
                    a.iDeletedRecords[count] = fCommandRecords[srcIndex];
                    removed(aRows[count]);
                    count ++;
                    source ++;
                    srcIndex ++;
                    if (srcIndex == fCommandRecords.length) {
                        srcIndex = 0;
                    }
                } else {
                    fCommandRecords[destIndex] = fCommandRecords[srcIndex];
                    source ++;
                    destIndex ++;
                    if (destIndex == fCommandRecords.length) {
                        destIndex = 0;
                    }
                    srcIndex ++;
                    if (srcIndex == fCommandRecords.length) {
                        srcIndex = 0;
                    }
                }
            }
            fCommandCount -= aRows.length;
        }

        boolean anythingToUndo()
        {
            return (iUndoStack.size() > 0);
        }

        void undoLastDeletion()
        {
            // Call only when anythingToUndo is true; an empty stack throws.
            final Deletion a = iUndoStack.remove(iUndoStack.size() - 1);
            final int c = a.iDeletedRows.length;
            
            // Rebuilds from the new last slot downward. Deleted records go back at their original
            // rows, and the records between them move up by the number of deleted rows still to
            // reinsert. Example: A B C D E with rows 1 and 3 deleted leaves A C E; walking rows 4
            // down to 1 places E, D (restored), C, then B (restored).
            int destIndex = fFirstCommandIndex + fCommandCount + c - 1;
            if (destIndex >= fCommandRecords.length) {
                destIndex -= fCommandRecords.length;
            }
            int srcIndex = destIndex - c;
            if (srcIndex < 0) {
                srcIndex += fCommandRecords.length;
            }
            int source = fCommandCount + c - 1;
            int count = c - 1;
            
            while (count >= 0) {
                if (a.iDeletedRows[count] == source) {
                    //Insert deleted record:
                    fCommandRecords[destIndex] = a.iDeletedRecords[count];
                    source --;
                    count --;
                    destIndex --;
                    if (destIndex < 0) {
                        destIndex = fCommandRecords.length - 1;
                    }
                } else {
                    fCommandRecords[destIndex] = fCommandRecords[srcIndex];
                    source --;
                    destIndex --;
                    if (destIndex < 0) {
                        destIndex = fCommandRecords.length - 1;
                    }
                    srcIndex --;
                    if (srcIndex < 0) {
                        srcIndex = fCommandRecords.length - 1;
                    }
                }
            }

            // Insert events are sent after the count is restored, in the order of the stored rows.
            fCommandCount += c;
            for (int i = 0; i < c; i ++) {
                final int index = a.iDeletedRows[i];
                fireTableRowsInserted(index, index);
            }
        }
    }
    
    /**
     * A struct to hold deleted records for undoable delete operations.
     */
    private static class Deletion
    {
        int[] iDeletedRows;
        CommandRecord[] iDeletedRecords;
    }
    
    /**
     * A class for saving commands to file in a separate thread.
     */
    class CommandSaver implements Runnable
    {
        public void run()
        {
            // Appends each queued command to the history file. The file is opened once per burst
            // and closed, with the Session and History end tags, as soon as the queue is empty.
            // The file is therefore complete between bursts.
            boolean terminated = false;
            boolean error = false; //whether an error occured
            RandomAccessFile f = null;
            DocumentBuilder builder = null;
            Transformer transformer = null;
            
            while (!terminated) {
                try {
                    //Retrieve the next CommandRecord to save:
                    final CommandRecord record = fSaveQueue.take();
                    // Identity check against the sentinel offered by saveCommands.
                    if (record == NULL_COMMAND_RECORD) {
                        //Terminating request detected:
                        terminated = true;
                        continue;
                    }
                    
                    //Get the appropriate file:
                    final File commandFile = getCommandFile();
                    
                    if (f == null) {
                        //No file open: create writing streams:
                        final boolean alreadyExists = commandFile.exists();
                        // alreadyExists is read before this call, which creates a missing file.
                        f = new RandomAccessFile(commandFile, "rw");
                        
                        //Create DOM/XML conversion tools:
                        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        transformer = TransformerFactory.newInstance().newTransformer();
                        transformer.setOutputProperty("method", "xml");
                        transformer.setOutputProperty("indent", "yes");
                        transformer.setOutputProperty("omit-xml-declaration", "yes");
                        transformer.setOutputProperty("encoding", "utf-8");
                        
                        // A new file gets the XML, History and Session headers. An existing file
                        // is entered by seeking back over its two end tags and their newlines, 10
                        // + 10 + 2 = 22 chars; the next command overwrites them.
                        if (!alreadyExists) {
                            //Write necessary header items for command file contents:
                            f.writeBytes(XML_HEADER);
                            f.write('\n');
                            f.writeBytes(XML_HISTORY_HEADER);
                            f.write('\n');
                            f.writeBytes(XML_SESSION_HEADER);
                            f.write('\n');
                        } else {
                            //Go back over the XML terminators to prepare for adding
                            //new commands to this file:
                            f.seek(f.length() -
                                (XML_SESSION_TERMINATOR.length() +
                                XML_HISTORY_TERMINATOR.length() + 2));
                        }
                    }
                
                    //Write the command as an XML element:
                    final org.w3c.dom.Document document = builder.newDocument();
                    document.appendChild(record.toXML(document));
                    final StringWriter w = new StringWriter();
                    transformer.transform(XMLUtils.transformSourceFactory(document),
                        XMLUtils.transformResultFactory(w));
                    
                    //Trim surrounding whitespace from the transformed element:
                    f.write(w.getBuffer().toString().trim().getBytes("UTF-8"));
                    f.write('\n');
                } catch (Exception e) {
                    System.out.println("An error was encountered while saving a" +
                        " command to the PMode history");
                    e.printStackTrace();
                    // After an error the end tags are not written and the thread stops. Later
                    // commands stay in fSaveQueue.
                    error = true;
                    terminated = true;
                } finally {
                    // Closes when stopping or when nothing else is queued. A command arriving
                    // later reopens the file and seeks back over the end tags.
                    if (f != null && (terminated || fSaveQueue.peek() == null)) {
                        try {
                            if (!error) {
                                f.writeBytes(XML_SESSION_TERMINATOR);
                                f.write('\n');
                                f.writeBytes(XML_HISTORY_TERMINATOR);
                                f.write('\n');
                            }
                            f.close();
                        } catch (IOException ie) {
                            //Ignore exception
                        }
                        
                        f = null;
                        builder = null;
                        transformer = null;
                    }
                }
            }
        }
    }
}
