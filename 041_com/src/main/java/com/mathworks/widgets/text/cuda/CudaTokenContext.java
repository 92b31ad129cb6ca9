package com.mathworks.widgets.text.cuda;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * The token kinds of CUDA source beyond those of C/C++: the CUDA keywords, the CUDA runtime's
 * calls and the kernel launch brackets. The categories' numbers are the cases of
 * CudaTokenColoringInitializer; the shared kinds keep the C/C++ names.
 */
public class CudaTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory IDENTIFIER = new BaseTokenCategory("identifier", 2);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 3);
    public static final BaseTokenCategory CPP = new BaseTokenCategory("preprocessor", 4);
    public static final BaseTokenCategory SYSTEMCALLS = new BaseTokenCategory("system-calls", 5);
    public static final BaseTokenCategory LINE_COMMENT = new BaseTokenCategory("line-comment", 6);
    public static final BaseTokenCategory BLOCK_COMMENT = new BaseTokenCategory("block-comment", 7);
    public static final BaseTokenCategory CHAR_LITERAL = new BaseTokenCategory("char-literal", 8);
    public static final BaseTokenCategory STRING_LITERAL = new BaseTokenCategory("string-literal", 9);

    public static final BaseTokenID CUDA_KEYWORD = new BaseTokenID("cuda-keyword", 101, KEYWORDS);
    public static final BaseTokenID CUDA_SYSTEM_CALL = new BaseTokenID("cuda-system-call", 102, SYSTEMCALLS);
    public static final BaseTokenID TRIPLE_LEFT_ANGLED_BRACKET = new BaseTokenID("triple-left-angled-bracket", 103);
    public static final BaseTokenID TRIPLE_RIGHT_ANGLED_BRACKET = new BaseTokenID("triple-right-angled-bracket", 104);

    private static final Set<String> KEYWORD_NAMES = new HashSet<String>(Arrays.asList(
            "__global__", "__device__", "__host__", "__shared__", "__constant__", "__managed__",
            "__restrict__", "__noinline__", "__forceinline__", "__launch_bounds__",
            "threadIdx", "blockIdx", "blockDim", "gridDim", "warpSize"));

    private static final Set<String> SYSTEM_CALL_NAMES = new HashSet<String>(Arrays.asList(
            "__syncthreads", "__threadfence", "cudaMalloc", "cudaMallocManaged", "cudaFree", "cudaMemcpy",
            "cudaMemset", "cudaDeviceSynchronize", "cudaGetLastError", "cudaGetErrorString",
            "cudaSetDevice", "cudaGetDevice", "cudaDeviceReset"));

    public static final CudaTokenContext context = new CudaTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CudaTokenContext() {
        super("cuda-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            Utilities.annotateLoggable(e);
        }
    }

    /** The CUDA token of the word, or null where it is no CUDA keyword or runtime call. */
    public static TokenID getCudaToken(String word) {
        if (KEYWORD_NAMES.contains(word)) {
            return CUDA_KEYWORD;
        }
        if (SYSTEM_CALL_NAMES.contains(word)) {
            return CUDA_SYSTEM_CALL;
        }
        return null;
    }
}
