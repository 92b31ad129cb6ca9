package com.mathworks.widgets.text.cuda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.modules.cnd.editor.cplusplus.CCTokenContext;

/** A CUDA kernel's source as the CUDA kit's syntax tokenizes it. */
class CudaSyntaxTest {

    @Test
    void cudaKeywordsRuntimeCallsAndLaunchBracketGetTheirTokens() {
        char[] text = "__global__ void k(float* p) { p[threadIdx.x] = 0; }\nk<<<1,2>>>(q); cudaFree(q);"
                .toCharArray();
        Syntax syntax = new CudaKit().createSyntax(null);
        syntax.load(null, text, 0, text.length, true, text.length);
        Map<String, TokenID> tokens = new LinkedHashMap<String, TokenID>();
        TokenID token;
        while ((token = syntax.nextToken()) != null) {
            tokens.put(new String(text, syntax.getTokenOffset(), syntax.getTokenLength()), token);
        }
        assertEquals(CudaTokenContext.CUDA_KEYWORD, tokens.get("__global__"));
        assertEquals(CudaTokenContext.CUDA_KEYWORD, tokens.get("threadIdx"));
        assertEquals(CudaTokenContext.CUDA_SYSTEM_CALL, tokens.get("cudaFree"));
        assertEquals(CudaTokenContext.TRIPLE_RIGHT_ANGLED_BRACKET, tokens.get(">>>"));
        assertEquals("keyword", tokens.get("void").getName());
    }

    @Test
    void textEndingInAShiftGivesTheShiftToken() {
        char[] text = "y = x >>".toCharArray();
        Syntax syntax = new CudaKit().createSyntax(null);
        syntax.load(null, text, 0, text.length, true, text.length);
        TokenID last = null;
        TokenID token;
        while ((token = syntax.nextToken()) != null) {
            last = token;
        }
        assertEquals(CCTokenContext.RSSHIFT, last);
        assertEquals(text.length, syntax.getOffset());
    }
}
