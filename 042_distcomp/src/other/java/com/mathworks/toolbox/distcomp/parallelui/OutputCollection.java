/*
 * Keeps command echoes and the text printed by numbered output sources in one shared store, and
 * shows that store through read-only Swing StyledDocument views and a command-history table model.
 * Each source writes into its own slice of one CharBuffer, used as a ring; the records describing
 * those slices go through a queue to OutputEvent. OutputEvent runs on the event dispatch thread,
 * frees old records to keep headroom ahead of the write point, and hands each record to every
 * document that shows its source. Commands go both into the session record list and into a fixed
 * ring of CommandRecords, which backs the table. The CommandSaver thread appends them to an XML
 * history file, saveCommands rewrites that file, and recallCommands reloads it. Producer threads
 * block in addOutput until the dispatch thread drains the queue, and per-source discard flags,
 * cleared again by a timer, drop output after an interrupt.
 */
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
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

/**
 * Sources are numbered 1 to the source count given at construction. Every per-source array is
 * sized one larger so it can be indexed by that number directly, and slot 0 is never filled.
 * Records whose getSource returns 0 are commands rather than output.
 */
public class OutputCollection {

    //
    // Output storage fields
    //

    private final int fSourceCount;
    /**
     * Each source number maps to a buffer that views its own equal slice of one CharBuffer. The
     * write side and the read side share characters but keep separate positions.
     */
    private final OutputBuffer[] fOutputBuffers;

    /**
     * Holds records built by producer threads until OutputEvent.run drains them on the dispatch
     * thread. Every offer and every poll is made while holding the fOutputEvent monitor.
     */
    private final Queue<OutputRecord> fOutputQueue = new ConcurrentLinkedQueue<>();
    /**
     * Serves as the Runnable posted to the event queue and also as the monitor that producers wait
     * on. The discard-flag re-checks and the queue/pending updates all happen under this monitor.
     */
    private final OutputEvent fOutputEvent = new OutputEvent();
    /**
     * Plays two roles. It is the largest chunk addOutput accepts in one call, and it is the free
     * space OutputEvent keeps clear past the newest record by dropping old records.
     */
    private int fOutputHeadroom;

    // Interruption machinery
    private AtomicBoolean[] fDiscardOutput;
    /**
     * Single-shot timer that clears every source's discard flag five seconds after the most recent
     * interruptOutput. Each new interrupt replaces it.
     */
    private Timer fOutputResumeTimer;
    
    //
    // Document storage fields
    //
    
    private final LinkedList<Record> fSessionRecords = new LinkedList<Record>(); // Top level of storage tree
    /**
     * Ring of retained commands in execution order, which also backs the history table. Logical
     * row r lives at slot (fFirstCommandIndex + r) modulo the array length.
     */
    private final CommandRecord[] fCommandRecords;
    /**
     * Slot that holds the oldest retained command, meaning row 0 of the table.
     */
    private int fFirstCommandIndex;
    /**
     * Number of occupied ring slots. It never exceeds fCommandRecords.length.
     */
    private int fCommandCount;
    /**
     * Every document created by createDocument and not yet destroyed. Each of these receives the
     * records that match its source set.
     */
    private final List<OutputDocument> fDocuments = new ArrayList<OutputDocument>();

    //
    // GUI-related fields
    //
    
    private CommandTableModel fTableModel;
    /**
     * Indexed first by toggle state (0 plain, 1 toggled) and then by source number.
     * LineElement.getAttributes returns these sets for the first line of a run of records from one
     * source.
     */
    private AttributeSet[][] fOutputAttributes;
    // For toggling the color scheme
    private AttributeSet[] fToggleAttributes = new AttributeSet[2];

    //
    // Command history saving
    //
    
    // For saving commands in a background thread
    private Thread fSaveThread;
    /**
     * Commands waiting for the CommandSaver thread. take blocks that thread until a command or the
     * shutdown sentinel arrives.
     */
    private final BlockingQueue<CommandRecord> fSaveQueue = new LinkedBlockingQueue<CommandRecord>();
    /**
     * Shutdown sentinel for fSaveQueue. CommandSaver checks for it by identity, never by content.
     */
    private final CommandRecord NULL_COMMAND_RECORD = new CommandRecord();
    
    //
    // Capacity parameters
    //
    
    public static final int DEFAULT_OUTPUT_CHAR_CAPACITY = 1_000_000;
    /**
     * Raises the default total when there are many sources. For example, 30 sources give
     * max(1,000,000, 30 * 50,000) = 1,500,000 characters.
     */
    public static final int MINIMUM_CHAR_CAPACITY_PER_SOURCE = 50_000;
    
    /**
     * Default size of the command ring when the constructor is given a negative capacity.
     */
    public static final int DEFAULT_COMMAND_RECORD_CAPACITY = 10_000;

    /**
     * Default number of record slots in each OutputDocument ring.
     */
    public static final int DEFAULT_DOCUMENT_RECORD_CAPACITY = 5_000;
    /**
     * Line limit for a document. OutputDocument.add drops its oldest records until the new
     * record's lines fit under this limit.
     */
    public static final int DEFAULT_DOCUMENT_LINE_CAPACITY = 10_000;
    
    /**
     * Lower bound for the derived headroom. It does not apply to an explicit non-negative headroom
     * argument.
     */
    public static final int MINIMUM_OUTPUT_HEADROOM = 10_000;
    
    /**
     * How many of the newest commands getRecentCommandMatch compares when it looks for a character
     * array to share.
     */
    public static final int COMMAND_REUSE_SEARCH_LIMIT = 100;

    //
    // Constants
    //
    
    private static final String COMMAND_FILE_NAME = "PModeHistory.xml";
    /**
     * The history file carries these header and terminator tags each on its own line.
     * recallCommands tests each line with startsWith, and CommandSaver backs up over the two
     * trailing terminators by their exact byte length.
     */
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

    // Used to record source as a keyed attribute
    public static final String SOURCE_ATTRIBUTE = "Source Attribute"; 
    // Used to toggle the appearance when concatenating output
    public static final String TOGGLE_ATTRIBUTE = "Toggle Attribute"; 
    // Used to record prompt string as a keyed attribute
    public static final String PROMPT_ATTRIBUTE = "Prompt Attribute"; 

    
    ///////////////////////////// Construction /////////////////////////////
    
    public OutputCollection(int aSourceCount) {
            // A value of -1 means "use the default" for the character capacity, the headroom and
            // the command ring size.
            this(aSourceCount, -1, -1, -1);
    }

    /**
     * The division by aSourceCount below means a source count of zero throws ArithmeticException
     * before any field beyond fSourceCount is set.
     */
    public OutputCollection(int aSourceCount,
                            int aCharCapacity,
                            int aOutputHeadroom,
                            int aCommandRecordCapacity) {
        //
        // Record the source count
        //
        
        fSourceCount = aSourceCount;
        
        //
        // Establish the total character capacity if necessary
        //
        
        int thisCapacity = aCharCapacity;
        // Any negative capacity selects the default. Zero is taken literally and gives every
        // source an empty slice.
        if (thisCapacity < 0)
        {
            // For example, 10 sources give max(1,000,000, 500,000) = 1,000,000, while 40 sources
            // give 2,000,000.
            thisCapacity = Math.max(DEFAULT_OUTPUT_CHAR_CAPACITY,
                                    aSourceCount * MINIMUM_CHAR_CAPACITY_PER_SOURCE);
        }
        // A single backing array is allocated for all sources, so each source's slice is a window
        // into the same array.
        CharBuffer theData = CharBuffer.allocate(thisCapacity);

        //
        // Split up the character capacity across the sources
        //
        
        fOutputBuffers = new OutputBuffer[aSourceCount + 1]; // zeroeth element is not used
        // Integer division leaves any remainder unused. For example, 1,000,000 characters across 3
        // sources gives 333,333 each, and the last character is never written.
        int chunkSize = thisCapacity / aSourceCount;
        int chunkBegin = 0;
        // On each pass the buffer's position and limit bracket one slice, and slice() turns that
        // window into a buffer whose index 0 is chunkBegin.
        for (int source = 1; source <= aSourceCount; source++)
        {
            int chunkEnd = chunkBegin + chunkSize;
            fOutputBuffers[source] = new OutputBuffer();
            // After the previous pass the limit equals the new chunkBegin, so setting the position
            // first is always within bounds, and the limit is then raised to chunkEnd.
            theData.position(chunkBegin).limit(chunkEnd);
            CharBuffer writeBuffer = theData.slice();
            fOutputBuffers[source].iWriteBuffer = writeBuffer;
            // The duplicate shares the slice's characters but has its own position. Readers such
            // as getText and OutputRecord.toString can therefore seek without moving the write
            // point.
            fOutputBuffers[source].iReadBuffer = writeBuffer.duplicate();
            chunkBegin = chunkEnd;
        }

        //
        // Establish the output headroom number if necessary
        //
        
        fOutputHeadroom = aOutputHeadroom;
        // A negative headroom is derived from the slice size. For example, 1,000,000 characters
        // across 10 sources gives 100,000 per slice and a headroom of 10,000.
        if (fOutputHeadroom < 0)
        {
            // Use 1/10 of the per-source chunk
            fOutputHeadroom = chunkSize / 10;
            // With 40 sources and 2,000,000 characters each slice holds 50,000, and one tenth of
            // that is 5,000. That is raised to 10,000 here.
            if (fOutputHeadroom < MINIMUM_OUTPUT_HEADROOM)
            {
                fOutputHeadroom = MINIMUM_OUTPUT_HEADROOM;
            }
        }

        // Flags start false, so output is accepted until interruptOutput or clearSession sets a
        // flag.
        fDiscardOutput = new AtomicBoolean[aSourceCount + 1]; // zeroeth element is not used
        for (int source = 1; source <= aSourceCount; source++)
        {
            fDiscardOutput[source] = new AtomicBoolean();
        }
        
        //
        // Establish the command record capacity if necessary
        //
        
        int thisCommandRecordCapacity = aCommandRecordCapacity;
        if (thisCommandRecordCapacity < 0)
        {
            thisCommandRecordCapacity = DEFAULT_COMMAND_RECORD_CAPACITY;
        }
        // The ring is allocated once at full size, and its slots stay null until commands are
        // added.
        fCommandRecords = new CommandRecord[thisCommandRecordCapacity];

        // Set up output attributes
        fOutputAttributes = new AttributeSet[2][];
        // Two attribute rows let adjacent runs of output from different sources alternate their
        // appearance. Each row carries the toggle state and the source number as keyed attributes.
        fOutputAttributes[0] = new AttributeSet[aSourceCount + 1];
        fOutputAttributes[1] = new AttributeSet[aSourceCount + 1];
        
        for (int source = 1; source <= aSourceCount; source++) {
            SimpleAttributeSet plainAttributes = new SimpleAttributeSet();
            plainAttributes.addAttribute(TOGGLE_ATTRIBUTE, Boolean.FALSE);
            // The source number is stored as a boxed Integer under SOURCE_ATTRIBUTE so renderers
            // can tell which source a line came from.
            plainAttributes.addAttribute(SOURCE_ATTRIBUTE, new Integer(source));
            fOutputAttributes[0][source] = plainAttributes;
            
            SimpleAttributeSet toggledAttributes = new SimpleAttributeSet();
            toggledAttributes.addAttribute(TOGGLE_ATTRIBUTE, Boolean.TRUE);
            toggledAttributes.addAttribute(SOURCE_ATTRIBUTE, new Integer(source));
            fOutputAttributes[1][source] = toggledAttributes;
        }

        // Set up toggle attributes
        SimpleAttributeSet plainToggle = new SimpleAttributeSet();
        // These toggle-only sets carry no source and are used for lines after the first in a
        // record, and for continuation records from the same source.
        plainToggle.addAttribute(TOGGLE_ATTRIBUTE, Boolean.FALSE);
        fToggleAttributes[0] = plainToggle;
        
        SimpleAttributeSet toggledToggle = new SimpleAttributeSet();
        toggledToggle.addAttribute(TOGGLE_ATTRIBUTE, Boolean.TRUE);
        fToggleAttributes[1] = toggledToggle;
    }


    ////////////////////////////// Data input events ///////////////////////////////

    public void addCommand(String aCommand,
                           String aPrompt,
                           IntSet aDestinations) {
        //
        // Reset output continuation flags to permit hyperlinks and such
        //
        
        for (int source: aDestinations) {
            // Clearing the continuation flag means the first output after a command is treated as
            // a fresh chunk and not glued onto a partial line from before. A fresh chunk takes the
            // hyperlink-scanning path.
            fOutputBuffers[source].iExpectingContinuation = false;
            // Output caused by the new command is accepted again even while an earlier interrupt's
            // resume timer is still running.
            fDiscardOutput[source].set(false);
        }
        
        //
        // Create style info for a syntax-highlighted command
        //
        
        TextStyleInfo styleInfo = new SyntaxTextStyleInfo(TextSyntax.M, aCommand);
        
        //
        // Prepend the prompt if necessary
        //
        
        char[] commandChars;
        // Stays 0 when there is no prompt, so the record's length then covers the whole array.
        int promptLength = 0;
        // For example, prompt ">> " and command "x=1" give the 7-character array ">> x=1\n". Its
        // record length is 7 - 3 = 4.
        if (aPrompt != null)
        {
            // We need to prepend the prompt to the command string
        	promptLength = aPrompt.length();
            // The extra slot holds the trailing newline written after the copies.
            commandChars = new char[aCommand.length() + promptLength + 1];
            aPrompt.getChars(0, promptLength, commandChars, 0);
            aCommand.getChars(0, aCommand.length(), commandChars, promptLength);
        }
        else
        {
            // No prompt to prepend, so keep it simple
            commandChars = new char[aCommand.length() + 1];
            aCommand.getChars(0, aCommand.length(), commandChars, 0);
        }
        
        // Every command record ends in '\n'. getCommandString depends on this when it drops the
        // last character.
        commandChars[commandChars.length - 1] = '\n'; 

        //
        // Is there a recent identical command?
        //
        
        CommandRecord repeat = getRecentCommandMatch(commandChars, COMMAND_REUSE_SEARCH_LIMIT);
        // The comparison covers prompt, command and newline, so the same command after a different
        // prompt is not shared.
        if (repeat != null)
        {
            // Re-use the character content for memory efficiency
            commandChars = repeat.iText;
            
            // If styles match, re-use the style info
            if (styleInfo.equals(repeat.iStyleInfo))
            {
                // Sharing the earlier style object saves memory. The new record otherwise keeps
                // its freshly built style.
                styleInfo = repeat.iStyleInfo; 
            }
        }
        
        // Add this command to the storage structure and documents
        addRecord(new CommandRecord(aDestinations,
                                    styleInfo,
                                    commandChars,
                                    promptLength,
                                    false));
    }

    /**
     * Only the first command carries the prompt and gets its own syntax style through addCommand.
     * Later commands become sub-regions of one style built from aSyntaxStyleSource, whose offsets
     * assume each command is followed by exactly one separator character.
     */
    public void addCommands(String[] aCommands,
                            String aSyntaxStyleSource,
                            String aPrompt,
                            IntSet aDestinations) {
        //
        // Don't attempt anything if there are no commands
        //
        
        if (aCommands.length == 0)
        {
            // An empty array adds nothing, not even a prompt line.
            return;
        }
        
        //
        // Add the first command using addCommand
        //
        
        addCommand(aCommands[0], aPrompt, aDestinations);

        // A single command has no later sub-regions to lay out.
        if (aCommands.length == 1)
        {
            // For example, {"a=1", "", "b=2"} starts the offset at 4. The empty entry is not
            // recorded but still advances the offset to 5, so "b=2" is styled from 5 for 3
            // characters.
            return;
        }
        
        //
        // Otherwise, add the remaining commands using the pre-loaded style
        // info
        //
        
        // All later commands will be sub-regions of this, syntax-highlighted, styled entity
        SyntaxTextStyleInfo syntaxStyleInfo = new SyntaxTextStyleInfo(TextSyntax.M,
                                                             aSyntaxStyleSource); 
        
        // Later commands carry no prompt
        int sharedPromptLength = 0; 
        
        // Track character offsets in the syntax-highlighted block
        int subCommandOffset = aCommands[0].length() + 1;

        // Loop over the remaining commands
        for (int command = 1; command < aCommands.length; command++) {
            // Create the subcommand char array
            if (aCommands[command].length() > 0) {
                // Create the style info for this new command
                SubRegionStyleInfo styleInfo =
                    new SubRegionStyleInfo(syntaxStyleInfo,
                                           subCommandOffset,
                                           aCommands[command].length());
                
                // Later commands are not checked against recent commands, so each gets its own
                // array.
                char[] theseCommandChars = new char[aCommands[command].length() + 1];
                aCommands[command].getChars(0, aCommands[command].length(), theseCommandChars, 0);
                // The trailing newline keeps these records in the same shape as prompted ones.
                theseCommandChars[theseCommandChars.length - 1] = '\n'; 

                // Create the command record and add it
                addRecord(new CommandRecord(aDestinations,
                                            styleInfo,
                                            theseCommandChars,
                                            sharedPromptLength,
                                            true));
            }
            
            // Advance the offset counter
            subCommandOffset += aCommands[command].length() + 1;
        }
    }

    /**
     * Output added through this overload is treated as ordinary, not error-stream, output.
     */
    public void addOutput(int             aSource,
                          char[]        aText,
                          int             aStart,
                          int           aLength) {
        // Just call the version with an extra parameter
        addOutput(aSource,
                  aText,
                  aStart,
                  aLength,
                  false);
    }

