/*
 * Static helpers that connect the coder IDE's code-info model to selection events and popups. A
 * caret listener reads the info locations under the caret and picks one. It prefers the currently
 * selected function, trying call sites before other function-scoped values and exact matches
 * before relaxed ones, then dispatches a selection event through SelectorSupport. When nothing
 * lies under the caret, it works out the enclosing function instead. installCoderInfoSupports
 * registers the variable, expression, call-site, error and potential-difference supports in the
 * IDE's CodeInfoModel, most of them paired with a popup factory and coloring. Nested abstract
 * supports turn model objects into intervals of a source artifact, and the popup factories choose
 * among overlapping locations by resolved function.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.ide.CallSiteSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.ErrorSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.VariableSelectionEvent;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree.CallSite;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.AbstractCodeInfoSupport;
import com.mathworks.toolbox.coder.nide.CodeInfoLocation;
import com.mathworks.toolbox.coder.nide.CodeInfoModel;
import com.mathworks.toolbox.coder.nide.CodeInfoViewProvider;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;
import com.mathworks.toolbox.coder.nide.SimpleCodeInfoLocation;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;

/**
 * Holds only static members and nested types; the private constructor keeps it from being
 * instantiated.
 */
public final class CodeInfoUtilities {
    private CodeInfoUtilities() {}

    /**
     * Moves the IDE to the first code-info location mapped to the given error and returns that
     * location. Returns null when the error has no function, the IDE gives no source artifact for
     * that function's file, the position is negative, no location maps to the error, or the first
     * mapped location is not valid.
     */
    @Nullable
    public static MappedInfoLocation<BuildError> gotoError(BuildError err, Nide ide) {
        // The function's file is needed for the artifact lookup, so without this guard the next
        // call would throw a NullPointerException.
        if(err.getFunction() == null)
            return null;
        
        NideArtifact currentArtifact = ide.getArtifactForFile(err.getFunction().getFile());
        // A negative position means the error carries no offset in the file, so there is nothing
        // to navigate to.
        if(currentArtifact == null || !currentArtifact.isSourceArtifact() || err.getPosition() < 0) {
            return null;
        } 
        
        // The lookup is limited to BuildError locations of this one artifact and then narrowed to
        // those whose value matches err.
        List<MappedInfoLocation<BuildError>> locations = 
                ide.getCodeInfoModel().getLocations(currentArtifact.getAsSourceArtifact(), BuildError.class).getLocationsByValue(err);
        if(locations.isEmpty()) {
            return null;
        }

        //All locations map to an equal value, so the first one is used
        MappedInfoLocation<BuildError> bestLoc = locations.iterator().next();
        // Only the first location is examined; if it is not valid, null is returned even when
        // later locations exist.
        if(bestLoc.isValid()) {
            bestLoc.gotoLocation(true);
            return bestLoc;
        }
        
        return null;
    }

