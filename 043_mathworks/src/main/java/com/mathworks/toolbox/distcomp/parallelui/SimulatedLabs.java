package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Formatter;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A helper class which simulates Labs for the Parallel Command Window demo
 */
class SimulatedLabs implements Labs {
  // ---------------------------------------------------------------------------
  // Member variables
  // ---------------------------------------------------------------------------

  // Number of Labs simulated by this class
  private int fLabCount;
  // Has the last command been completed?
  // Used to simulate commands even when split over multiple lines.
  private boolean[] fIsCommandIncomplete;
  // Control variable for the Break Next feature of the Control Panel
  private boolean[] fBreakNext;
  // Control variable for adding simulated delay to responses
  private int[] fDelay;
  // Used for generating random data for pound
  private Random fRandom = new Random();
  
  // Save the last completion observor given to eval so it can be
  // used later when the user presses ctrl-c, etc.
  private LabsCompletionObserver fLastObserver;
  // Is pound generating output
  private volatile boolean fGenerateOutput;
  // Number of lines to send in response to "lines" command
  private int fLinesToSend;
  // Number of lines sent so far on response to "lines" command
  private int[] fLinesSent;

  // User interface for changing settings
  private JFrame fUIFrame;
  
  // This code creates a second thread for each lab.
  // It's response to commands is to queue the response on that
  // thread so that the GUI thread can continue with more work.
  // The goal is to simulate the multi-threading ad timing
  // issues found in a real GUI.
  private Thread[] fResponseThread;
  private BlockingQueue<ActionListener>[] fResponseQueue;
  private boolean fQuitThreads;

  
  
  // Array of "magic" matricies returned for each lab index
  private static final String[] sMagic = {
    "", 
    "ans =\n     8     1     6\n     3     5     7\n     4     9     2\n",
    "ans =\n    16     2     3    13\n     5    11    10     8\n     9     7     6    12\n     4    14    15     1\n",
    "ans =\n    17    24     1     8    15\n    23     5     7    14    16\n     4     6    13    20    22\n    10    12    19    21     3\n    11    18    25     2     9\n",
    "ans =\n    35     1     6    26    19    24\n     3    32     7    21    23    25\n    31     9     2    22    27    20\n     8    28    33    17    10    15\n    30     5    34    12    14    16\n     4    36    29    13    18    11\n",
  };

