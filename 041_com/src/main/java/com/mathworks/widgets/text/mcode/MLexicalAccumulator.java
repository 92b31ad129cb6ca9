package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.LexicalAccumulator;
import com.mathworks.widgets.text.matlab.LexicalBuffer;

/**
 * Collapses each run of tokens opened by a 127 token into single 127 tokens carrying the run's
 * summed length. The opening 127 is never emitted by itself.
 */
public final class MLexicalAccumulator extends LexicalAccumulator
{
    private boolean fInTypeSection = false;
    private int fTypeSectionLength = 0;

    MLexicalAccumulator(int capacity, byte[] contentType)
    {
        super(MTokenManager.getInstance(), capacity, contentType);
    }

    @Override
    protected final int[] doLexLine(LexicalBuffer lb, int[] tokenBuffer, int[] tokenLength, byte[] contentType)
    {
        // The native lexer fills tokenBuffer with packed tokens and returns
        // a status buffer whose first entry is the token count.
        final int[] intermediateBuffer = 
            MLexer.nativeLexLine(tokenBuffer,
                                 tokenBuffer.length,
                                 contentType,
                                 lb.getLineToTokenize(),
                                 lb.getStartIndex(),
                                 lb.getLineSize());

        // If the token buffer was too small, hand the result back unchanged.
        if(notEnoughRoom(intermediateBuffer))
            return intermediateBuffer;

        final int tokenCount = intermediateBuffer[0];

        // Unpack each token: the low byte is the token type, the rest is its length.
        for(int i=0;i<tokenCount;i++)
        {
            final int value = tokenBuffer[i];
            tokenBuffer[i] = value & 0xff;
            // Signed shift of a packed value: 0x0A07 gives type 7 and length 10.
            tokenLength[i] = value >> 8;
        }
        
        return intermediateBuffer;
    }
    
    @Override
    protected void addToken(final int token, final int length) 
    {
        if(!fInTypeSection) {
            if(token == 127) {
                // Start of a type section, start accumulating all tokens into
                // a single type block.
                fInTypeSection = true;
                fTypeSectionLength = 0;
            } else {
                super.addToken(token, length);
            }
        } else {
            // Token 116 passes through only while nothing is accumulated. After that it is summed
            // like any other token.
            if(token == 116 && fTypeSectionLength == 0) {
                // If nothing has been accumulated yet, pass this token through.
                super.addToken(token, length);
            } else {
                // A listed token flushes the block before anything else. All of them except 128
                // are then emitted, so the block always precedes them. Token 128 also leaves the
                // section. For example, 127, x(3), y(4), 101(1), 128 emits 127(7) then 101(1).
                switch(token) {
                    case 111:
                    case 105:
                    case 102:
                    case 100:
                    case 103:
                    case 101:
                    case 128:
                        // End of current block, flush out current type section
                        if(fTypeSectionLength > 0) {
                            super.addToken(127, fTypeSectionLength);
                            fTypeSectionLength = 0;
                        }
                        // The end-of-section token itself is not added
                        if(token != 128) {
                            super.addToken(token, length);
                        } else {
                            fInTypeSection = false;
                        }
                        break;
                    default:
                        // A repeated 127 inside a section falls through here and only adds its
                        // length.
                        fTypeSectionLength += length;
                        break;
                }
            }
        }
    }
}
