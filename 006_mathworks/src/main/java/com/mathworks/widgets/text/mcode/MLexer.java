package com.mathworks.widgets.text.mcode;

import java.util.LinkedList;
import java.util.List;

/*
 * Java-side lexer that provides access to
 * native code.
 */
public class MLexer {

    private static boolean sNativeLibraryExists = false;
    private static MState sInitialFileTokenizerState;
    private static MState sInitialCommandLineTokenizerState;
    
    public static boolean nativeLibraryExists() {
        return sNativeLibraryExists;
    }
    
    /*
     * Loads the native library only once, and initializes
     * mtok.  Only after calling System.loadLibrary() will one
     * have access to native functions in this java class.
     */
    static {
        /*
         * Load the native library.
         * May throw UnsatisfiedLinkError (specific) or SecurityException (general)
         */
        try {
            System.loadLibrary("nativelex");
            sNativeLibraryExists = true;

	    // Initialize the tokenizer
	    initializeTokenizer();

	    // Initialize a fresh tokenizer state for syntax highlighting
	    sInitialFileTokenizerState = MState.getMStateInstance(MLexer.nativeGetInitialState(), false, false);
	    sInitialCommandLineTokenizerState = MState.getMStateInstance(MLexer.nativeGetCommandLineInitialState(), false, false);
        } catch(Throwable t){
            t.printStackTrace();
        }
    }

    private static final MLexer INSTANCE = new MLexer();

    private MLexer() {
    }

    /** The shared lexer, for callers that tokenize through an instance. */
    public static MLexer getInstance() {
        return INSTANCE;
    }
    
    /*
     * Compresses the input buffer from the char[] representation to
     * a byte[] representation, used by the native methods.
     */
    private static byte[] getBytesFromCharBuffer(char[] allChars, int allOffset, int allLength, char[] extraChars, int extraOffset, int extraLength) {
      byte[] bytes = new byte[allLength + extraLength];
      for(int i=0; i<allLength; i++) {
      char c = allChars[i+allOffset];
      bytes[i] = (byte)((c <= 127) ? c : 0x23);
      }
      if (extraLength > 0) {
      for(int i=0; i<extraLength; i++) {
      char c = extraChars[i+extraOffset];
      bytes[i+allLength] = (byte)((c <= 127) ? c : 0x23);
      }
      }

      // return the compressed buffer
      return bytes;
    }

    public static boolean isExpression(String subString) {
	return MLexer.nativeIsLegalExpression(subString);
    }
    
    /** Checks whether an identifier for a message is of a valid form.
     */
    public static boolean isValidMessageIdentifier(String identifier) {
	return MLexer.nativeIsValidMessageIdentifier(identifier);
    }
    
    /**
     * Returns the Initial Tokenizer State for file editors.
     */
    public static MState getInitialTokenizerState() {
	return MLexer.getInitialTokenizerState(false);
    }
    
    /**
     * Returns the Initial Tokenizer State for file/cmd-window editors.
     */
    public static MState getInitialTokenizerState(boolean isNewCmdLine) {
        if (!isNewCmdLine)
        	return sInitialFileTokenizerState;
        else
        	return sInitialCommandLineTokenizerState;
    }

    /**
     * Checks whether the MState leaves the lexer on a continued line that
     * is not completed. This implies that after this line ends, the next line
     * is also the rest of this line.
     */
    public static boolean isContinLine(MState state) {
	// nonzero when the state represents a line that continues
	return MLexer.nativeIsContinLine(state.getState()) != 0;
    }

    /*
     * Tokenizes the given buffer of M code, starting from the given state.
     */
    public synchronized static MTokenInfo tokenizeLines(MState state,
							char[] allChars, int allOffset, int allLength) {
      return MLexer.tokenizeLines(state, allChars, allOffset, allLength, null, 0, 0);
    }