  // Array of eigenvalues for each lab
  private static final String[][] sEigs = {
    {""},  
    { // 1a
      "Iteration 1: a few Ritz values of the 20-by-20 matrix:\n     0\n     0\n     0\n     0\n     0\n     0\n     0\n",
      "Iteration 2: a few Ritz values of the 20-by-20 matrix:\n  -0.7519 + 0.9820i\n  -1.2905          \n   1.0604 - 0.8267i\n   1.0604 + 0.8267i\n  -1.1263 - 0.8053i\n  -1.1263 + 0.8053i\n  11.9631          \n",
      "Iteration 3: a few Ritz values of the 20-by-20 matrix:\n  -0.7515 - 0.9834i\n  -1.2902          \n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.1262 + 0.8049i\n  -1.1262 - 0.8049i\n  11.9631          \n",
      "Iteration 4: a few Ritz values of the 20-by-20 matrix:\n  -0.7515 - 0.9834i\n  -1.2902          \n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.1262 - 0.8049i\n  -1.1262 + 0.8049i\n  11.9631          \n",
      "Iteration 5: a few Ritz values of the 20-by-20 matrix:\n  -0.7515 + 0.9834i\n  -1.2902          \n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.1262 + 0.8049i\n  -1.1262 - 0.8049i\n  11.9631          \n",
      "Iteration 6: a few Ritz values of the 20-by-20 matrix:\n  -0.7515 + 0.9834i\n  -1.2902          \n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.1262 - 0.8049i\n  -1.1262 + 0.8049i\n  11.9631          \n",
      "Iteration 7: a few Ritz values of the 20-by-20 matrix:\n  -0.7515 + 0.9834i\n  -1.2902          \n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.1262 + 0.8049i\n  -1.1262 - 0.8049i\n  11.9631          \n",
      "\nans =\n\n  11.9631          \n  -1.1262 - 0.8049i\n  -1.1262 + 0.8049i\n   1.0606 - 0.8269i\n   1.0606 + 0.8269i\n  -1.2902          \n"
    }, 
    { // 2b
      "Iteration 1: a few Ritz values of the 20-by-20 matrix:\n     0\n     0\n     0\n     0\n     0\n     0\n     0\n",
      "Iteration 2: a few Ritz values of the 20-by-20 matrix:\n  -1.2315 - 0.3464i\n  -1.2315 + 0.3464i\n   0.3733 - 1.2347i\n   0.3733 + 1.2347i\n   1.2809 - 0.4274i\n   1.2809 + 0.4274i\n  12.1940          \n",
      "Iteration 3: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 4: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 5: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 6: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 + 0.3460i\n  -1.2312 - 0.3460i\n   0.3731 + 1.2353i\n   0.3731 - 1.2353i\n   1.2809 + 0.4275i\n   1.2809 - 0.4275i\n  12.1940          \n",
      "Iteration 7: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "\nans =\n\n  12.1940          \n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n   0.3731 + 1.2353i\n   0.3731 - 1.2353i\n  -1.2312 + 0.3460i\n"
    }, 
    { // 3c
      "Iteration 1: a few Ritz values of the 20-by-20 matrix:\n     0\n     0\n     0\n     0\n     0\n     0\n     0\n",
      "Iteration 2: a few Ritz values of the 20-by-20 matrix:\n  -1.2315 - 0.3464i\n  -1.2315 + 0.3464i\n   0.3733 - 1.2347i\n   0.3733 + 1.2347i\n   1.2809 - 0.4274i\n   1.2809 + 0.4274i\n  12.1940          \n",
      "Iteration 3: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 4: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 5: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "Iteration 6: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 + 0.3460i\n  -1.2312 - 0.3460i\n   0.3731 + 1.2353i\n   0.3731 - 1.2353i\n   1.2809 + 0.4275i\n   1.2809 - 0.4275i\n  12.1940          \n",
      "Iteration 7: a few Ritz values of the 20-by-20 matrix:\n  -1.2312 - 0.3460i\n  -1.2312 + 0.3460i\n   0.3731 - 1.2353i\n   0.3731 + 1.2353i\n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n  12.1940          \n",
      "\nans =\n\n  12.1940          \n   1.2809 - 0.4275i\n   1.2809 + 0.4275i\n   0.3731 + 1.2353i\n   0.3731 - 1.2353i\n  -1.2312 + 0.3460i\n"
    }, 
    { // 4d
      "Iteration 1: a few Ritz values of the 20-by-20 matrix:\n     0\n     0\n     0\n     0\n     0\n     0\n     0\n",
      "Iteration 2: a few Ritz values of the 20-by-20 matrix:\n   0.6075 - 1.0659i\n   1.2206 + 0.3327i\n   1.2206 - 0.3327i\n  -1.4174          \n  -1.2059 + 1.0237i\n  -1.2059 - 1.0237i\n  11.7877          \n",
      "Iteration 3: a few Ritz values of the 20-by-20 matrix:\n   0.6069 + 1.0650i\n   1.2209 - 0.3324i\n   1.2209 + 0.3324i\n  -1.4175          \n  -1.2059 - 1.0237i\n  -1.2059 + 1.0237i\n  11.7877          \n",
      "Iteration 4: a few Ritz values of the 20-by-20 matrix:\n   0.6069 + 1.0650i\n   1.2209 + 0.3324i\n   1.2209 - 0.3324i\n  -1.4175          \n  -1.2059 + 1.0237i\n  -1.2059 - 1.0237i\n  11.7877          \n",
      "Iteration 5: a few Ritz values of the 20-by-20 matrix:\n   0.6069 + 1.0650i\n   1.2209 - 0.3324i\n   1.2209 + 0.3324i\n  -1.4175          \n  -1.2059 - 1.0237i\n  -1.2059 + 1.0237i\n  11.7877          \n",
      "Iteration 6: a few Ritz values of the 20-by-20 matrix:\n   0.6069 - 1.0650i\n   1.2209 - 0.3324i\n   1.2209 + 0.3324i\n  -1.4175          \n  -1.2059 - 1.0237i\n  -1.2059 + 1.0237i\n  11.7877          \n",
      "\nans =\n\n  11.7877          \n  -1.2059 + 1.0237i\n  -1.2059 - 1.0237i\n  -1.4175          \n   1.2209 + 0.3324i\n   1.2209 - 0.3324i\n"
    }, 
  };

