package com.mathworks.publishparser;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.DFA;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class ParagraphLexer extends Lexer {
    public static final int EOF=-1;
    public static final int PARAGRAPHS=4;
    public static final int PARAGRAPH=5;
    public static final int FORMATTED_PARAGRAPH=6;
    public static final int NON_FORMATTED_PARAGRAPH=7;
    public static final int TEXTNODE=8;
    public static final int BULLETED_LIST=9;
    public static final int NUMBERED_LIST=10;
    public static final int LIST_ITEM=11;
    public static final int WHITE_SPACE=12;
    public static final int HTML_BLOCK_END=13;
    public static final int HTML_BLOCK=14;
    public static final int IMAGE_START=15;
    public static final int IMAGE_BLOCK=16;
    public static final int LATEX_BLOCK=17;
    public static final int LATEX_BLOCK_START=18;
    public static final int LATEX_BLOCK_END=19;
    public static final int INCLUDE_BLOCK=20;
    public static final int INCLUDE_BLOCK_START=21;
    public static final int INCLUDE_BLOCK_END=22;
    public static final int MATH_BLOCK=23;
    public static final int MATH_BLOCK_START=24;
    public static final int CODE_BLOCK=25;
    public static final int CODE_START=26;
    public static final int MATH_BLOCK_END=27;
    public static final int PARAGRAPH_SEPARATOR=28;
    public static final int LIST_ORD_SECOND=29;
    public static final int LEADING_WHITE_SPACES=30;
    public static final int NEW_LINE=31;
    public static final int FORMATTED_PARAGRAPH_START=32;
    public static final int LIST_ORD_START=33;
    public static final int LIST_UNORD_START=34;
    public static final int LIST_UNORD_SECOND=35;
    public static final int HTML_BLOCK_START=36;
    public static final int IMAGE_END=37;
    public static final int CR=38;
    public static final int LF=39;
    public static final int ANYTHING=40;

    public ParagraphLexer() {}
    public ParagraphLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }
    public ParagraphLexer(CharStream input, RecognizerSharedState state) {
        super(input,state);
    }
    public String getGrammarFileName() { return "Paragraph.g"; }

    // $ANTLR start "NEW_LINE"
    public final void mNEW_LINE() throws RecognitionException {
        int _type = NEW_LINE;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        // ( CR )? LF | CR
        int alt2=2;
        int LA2_0 = input.LA(1);

        if ( (LA2_0=='\r') ) {
            int LA2_1 = input.LA(2);

            if ( (LA2_1=='\n') ) {
                alt2=1;
            }
            else {
                alt2=2;
            }
        }
        else if ( (LA2_0=='\n') ) {
            alt2=1;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            NoViableAltException nvae =
                new NoViableAltException("", 2, 0, input);

            throw nvae;

        }
        switch (alt2) {
            case 1 :
                {
                int alt1=2;
                int LA1_0 = input.LA(1);

                if ( (LA1_0=='\r') ) {
                    alt1=1;
                }
                switch (alt1) {
                    case 1 :
                        {
                        mCR(); if (state.failed) return ;

                        }
                        break;

                }


                mLF(); if (state.failed) return ;

                }
                break;
            case 2 :
                {
                mCR(); if (state.failed) return ;

                }
                break;

        }

        // a line break directly before the end of input separates paragraphs
        int alt3=2;
        if ( (synpred1_Paragraph()) ) {
            alt3=1;
        }
        switch (alt3) {
            case 1 :
                {
                if ( state.backtracking==0 ) {_type = PARAGRAPH_SEPARATOR;
                }

                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "NEW_LINE"

    // $ANTLR start "CR"
    public final void mCR() throws RecognitionException {
        {
        match('\r'); if (state.failed) return ;

        }
    }
    // $ANTLR end "CR"

    // $ANTLR start "LF"
    public final void mLF() throws RecognitionException {
        {
        match('\n'); if (state.failed) return ;

        }
    }
    // $ANTLR end "LF"

    // $ANTLR start "LIST_UNORD_SECOND"
    public final void mLIST_UNORD_SECOND() throws RecognitionException {
        int _type = LIST_UNORD_SECOND;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        mNEW_LINE(); if (state.failed) return ;


        int alt15=5;
        int LA15_0 = input.LA(1);

        if ( (LA15_0=='*') && (synpred2_Paragraph())) {
            alt15=1;
        }
        else if ( (LA15_0=='#') && (synpred3_Paragraph())) {
            alt15=2;
        }
        else if ( (LA15_0=='\u0020') && (synpred5_Paragraph())) {
            alt15=4;
        }
        else if ( (LA15_0=='\r') && (synpred5_Paragraph())) {
            alt15=4;
        }
        else if ( (LA15_0=='\n') && (synpred5_Paragraph())) {
            alt15=4;
        }
        else if ( (synpred4_Paragraph()) ) {
            alt15=3;
        }
        else {
            alt15=5;
        }
        switch (alt15) {
            case 1 :
                {
                match('*'); if (state.failed) return ;

                if ( state.backtracking==0 ) {_type = LIST_UNORD_SECOND;
                }

                }
                break;
            case 2 :
                {
                match('#'); if (state.failed) return ;

                if ( state.backtracking==0 ) {_type = LIST_ORD_SECOND;
                }

                }
                break;
            case 3 :
                {
                if ( state.backtracking==0 ) {_type = PARAGRAPH_SEPARATOR;
                }

                }
                break;
            case 4 :
                // blank lines, possibly holding spaces, up to the next content
                {
                loop5:
                do {
                    int alt5=2;
                    int LA5_0 = input.LA(1);

                    if ( (LA5_0=='\u0020') ) {
                        alt5=1;
                    }


                    switch (alt5) {
                	case 1 :
                	    {
                	    match('\u0020'); if (state.failed) return ;

                	    }
                	    break;

                	default :
                	    break loop5;
                    }
                } while (true);


                mNEW_LINE(); if (state.failed) return ;


                loop6:
                do {
                    int alt6=2;
                    int LA6_0 = input.LA(1);

                    if ( (LA6_0=='\u0020') && (synpred6_Paragraph())) {
                        alt6=1;
                    }
                    else if ( (LA6_0=='\r') && (synpred6_Paragraph())) {
                        alt6=1;
                    }
                    else if ( (LA6_0=='\n') && (synpred6_Paragraph())) {
                        alt6=1;
                    }


                    switch (alt6) {
                	case 1 :
                	    {
                	    loop7:
                	    do {
                	        int alt7=2;
                	        int LA7_0 = input.LA(1);

                	        if ( (LA7_0=='\u0020') ) {
                	            alt7=1;
                	        }


                	        switch (alt7) {
                	    	case 1 :
                	    	    {
                	    	    match('\u0020'); if (state.failed) return ;

                	    	    }
                	    	    break;

                	    	default :
                	    	    break loop7;
                	        }
                	    } while (true);


                	    mNEW_LINE(); if (state.failed) return ;

                	    }
                	    break;

                	default :
                	    break loop6;
                    }
                } while (true);


                if ( state.backtracking==0 ) {_type = PARAGRAPH_SEPARATOR;
                }

                }
                break;
            case 5 :
                {
                if ( state.backtracking==0 ) {_type = NEW_LINE;
                }

                }
                break;

        }
        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "LIST_UNORD_SECOND"

    // $ANTLR start "LIST_ORD_START"
    public final void mLIST_ORD_START() throws RecognitionException {
        int _type = LIST_ORD_START;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match('#'); if (state.failed) return ;


        // without a following space the '#' is plain text
        int alt10=2;
        if ( (synpred7_Paragraph()) ) {
            alt10=1;
        }
        else {
            alt10=2;
        }
        switch (alt10) {
            case 2 :
                {
                if ( state.backtracking==0 ) {_type = ANYTHING;
                }

                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "LIST_ORD_START"

    // $ANTLR start "LIST_UNORD_START"
    public final void mLIST_UNORD_START() throws RecognitionException {
        int _type = LIST_UNORD_START;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match('*'); if (state.failed) return ;


        // without a following space the '*' is plain text
        int alt11=2;
        if ( (synpred8_Paragraph()) ) {
            alt11=1;
        }
        else {
            alt11=2;
        }
        switch (alt11) {
            case 2 :
                {
                if ( state.backtracking==0 ) {_type = ANYTHING;
                }

                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "LIST_UNORD_START"

    // $ANTLR start "HTML_BLOCK_START"
    public final void mHTML_BLOCK_START() throws RecognitionException {
        int _type = HTML_BLOCK_START;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match('<'); if (state.failed) return ;


        int alt12=6;
        int LA12_0 = input.LA(1);

        if ( (LA12_0=='h') && (synpred9_Paragraph())) {
            alt12=1;
        }
        else if ( (LA12_0=='l') && (synpred10_Paragraph())) {
            alt12=2;
        }
        else if ( (LA12_0=='i') && (synpred11_Paragraph())) {
            alt12=3;
        }
        else if ( (LA12_0=='/') ) {
            alt12=4;
        }
        else if ( (LA12_0=='<') && (synpred18_Paragraph())) {
            alt12=5;
        }
        else {
            alt12=6;
        }
        switch (alt12) {
            case 1 :
                {
                match("html>"); if (state.failed) return ;


                }
                break;
            case 2 :
                {
                match("latex>"); if (state.failed) return ;


                if ( state.backtracking==0 ) {_type = LATEX_BLOCK_START;
                }

                }
                break;
            case 3 :
                {
                match("include>"); if (state.failed) return ;


                if ( state.backtracking==0 ) {_type = INCLUDE_BLOCK_START;
                }

                }
                break;
            case 4 :
                {
                match('/'); if (state.failed) return ;


                int alt9=4;
                int LA9_0 = input.LA(1);

                if ( (LA9_0=='l') && (synpred12_Paragraph())) {
                    alt9=1;
                }
                else if ( (LA9_0=='i') && (synpred14_Paragraph())) {
                    alt9=2;
                }
                else if ( (LA9_0=='h') && (synpred16_Paragraph())) {
                    alt9=3;
                }
                else {
                    alt9=4;
                }
                switch (alt9) {
                    case 1 :
                        {
                        match("latex>"); if (state.failed) return ;


                        loop13:
                        do {
                            int alt13=2;
                            int LA13_0 = input.LA(1);

                            if ( (LA13_0=='\u0020') && (synpred13_Paragraph())) {
                                alt13=1;
                            }


                            switch (alt13) {
                        	case 1 :
                        	    {
                        	    match('\u0020'); if (state.failed) return ;

                        	    }
                        	    break;

                        	default :
                        	    break loop13;
                            }
                        } while (true);


                        if ( state.backtracking==0 ) {_type = LATEX_BLOCK_END;
                        }

                        }
                        break;
                    case 2 :
                        {
                        match("include>"); if (state.failed) return ;


                        loop14:
                        do {
                            int alt14=2;
                            int LA14_0 = input.LA(1);

                            if ( (LA14_0=='\u0020') && (synpred15_Paragraph())) {
                                alt14=1;
                            }


                            switch (alt14) {
                        	case 1 :
                        	    {
                        	    match('\u0020'); if (state.failed) return ;

                        	    }
                        	    break;

                        	default :
                        	    break loop14;
                            }
                        } while (true);


                        if ( state.backtracking==0 ) {_type = INCLUDE_BLOCK_END;
                        }

                        }
                        break;
                    case 3 :
                        {
                        match("html>"); if (state.failed) return ;


                        loop15:
                        do {
                            int alt15=2;
                            int LA15_0 = input.LA(1);

                            if ( (LA15_0=='\u0020') && (synpred17_Paragraph())) {
                                alt15=1;
                            }


                            switch (alt15) {
                        	case 1 :
                        	    {
                        	    match('\u0020'); if (state.failed) return ;

                        	    }
                        	    break;

                        	default :
                        	    break loop15;
                            }
                        } while (true);


                        if ( state.backtracking==0 ) {_type = HTML_BLOCK_END;
                        }

                        }
                        break;
                    case 4 :
                        {
                        if ( state.backtracking==0 ) {_type = ANYTHING;
                        }

                        }
                        break;

                }


                }
                break;
            case 5 :
                {
                match('<'); if (state.failed) return ;


                if ( state.backtracking==0 ) {_type = IMAGE_START;
                }

                }
                break;
            case 6 :
                {
                if ( state.backtracking==0 ) {_type = ANYTHING;
                }

                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "HTML_BLOCK_START"

    // $ANTLR start "IMAGE_END"
    public final void mIMAGE_END() throws RecognitionException {
        int _type = IMAGE_END;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match(">>"); if (state.failed) return ;


        loop16:
        do {
            int alt16=2;
            int LA16_0 = input.LA(1);

            if ( (LA16_0=='\u0020') && (synpred19_Paragraph())) {
                alt16=1;
            }


            switch (alt16) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop16;
            }
        } while (true);


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "IMAGE_END"

    // $ANTLR start "FORMATTED_PARAGRAPH_START"
    public final void mFORMATTED_PARAGRAPH_START() throws RecognitionException {
        int _type = FORMATTED_PARAGRAPH_START;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match('\u0020'); if (state.failed) return ;


        int alt19=3;
        int LA19_0 = input.LA(1);

        if ( (LA19_0=='\u0020') && (synpred21_Paragraph())) {
            alt19=2;
        }
        else if ( (synpred20_Paragraph()) ) {
            alt19=1;
        }
        else {
            alt19=3;
        }
        switch (alt19) {
            case 1 :
                {
                if ( state.backtracking==0 ) {_type = LEADING_WHITE_SPACES;
                }

                }
                break;
            case 2 :
                {
                match('\u0020'); if (state.failed) return ;


                if ( state.backtracking==0 ) {_type = CODE_START;
                }

                int alt20=3;
                if ( (synpred22_Paragraph()) ) {
                    alt20=1;
                }
                else if ( (synpred23_Paragraph()) ) {
                    alt20=2;
                }
                else {
                    alt20=3;
                }
                switch (alt20) {
                    case 1 :
                        {
                        if ( state.backtracking==0 ) {_type = LEADING_WHITE_SPACES;
                        }

                        }
                        break;
                    case 2 :
                        {
                        if ( state.backtracking==0 ) {_type = FORMATTED_PARAGRAPH_START;
                        }

                        }
                        break;

                }


                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "FORMATTED_PARAGRAPH_START"

    // $ANTLR start "MATH_BLOCK_START"
    public final void mMATH_BLOCK_START() throws RecognitionException {
        int _type = MATH_BLOCK_START;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        match("$$"); if (state.failed) return ;


        int alt27=2;
        if ( (synpred24_Paragraph()) ) {
            alt27=1;
        }
        else {
            alt27=2;
        }
        switch (alt27) {
            case 1 :
                {
                if ( state.backtracking==0 ) {_type = MATH_BLOCK_END;
                }

                }
                break;

        }


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "MATH_BLOCK_START"

    // $ANTLR start "ANYTHING"
    public final void mANYTHING() throws RecognitionException {
        int _type = ANYTHING;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        {
        matchAny(); if (state.failed) return ;


        }


        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "ANYTHING"

    public void mTokens() throws RecognitionException {
        int alt19=9;
        alt19 = dfa19.predict(input);
        switch (alt19) {
            case 1 :
                {
                mNEW_LINE(); if (state.failed) return ;


                }
                break;
            case 2 :
                {
                mLIST_UNORD_SECOND(); if (state.failed) return ;


                }
                break;
            case 3 :
                {
                mLIST_ORD_START(); if (state.failed) return ;


                }
                break;
            case 4 :
                {
                mLIST_UNORD_START(); if (state.failed) return ;


                }
                break;
            case 5 :
                {
                mHTML_BLOCK_START(); if (state.failed) return ;


                }
                break;
            case 6 :
                {
                mIMAGE_END(); if (state.failed) return ;


                }
                break;
            case 7 :
                {
                mFORMATTED_PARAGRAPH_START(); if (state.failed) return ;


                }
                break;
            case 8 :
                {
                mMATH_BLOCK_START(); if (state.failed) return ;


                }
                break;
            case 9 :
                {
                mANYTHING(); if (state.failed) return ;


                }
                break;

        }

    }

    // $ANTLR start synpred1_Paragraph
    public final void synpred1_Paragraph_fragment() throws RecognitionException {   
        {
        match(EOF); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred1_Paragraph

    // $ANTLR start synpred2_Paragraph
    public final void synpred2_Paragraph_fragment() throws RecognitionException {   
        {
        match('*'); if (state.failed) return ;

        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred2_Paragraph

    // $ANTLR start synpred3_Paragraph
    public final void synpred3_Paragraph_fragment() throws RecognitionException {   
        {
        match('#'); if (state.failed) return ;

        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred3_Paragraph

    // $ANTLR start synpred4_Paragraph
    public final void synpred4_Paragraph_fragment() throws RecognitionException {   
        {
        match(EOF); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred4_Paragraph

    // $ANTLR start synpred5_Paragraph
    public final void synpred5_Paragraph_fragment() throws RecognitionException {   
        {
        loop33:
        do {
            int alt33=2;
            int LA33_0 = input.LA(1);

            if ( (LA33_0=='\u0020') ) {
                alt33=1;
            }


            switch (alt33) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop33;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred5_Paragraph

    // $ANTLR start synpred6_Paragraph
    public final void synpred6_Paragraph_fragment() throws RecognitionException {   
        {
        loop34:
        do {
            int alt34=2;
            int LA34_0 = input.LA(1);

            if ( (LA34_0=='\u0020') ) {
                alt34=1;
            }


            switch (alt34) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop34;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred6_Paragraph

    // $ANTLR start synpred7_Paragraph
    public final void synpred7_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred7_Paragraph

    // $ANTLR start synpred8_Paragraph
    public final void synpred8_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred8_Paragraph

    // $ANTLR start synpred9_Paragraph
    public final void synpred9_Paragraph_fragment() throws RecognitionException {   
        {
        match("html>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred9_Paragraph

    // $ANTLR start synpred10_Paragraph
    public final void synpred10_Paragraph_fragment() throws RecognitionException {   
        {
        match("latex>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred10_Paragraph

    // $ANTLR start synpred11_Paragraph
    public final void synpred11_Paragraph_fragment() throws RecognitionException {   
        {
        match("include>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred11_Paragraph

    // $ANTLR start synpred12_Paragraph
    public final void synpred12_Paragraph_fragment() throws RecognitionException {   
        {
        match("latex>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred12_Paragraph

    // $ANTLR start synpred13_Paragraph
    public final void synpred13_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred13_Paragraph

    // $ANTLR start synpred14_Paragraph
    public final void synpred14_Paragraph_fragment() throws RecognitionException {   
        {
        match("include>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred14_Paragraph

    // $ANTLR start synpred15_Paragraph
    public final void synpred15_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred15_Paragraph

    // $ANTLR start synpred16_Paragraph
    public final void synpred16_Paragraph_fragment() throws RecognitionException {   
        {
        match("html>"); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred16_Paragraph

    // $ANTLR start synpred17_Paragraph
    public final void synpred17_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred17_Paragraph

    // $ANTLR start synpred18_Paragraph
    public final void synpred18_Paragraph_fragment() throws RecognitionException {   
        {
        match('<'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred18_Paragraph

    // $ANTLR start synpred19_Paragraph
    public final void synpred19_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred19_Paragraph

    // $ANTLR start synpred20_Paragraph
    public final void synpred20_Paragraph_fragment() throws RecognitionException {   
        {
        loop35:
        do {
            int alt35=2;
            int LA35_0 = input.LA(1);

            if ( (LA35_0=='\u0020') ) {
                alt35=1;
            }


            switch (alt35) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop35;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred20_Paragraph

    // $ANTLR start synpred21_Paragraph
    public final void synpred21_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred21_Paragraph

    // $ANTLR start synpred22_Paragraph
    public final void synpred22_Paragraph_fragment() throws RecognitionException {   
        {
        loop38:
        do {
            int alt38=2;
            int LA38_0 = input.LA(1);

            if ( (LA38_0=='\u0020') ) {
                alt38=1;
            }


            switch (alt38) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop38;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred22_Paragraph

    // $ANTLR start synpred23_Paragraph
    public final void synpred23_Paragraph_fragment() throws RecognitionException {   
        {
        match('\u0020'); if (state.failed) return ;

        }
    }
    // $ANTLR end synpred23_Paragraph

    // $ANTLR start synpred24_Paragraph
    public final void synpred24_Paragraph_fragment() throws RecognitionException {   
        {
        loop36:
        do {
            int alt36=2;
            int LA36_0 = input.LA(1);

            if ( (LA36_0=='\u0020') ) {
                alt36=1;
            }


            switch (alt36) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop36;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        loop37:
        do {
            int alt37=2;
            int LA37_0 = input.LA(1);

            if ( (LA37_0=='\u0020') ) {
                alt37=1;
            }


            switch (alt37) {
        	case 1 :
        	    {
        	    match('\u0020'); if (state.failed) return ;

        	    }
        	    break;

        	default :
        	    break loop37;
            }
        } while (true);


        mNEW_LINE(); if (state.failed) return ;


        }
    }
    // $ANTLR end synpred24_Paragraph

    // $ANTLR start synpred8_Paragraph
    public final boolean synpred8_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred8_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred8_Paragraph

    // $ANTLR start synpred20_Paragraph
    public final boolean synpred20_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred20_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred20_Paragraph

    // $ANTLR start synpred24_Paragraph
    public final boolean synpred24_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred24_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred24_Paragraph

    // $ANTLR start synpred9_Paragraph
    public final boolean synpred9_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred9_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred9_Paragraph

    // $ANTLR start synpred21_Paragraph
    public final boolean synpred21_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred21_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred21_Paragraph

    // $ANTLR start synpred13_Paragraph
    public final boolean synpred13_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred13_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred13_Paragraph

    // $ANTLR start synpred17_Paragraph
    public final boolean synpred17_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred17_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred17_Paragraph

    // $ANTLR start synpred23_Paragraph
    public final boolean synpred23_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred23_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred23_Paragraph

    // $ANTLR start synpred18_Paragraph
    public final boolean synpred18_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred18_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred18_Paragraph

    // $ANTLR start synpred14_Paragraph
    public final boolean synpred14_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred14_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred14_Paragraph

    // $ANTLR start synpred6_Paragraph
    public final boolean synpred6_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred6_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred6_Paragraph

    // $ANTLR start synpred22_Paragraph
    public final boolean synpred22_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred22_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred22_Paragraph

    // $ANTLR start synpred3_Paragraph
    public final boolean synpred3_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred3_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred3_Paragraph

    // $ANTLR start synpred7_Paragraph
    public final boolean synpred7_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred7_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred7_Paragraph

    // $ANTLR start synpred16_Paragraph
    public final boolean synpred16_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred16_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred16_Paragraph

    // $ANTLR start synpred1_Paragraph
    public final boolean synpred1_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred1_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred1_Paragraph

    // $ANTLR start synpred11_Paragraph
    public final boolean synpred11_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred11_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred11_Paragraph

    // $ANTLR start synpred4_Paragraph
    public final boolean synpred4_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred4_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred4_Paragraph

    // $ANTLR start synpred2_Paragraph
    public final boolean synpred2_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred2_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred2_Paragraph

    // $ANTLR start synpred5_Paragraph
    public final boolean synpred5_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred5_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred5_Paragraph

    // $ANTLR start synpred15_Paragraph
    public final boolean synpred15_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred15_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred15_Paragraph

    // $ANTLR start synpred10_Paragraph
    public final boolean synpred10_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred10_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred10_Paragraph

    // $ANTLR start synpred12_Paragraph
    public final boolean synpred12_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred12_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred12_Paragraph

    // $ANTLR start synpred19_Paragraph
    public final boolean synpred19_Paragraph() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred19_Paragraph_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }
    // $ANTLR end synpred19_Paragraph


    protected DFA19 dfa19 = new DFA19(this);
    static final String DFA19_eotS =
        "\u0001\uffff\u0002\n\u0003\uffff\u0001\t\u0001\uffff\u0001\t\u0002\uffff\u0001\n\u0007\uffff";
    static final String DFA19_eofS =
        "\u0013\uffff";
    static final String DFA19_minS =
        "\u0001\0\u0002\n\u0003\uffff\u0001>\u0001\uffff\u0001$\u0002\uffff\u0001\n\u0007\uffff";
    static final String DFA19_maxS =
        "\u0001\uffff\u0002*\u0003\uffff\u0001>\u0001\uffff\u0001$\u0002\uffff\u0001*\u0007\uffff";
    static final String DFA19_acceptS =
        "\u0003\uffff\u0001\u0003\u0001\u0004\u0001\u0005\u0001\uffff\u0001\u0007\u0001\uffff\u0001\t\u0001\u0001\u0001\uffff\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\b";
    static final String DFA19_specialS =
        "\u0001\0\u0012\uffff}>";
    static final String[] DFA19_transitionS = {
            "\n\t\u0001\u0002\u0002\t\u0001\u0001\u0012\t\u0001\u0007\u0002\t\u0001\u0003\u0001\b\u0005\t\u0001\u0004\u0011\t\u0001\u0005\u0001\t\u0001\u0006\uffc1\t",
            "\u0001\u000b\u0002\uffff\u0001\f\u0012\uffff\u0001\f\u0002\uffff\u0001\f\u0006\uffff\u0001\f",
            "\u0001\f\u0002\uffff\u0001\f\u0012\uffff\u0001\f\u0002\uffff\u0001\f\u0006\uffff\u0001\f",
            "",
            "",
            "",
            "\u0001\u0010",
            "",
            "\u0001\u0012",
            "",
            "",
            "\u0001\f\u0002\uffff\u0001\f\u0012\uffff\u0001\f\u0002\uffff\u0001\f\u0006\uffff\u0001\f",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    static final short[] DFA19_eot = DFA.unpackEncodedString(DFA19_eotS);
    static final short[] DFA19_eof = DFA.unpackEncodedString(DFA19_eofS);
    static final char[] DFA19_min = DFA.unpackEncodedStringToUnsignedChars(DFA19_minS);
    static final char[] DFA19_max = DFA.unpackEncodedStringToUnsignedChars(DFA19_maxS);
    static final short[] DFA19_accept = DFA.unpackEncodedString(DFA19_acceptS);
    static final short[] DFA19_special = DFA.unpackEncodedString(DFA19_specialS);
    static final short[][] DFA19_transition;

    static {
        int numStates = DFA19_transitionS.length;
        DFA19_transition = new short[numStates][];
        for (int i=0; i<numStates; i++) {
            DFA19_transition[i] = DFA.unpackEncodedString(DFA19_transitionS[i]);
        }
    }

    class DFA19 extends DFA {

        public DFA19(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            this.decisionNumber = 19;
            this.eot = DFA19_eot;
            this.eof = DFA19_eof;
            this.min = DFA19_min;
            this.max = DFA19_max;
            this.accept = DFA19_accept;
            this.special = DFA19_special;
            this.transition = DFA19_transition;
        }
        public String getDescription() {
            return "1:1: Tokens : ( NEW_LINE | LIST_UNORD_SECOND | LIST_ORD_START | LIST_UNORD_START | HTML_BLOCK_START | IMAGE_END | FORMATTED_PARAGRAPH_START | MATH_BLOCK_START | ANYTHING );";
        }
        public int specialStateTransition(int s, IntStream _input) throws NoViableAltException {
            IntStream input = _input;
        	int _s = s;
            switch ( s ) {
                    case 0 : 
                        int LA19_0 = input.LA(1);

                        s = -1;
                        if ( (LA19_0=='\r') ) {s = 1;}

                        else if ( (LA19_0=='\n') ) {s = 2;}

                        else if ( (LA19_0=='#') ) {s = 3;}

                        else if ( (LA19_0=='*') ) {s = 4;}

                        else if ( (LA19_0=='<') ) {s = 5;}

                        else if ( (LA19_0=='>') ) {s = 6;}

                        else if ( (LA19_0=='\u0020') ) {s = 7;}

                        else if ( (LA19_0=='$') ) {s = 8;}

                        else if ( ((LA19_0>='\u0000' && LA19_0<='\t')||(LA19_0>='\u000B' && LA19_0<='\f')||(LA19_0>='\u000E' && LA19_0<='\u001F')||(LA19_0>='!' && LA19_0<='\"')||(LA19_0>='%' && LA19_0<=')')||(LA19_0>='+' && LA19_0<=';')||LA19_0=='='||(LA19_0>='?' && LA19_0<='\uFFFF')) ) {s = 9;}

                        if ( s>=0 ) return s;
                        break;
            }
            if (state.backtracking>0) {state.failed=true; return -1;}
            NoViableAltException nvae =
                new NoViableAltException(getDescription(), 19, _s, input);
            error(nvae);
            throw nvae;
        }
    }
 

}
