/*
 * Lexes CUDA by extending the NetBeans C lexer. It adds the triple angle brackets used in kernel
 * launches and a second keyword lookup, and tags tokens with the CUDA token context path.
 */
package com.mathworks.widgets.text.cuda;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.netbeans.editor.TokenID;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;
import org.netbeans.modules.cnd.editor.cplusplus.CSyntax;

public final class CudaSyntax extends CSyntax {

    public CudaSyntax() {
        super();
        lang = "C++";
        tokenContextPath = CudaTokenContext.contextPath;
    }

    @Override
    protected TokenID parseToken() {
        TokenID tid = super.parseToken();
        
        // For ">>>", the base lexer returns ">>" with offset on the third '>', which is then
        // consumed too. The offset < stopOffset test keeps that read inside the scanned range.
        if (tid == CCTokenContext.RSSHIFT && offset < stopOffset && buffer[offset] == '>') {
            tid = CudaTokenContext.TRIPLE_RIGHT_ANGLED_BRACKET;
            offset ++;
        } else if(tid == CCTokenContext.INVALID_OPERATOR && buffer[offset - 1] == '<') {
            tid = CudaTokenContext.TRIPLE_LEFT_ANGLED_BRACKET;
        }
        return tid;
    }
    
    
    @Override
    public TokenID matchKeyword(char[] buff, int begin, int length) {
        TokenID tid = super.matchKeyword(buff, begin, length);
        if (tid != null) {
            return tid;
        }
        // Only misses in the base keyword table reach the CUDA table, which is given the first
        // whitespace-separated word of the slice. An empty or all-blank slice makes nextToken
        // throw NoSuchElementException.
        char[] token = Arrays.copyOfRange(buff, begin, begin+length);
        return CudaTokenContext.getCudaToken(new StringTokenizer(String.valueOf(token)).nextToken());
    }
        
}
