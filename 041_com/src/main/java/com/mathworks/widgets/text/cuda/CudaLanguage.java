/*
 * Describes CUDA source and header files (.cu and .cuh by default) as an editor language with MIME
 * type MIME_TYPE. Unlike the C and C++ languages, it accepts any configured extension without a
 * further file-type check. createDefaultKit yields a read-only CudaKit.
 */
package com.mathworks.widgets.text.cuda;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;

public final class CudaLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new CudaLanguage();
    
    /**
     * CudaKit.getContentType returns this same constant, so the kit and the language report the
     * same type.
     */
    protected static final String MIME_TYPE = "text/vnd.nvidia.cuda.csrc";
    
    
    @Override
    public boolean isMatchingExtension(String ext) {
        return FileUtils.isMatchingExtension(ext, EditorPreferences.getFileExtensions(this));
    }

    @Override
    public String getInternalName() {
        return "CUDA";
    }

    @Override
    public List<String> getDefaultExtensions() {
        return Arrays.asList("cu", "cuh");
    }
    
    @Override
    public EditorLanguagePriority getPriority() { return EditorLanguagePriority.COMMON; }

    @Override
    public String getMimeType() {
        return MIME_TYPE;
    }
    
    @Override
    public String getName() { return INSTANCE.getInternalName(); }

    @Override
    public String getDescription() { return "CUDA cu/cuh source or header file"; }
    
    
    public CudaKit createDefaultKit() {
        // Only isModifiable is overridden, because CudaKit already reports MIME_TYPE as its
        // content type.
        return new CudaKit() {
            @Override
            public boolean isModifiable() {
                return false;
            }
        };
    }
}