  // Column constants
  private static final int LAB_COLUMN = 0;
  /**
   * These indices must match the order of COLUMN_WIDTH, COLUMN_NAME and COLUMN_CLASS.
   */
  private static final int BREAK_NEXT_COLUMN = 1;
  private static final int DELAY_COLUMN = 2;
  private static final int COLUMN_COUNT = 3;

  /**
   * Construct an object to simulate Labs for the Parallel Command Window demo
   * @param nLabs number of labs to simulate
   */
  SimulatedLabs(int nLabs){
    fLabCount = nLabs;

    // Labs are numbered from 1, so each per-lab array has one extra slot and index 0 is never
    // used; with nLabs = 4 the indices run 0..4 and only 1..4 hold lab state.
    fIsCommandIncomplete = new boolean[fLabCount + 1];
    fBreakNext = new boolean[fLabCount + 1];
    fDelay = new int[fLabCount + 1];
    fLinesSent = new int[fLabCount + 1];

    fResponseThread = new Thread[fLabCount + 1];
    // Java cannot create an array of a generic type, so this is a raw array, filled below with
    // typed queues.
    fResponseQueue = new BlockingQueue[fLabCount + 1];
    // Each lab gets its own queue and thread, so responses for one lab are delivered in the order
    // they were queued. Slot 0 stays null.
    for (int i = 1; i <= fLabCount; i++) {
      fResponseQueue[i] = new LinkedBlockingQueue<ActionListener>();
      fResponseThread[i] = new Thread(new Responder(i));
      fResponseThread[i].start();
    }
    
  }

  // Release the resources assocated with the simulated labs
  void cleanup() {
    // The quit flag is set before the final actions are offered, so a Responder that takes one of
    // them sees the flag and drops it without running it.
    fQuitThreads = true;
    // Clearing this ends any pound loop, so the join below can return.
    fGenerateOutput = false;

    // Offer a final event to knock each Responder out of it's blocking take
    for (int i = 1; i <= fLabCount; i++) {
      ResponseAction lastAction = new ResponseAction("", i, 0, null);
      fResponseQueue[i].offer(lastAction);
      try {
        // Blocks until the Responder finishes the action it is running, including any lines output
        // still being sent.
        fResponseThread[i].join();
      } catch (InterruptedException ignored) {}
    }
        
  }
  
  public int getNumLabs() {
    return fLabCount;
  }

  public void interrupt() {
    fGenerateOutput = false;

    // Emulate a Break by returning with no response
    IntSet labsInSet = new IntSet(1, fLabCount);

    // Pass 0 for status to simulate if break gives any response
    if (fLastObserver != null) {
      for (Integer lab : labsInSet) {
        fLastObserver.handleExecStatus(0, ProcessInstance.getLabInstance(lab));
      }
    }
  }
  
  /**
   * The observer argument is not used. All interrupt variants behave the same.
   */
  public void interrupt(LabsCompletionObserver obs) {
    interrupt();
  }
  
  public void interruptAndRemovePendingCommands() {
    interrupt();
  }

