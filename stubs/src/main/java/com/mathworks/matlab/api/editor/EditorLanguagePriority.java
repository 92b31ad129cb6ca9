package com.mathworks.matlab.api.editor;

/** Which language wins when several claim the same file extension (highest first). */
public enum EditorLanguagePriority {
    PREFERRED, PRODUCT, COMMON, DEFAULT
}
