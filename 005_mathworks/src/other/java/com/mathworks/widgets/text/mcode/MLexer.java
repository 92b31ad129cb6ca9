/*
 * Wraps the native "nativelex" library through JNI. Loading it in the static block also caches the
 * initial tokenizer states for a file and for a command line. tokenizeLines maps characters to
 * bytes and splits the buffer at each '\n'. It lexes one line at a time, passing the same raw
 * state array to every nativeLexLine call. The per-line token arrays and the resulting MState go
 * into an MTokenInfo. The other methods are thin native wrappers, state comparisons and debug
 * helpers that print their results.
 */
package com.mathworks.widgets.text.mcode;

import java.util.LinkedList;
import java.util.List;

/**
* MLexer is used to tokenize MATLAB code.
*/
public class MLexer
{
    /**
     * Set just after System.loadLibrary returns, before the tokenizer is initialized.
     */
    private static boolean sNativeLibraryExists = false;
    /**
     * Both cached states stay null if the static block throws before assigning them.
     */
    private static MState sInitialFileTokenizerState;
    private static MState sInitialCommandLineTokenizerState;
    
    // Load and initialize the native lexer library
    static {
        try {
            System.loadLibrary("nativelex");
            sNativeLibraryExists = true;
            initializeTokenizer();
            sInitialFileTokenizerState = MState.getMStateInstance(nativeGetInitialState(),false,false);
            sInitialCommandLineTokenizerState = MState.getMStateInstance(nativeGetCommandLineInitialState(),false,false);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    
    // Whether the native lexer library was loaded.
    public static boolean nativeLibraryExists() {
        return sNativeLibraryExists;
    }

  
    private MLexer()
    {
    }
    
    /**
     * Joins the two ranges into one byte array. Each character above 127 becomes '#', so byte
     * offsets match character offsets one for one; for example "é=1" gives '#', '=', '1'. When
     * length2 is 0, charBuffer2 is never read and may be null.
     */
    private static byte[] getBytesFromCharBuffer(char[] charBuffer, int startOffset, 
		int length, char[] charBuffer2, int startOffset2, int length2) 
	{
		int total_length;
		
		total_length = length + length2;
		
		byte[] bytebuffer = new byte[total_length];
        
        int i;
        for (i = 0; i < length; i++) {
            char tempchar = charBuffer[i + startOffset];
            bytebuffer[i] = (byte) ((tempchar <= 127) ? (char) tempchar : '#');
        }
		
		if (length2 > 0) {
			for (i = 0; i < length2; i++) {
	            char tempchar = charBuffer2[i + startOffset2];
	            bytebuffer[i + length] = (byte) ((tempchar <= 127) ? (char) tempchar : '#');
	        }
		
			return bytebuffer;
		} else {
			return bytebuffer;
		}
	}
    
    ///////////////////////////////////////////////
    // Native Lexing Routines
    ///////////////////////////////////////////////
    
    public static boolean isExpression(String expression)
    {
       return nativeIsLegalExpression(expression);
    }
    
    public static boolean isValidMessageIdentifier(String messageIdentifier)
    {
       return nativeIsValidMessageIdentifier(messageIdentifier);
    }
    
    /**
     *
     * @return The initial tokenizer state for an empty file or an empty command line.
     */
    public static MState getInitialTokenizerState(boolean isCommandLine)
    {
    	if (isCommandLine == false)
    		return sInitialFileTokenizerState;
    	else
    		return sInitialCommandLineTokenizerState;
    }
    /**
     *
     * @return The initial tokenizer state matching the tokenization of an empty file.
     */
    public static MState getInitialTokenizerState()
    {
    	return getInitialTokenizerState(false);
    }
    
    public static boolean isContinLine(MState state) {
    	// Any nonzero native result counts as a continuation line.
    	return (nativeIsContinLine(state.getState()) != 0);
    }
    
	/**
	 * Single-buffer form; like the other lexing methods it synchronizes on the MLexer class.
	 */
	public synchronized static MTokenInfo tokenizeLines(MState initialstate, 
        char[] charBuffer, int updateLineOffset, int length)
    {
    	return tokenizeLines(initialstate, charBuffer, updateLineOffset, length, 
    	null, 0, 0);
    }
    
    public synchronized static MTokenInfo tokenizeLines(MState initialstate, 
        char[] charBuffer, int updateLineOffset, int length, char[] charBuffer2, int lineOffset2, int length2)
    {   
        // Allows 50 slots beyond the character count. Above 20000 the array starts empty and is
        // sized per line; a 30000-character buffer whose first line has 80 characters gets 330
        // slots.
        int capacity = length + length2 + 50;
        // avoid allocating an overly large token array up front
        if (capacity > 20000)
        {
        	capacity = 0;
        }
        
        int[] tokenArray = new int[capacity];
        
        byte[] rawstate = initialstate.getState();

        //allocate the new state big enough for the new state struct
        byte[] newRawState = initialstate.getState(); 
        
        byte[] bytebuffer;
        
        
        boolean strdone = false;
        int startpos = 0;
        int strlength = 0;
        
        int numToks = 0;
        int continLine = 0; // indicates whether last line in the block was a continuation line
        
        int returnVal = 0;
		
		int lastTokenType = -1;
        
        bytebuffer = getBytesFromCharBuffer(charBuffer, updateLineOffset, length,
			charBuffer2, lineOffset2, length2);
        
        List tokenArrays = new LinkedList();
        
        int new_length = 0;
		
        byte newLineCharacter = (byte)10;
		
		byte[] tmparray = new byte[0];
		
		new_length = length + length2;
		
		int currentChar;
        
		while (!strdone)
        {
            // strlength includes the '\n'. For "a=1\nb" the first line is 4 bytes; the second
            // starts at 4 and is 1 byte. Only byte 10 splits lines, so a '\r' stays in its line.
            for (currentChar = startpos; currentChar < new_length; currentChar++)
            {
                if (bytebuffer[currentChar] == newLineCharacter)
                {
                    strlength = (currentChar-startpos)+1;
                    break;
                }
            }
            // When no newline remains, the rest is lexed as the last line. An empty buffer is
            // lexed once with length 0.
            if (currentChar == new_length)
            {
                strdone = true;
                strlength = (currentChar - startpos);
            }
            
            // grow or shrink the token array to fit the current line
            if ((strlength + 50) > tokenArray.length || ((strlength + 50) < tokenArray.length) && tokenArray.length > 20000){                   
                capacity = strlength+50+200;
                tokenArray = new int[capacity];
            }

            saveRawState(rawstate, newRawState);
            
            
            /*
             * If the whole buffer is large but the current line is short,
             * copy the line into a smaller scratch array and lex that instead
             * of handing the whole buffer to the native tokenizer.
             */
           
            int strstart = startpos;
            byte[] tmparray2 = bytebuffer;
                        
            // For buffers over 20000 bytes, a line shorter than 20000 is copied into the reusable
            // scratch array and lexed from offset 0. The scratch array is reallocated when it is
            // too small or over 20000.
            if (((bytebuffer.length) > 20000) && (strlength < 20000)) {
                if (strlength > tmparray.length || strlength < tmparray.length && tmparray.length > 20000){                   
                    tmparray = new byte[strlength+200];
                }
                System.arraycopy(bytebuffer, startpos, tmparray, 0, strlength);
                strstart = 0;
                tmparray2 = tmparray;
            }
			
            int[] natresults = nativeLexLine(tokenArray, capacity, 
                rawstate, tmparray2, strstart, strlength);
			int returnedTokens = natresults[0];
			continLine = natresults[1];
			
            // natresults[0] is -1 when the token array was too small. Lexing is retried once with
            // double the capacity. If that also fails, the line contributes no tokens.
            if (returnedTokens == -1) {
                capacity = capacity*2;
                tokenArray = new int[capacity];
				natresults = nativeLexLine(tokenArray, capacity, rawstate,
					tmparray2, strstart, strlength);
				returnedTokens = natresults[0];
				continLine = natresults[1];
			}
            
			if (returnedTokens == -1) {
				returnedTokens = 0;
			}
			
			if (returnedTokens > 0) {
				// Updated only for lines that produced tokens, so it keeps the value from the last
				// such line.
				lastTokenType = tokenArray[returnedTokens - 1];
			}
			
			// The tokens are copied out because tokenArray is reused for the next line.
			addArray(returnedTokens, tokenArray, tokenArrays);
			
            numToks = numToks + returnedTokens;
            
            startpos = currentChar + 1;
            
            // A buffer ending in '\n' finishes here, without lexing an empty trailing line.
            if (startpos == new_length) {
                strdone = true;
            }
        }

        // the state is executable when the last token is of type 101, 102 or 103
        MState state = MState.getMStateInstance(newRawState, continLine == 1, 
			lastTokenType == 103 
			|| lastTokenType == 101
			|| lastTokenType == 102);
		
        return new MTokenInfo(tokenArrays, state, numToks, updateLineOffset);
    }
	
	/**
	 * Counts of zero or below add nothing, so the list holds one array per line that produced
	 * tokens rather than one per line.
	 */
	private static void addArray(int tokens, int[] tokenArray, List list) 
	{
		if (tokens > 0) {
			int[] newArray = new int[tokens];
			System.arraycopy(tokenArray, 0, newArray, 0, tokens);
			list.add(newArray);
		}
	}

    // assumes correctness of interface and construction
    private synchronized static MTokenInfo nativeLexLines(MState initialstate,
        char[] charBuffer, int updateLineOffset, int length)
    {        
        // capacity bumped up by 50
        int capacity = length + 50;
        
        // Unlike tokenizeLines, the whole range goes to nativeLexLine in one call, with no line
        // splitting, resizing or retry.
        int[] tokenArray = new int[capacity];
        
        byte[] rawstate = initialstate.getState();
        
        // allocate the new state big enough for the new state struct
        byte[] newRawState = initialstate.getState(); 
        
        byte[] tmparray;
        
        int numToks = 0;
        boolean continLine; // indicates whether last line in the block was a continuation line
        
        int returnVal = 0;
        
        tmparray = MLexer.getBytesFromCharBuffer(charBuffer, updateLineOffset, length, null, 0, 0);

        List tokenArrays = new LinkedList();
        
        saveRawState(rawstate, newRawState);
        
        int[] natresults = nativeLexLine(tokenArray, capacity, rawstate, 
			tmparray, updateLineOffset, length);
        int returnedTokens = natresults[0];
        continLine = (natresults[1] == 1);
        
        addArray(returnedTokens, tokenArray, tokenArrays);
		
        numToks = numToks + returnedTokens;
        
		boolean isExectuable;
		
		int lastTokenType = (returnedTokens > 0) ? tokenArray[returnedTokens - 1] : -1;
		isExectuable = ((lastTokenType == 103) 
		|| (lastTokenType == 101)
		|| (lastTokenType == 102));

        MState state = MState.getMStateInstance(newRawState, continLine, isExectuable);
        return new MTokenInfo(tokenArrays, state,  numToks, updateLineOffset);
    }
    
    
    /**
     * Copies src.length bytes; dest must be at least as long as src.
     */
    private static void saveRawState(byte[] src, byte[] dest)
    {
        int i;
        for (i=0; i<src.length; i++) {
            dest[i] = src[i];
        } 
    }
    
    private static int[] getNestingInfo(MState state) {
    	// Returns the native int array as is; isNewStyle reads only element 0.
    	return MLexer.nativeLexNesting(state.getState());
    }
    
    public static boolean isNewStyle(MState state) {
    	int[] array = getNestingInfo(state);
    	
    	return (array[0] == 1);
    }
    
    /*
     * Returns true if state1 and state 2 represent identical matlab file tokenizer
     * states, false otherwise (including if one is command line and the other isn't)
     */
    public static boolean areStatesEqual(MState state1, MState state2) {
    	// Identical references are equal without a native call. Otherwise the executable and
    	// implicit-EOL flags must match before the raw bytes are compared natively, where 1 means
    	// equal.
    	if (state1 == state2) {
    		return true;
    	}
    	
    	byte[] state = state1.getState();
    	byte[] otherState = state2.getState();
    	
    	
    	// CMD-Mode & implicitEOL
    	if (state1.isExecutable() != state2.isExecutable()) { return false; }
    	if (state1.isImplicitEOL() != state2.isImplicitEOL()) { return false; }
    	
		return (MLexer.nativeAreStatesEqual(state, otherState) == 1);
	}
	
    ///////////////////////////////////////////
	/// DYNAMICALLY LINKED FUNCTIONS:  ////////
	///////////////////////////////////////////
     
    private static void initializeTokenizer() {
        // Called once from the static block, before the initial states are fetched.
        nativeInitializeMtok();
    }
    
    private native static boolean nativeIsLegalExpression(String expression);
    private native static boolean nativeIsValidMessageIdentifier(String messageIdentifier);
    
    /**
     * Callers read element 0 as the token count, or -1 when capacity ran out, and element 1 as the
     * continuation flag.
     */
    private native static int[] nativeLexLine(int[] token_array, int capacity, 
    byte[] rawstate, byte[] buffer, int offset, int length);
    
    private native static void nativeInitializeMtok();
    
    private native static int nativeIsContinLine(byte[] rawState);
    
    private native static byte[] nativeGetInitialState();
    
    private native static byte[] nativeGetCommandLineInitialState();
    
    private native static int nativeAreStatesEqual(byte[] state, byte[] otherState);
	
	private native static int[] nativeLexNesting(byte[] rawState);
    

    
    /**
     * Lexes the whole string from the file initial state and prints the result; a null buffer
     * returns null without printing.
     */
    public static MTokenInfo debugTokenizer(String buffer)
    {
        if (buffer == null) {
            return null;
        }
        
        int length = buffer.length();
                
        MTokenInfo retval = MLexer.tokenizeLines(MLexer.getInitialTokenizerState(), buffer.toCharArray(), 0, length);
        retval.printInfo();
        retval.printTokenArray();
        return retval;
    }
    
    public static MTokenInfo debugTokenizer(String buffer, MState initialState)
    {
        if (buffer == null) {
            return null;
        }
        
        int length = buffer.length();
                
        MTokenInfo retval = MLexer.tokenizeLines(initialState, buffer.toCharArray(), 
              0, length);
        retval.printInfo();
        retval.printTokenArray();
        return retval;
    }

    /**
     * Same as debugTokenizer but goes through nativeLexLines, lexing the buffer in one native
     * call.
     */
    public static MTokenInfo debugNativeLexLines(String buffer)
    {
        if (buffer == null) {
            return null;
        }
        
        int length = buffer.length();
                
        MTokenInfo retval = MLexer.nativeLexLines(MLexer.getInitialTokenizerState(), buffer.toCharArray(), 0, length);
        retval.printInfo();
        retval.printTokenArray();
        return retval;
    }
    
    public static MTokenInfo debugNativeLexLines(String buffer, MState initialState)
    {
        if (buffer == null) {
            return null;
        }
        
        int length = buffer.length();
                
        MTokenInfo retval = MLexer.nativeLexLines(initialState, buffer.toCharArray(), 0, length);
        retval.printInfo();
        retval.printTokenArray();
        return retval;
    }
                          
	/**
	 * A null buffer returns the default {-1, 0, 0, 0, 0}. Otherwise the array is replaced by the
	 * native nesting info for the state after lexing the whole buffer, and its length then depends
	 * on the native result.
	 */
	public static int[] debugNestingLevel(String buffer) {
		int[] array = new int[5];
		array[0] = -1;
		for(int i = 1; i < array.length; i++) {
			array[i] = 0;
		}
		
        if (buffer == null) {
            return array;
        }
        
        int length = buffer.length();
                
        MTokenInfo retval = MLexer.tokenizeLines(MLexer.getInitialTokenizerState(), 
            buffer.toCharArray(), 
            0, 
            length);
		
		array = MLexer.getNestingInfo(retval.getNewState());
		
        return array;
	}

}
