package com.mathworks.toolbox.slproject.extensions.dependency.loadsave;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines an object responsible for serializing and de-serializing
 * a dependency graph model to and from a file format. 
 * <p>
 * A {@link Reader} instance created by this service will be able to
 * generate a model stored at the given root directory according to 
 * this serializer's format.
 * <p>
 * Similarly, a {@link Writer} instance can write a model to a stream
 * in this serializer's format.
 * <p>
 * If file path references internal to the model that are stored in
 * relative form, the project root directory may be used to generate
 * absolute paths.
 */
public interface GraphSerializer {
//--------------------------------------------------------------------------
    public static interface Reader {
        /**
         * Reads a graph model from the given stream.
         * <p>
         * If the operation cannot be completed due to a syntactic or
         * semantic problem with the input data, an {@linkplain IOException}
         * will be thrown. The implementation should provide information
         * about the problem whenever possible.
         * 
         * @param in
         *        the stream that contains the data to be read.
         *        It must not be {@code null}.
         * @return the model read from the stream. It will never be {@code null}.
         * @throws IOException 
         *         if an I/O error occurs.
         * @throws NullPointerException 
         *         if the argument is {@code null}.
         */
        GraphContainer read(InputStream in) throws IOException;
    }
//--------------------------------------------------------------------------    
    public static interface Writer {
        /**
         * Writes a graph model to the given stream.
         * <p>
         * If the operation cannot be completed due to an I/O problem,
         * an {@code IOException} will be thrown.
         * The underlying stream's contents will then be undefined.
         * 
         * @param out
         *        the stream to which the model is to be written.
         *        It must not be {@code null}. The method does not close the
         *        stream upon completion.
         * @throws IOException 
         *         if an I/O error occurs.
         * @throws NullPointerException 
         *         if either or both arguments are {@code null}.
         */
        void write(OutputStream out, GraphContainer graphContainer) throws IOException;
    }
//--------------------------------------------------------------------------    
    /**
     * Returns file extension filter applicable to objects serialized by this service.
     * 
     * @return file extension filter; will never be {@code null}.
     */
    FileExtensionFilter getFilter();

    /**
     * Indicates whether this service is write-capable.
     * 
     * @return
     *         {@code true} if this service's {@linkplain #createWriter(File) writer} instances
     *         will be able to write to a stream according to the format represented by this service;
     *         {@code false} otherwise.
     */
    boolean canWrite();

    /**
     * Indicates whether this service is read-capable.
     * 
     * @return
     *         {@code true} if this service's {@linkplain #createReader(File) reader} instances
     *         will be able to read a stream according to the format represented by this service;
     *         {@code false} otherwise.
     */
    boolean canRead();

    /**
     * Creates a new writer object for this format, or {@code null}
     * if this format cannot be written.
     * <p>
     * The resulting writer will produce the same format as the one defined
     * by this serializer service for ensuing {@linkplain Reader readers} to
     * consume.
     * 
     * @param projectRoot 
     *        base path for writing references; must not be {@code null}.
     * @return
     *         a new {@link Writer} instance; {@code null} if this
     *         serializer is not {@linkplain #canWrite() write-capable}.
     */
    Writer createWriter(File projectRoot);

    /**
     * Creates a new reader object for this format, or {@code null}
     * if this format cannot be read.
     * <p>
     * The input data will be read within the context of the provided 
     * project root directory.
     * 
     * @param root 
     *        root path for resolving references, if any; must not be {@code null}.
     * @return
     *         a new {@linkplain Reader} instance; {@code null} if this
     *         serializer is not {@linkplain #canRead() read-capable}.
     */
    Reader createReader(File root);
}
