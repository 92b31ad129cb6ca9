/*
 * Splits a char array of M text into tokens through one shared MTokenizer whose syntax is an
 * MSyntax, and returns each token as an MTokenInfo. Callers use the static tokenizeText methods.
 * These create the singleton on first use and copy its tokens into an MTokenInfo array. MTokenInfo
 * keeps one static map of token colors, filled from ColorPrefs when the class loads and refilled
 * whenever a color preference under "Colors_M_" changes.
 */
package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.text.mcode.MSyntax;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

public class MTokenizer
    extends Tokenizer
{
    /**
     * Only one tokenizer exists, so every caller shares this one syntax object.
     */
    private Syntax fSyntax = new MSyntax();	
    private static Tokenizer sInstance = null; // singleton
	
    public static class MTokenInfo
        extends Tokenizer.TokenInfo
    {
        /**
         * Token colors read from the preferences
         */
        private static Map sColorsMap = new HashMap();	
        static {
            // Refills the map on each matching preference change, so later color lookups see the
            // new values.
            ColorPrefs.addColorListener("Colors_M_", new PrefListener() {
                public void prefChanged(PrefEvent pEvent) {
                    resetColors();
                }
            });	
            resetColors();
        }

        /**
         * Reloads the M token colors from the preferences
         */
        private static synchronized void resetColors()
        {
            // Clearing first drops keys no longer listed in M_CATEGORIES, and the class lock keeps
            // two reloads from interleaving.
            String token_colors[] = ColorPrefs.M_CATEGORIES;
            sColorsMap.clear();
            for (int l = 0; l != token_colors.length; l++) {
                sColorsMap.put(token_colors[l], ColorPrefs.getColorPref(token_colors[l]));
            }			
        }

        protected Map getColorMap() 
        {
            // Returns the shared map itself, not a snapshot, so holders see later reloads.
            return sColorsMap;
        }
	
        protected MTokenInfo(int start, int end, TokenID id)
        {
            super(start, end, id);
        }

        /**
         * Return the color for the given M token color preference.
         */
        public static Color getColorFromName(String tokenName)
        {
            // Names outside the M color prefix give null instead of a preference lookup.
            if (tokenName.startsWith("Colors_M_"))
            {
                return ColorPrefs.getColorPref(tokenName);
            }
            return null;
        }	
    }      

    private MTokenizer() 
    {
        super();
        ((MSyntax)fSyntax).setCopyLoadBufferState(false);
        ((MSyntax)fSyntax).setUseCommandLineInitialState(true);
    }
	
    protected Syntax getSyntax() {
        return fSyntax;
    }    

    public static synchronized Tokenizer getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MTokenizer();
        }
        return sInstance;
    }

    protected Tokenizer.TokenInfo createTokenInfo(int start, int end, TokenID id)
    {
        return new MTokenInfo(start, end, id);
    }
	
    public static synchronized MTokenInfo[] tokenizeText(char[] line) 
    {
        Tokenizer.TokenInfo[] toks = getInstance().tokenize(line);
        if (toks == null) return null;
        MTokenInfo m_toks[] = new MTokenInfo[toks.length];
        // System.arraycopy throws ArrayStoreException if any token is not an MTokenInfo, and
        // createTokenInfo supplies that type.
        System.arraycopy(toks, 0, m_toks, 0, toks.length);

        return m_toks;
    }

    public static synchronized MTokenizer.MTokenInfo[] tokenizeText(char[] line, Tokenizer.TokenInfo previousTI)
    {
        // previousTI goes straight to tokenize, and a null result from tokenize gives null here
        // too.
        Tokenizer.TokenInfo[] toks = getInstance().tokenize(line, previousTI);
        if (toks == null) return null;
        MTokenInfo m_toks[] = new MTokenInfo[toks.length];
        System.arraycopy(toks, 0, m_toks, 0, toks.length);
        return m_toks;
    }	

}