  public void interruptAndRemovePendingCommands(LabsCompletionObserver obs) {
    interrupt();
  }

  /**
   * Each line is evaluated on its own, so one call can open and close an if/for block. An empty
   * command yields no lines and so no response.
   */
  public void eval(String userCmd, LabsCompletionObserver observer) {
    // Simulate mutil-line input so multi-line code can be easily tested
    StringReader stringReader = new StringReader(userCmd);
    BufferedReader bufferedReader = new BufferedReader(stringReader);

    try {
      String line = bufferedReader.readLine();
      while (line != null) {
        evalLine(line, observer);
        line = bufferedReader.readLine();
      }
    } catch (IOException eio) {
      // Ignore exceptions since the input is an in-memory string
    }
  }
  
  private void evalLine(String userCmd, LabsCompletionObserver observer) {
    IntSet labsInSet = new IntSet(1, fLabCount);
    
    // Kept so interrupt can report to the caller of the latest eval.
    fLastObserver = observer;
    
    // clc and exit queue nothing, so no status is reported for them.
    if ("clc".equals(userCmd)) {
      for (Integer lab : labsInSet) {
        ParallelUI.clearOutput(lab);
      }
    } else if ("exit".equals(userCmd) || "quit".equals(userCmd) ||
        "pmode exit".equals(userCmd) || (userCmd != null && userCmd.startsWith("quit "))) {
      // Exit and quit have to be processed by the ParallelUI
      ParallelUI.stop();
    } else {
      String userCommand = userCmd;
      // readLine never yields null inside the eval loop, so this only guards direct calls.
      assert userCommand != null : "null command";

      // Handle async commands
      if (userCommand.startsWith("pound")) {
        // Examine the string for an integer lab field to determine which Lab to use
        int labIndex = -1;
        // Skip past the word pound
        int endWord = 5;
        // The first run of digits anywhere after the word picks the lab, so "pound 3" pounds only
        // lab 3. With no digits every lab pounds. A number matching no lab pounds none, and one
        // too large for an int makes parseInt throw.
        while (endWord < userCommand.length() && !Character.isDigit(userCommand.charAt(endWord))) {
          endWord++;
        }
        // Check the command for a numeric field
        if (endWord < userCommand.length()) {
          // Skip past all the digits
          int startName = endWord;
          while (endWord < userCommand.length() && Character.isDigit(userCommand.charAt(endWord))) {
            endWord++;
          }
          labIndex = Integer.parseInt(userCommand.substring(startName, endWord));
        }
          
        // Queue the work on each lab's response queue
        fGenerateOutput = true;
        for (int lab : labsInSet) {
          if (labIndex == -1 || labIndex == lab) {
            ResponseAction circleAction = new ResponseAction("pound", lab, 0, fLastObserver);
            fResponseQueue[lab].offer(circleAction);
          }
        }
      } else if (userCommand.startsWith("lines")) {
        // Examine the string for the number of lines to send
        // Skip past the word lines
        int endWord = 5;
        while (endWord < userCommand.length() && !Character.isDigit(userCommand.charAt(endWord))) {
          endWord++;
        }
        // Check the command for a numeric field
        if (endWord < userCommand.length()) {
          // Skip past all the digits
          int startName = endWord;
          while (endWord < userCommand.length() && Character.isDigit(userCommand.charAt(endWord))) {
            endWord++;
          }
          // With no number given, the count from the previous lines command is reused. One count
          // is shared by all labs.
          fLinesToSend = Integer.parseInt(userCommand.substring(startName, endWord));
        }
        // Queue the work on each lab's response queue
        for (int lab : labsInSet) {
          ResponseAction linesAction = new ResponseAction("lines", lab, 0, fLastObserver);
          fResponseQueue[lab].offer(linesAction);
        }
      }
    
      // Code the sync commands
      for (IntSet.IntSetIterator labIter = labsInSet.iterator(); labIter.hasNext(); ) {
        int lab = labIter.nextInt();
        // Guards the array indexing below against a set outside 1..fLabCount.
        if (lab < 0 || lab > fLabCount) {
          throw new IllegalArgumentException("Lab index " + lab + " out of range [0, " + fLabCount + "]");
        }
        Object response = getResponse(userCommand, lab);
        int status = 0;
        // The error flag becomes 2 << 16 = 131072 after the shift and the incomplete flag is bit
        // 0. An error inside an unfinished block gives 131073.
        if (response instanceof String && ((String)response).startsWith("???")) {
          // Error flag, shifted into the upper half of the status
          status |= 2;
        }
        status <<= 16;
        if (fIsCommandIncomplete[lab]) {
          // Incomplete command flag
          status |= 1;
        }
        ResponseAction rAction = new ResponseAction(response, lab, status, fLastObserver);
        fResponseQueue[lab].offer(rAction);
      }

    }
  }