    /**
     * Create a caret listener which can be added to any IDE's editor
     * components, in order to appropriately interact with that IDE using
     * the standard protocols in MATLAB Coder for propagating selection
     * events and other information among sidebar components.
     *
     * @param model the sidebar model associated with this IDE
     * @param selectorSupport the sidebar selector support for this IDE
     * @param nideGetter getter for the IDE to which the listener is attached
     * @param eventValidator if not null, a filter for events which an instance of this listener
     *  will respond to; should return 'false' if the event cannot be handled, and true otherwise;
     *  no processing takes place for an event which it rejects
     * @param specializedFuncGetter if not null, supplies the currently-selected {@link Function};
     *  callback will use this to prefer locations belonging to this function
     */
    public static CaretListener createCoderClientCaretListener(final NideAppModel model,
                                                               final SelectorSupport selectorSupport,
                                                               final ReturnRunnable<Nide> nideGetter,
                                                               @Nullable final Predicate<CaretEvent> eventValidator,
                                                               @Nullable final ReturnRunnable<Function> specializedFuncGetter) {
        // The listener keeps references to all five arguments and reads the getters again on every
        // caret event, so it follows whatever IDE and selected function they currently return.
        return new CaretListener() {
            @Override
            public void caretUpdate(final CaretEvent e) {
                // Because && binds tighter than ||, the validator is consulted only when
                // selections are not already being handled. A null validator accepts every event.
                if (selectorSupport.isHandlingSelections() || 
                        eventValidator != null && !eventValidator.accept(e)) {
                    //Only react to selection events when appropriate.
                    return;
                }
                
                final Nide ide = nideGetter.run();
                
                // Highlights are cleared before any lookup, so they are dropped even when the
                // event ends without dispatching anything.
                ide.clearHighlights();
                final List<MappedInfoLocation<?>> sortedLocations = 
                        ide.getCodeInfoModel().getAllLocationsAtPosition(e.getDot());

                // A null selected function makes both matching passes accept any function, so in
                // that case the second pass finds exactly what the first did.
                final Function specializedFunc = specializedFuncGetter != null ? specializedFuncGetter.run() : null;
                // Example: if the selected function is F and the caret sits on a call site
                // enclosed in F plus a variable scoped to G, the first exact pass dispatches for
                // the call site. The get(0) fallback runs only when neither pass found a matching
                // call site or function-scoped value, and it may dispatch nothing if that value
                // has an unhandled type.
                if(!sortedLocations.isEmpty()) {
                    //First try an exact match on the specialized function, then allow
                    //a specialization mismatch.
                    if(!fireOnFirstMatchingInfoLocation(selectorSupport, sortedLocations, specializedFunc, false)) {
                        if(!fireOnFirstMatchingInfoLocation(selectorSupport, sortedLocations, specializedFunc, true)) {
                            //Fall back to the first location at this position.
                            dispatchDefaultCoderSelectionEvents(selectorSupport, sortedLocations.get(0));
                        }
                    }
                } else if(ide.getCurrentSourceArtifact() != null){
                    Function currentFunction = null;
                    if(ide.getActiveFile() != null) {
                        // The name is resolved from the caret offset against the current source
                        // artifact; it is null when the caret lies outside every function.
                        final String functionName = FunctionUtils.getContainingFunctionName(e.getDot(), ide.getCurrentSourceArtifact());
                        if(functionName == null) {
                            //Not inside any function, nothing to select
                            return;
                        } else if(specializedFunc != null && specializedFunc.getName().equals(functionName)) {
                            //Already selected appropriately
                            return;
                        }
        
                        // The map is keyed by File, so the active file must compare equal to the
                        // model's File for the lookup to succeed.
                        final Map<File,List<Function>> infoMap = model.getCurrentModel().getFunctionsByFile();
                        if(infoMap.containsKey(ide.getActiveFile())) {
                            //We are in a tracked file.  Attempt exact string-matching for specialization
                            for(final Function func : infoMap.get(ide.getActiveFile())) {
                                if(func.getSpecializationName().equals(functionName)) {
                                    currentFunction = func;
                                    break;
                                }
                            }
                            
                            if(currentFunction == null) {
                                //Could not match exactly with specialization name, try matching the base function name
                                for(final Function func : infoMap.get(ide.getActiveFile())) {
                                    if(func.getName().equals(functionName)) {
                                        //Just use first one we find
                                        currentFunction = func;
                                        break;
                                    }
                                }
                            }
                            
                            if(currentFunction == null) {
                                currentFunction = Function.unspecializedFunction(ide.getActiveFile(), functionName);
                            }
                        }
                    }
                    
                    selectorSupport.dispatch(new FunctionSelectionEvent(null, currentFunction));
                }
            }
        };
    }