    /*
     * Tokenizes the given buffers of M code one line at a time, starting
     * from the given state.
     */
    public synchronized static MTokenInfo tokenizeLines(MState state, 
							char[] allChars, int allOffset, int allLength,
							char[] extraChars, int extraOffset, int extraLength) {
	int[] tArray;

	int totalNumToks = 0;
	// Starts at the input length + 50 ints. Inputs whose size exceeds 20000 start at 0, so the
	// first line sizes it. For example, 100 chars gives 150, and 30000 chars gives 0.
	int tArrayLen = (allLength + extraLength + 50);
	if (tArrayLen > 20000) 
	  tArrayLen = 0;

	tArray = new int[tArrayLen];

	byte[] currentState = state.getState();
	// create a backup copy of the current state
	byte[] backupState = state.getState();

	int growthSize = 200;

        // Set counter to point to head of incoming text
        int lineStart = 0;
	boolean doneWithAll = false;

	// compressed representation of all incoming text
	byte[] allBytes = MLexer.getBytesFromCharBuffer(allChars, allOffset, allLength, extraChars, extraOffset, extraLength);

        List tokLists = new LinkedList();
	int mstatus = 0;
	
	// holds the current line when the whole buffer is large
	byte[] subArray = new byte[0];

	int totalLength = allLength + extraLength;
	int lastTokenID = -1;

	while(!doneWithAll){
	  int lineLen = 0;

	  int charIx;
	  for(charIx = lineStart; charIx<totalLength; charIx++){
	    if (allBytes[charIx] == '\n') {
	      // include the EOL in the line
	      lineLen = charIx - lineStart + 1;
	      break;
	    }
	  }

	  // The last line has no newline. An empty input still makes one zero-length native call.
	  if (charIx == totalLength) {
	    doneWithAll = true;
	    lineLen = charIx - lineStart;
	  }

	  // if line len is longer than array size, reallocate the tArray
	  if ((lineLen + 50) > tArray.length ||  
	     (((lineLen + 50) < tArray.length) && tArray.length > 20000)) {
	      tArrayLen = lineLen + 50 + growthSize;
	      tArray = new int[tArrayLen];
	  }
      MLexer.saveRawState(currentState, backupState);

	  int lexStart = lineStart;
	  byte[] lexArray = allBytes;

	  // For buffers over 20000 bytes, each shorter line is copied to offset 0 of a reusable buffer
	  // of lineLen + 200, instead of handing the whole buffer to native code.
	  if (allBytes.length > 20000 && lineLen < 20000) {
	      if (lineLen > subArray.length ||
		  (lineLen < subArray.length && subArray.length > 20000)) {

		  subArray = new byte[lineLen + 200];
	      }
        System.arraycopy(allBytes, lineStart, subArray, 0, lineLen);
	      lexStart = 0;
	      lexArray = subArray;
	  }

	  // lArgs[0] is the token count, where -1 means tArray was too small. lArgs[1] is the status
	  // kept for the new state.
	  int[] lArgs = nativeLexLine(tArray, tArrayLen, currentState, lexArray, lexStart, lineLen);
	  int numTokens = lArgs[0];
	  mstatus = lArgs[1];
            
          if (numTokens == -1) {
	      // Retries once at double size.
	      tArrayLen *= 2;
	      tArray = new int[tArrayLen];

	      int[] vlArgs = 
		nativeLexLine(tArray, tArrayLen, currentState, lexArray, lexStart, lineLen);

	      numTokens = vlArgs[0];
	      mstatus = vlArgs[1];
            }

            if (numTokens == -1) //If the buffer is not big enough, we need to ignore the results
              numTokens = 0;

	    if (numTokens > 0) {
	      lastTokenID = tArray[numTokens-1];
	    }

	  MLexer.addArray(numTokens, tArray, tokLists);

          // Update total number of tokens
          totalNumToks = totalNumToks + numTokens;

	  //Next line
	  lineStart = charIx + 1;

	  // A buffer that ends in '\n' stops here without lexing an empty trailing line.
	  if (lineStart == totalLength) {
	    doneWithAll = true;
	  }
        }
	// With no tokens, lastTokenID stays -1, so the last flag is false.
	MState myState = MState.getMStateInstance(currentState, 
	     mstatus == 1, lastTokenID == 103 || lastTokenID == 101 || lastTokenID == 102);
        return new MTokenInfo(tokLists, myState, totalNumToks, allOffset);
    }

    /**
     * Copies only the filled prefix because tArray is reused across lines. A count of zero or less
     * adds nothing.
     */
    private static void addArray(int numTokens, int[] fromArray, 
		  List toArray) {
        //Copy array, and save in list
        if (numTokens > 0) {
            int[] keepArray= new int[numTokens];
            System.arraycopy(fromArray, 0, keepArray, 0, numTokens);
            toArray.add(keepArray);
        }
    } 

    /**
     * Lexes the whole buffer in one native call with no line splitting and no retry. It is used
     * only by debugNativeLexLines.
     */
    private synchronized static MTokenInfo nativeLexLines(
     MState state, char[] allChars, int allOffset, int allLength) 
    {
	int numTokens;
	int totalNumToks = 0;
        int tArrayLen = (allLength + 50);
	int tArray[] = new int[tArrayLen];
        
	byte[] backupState = state.getState();
	byte[] currentState = state.getState();


        List tokLists = new LinkedList();
	byte[] subArray = MLexer.getBytesFromCharBuffer(allChars, allOffset, allLength, null, 0, 0);
	MLexer.saveRawState(currentState, backupState);
	int[] lArgs = nativeLexLine(tArray, tArray.length, currentState, subArray, allOffset, allLength);
	numTokens = lArgs[0];
	int mstatus = lArgs[1];

	MLexer.addArray(numTokens, tArray, tokLists);
	
	totalNumToks = totalNumToks + numTokens;

	int lastTokenID = numTokens > 0 ? tArray[numTokens-1] : -1;
	
	MState myState = 
	  MState.getMStateInstance(currentState, 
		   mstatus == 1, lastTokenID == 103 || lastTokenID == 101 || lastTokenID == 102 );
	return 
        new MTokenInfo(tokLists, myState, totalNumToks, allOffset);
    }
    