    // Re-entrant through the overflow call at the end
    public void addOutput(int             aSource,
                          char[]        aText,
                          int             aStart,
                          int           aLength,
                          boolean         aIsErrorStream) {
        // Check for sanity
        if (aLength > fOutputHeadroom)
        {
            // A chunk longer than the headroom throws, and a chunk exactly equal to it is
            // accepted. Callers must split longer text.
            throw new IllegalArgumentException("Output length = " +
                                               aLength +
                                               " must be less than " +
                                               fOutputHeadroom);
        }
        
        // Zero-length chunks return at once. The continuation logic below reads aText[aStart +
        // aLength - 1], which needs at least one character.
        if (aLength == 0)
        {
            return;
        }
        
        // Avoid post-interrupt leakage
        if (fDiscardOutput[aSource].get()) {
            // While a source is interrupted its output is dropped without being queued or stored.
            return;
        }

        // Get the output buffer structure
        OutputBuffer buffer = fOutputBuffers[aSource];
        
        // Divide into the initial part matching a pending line end and the overflow part
        int overflowStart = 0;
        // A non-zero overflow length means the tail of the chunk is sent again through a recursive
        // call at the end.
        int overflowLength = 0;
        overflowStart = aStart;
        // Working copy of the continuation state. It is set to false below when a continuation
        // cannot be kept in place.
        boolean expectingContinuation = buffer.iExpectingContinuation;
        
        // This chunk continues a line that the previous chunk left without a newline. It must fit
        // at the current write position so it can be merged with the earlier record.
        if (expectingContinuation)
        {
            // Is there room for the whole stream fragment?
            int freeSpace = fOutputBuffers[aSource].iWriteBuffer.capacity() -
                            fOutputBuffers[aSource].iWriteBuffer.position();
            
            // If the chunk does not fit before the end of the slice, it is cut at its first
            // newline when that newline fits.
            if (aLength > freeSpace)
            {
                // It won't fit
                // Is there a line end within the allowable space?
                int fragmentLength = 1;
                // The loop ends with fragmentLength equal to the index of the first '\n' plus one,
                // or aLength + 1 when there is none.
                for (int thisPosition = aStart;
                         fragmentLength <= aLength && aText[thisPosition] != '\n'; 
                         thisPosition++, fragmentLength++) {
                    // Nothing
                }
                
                // For example, "ab\ncd" with 3 free characters stops at the newline with
                // fragmentLength 3. "ab\n" is kept here, and "cd" (offset +3, length 2) becomes
                // the overflow.
                if (fragmentLength <= freeSpace)
                {
                    //
                    // Yes, there is a line end within the allowable space
                    //
                    
                    // Adjust other pointers
                    overflowStart = aStart + fragmentLength; 
                    // The overflow always starts right after the newline, so the recursive call
                    // sees the start of a new line.
                    overflowLength = aLength - fragmentLength;

                    // Adjust aLength to account for the overflow
                    aLength = fragmentLength;
                }
                else
                {
                    //
                    // No, no line end within the allowable space
                    //
                    
                    expectingContinuation = false;
                }
            }
        }
        
        // Mark any new truncation
        buffer.iExpectingContinuation = aText[aStart + aLength - 1] != '\n';
        
        // Scan the non-overflow text for backspaces
        BackspaceScanner backspaceScanner =
                new BackspaceScanner(aText, aStart, aLength);

        // Continuations and chunks whose backspaces erase earlier characters are queued unwritten
        // with their scanner. OutputEvent then merges them into earlier records and writes them on
        // the dispatch thread. Other chunks are written into the buffer here.
        if (expectingContinuation
                ||
            backspaceScanner.getNetOverwriteCount() != 0)
        {
            // Incomplete or overwriting output bypasses the hyperlink scanner

            // Create an output record and submit it to the queue and, if
            // necessary, wait until it has been processed
            OutputRecord outputRecord = new OutputRecord(aSource,
                                                         backspaceScanner);

            // Re-check the discard flag under the event lock
            synchronized(fOutputEvent)
            {
                // The flag is read again under the monitor because clearSession and interrupts act
                // while holding it, so a record checked earlier could otherwise slip in after a
                // clear.
                if (fDiscardOutput[aSource].get()) {
                    return;
                }

                // The record holds only the scanner, and OutputEvent decides later where its
                // characters go.
                fOutputQueue.offer(outputRecord);
                
                // The dispatch thread drains the queue itself. Waiting there would block the only
                // thread that can ever empty it.
                if (EventQueue.isDispatchThread())
                {
                    // Do it right now
                    fOutputEvent.run();
                }
                else
                {
                    // At most one event is posted at a time. run clears iIsPending under this
                    // monitor once the queue is empty, and any later offer then posts a new event.
                    if (!fOutputEvent.iIsPending)
                    {
                        fOutputEvent.iIsPending = true;
                        // invokeLater runs fOutputEvent on the dispatch thread, where every
                        // document update takes place.
                        EventQueue.invokeLater(fOutputEvent);
                    }

                    // The producer blocks until run empties the queue and calls notifyAll. wait
                    // gives up the monitor meanwhile so run can poll.
                    try
                    {
                        // Wait on the output event
                        fOutputEvent.wait();
                    }
                    catch(InterruptedException ex)
                    {
                            // Do nothing on someone else's interrupt
                    }
                }
            }
        }
        else
        {
            // Get any embedded backspaces out of the way
            char[] condensedText = backspaceScanner.getCondensedText();
            // The scanner removes embedded backspaces within the chunk. Offset and length here
            // describe the condensed result.
            int condenseOffset = backspaceScanner.getCondensedOffset();
            int condenseLength = backspaceScanner.getCondensedLength();

            SimpleAttributeSet theseAttributes = null;
            // Error-stream text is tagged with a color key attribute, which becomes a style below
            // when the link scanner finds none.
            if (aIsErrorStream) {
                theseAttributes = new SimpleAttributeSet();
                theseAttributes.addAttribute( SimpleTextStyleInfo.COLOR_KEY_ATTRIBUTE,
                                              "Colors_M_Errors");
            }
            
            //
            // Special default to avoid NPEs later
            //
            
            if (condenseLength == 0)
            {
                // A chunk whose backspaces cancel all its characters adds nothing.
                return;
            }
            
            // The scanner takes the condensed text and returns stripped text plus any style info
            // for links it found. That result replaces aText, aStart and aLength from here on.
            HyperLinkScanner linkInfo =
                    new HyperLinkScanner(condensedText,
                                         condenseOffset,
                                         condenseLength,
                                         theseAttributes);
            
            // Store results from hyperlink scanning
            aText = linkInfo.getStrippedText();
            aStart = linkInfo.getStrippedOffset();
            aLength = linkInfo.getStrippedLength();
            
            //
            // Special default to avoid NPEs later
            //
            
            if (aLength == 0)
            {
                // Text that is all link markup leaves nothing to store.
                return;
            }
            
            // Use the styles found by the link scanner, if any
            TextStyleInfo styleInfo = linkInfo.getStyleInfo();
            // Link styles win. Error coloring is used only when the scanner produced no style, and
            // then it covers the whole chunk.
            if ((styleInfo == null) && (theseAttributes != null)) {
                styleInfo =
                        new SimpleTextStyleInfo(aLength, theseAttributes);
            }
            
            // Create an output record and submit it to the queue and, if
            // necessary, wait until it has been processed
            OutputRecord outputRecord = null;
            
            // Repeats until the chunk fits in the source's slice. Each failed attempt lets
            // OutputEvent drop old records to make room.
            while (outputRecord == null)
            {
                // hasRoomFor can reset the write position to 0 when the chunk would pass the slice
                // end, so the position read below already reflects any wrap.
                if (buffer.hasRoomFor(aLength))
                {
                    // The record stores the write position from before the put and the relative
                    // line ends, so it can later be read back from iReadBuffer.
                    outputRecord =
                            new OutputRecord(aSource,
                                             aLength,
                                             getLineEnds(aText,
                                                         aStart,
                                                         aLength),
                                             styleInfo,
                                             buffer.iWriteBuffer.position());
                    // Writing advances the write position, and the next chunk from this source
                    // starts there.
                    buffer.iWriteBuffer.put(aText, aStart, aLength);
                }

                // Re-check the discard flag under the event lock
                synchronized(fOutputEvent)
                {
                    // Records are queued only while the source is not discarding. A record already
                    // written to the buffer is simply abandoned when the flag is set.
                    if (!fDiscardOutput[aSource].get()) {
                        if (outputRecord != null)
                        {
                            // Only a record that was actually written is queued. When there was no
                            // room this pass only prompts OutputEvent to free space.
                            fOutputQueue.offer(outputRecord);
                        }
                        
                        // On the dispatch thread, running now both delivers the record and prunes
                        // enough old records for a retry.
                        if (EventQueue.isDispatchThread())
                        {
                            // Do it right now, freeing up room for our record
                            fOutputEvent.run();
                        }
                        else
                        {
                            // Posting is skipped when an event is already pending, because that
                            // event will also drain this record.
                            if (!fOutputEvent.iIsPending)
                            {
                                fOutputEvent.iIsPending = true;
                                EventQueue.invokeLater(fOutputEvent);
                            }

                            // A producer waits only when its chunk did not fit. A queued record
                            // lets it return at once, and documents are updated later on the
                            // dispatch thread.
                            if (outputRecord == null)
                            {
                                try
                                {
                                    // Wait on the output event until our record fits
                                    fOutputEvent.wait();
                                }
                                catch(InterruptedException ex)
                                {
                                    // Do nothing on someone else's interrupt
                                }
                            }
                        }
                    } 
                    else 
                    {
                        // Interrupted while waiting for room: the chunk is dropped.
                        return;
                    }
                }
            }
        }
        
        // Process any overflow text
        if (overflowLength > 0)
        {
            // The overflow is never longer than the original chunk, so it passes the headroom
            // check, and it begins a new line because the cut was after a newline.
            addOutput(aSource,
                      aText,
                      overflowStart,
                      overflowLength,
                      aIsErrorStream);
        }
    }