    /**
     * Dispatches at most one selection event and returns true only if it did. When a function is
     * given, the call-site stage runs first. The second stage runs only when nothing fired and
     * takes the first FunctionScopedKey location whose function passes the matcher. Within each
     * stage the list order decides between several matches.
     */
    private static boolean fireOnFirstMatchingInfoLocation(@NotNull SelectorSupport support, @NotNull List<MappedInfoLocation<?>> infoLocations, @Nullable final Function specializedFunc, boolean allowSpecializationMismatch) {
        //Returns true upon firing the first candidate

        //Define a dynamic matcher for this round
        final Predicate<Function> functionMatcher;
        // Three matchers are built. An exact match on specializedFunc applies when a function is
        // given and mismatch is not allowed. When mismatch is allowed, a function with the same
        // name as specializedFunc whose legacy specialization ID is 1 is accepted. With no
        // specializedFunc, every function is accepted.
        if(specializedFunc != null && !allowSpecializationMismatch) {
            //The most restrictive filter (exact match)
            functionMatcher = new Predicate<Function>() {
                @Override
                public boolean accept(Function arg) {
                    // Plain equals is used, so distinct specializations of the same base function
                    // do not match each other here.
                    return specializedFunc.equals(arg);
                }
            };
        } else if(specializedFunc != null) {
            //Function filter only (first non-matching spec is fine)
            functionMatcher = new Predicate<Function>() {
                @Override
                public boolean accept(Function arg) {
                    //Accept only the original specialization, identified by its legacy ID
                    return specializedFunc.getName().equals(arg.getName()) && arg.getLegacySpecializationId() == 1;
                }
            };
        } else {
            //Permissive: accepts any function.
            functionMatcher = new Predicate<Function>() {
                @Override
                public boolean accept(Function arg) {
                    return true;
                }
            };
        }
        
        // Guards the second stage, so a call site found first keeps a function-scoped value at the
        // same caret position from also being dispatched.
        boolean fired = false;

        // Prefer a callsite at this location, if any
        if(specializedFunc != null) {
            // Call sites are matched by the function returned from getEnclosingFunction, not by
            // the function the site calls.
            final MappedInfoLocation<?> firstMatchingLocationMapped = 
                    findFirstMatchingInfoLocation(infoLocations, new Predicate<CodeInfoLocation<?>>() {
                        @Override
                        public boolean accept(CodeInfoLocation<?> arg) {
                            return arg.getValue() instanceof CallSite && (functionMatcher.accept(((CallSite)arg.getValue()).getEnclosingFunction()));
                        }
                    });
            if(firstMatchingLocationMapped != null) {
                fired = true;
                dispatchDefaultCoderSelectionEvents(support, firstMatchingLocationMapped);
            }
        }

        if(!fired) {
            final MappedInfoLocation<?> firstMatchingLocationMapped =
                    findFirstMatchingInfoLocation(infoLocations, new Predicate<CodeInfoLocation<?>>() {
                        @Override
                        public boolean accept(CodeInfoLocation<?> arg) {
                            return arg.getValue() instanceof FunctionScopedKey && functionMatcher.accept(((FunctionScopedKey) arg.getValue()).getFunction());
                        }
                    });
            if(firstMatchingLocationMapped != null) {
                dispatchDefaultCoderSelectionEvents(support, firstMatchingLocationMapped);
                fired = true;
            }
        }
        
        return fired;
    }
    
    /**
     * Scans in list order and returns the first location whose value is non-null and accepted.
     * Null values are skipped before the matcher runs, so matchers never see them. Returns null
     * for an empty list or when nothing matches.
     */
    @Nullable
    private static MappedInfoLocation<?> findFirstMatchingInfoLocation(@NotNull List<MappedInfoLocation<?>> lcs, @NotNull Predicate<CodeInfoLocation<?>> matcher) {
        for(MappedInfoLocation<?> l : lcs) {
            if(l.getCodeInfoLocation().getValue() != null && matcher.accept(l.getCodeInfoLocation())) {
                return l;
            }
        }
        
        return null;
    }