    private static int[] getNestingInfo(MState state)
    {
	int[] retval = MLexer.nativeLexNesting(state.getState());
	return retval;
    }

    /**
     * True only when the first nesting value is 1.
     */
    public static boolean isNewStyle(MState state) {
	int[] nestInfo = MLexer.getNestingInfo(state);
	return nestInfo[0] == 1;
    }

    /**
     * backupState must be at least as long as currentState.
     */
    private static void saveRawState(byte[] currentState, byte[] backupState) {
      int stateLen = currentState.length;
      for (int loop = 0; loop < stateLen; loop++)
	backupState[loop] = currentState[loop];
    }

    /**
     * The same reference, including two nulls, counts as equal. Otherwise both flags must match
     * before the native byte comparison runs.
     */
    public static boolean areStatesEqual(MState mstate1, MState mstate2)
    {
	if (mstate1 == mstate2)
	  return true;

	byte[] state1 = mstate1.getState();
	byte[] state2 = mstate2.getState();

	if (mstate1.isExecutable() != mstate2.isExecutable())
	  return false;

	if (mstate1.isImplicitEOL() != mstate2.isImplicitEOL())
	  return false;

	return MLexer.nativeAreStatesEqual(state1, state2) == 1;
    }


    /*
     * Initializes the tokenizer.
     */
    private static void initializeTokenizer()
    {
	MLexer.nativeInitializeMtok();
    }


    private static native boolean nativeIsLegalExpression(String subString);
    
    private static native boolean nativeIsValidMessageIdentifier(String subString);

    private static native int[] nativeLexLine(
    int[] tArray, int tArrayLen,
    byte[] initialState,
    byte[] subArray, int lineStart, int lineLen);

    /*
     * Initializes the tokenizer.
     */
    private static native void nativeInitializeMtok();

    /*
     * Scans the given MState and determines if the MState resides
     * on an incomplete line.  That is, a line that will implicity
     * continue on the next line.
     */
    private static native int nativeIsContinLine(byte[] MState);

    /**
     * Returns a refreshed MState, used for cases
     * when you want to start from scratch.
     */
    private static native byte[] nativeGetInitialState();

    /**
     * Returns a refreshed MState for a command line, used for cases
     * when you want to start from scratch.
     */
    private static native byte[] nativeGetCommandLineInitialState();

    /*
     * Compares two mstates to see if they represent the same state.
     */
    private static native int nativeAreStatesEqual(byte[] mstate1, byte[] mstate2);

    /*
     * Returns the nesting information for the given state.
     */
    private static native int[] nativeLexNesting(byte[] state);

    /**
     * Calls Mtok on the input string, and prints info (including the tokens) to system out.
     */
    public static MTokenInfo debugTokenizer(String inputString) {
	MTokenInfo tokenInfo;
	if (inputString == null)
	  return null;

        tokenInfo = MLexer.tokenizeLines(getInitialTokenizerState(), inputString.toCharArray(),          0, inputString.length());

        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static MTokenInfo debugTokenizer(String inputString, MState state) {
	MTokenInfo tokenInfo;
	if (inputString == null)
	  return null;

        tokenInfo = 
	  MLexer.tokenizeLines(state, inputString.toCharArray(),
	    0, inputString.length());

        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }


    /**
     * Calls nativeLexLines on the input string, and prints info (including the tokens) to system out.
     */
    public static MTokenInfo debugNativeLexLines(String inputString) {
	MTokenInfo tokenInfo;
	if (inputString == null)
	  return null;

        tokenInfo = 
	  MLexer.nativeLexLines(getInitialTokenizerState(), inputString.toCharArray(),
	    0, inputString.length());

        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static MTokenInfo debugNativeLexLines(String inputString, MState state) {
	MTokenInfo tokenInfo;
	if (inputString == null)
	  return null;

        tokenInfo = 
	  MLexer.nativeLexLines(state, inputString.toCharArray(),
	    0, inputString.length());

        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static int[] debugNestingLevel(String inputString) {

	// A null input returns {-1, 0, 0, 0, 0}.
	int [] defaultFailureCase = new int[5]; 
	defaultFailureCase[0] = -1;
	for (int loop=1; loop < 5; loop++)
	  defaultFailureCase[loop] = 0;

	if (inputString == null)
	  return defaultFailureCase;

        MTokenInfo tokenInfo = 
	  MLexer.tokenizeLines(getInitialTokenizerState(), inputString.toCharArray(),
	    0, inputString.length());
        return MLexer.getNestingInfo(tokenInfo.getNewState());
    }
}
