package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.collections15.Factory;

/**
 * Controls the construction of analysis option data.
 * <p>
 * One constant graph data transformer is created for each serialized
 * analysis option, holding the option's boolean value as requested.
 * </p>
 * 
 * 
 */
public class AnalysisOptionDataFactory implements
		Factory<Collection<DataTransformer<DependencyGraph>>> {

	/**
	 * Option values are read from this request each time create() runs, not at construction.
	 */
	private final DependencyAnalysisRequest fRequest;

	
	/**
	 * Constructs a new data factory that will use the given {@code request} to
	 * create analysis option data instances.
	 * 
	 * @param request
	 *            the request from which all option data will be obtained
	 */
	public AnalysisOptionDataFactory(DependencyAnalysisRequest request) {
		fRequest = request;
	}


	/**
	 * Builds a new list on every call, holding one transformer per option whose isSerialized() is
	 * true, in enum declaration order.
	 */
	public Collection<DataTransformer<DependencyGraph>> create() {
		
		Collection<DataTransformer<DependencyGraph>> optionData =
				new LinkedList<DataTransformer<DependencyGraph>>();
		
		for (DependencyAnalysisOption option : DependencyAnalysisOption.values()) {
			if (option.isSerialized()) {
				// The option's current boolean value is fixed into the transformer at this point.
				optionData.add(create(option, fRequest.getOption(option)));
			}
		}
		
		return optionData;
	}


	//
	//  Utilities
	//


    private static DataTransformer<DependencyGraph> create(
    		DependencyAnalysisOption option,
    		boolean value) {
    	
        // The transformer ignores the graph it is given and always returns the serialized boolean;
        // the option ID is what read() later looks it up by.
        return new ConstantData<DependencyGraph>(
                option.getID(),
                DependencyGraph.class,
                SerializerUtils.serializeBoolean(value));
    }


	/**
	 * Obtains the value of the given {@code option} by reading it from the
	 * {@link DependencyGraph} identified by the given {@link GraphContainer}'s
	 * data transformer.
	 * <p>
	 * Returns {@code false} if the given {@link GraphContainer} doesn't
	 * provide a data transformer for the given {@code option}.
	 * </p>
	 * 
	 * @param graphData
	 *            the wrapper for the {@link DependencyGraph} from which
	 *            analysis option information is to be read
	 * @param option
	 *            the option for which the value is to be retrieved
	 *            
	 * @return the value of the given {@code option} as retrieved from the
	 *         given {@code graphData}
	 */
	public static boolean read(GraphContainer graphData, DependencyAnalysisOption option) {
		
		// Looked up by the same option ID that create() uses when saving.
		DataTransformer<DependencyGraph> transformer = graphData.getData(option.getID());
		
		// Files saved without this option have no transformer, so the option reads as false.
		if (transformer != null) {
			DependencyGraph graph = graphData.getDependencyGraph();
			String bit = transformer.transform(graph);
			
			// deserializeBoolean is the inverse of the serializeBoolean call in create().
			boolean value = SerializerUtils.deserializeBoolean(bit);
			return value;
		}
		
		return false;
	}

}