    /**
     * Maps the location's value to an event by testing Variable, CallSite, FunctionScopedKey and
     * BuildError in that order. Variable satisfies the FunctionScopedKey bound of the popup
     * factories, so the order makes a variable produce a VariableSelectionEvent rather than a
     * FunctionSelectionEvent. A null location or an unmatched value type dispatches nothing, and
     * every event is created with a null first argument.
     */
    public static void dispatchDefaultCoderSelectionEvents(final SelectorSupport selectorSupport, @Nullable final MappedInfoLocation<?> location) {
        SelectionEvent selectionEvent = null;
        if (location != null){
            final Object value = location.getCodeInfoLocation().getValue();
            if (value instanceof Variable){
                Variable v = (Variable) value;
                selectionEvent = new VariableSelectionEvent(null, v);
            } else if(value instanceof CallSite) {
                selectionEvent = new CallSiteSelectionEvent(null, (CallSite)value);
            } else if(value instanceof FunctionScopedKey) {
                selectionEvent = new FunctionSelectionEvent(null, ((FunctionScopedKey)value).getFunction());
            } else if(value instanceof BuildError) {
                selectionEvent = new ErrorSelectionEvent(null, (BuildError)value);
            }
        }
        if (selectionEvent != null){
            selectorSupport.dispatch(selectionEvent);
        }
    }

    /**
     * Gives each of four model supports a view provider built from the view context's popup
     * factory and highlight coloring, then installs the support into the IDE's code-info model.
     * The popup controller is set last, after all supports are installed.
     */
    public static void installCoderInfoSupports(final Nide nide, CoderNideModelBridge modelBridge, CoderNideViewContext viewContext){
        CodeInfoViewProvider<Variable> variableViewProvider =
                viewProvider(viewContext.getVariablePopupFactory(), viewContext.getHighlightColoring(CodableEntity.Type.VARIABLE));
        modelBridge.getVariableSupport().setViewProvider(variableViewProvider);
        nide.getCodeInfoModel().install(modelBridge.getVariableSupport());

        CodeInfoViewProvider<Expression> expressionViewProvider =
                viewProvider(viewContext.getExpressionPopupFactory(), viewContext.getHighlightColoring(CodableEntity.Type.EXPRESSION));
        modelBridge.getExpressionSupport().setViewProvider(expressionViewProvider);
        nide.getCodeInfoModel().install(modelBridge.getExpressionSupport());
        
        CodeInfoViewProvider<CallSite> functionViewProvider =
                viewProvider(viewContext.getCallTreePopupFactory(), viewContext.getHighlightColoring(CodableEntity.Type.CALL_SITE));
        modelBridge.getCallSiteSupport().setViewProvider(functionViewProvider);
        nide.getCodeInfoModel().install(modelBridge.getCallSiteSupport());
        
        // Errors use the fixed GuiDefaults.ERROR_COLORING instead of a coloring taken from the
        // view context.
        CodeInfoViewProvider<BuildError> errorViewProvider =
                viewProvider(viewContext.getBuildErrorPopupFactory(), GuiDefaults.ERROR_COLORING);
        modelBridge.getErrorSupport().setViewProvider(errorViewProvider);
        nide.getCodeInfoModel().install(modelBridge.getErrorSupport());
        
        // The potential-difference support is installed without a view provider being set here.
        nide.getCodeInfoModel().install(modelBridge.getPotentialDifferenceSupport());
        
        // Popups are shown in tooltip-style windows, because the controller builds its containers
        // from TooltipWindowPopupContainerFactory. The controller is handed to the Nide through
        // setPopupController.
        final DefaultPopupController popupController = new DefaultPopupController();
        popupController.setPopupContainerFactory(new TooltipWindowPopupContainerFactory());
        nide.setPopupController(popupController);
    }

    /**
     * Returns a provider that always hands back the same two captured references. T is not checked
     * against the factory, so the caller must pass a factory suited to the info type.
     */
    @NotNull
    public static <T> CodeInfoViewProvider<T> viewProvider(final PopupViewFactory popupViewFactory,
                                                           final Coloring coloring) {
        return new CodeInfoViewProvider<T>() {
            @Override
            public PopupViewFactory getPopupViewFactory() {
                return popupViewFactory;
            }

            @Override
            public Coloring getHighlightColoring() {
                return coloring;
            }
        };
    }

