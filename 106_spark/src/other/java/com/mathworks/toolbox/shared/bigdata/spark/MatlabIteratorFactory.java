package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.conf.Configuration;

import scala.Tuple2;

/**
 * Factory which maps input Iterators to output MatlabIterator's
 * using a MATLAB worker.
 */
public interface MatlabIteratorFactory {
    /**
     * This method initializes the {@code MatlabIteratorFactory} from the
     * specified configuration.
     * @param configuration The {@code Configuration} object to initialize the {@code MatlabIteratorFactory} with.
     */
    void initialize( final Configuration configuration );
    
    /**
     * This method creates a MATLAB iterator from the specified MATLAB function handle
     * and input iterators, and returns it.
     * @param matlabWorker The MATLAB worker used to create an iterator from the MATLAB function.
     * @param matlabFunction The MATLAB function used to create the return iterator from the
     *                       input iterators.
     * @param inputIterators The input iterators.
     * @param constants Additional constants to pass to the function specified by matlabFunction.
     * @return A MatlabIterator constructed from the inputs and according to the conditions
     *         defined in matlabFunction.
     * @throws InterruptedException 
     */
    MatlabIterator<Object> createMatlabIterator(final MatlabWorker matlabWorker, final Object matlabFunction, final List<Iterator<Object>> inputIterators, List<Object> constants) throws InterruptedException;
    
    /**
     * This method creates a pair MATLAB iterator from the specified MATLAB function handle
     * and input iterators, and returns it. The key is encoded as an integer index and the value is Object.
     * @param matlabWorker The MATLAB worker used to create an iterator from the MATLAB function.
     * @param matlabFunction The MATLAB function used to create the return iterator from the
     *                       input iterators.
     * @param inputIterators The input iterators.
     * @param constants Additional constants to pass to the function specified by matlabFunction.
     * @return A pair MatlabIterator constructed from the inputs and according to the conditions
     *         defined in matlabFunction.
     * @throws InterruptedException 
     */
    MatlabIterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(final MatlabWorker matlabWorker, final Object matlabFunction, final List<Iterator<Object>> inputIterators, List<Object> constants) throws InterruptedException;
}
