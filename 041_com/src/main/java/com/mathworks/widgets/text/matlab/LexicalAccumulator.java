package com.mathworks.widgets.text.matlab;

import com.mathworks.util.IntBuffer;

/**
 * The results of a lexical analysis and break down into lines
 */
public abstract class LexicalAccumulator
{
    /**
     * Per-line token arrays larger than this are shrunk again before the next line is lexed.
     */
    private static final int MAX_BUFFER_LENGTH = 20000;

    /**
     * Value of counts[0] from doLexLine meaning the arrays were too short for the line.
     */
    private static final int TOKEN_ARRAY_TOO_SHORT = -1;
    private static final int EXTRA_ERROR_BUFFER_SIZE = 50;

    private final IntBuffer fTokens;
    private final IntBuffer fTokenLengths;

    private int fTotalTokens;
    private boolean fLastLineExecutable;

    private int[] fTokenArray;
    private int[] fTokenLengthArray;
    private byte[] fInputOutputState;

    private MatlabTokenManager fTokenManager;

    protected LexicalAccumulator(MatlabTokenManager tokenManager, int initialBufferSize, byte[] inputOutputState)
    {
        if (tokenManager == null) {
            throw new IllegalArgumentException("'manager' cannot be null");
        }
        if (inputOutputState == null) {
            throw new IllegalArgumentException("'initialState' cannot be null");
        }
        fTokenManager = tokenManager;

        fTokens = new IntBuffer();
        fTokens.setGrowthMode(3);

        fTokenLengths = new IntBuffer();
        fTokenLengths.setGrowthMode(3);

        fInputOutputState = inputOutputState;

        // Example: 100 gives 150 slots; 19950 or more starts at zero and lets the first lex call
        // size the arrays for its line.
        int tMax = initialBufferSize + EXTRA_ERROR_BUFFER_SIZE;
        if (tMax >= MAX_BUFFER_LENGTH) {
            tMax = 0;
        }

        reallocate(tMax);
    }

    final MatlabTokenInfo createTokenInfo(int lineStartingLexicalState)
    {
        final int lastToken = getLastToken();
        // The token buffer, the length buffer and the token count must always agree.
        assert (fTokens.length() == getTokenLengths().length()) && (getTokenLengths().length() == getTotalTokens()) :
            "mismatch between sizes of tokens, tokenLengths and totalTokens: " + fTokens.length() +
                ", " + getTokenLengths().length() + ", " + getTotalTokens();
        return new MatlabTokenInfo(
            fTokens,
            getTokenLengths(),
            MatlabState.getMatlabStateInstance(
                fInputOutputState, fLastLineExecutable,
                fTokenManager.isImplicitEOL(lastToken)),
            lineStartingLexicalState);
    }

    /**
     * Calls the native lexer to tokenize the line that the {@link LexicalBuffer} has identified. If there is not enough
     * room in the token buffers, they will be doubled and the lexing will be reattempted once.
     *
     * @param lexicalBuffer the buffer containing the line of code to be lexed
     */
    public final void lex(LexicalBuffer lexicalBuffer)
    {
        reallocateIfNecessary(lexicalBuffer.getLineSize());
        int[] counts = lexLine(lexicalBuffer);
        if (notEnoughRoom(counts)) {
            doubleTokenCapacity();
            counts = lexLine(lexicalBuffer);
        }
        // counts[1] equal to 1 marks the line executable. It is recorded even when a second
        // overflow means the line adds no tokens.
        setLastLineExecutable(counts[1] == 1);
        int num = notEnoughRoom(counts) ? 0 : counts[0];
        for (int i = 0; i < num; i++) {
            addToken(fTokenArray[i], fTokenLengthArray[i]);
        }
    }

    protected abstract int[] doLexLine(LexicalBuffer lexicalBuffer, int[] tokens, int[] lengths, byte[] inputOutputState);

    protected final IntBuffer getTokenLengths()
    {
        return fTokenLengths;
    }

    private void reallocateIfNecessary(int lineSize)
    {
        // Reallocate the arrays passed down to the native code if they are too small for the line (leaving some room
        // so that errors can be returned) or if they have grown beyond MAX_BUFFER_LENGTH.
        boolean notEnoughRoom = getCurrentTokenLength() <= lineSize + EXTRA_ERROR_BUFFER_SIZE;
        boolean tooBig = getCurrentTokenLength() > MAX_BUFFER_LENGTH;
        // Example: for a 100 byte line, a capacity of 150 or less is replaced by 350 slots. A
        // capacity above 20000 is shrunk even when it was big enough.
        if (notEnoughRoom || tooBig) {
            reallocate(lineSize + EXTRA_ERROR_BUFFER_SIZE + 200);
        }
    }

    private int[] lexLine(LexicalBuffer lexicalBuffer)
    {
        assert (lexicalBuffer.getLineToTokenize().length - lexicalBuffer.getStartIndex() >= lexicalBuffer.getLineSize());
        final int[] counts = doLexLine(lexicalBuffer, fTokenArray, fTokenLengthArray, fInputOutputState);
        // A null result from doLexLine is taken as failed array allocation in native code.
        if (counts == null) {
            throw new OutOfMemoryError("Insufficient Java memory to allocate arrays in native tokenization code.");
        }
        assert counts.length == 2;
        return counts;
    }

    /**
     * Reallocate buffers for tokens and their lengths.
     */
    protected void reallocate(int newSize)
    {
        fTokenArray = new int[newSize];
        fTokenLengthArray = new int[newSize];
    }

    /**
     * Add a token and it's length.
     */
    protected void addToken(int id, int length)
    {
        // Tokens and lengths are appended together so their indices stay aligned.
        fTokens.append(id);
        fTokenLengths.append(length);
        fTotalTokens++;
        assert fTotalTokens == fTokens.length() : "mismatch between our expected total tokens (" + fTotalTokens +
            ") and token buffer (" + fTokens.length() + ")";
    }

    protected boolean notEnoughRoom(int[] counts)
    {
        return counts[0] == TOKEN_ARRAY_TOO_SHORT;
    }

    private void doubleTokenCapacity()
    {
        reallocate(getCurrentTokenLength() * 2);
    }

    private void setLastLineExecutable(boolean lastLineExecutable)
    {
        fLastLineExecutable = lastLineExecutable;
    }

    private int getCurrentTokenLength()
    {
        return fTokenArray.length;
    }
    
    private int getTotalTokens()
    {
        return fTotalTokens;
    }

    private int getLastToken()
    {
        // -1 when nothing has been added yet.
        return fTotalTokens == 0 ? -1 : fTokens.getAt(fTokens.length() - 1);
    }
}