    /**
     * Subclasses supply the expressions for an artifact, and each expression becomes one location
     * spanning its start to its end. Passes true to the base constructor, as the call-site and
     * error supports do, while the variable support passes false.
     */
    public static abstract class AbstractExpressionCodeInfoSupport extends AbstractCodeInfoSupport<Expression> {
        public AbstractExpressionCodeInfoSupport(){
            super(true);
        }

        @Nullable
        public Set<CodeInfoLocation<Expression>> getCodeInfoLocations(NideSourceArtifact artifact) {
            return convertToInfoLocations(getExpressions(artifact), artifact, new Converter<Expression, Interval>() {
                public Interval convert(Expression arg) {
                    return new Interval(arg.getStart(), arg.getEnd());
                }
            });
        }

        @NotNull
        public Class<Expression> getInfoType() {
            return Expression.class;
        }

        protected abstract Collection<Expression> getExpressions(NideSourceArtifact artifact);

    }

    /**
     * Subclasses supply each call site already paired with its interval. The converter only reads
     * that map, so a site mapped to null hands a null interval on to convertToInfoLocations.
     */
    public static abstract class AbstractCallSiteInfoSupport extends AbstractCodeInfoSupport<CallSite>{
        public AbstractCallSiteInfoSupport() {
            super(true);
        }

        @NotNull
        public Class<CallSite> getInfoType() {
            return CallSite.class;
        }

        @Nullable
        public Set<CodeInfoLocation<CallSite>> getCodeInfoLocations(NideSourceArtifact artifact) {
            // Held in a final local so the anonymous converter can read the intervals for each
            // key.
            final Map<CallSite, Interval> allSites = getCallSites(artifact);
            return convertToInfoLocations(allSites.keySet(), artifact, new Converter<CallSite, Interval>() {
                @Override
                public Interval convert(CallSite site) {
                    return allSites.get(site);
                }
            });
        }
        
        protected abstract Map<CallSite, Interval> getCallSites(NideSourceArtifact artifact);
    }

    /**
     * Builds variable locations in two ways. A variable that reports supporting intervals
     * contributes its own intervals directly. All the others are gathered and resolved in one
     * FunctionUtils.getVariableIntervals call against the artifact. Results go into a HashSet, so
     * equal locations collapse into one, and an empty set is returned when no intervals are found.
     */
    public static abstract class AbstractVariableInfoSupport extends AbstractCodeInfoSupport<Variable> {
        public AbstractVariableInfoSupport(){
            super(false);
        }

        @NotNull
        public Class<Variable> getInfoType() {
            return Variable.class;
        }
        
        @Nullable
        public Set<CodeInfoLocation<Variable>> getCodeInfoLocations(NideSourceArtifact artifact) {
            final Set<CodeInfoLocation<Variable>> retVal = new HashSet<CodeInfoLocation<Variable>>();
            final Collection<Variable> allVariables = getVariables(artifact);
            final Collection<Variable> unsupportedIntervals = new LinkedList<Variable>();
            for(Variable var : allVariables) {
                if(var.isSupportsIntervals()) {
                    for(Interval i : var.getIntervals()) {
                        retVal.add(new SimpleCodeInfoLocation<Variable>(i, artifact, var));
                    }
                } else {
                    unsupportedIntervals.add(var);
                }
            }
            
            // The batched interval lookup is skipped entirely when every variable supplied its own
            // intervals.
            if(!unsupportedIntervals.isEmpty()) {
                final Map<Variable, List<Interval>> intervals = FunctionUtils.getVariableIntervals(unsupportedIntervals, artifact);
                for(Map.Entry<Variable, List<Interval>> i : intervals.entrySet()) {
                    for(Interval interval : i.getValue()) {
                        retVal.add(new SimpleCodeInfoLocation<Variable>(interval, artifact, i.getKey()));
                    }
                }
            }

            return retVal;
        }

        protected abstract Collection<Variable> getVariables(NideSourceArtifact artifact);
    }
    
    /**
     * Turns each build error into a location from its position to its position plus its length.
     * For example, position 40 with length 5 yields Interval(40, 45), while length 0 yields the
     * empty Interval(40, 40).
     */
    public static abstract class AbstractBuildErrorInfoSupport extends AbstractCodeInfoSupport<BuildError> {
        public AbstractBuildErrorInfoSupport() {
            super(true);
        }
        
