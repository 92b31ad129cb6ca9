package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;

/** Where a {@link FileInfoProvider} says how each decoration of an entry is computed. */
public interface FileDecorators {

    <T> void set(FileDecoration<T> decoration, T value);

    /** A value shown until the final one is known. */
    <T> void setPreliminary(FileDecoration<T> decoration, T value);

    <T> void set(FileDecoration<T> decoration, DeferrableRetriever<T> retriever);

    /** The value is a new instance of the class, built with the arguments; a decoration among them is replaced by its value. */
    <T> void set(FileDecoration<T> decoration, Class<? extends T> type, Object... arguments);

    <T> void set(FileDecoration<T> decoration, FileDecorationThreadingMode mode, Class<? extends T> type, Object... arguments);

    <S, T> void set(FileDecoration<T> decoration, FileDecoration<S> source, Converter<S, T> converter);
}