  private Object getResponse(String cmd, int lab) {
      Object response = null;
      // This check comes first, so "end" closes a block even though the lines inside it are
      // ignored.
      if (cmd.startsWith("end")) {
        fIsCommandIncomplete[lab] = false;
      } else if (fIsCommandIncomplete[lab]) { 
        // Mid-command, ignore remaining lines of command
      } else if (cmd != null && cmd.length() > 0 && cmd.charAt(cmd.length() - 1) == ';') {
        // If the command ends in a semicolin, suppress the output
        response = null;
      } else if (cmd.length() == 0) {
        response = "\n";
      } else if ("numLabs".equalsIgnoreCase(cmd)) {
        Formatter newFormatter = new Formatter();
        // The count is right-aligned in six columns, so 4 becomes "     4".
        newFormatter.format("%6d", fLabCount);
        response = "ans =\n" + newFormatter.toString() + "\n";
      } else if ("labIndex".equalsIgnoreCase(cmd)) {
        Formatter newFormatter = new Formatter();
        newFormatter.format("%6d", lab);
        response = "ans =\n" + newFormatter.toString() + "\n";
      } else if (cmd.startsWith("if") || cmd.startsWith("for")) {
        fIsCommandIncomplete[lab] = true;
      } else if (cmd.startsWith("magic")) {
        // Labs beyond the table reuse the last entry, so lab 4 and every higher lab get the 6-by-6
        // square and lab 1 gets 3-by-3.
        if (lab >= sMagic.length) {
          lab = sMagic.length - 1;
        }
        response = sMagic[lab];
      } else if (cmd.startsWith("eigs")) {
        // Note that if lab is zero, sEigs[0] only holds "" so it will return nothing.
        if (lab >= sEigs.length) {
          lab = sEigs.length - 1;
        }
        // A String[] is sent one row at a time by ResponseAction. Labs 4 and above share the last
        // entry.
        response = sEigs[lab];
      } else if (cmd.startsWith("rand(")) {
        // Extract the matrix size from the command
        int startNum = 5;
        int endNum = startNum;
        // Only digits right after "rand(" count, so "rand(3)" gives a 3-by-3 matrix. With no digit
        // there, parseInt throws NumberFormatException.
        while (endNum < cmd.length() && Character.isDigit(cmd.charAt(endNum))) {
          endNum++;
        }
        int matrixSize = Integer.parseInt(cmd.substring(startNum, endNum));

        // Simulate making a matrix of the given dimensions
        response = randomMatrix(matrixSize);
      } else if (cmd.startsWith("link ")) {
        String url = cmd.substring(5, cmd.length());
        response = "<a href=\"" + url + "\">target</a>";
      } else if (cmd.startsWith("lines")) {
        response = null;
      } else if  (cmd.equals("stop")) {
        fGenerateOutput = false;
        response = null;
      } else if  (cmd.startsWith("disp")) {
        // Return output exactly as typed (including new lines and trailing spaces)
        response = cmd.substring(Math.min(5, cmd.length()), cmd.length());
      } else if  (cmd.startsWith("backspace")) {
        // Extract number of spaces to delete
        // Skip past the word backspace
        int endWord = 9;
        while (endWord < cmd.length() && !Character.isDigit(cmd.charAt(endWord))) {
          endWord++;
        }
        // Check the command for a numeric field
        int backspaceCount = 0;
        if (endWord < cmd.length()) {
          // Skip past all the digits
          int startName = endWord;
          while (endWord < cmd.length() && Character.isDigit(cmd.charAt(endWord))) {
            endWord++;
          }
          // The character after the digits is skipped, so "backspace 3 abc" gives three '\b'
          // followed by "abc".
          backspaceCount = Integer.parseInt(cmd.substring(startName, endWord));
          
          // Add the backspaces and then copy the rest of the command
          StringBuilder str = new StringBuilder();
          for (int i = 0; i < backspaceCount; i++) {
            str.append('\b');
          }
          if (endWord < cmd.length()) {
            str.append(cmd.substring(endWord + 1, cmd.length()));
          }
          response = str.toString();
        } else {
          response = "\n";
        }
      } else if (cmd.toLowerCase().startsWith("bad")) {
        // The "???" prefix is what makes evalLine set the error flag in the status.
        response = "??? Undefined function or variable 'bad'.\n";
      } else {
        response = "response to " + cmd + " from lab " + lab + "\n";
      }
    
    return response;
  }