        @NotNull
        public Class<BuildError> getInfoType() {
            return BuildError.class;
        }

        @Nullable
        public Set<CodeInfoLocation<BuildError>> getCodeInfoLocations(NideSourceArtifact artifact) {
            return convertToInfoLocations(getBuildErrors(artifact), artifact, new Converter<BuildError, Interval>() {
                @Override
                public Interval convert(BuildError arg) {
                    return new Interval(arg.getPosition(), arg.getPosition() + arg.getLength());
                }
            });
        }

        @Nullable
        protected abstract Collection<BuildError> getBuildErrors(NideSourceArtifact artifact);
    }

    /**
     * Factory for producing {@link PopupView}s tied to an appropriate {@link MappedInfoLocation}.
     * The cursor is placed relative to the expression's focal position.
     */
    public static class ExpressionPopupFactory extends SpecializedPopupViewFactory<Expression> {
        public ExpressionPopupFactory(final CodeInfoModel infoModel,
                                      final Converter<Function, Function> functionResolver,
                                      final ReturnRunnable<CodePopupFrame.CodePopupContentView> viewFactory) {
            super(infoModel, Expression.class, functionResolver, viewFactory);
        }

        @Override
        protected PopupView createLocationView(MappedInfoLocation<Expression> location, final int cursorPos, final PopupContainer container) {
            // Converts the expression's focal position into an offset inside the expression's
            // interval. For example, focal position 21 with an interval starting at 15 gives 21 -
            // 1 - 15 = 5.
            final int relCursorPos = location.getCodeInfoLocation().getValue().getFocalPosition() - 1 - location.getCodeInfoLocation().getInterval().getStart();
            return new PopupContentViewBridge<Expression>(createPopupView(), location, container, relCursorPos);
        }
    }

    /**
     * Factory for producing {@link PopupView}s tied to an appropriate {@link MappedInfoLocation}.
     */
    public static class VariablePopupFactory extends SpecializedPopupViewFactory<Variable> {
        /**
         * Supplies the unified model when a mismatch message is built, so the variable list
         * reflects the model at that moment.
         */
        private final ReturnRunnable<UnifiedModel> fModelSource;
        
        public VariablePopupFactory(final CodeInfoModel infoModel,
                                    final Converter<Function, Function> functionResolver, 
                                    final ReturnRunnable<CodePopupFrame.CodePopupContentView> viewFactory,
                                    final ReturnRunnable<UnifiedModel> modelSource) {
            super(infoModel, Variable.class, functionResolver, viewFactory);
            fModelSource = modelSource;
        }

        @NotNull
        @Override
        protected String getSpecializationMismatchMessage(MappedInfoLocation<Variable> loc, Function distinctFunction) {
            final UnifiedModel model = fModelSource.run();
            final List<Variable> segmentVariables = model.getVariables(distinctFunction);
            final String baseVarName = loc.getCodeInfoLocation().getValue().getName();
            //A variable with the proper name has been found in a specialization which is not the
            //appropriate subset
            for(final Variable v : segmentVariables) {
                if(v.getName().equals(baseVarName)) {
                    return super.getSpecializationMismatchMessage(loc, distinctFunction);
                }
            }
            return CoderResources.getString("f2f.popup.nonexistentInSpecialization"); //varname doesn't exist in this specialization
        }

        @Override
        protected PopupView createLocationView(MappedInfoLocation<Variable> location, int cursorPos, PopupContainer container) {
            return new PopupContentViewBridge<Variable>(createPopupView(), location, container);
        }
    }
    
    /**
     * Shared popup logic for values tied to a function. fFunctionResolver maps a location's
     * function to the function that should currently be shown, and that result drives both which
     * location is chosen and whether a mismatch hint replaces the normal view.
     */
    private static abstract class SpecializedPopupViewFactory<T extends FunctionScopedKey<?>> implements PopupViewFactory {
        private final CodeInfoModel fInfoModel;
        private final Class<T> fInfoType;
        private final Converter<Function, Function> fFunctionResolver;
        private final ReturnRunnable<CodePopupFrame.CodePopupContentView> fViewFactory;
        
