/*
 * Wraps a native MATLAB tokenizer as a singleton lexer. Creating the single instance loads the
 * nativelex library, initializes the tokenizer and caches two starting states, one for files and
 * one for the command line. The static helpers pass text or state bytes straight to native calls.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.LexicalAccumulator;
import com.mathworks.widgets.text.matlab.MatlabLexer;
import com.mathworks.widgets.text.matlab.MatlabState;

public final class MLexer extends MatlabLexer {

    private MatlabState fInitialCommandLineTokenizerState;

    /**
     * Order matters: the library must be loaded before any native method is called, and the
     * tokenizer is initialized before the initial states are read. If loading fails,
     * initialization of the class fails.
     */
    private MLexer() {
        System.loadLibrary("nativelex");
        initializeTokenizer();
        setInitialTokenizerState(MatlabState.getMatlabStateInstance(nativeGetInitialState(), false, false));
        fInitialCommandLineTokenizerState = MatlabState.getMatlabStateInstance(nativeGetCommandLineInitialState(), false, false);
    }

    private static final MLexer INSTANCE = new MLexer();
    public static MLexer getInstance() {
        return INSTANCE;
    }

    public static boolean isExpression(String expression) {
        return nativeIsLegalExpression(expression);
    }

    public static boolean isValidMessageIdentifier(String identifer) {
        return nativeIsValidMessageIdentifier(identifer);
    }

    public MatlabState getCommandLineInitialTokenizerState() {
        return fInitialCommandLineTokenizerState;
    }

    public boolean isLineContinuation(MatlabState state) {
        // Any nonzero native result counts as a continuation line.
        return nativeIsContinLine(state.getState()) != 0;
    }

    @Override
    protected LexicalAccumulator createLexicalAccumulator(int start, byte[] tokenizerState) {
        return new MLexicalAccumulator(start, tokenizerState);
    }

    private static int[] getNestingInfo(MatlabState tokenizerState) {
        return nativeLexNesting(tokenizerState.getState());
    }

    /**
     * The state counts as new style only when the first nesting value is 1; any other value means
     * it is not.
     */
    public static boolean isNewStyle(MatlabState tokenizerState) {
        int[] info = getNestingInfo(tokenizerState);
        return (info[0] == 1);
    }

    /**
     * A null on either side gives false, even when both are null. The executable and implicit-EOL
     * flags must match before the native byte comparison runs, and only a native result of 1
     * counts as equal.
     */
    public static boolean areStatesEqual(MatlabState s1, MatlabState s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        if (s1 == s2) {
            return true;
        }

        byte[] state1 = s1.getState();
        byte[] state2 = s2.getState();
        if (s1.isExecutable() != s2.isExecutable()) {
            return false;
        }
        if (s1.isImplicitEOL() != s2.isImplicitEOL()) {
            return false;
        }
        return nativeAreStatesEqual(state1, state2) == 1;
    }

    private static void initializeTokenizer() {
        nativeInitializeMtok();
    }

    private static native boolean nativeIsLegalExpression(String text);
    private static native boolean nativeIsValidMessageIdentifier(String text);
    static native int []  nativeLexLine(int[] reps, int progessmask, byte[] support, byte[] text, int position, int flags);

    private static native void nativeInitializeMtok();
    private static native int nativeIsContinLine(byte[] state);
    private static native byte[] nativeGetInitialState();
    private static native byte[] nativeGetCommandLineInitialState();
    private static native int nativeAreStatesEqual(byte[] state1, byte[] state2);
    private static native int[] nativeLexNesting(byte[] state);
}