  /**
   * Small private class for each output action
   */
  private class ResponseAction implements ActionListener {
    String iResponse;
    String[] iResponses;
    int iResponseIndex;
    int iLab;
    int iStatus;
    LabsCompletionObserver iObserver;
    Timer iResponseTimer;

    ResponseAction(Object response, int labIndex, int sts, LabsCompletionObserver obs) {
      iLab = labIndex;
      iStatus = sts;
      iObserver = obs;
      // Any other response, including null, leaves both fields null, so only the status is
      // reported.
      if (response instanceof String) {
        iResponse = (String)response;
      } else if (response instanceof String[]) {
        iResponses = (String[])response;
      }
    }
    
    boolean isDone() {
      return iResponses == null || iResponseIndex >= iResponses.length;
    }
    
    public void actionPerformed(ActionEvent evt) {
      String line = iResponse;
      if (iResponses != null) {
        // Start a timer to simulate the delay between rows the way it might happen
        // over a network connection to a variety of Labs
        if (iResponseIndex == 0 && iResponses.length > 1) {
          iResponseTimer = new Timer(100, this);
          iResponseTimer.start();
        }
        line = iResponses[iResponseIndex ++];          
      }
      if (line != null) {
        iObserver.handleOutput(line, ProcessInstance.getLabInstance(iLab));
      }
      // A single-string action is done on its first call. A multi-row one is done once every row
      // has been sent, and only then are the timer stopped and the status reported.
      if (isDone()) {
        if (iResponseTimer != null) {
          iResponseTimer.stop();
          iResponseTimer = null;
        }
        iObserver.handleExecStatus(iStatus, ProcessInstance.getLabInstance(iLab));
      }
    }
  }