        protected SpecializedPopupViewFactory(final CodeInfoModel infoModel,
                                              final Class<T> infoType,
                                              final Converter<Function, Function> functionResolver,
                                              final ReturnRunnable<CodePopupFrame.CodePopupContentView> viewFactory) {
            fInfoModel = infoModel;
            fInfoType = infoType;
            fFunctionResolver = functionResolver;
            fViewFactory = viewFactory;
        }

        /**
         * Works on a copy of the sorted locations so that filtering never touches the model's own
         * list. For example, with locations for specializations A then B and a resolver mapping
         * both to B, A is removed and B is returned. If the resolver maps both to C, both are
         * removed and the fallback A is returned. Null comes back only when no location exists at
         * pos.
         */
        @Override
        public MappedInfoLocation<T> getContentForLocation(NideSourceArtifact artifact, int pos) {
            //Pick the first location whose function is its own relevant function
            final List<MappedInfoLocation<T>> locations = new ArrayList<MappedInfoLocation<T>>(fInfoModel.getLocations(artifact, fInfoType).getSortedLocationsMapped(pos));
            final MappedInfoLocation<T> fallback = !locations.isEmpty() ? locations.get(0) : null;
            {
                final Iterator<MappedInfoLocation<T>> iter = locations.iterator();
                while(iter.hasNext()) {
                    final MappedInfoLocation<T> loc = iter.next();
                    // A resolver that returns null makes this equals test false, so that location
                    // is dropped.
                    if(!loc.getCodeInfoLocation().getValue().getFunction().equals(getRelevantFunction(loc.getCodeInfoLocation().getValue().getFunction()))) {
                        iter.remove();
                    }
                }
            }
            return (!locations.isEmpty() ? locations.get(0) : fallback);
        }
        
        @Override
        public int getViewPriority() {
            return 0;
        }

        /**
         * A mismatch hint is shown only for specialized functions whose resolved function is null
         * or different. For example, a location in specialization A resolved to B gets a
         * DefaultPopupView holding the hint panel. An unspecialized function always gets the
         * subclass view, even when the resolver returns something else.
         */
        @Override
        public PopupView createPopupView(NideSourceArtifact artifact, int cursorPos, PopupContainer container) {
            final MappedInfoLocation<T> loc = getContentForLocation(artifact, cursorPos);
            Function foundFunction = loc.getCodeInfoLocation().getValue().getFunction();
            final Function relevantFunction = getRelevantFunction(foundFunction);
            if(foundFunction.isSpecialized() && (relevantFunction == null || !relevantFunction.equals(foundFunction))) {
                final String message = getSpecializationMismatchMessage(loc, relevantFunction);
                final JComponent panel = HintPopupFrame.createPopupContent(message, null, false);            
                return new DefaultPopupView(loc, panel);
            }
            
            return createLocationView(loc, cursorPos, container);
        }

        @NotNull
        protected String getSpecializationMismatchMessage(MappedInfoLocation<T> loc, Function distinctFunction) {
            return CoderResources.getString("f2f.popup.chooseSpecialization");
        }

        /**
         * Delegates to the resolver given at construction; subclasses can override it to change
         * both location filtering and mismatch detection.
         */
        protected Function getRelevantFunction(Function loadedFunction) {
            return fFunctionResolver.convert(loadedFunction);
        }
        
        /**
         * Final so every subclass obtains content views the same way; a view comes from
         * fViewFactory on each call.
         */
        protected final CodePopupFrame.CodePopupContentView createPopupView() {
            return fViewFactory.run();
        }
        
        /**
         * Reached only when createPopupView found no specialization mismatch for the chosen
         * location.
         */
        protected abstract PopupView createLocationView(MappedInfoLocation<T> location, int cursorPos, PopupContainer container);
    }
}