    /**
     * Marks the newest command sent to aSource as having caused an error and refreshes its table
     * row. Calls from other threads are re-posted to the dispatch thread, which is the only thread
     * that touches the command ring here.
     */
    public void recordError(final int aSource) {
        // Re-posting keeps every change to the command ring and the table model on the dispatch
        // thread.
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable()
            {
                public void run() {
                    recordError(aSource);
                }
            });
            return;
        }
        
        // Avoid any nasty null pointers
        if (fCommandCount == 0)
        {
            // Without commands there is nothing to flag, and the backward walk below would index
            // an empty ring.
            return;
        }
        
        // Find the most recently executed command
        int commandIndex = fFirstCommandIndex + fCommandCount - 1; 
        // Wraps the newest slot. For example, a ring of 10,000 with first slot 9,998 and 5
        // commands gives 10,002 - 10,000 = 2.
        if (commandIndex >= fCommandRecords.length)
        {
            commandIndex -= fCommandRecords.length; 
        }
        
        // commandNumber is the 1-based row of the slot being examined, so the table row is
        // commandNumber - 1.
        int commandNumber = fCommandCount;
        // Walks back from the newest command and stops at the first one whose destinations include
        // aSource.
        while (commandNumber > 0)
        {
            // Only session header records from injectDateTimeRecord have null destinations, so the
            // search never crosses into an earlier session.
            IntSet destinations = fCommandRecords[commandIndex].iDestinations;
            if (destinations == null)
            {
                // Session header record
                break;
            }
            
            // Commands sent to other sources are skipped, and the index wraps from slot 0 to the
            // last slot.
            if (!destinations.contains(aSource))
            {
                // Go back 
                if (--commandIndex < 0)
                {
                   commandIndex = fCommandRecords.length - 1; 
                }
                commandNumber--;
                continue;
            }
            else
            {
                // We found the command which caused this output error
                fCommandRecords[commandIndex].iCausedError = true;
                
                // Notify table listeners by row
                if (fTableModel != null)
                {
                    // Only the affected row is repainted.
                    fTableModel.changed(commandNumber - 1);
                }
                
                break;
            }
        }
    }
    
    /** Resumes accepting output from the given source. */
    void outputDone(int aSource)
    {
        // Lets output from this source through again at once, without waiting for the resume
        // timer.
        fDiscardOutput[aSource].set(false);
    }

    /**
     * Empties every document, the session records, each source's buffer range and the pending
     * output queue. It then marks the current session's commands as having no output. The command
     * ring itself is kept.
     */
    void clearSession()
    {
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable()
            {
                public void run() {
                    clearSession();
                }
            });
            return;
        }
        
        // Holding the output monitor stops producers from queuing records or passing their discard
        // checks while the store is reset.
        synchronized(fOutputEvent)
        {
            // Interrupting every source drops output still on its way in for five seconds, unless
            // a new command clears a source's flag sooner.
            interruptOutput(new IntSet(1, fSourceCount));
            
            // Clear the documents
            for (OutputDocument doc : fDocuments)
            {
                // Documents are cleared first, and each sends a single remove-all event to its
                // listeners.
                doc.clear();
            }
            
            // Clear the storage structure
            fSessionRecords.clear();
            
            // Reset output buffers
            for (int source = 1; source <= fSourceCount; source++)
            {
                // The occupied range collapses to an empty range at the last read end. The write
                // position is left where it is, so new output continues from there.
                int bufferPosition = fOutputBuffers[source].iReadEnd; 
                // A scheduled OutputEvent still runs later, finds the queue empty and wakes any
                // producer that is waiting.
                fOutputBuffers[source].setOccupiedRange(bufferPosition, bufferPosition);
            }
            
            // Clear the output queue and its event handler
            fOutputQueue.clear();
            // Resetting the flag lets the next producer post a fresh event.
            fOutputEvent.iIsPending = false;
        }
        
        // Mark the commands of the current session as having no output
        if (fCommandCount > 0)
        {
            // The walk goes back from the newest command and stops at the session header or at an
            // empty slot.
            int index = fFirstCommandIndex + fCommandCount - 1;
            if (index >= fCommandRecords.length)
            {
                index -= fCommandRecords.length; 
            }
            for (int n = 0; n < fCommandCount; n++)
            {
                CommandRecord record = fCommandRecords[index];
                // The header written by injectDateTimeRecord marks where this session's commands
                // begin.
                if (record == null || record.iIsSessionHeader)
                {
                    break;
                }
                // getElement returns null for commands flagged this way, so their echoes can no
                // longer be acted on from a document.
                record.iIsOutputAvailable = false;
                if (--index < 0)
                {
                    index = fCommandRecords.length - 1;
                }
            }
        }
    }
    
    /**
     * Runs without taking the output monitor because the flags are atomic. Records already waiting
     * are dropped when OutputEvent re-checks the flags.
     */
    void interruptOutput(IntSet aSources)
    {
        // Stop receiving any user output from the indicated sources,
        // including the ones which were added to the output event
        // but not yet processed

        // Register the fact of the interrupt with the output processor
        for (int source : aSources)
        {
            // Producers test this flag before queuing, and again under the monitor, so output
            // already in flight is dropped too.
            fDiscardOutput[source].set(true);
        }
        
        // Resume all output automatically after a delay
        if (fOutputResumeTimer != null && fOutputResumeTimer.isRunning()) {
            // A running timer is stopped so only the newest interrupt's five-second countdown
            // applies.
            fOutputResumeTimer.stop();
        }
        
        // A javax.swing.Timer fires on the dispatch thread, so the flags are cleared there.
        fOutputResumeTimer = new Timer(5000,
                                       new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The timer reference is cleared first so a later interrupt does not try to stop a
                // finished timer.
                fOutputResumeTimer = null;
                for (int source = 1; source <= fSourceCount; source++)
                {
                    // Every source is resumed, not only the ones this interrupt named.
                    fDiscardOutput[source].set(false);
                }
            }
        });
        // Single-shot, so output resumes once and the timer is not reused.
        fOutputResumeTimer.setRepeats(false);
        fOutputResumeTimer.start();
    }

    /**
     * Removes everything from one source: its output records, its membership in command
     * destinations, its buffer contents, and its records in every document. Runs on the dispatch
     * thread.
     */
    void clearOutput(final int aSource)
    {
        // Remove all output messages from the specified source
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    clearOutput(aSource);
                }
            });
            return;
        }
        
        //
        // Delete this source and its outputs from the session records
        //
        
        for (Iterator<Record> records = fSessionRecords.iterator(); records.hasNext(); ) {
            // Command records report source 0, so only output records from aSource are removed.
            // Commands stay but lose aSource from their destinations.
            Record record = records.next();
            if (record.getSource() == aSource)
            {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                records.remove();
            }
            if (record instanceof CommandRecord)
            {
                ((CommandRecord) record).getDestinations().remove(aSource);
            }
        }
        
        //
        // Delete this source from the output buffers
        //
        
        OutputBuffer buffer = fOutputBuffers[aSource];
        // Marks the whole slice as free without moving the write position.
        buffer.setOccupiedRange(buffer.iReadEnd, buffer.iReadEnd);
        
        //
        // Remove this source and its records from all its documents
        //
        
        for (OutputDocument document : fDocuments)
        {
            // Each affected document compacts itself, and also drops command echoes that no longer
            // go to any of its sources.
            if (document.iSources.contains(aSource))
            {
                document.clear(aSource);
            }
        }
    }

    /**
     * Uses the default record capacity of 5,000.
     */
    public StyledDocument createDocument(IntSet aSources) {
        return createDocument(aSources, DEFAULT_DOCUMENT_RECORD_CAPACITY);
    }

    /**
     * The new document copies in the matching existing session records at construction, so it
     * starts up to date.
     */
    public StyledDocument createDocument(IntSet aSources, int aCapacity) {
        OutputDocument doc = new OutputDocument(aSources, aCapacity);
        fDocuments.add(doc);
        
        return doc;
    }

    /**
     * Objects not created here are ignored. Clearing first sends listeners a remove-all event
     * before the document stops receiving records.
     */
    public void destroyDocument(Document aDoc) {
        if (aDoc instanceof OutputDocument) {
            ((OutputDocument) aDoc).clear();
            fDocuments.remove(aDoc);
        }
    }

    /**
     * Sends each document's listeners a change event covering the whole document, with no element
     * changes, so views redraw with current attributes.
     */
    void refreshAllDocuments()
    {
        for (OutputDocument document : fDocuments)
        {
            document.refresh();
        }
    }
    
    /**
     * Created on first request. Ring changes before then send no table events.
     */
    TableModel getTableModel()
    {
        // If necessary, create the table model
        if (fTableModel == null)
        {
            fTableModel = new CommandTableModel();
        }
        
        return fTableModel;
    }

    /**
     * Stops the saver thread, then overwrites the history file with every retained command in ring
     * order. A new Session element starts at each session header record.
     */
    void saveCommands()
    {
        // Save all the retained commands to an XML file

        // A save count of -1 disables saving
        if (CmdHistoryPrefs.getNumCommandsToSave() == -1)
        {
            // With saving disabled the file on disk is left untouched.
            return;
        }
        
        // Stop the background saver thread
        if (fSaveThread != null)    
        {
            // Signal to the thread that it should exit
            fSaveQueue.offer(NULL_COMMAND_RECORD);
            
            // Wait...
            try {
                // The sentinel makes CommandSaver write its terminators and close its file before
                // exiting. Joining ensures the two writers never touch the file at the same time.
                fSaveThread.join();
            }
            catch (InterruptedException ex)
            {
                // Nothing
            }
            // A later addToCommands starts a new saver thread that appends to the freshly written
            // file.
            fSaveThread = null;
        }
        
        // Now rewrite the whole file
        File commandFile = getCommandFile();
        // The writer is declared outside the try so the finally block can close it after any
        // failure.
        FileWriter writer = null;
        
        try
        {
            // FileWriter truncates the file, so a failure partway through leaves it incomplete.
            writer = new FileWriter(commandFile);

            //
            // Write out some header stuff
            //
            
            writer.write(XML_HEADER);
            writer.write('\n');
            writer.write(XML_HISTORY_HEADER);
            writer.write('\n');
            
            //
            // Open the first session
            //
            
            writer.write(XML_SESSION_HEADER);
            writer.write('\n');
            
            // With no commands, the file holds one empty session followed by the closing tags.
            if (fCommandCount > 0)
            {
                // Create an XML document
                DocumentBuilder builder =
                        DocumentBuilderFactory.newInstance().newDocumentBuilder();
                
                // Create a transformer to convert DOM elements to text 
                Transformer transformer = 
                        TransformerFactory.newInstance().newTransformer();
                
                // Set output properties
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                // Declarations are omitted because each command is serialized as a separate
                // fragment. Trimming the result keeps each command on one line for recallCommands.
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

                //
                // Save each command during this session, taking care to select
                // the proper range of commands
                //
                
                int commandIndex = fFirstCommandIndex;
                // Walks from the oldest slot, so the file lists commands oldest first.
                for (int n = 0; n < fCommandCount; n++)
                {
                    // A header at n == 0 needs no extra tags because the first Session element is
                    // already open.
                    CommandRecord command = fCommandRecords[commandIndex];
                    
                    //
                    // Check for a session header
                    //
                    
                    if (command.iIsSessionHeader && n > 0)
                    {
                        writer.write(XML_SESSION_TERMINATOR);
                        writer.write('\n');
                        
                        writer.write(XML_SESSION_HEADER);
                        writer.write('\n');
                    }
                    
                    // A fresh DOM document is used for each command so each serialization holds
                    // only that command's element.
                    org.w3c.dom.Document doc = builder.newDocument();
                    doc.appendChild(command.toXML(doc));
                    // Use a string writer to manipulate the DOM
                    StringWriter sw = new StringWriter();
                    transformer.transform(XMLUtils.transformSourceFactory(doc),
                                          XMLUtils.transformResultFactory(sw));
                    // The transformer escapes markup characters in the command text.
                    writer.write(sw.getBuffer().toString().trim());
                    writer.write('\n');
                    
                    // Wraps from the last slot to slot 0, matching the ring layout.
                    if (++commandIndex >= fCommandRecords.length)
                    {
                        commandIndex = 0;
                    }
                }
                
            }
            
            // Close the last session
            writer.write(XML_SESSION_TERMINATOR);
            writer.write('\n');
                
            // Close the history
            writer.write(XML_HISTORY_TERMINATOR);
            writer.write('\n');
        }
        catch (Exception ex)
        {
            // Oops
            System.out.println("An error was encountered while saving the PMode command history");
            // Errors are reported on the console and otherwise ignored, and the file may then be
            // left partly written.
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (writer != null)
                {
                    // Closing flushes anything the writer has buffered.
                    writer.close();
                }
            }
            catch (IOException ioe)
            {
                // nothing
            }
        }       
    }

    /**
     * Rebuilds the command ring from the history file, one command element per line. Unprompted
     * commands that follow one another share one syntax style, which is attached once their block
     * ends.
     */
    void recallCommands()
    {
        // Load the previously-saved commands from an XML file
        
        File commandFile = getCommandFile();
        
        // With no file the ring keeps its current contents.
        if (!commandFile.exists())
        {
            return;
        }
        
        FileReader fileReader = null;
        BufferedReader reader = null;
        try
        {
            // Prepare a file reader
            fCommandCount = fFirstCommandIndex = 0;
            // The ring is emptied before any parsing. A file that fails partway through leaves
            // only the commands read so far.
            fileReader = new FileReader(commandFile);
            reader = new BufferedReader(fileReader);
            
            //
            // Skip over some header stuff
            //
            
            String line = reader.readLine();
            // A missing line yields null, and the NullPointerException ends the load through the
            // catch below.
            if (!line.startsWith(XML_HEADER))
            {
                throw new DataFormatException("Missing XML header");
            }

            line = reader.readLine();
            // The second line must open the history element.
            if (!line.startsWith(XML_HISTORY_HEADER))
            {
                throw new DataFormatException("Missing history header");
            }
            
            //
            // Iteratively parse and read session lines and command lines
            //
            
            boolean sessionStart = true;
            // Single-slot array that the XML CommandRecord constructor reads and updates. It holds
            // the accumulated text of the current block of unprompted commands.
            String[] sharedStyleText = new String[1];
            // Text of the block that the batch members belong to. setBatchStyles builds their
            // shared style from it.
            String lastStyleText = null;
            // Commands still waiting for their shared block style.
            List<CommandRecord> batch = new LinkedList<CommandRecord>();
            // Reads until end of file or the history terminator.
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                // Skip the session tags
                if (line.startsWith(XML_SESSION_HEADER) ||
                    line.startsWith(XML_SESSION_TERMINATOR))
                {
                    // The next command after either session tag becomes a session header and
                    // starts a fresh block.
                    sessionStart = true;
                    continue;
                }

                // If we've reach the end of the history, stop
                if (line.startsWith(XML_HISTORY_TERMINATOR))
                {
                    // Anything after the history terminator is ignored.
                    break;
                }
                
                //
                // We have presumably reached a command record, process
                // as such
                //

                SimpleDOMParser parser = new SimpleDOMParser();
                // Each command line is parsed as its own small XML fragment.
                SimpleElement root = 
                        parser.parse(new StringReader(line));
                // The command element is taken as the first child of the parsed root.
                SimpleElement element = (SimpleElement) (Object) root.getFirstChild();
                // The constructor updates sharedStyleText as a side effect, so the block text may
                // change here.
                CommandRecord command = new CommandRecord(element,
                                                          sessionStart,
                                                          sharedStyleText);
                // Recalled commands have no echo in any document.
                command.iIsOutputAvailable = false;
                // Only the first command after a session tag is a header.
                sessionStart = false;
                
                // A null style means the command continued the current block. lastStyleText is
                // updated each time, so it ends up holding the block's complete text.
                if (command.iStyleInfo == null)
                {
                    // Queue this command up for store with a shared style block
                    batch.add(command);
                    // A command that starts a new block has already replaced sharedStyleText[0],
                    // so at that point lastStyleText still holds the finished previous block,
                    // which setBatchStyles then uses.
                    lastStyleText = sharedStyleText[0];
                }
                else if (batch.size() > 0)
                {
                    // Go back and fill out the style information of all current
                    // block members
                    setBatchStyles(lastStyleText, batch);
                }
                
                // Is there a recent identical command?
                CommandRecord repeat = getRecentCommandMatch(command.iText,
                                                             COMMAND_REUSE_SEARCH_LIMIT);
                // Sharing arrays with recent identical commands also lets addToCommands find
                // duplicates by identity.
                if (repeat != null)
                {
                    // Re-use the character content for memory efficiency
                    command.iText = repeat.iText;
                }
                
                // Store the command locally so as to maintain the structure
                // on a future save operation
                if (fCommandCount < fCommandRecords.length)
                {
                    // The ring fills from slot 0 because fFirstCommandIndex was reset to 0.
                    fCommandRecords[fCommandCount++] = command;
                }
                else
                {
                    // Once full, the oldest slot is overwritten. For example, with 3 slots the 4th
                    // command goes to slot 0 and the first index becomes 1; the 5th goes to slot 1
                    // and the first index becomes 2.
                    fCommandRecords[fFirstCommandIndex] = command;
                    if (++fFirstCommandIndex >= fCommandRecords.length)
                    {
                        fFirstCommandIndex = 0;
                    }
                }
            }

            // A block still open at end of file gets its style here.
            if (batch.size() > 0)
            {
                // Go back and fill out the style information of all current
                // block members
                setBatchStyles(lastStyleText, batch);
            }
        }
        catch (Exception ex)
        {
            // Oops
            System.out.println("An error was encountered while loading the PMode command history");
            // Errors leave the ring holding whatever was read before the failure.
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (fileReader != null)
                {
                    fileReader.close();
                }
            }
            catch (IOException ioe)
            {
                // nothing
            }
        }       
    }

    /**
     * Builds one syntax style over the whole block text. Each member then gets a sub-region of it
     * starting at the member's accumulator offset.
     */
    private void setBatchStyles(String aSharedStyleText,
                                List<CommandRecord> aBatch)
    {
        // Create a single set of shared style information
        SyntaxTextStyleInfo styleInfo =
                new SyntaxTextStyleInfo(TextSyntax.M,
                                        aSharedStyleText);
        
        // Distribute the sub-region style blocks to all block members
        for (CommandRecord block : aBatch)
        {
            // Every member shares the same style object, and only the offset and length differ.
            block.setStyleInfo(styleInfo);
        }

        // Emptied so the same list can collect the next block.
        aBatch.clear();
    }
    
    /**
     * Adds a comment line such as "%-- <date> <time> --%" to the command ring as a session header.
     * It does not enter the session records or any document.
     */
    void injectDateTimeRecord()
    {
        // Create a comment record for date and time
    	Date thisDate = new Date();
        // Short date and time formats in the default locale and default time zone.
        DateFormat dateFormat =
                DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String dateString = dateFormat.format(thisDate);
        DateFormat timeFormat =
                DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(TimeZone.getDefault());
        String timeString = timeFormat.format(thisDate);
        // The line starts with '%', so isComment reports true for it.
        char[] headerChars =
                ("%-- " + dateString + " " + timeString + " --%\n").toCharArray();
        // Styled with the same syntax style as commands.
        SyntaxTextStyleInfo styleInfo =
                new SyntaxTextStyleInfo(TextSyntax.M,
                                        headerChars);
        // Null destinations mark it as a header for recordError. Passing true as the batch flag
        // keeps addToCommands from folding two identical headers together.
        CommandRecord headerRecord =
                new CommandRecord(null,
                                  styleInfo,
                                  headerChars,
                                  0,
                                  true);
        // saveCommands opens a new Session element at records flagged this way, and recallCommands
        // sets the flag on the first command of each session.
        headerRecord.iIsSessionHeader = true;
        // A header never has output, so getElement returns null for it.
        headerRecord.iIsOutputAvailable = false;
        
        // The header goes only to the ring and the save queue, not to fSessionRecords.
        addToCommands(headerRecord);
    }
    
    /////////////////////////////// Internal control methods //////////////////////////////
    
    private static File getCommandFile()
    {
        // The history file lives in the preferences directory under a fixed name.
        return new File(FileUtils.getPreferencesDirectory(), 
                        COMMAND_FILE_NAME);
    }

    /**
     * Looks back through up to aSearchLimit of the newest commands and returns the newest one
     * whose full character array, including prompt and newline, equals aCommand. Returns null when
     * there is no match.
     */
    private CommandRecord getRecentCommandMatch(
            char[] aCommand, int aSearchLimit) {
        // Step back through the last few commands and return one which
        // matches precisely
        
        // If there aren't any commands, don't even try
        if (fCommandCount == 0)
        {
            return null;
        }
        
        // Respect length limitation
        int searchLimit = aSearchLimit;
        // The limit is capped at the command count, so the walk never reaches slots that were
        // never filled.
        if (searchLimit > fCommandCount)
        {
            searchLimit = fCommandCount;
        }
        
        // Step back through the command archive
        int index = fFirstCommandIndex + fCommandCount - 1;
        // Starts at the newest slot, with wrap-around.
        if (index >= fCommandRecords.length)
        {
            index -= fCommandRecords.length;
        }
        
        while (searchLimit > 0)
        {
            // Commands in the ring always have a non-null text array.
            char[] candidateCommand = fCommandRecords[index].iText;
            
            // Check for length match between this command and the new one
            if (candidateCommand.length == aCommand.length)
            {
                int letterIndex;
                // Character-by-character comparison. letterIndex reaches aCommand.length only when
                // every character matches.
                for (letterIndex = 0; letterIndex < aCommand.length; letterIndex++)
                {
                    if (candidateCommand[letterIndex] !=
                        aCommand[letterIndex])
                    {
                        break;
                    }
                }
                
                // For example, ">> x=1\n" matches only another ">> x=1\n", not "x=1\n" entered
                // without a prompt.
                if (letterIndex == aCommand.length)
                {
                    return fCommandRecords[index];
                }
            }
            
            // Moves back one slot, wrapping from slot 0 to the last slot.
            if (--index < 0)
            {
                index = fCommandRecords.length - 1;
            }
            
            searchLimit--;
        }
        
        // No match within the limit.
        return null;
    }

    /**
     * Returns the relative offsets of each '\n' except one in the last position, followed by
     * aLength. For example, "ab\ncd\n" (length 6) gives [2, 6], and "ab\n" gives [3].
     */
    private static int[] getLineEnds(char[] aText,
                                       int   aOffset,
                                       int   aLength)
    {
        // Return the line ends within the given text segment as relative
        // offsets. A '\n' in the last position doesn't start another line;
        // the final entry is always the segment length.
        
        List<Integer> lineEnds = new ArrayList<Integer>();
        
        // The last character is skipped so a trailing newline does not create an empty extra line.
        for (int n = 0; n < aLength - 1; n++)
        {
            if (aText[aOffset + n] == '\n')
            {
                lineEnds.add(n);
            }
        }
        // There is always at least one entry, so every record has at least one line.
        lineEnds.add(aLength);
        
        return toIntArray(lineEnds);
    }

    /**
     * Same result as the array version but reads through absolute get calls, which leave the
     * buffer's position unchanged.
     */
    private static int[] getLineEnds(CharBuffer aBuffer,
                                     int            aOffset,
                                     int           aLength)
    {
        // Return the line ends within the given text segment as relative
        // offsets. A '\n' in the last position doesn't start another line;
        // the final entry is always the segment length.
        
        List<Integer> lineEnds = new ArrayList<Integer>();
        
        for (int n = 0; n < aLength - 1; n++)
        {
            // aOffset is a buffer index, and the offsets stored in the list are relative to it.
            if (aBuffer.get(aOffset + n) == '\n')
            {
                lineEnds.add(n);
            }
        }
        lineEnds.add(aLength);
        
        return toIntArray(lineEnds);
    }

    /**
     * Unboxes the list into a plain array for compact per-record storage.
     */
    private static int[] toIntArray(List<Integer> aLineOffsets)
    {
        int[] results = new int[aLineOffsets.size()];
        for (int n = 0; n < results.length; n++)
        {
            results[n] = aLineOffsets.get(n); 
        }
        return results;
    }

    /**
     * Appends to the session list, then hands the record to every document that shows it, and for
     * commands also updates the ring, the table and the save queue.
     */
    private void addRecord(Record aRecord)
    {
        // The session list keeps records oldest first. OutputEvent and clearOutput depend on that
        // order.
        fSessionRecords.add(aRecord);
        // Documents receive records in the same order as the session list, so each one stays a
        // filtered copy of it.
        for (OutputDocument document : fDocuments)
        {
            if (document.includeRecord(aRecord))
            {
                document.add(aRecord);
            }
        }
        
        // Only command records enter the ring. Output records live only in the session list and in
        // documents.
        if (aRecord instanceof CommandRecord)
        {
            addToCommands((CommandRecord) aRecord);
        }
    }
        
    /**
     * Adds a command to the history ring and queues it for saving. Empty commands are skipped.
     * exit and quit commands are skipped unless the preferences say
     * otherwise. A repeat of the newest command can be folded into it.
     */
    private void addToCommands(CommandRecord aCommandRecord)
    {
        //
        // Skip commands which shouldn't be kept in the history
        //
        
        String command = aCommandRecord.getCommandString();
        
        // getCommandString excludes the prompt and the trailing newline, so a bare prompt gives
        // "".
        if ("".equals(command))
        {
            return;
        }
        
        // Exit-style commands are filtered only when the preference says not to keep them. "quit "
        // with any argument is filtered too.
        if (!CmdHistoryPrefs.getSaveExitQuit() &&
            ("exit".equals(command) ||
             "quit".equals(command) ||
             "pmode exit".equals(command) ||
             command != null && command.startsWith("quit ")))
        {
            return;
        }
        
        // Discard consecutive duplicate commands
        if (!CmdHistoryPrefs.getSaveDuplicates() &&
            fCommandCount > 0 &&
            !aCommandRecord.iBelongsToBatch)
        {
            // Fetch the most recent command
            int index = fFirstCommandIndex + fCommandCount - 1; 
            // Finds the newest slot so the new command can be compared with it.
            if (index >= fCommandRecords.length)
            {
                index -= fCommandRecords.length;
            }
            // Duplicate folding is skipped for batch members, so every command of a multi-line
            // block is kept.
            CommandRecord last = fCommandRecords[index];
            // The identity check is cheap because getRecentCommandMatch often makes repeats share
            // the same array. Arrays.equals catches the rest, comparing prompt and text together.
            if (aCommandRecord.iText == last.iText ||
                Arrays.equals(aCommandRecord.iText, last.iText))
            {
                // Overwrite the old command with the new and adjust
                // the repeat count
                aCommandRecord.iRepeatCount = last.iRepeatCount + 1;
                // The new record replaces the old one and carries the running count, so a third
                // identical command shows 3.
                fCommandRecords[index] = aCommandRecord;

                // Update the command history panel
                if (fTableModel != null)
                {
                    // Notify table the conditions have changed
                    fTableModel.changed(fCommandCount - 1);
                }

                // Returning here skips the save queue. The higher repeat count reaches the file
                // only through a later saveCommands rewrite.
                return;
            }
        }
        
        // Insert this command into the record list, rolling over saved
        // commands if necessary
        
        if (fCommandCount == fCommandRecords.length)
        {
            // When the ring is full the oldest slot is overwritten and the first index advances,
            // so the count stays at capacity.
            fCommandRecords[fFirstCommandIndex++] = aCommandRecord;
            if (fFirstCommandIndex >= fCommandRecords.length)
            {
                fFirstCommandIndex = 0;
            }
            
            // Notify table the conditions have changed
            if (fTableModel != null)
            {
                // The table is told only that row 0 went away.
                fTableModel.removed(0);
            }
        }
        else
        {
            // The next free slot follows the newest one, with wrap-around.
            int index = fFirstCommandIndex + fCommandCount; 
            if (index >= fCommandRecords.length)
            {
                index -= fCommandRecords.length;
            }
            fCommandRecords[index] = aCommandRecord;
            
            fCommandCount++;

            // Notify table the conditions have changed
            if (fTableModel != null)
            {
                // The new row is the last row.
                fTableModel.added(fCommandCount - 1);
            }
        }
        
        // Use a single background thread to write the new command to persistent storage
        // A save count of -1 or -2 keeps no record
        if (CmdHistoryPrefs.getNumCommandsToSave() == -1 ||
            CmdHistoryPrefs.getNumCommandsToSave() == -2)
        {
            // Any other preference value keeps commands flowing to the saver thread.
            return;
        }
        
        // The saver thread is started on the first command that needs saving, and again after
        // saveCommands has stopped the previous one.
        if (fSaveThread == null)
        {
            fSaveThread = new Thread(new CommandSaver());
            fSaveThread.setPriority(Thread.MIN_PRIORITY);
            // As a daemon it does not keep the JVM running. Low priority keeps file writing behind
            // interactive work.
            fSaveThread.setDaemon(true);
            fSaveThread.start();
        }
        
        // The queue is unbounded, so this offer never blocks the caller.
        fSaveQueue.offer(aCommandRecord);
    }
    
    /////////////////////////////// Internal storage classes /////////////////////////////
    
    private class OutputBuffer
    {
        /**
         * Its position is where the next chunk from this source is written, and it moves back to 0
         * when a chunk wraps.
         */
        CharBuffer iWriteBuffer;
        /**
         * Read-only counterpart sharing the same characters, with a position used only while
         * reading records back.
         */
        CharBuffer iReadBuffer;
        /**
         * Start of the oldest data still held for this source. hasRoomFor treats the span from
         * here to iReadEnd as occupied.
         */
        int iReadStart;
        /**
         * End of the newest data written for this source. clearSession and clearOutput collapse
         * the range to this point.
         */
        int iReadEnd;
        /**
         * Volatile because producer threads in addOutput and the thread calling addCommand both
         * read and write it.
         */
        volatile boolean iExpectingContinuation;
        
        /**
         * Reports whether a chunk of aLength can be written at the current position without its
         * end landing inside the occupied range. As a side effect it moves the write position to 0
         * when the chunk would pass the slice end.
         */
        synchronized boolean hasRoomFor(int aLength) {
            // For example, with capacity 100, occupied 20..80 and position 85, a length of 10 ends
            // at 95, which is past 80, so it fits.
            int endPosition = iWriteBuffer.position() + aLength;
            
            // With position 85 and length 20 the end would be 105, so the write wraps, the end
            // becomes 20, and 20 falls inside 20..80, so it does not fit.
            if (endPosition > iWriteBuffer.capacity())
            {
                // Have to wrap, no matter what
                endPosition = aLength;
                // The position is moved even when the answer is false, so the next attempt also
                // starts at 0.
                iWriteBuffer.position(0);
            }
            
            // In the contiguous case the end must fall before the start or after the end of the
            // occupied range.
            if (iReadStart <= iReadEnd)
            {
                // Occupied region is contiguous
                return (endPosition < iReadStart) ||
                       (endPosition > iReadEnd);
            }
            else
            {
                // Occupied region wraps around the buffer end
                return (endPosition > iReadEnd) &&
                       (endPosition < iReadStart);
            }
        }
        
        /**
         * Synchronized with hasRoomFor so a room check never sees a start from one update paired
         * with an end from another.
         */
        synchronized void setOccupiedRange(int aStart, int aEnd)
        {
            iReadStart = aStart;
            iReadEnd = aEnd;
        }
    }

    /**
     * Drains fOutputQueue on the dispatch thread. For each record it merges overwrites into
     * earlier records, drops old records until there is headroom, adds the record to the store and
     * documents, and then updates the source's occupied range.
     */
    private class OutputEvent implements Runnable {
        /**
         * Read and written only while holding this object's monitor.
         */
        boolean iIsPending;

        /**
         * Runs until the queue is empty. It can also be called directly from addOutput on the
         * dispatch thread while that caller holds the monitor.
         */
        public void run() {
            while (true) {
                // Try to get the next output record, terminating lock if no more
                OutputRecord record = null;
                // The lock covers only the poll, so producers can queue more records while one is
                // processed.
                synchronized(this)
                {
                    record = fOutputQueue.poll();
                    if (record == null) {
                        // Clearing the flag and notifying happen in the same locked step as the
                        // empty poll, so a producer cannot queue a record that would then go
                        // unscheduled.
                        iIsPending =  false;
                        // Wakes every producer waiting for room or for its record to be processed.
                        notifyAll();
                        break;
                    }
                }
                
                // Get the output buffer of the record's source
                OutputBuffer buffer = fOutputBuffers[record.iSource];
                // Start of the oldest retained data. It advances as old records are dropped below.
                int oldReadStart = buffer.iReadStart;

                // Overwriting records are merged into earlier ones rather than added
                boolean addIt = record.iBackspaceScanner == null;
                // Becomes true once a same-source record is found to merge into.
                boolean included = false; // only possible if there is an overwrite
                // Records carrying a scanner were not written by addOutput, and their characters
                // are placed here.
                if (record.iBackspaceScanner != null) {
                    // Net number of earlier characters the backspaces erase.
                    int theOverwriteCount = record.iBackspaceScanner.getNetOverwriteCount();
                    
                    // Roll backwards through the overwritable session records until all 
                    // overwrites have been accounted for
                    int sessionCount = fSessionRecords.size();
                    // The iterator starts after the last element so the walk can go backwards from
                    // the newest record.
                    ListIterator<Record> sessionRecords =
                            fSessionRecords.listIterator(sessionCount);
                    
                    // Continues while characters remain to erase, or until the first same-source
                    // record is reached, even when the erase count is zero.
                    while (sessionRecords.hasPrevious() &&
                           (theOverwriteCount > 0 || !included)) {
                        Record sessionRecord = sessionRecords.previous();
                        
                        // Ignore records from other sources
                        if (sessionRecord.getSource() != record.iSource)
                        {
                            // Commands and other sources' output are stepped over, so erasing
                            // reaches back past them.
                            continue;
                        }
                        
                        included = true;

                        // Only output records return a non-zero source, so this cast holds.
                        OutputRecord theOutputRecord = (OutputRecord) sessionRecord; 
                        
                        // A record entirely erased is dropped. For example, 5 characters to erase
                        // and a 3-character record drops it and leaves 2. An exact match is
                        // dropped only when there is no replacement text.
                        if (theOverwriteCount > theOutputRecord.iLength ||
                            theOverwriteCount == theOutputRecord.iLength &&
                                        record.iBackspaceScanner.getCondensedLength() == 0)
                        {
                            // Eliminate this record entirely, shorten count
                            theOverwriteCount -= theOutputRecord.iLength;
                            // Removed from the session list through the iterator, so the backward
                            // walk continues from the same point.
                            sessionRecords.remove();

                            // Remove the record from all applicable
                            // documents
                            for (OutputDocument document : fDocuments)
                            {
                                // removeRecent searches from the newest end, which is quick
                                // because the record is recent.
                                if (document.iSources.contains(record.iSource))
                                {
                                    document.removeRecent(sessionRecord);
                                }
                            }
                        }
                        else
                        {
                            // This one record should do the trick
                            int newLength = theOutputRecord.iLength - theOverwriteCount; 
                            // For example, a record at position 200 of length 10 with 4 characters
                            // erased keeps 6, so the replacement is written from 206.
                            int newBufferPosition = theOutputRecord.iBufferPosition + newLength; 
                            // The write position is moved back into the earlier record's space so
                            // the new text overwrites the erased characters.
                            buffer.iWriteBuffer.position(newBufferPosition);
                            // After a 3-character replacement the write position is 209.
                            buffer.iWriteBuffer.put(record.iBackspaceScanner.getCondensedText(),
                                                    record.iBackspaceScanner.getCondensedOffset(),
                                                    record.iBackspaceScanner.getCondensedLength());

                            // The merged record takes over the earlier record's start, and in the
                            // example its length is 209 - 200 = 9.
                            record.iBufferPosition = theOutputRecord.iBufferPosition;
                            record.iLength = buffer.iWriteBuffer.position() - theOutputRecord.iBufferPosition;
                            // Line ends are recomputed from the buffer because the merged text
                            // spans old and new characters.
                            record.iLineEnds = getLineEnds(buffer.iReadBuffer,
                                                           record.iBufferPosition,
                                                           record.iLength);
                            // Clearing the scanner marks the record as complete.
                            record.iBackspaceScanner = null;
                            
                            // The merged record takes the old record's place in the list, keeping
                            // session order.
                            sessionRecords.set(record);

                            // Replace the embedded record in all documents
                            for (OutputDocument document : fDocuments)
                            {
                                if (document.iSources.contains(record.iSource))
                                {
                                    // Documents swap the record in place and shift the starts of
                                    // later records by the change in length.
                                    document.replace(sessionRecord, record);
                                }
                            }

                            // Shrink the occupied region in the circular buffer
                            buffer.setOccupiedRange(oldReadStart,
                                                    record.iBufferPosition + record.iLength);
                            
                            // Ends the backward walk once the erase has been fully absorbed.
                            break;
                        }
                    }
                    
                    // No earlier same-source record exists, so the condensed text is stored as a
                    // new record at the write position.
                    if (!included)
                    {
                        // No earlier output from this source, so store it as a new record
                        addIt = true;
                        
                        // Position and length are filled in only now because addOutput left them
                        // unset for scanner records.
                        record.iBufferPosition = buffer.iWriteBuffer.position();
                        record.iLength = record.iBackspaceScanner.getCondensedLength();
                        buffer.iWriteBuffer.put(record.iBackspaceScanner.getCondensedText(),
                                                record.iBackspaceScanner.getCondensedOffset(),
                                                record.iLength);

                        // Line ends are computed from the buffer just written.
                        record.iLineEnds = getLineEnds(buffer.iReadBuffer,
                                                       record.iBufferPosition,
                                                       record.iLength);
                        record.iBackspaceScanner = null;
                    }
                }
                
                // Prune old storage data as necessary to permit this record
                // Calculate the write pointer
                int newReadStart = record.iBufferPosition + record.iLength;
                
                // Dump records and advance the read pointer as necessary
                int freeRegionEnd = 0;
                // newReadStart is the end of this record. When it is at or past oldReadStart, the
                // free space is the larger of the room before oldReadStart and the room after the
                // record. For example, with capacity 100,000, old start 30,000 and end 95,000, the
                // larger is 30,000, which is at least a 10,000 headroom.
                for (; freeRegionEnd < fOutputHeadroom; ) {
                    // Calculate room between write point and old start
                    if (newReadStart >= oldReadStart)
                    {
                        // Our normal case
                        freeRegionEnd = Math.max(oldReadStart,
                                                 buffer.iReadBuffer.capacity() - newReadStart);
                    }
                    else
                    {
                        // In case our record has just a tiny bit of overlap on the old start
                        freeRegionEnd = oldReadStart - newReadStart;
                    }

                    // If this is enough space, we're done
                    if (freeRegionEnd >= fOutputHeadroom)
                    {
                        // Enough free space already, so nothing is dropped.
                        break;
                    }
                        
                    // Delete one record from private storage
                    Iterator<Record> sessionRecords = fSessionRecords.iterator();
                    // Ends as the oldest same-source record, or as the last record scanned when
                    // there is none.
                    Record overwritten = null;
                    // Scans from the oldest record. Other sources' output is passed over, and
                    // commands sent to this source lose it from their destinations along the way.
                    while (sessionRecords.hasNext())
                    {
                        overwritten = sessionRecords.next();

                        // Bail out for same source
                        if (overwritten.getSource() == record.iSource)
                        {
                            // The first same-source record is the one whose characters sit at the
                            // old end of this source's slice.
                            break;
                        }
                        
                        if (overwritten instanceof CommandRecord)
                        {
                            // A command whose destinations lose this source may drop out of
                            // documents that no longer show any of its remaining destinations.
                            IntSet destinations = ((CommandRecord) overwritten).getDestinations();
                            if (destinations.contains(record.iSource))
                            {
                                // This change affects every later document check and the table's
                                // view of the record.
                                destinations.remove(record.iSource);
                                
                                // Remove record from any specified document with no destinations
                                for (OutputDocument document : fDocuments)
                                {
                                    // A document keeps the echo while it still shows another
                                    // destination of the command.
                                    if (document.iSources.contains(record.iSource) &&
                                        !document.iSources.containsAny(destinations))
                                    {
                                        document.remove(overwritten);
                                    }
                                }
                                
                                // If no destinations are left, delete it
                                if (destinations.isEmpty())
                                {
                                    // A command with no destinations left is removed from the
                                    // session list and flagged so getElement no longer returns it.
                                    sessionRecords.remove();
                                    ((CommandRecord) overwritten).iIsOutputAvailable = false;
                                }
                            }
                        }
                    }
                    
                    // Remove record from
                    // private data, any specified document
                    if (overwritten instanceof OutputRecord)
                    {
                        // The oldest same-source record is removed from the session list and from
                        // every document that shows it, which frees its characters.
                        sessionRecords.remove();
                        for (OutputDocument document : fDocuments)
                        {
                            if (document.includeRecord(overwritten))
                            {
                                document.remove(overwritten);
                            }
                        }
                        
                        // Adjust read position
                        OutputRecord theOldRecord = (OutputRecord) overwritten; 
                        // The oldest retained data now begins right after the dropped record, so
                        // free space is measured again from there.
                        oldReadStart = theOldRecord.iBufferPosition +
                                       theOldRecord.iLength;
                    }
                }
                
                // Now we can add and distribute record
                if (addIt)
                {
                    // Records merged into an earlier one were already placed and are not added
                    // again.
                    addRecord(record);
                }
                
                // Release the old region in the circular buffer
                buffer.setOccupiedRange(oldReadStart,
                                        record.iBufferPosition + record.iLength);
            }
        }
    }

    /**
     * Appends each queued command to the history file. It opens the file when a command arrives
     * with none open, writes the terminators and closes again as soon as the queue is empty, so
     * the file is complete between bursts of commands.
     */
    class CommandSaver implements Runnable
    {
        public void run()
        {
            // Set by the sentinel or by any error.
            boolean shutdown = false;
            // Set only by an error. The closing tags are then skipped because the file's state is
            // unknown.
            boolean bailout = false;
            
            // The open file while a burst of commands is being written, null between bursts.
            RandomAccessFile writer = null;
            DocumentBuilder builder = null; 
            Transformer transformer = null;
            
            // Each pass handles one queued item.
            while (!shutdown) 
            {
                try
                {
                    // Pick up the next command record, waiting if necessary
                    CommandRecord command = fSaveQueue.take();
                    // The sentinel comes from saveCommands, which then waits for this thread to
                    // end.
                    if (command == NULL_COMMAND_RECORD)
                    {
                        shutdown = true;
                    }
                    else
                    {
                        // The path is computed again for each command, so changes to the
                        // preferences directory take effect on the next burst.
                        File commandFile = getCommandFile();
                        
                        // Opening the file and building the XML tools happen once per burst.
                        if (writer == null)
                        {
                            // Prepare a writer for the file appending

                            // Check for whether or not the file exists
                            boolean fileExists = commandFile.exists();

                            // Create a file writer to update the history file by appending
                            writer = new RandomAccessFile(commandFile, "rw");

                            //
                            // Create an XML document
                            //
                            
                            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                            // Create a transformer to convert DOM elements to text 
                            transformer = 
                                    TransformerFactory.newInstance().newTransformer();
                            
                            // Set output properties
                            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                            // Same serialization settings as saveCommands, so appended commands
                            // match a rewritten file line for line.
                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

                            // A new file gets the headers and an open Session element. An existing
                            // file is entered 22 bytes from its end: the length of the two
                            // 10-character terminators plus two newlines, so new commands land
                            // inside the last session.
                            if (!fileExists)
                            {
                                // New file: write the XML headers first,
                                // followed by a session header
                                
                                writer.writeBytes(XML_HEADER);
                                // writeBytes writes the low byte of each character, which is
                                // enough for these ASCII tags.
                                writer.write('\n');
                                writer.writeBytes(XML_HISTORY_HEADER);
                                writer.write('\n');
                                writer.writeBytes(XML_SESSION_HEADER);
                                writer.write('\n');
                            }
                            else
                            {
                                // Back up over the session and history
                                // terminators so new commands go before them
                                
                                writer.seek(writer.length() -
                                            (XML_SESSION_TERMINATOR.length() +
                                             XML_HISTORY_TERMINATOR.length() + 
                                             2));
                            }
                        }

                        // Each command is serialized into a separate DOM document.
                        org.w3c.dom.Document doc = builder.newDocument();
                        doc.appendChild(command.toXML(doc));
                        
                        // Use a string writer to manipulate the DOM
                        StringWriter sw = new StringWriter();
                        // Serialization goes through a string writer so the text can be trimmed to
                        // one line.
                        transformer.transform(XMLUtils.transformSourceFactory(doc),
                                              XMLUtils.transformResultFactory(sw));
                        // Command text is encoded as UTF-8 bytes, matching the declared encoding.
                        writer.write(sw.getBuffer().toString().trim().getBytes("UTF-8"));
                        writer.write('\n');
                    }
                }
                catch (Exception ex)
                {
                    // Oops
                    System.out.println("An error was encountered while saving a command to the PMode history");
                    // Any failure ends the thread. fSaveThread keeps pointing at the finished
                    // thread, so later commands are queued but not written.
                    ex.printStackTrace();
                    // The loop exits after the finally block runs.
                    shutdown = true;
                    bailout = true;
                }
                finally
                {
                    // The file is closed at shutdown or whenever the queue is empty. peek does not
                    // block, so a burst of several commands shares one open file.
                    if (writer != null &&
                        (shutdown ||
                            fSaveQueue.peek() == null))
                    {
                        try
                        {
                            // The terminators leave the file ready for the next append to seek
                            // back over them.
                            if (!bailout)
                            {
                                // Close off the XML file with tags
                                // suitable for the next session
                                
                                writer.writeBytes(XML_SESSION_TERMINATOR);
                                writer.write('\n');
                                writer.writeBytes(XML_HISTORY_TERMINATOR);
                                writer.write('\n');
                            }
                            
                            // Closing releases the file so saveCommands or another process can use
                            // it.
                            writer.close();
                        }
                        catch (IOException ioe)
                        {
                            // nothing
                        }
                        
                        // Clearing these makes the next command reopen the file and rebuild the
                        // XML tools.
                        writer = null;
                        builder = null;
                        transformer = null;
                    }
                }
            }
        }
    }
    
    /**
     * Base for document entries. Its defaults describe a single-line record with no source, which
     * is how command records appear in documents.
     */
    private class Record
    {
        /**
         * Character count shown in documents, including the trailing newline. For commands it
         * excludes the prompt.
         */
        int iLength;
        /**
         * Style for the whole record. It may be null for plain output.
         */
        TextStyleInfo iStyleInfo;

        private Record()
        {
            // Do nothing
        }

        private Record(int aLength, TextStyleInfo aStyleInfo)
        {
            iLength = aLength;
            iStyleInfo = aStyleInfo;
        }

        /**
         * 0 marks a record that is not output, and document toggling and attributes treat it that
         * way.
         */
        int getSource()
        {
            return 0;
        }

        /**
         * Commands always occupy one document line.
         */
        int getLineCount()
        {
            return 1;
        }

        // For multi-line records only
        int getLineEnd(int aLineNumber)
        {
            // The single line ends at the record's end.
            return iLength;
        }
        
        /**
         * Whole-record style info, returned as stored.
         */
        TextStyleInfo getStyleInfo()
        {
            return iStyleInfo;
        }

        /**
         * With one line, the whole-record style serves that line.
         */
        TextStyleInfo getLineStyleInfo(int aLineNumber)
        {
            // Use the single style info object for true textual records
            return iStyleInfo;
        }
        
        /**
         * Prefix test against the record's text, which subclasses supply through toString.
         */
        boolean matches(String aTokenString)
        {
            return toString().startsWith(aTokenString);
        }
    }

    /**
     * Output text that lives in its source's slice of the shared buffer, located by position and
     * length, together with its line ends and per-line styles.
     */
    class OutputRecord extends Record
    {
        /**
         * Source number, from 1 to the source count.
         */
        int iSource;
        /**
         * Index in the source's slice where the text begins. addOutput or OutputEvent sets it.
         */
        private int iBufferPosition;
        /**
         * Relative line-end offsets as produced by getLineEnds, with the record length as the last
         * entry.
         */
        private int[] iLineEnds;
        /**
         * One style per line, split from the whole-record style. It stays null when the record has
         * no style.
         */
        private TextStyleInfo[] iLineStyleInfo;
        /**
         * Present only while the record waits for OutputEvent to merge it. It is null once the
         * record is stored.
         */
        private BackspaceScanner iBackspaceScanner;

        /**
         * Builds a stored record. When a style is given, it splits that style into one sub-region
         * per line so line elements can be styled on their own.
         */
        private OutputRecord(int aSource,
                             int aLength,
                             int[] aLineEnds,
                             TextStyleInfo aStyleInfo,
                             int aBufferPosition)
        {
            super(aLength, aStyleInfo);

            iSource = aSource;
            iLineEnds = aLineEnds;
            iBufferPosition = aBufferPosition;

            // Add the line-by-line styles if necessary
            if (aStyleInfo != null)
            {
                // Line count comes from the line ends, so it is at least 1.
                int lineCount = getLineCount();
                iLineStyleInfo = new TextStyleInfo[lineCount];
                // A single line uses the whole style directly, with no sub-region.
                if (lineCount == 1)
                {
                    // Use the single style for the lone line
                    iLineStyleInfo[0] = aStyleInfo;
                }
                else
                {
                    // Create sub-region styles for each line
                    int lineStart = 0;
                    // For example, line ends [2, 6] give a first sub-region from 0 of length 3,
                    // and the next line starts at 3.
                    for (int n = 0; n < lineCount; n++)
                    {
                        int lineLength = iLineEnds[n] - lineStart + 1;
                        iLineStyleInfo[n] =
                                new SubRegionStyleInfo(aStyleInfo,
                                                       lineStart,
                                                       lineLength);
                        // The next line starts right after the newline that ended this one.
                        lineStart = iLineEnds[n] + 1;
                    }
                }
            }
        }
        
        /**
         * Placeholder for a chunk that must merge into earlier output. Its length, position and
         * line ends are set by OutputEvent.
         */
        private OutputRecord(int aSource,
                             BackspaceScanner aScanner) {
            // Length 0 and no style until OutputEvent fills them in.
            super(0, null);
            
            iSource = aSource;
            iBackspaceScanner = aScanner;
        }

        int getSource()
        {
            return iSource;
        }

        int getLineCount()
        {
            // Never 0 for stored records, because getLineEnds always returns at least one entry.
            return iLineEnds.length;
        }

        int getLineEnd(int aLineNumber)
        {
            return iLineEnds[aLineNumber];
        }

        TextStyleInfo getLineStyleInfo(int aLineNumber)
        {
            // Without a style, each line reports null, and LineElement then shows it as one
            // unstyled run.
            return iLineStyleInfo == null ?
                    null :
                    iLineStyleInfo[aLineNumber];
        }
        
        /**
         * Copies the record's characters out of the read buffer. Record.matches relies on this
         * text.
         */
        public String toString()
        {
            CharBuffer buffer = fOutputBuffers[iSource].iReadBuffer;
            // The read position is saved and restored around the read because getText also
            // positions this buffer.
            int oldPosition = buffer.position();
            buffer.position(iBufferPosition);
            char[] textChars = new char[iLength];
            buffer.get(textChars, 0, textChars.length);
            // Restoring the position leaves the buffer as this method found it.
            buffer.position(oldPosition);
            
            return new String(textChars);
        }
    }

    /**
     * One command echo. Its text array holds prompt, command and newline, and it carries the
     * metadata shown in the table and written to the history file.
     */
    class CommandRecord extends Record
    {
        /**
         * Sources the command was sent to. It is null only for session headers and XML-loaded
         * records, and OutputEvent and clearOutput remove entries from it.
         */
        private IntSet iDestinations;
        /**
         * Prompt, command and '\n' in one array, which may be shared with identical recent
         * commands.
         */
        private char[] iText; 
        /**
         * Number of leading prompt characters in iText. Documents and getCommandString skip them.
         */
        private int iPromptLength; 
        /**
         * Marks follow-on lines of a multi-command block. addToCommands does not fold duplicates
         * for these.
         */
        private boolean iBelongsToBatch;
        /**
         * Shown as -1 in the first table column and written as an attribute in the history file.
         */
        private boolean iCausedError;
        /**
         * Number of consecutive identical commands folded into this one, starting at 1.
         */
        private int iRepeatCount = 1;
        /**
         * Marks the first command of a session in the history.
         */
        private boolean iIsSessionHeader;
        /**
         * Cleared when the command's output is gone, so getElement refuses it.
         */
        private boolean iIsOutputAvailable = true;
        /**
         * Offset of this command's text within its block's accumulated text. It is set only for
         * XML-loaded batch members.
         */
        private int iAccumulatorOffset;

        /**
         * Builds an empty record with no text, used only as the save-queue sentinel.
         */
        private CommandRecord()
        {
            super();
        }
        
        /**
         * Builds a live command record. Its document length is the array length minus the prompt.
         */
        private CommandRecord(IntSet aDestinations,
                             TextStyleInfo aStyleInfo,
                             char[] aCommandChars,
                             int aPromptLength,
                             boolean aBelongsToBatch)
        {
            // For example, ">> x=1\n" (7 characters) with a 3-character prompt gives length 4,
            // which is "x=1\n".
            super(aCommandChars.length - aPromptLength,
                  aStyleInfo);
            
            // Copy to keep the caller's set independent
            iDestinations = aDestinations == null ? 
                    null :
                    new IntSet(aDestinations);
            
            // The array is stored, not copied, so several records may share it.
            iText = aCommandChars;
            iPromptLength = aPromptLength;
            iBelongsToBatch = aBelongsToBatch;
        }
        
        /**
         * The table's third column shows the record through this text.
         */
        public String toString()
        {
            return getCommandString();
        }
        
        String getCommandString()
        {
            // Skips the prompt and drops the trailing newline. In the example it returns "x=1".
            return new String(iText, iPromptLength, iLength - 1);
        }
        
        String getPromptString()
        {
            // Empty when there is no prompt.
            return new String(iText, 0, iPromptLength);
        }
        
        /**
         * True when the first character after the prompt that is not a space is '%'.
         */
        boolean isComment()
        {
            // Permit blanks between prompt and percent
            int n;
            // Only spaces are skipped. For example, ">>   % note" is a comment and ">>\t% note" is
            // not.
            for (n = iPromptLength; n < iText.length; n++)
            {
                if (iText[n] != ' ')
                {
                    break;
                }
            }
            
            // All-space text past the prompt is not a comment.
            return n < iText.length && iText[n] == '%';
        }
        
        IntSet getDestinations()
        {
            return iDestinations;
        }
        
        int getRepeatCount()
        {
            return iRepeatCount;
        }
        
        /**
         * Synchronized accessors for the error flag. recordError and the table model read and
         * write the field directly.
         */
        synchronized boolean causedError()
        {
            return iCausedError;
        }
        
        synchronized void setCausedError(boolean aOnOff)
        {
            iCausedError = aOnOff;
        }
        
        boolean isOutputAvailable()
        {
            return iIsOutputAvailable;
        }
        
        /**
         * Builds a Command element whose text is the command string. Prompt, error and repeat
         * attributes are added only when they differ from the defaults, so a plain command
         * produces just the element and its text.
         */
        org.w3c.dom.Element toXML(org.w3c.dom.Document aDocument)
        {
            org.w3c.dom.Element root =
                    aDocument.createElement(XML_COMMAND_TAG);
            // The prompt attribute is how recallCommands tells a prompted command from a block
            // member.
            if (iPromptLength > 0)
            {
                root.setAttribute(XML_PROMPT_ATTRIBUTE, getPromptString());
            }
            // Only "yes" is written, and recallCommands sets the flag only for that value.
            if (iCausedError)
            {
                root.setAttribute(XML_ERROR_ATTRIBUTE, XML_YES_VALUE);
            }
            // For example, a command folded twice is written with repeat="3".
            if (iRepeatCount > 1)
            {
                root.setAttribute(XML_REPEAT_ATTRIBUTE, Integer.toString(iRepeatCount));
            }

            // A text node escapes markup characters when serialized.
            org.w3c.dom.Text text = aDocument.createTextNode(getCommandString());
            
            root.appendChild(text);
            
            return root;
        }

        /**
         * Rebuilds a command from one history element. aLastBlockStyleText is read and updated to
         * carry the running text of the current block of unprompted commands.
         */
        private CommandRecord(SimpleElement aElement,
                              boolean aIsSessionStart,
                              String[] aLastBlockStyleText)
        {
            super();
            
            // The caller passes true for the first command after a session tag.
            iIsSessionHeader = aIsSessionStart;
            
            // A missing attribute yields null here, which is how unprompted commands are told
            // apart.
            String prompt = aElement.getAttribute(XML_PROMPT_ATTRIBUTE);
            String commandString = aElement.getText();
            
            // Counts the command plus its newline, with no prompt.
            iLength = commandString.length() + 1;
            
            // Unprompted commands either continue the current block or start one.
            if (prompt == null)
            {
                // Null when no block is open.
                String lastBlockText = aLastBlockStyleText[0];
                
                // Put together the text for a new style block or append to an old one
                String textPart;
                // Inside an open block the command is appended. For example, block "a=1\n" plus
                // "b=2" gives offset 4 and block "a=1\nb=2\n", and the style stays null until
                // setBatchStyles.
                if (lastBlockText != null && !iIsSessionHeader)
                {
                    // The offset is taken before appending, so it points at this command's first
                    // character.
                    iAccumulatorOffset = lastBlockText.length();
                    textPart = commandString +"\n";
                    lastBlockText += textPart;
                }
                else
                {
                    // Outside a block the command gets its own style. It starts a block unless it
                    // is a session header.
                    iStyleInfo = 
                            new SyntaxTextStyleInfo(TextSyntax.M,
                                                        commandString);
                    textPart = commandString +"\n";
                    // A header closes the block, so the next unprompted command starts fresh.
                    lastBlockText = iIsSessionHeader ? null : textPart;
                }
                
                // Copy the apportioned text to the local command array
                iText = textPart.toCharArray();
                
                // Ship the difference back in the return parameter as a new batch text
                aLastBlockStyleText[0] = lastBlockText;
            }
            else
            {
                // A prompted command gets its own style and starts a new block
                iStyleInfo = 
                        new SyntaxTextStyleInfo(TextSyntax.M,
                                                commandString);

                // Terminate the command string with the standard line end
                String commandLine = commandString + "\n";
                // A prompted command starts a new block containing its own line.
                aLastBlockStyleText[0] = commandLine;
                
                // Prepend the prompt to form the character part of a command record
                iPromptLength = prompt.length();
                // The prompt goes in front of the line, in the same layout as a live prompted
                // command.
                iText = new char[commandLine.length() + iPromptLength]; 
                prompt.getChars(0, iPromptLength, iText, 0);
                commandLine.getChars(0, commandLine.length(), iText, iPromptLength);                
            }
            
            String error = aElement.getAttribute(XML_ERROR_ATTRIBUTE);
            // Only the value "yes" marks an error.
            if (error != null && XML_YES_VALUE.equals(error))
            {
                iCausedError = true;
            }
            
            String repeats = aElement.getAttribute(XML_REPEAT_ATTRIBUTE);
            // A value that is not a number throws NumberFormatException, which ends the whole load
            // in recallCommands.
            if (repeats != null)
            {
                iRepeatCount = Integer.parseInt(repeats);
            }
        }
        
        // Style this command as a sub-region of the shared batch style, starting at iAccumulatorOffset
        void setStyleInfo(SyntaxTextStyleInfo aSharedStyleInfo)
        {
            // Create the style info for this new command
            iStyleInfo =
                    new SubRegionStyleInfo(aSharedStyleInfo,
                                           iAccumulatorOffset,
                                           iLength - 1);
        }
    }

    /**
     * Read-only StyledDocument over a ring of records. Offsets are relative to the absolute
     * character start of the oldest record, so dropping old records needs no renumbering. Elements
     * form three levels: one record element per record, one line element per record line, and one
     * leaf per style run in each line.
     */
    class OutputDocument implements StyledDocument {
        /**
         * Source numbers this document shows. Commands appear when any of their destinations is
         * among them.
         */
        private IntSet iSources;
        /**
         * Absolute running total of characters added, which is where the next record starts. It
         * also backs positions when the document is empty.
         */
        private long iCharCount;
        /**
         * Total lines across retained records. add checks it against the line limit.
         */
        private int iLineCount;
        /**
         * Ring of records. Slots outside the occupied range are null or stale.
         */
        private Record[] iRecords;
        private long[] iRecordStarts; // absolute, running character-indexed start of this record
        /**
         * One element per record slot, created when the record is added and moved along with it.
         */
        private RecordElement[] iElements;
        /**
         * Placeholder paragraph used as the root's only child while the document is empty.
         */
        private Element iEmptyElement;
        /**
         * Per-slot appearance toggle. It flips whenever the output source changes between
         * consecutive records.
         */
        private BitSet iToggleSet;
        /**
         * Slot of the oldest record, which is offset 0 in the document.
         */
        private int iFirstRecordIndex;
        /**
         * Number of occupied ring slots.
         */
        private int iRecordCount;
        /**
         * Toggle value given to the next added record.
         */
        private boolean iToggleValue;
        /**
         * Source of the newest output record, or -1 before any output.
         */
        private int iLastSource = -1;

        /**
         * Always offset 0.
         */
        private Position iStartPosition = new Position()
        {
            public int getOffset() {
                return 0;
            }
        };

        /**
         * Follows the current length, so it moves as records are added and dropped.
         */
        private Position iEndPosition = new Position()
        {
            public int getOffset() {
                return getLength();
            }
        };

        /**
         * Holds values stored through putProperty.
         */
        private Properties iProperties = new Properties();
        /**
         * Single root whose children are the record elements.
         */
        private Element iRootElement = new RootElement();
        private List<DocumentListener> iListeners = new ArrayList<DocumentListener>();

        private final StyleContext iStyleContext = new StyleContext(); // holds output stream-specific styles
        
        /**
         * The constructor sizes all rings to aCapacity, then loads the existing session records
         * that match, oldest first.
         */
        OutputDocument(IntSet aSources,
                       int aCapacity) {
            iSources = aSources;
            iRecords = new Record[aCapacity];
            iRecordStarts = new long[aCapacity];
            iElements = new RecordElement[aCapacity];
            iEmptyElement = new EmptyElement();
            iToggleSet = new BitSet(aCapacity);
            
            // Records are read from the live session list, so the new document starts in step with
            // existing ones.
            for (Record record : fSessionRecords)
            {
                if (includeRecord(record))
                {
                    add(record);
                }
            }
        }

        /**
         * True for output from one of this document's sources, or for a command sent to at least
         * one of them.
         */
        private boolean includeRecord(Record aRecord)
        {
            return (aRecord instanceof OutputRecord &&
                    iSources.contains(((OutputRecord) aRecord).iSource)) ||
                   (aRecord instanceof CommandRecord &&
                    iSources.containsAny(((CommandRecord) aRecord).iDestinations));
        }

        /**
         * Computed from absolute starts rather than a stored total.
         */
        public int getLength() {
            if (iRecordCount == 0) {
                return 0;
            }
            
            // Slot of the newest record, with wrap-around.
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            if (lastRecordIndex >= iRecords.length)
            {
                lastRecordIndex -= iRecords.length;
            }
            Record lastRecord = iRecords[lastRecordIndex]; 
            // For example, first start 1,000 and a last record starting at 1,250 with length 30
            // give a length of 280.
            int length =
                    (int) (iRecordStarts[lastRecordIndex] - iRecordStarts[iFirstRecordIndex]) +
                    lastRecord.iLength;
            return length;
        }

        public void addDocumentListener(DocumentListener aListener) {
            iListeners.add(aListener);
        }

        public void removeDocumentListener(DocumentListener aListener) {
            iListeners.remove(aListener);
        }

        // Undo is not supported
        public void addUndoableEditListener(UndoableEditListener aListener) {
        }

        public void removeUndoableEditListener(UndoableEditListener aListener) {
        }

        public Object getProperty(Object aKey) {
            return iProperties.get(aKey);
        }

        public void putProperty(Object aKey, Object aValue) {
            iProperties.put(aKey, aValue);
        }

        // Not supported
        public void remove(int aOffset, int aLength) throws BadLocationException {
        }

        // Not supported
        public void insertString(int aOffset, String aString, AttributeSet aAttributes) throws BadLocationException {
        }

        /**
         * The segment may point into internal arrays, so the string is built by copying from it.
         */
        public String getText(int aOffset, int aLength) throws BadLocationException {
            Segment result = new Segment();
            getText(aOffset, aLength, result);
            // Copies the segment's characters into a new string.
            return new String(result.array, result.offset, result.count);
        }

        /**
         * Fills aText with up to aLength characters from aOffset. The text is taken straight from
         * a record's storage when it lies within one record or the caller accepts a partial
         * return; otherwise it is copied across records into the segment's own array.
         */
        public void getText(int aOffset, int aLength, Segment aText) throws BadLocationException {
            // Offset outside the document gives an empty segment
            int offset = getRecordIndex(aOffset);
            // An offset outside the document gives an empty segment rather than an exception.
            if (offset == -1)
            {
                aText.offset = 0;
                aText.count = 0;
                aText.array = new char[0];
                return; 
            }
            
            // Position within the first record and the characters left in it
            int startVsFirst = aOffset -
                               (int) (iRecordStarts[offset] - iRecordStarts[iFirstRecordIndex]);
            // For example, first start 1,000 and record start 1,250 put offset 260 ten characters
            // into the record, and toEnd is its length minus 10.
            int toEnd = iRecords[offset].iLength -
                        startVsFirst;

            // Set only when the record is output, because only output has a read buffer.
            OutputRecord theOutputRecord = null;
            CharBuffer theReadBuffer = null;
            if (iRecords[offset] instanceof OutputRecord)
            {
                theOutputRecord = (OutputRecord) iRecords[offset]; 
                theReadBuffer = fOutputBuffers[theOutputRecord.iSource].iReadBuffer;
            }
            
            // An array-backed read buffer lets the segment point directly at the stored characters
            // with no copy. Callers must not modify them.
            if (theReadBuffer != null && theReadBuffer.hasArray() && 
                (aText.isPartialReturn() || aLength <= toEnd))
            {
                // Special case: get returned string directly from output buffer
                aText.array = theReadBuffer.array();
                // arrayOffset is this slice's start within the one shared array, so it must be
                // added to the record's position.
                aText.offset = theReadBuffer.arrayOffset() +
                               theOutputRecord.iBufferPosition +
                               startVsFirst;
                // With a partial return the count may stop at the end of this record.
                aText.count = Math.min(aLength, toEnd);
            }
            else if (iRecords[offset] instanceof CommandRecord &&
                     (aText.isPartialReturn() || aLength <= toEnd))
            {
                // Special case: get returned string directly from record
                CommandRecord commandRecord = (CommandRecord) iRecords[offset];
                // Command text is read from the record's own array.
                aText.array = commandRecord.iText;
                // The prompt is not part of the document text, so it is skipped.
                aText.offset = startVsFirst + commandRecord.iPromptLength;
                aText.count = Math.min(aLength, toEnd);
            }
            else
            {
                // Copy across records into the segment's own array
                aText.offset = 0;
                // The caller's array is reused when large enough.
                if (aText.array == null || aText.array.length < aLength)
                {
                    // A new array is allocated only when the caller's array is missing or too
                    // small.
                    aText.array = new char[aLength]; // roll our own
                }
                aText.count = 0;
    
                // Copies record by record until the request is filled or a null slot ends the
                // walk.
                while (aText.count < aLength &&
                       toEnd > 0) {
                    // Fill the segment with as much of the stream as we have in memory
                    int extract = aLength - aText.count;
                    // Each pass copies at most what remains in the current record.
                    if (extract > toEnd)
                    {
                        extract = toEnd;
                    }
                    
                    // Commands copy from their own array, and output records copy from their
                    // source's buffer.
                    if (iRecords[offset] instanceof CommandRecord)
                    {
                        CommandRecord commandRecord =
                                (CommandRecord) iRecords[offset];
                        // The index skips the prompt, matching the direct path above.
                        int commandIndex = startVsFirst + commandRecord.iPromptLength;
                        for (int n = 0; n < extract; n++)
                        {
                            aText.array[aText.count++] = commandRecord.iText[commandIndex++];
                        }
                    }
                    else
                    {
                        OutputRecord outputRecord = (OutputRecord) iRecords[offset]; 
                        CharBuffer readBuffer = fOutputBuffers[outputRecord.iSource].iReadBuffer;
                        // The read buffer's position is moved here, and OutputRecord.toString
                        // saves and restores around its own use of it.
                        readBuffer.position(outputRecord.iBufferPosition + startVsFirst);
                        readBuffer.get(aText.array, aText.count, extract);
                        aText.count += extract;
                    }
                    
                    // Fetch the next record as necessary
                    offset++;
                    // The next slot may wrap to index 0.
                    if (offset == iRecords.length)
                    {
                        offset = 0;
                    }
                    // Records after the first are read from their start.
                    startVsFirst = 0;
                    // A null slot, meaning past the newest record in a ring that is not full,
                    // gives toEnd 0 and ends the loop.
                    toEnd = iRecords[offset] == null ? 0 : iRecords[offset].iLength;
                }
            }
        }

        public Position getStartPosition() {
            return iStartPosition;
        }

        public Position getEndPosition() {
            return iEndPosition;
        }

        /**
         * Positions hold absolute character counts, so they stay on the same text as records are
         * added and dropped.
         */
        public Position createPosition(int aOffset) throws BadLocationException {
            // An empty document anchors the position at the running total, the start of the next
            // record.
            long absoluteOffset = iRecordCount == 0 ?
                                  iCharCount :
                                  iRecordStarts[iFirstRecordIndex] + aOffset;
            return new CountBasedPosition(absoluteOffset);
        }

        public Element[] getRootElements() {
            return new Element[] {iRootElement};
        }

        public Element getDefaultRootElement() {
            return iRootElement;
        }

        /**
         * Sections are record elements, or the empty placeholder.
         */
        public Element getSectionElement(int aOffset) {
            int sectionIndex = iRootElement.getElementIndex(aOffset);
            return iRootElement.getElement(sectionIndex);
        }

        /**
         * Paragraphs are the lines of a record.
         */
        public Element getParagraphElement(int aOffset) {
            Element section = getSectionElement(aOffset);
            return section.getElement(section.getElementIndex(aOffset));
        }

        /**
         * Returns the style run at the offset.
         */
        public Element getCharacterElement(int aOffset) {
            Element paragraph = getParagraphElement(aOffset); 
            
            // In an empty document the section is EmptyElement, and its child is already a
            // LeafElement, so that leaf is returned as is.
            if (paragraph instanceof LeafElement)
            {
                // An empty paragraph has its own content 
                return paragraph; 
            }
            
            Element character = paragraph.getElement(paragraph.getElementIndex(aOffset));
            return character;
        }

        /**
         * Leaves the runnable unrun.
         */
        public void render(Runnable aRunnable) {
        }

        /////////////////////////// Delegated methods using local, per-document style context ////////////////////////

        public Style addStyle(String aName, Style aParent) {
            return iStyleContext.addStyle(aName, aParent);
        }

        public void removeStyle(String aName) {
            iStyleContext.removeStyle(aName);
        }

        /**
         * The same default style is returned for every index.
         */
        public Style getLogicalStyle(int aIndex) {
            return iStyleContext.getStyle("default");
        }

        // Not supported
        public void setLogicalStyle(int aIndex, Style aStyle) {
        }

        public Style getStyle(String aStyleName) {
            return iStyleContext.getStyle(aStyleName);
        }

        public Color getBackground(AttributeSet aStyleSet) {
            return iStyleContext.getBackground(aStyleSet);
        }
        
        public Color getForeground(AttributeSet aStyleSet) {
            return iStyleContext.getForeground(aStyleSet);
        }
        
        public Font getFont(AttributeSet aStyleSet) {
            return iStyleContext.getFont(aStyleSet);
        }

        // Not supported
        public void setCharacterAttributes(int aOffset, int aLength, AttributeSet aS, boolean aReplace) {
        }

        // Not supported
        public void setParagraphAttributes(int aOffset, int aLength, AttributeSet aS, boolean aReplace) {
        }

        /////////////////////////// Non-interface public methods //////////////////////
        
        Element getRecordElement(int index) {
            // The index is a ring slot, not a row.
            return iElements[index];
        }

        /**
         * Maps a clicked line or record element back to its command text. Returns null for output
         * records and other elements.
         */
        String getCommandString(Element aElement)
        {
            // Return the command string of the record holding this element, if any
            
            // Support clicks in paragraph or character elements
            if (aElement instanceof LineElement) {
                // A line element is replaced by its record element.
                aElement = aElement.getParentElement();
            }
            
            // Only a valid record element can hold record information
            if (aElement instanceof RecordElement) {
                RecordElement recordElement = (RecordElement) aElement;
                int recordIndex = recordElement.iRecordIndex;
                
                // The element's current slot locates the record, and the slot is kept up to date
                // as records shift.
                Record record = iRecords[recordIndex];
                if (record instanceof CommandRecord) {
                    return ((CommandRecord) record).getCommandString();
                }
            }
            
            return null;
        }

        String getPromptString(Element aElement)
        {
            // Return the prompt string of the record holding this element, if any
            
            // Support clicks in paragraph or character elements
            if (aElement instanceof LineElement) {
                aElement = aElement.getParentElement();
            }
            
            // Only a valid record element can hold record information
            if (aElement instanceof RecordElement) {
                RecordElement recordElement = (RecordElement) aElement;
                int recordIndex = recordElement.iRecordIndex;
                
                Record record = iRecords[recordIndex];
                if (record instanceof CommandRecord) {
                    return ((CommandRecord) record).getPromptString();
                }
            }
            
            return null;
        }
        
        /**
         * Returns the style runs of a command's echo, an empty array when the command has no
         * style, and null for output or other elements.
         */
        StyleRange[] getStyleRanges(final Element aElement)
        {
            // Support clicks in paragraph or character elements
            Element element = aElement;
            if (element instanceof LineElement) {
                element = element.getParentElement();
            }
            
            if (element instanceof RecordElement) {
                RecordElement recordElement = (RecordElement) element;
                int recordIndex = recordElement.iRecordIndex;
                
                Record record = iRecords[recordIndex];
                if (record instanceof CommandRecord) {
                    // An empty array keeps callers from having to test a command with no style for
                    // null.
                    return record.iStyleInfo == null ?
                            new StyleRange[0] :
                            record.iStyleInfo.getStyleRanges();
                }
            }
            
            return null;
        }
        
        /**
         * Returns the record element for a record in this document, or null when the record is
         * absent or is a command whose output is gone.
         */
        Element getElement(Record aRecord)
        {
            //
            // Prevent execution of retired command
            
            if (aRecord instanceof CommandRecord)
            {
                // Commands from a cleared session, or stripped of all destinations, return null
                // here.
                if (!((CommandRecord) aRecord).iIsOutputAvailable)
                {
                    return null;
                }
            }

            
            // Scans every slot, occupied or not, so the cost grows with the capacity rather than
            // the record count.
            for (int n = 0; n < iRecords.length; n++)
            {
                if (iRecords[n] == aRecord)
                {
                    return getRecordElement(n);
                }
            }
            
            return null;
        }
        
        /////////////////////////// Internal management methods ///////////////////////
        
        private void add(Record aRecord)
        {
            // A full ring drops its oldest record first.
            if (iRecordCount == iRecords.length)
            {
                remove(iRecords[iFirstRecordIndex]);
            }
            
            // Drops more of the oldest records until the new lines fit under the line limit. For
            // example, 9,990 lines plus a 20-line record drops records until at most 9,980 remain.
            while (iLineCount + aRecord.getLineCount() > DEFAULT_DOCUMENT_LINE_CAPACITY &&
                   iRecordCount > 0) {
                remove(iRecords[iFirstRecordIndex]);
            }
            
            // The new slot follows the newest record, with wrap-around.
            int newIndex = iFirstRecordIndex + iRecordCount;
            if (newIndex >= iRecords.length)
            {
                newIndex -= iRecords.length;
            }
            iRecords[newIndex] = aRecord;
            // The record starts at the running total, before it is increased below.
            iRecordStarts[newIndex] = iCharCount;
            // Each record gets a fresh element that knows its slot.
            iElements[newIndex] = new RecordElement(newIndex);
            
            // Flip the toggle when the source changes
            int source = aRecord.getSource();
            // The toggle flips only between output records of different sources. For example,
            // outputs from sources 1, 1, a command, then 2 get false, false, false, true.
            if (iLastSource != -1 &&
                iLastSource != source &&
                source != 0)
            {
                iToggleValue = !iToggleValue;
            }
            
            // Set the toggle value
            iToggleSet.set(newIndex, iToggleValue);
            
            // Set the source, but not for command records
            if (source != 0)
            {
                // Commands do not update the last source, so output on either side of a command
                // from the same source keeps one appearance.
                iLastSource = source;
            }

            // The counts are updated before the event is built. RecordChange then reports the
            // empty placeholder as removed when this is the first record.
            iRecordCount++;
            iLineCount += aRecord.getLineCount();
            // Raises the absolute total so the next record starts after this one.
            iCharCount += aRecord.iLength;
            
            // The event's offset is relative to the current oldest record.
            RecordEvent event = new RecordEvent(DocumentEvent.EventType.INSERT,
                                                newIndex);
            for (DocumentListener listener : iListeners)
            {
                listener.insertUpdate(event);
            }
        }

        /**
         * Removes any record by shifting the older records one slot toward the gap, which frees
         * the oldest slot. It also recomputes toggles for the shifted records.
         */
        private void remove(Record aRecord)
        {
            // First find the indicated record
            int n = 0; // Count of records regardless of position
            // n counts how many records lie before the one found.
            int seekIndex = iFirstRecordIndex;
            // Scans from the oldest record until a match or until every record has been checked.
            while (n < iRecordCount && aRecord != iRecords[seekIndex])
            {
                if (++seekIndex >= iRecords.length)
                {
                    seekIndex = 0;
                }
                n++;
            }
            
            // A record not in this document is ignored without any event.
            if (aRecord == iRecords[seekIndex])
            {
                // The event is built before shifting so it captures the removed record and its
                // offset.
                RecordEvent event = new RecordEvent(DocumentEvent.EventType.REMOVE,
                                                    seekIndex);
                
                // Find the first output record after the one being removed
                int topSource = -1;
                // Toggle of the first output record after the removed one. The shifted records are
                // given toggles that lead into it.
                boolean topSourceToggle = false;
                // Records whether any shifted record's toggle changed. Nothing reads it later.
                boolean invertToggles = false; 
                // Finds the first output record newer than the removed one. topSource stays -1
                // when there is none.
                for (int m = seekIndex, o = n + 1;
                         o < iRecordCount && topSource == -1; 
                         o++) {
                    m++;
                    if (m >= iRecords.length)
                    {
                        m = 0;
                    }
                    
                    if (iRecords[m] instanceof OutputRecord)
                    {
                        topSource = ((OutputRecord) iRecords[m]).iSource;
                        topSourceToggle = iToggleSet.get(m);
                    }
                }
        
                // Walk backwards through the records, shifting each older
                // record up over the one to be deleted
                int j = seekIndex;
                // Moves each older record one slot toward the newer end, starting next to the gap.
                for (int m = 0; m < n; m++) {
                    // First adjust the record itself and the toggle rules
                    int aboveIndex = j - 1;
                    if (aboveIndex < 0)
                    {
                        aboveIndex = iRecords.length - 1;
                    }
                    // The element moves with its record and is told its new slot.
                    iRecords[j] = iRecords[aboveIndex];
                    // Older records' starts rise by the removed length, so the base rises and
                    // newer records' offsets drop. For example, removing B (length 3) from A(0,5),
                    // B(5,3), C(8,4) moves A to start 3, and C's offset becomes 8 - 3 = 5.
                    iRecordStarts[j] = iRecordStarts[aboveIndex] + aRecord.iLength;
                    iElements[j] = iElements[aboveIndex];
                    // Slot indices stored in elements must always match their slots.
                    iElements[j].iRecordIndex = j;
                    
                    int recordSource = iRecords[j].getSource();
                    // The toggle flips at each change of output source while walking back toward
                    // older records.
                    if (recordSource != 0 &&
                        recordSource != topSource &&
                        topSource != -1)
                    {
                        topSourceToggle = !topSourceToggle;
                    }
                    
                    // The recomputed toggle is stored for the record's new slot.
                    iToggleSet.set(j, topSourceToggle);
                    
                    if (!invertToggles)
                    {
                        // Compares the new toggle with the one stored for the record's old slot.
                        invertToggles = topSourceToggle != iToggleSet.get(aboveIndex);
                    }
                    
                    // Set the source, but not for command records
                    if (recordSource != 0)
                    {
                        topSource = recordSource;
                    }
                    
                    // Continue down the list
                    j = aboveIndex;
                }

                // The oldest slot is now a duplicate and is cleared.
                iRecords[iFirstRecordIndex] = null;
                iRecordStarts[iFirstRecordIndex] = -1;
                iElements[iFirstRecordIndex] = null;
                // The base advances to the next slot, wrapping at the end.
                iFirstRecordIndex++;
                if (iFirstRecordIndex >= iRecords.length)
                {
                    iFirstRecordIndex = 0;
                }
                // iCharCount is not changed because the newest record keeps its absolute start,
                // and only the base rises.
                iRecordCount--;
                iLineCount -= aRecord.getLineCount();
                
                for (DocumentListener listener : iListeners)
                {
                    listener.removeUpdate(event);
                }
            }
        }

        /**
         * Removes a record near the newest end by shifting newer records back one slot and
         * lowering their starts. This suits overwrites, which always touch recent output.
         */
        private void removeRecent(Record aRecord)
        {
            // Remove a recent record, shifting the newer records down
            
            // Search backwards from the newest record
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            // The search starts at the newest slot.
            if (lastRecordIndex >= iRecords.length)
            {
                lastRecordIndex -= iRecords.length;
            }
            // Stops at the oldest slot without passing it.
            int n = lastRecordIndex;
            // Searches backwards until the record or the oldest slot is reached.
            while (n != iFirstRecordIndex && aRecord != iRecords[n])
            {
                if (--n < 0)
                {
                    n = iRecords.length - 1;
                }
            }
            
            // A record not found is ignored.
            if (aRecord == iRecords[n])
            {
                RecordEvent event = new RecordEvent(DocumentEvent.EventType.REMOVE,
                                                    n);
                
                // Adjust all records above and including the deleted record
                while (n != lastRecordIndex)
                {
                    // Remove this one
                    int nextIndex = n + 1;
                    if (nextIndex == iRecords.length)
                    {
                        nextIndex = 0;
                    }
                    // Each newer record moves down one slot.
                    iRecords[n] = iRecords[nextIndex];
                    // Newer records start earlier by the removed length. For example, removing a
                    // 4-character record moves a following record's start from 120 to 116.
                    iRecordStarts[n] = iRecordStarts[nextIndex] - aRecord.iLength;
                    iElements[n] = iElements[nextIndex];
                    // The element's slot is updated along with it.
                    iElements[n].iRecordIndex = n;
                    
                    n = nextIndex;
                }
                // The newest slot keeps a stale copy of the last record, which now lies outside
                // the occupied range.
                iRecordCount--;
                iLineCount -= aRecord.getLineCount();
                // The absolute total drops, because the newer records were pulled back.
                iCharCount -= aRecord.iLength;
                
                for (DocumentListener listener : iListeners)
                {
                    listener.removeUpdate(event);
                }
            }
        }

        /**
         * Swaps an old record for its merged replacement in the same slot. Starts of all newer
         * records shift by the change in length.
         */
        private void replace(Record aOldRecord, Record aNewRecord)
        {
            // Replace a recent record in place
            
            // Search backwards from the newest record
            int n = iFirstRecordIndex + iRecordCount - 1;
            if (n >= iRecords.length)
            {
                n -= iRecords.length;
            }
            
            // Adjust all subsequent record starts
            int lengthDelta = aNewRecord.iLength - aOldRecord.iLength; 
            // On the way back to the old record, each newer record's start is shifted by the
            // length change. For example, shortening 10 to 9 moves each of them back by 1.
            while (n != iFirstRecordIndex && aOldRecord != iRecords[n])
            {
                if (lengthDelta != 0)
                {
                    // Zero deltas skip the write.
                    iRecordStarts[n] += lengthDelta;
                }
                if (--n < 0)
                {
                    n = iRecords.length - 1;
                }
            }
            
            // A record not found is ignored, although the starts already passed have been shifted.
            if (aOldRecord == iRecords[n])
            {
                // Listeners get a remove then an insert at the same slot.
                RecordEvent removedEvent = new RecordEvent(DocumentEvent.EventType.REMOVE,
                                                           n);
                // The new record takes the old slot, keeping its start.
                iRecords[n] = aNewRecord;
                // A fresh element replaces the old one so views rebuild its lines.
                iElements[n] = new RecordElement(n);
                RecordEvent addedEvent = new RecordEvent(DocumentEvent.EventType.INSERT,
                                                         n);
                
                // Adjust the top-level character count of the stream
                iLineCount += aNewRecord.getLineCount() - aOldRecord.getLineCount();
                // The absolute total moves by the same delta as the newer starts.
                iCharCount += lengthDelta;
                
                // Each listener sees the remove before the insert.
                for (DocumentListener listener : iListeners)
                {
                    listener.removeUpdate(removedEvent);
                    listener.insertUpdate(addedEvent);
                }
            }
        }
        
        /**
         * Tells listeners that the whole document changed, with no element changes, so views
         * redraw.
         */
        void refresh()
        {
            // Notify listeners that something has changed
            RootEvent event = new RootEvent(DocumentEvent.EventType.CHANGE);
            for (DocumentListener listener : iListeners)
            {
                listener.changedUpdate(event);
            }
        }
        
        IntSet getSources()
        {
            return iSources;
        }
        
        /**
         * Empties the document, sending one remove-all event first. An empty document sends
         * nothing.
         */
        void clear()
        {
            // An empty document already shows only the placeholder.
            if (iRecordCount == 0)
            {
                return;
            }
            
            // Notify listeners
            RootEvent event = new RootEvent(DocumentEvent.EventType.REMOVE);
            // The event is built before the reset so it lists the elements being removed.
            for (DocumentListener listener : iListeners)
            {
                listener.removeUpdate(event);
            }
            
            // The running total restarts at 0, so positions made earlier may point past the new
            // text.
            iCharCount = 0;
            iLineCount = 0;
            // Every slot is cleared, not only the occupied ones.
            for (int n = 0; n < iRecords.length; n++) {
                iRecords[n] = null;
                iRecordStarts[n] = 0L;
                iElements[n] = null;
            }
            // The toggle state and last source are reset so the next record starts with the plain
            // appearance.
            iToggleSet.clear();
            iFirstRecordIndex = 0;
            iRecordCount = 0;
            iToggleValue = false;
            iLastSource = -1;
        }
        
        /**
         * Removes one source's output, plus commands no longer sent to any of this document's
         * sources, compacting the remaining records toward the oldest slot in one pass.
         */
        void clear(int aSource)
        {
            if (iRecordCount == 0)
            {
                return;
            }

            // Characters removed so far. Later records' starts drop by this amount.
            int charCountRemoved = 0;
            int lineCountRemoved = 0;
            int recordCountRemoved = 0;
            int m, n;
            // n reads each slot in turn and m is the next slot to keep. They separate once the
            // first record is removed.
            m = n = iFirstRecordIndex;
            int lastSource = -1;
            boolean toggleValue = false;
            
            // Visits every occupied slot once, oldest first.
            for (int record = 0; record < iRecordCount; record++) {
                Record thisRecord = iRecords[n];
                int source = thisRecord.getSource();
                /**
                 * Output from the cleared source is removed.
                 */
                boolean deleted = source == aSource;
                
                // Check destination set of command records
                if (!deleted && thisRecord instanceof CommandRecord) {
                    // Commands go when none of their destinations is still shown. clearOutput
                    // removes the source from destinations before calling this.
                    deleted = !((CommandRecord) thisRecord).getDestinations().containsAny(iSources);
                }

                /**
                 * A removed record is copied to slot m only so the event can describe it. m does
                 * not advance, so a kept record later overwrites it.
                 */
                if (deleted)
                {
                    
                    // Shift remaining record down to fill the gap
                    iRecords[m] = iRecords[n];
                    // The start is adjusted so the event reports the record's current offset.
                    iRecordStarts[m] = iRecordStarts[n] - charCountRemoved;
                    iElements[m] = iElements[n];
                    iElements[m].iRecordIndex = m;
                    
                    // Notify listeners of each removed record
                    RecordEvent event = new RecordEvent(DocumentEvent.EventType.REMOVE,
                                                        m);
                    // One remove event is sent per removed record.
                    for (DocumentListener listener : iListeners)
                    {
                        listener.removeUpdate(event);
                    }

                    // Totals are applied once the loop ends.
                    recordCountRemoved++;
                    lineCountRemoved += thisRecord.getLineCount();
                    charCountRemoved += thisRecord.iLength;
                }
                else
                {
                    // Shift this record to close the gap, adjusting
                    // toggle value as we go
                    if (recordCountRemoved == 0) {
                        // Until something is removed, kept records stay where they are and their
                        // stored toggle becomes the running value.
                        toggleValue = iToggleSet.get(m); // Special initial case
                    } else {
                        // Kept records move down to slot m with starts lowered by the removed
                        // characters.
                        iRecords[m] = iRecords[n];
                        iRecordStarts[m] = iRecordStarts[n] - charCountRemoved;
                        iElements[m] = iElements[n];
                        iElements[m].iRecordIndex = m;

                        // Toggles are recomputed along the compacted order, flipping at each
                        // change of output source.
                        if (source != 0 &&
                            source != lastSource &&
                            lastSource != -1)
                        {
                            toggleValue = !toggleValue;
                        }
                        iToggleSet.set(m, toggleValue);
                        
                        // A change event is sent only where the record's toggle differs from its
                        // stored value.
                        if (toggleValue != iToggleSet.get(n)) {
                            // Notify listeners that a toggle change has occurred
                            RecordEvent event = new RecordEvent(DocumentEvent.EventType.CHANGE,
                                                                m);
                            for (DocumentListener listener : iListeners)
                            {
                                listener.changedUpdate(event);
                            }
                        }
                    }
                    // Commands leave the last source unchanged.
                    if (source != 0)
                    {
                        lastSource = source;
                    }
                    
                    // m advances only for kept records.
                    if (++m >= iRecords.length)
                    {
                        m = 0;
                    }
                }
                
                if (++n >= iRecords.length)
                {
                    n = 0;
                }
            }
            
            // The first slot stays the same. Kept records now fill the slots from it.
            iRecordCount -= recordCountRemoved;
            iLineCount -= lineCountRemoved;
            iCharCount -= charCountRemoved;
            // The next added record continues from the compacted toggle and source.
            iToggleValue = toggleValue;
            iLastSource = lastSource;
        }
        
        // Returns the array index of the record holding the text at the
        // specified offset, or -1 if the offset is outside the document.
        private int getRecordIndex(int aOffset)
        {
            // Basic sanity checks
            if (iRecordCount == 0 ||
                aOffset < 0 ||
                aOffset >= getLength())
            {
                // Negative offsets, offsets at or past the length, and an empty document all give
                // -1.
                return -1;
            }

            // Binary search over the record starts, which increase along
            // the circular array
            
            int startingIndex = iFirstRecordIndex;
            // The search runs on unwrapped indices, which may exceed the array length, and maps
            // them back to slots when reading.
            int lastRecordIndex = iFirstRecordIndex + iRecordCount - 1;
            // Turns the relative offset into the absolute count stored in iRecordStarts.
            long absoluteOffset = aOffset + iRecordStarts[iFirstRecordIndex]; 
            int mid = startingIndex;

            // Binary search that narrows to the record containing the absolute offset.
            while (startingIndex < lastRecordIndex)
            {
                // For example, with first slot 4,998 of 5,000 and starts 100, 110, 130, 135
                // (lengths 10, 20, 5, 7), offset 32 is absolute 132. The search moves from 4,999
                // to 5,000 and returns slot 0.
                mid = (startingIndex + lastRecordIndex) / 2;
                // Unwrapped middle indices past the end map back to the front of the array.
                int midRecordIndex = mid < iRecords.length ?
                                          mid :
                                          mid - iRecords.length; 
                // Offset before this record: the search continues in the older half.
                if (absoluteOffset < iRecordStarts[midRecordIndex])
                {
                    lastRecordIndex = mid;
                }
                else if (absoluteOffset >= iRecordStarts[midRecordIndex] +
                                           iRecords[midRecordIndex].iLength)
                {
                    // When the range has narrowed to two records, the lower bound steps by one so
                    // the loop cannot stall.
                    startingIndex = startingIndex == mid ?
                                    startingIndex + 1 :
                                    mid;
                }
                else
                {
                    // The record containing the offset was found.
                    lastRecordIndex = startingIndex = mid;
                }
            }
            
            // The result is mapped back to a ring slot.
            return startingIndex < iRecords.length ?
                    startingIndex :
                    startingIndex - iRecords.length;
        }

        /////////////////////////// Inner classes for various structures ///////////////////////
        
        private class CountBasedPosition implements Position  {
            /**
             * Absolute character count that the position refers to.
             */
            private long iCharCountAtPosition;
            
            CountBasedPosition(long aCharCountAtPosition) {
                iCharCountAtPosition = aCharCountAtPosition;
            }
            
            /**
             * Offset relative to the current oldest record. It is clamped to 0 when the text it
             * pointed to has been dropped.
             */
            public int getOffset() {
                if (iRecordCount == 0) {
                    return 0;
                } else {
                    long result = iCharCountAtPosition -
                                  iRecordStarts[iFirstRecordIndex];
                    // For example, a position at absolute 900 after the base moved to 1,000
                    // reports 0.
                    return result < 0 ? 0 : (int) result;
                }
            }
        }

        /**
         * Root element, whose children are one element per record in oldest-first order.
         */
        private class RootElement implements Element {
            public Document getDocument() {
                return OutputDocument.this;
            }

            public Element getParentElement() {
                return null;
            }

            public String getName() {
                return "section";
            }

            public int getStartOffset() {
                return 0;
            }

            public int getEndOffset() {
                return getLength();
            }

            public AttributeSet getAttributes() {
                return iStyleContext.getStyle("default"); // empty style
            }

            /**
             * An empty document still reports one child, the placeholder, so views always have a
             * paragraph.
             */
            public int getElementCount() {
                return iRecordCount == 0 ?
                       1 :
                       iRecordCount;
            }

            public boolean isLeaf() {
                return false;
            }

            /**
             * Converts the slot holding the offset into a row counted from the oldest record.
             */
            public int getElementIndex(int aOffset) {
                int recordIndex = getRecordIndex(aOffset);
                if (recordIndex < 0)
                {
                    // Offsets outside the document map to the first child.
                    return 0;
                }
                else if (recordIndex >= iFirstRecordIndex)
                {
                    // No wrap between the oldest slot and this one.
                    return recordIndex - iFirstRecordIndex;
                }
                else
                {
                    // Wrapped case. For example, first slot 4,998 of 5,000 and slot 1 give row 1 +
                    // 5,000 - 4,998 = 3.
                    return recordIndex +
                           iRecords.length -
                           iFirstRecordIndex;
                }
            }

            /**
             * Returns the record element for a row, or the placeholder when the document is empty.
             */
            public Element getElement(int aIndex) {
                if (iRecordCount == 0)
                {
                    return iEmptyElement;
                }
                else
                {
                    // Row to slot, with wrap-around.
                    int recordIndex = iFirstRecordIndex + aIndex;
                    if (recordIndex >= iRecords.length)
                    {
                        recordIndex -= iRecords.length;
                    }
                    return iElements[recordIndex];
                }
            }
        }

        /**
         * Section element for one record. Its slot index changes when records shift, so it always
         * reads the current record.
         */
        private class RecordElement implements Element
        {
            /**
             * Kept current by add, remove, removeRecent, replace and clear(int).
             */
            int iRecordIndex;
            
            RecordElement(int aRecordIndex)
            {
                iRecordIndex = aRecordIndex;
            }
            
            public Document getDocument() {
                return OutputDocument.this;
            }

            public Element getParentElement() {
                return iRootElement;
            }

            public String getName() {
                return "section";
            }

            public boolean isLeaf() {
                return false;
            }

            /**
             * Relative to the oldest record's absolute start.
             */
            public int getStartOffset() {
                return (int) (iRecordStarts[iRecordIndex] - iRecordStarts[iFirstRecordIndex]);
            }

            /**
             * The end also covers the record's trailing newline.
             */
            public int getEndOffset() {
                return getStartOffset() + iRecords[iRecordIndex].iLength;
            }

            public AttributeSet getAttributes() {
                return iStyleContext.getStyle("default"); // empty style
            }

            /**
             * Finds the line holding the offset by scanning the record's line ends.
             */
            public int getElementIndex(int aOffset) {
                // Single-line records need no offset computation
                Record record = iRecords[iRecordIndex];
                int lineCount = record.getLineCount();
                if (lineCount <= 1)
                {
                    return 0;
                }
                
                int lineIndex = 0;
                int localOffset = aOffset - getStartOffset();
                // The last line is never passed, so offsets at or past its end stay on it.
                while (lineIndex < lineCount - 1 && localOffset > record.getLineEnd(lineIndex))
                {
                    lineIndex++;
                }
                
                return lineIndex;
            }

            public int getElementCount() {
                return iRecords[iRecordIndex].getLineCount();
            }

            /**
             * Each call builds a new line element, so elements are not identical across calls.
             */
            public Element getElement(int aLineIndex)
            {
                return new LineElement(this, aLineIndex);
            }
            
            private Record getRecord()
            {
                return iRecords[iRecordIndex];
            }
        }
        
        /**
         * Paragraph element for one line of a record. Its children are the line's style runs plus
         * any unstyled filler.
         */
        private class LineElement implements Element
        {
            private RecordElement iParent;
            private int iLineIndex;
            
            LineElement(RecordElement aParent, int aLineIndex)
            {
                iParent = aParent;
                iLineIndex = aLineIndex;
            }
            
            public Document getDocument() {
                return OutputDocument.this;
            }

            public Element getParentElement() {
                return iParent;
            }

            public String getName() {
                return "paragraph";
            }

            public boolean isLeaf() {
                return false;
            }

            /**
             * A line starts right after the previous line's newline.
             */
            public int getStartOffset() {
                int relativeOffset = iLineIndex == 0 ?
                            0 :
                            iParent.getRecord().getLineEnd(iLineIndex - 1) + 1;
                return iParent.getStartOffset() + relativeOffset;            }

            /**
             * The last line ends at the record's end, and other lines end just past their newline.
             */
            public int getEndOffset() {
                Record record = iParent.getRecord();
                int relativeOffset = iLineIndex >= record.getLineCount() - 1 ?
                        record.iLength :
                        record.getLineEnd(iLineIndex) + 1;
                return iParent.getStartOffset() + relativeOffset;
            }

            /**
             * Lines after the first get the plain toggle set. The first line gets prompt
             * attributes for commands, or the source set for the first record of a run from one
             * source.
             */
            public AttributeSet getAttributes() {
                int recordIndex = iParent.iRecordIndex;
                
                // Toggle index of this record
                int rainbowIndex = iToggleSet.get(recordIndex) ? 1 : 0;
                
                // Toggle-only attributes are the default.
                AttributeSet attribs = fToggleAttributes[rainbowIndex];

                // The first line carries the source or prompt attributes
                if (iLineIndex == 0) {
                    // Only the first line carries source or prompt information.
                    Record record = iRecords[recordIndex];
                    // Commands report source 0.
                    int source = record.getSource();
                    
                    // Negate the source when it continues the previous record's source
                    if (iRecordCount > 1 &&
                        recordIndex != iFirstRecordIndex) {
                        // Previous slot, with wrap-around.
                        int lastRecordIndex = recordIndex - 1;
                        if (lastRecordIndex < 0)
                        {
                            lastRecordIndex = iRecords.length - 1;
                        }

                        // Negating the source when the previous record has the same source makes
                        // the source test below fail. A continuation therefore keeps the
                        // toggle-only set, and only the first record of a run carries the source.
                        if (source == iRecords[lastRecordIndex].getSource())
                        {
                            source = -source;
                        }
                    }

                    // A command's first line gets a new set with its prompt and source 0 on each
                    // call.
                    if (record instanceof CommandRecord) {
                        attribs = new SimpleAttributeSet();
                        (((SimpleAttributeSet) attribs)).addAttribute(
                                PROMPT_ATTRIBUTE,
                                ((CommandRecord) record).getPromptString());
                        ((SimpleAttributeSet) attribs).addAttribute(SOURCE_ATTRIBUTE,
                                new Integer(0));
                    }
                    else if (source > 0)
                    {
                        // Output uses the shared set for its toggle state and source.
                        attribs = fOutputAttributes[rainbowIndex][source];
                    }
                }
                
                return attribs;
            }

            /**
             * Finds the style run holding the offset. An offset past the last run returns the run
             * count, which is the index of the filler element.
             */
            public int getElementIndex(int aOffset) {
                // Try to exit quickly
                TextStyleInfo info = iParent.getRecord().getLineStyleInfo(iLineIndex);
                // An unstyled line is a single run.
                if (info == null)
                {
                    return 0;
                }
                
                int localOffset = aOffset - getStartOffset();
                int index = 0;
                // A run is passed over once the offset reaches its end.
                while (index < info.getAttributesCount() &&
                       localOffset >= info.getAttributesStart(index) +
                                      info.getAttributesLength(index))
                {
                    index++;
                }
                
                return index;
            }

            /**
             * One child per style run, plus one filler when the record continues past the end of
             * the last run.
             */
            public int getElementCount() {
                // One element per style run
                Record record = iParent.getRecord();
                TextStyleInfo info = record.getLineStyleInfo(iLineIndex);
                if (info == null)
                {
                    return 1;
                }
                
                // Add horizontal filler if necessary
                int attributeCount = info.getAttributesCount();
                // End of the last style run, relative to the record.
                int lineEnd = 
                        info.getAttributesStart(attributeCount - 1) + 
                        info.getAttributesLength(attributeCount - 1);
                // Unstyled text after the last run gets its own element.
                if (record.iLength > lineEnd)
                {
                    attributeCount++;
                }
                
                return attributeCount;
            }

            /**
             * Builds the leaf for one run, or for the filler after the last run, or one unstyled
             * leaf for a line without style.
             */
            public Element getElement(int aIndex) {
                // One element per style run
                Record record = iParent.getRecord();
                TextStyleInfo info = record.getLineStyleInfo(iLineIndex);
                if (info == null)
                {
                    // Line of pure filler
                    int length = getEndOffset() - getStartOffset();
                    // Index -1 makes LeafElement fall back to the default style.
                    return new LeafElement(this, 0, length, null, -1);
                }
                
                int startOffset, length;
                
                // Run positions come from the style info and are relative to the line start.
                if (aIndex < info.getAttributesCount())
                {
                    // Directly pass the source block with its directly dependent style
                    startOffset = info.getAttributesStart(aIndex);
                    length = info.getAttributesLength(aIndex);
                }
                else
                {
                    // Pass a single filler sub-element
                    startOffset = info.getAttributesStart(aIndex - 1) + info.getAttributesLength(aIndex - 1);
                    // The filler covers the rest of the record after the last run.
                    length = record.iLength - startOffset;
                }
                
                return new LeafElement(this,
                                       startOffset,
                                       length,
                                       info,
                                       aIndex);
            }
        }
        
		/**
		 * Placeholder paragraph for an empty document. It spans offsets 0 to 1, like the implied
		 * final newline of a Swing document, even though getLength is 0.
		 */
		private class EmptyElement implements Element
        {
            public Document getDocument() {
                return OutputDocument.this;
            }
            
            public Element getParentElement() {
                return iRootElement;
            }
            
            public String getName() {
                return "paragraph";
            }
            
            public int getStartOffset() {
                return 0;
            }
            
            /**
             * One character long even though the document is empty.
             */
            public int getEndOffset() {
                return 1;
            }
            
            public int getElementIndex(int aOffset) {
                return 0; // always, in a special way
            }
            
            public int getElementCount() {
                return 1;
            }
            
            public boolean isLeaf() {
                return false;
            }
            
            /**
             * A fresh unstyled leaf spanning the placeholder's single character.
             */
            public Element getElement(int aIndex) {
                return new LeafElement(this,
                                       0,
                                       1,
                                       null,
                                       -1);
            }
            
            /**
             * Reports Integer.MAX_VALUE under the source key.
             */
            public AttributeSet getAttributes() {
                SimpleAttributeSet empty = new SimpleAttributeSet();
                empty.addAttribute(SOURCE_ATTRIBUTE,
                                   new Integer(Integer.MAX_VALUE));
                return empty;
            }
        }

        /**
         * Leaf for one style run, positioned relative to its parent's start.
         */
        private class LeafElement implements Element
        {
            private Element iParent;
            private int iOffset; // offset relative to parent start
            private int iLength;
            private TextStyleInfo iStyleInfo;
            private int iStyleIndex;
            
            LeafElement(Element aParent,
                        int aOffset,
                        int aLength,
                        TextStyleInfo aStyleInfo,
                        int aStyleIndex)
            {
                iParent = aParent;
                iOffset = aOffset;
                iLength = aLength;
                iStyleInfo = aStyleInfo;
                iStyleIndex = aStyleIndex;
            }
            
            public Document getDocument() {
                return OutputDocument.this;
            }
            
            public Element getParentElement() {
                return iParent;
            }
            
            public String getName() {
                return "content";
            }
            
            public boolean isLeaf() {
                return true;
            }
            
            /**
             * The absolute position follows the parent, so it stays correct as records shift.
             */
            public int getStartOffset() {
                return iParent.getStartOffset() + iOffset;
            }
            
            public int getEndOffset() {
                return getStartOffset() + iLength;
            }
            
            /**
             * Leaves have no children.
             */
            public int getElementIndex(int aOffset) {
                return -1;
            }
            
            public int getElementCount() {
                return 0;
            }
            
            public Element getElement(int aIndex) {
                return null;
            }

            /**
             * Returns the run's attribute set, with its resolve parent pointed at the default
             * style so missing attributes fall back to it. Filler, missing runs and unstyled text
             * get the default style itself.
             */
            public AttributeSet getAttributes() {
                // StyleContext creates its default style when constructed, so this lookup always
                // has a style to return.
                Style defaultStyle = getStyle("default");
                AttributeSet nullSource = defaultStyle; // minimum chain of (null) atts

                // If styling use its nullSource parent
                if (iStyleInfo != null &&
                    iStyleIndex < iStyleInfo.getAttributesCount()) {
                    // The set belongs to the shared style info. Setting its resolve parent changes
                    // it for every user of that style.
                    AttributeSet att = iStyleInfo.getAttributes(iStyleIndex);
                    if (att instanceof MutableAttributeSet)
                    {
                        // Make sure custom atts are rooted in a full
                        // attribute chain
                        (((MutableAttributeSet) att)).setResolveParent(nullSource);
                    }

                    // A null set falls through to the default.
                    if (att != null)
                    {
                        return att;
                    }
                }

                // Otherwise use the default attributes (i.e. empty)
                return nullSource;
            }
        }
        
        /**
         * Event for inserting, removing or changing one record. It captures the record and offset
         * when built, so it must be created before the record moves.
         */
        private class RecordEvent implements DocumentEvent
        {
            private EventType iType;
            private Record iRecord;
            private int iOffset;
            private RecordChange iChange;
            
            /**
             * aIndex is a ring slot, not a row.
             */
            RecordEvent(EventType aType, int aIndex)
            {
                iType = aType;
                iRecord = iRecords[aIndex];
                // Relative to the oldest record at the time the event is built.
                iOffset = (int) (iRecordStarts[aIndex] - iRecordStarts[iFirstRecordIndex]);
                iChange = new RecordChange(aType, aIndex);
            }
            
            public Document getDocument() {
                return OutputDocument.this;
            }

            public int getLength() {
                return iRecord.iLength;
            }

            public int getOffset() {
                return iOffset;
            }

            public EventType getType() {
                return iType;
            }

            /**
             * Only the root reports element changes, because record changes happen at that level.
             */
            public ElementChange getChange(Element aElement) {
                if (aElement != iRootElement)
                {
                    return null;
                }
                
                return iChange;
            }
        }

        /**
         * Describes one record element added or removed under the root.
         */
        private class RecordChange implements DocumentEvent.ElementChange
        {
            private int iChildIndex;
            private Element[] iAdded;
            private Element[] iRemoved;
            
            RecordChange(DocumentEvent.EventType aType, int aIndex)
            {
                // Slot to row, with wrap-around. For example, slot 2 with first slot 4,999 of
                // 5,000 gives row 3.
                iChildIndex = aIndex - iFirstRecordIndex;
                if (iChildIndex < 0)
                {
                    iChildIndex += iRecords.length;
                }
                
                if (aType == DocumentEvent.EventType.INSERT)
                {
                    iAdded = new Element[] {iElements[aIndex]};
                    // The first record replaces the empty placeholder, so the placeholder is
                    // reported as removed. This depends on add having already raised iRecordCount
                    // to 1.
                    iRemoved = iRecordCount == 1 ?
                               new Element[] {iEmptyElement} :
                               new Element[0];
                }
                else if (aType == DocumentEvent.EventType.REMOVE)
                {
                    iAdded = new Element[0];
                    iRemoved = new Element[] {iElements[aIndex]};
                }
                else
                {
                    iAdded = new Element[0];
                    iRemoved = new Element[0];
                }
            }
            
            public Element[] getChildrenAdded() {
                return iAdded;
            }

            public Element[] getChildrenRemoved() {
                return iRemoved;
            }

            public Element getElement() {
                return iRootElement;
            }

            public int getIndex() {
                return iChildIndex;
            }
        }
        
        /**
         * Event covering the whole document. Only REMOVE carries an element change, so CHANGE
         * events report none.
         */
        private class RootEvent implements DocumentEvent
        {
            private EventType iType;
            private ElementChange iChange;
            
            RootEvent(EventType aType)
            {
                iType = aType;
                // The remove-all change is built now, while the elements still exist.
                if (aType == EventType.REMOVE)
                {
                    iChange = new RootRemoveAllChange();
                }
            }
            
            public Document getDocument() {
                return OutputDocument.this;
            }

            public int getLength() {
                return OutputDocument.this.getLength();
            }

            public int getOffset() {
                return 0;
            }

            public EventType getType() {
                return iType;
            }

            public ElementChange getChange(Element aElement) {
                if (aElement != iRootElement)
                {
                    return null;
                }
                
                return iChange;
            }
        }

        /**
         * Describes every record element being replaced by the empty placeholder.
         */
        private class RootRemoveAllChange implements DocumentEvent.ElementChange
        {
            private Element[] iAdded;
            private Element[] iRemoved;
            
            /**
             * Captures the current elements oldest first. clear builds this before emptying the
             * rings.
             */
            RootRemoveAllChange()
            {
                iAdded = new Element[] {iEmptyElement};
                // One entry per occupied slot.
                iRemoved = new Element[iRecordCount];
                int j = iFirstRecordIndex;
                for (int n = 0; n < iRecordCount; n++) 
                {
                    iRemoved[n] = iElements[j];
                    if (++j >= iRecords.length)
                    {
                        j = 0;
                    }
                }
            }
            
            public Element[] getChildrenAdded() {
                return iAdded;
            }

            public Element[] getChildrenRemoved() {
                return iRemoved;
            }

            public Element getElement() {
                return iRootElement;
            }

            public int getIndex() {
                return 0;
            }
        }
    }
    
    /**
     * Table view of the command ring, one row per retained command. Column 0 holds -1 or the
     * repeat count, column 1 the prompt, column 2 the record itself. Deletions can be undone until
     * a new command is added.
     */
    class CommandTableModel extends AbstractTableModel
    {
        /**
         * Deletions in the order made. The last one is undone first.
         */
        List<Deletion> iUndoStack = new ArrayList<Deletion>(); 
        
        /**
         * Rows follow the ring's count, so the table always matches the ring.
         */
        public int getRowCount()
        {
            return fCommandCount;
        }
        
        /**
         * Error/repeat, prompt and command.
         */
        public int getColumnCount()
        {
            return 3;
        }
        
        /**
         * Row r maps to slot (fFirstCommandIndex + r) wrapped at the ring length.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Translate row index, the index of the command in the circular
            // buffer
            int index = fFirstCommandIndex + rowIndex;
            if (index >= fCommandRecords.length)
            {
                index -= fCommandRecords.length; 
            }
            
            // Provide back the requested value
            CommandRecord record = fCommandRecords[index]; 
            // An error replaces the repeat count with -1.
            if (columnIndex == 0)
            {
                //
                // Return -1 if the command caused an error, otherwise its repeat count
                //
                
                return record.iCausedError ? -1 : record.iRepeatCount;
            }
            else if (columnIndex == 1)
            {
                return record.getPromptString();
            }
            else if (columnIndex == 2)
            {
                // The record is returned as is, and its toString gives the command text.
                return record;
            }
            
            return null;
        }
        
        /**
         * Adding a row clears undo history, since stored row numbers would no longer line up.
         */
        private void added(int aIndex)
        {
            iUndoStack.clear();
            fireTableRowsInserted(aIndex, aIndex);
        }
        
        /**
         * Only a single row is reported per call.
         */
        private void removed(int aIndex)
        {
            fireTableRowsDeleted(aIndex, aIndex);
        }
        
        private void changed(int aIndex)
        {
            fireTableRowsUpdated(aIndex, aIndex);
        }
        
        /**
         * Removes the given rows, which must be ascending and within range, by compacting the
         * later slots over them. The removed records are pushed for undo.
         */
        void delete(int[] aIndices)
        {
            if (aIndices == null || aIndices.length == 0)
            {
                return;
            }
            
            // Remove command record rows corresponding to the indices into aIndices
            Deletion deletion = new Deletion();
            // Row numbers are kept so undo can put records back at the same rows.
            deletion.iDeletedRows = aIndices;
            deletion.iDeletedRecords = new CommandRecord[aIndices.length];

            // Pushed before the ring changes.
            iUndoStack.add(deletion);
            
            // Slide the associated records in the command storage array down
            int originalIndex = fFirstCommandIndex + aIndices[0];
            // originalIndex is the next slot to fill and currentIndex the next slot to read.
            if (originalIndex >= fCommandRecords.length)
            {
                originalIndex -= fCommandRecords.length; 
            }
            // Reading starts just after the first deleted slot.
            int currentIndex = originalIndex + 1;
            if (currentIndex == fCommandRecords.length)
            {
                currentIndex = 0;
            }
            
            // The walk goes around the ring to the slot just before fFirstCommandIndex, or, when
            // the ring is full, through that slot up to fFirstCommandIndex.
            int atIndex;
            // When the ring has free slots, the walk stops at the slot just before the first
            // index, which means it also copies empty slots.
            if (fCommandCount < fCommandRecords.length)
            {
                // For example, first index 0 in a 10-slot ring gives a stop slot of 9.
                atIndex = fFirstCommandIndex + fCommandRecords.length - 1; 
                if (atIndex >= fCommandRecords.length)
                {
                    atIndex -= fCommandRecords.length;
                }
            }
            else
            {
                // Translate around, as necessary
                atIndex = fFirstCommandIndex;
                // fFirstCommandIndex is never negative, so this wrap does not trigger.
                if (atIndex < 0)
                {
                    atIndex += fCommandRecords.length;
                }
            }
            
            // The first deleted record is saved before its slot is overwritten.
            deletion.iDeletedRecords[0] = fCommandRecords[originalIndex];
            // The row is reported removed using its original row number.
            removed(aIndices[0]);
            
            // currentRow tracks the original row of the slot at currentIndex.
            int currentRow = aIndices[0] + 1;
            int indexOfIndices = 1;
            // Worked case: 5 commands from slot 0, delete [1, 3]. Rows 2 and 4 move to slots 1 and
            // 2, giving rows 0, 2, 4 in slots 0 to 2.
            while (currentIndex != atIndex)
            {
                // Deleted rows are matched in order, so the indices must be ascending.
                if (indexOfIndices < aIndices.length &&
                    aIndices[indexOfIndices] == currentRow)
                {
                    // Point is marked for deletion, so leave the index where
                    // it was
                    deletion.iDeletedRecords[indexOfIndices] = fCommandRecords[currentIndex];
                    removed(aIndices[indexOfIndices]);
                    indexOfIndices++;
                    currentRow++;
                    if (++currentIndex == fCommandRecords.length)
                    {
                        currentIndex = 0;
                    }
                }
                else
                {
                    // Point is not marked for deletion, so move it up to the
                    // last open index
                    fCommandRecords[originalIndex] = fCommandRecords[currentIndex];
                    // A kept record moves down to the write slot and both indices advance.
                    currentRow++;
                    if (++originalIndex == fCommandRecords.length)
                    {
                        originalIndex = 0;
                    }
                    if (++currentIndex == fCommandRecords.length)
                    {
                        currentIndex = 0;
                    }
                }
            }
            
            // Update the command count
            fCommandCount -= aIndices.length;
        }
        
        /**
         * True while any deletion is still stored.
         */
        boolean anythingToUndo()
        {
            return iUndoStack.size() > 0;
        }
        
        /**
         * Reverses the most recent deletion by walking back from the old tail. Each slot is filled
         * with either a deleted record or a shifted survivor. Calling it with nothing to undo
         * throws IndexOutOfBoundsException.
         */
        void undoLastDeletion()
        {
            // Pop the last deletion
            Deletion deletion = iUndoStack.remove(iUndoStack.size() - 1);
            
            // Walk back and restore the deleted records
            int numberDeleted = deletion.iDeletedRows.length;
            // The old tail is where the newest command sat before the deletion.
            int oldTailIndex = fFirstCommandIndex +
                               fCommandCount +
                               numberDeleted -
                               1;
            if (oldTailIndex >= fCommandRecords.length)
            {
                oldTailIndex -= fCommandRecords.length; 
            }
            // currentIndex reads survivors, starting at the current newest slot.
            int currentIndex = oldTailIndex - numberDeleted;
            if (currentIndex < 0)
            {
                currentIndex += fCommandRecords.length;
            }
            
            // Row being filled, counting down from the old last row.
            int atRowIndex = fCommandCount + numberDeleted - 1; 
            int atRecordIndex = numberDeleted - 1;
            
            // Stops once every deleted record is back. Slots below the lowest deleted row stay in
            // place.
            while (atRecordIndex >= 0)
            {
                // Reversing the delete example: rows 4 and 2 take survivors, and rows 3 and 1 take
                // saved records, giving rows 0 to 4 again.
                if (deletion.iDeletedRows[atRecordIndex] == atRowIndex)
                {
                    // This is a record needing replacement
                    fCommandRecords[oldTailIndex] =
                            deletion.iDeletedRecords[atRecordIndex]; 
                    // A restored row uses no survivor, so currentIndex stays put.
                    atRowIndex--;
                    atRecordIndex--;
                    if (--oldTailIndex < 0)
                    {
                        oldTailIndex = fCommandRecords.length - 1; 
                    }
                }
                else
                {
                    // Shift some surviving data up
                    fCommandRecords[oldTailIndex] =
                            fCommandRecords[currentIndex]; 
                    // A survivor moves up one row and both indices step back.
                    atRowIndex--;
                    if (--oldTailIndex < 0)
                    {
                        oldTailIndex = fCommandRecords.length - 1; 
                    }
                    if (--currentIndex < 0)
                    {
                        currentIndex = fCommandRecords.length - 1; 
                    }
                }
            }
            
            // Increase the command count
            fCommandCount += numberDeleted;
            
            // Notify listeners of the insertions
            for (int n = 0; n < numberDeleted; n++)
            {
                // Inserted rows are reported in ascending order, matching their restored
                // positions.
                int rowIndex = deletion.iDeletedRows[n];
                fireTableRowsInserted(rowIndex, rowIndex);
            }
        }
    }
    
    /**
     * One undoable deletion.
     */
    private static class Deletion
    {
        /**
         * Ascending rows as passed to delete.
         */
        int[] iDeletedRows; 
        /**
         * Records removed at those rows, in the same order.
         */
        CommandRecord[] iDeletedRecords;
    }
    
}
