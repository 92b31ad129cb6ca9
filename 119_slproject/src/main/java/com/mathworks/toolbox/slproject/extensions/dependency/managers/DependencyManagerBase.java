/*
 * Keeps the current dependency graph and its attached data in one container held by an atomic
 * reference, runs analysis through the injected analyzer, and saves or loads that container
 * through serializers. analyze resets the terminator, refreshes the analyzer's registry, keeps
 * only the requested and excluded files that the include predicate accepts, and passes that
 * filtered request to the analyzer with the listener group and terminator. The returned container
 * is stored only if the run was not stopped. The constructor calls clear, so the getters have a
 * container to read from before any analysis or load. Registered data factories are only invoked
 * at save time.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtensionException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzerListenerGroup;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.util.CanBeAnalyzedPredicate;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.util.termination.AnalysisTerminator;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Predicate;

public class DependencyManagerBase implements DependencyManager {
    /**
     * Each getter fetches the container once, so a single call sees one graph-and-data pair even
     * while analyze or load replaces it.
     */
    private final AtomicReference<GraphContainer> fGraphContainer
    = new AtomicReference<GraphContainer>();
    
    /**
     * Handed to the analyzer on every run; addListener and removeListener only change this group.
     */
    private final DependencyAnalyzerListenerGroup fListeners  = 
        new DependencyAnalyzerListenerGroup();   
    
    private final DependencyAnalyzer fAnalyzer;
    
    /**
     * Built from the file status cache and the analyzer's registry; it decides which files ever
     * reach the analyzer.
     */
    private final Predicate<File> fIncludePredicate;
    
    /**
     * Exposed through getAnalysisTerminator and reset at the start of each analyze, so a stop
     * request made before analyze begins has no effect on that run.
     */
    private final AnalysisTerminator fTerminator = new AnalysisTerminator();

    /**
     * Copy-on-write list, so save can iterate it while another thread registers a factory; each
     * factory is called once per save to produce fresh data.
     */
    private final Collection<Factory<DataTransformer<?>>> fDataFactories =
        new CopyOnWriteArrayList<Factory<DataTransformer<?>>>();

   
    

    
    public DependencyManagerBase(FileStatusCache cache, DependencyAnalyzer analyzer) {
        fAnalyzer = analyzer;
        // Must come after fAnalyzer is assigned, because the predicate needs the analyzer's
        // registry.
        fIncludePredicate = new CanBeAnalyzedPredicate(
                cache, fAnalyzer.getRegistry());
        clear();
    }
    
    @Override
    public ObservablePollTerminator getAnalysisTerminator(){
        return fTerminator;
    }

    @Override
    public void addListener(DependencyManagerListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(DependencyManagerListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void analyze(DependencyAnalysisRequest request)
            throws ProjectException {
        // Reset first so that a terminated flag left over from an earlier run does not make this
        // run's result be discarded.
        fTerminator.reset();
        
        //make sure we update the registry before we start analysis
        fAnalyzer.getRegistry().update();
        
        //filter the request so that only files the manager can handle get
        //sent to the analyzer
        DependencyAnalysisRequest filteredRequest = new RequestBuilder(request)
                                                .setFiles(filter(request.getFiles()))
                                                .setExcludedFiles(filter(request.getExcludedFiles()))
                                                .create();
        
        //don't do the actual analysis work in this method, just tell the analyzer
        //to do it
        GraphContainer returnedContainer = fAnalyzer.analyze(
                filteredRequest, fListeners, fTerminator);
       
        //only keep the result if the analysis was not terminated
        if(!fTerminator.isTerminated()){
            // Stores through the public setter rather than the field, so a subclass override of
            // setDependencyGraph also applies to analysis results.
            setDependencyGraph(returnedContainer);
        }
    }
    
    @Override
    public void setDependencyGraph(GraphContainer container){
       fGraphContainer.set(container); 
    }
    
    @Override
    public void clear(){
        // clear replaces the whole container with one around a freshly built empty graph, so the
        // old graph and its attached data are dropped together.
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        setDependencyGraph(new SimpleGraphContainer(builder.build()));
    }

    @Override
    public DependencyGraph getDependencyGraph() {
        return fGraphContainer.get().getDependencyGraph();
    }
    
    @Override
    public DependencyRegistry getRegistry(){
        return fAnalyzer.getRegistry();
    }
    
    @Override
    public <T> DataTransformer<T> getData(String id){
        return fGraphContainer.get().getData(id);
    }
    
    @Override
    public <T> Collection<DataTransformer<T>> getData(Class<T> c){
        return fGraphContainer.get().getData(c);
    }
    
    /**
     * Accepted files go into a HashSet, so duplicates collapse and the request's order is not
     * kept; an empty input gives an empty set.
     */
    private Collection<File> filter(Collection<File> files){
        Collection<File> filtered = new HashSet<File>();
        
        for(File file : files){
            if(fIncludePredicate.evaluate(file)){
                filtered.add(file);
            }
        }
        return filtered;
    }

    @Override
    public void registerData(Factory<DataTransformer<?>> factory) {
        // The factory is not called here; it runs at every later save.
        fDataFactories.add(factory);
    }

    @Override
    public void save(GraphSerializer.Writer writer, OutputStream out) throws ProjectException {
        // Passes this manager as the container, so the snapshot written is built from the current
        // graph and data.
        save(this, fDataFactories, writer, out);
    }

    @Override
    public void load(GraphSerializer.Reader reader, InputStream in) throws ProjectException {
        setDependencyGraph(read(reader, in));
    }

    /**
     * Writes the container's graph and data, with the data the factories make now.
     */
    static void save(GraphContainer container, Collection<Factory<DataTransformer<?>>> factories,
                     GraphSerializer.Writer writer, OutputStream out) throws ProjectException {
        // Factory data is added to this new wrapper before writing, so each save writes data
        // created at that moment.
        SimpleGraphContainer saved = new SimpleGraphContainer(container);
        for (Factory<DataTransformer<?>> factory : factories) {
            saved.addData(factory.create());
        }
        try {
            writer.write(out, saved);
        } catch (IOException exception) {
            // IOException is wrapped in DependencyExtensionException so the method can declare
            // only ProjectException.
            throw new DependencyExtensionException(exception);
        }
    }

    static GraphContainer read(GraphSerializer.Reader reader, InputStream in) throws ProjectException {
        try {
            return reader.read(in);
        } catch (IOException exception) {
            throw new DependencyExtensionException(exception);
        }
    }
}