  /**
   * This class takes messages from a queue and sends the responses along.
   * It simulates ResponseAction.actionPerformed, but runs in a separate thread.
   */
  class Responder implements Runnable {
    private int iLab;
    Responder(int labIndex) {
      iLab = labIndex;
    }
    public void run() {
      while (!fQuitThreads) {
        try {
          ResponseAction anAction = (ResponseAction) fResponseQueue[iLab].take();
          // Checked again after the blocking take so the final action offered by cleanup is not
          // run.
          if (!fQuitThreads) {
            // Delay in milliseconds from the settings table, 0 to 60.
            if (fDelay[iLab] > 0) {
              Thread.sleep(fDelay[iLab]);
            }
          
            // Only the async action built in evalLine carries exactly "pound". The sync action for
            // the same command carries different text and goes to the else branch.
            if ("pound".equals(anAction.iResponse)) {
              // Pound requires attention from here until stop is typed
              while (fGenerateOutput) {
                // Generate a random matrix to pound with
                int matrixSize = 1 + fRandom.nextInt(20);
                String matrix = randomMatrix(matrixSize);
                anAction.iObserver.handleOutput(matrix, ProcessInstance.getLabInstance(iLab));
                // Sleep for a random duration
                Thread.sleep((long)(Math.abs(fRandom.nextGaussian()) * 50.0));
              }
            } else if ("lines".equals(anAction.iResponse)) {
              // Reset on this lab's own thread, so "lines 20000" sends 1..20000 on every lab.
              fLinesSent[iLab] = 0;
              // Send lines of the form 1..n, in chunks of up to about 8K characters
              while (fLinesSent[iLab] < fLinesToSend) {
                StringBuilder moreLines = new StringBuilder(8192);
                // Leaving 7 characters of room keeps a chunk under 8192 while numbers have at most
                // six digits, since filling stops once the length reaches 8185.
                while (fLinesSent[iLab] < fLinesToSend && moreLines.length() < 8192 - 7) {
                  // Pre-increment makes the first line "1".
                  moreLines.append(Integer.toString(++fLinesSent[iLab]));
                  moreLines.append('\n');
                }
                anAction.iObserver.handleOutput(moreLines.toString(), ProcessInstance.getLabInstance(iLab));
              }
            } else {
              // Forward the action to the listener
              anAction.actionPerformed(null);
            }
          }
        } catch (InterruptedException ex) {
          // Ignore the interrupt and keep trying
        }          
      }
    }
  }

    
  /**
   * Create a matrix of random numbers
   * 
   * @param sz is length of one side of the matrix
   * @return String of the formatted matrix of values
   */
  private String randomMatrix(int sz) {
    // Capacity is only an estimate. The builder grows, since each entry takes ten characters.
    StringBuilder matrix = new StringBuilder(sz * (sz + 1) + 10);
    // The Formatter writes into the same builder, so appends and formatted entries come out in
    // call order.
    Formatter f = new Formatter(matrix);
    matrix.append("\nans =\n");
    for (int i = 0; i < sz; i++){
      for (int j = 0; j < sz; j++){
        f.format("%10.4f", fRandom.nextFloat() );
      }
      matrix.append("\n");
    }
    
    return matrix.toString();
  }
  
  /**
   * Arrays defining table column layout
   */
  private static int[] COLUMN_WIDTH = new int[] {
      40,
      70,
      50,
  };
  private static String[] COLUMN_NAME = new String[] {
      "Lab",
      "Break Next",
      "Delay",
  };
  private static Class[] COLUMN_CLASS = new Class[] {
      Integer.class,
      Boolean.class,
      Integer.class,
  };
  
