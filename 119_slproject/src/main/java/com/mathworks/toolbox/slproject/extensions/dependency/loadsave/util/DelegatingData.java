package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;

import org.apache.commons.collections15.Transformer;

/**
 * A simple {@link DataTransformer} which delegates to a 
 * {@link Transformer} for all transformations.
 * @param <T> 
 * 		type for object to which the DataTransformer applies
 */
public class DelegatingData<T> implements DataTransformer<T> {

	private final String fID;
	private final Class<T> fType;
	private final Transformer<T, String> fDelegate;
	
	/**
	 * Creates a DataTransformer that applies the given transformation
	 * on objects of given type in an entire graph.
	 * 
	 * @param ID unique transformer identifier
	 * @param type the type of object to which the transformation applies
	 * @param delegate the transformation to apply
	 */
	public DelegatingData(String ID, Class<T> type, Transformer<T, String> delegate) {
		// Null handling and all other behaviour depend entirely on the delegate.
		fID = ID;
		fType = type;
		fDelegate = delegate;
	}
	
	/**
	 * The ID is fixed at construction and not checked for uniqueness here.
	 */
	public String getID() {
		return fID;
	}

	public Class<T> getType() {
		return fType;
	}
	/**
	 * Apply the DataTransformer to an object in a graph
	 * @param input the object to transform
	 * @return the resulting string
	 */
	public String transform(T input) {
		// Both a null input and a null result pass straight through from the delegate.
		return fDelegate.transform(input);
	}

}
