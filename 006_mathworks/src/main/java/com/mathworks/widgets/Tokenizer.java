package com.mathworks.widgets;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 *  This class does the actual tokenization of text. Should be
 *  general enough to tokenize C, Java, and M code.
 *
 *  Instances of this class may serve multiple calls to tokenize() in mutually
 *  exclusive fashion.
 */
public abstract class Tokenizer
{
    /**
     *  Describes a token returned by tokenize(): the offset, length and color
     *  of the token, and for the last token the syntax state after it.
     */
    public static abstract class TokenInfo
    {
        private int fOffset;
        private int fLength;
        private Color fColor;
        protected String fColorName;

        /**
         * Syntax state after this token. It is set only on the last token of a tokenize run and is
         * null on all others.
         */
        private Syntax.StateInfo fStateInfo = null;

        protected TokenInfo(int offset, int length, TokenID token)
        {
            fOffset = offset;
            fLength = length;


            // The color is looked up first by category name, then by token name, and fColorName
            // records the name used last. A null token gets no color.
            if (token != null)
            {
                if (token.getCategory() != null)
                {
                    fColorName = token.getCategory().getName();
                    fColor = (Color)getColorMap().get(token.getCategory().getName() );

                    if ( fColor == null )
                    {
                        fColor = (Color)getColorMap().get(token.getName());
                        fColorName = token.getName();

                    }

                }
                else
                {
                    fColor = (Color)getColorMap().get(token.getName());
                    fColorName = token.getName();

                }

            }

            // Keeps the rule that the color name is non-null only when a color was found; callers
            // rely on this to fall back to the default text color.
            if ( fColor == null )
                fColorName = null;
        }

        /**
         * Returns the name of the color associated with this token.
         * @return the name of the color associated with this token, or null if
         * no color is mapped for it
         */
        public String getColorName()
        {
            return fColorName;
        }

        /**
         * Get the offset of the token this instance represents.
         * @return the offset
         */
        public int getOffset()
        {
            return fOffset;
        }

        /**
         * Get the length of the token this instance represents.
         * @return the length
         */
        public int getLength()
        {
            return fLength;
        }

        /**
         * Get the color of the token this instance represents.
         * @return the color
         */
        public Color getColor()
        {
            return fColor;
        }


        protected abstract Map getColorMap();

        /**
         * Returns a string representation of this object.
         * @return a string representation of this object.
         */
        public String toString()
        {
            return  fOffset + " " + fLength + " " + fColor ;
        }


         /**
          * Returns the color with the given name.
          * @param name the name of the color to match.
          * @return always null here.
          */
         public static Color getColorFromName(final String name)
         {
            return null;
        }
    }

     /**
      *  Tokenizes the supplied text, translating into an array of tokens and their start
      *  characters.
      *
      *  @return TokenInfo[] where each element corresponds to a token, containing
      *  information about the offset, length and color of a particular token.
      */
    public synchronized TokenInfo[] tokenize( char[] text )
    {
         // Synchronized because the shared Syntax is loaded here and then read over many calls. A
         // null state starts from the initial state, and the whole array is scanned as the last
         // buffer, so offsets are relative to text[0].
         getSyntax().load(null, text, 0, text.length, true, -1);

         // Never null; empty text gives an empty array.
         return (TokenInfo[]) tokenize().toArray(new TokenInfo[0]);
    }

    /**
     *  Tokenizes a portion of text, translating into an array of tokens and their start
     *  characters.
     *
     *  @param prevTokenInfo some previous TokenInfo whose stored syntax state is used
     *  as the starting state.
     *
     *  @return TokenInfo[] where each element corresponds to a token, containing
     *  information about the offset, length and color of a particular token.
     */
    public synchronized TokenInfo[] tokenize( char[] text, TokenInfo prevTokenInfo )
    {
         // prevTokenInfo must be non-null. Only the last token of an earlier run carries a state;
         // any other token's null state restarts from the initial state.
         getSyntax().load(prevTokenInfo.fStateInfo, text, 0, text.length, true, -1);

         return (TokenInfo[]) tokenize().toArray(new TokenInfo[0]);
    }

    /**
     *  Create a TokenInfo object appropriate to the particular syntax.
     *  @param offset the offset within the document for this token. It is to be
     *  stored internally in the TokenInfo object.
     *  @param length the length of this token. It is to be stored internally
     *  in the TokenInfo object.
     *  @param token the NetBeans TokenID object of this token. The attribute set
     *  and color, if any, should be derived from this parameter.
     */
    protected abstract TokenInfo createTokenInfo( int offset, int length, TokenID token );

    /**
     *  Returns the syntax used to scan the text.
     */
    protected abstract Syntax getSyntax();

    private ArrayList tokenize()
    {
        ArrayList theArray = new ArrayList();

        boolean done = false;

        TokenID token;

        while (!done)
        {
            // A null token marks the end of the text. The state after it is stored on the last
            // token so a later run can continue through tokenize(text, prevTokenInfo). With no
            // tokens, nothing is stored.
            token = getSyntax().nextToken();

            if (token == null)
            {
                done = true;

                int sl = theArray.size();

                if (sl > 0)
                {
                    ( (TokenInfo) theArray.get(sl-1)).fStateInfo = getSyntax().createStateInfo();
                    getSyntax().storeState(((TokenInfo )theArray.get(sl-1)).fStateInfo);

                }
            }
            else
            {
                // Offset and length come from the Syntax and are relative to the loaded array.
                theArray.add(createTokenInfo(
                                        getSyntax().getTokenOffset(),
                                        getSyntax().getTokenLength(),
                                        token) );
            }
        }

        return  theArray;

    }

}