  /**
   * Show a dialog for changing the simulated labs
   */
  void showUI() {
    final MJTable settingsTable = new MJTable(new SettingsTableModel()) {
      @Override
      public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component components = super.prepareRenderer(renderer, row, col);
        if (components instanceof JLabel) {
          ((JLabel) components).setHorizontalAlignment(JLabel.CENTER);
        }
        return components;
      }
      
      // Override getPreferredScrollableViewportSize to make the dialog taller
      @Override
      public Dimension getPreferredScrollableViewportSize() {
        // Change the desired height but not the actual height for scrolling
        int rowsToDisplay = getRowCount();
        // Only the preferred size is capped at 10 rows. Extra rows are reached by scrolling.
        if (rowsToDisplay > 10) {
          rowsToDisplay = 10;
        }
        int totalWidth = 0;
        for (int i = 0; i < COLUMN_COUNT; i++) {
          totalWidth += COLUMN_WIDTH[i];
        }
        
        // Width is the sum of the preferred column widths, 160.
        return new Dimension(totalWidth, getRowHeight() * rowsToDisplay);
      }

    };
    settingsTable.setBackground(UIManager.getColor("control"));
    settingsTable.setRowSelectionAllowed(false);
    settingsTable.setColumnSelectionAllowed(false);    
    TableColumnModel columnModel = settingsTable.getColumnModel();
    columnModel.getColumn(LAB_COLUMN).setPreferredWidth(COLUMN_WIDTH[LAB_COLUMN]);
    columnModel.getColumn(BREAK_NEXT_COLUMN).setPreferredWidth(COLUMN_WIDTH[BREAK_NEXT_COLUMN]);
    TableColumn column = columnModel.getColumn(DELAY_COLUMN);
    // Starts at 1 and allows 0 to 60 in steps of 1. Values are Integer, matching the cast in
    // setValueAt.
    SpinnerNumberModel spinModel = new SpinnerNumberModel(1, 0, 60, 1);
    column.setCellEditor(new SpinnerEditor(spinModel));
    column.setPreferredWidth(COLUMN_WIDTH[DELAY_COLUMN]);
    

    MJScrollPane tableScrollPane = new MJScrollPane(settingsTable);
    fUIFrame = new MJFrame("Simulated Labs");
    // Closing the window disposes it without touching the simulation.
    fUIFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    fUIFrame.getContentPane().add(tableScrollPane, BorderLayout.CENTER);
    fUIFrame.pack();
    fUIFrame.setVisible(true);
  }
  
  void hideUI() {
    fUIFrame.dispose();
  }

  /**
   * A TableModel for settings the Break Next and Transmit Delay values 
   */
  class SettingsTableModel extends AbstractTableModel {
    
    public int getRowCount() {
      return fLabCount;
    }

    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    public String getColumnName(int col) {
      return COLUMN_NAME[col];
    }

    public Class getColumnClass(int col) { 
      return COLUMN_CLASS[col];
    }

    public boolean isCellEditable(int row, int col) {
      // Lab numbers are fixed, so only Break Next and Delay are editable.
      return (col != LAB_COLUMN);
    }

    public Object getValueAt(int row, int col) {                
      Object labelObj = null;
      // Table row 0 shows lab 1.
      int lab = row + 1;
      switch (col) {
      case LAB_COLUMN:
        labelObj = new Integer(lab);
        break;
      case BREAK_NEXT_COLUMN:
        labelObj = fBreakNext[lab] ? Boolean.TRUE : Boolean.FALSE;
        break;
      case DELAY_COLUMN:
        labelObj = new Integer(fDelay[lab]);
        break;
      }
      return labelObj; 
    }
    
    public void setValueAt(Object value, int row, int col) {
      int lab = row + 1;
      switch (col) {
      case BREAK_NEXT_COLUMN:
        fBreakNext[lab] = ((Boolean)value).booleanValue();
        break;
      case DELAY_COLUMN:
        fDelay[lab] = ((Integer)value).intValue();
        break;
      }
      
      fireTableDataChanged();
    }
  }

  /**
   * An editor for the DELAY_COLUMN
   */
  class SpinnerEditor extends DefaultCellEditor {
    public SpinnerEditor(final SpinnerModel model) {
      // The check box only satisfies the superclass constructor. The editor component and delegate
      // are replaced below.
      super(new JCheckBox());

      final JSpinner spinner = new MJSpinner(model);
      editorComponent = spinner;
      delegate =
        new EditorDelegate() {
          // Values pass through the one shared model, so editing a row first loads that row's
          // value into it.
          public void setValue(Object value) {
            model.setValue(value);
          }

          public Object getCellEditorValue() {
            return model.getValue();
          }
        };
      // Pressing Enter in the spinner's text field commits the edit through the delegate.
      JComponent comp = spinner.getEditor();
      if (comp instanceof JTextField) {
        ((JTextField)comp).addActionListener(delegate);
      }
    }
  }

}
