package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.widgets.text.plain.PlainLanguage;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * An ad-hoc editor load context which is not associated with a particular function or
 * file on disk. This is suitable for use with temporary, unpersisted content, wherein
 * the 'text' associated with the context is not backed by an external file. Saving
 * an ad-hoc context will not affect anything on disk.
 */
public class AdHocEditorLoadContext implements EditorLoadContext
{
    private final String fContentType;
    private String fText;
    
    /**
     * Creates an ad-hoc editor load context with the given specifications.
     *
     * @param initialText The text for the context. This is the only thing other than
     *                    the content type which is used in {@link #equals(Object)}.
     * @param contentType An optional content type; plain text is used if <code>null</code>.
     */
    public AdHocEditorLoadContext(String initialText,
                                  @Nullable String contentType)
    {
        // Null text is stored as "", so equals and hashCode never meet a null field.
        fText = initialText != null ? initialText : "";
        fContentType = contentType != null ? contentType : PlainLanguage.INSTANCE.getMimeType();
    }

    @Override
    public String getContentType()
    {
        return fContentType;
    }
    
    @Override
    public long getOriginallyModified()
    {
        // default to the epoch (forever ago) since we don't know anything
        return 0L;
    }
    
    @Override
    public boolean hasFunction()
    {
        return false;
    }
    
    @Override
    public boolean hasFile()
    {
        return false;
    }

    @Override
    public Function getFunction()
    {
        // always <code>null</code> for ad-hoc content
        return null;
    }
    
    @Override
    public File getFile()
    {
        // always <code>null</code> for ad-hoc content
        return null;
    }
    
    @Override
    public boolean isSameFile(File other)
    {
        return false;
    }

    @Override
    @Nullable
    public String loadText()
    {
        // Never null here, because both the constructor and saveText replace null with "".
        return fText;
    }
    
    @Override
    public void saveText(@Nullable String text)
    {
        // everything in memory at this point
        fText = (text != null) ? text : "";
    }
    
    @Override
    public boolean hasChanged()
    {
        // cannot determine for an ad-hoc context
        return false;
    }
    
    @Override
    public boolean exists()
    {
        // Content lives only in memory, so it always exists.
        return true;
    }
    
    @Override
    public EditorLoadContext derive()
    {
        // Copies the current text, including saved edits, not the initial text.
        return new AdHocEditorLoadContext(loadText(), getContentType());
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final AdHocEditorLoadContext ctx = (AdHocEditorLoadContext) o;

        // Only content type and text are compared. Two contexts with the same text are equal.
        if (!fContentType.equals(ctx.fContentType)) return false;
        if (!fText.equals(ctx.fText)) return false;

        return true;
    }
    
    @Override
    public int hashCode()
    {
        // Because saveText replaces fText, the hash changes after a save. For example, it is 31 *
        // text.hashCode() + type.hashCode().
        int result = fText.hashCode();
        result = 31 * result + fContentType.hashCode();
        return result;
    }
}
