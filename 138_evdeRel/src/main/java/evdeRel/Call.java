package evdeRel;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each public method calls one MATLAB function through the inherited fMCR runtime, picked by the
 * static signature it passes. Every function has three overloads: a List pair, an array pair, and
 * an nargout form that returns a new array.
 */
public class Call extends MWComponentInstance<Call> {
	/**
	 * Live instances, kept so disposeAllInstances can free them all. Every access in this class
	 * holds the Call.class monitor, because HashSet is not thread-safe. The set holds strong
	 * references, so a registered instance stays reachable until it is disposed.
	 */
	private static final Set<Disposable> sInstances = new HashSet<Disposable>();

	/**
	 * Signature arguments in order: most outputs, varargout flag, MATLAB function name, most
	 * inputs, varargin flag. addZero takes up to 1 input and gives up to 1 output. main also runs
	 * through this signature.
	 */
	private static final MWFunctionSignature sAddZeroSignature = new MWFunctionSignature(1, false, "addZero", 1, false);
	/**
	 * BuildNewSol: up to 8 inputs and 5 outputs; neither side is variable-length.
	 */
	private static final MWFunctionSignature sBuildNewSolSignature = new MWFunctionSignature(5, false, "BuildNewSol", 8,
			false);
	/**
	 * BuildSubSequentSol: up to 7 inputs and 4 outputs, all fixed.
	 */
	private static final MWFunctionSignature sBuildSubSequentSolSignature = new MWFunctionSignature(4, false,
			"BuildSubSequentSol", 7, false);
	/**
	 * CalCost: up to 2 inputs and a single output.
	 */
	private static final MWFunctionSignature sCalCostSignature = new MWFunctionSignature(1, false, "CalCost", 2, false);
	/**
	 * ClassProc: up to 7 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sClassProcSignature = new MWFunctionSignature(3, false, "ClassProc", 7,
			false);
	/**
	 * Copy_of_ClassProc: up to 4 inputs and 3 outputs. The string, not the Java name, selects the
	 * MATLAB function.
	 */
	private static final MWFunctionSignature sCopy_of_ClassProcSignature = new MWFunctionSignature(3, false,
			"Copy_of_ClassProc", 4, false);
	/**
	 * Copy_of_Entry: up to 7 inputs and 6 outputs.
	 */
	private static final MWFunctionSignature sCopy_of_EntrySignature = new MWFunctionSignature(6, false,
			"Copy_of_Entry", 7, false);
	/**
	 * Copy_of_GenConseSol: up to 6 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sCopy_of_GenConseSolSignature = new MWFunctionSignature(3, false,
			"Copy_of_GenConseSol", 6, false);
	/**
	 * Copy_of_GenIndSol: up to 5 inputs and 5 outputs.
	 */
	private static final MWFunctionSignature sCopy_of_GenIndSolSignature = new MWFunctionSignature(5, false,
			"Copy_of_GenIndSol", 5, false);
	/**
	 * DelayProcOrder: one input and one output at most.
	 */
	private static final MWFunctionSignature sDelayProcOrderSignature = new MWFunctionSignature(1, false,
			"DelayProcOrder", 1, false);
	/**
	 * DelayUnprocOrder: one input and one output at most.
	 */
	private static final MWFunctionSignature sDelayUnprocOrderSignature = new MWFunctionSignature(1, false,
			"DelayUnprocOrder", 1, false);
	/**
	 * DeleteOrder: one input and one output at most.
	 */
	private static final MWFunctionSignature sDeleteOrderSignature = new MWFunctionSignature(1, false, "DeleteOrder", 1,
			false);
	/**
	 * DemandProc: up to 3 inputs and one output.
	 */
	private static final MWFunctionSignature sDemandProcSignature = new MWFunctionSignature(1, false, "DemandProc", 3,
			false);
	/**
	 * DueTimeRemove: up to 5 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sDueTimeRemoveSignature = new MWFunctionSignature(3, false,
			"DueTimeRemove", 5, false);
	/**
	 * EarliestTruck: one input and one output at most.
	 */
	private static final MWFunctionSignature sEarliestTruckSignature = new MWFunctionSignature(1, false,
			"EarliestTruck", 1, false);
	/**
	 * endofscript: no inputs and no outputs.
	 */
	private static final MWFunctionSignature sEndofscriptSignature = new MWFunctionSignature(0, false, "endofscript", 0,
			false);
	/**
	 * Entry: up to 7 inputs and one output.
	 */
	private static final MWFunctionSignature sEntrySignature = new MWFunctionSignature(1, false, "Entry", 7, false);
	/**
	 * FillEmptyCompartment: up to 9 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sFillEmptyCompartmentSignature = new MWFunctionSignature(3, false,
			"FillEmptyCompartment", 9, false);
	/**
	 * findEmptyCompartment: one input and up to 2 outputs. The lowercase name must match the
	 * MATLAB function exactly.
	 */
	private static final MWFunctionSignature sFindEmptyCompartmentSignature = new MWFunctionSignature(2, false,
			"findEmptyCompartment", 1, false);
	/**
	 * findLeftTruck: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sFindLeftTruckSignature = new MWFunctionSignature(1, false,
			"findLeftTruck", 2, false);
	/**
	 * fixDatetime_sol_pool: up to 2 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sFixDatetime_sol_poolSignature = new MWFunctionSignature(2, false,
			"fixDatetime_sol_pool", 2, false);
	/**
	 * fixDestroyedSol: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sFixDestroyedSolSignature = new MWFunctionSignature(1, false,
			"fixDestroyedSol", 2, false);
	/**
	 * fixNoLeftTimeTripNo: up to 3 inputs and one output.
	 */
	private static final MWFunctionSignature sFixNoLeftTimeTripNoSignature = new MWFunctionSignature(1, false,
			"fixNoLeftTimeTripNo", 3, false);
	/**
	 * FixSol: one input and one output at most.
	 */
	private static final MWFunctionSignature sFixSolSignature = new MWFunctionSignature(1, false, "FixSol", 1, false);
	/**
	 * FixSol2: one input and one output at most; a different MATLAB function from FixSol.
	 */
	private static final MWFunctionSignature sFixSol2Signature = new MWFunctionSignature(1, false, "FixSol2", 1, false);
	/**
	 * FixSol3: up to 4 inputs and one output.
	 */
	private static final MWFunctionSignature sFixSol3Signature = new MWFunctionSignature(1, false, "FixSol3", 4, false);
	/**
	 * fixTripNo: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sFixTripNoSignature = new MWFunctionSignature(1, false, "fixTripNo", 2,
			false);
	/**
	 * fixTripSequence: one input and one output at most.
	 */
	private static final MWFunctionSignature sFixTripSequenceSignature = new MWFunctionSignature(1, false,
			"fixTripSequence", 1, false);
	/**
	 * fixTruck: one input and one output at most.
	 */
	private static final MWFunctionSignature sFixTruckSignature = new MWFunctionSignature(1, false, "fixTruck", 1,
			false);
	/**
	 * FormatDate: one input and one output at most.
	 */
	private static final MWFunctionSignature sFormatDateSignature = new MWFunctionSignature(1, false, "FormatDate", 1,
			false);
	/**
	 * GenConseSol: up to 6 inputs and 3 outputs, the same shape as Copy_of_GenConseSol.
	 */
	private static final MWFunctionSignature sGenConseSolSignature = new MWFunctionSignature(3, false, "GenConseSol", 6,
			false);
	/**
	 * GenIndSol: up to 6 inputs and 5 outputs; Copy_of_GenIndSol takes one input fewer.
	 */
	private static final MWFunctionSignature sGenIndSolSignature = new MWFunctionSignature(5, false, "GenIndSol", 6,
			false);
	/**
	 * getclosecabin: up to 2 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sGetclosecabinSignature = new MWFunctionSignature(2, false,
			"getclosecabin", 2, false);
	/**
	 * getclosetotalvolume: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetclosetotalvolumeSignature = new MWFunctionSignature(1, false,
			"getclosetotalvolume", 2, false);
	/**
	 * getcost: up to 5 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sGetcostSignature = new MWFunctionSignature(2, false, "getcost", 5, false);
	/**
	 * getDistance: up to 3 inputs and one output.
	 */
	private static final MWFunctionSignature sGetDistanceSignature = new MWFunctionSignature(1, false, "getDistance", 3,
			false);
	/**
	 * getExistedTotalTrip: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetExistedTotalTripSignature = new MWFunctionSignature(1, false,
			"getExistedTotalTrip", 2, false);
	/**
	 * getFixCostByTruck: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetFixCostByTruckSignature = new MWFunctionSignature(1, false,
			"getFixCostByTruck", 2, false);
	/**
	 * getFixCostByTruckTrips: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetFixCostByTruckTripsSignature = new MWFunctionSignature(1, false,
			"getFixCostByTruckTrips", 2, false);
	/**
	 * getFixCostByTruckWindows: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetFixCostByTruckWindowsSignature = new MWFunctionSignature(1, false,
			"getFixCostByTruckWindows", 2, false);
	/**
	 * getloadinfo: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetloadinfoSignature = new MWFunctionSignature(1, false, "getloadinfo", 2,
			false);
	/**
	 * getmaxsinglevolume: one input and up to 2 outputs.
	 */
	private static final MWFunctionSignature sGetmaxsinglevolumeSignature = new MWFunctionSignature(2, false,
			"getmaxsinglevolume", 1, false);
	/**
	 * getmaxtotalvolume: one input and up to 3 outputs.
	 */
	private static final MWFunctionSignature sGetmaxtotalvolumeSignature = new MWFunctionSignature(3, false,
			"getmaxtotalvolume", 1, false);
	/**
	 * getOrderPoolPenalty: up to 3 inputs and one output.
	 */
	private static final MWFunctionSignature sGetOrderPoolPenaltySignature = new MWFunctionSignature(1, false,
			"getOrderPoolPenalty", 3, false);
	/**
	 * getplan: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetplanSignature = new MWFunctionSignature(1, false, "getplan", 2, false);
	/**
	 * getRevenueAndPenalty: up to 5 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sGetRevenueAndPenaltySignature = new MWFunctionSignature(2, false,
			"getRevenueAndPenalty", 5, false);
	/**
	 * getSingleRevPenalty: up to 4 inputs and one output.
	 */
	private static final MWFunctionSignature sGetSingleRevPenaltySignature = new MWFunctionSignature(1, false,
			"getSingleRevPenalty", 4, false);
	/**
	 * getSingleTripRevenue: up to 5 inputs and one output.
	 */
	private static final MWFunctionSignature sGetSingleTripRevenueSignature = new MWFunctionSignature(1, false,
			"getSingleTripRevenue", 5, false);
	/**
	 * getSpecialNodes: one input and one output at most.
	 */
	private static final MWFunctionSignature sGetSpecialNodesSignature = new MWFunctionSignature(1, false,
			"getSpecialNodes", 1, false);
	/**
	 * getTotalRevenue: up to 5 inputs and one output.
	 */
	private static final MWFunctionSignature sGetTotalRevenueSignature = new MWFunctionSignature(1, false,
			"getTotalRevenue", 5, false);
	/**
	 * getTransportCost: up to 4 inputs and one output.
	 */
	private static final MWFunctionSignature sGetTransportCostSignature = new MWFunctionSignature(1, false,
			"getTransportCost", 4, false);
	/**
	 * getTripTimes: one input and one output at most.
	 */
	private static final MWFunctionSignature sGetTripTimesSignature = new MWFunctionSignature(1, false, "getTripTimes",
			1, false);
	/**
	 * gettruckinfo: up to 2 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sGettruckinfoSignature = new MWFunctionSignature(2, false, "gettruckinfo",
			2, false);
	/**
	 * getTruckWindowsNumber: one input and one output at most.
	 */
	private static final MWFunctionSignature sGetTruckWindowsNumberSignature = new MWFunctionSignature(1, false,
			"getTruckWindowsNumber", 1, false);
	/**
	 * getunprocessedorder: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sGetunprocessedorderSignature = new MWFunctionSignature(1, false,
			"getunprocessedorder", 2, false);
	/**
	 * getweight: up to 4 inputs and one output.
	 */
	private static final MWFunctionSignature sGetweightSignature = new MWFunctionSignature(1, false, "getweight", 4,
			false);
	/**
	 * JudgeOil: up to 5 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sJudgeOilSignature = new MWFunctionSignature(3, false, "JudgeOil", 5,
			false);
	/**
	 * JudgeReceivableTime: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sJudgeReceivableTimeSignature = new MWFunctionSignature(1, false,
			"JudgeReceivableTime", 2, false);
	/**
	 * LeastRevenueRemove: up to 8 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sLeastRevenueRemoveSignature = new MWFunctionSignature(3, false,
			"LeastRevenueRemove", 8, false);
	/**
	 * LongTripRemove: up to 5 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sLongTripRemoveSignature = new MWFunctionSignature(3, false,
			"LongTripRemove", 5, false);
	/**
	 * mainVNSA: up to 2 inputs and no outputs.
	 */
	private static final MWFunctionSignature sMainVNSASignature = new MWFunctionSignature(0, false, "mainVNSA", 2,
			false);
	/**
	 * NewTruckNum: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sNewTruckNumSignature = new MWFunctionSignature(1, false, "NewTruckNum", 2,
			false);
	/**
	 * OrderProc: one input and one output at most.
	 */
	private static final MWFunctionSignature sOrderProcSignature = new MWFunctionSignature(1, false, "OrderProc", 1,
			false);
	/**
	 * OrderSort: up to 2 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sOrderSortSignature = new MWFunctionSignature(2, false, "OrderSort", 2,
			false);
	/**
	 * RandomOrderRemove: up to 5 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sRandomOrderRemoveSignature = new MWFunctionSignature(3, false,
			"RandomOrderRemove", 5, false);
	/**
	 * RandomRemove: up to 4 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sRandomRemoveSignature = new MWFunctionSignature(3, false,
			"RandomRemove", 4, false);
	/**
	 * RandomStationRemove: up to 5 inputs and 3 outputs.
	 */
	private static final MWFunctionSignature sRandomStationRemoveSignature = new MWFunctionSignature(3, false,
			"RandomStationRemove", 5, false);
	/**
	 * RandTruckChoice: one input and up to 3 outputs.
	 */
	private static final MWFunctionSignature sRandTruckChoiceSignature = new MWFunctionSignature(3, false,
			"RandTruckChoice", 1, false);
	/**
	 * Repair: up to 7 inputs and 2 outputs.
	 */
	private static final MWFunctionSignature sRepairSignature = new MWFunctionSignature(2, false, "Repair", 7, false);
	/**
	 * RepairSingleTrip: up to 9 inputs and 4 outputs.
	 */
	private static final MWFunctionSignature sRepairSingleTripSignature = new MWFunctionSignature(4, false,
			"RepairSingleTrip", 9, false);
	/**
	 * savetosql: up to 7 inputs and no outputs.
	 */
	private static final MWFunctionSignature sSavetosqlSignature = new MWFunctionSignature(0, false, "savetosql", 7,
			false);
	/**
	 * SearchLeftOrder: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sSearchLeftOrderSignature = new MWFunctionSignature(1, false,
			"SearchLeftOrder", 2, false);
	/**
	 * SinProc1: up to 4 inputs and 5 outputs.
	 */
	private static final MWFunctionSignature sSinProc1Signature = new MWFunctionSignature(5, false, "SinProc1", 4,
			false);
	/**
	 * SinProc2: up to 5 inputs and 5 outputs; SinProc1 takes one input fewer.
	 */
	private static final MWFunctionSignature sSinProc2Signature = new MWFunctionSignature(5, false, "SinProc2", 5,
			false);
	/**
	 * splitToSingleStation: one input and one output at most.
	 */
	private static final MWFunctionSignature sSplitToSingleStationSignature = new MWFunctionSignature(1, false,
			"splitToSingleStation", 1, false);
	/**
	 * splitToSingleTrip: one input and one output at most.
	 */
	private static final MWFunctionSignature sSplitToSingleTripSignature = new MWFunctionSignature(1, false,
			"splitToSingleTrip", 1, false);
	/**
	 * splitToTruckTrip: one input and one output at most.
	 */
	private static final MWFunctionSignature sSplitToTruckTripSignature = new MWFunctionSignature(1, false,
			"splitToTruckTrip", 1, false);
	/**
	 * stationExchange: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sStationExchangeSignature = new MWFunctionSignature(1, false,
			"stationExchange", 2, false);
	/**
	 * StationOptimize: up to 5 inputs and one output.
	 */
	private static final MWFunctionSignature sStationOptimizeSignature = new MWFunctionSignature(1, false,
			"StationOptimize", 5, false);
	/**
	 * StrSplit: up to 2 inputs and one output.
	 */
	private static final MWFunctionSignature sStrSplitSignature = new MWFunctionSignature(1, false, "StrSplit", 2,
			false);
	/**
	 * testIVNS_withoutOptimize: up to 9 inputs and one output.
	 */
	private static final MWFunctionSignature sTestIVNS_withoutOptimizeSignature = new MWFunctionSignature(1, false,
			"testIVNS_withoutOptimize", 9, false);
	/**
	 * testVNS_1: up to 9 inputs and one output.
	 */
	private static final MWFunctionSignature sTestVNS_1Signature = new MWFunctionSignature(1, false, "testVNS_1", 9,
			false);
	/**
	 * testVNSA_1: up to 10 inputs, the most of any function here, and one output.
	 */
	private static final MWFunctionSignature sTestVNSA_1Signature = new MWFunctionSignature(1, false, "testVNSA_1", 10,
			false);
	/**
	 * ThrowToOrderPool: up to 3 inputs and one output.
	 */
	private static final MWFunctionSignature sThrowToOrderPoolSignature = new MWFunctionSignature(1, false,
			"ThrowToOrderPool", 3, false);
	/**
	 * TripOptimize: up to 4 inputs and one output.
	 */
	private static final MWFunctionSignature sTripOptimizeSignature = new MWFunctionSignature(1, false, "TripOptimize",
			4, false);
	/**
	 * TruckOrder: one input and one output at most.
	 */
	private static final MWFunctionSignature sTruckOrderSignature = new MWFunctionSignature(1, false, "TruckOrder", 1,
			false);
	/**
	 * TruckProc1: one input and one output at most.
	 */
	private static final MWFunctionSignature sTruckProc1Signature = new MWFunctionSignature(1, false, "TruckProc1", 1,
			false);
	/**
	 * TruckProc2: one input and one output at most; a different MATLAB function from TruckProc1.
	 */
	private static final MWFunctionSignature sTruckProc2Signature = new MWFunctionSignature(1, false, "TruckProc2", 1,
			false);
	/**
	 * TruckSort: one input and up to 2 outputs.
	 */
	private static final MWFunctionSignature sTruckSortSignature = new MWFunctionSignature(2, false, "TruckSort", 1,
			false);
	/**
	 * TruckTimeProc: one input and one output at most.
	 */
	private static final MWFunctionSignature sTruckTimeProcSignature = new MWFunctionSignature(1, false,
			"TruckTimeProc", 1, false);
	/**
	 * WorstRemove: up to 8 inputs and 3 outputs, the same shape as LeastRevenueRemove.
	 */
	private static final MWFunctionSignature sWorstRemoveSignature = new MWFunctionSignature(3, false, "WorstRemove", 8,
			false);

	/**
	 * Component's internal constructor
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	private Call(final MWMCR mcr) throws MWException {
		// The runtime goes to the superclass before registration. If that throws, the object is
		// never added, so sInstances only holds instances whose superclass part was built.
		super(mcr);
		// add this to sInstances
		synchronized (Call.class) {
			// Uses the same monitor as dispose and disposeAllInstances, so a sweep never sees the
			// set half-updated.
			sInstances.add(this);
		}
	}

	/**
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Call() throws MWException {
		// Uses the factory's default options. The other public constructors differ only in the
		// options they hand the factory.
		this(EvdeRelMCRFactory.newInstance());
	}

	private static MWComponentOptions getPathToComponentOptions(String path) {
		// One directory is both the source of the component archive and the place it is extracted
		// to.
		MWComponentOptions componentOptions = new MWComponentOptions(new MWCtfExtractLocation(path),
				new MWCtfDirectorySource(path));
		return componentOptions;
	}

	/**
	 * @param path
	 *            Path to component directory.
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Call(String path) throws MWException {
		// The path is passed on without any check here. A null or unusable directory is left to
		// the factory to handle.
		this(EvdeRelMCRFactory.newInstance(Call.getPathToComponentOptions(path)));
	}

	/**
	 * @param componentOptions
	 *            Options specific to the component.
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Call(MWComponentOptions componentOptions) throws MWException {
		// Options go to the factory unchanged, and no copy is kept in this class.
		this(EvdeRelMCRFactory.newInstance(componentOptions));
	}

	/** Frees native resources associated with this object */
	@Override
	public void dispose() {
		try {
			// super.dispose runs inside try so the instance leaves sInstances even when freeing
			// native resources throws. That exception still propagates after the finally block.
			super.dispose();
		} finally {
			synchronized (Call.class) {
				// Removing an instance that is already gone leaves the set unchanged, so a second
				// dispose does not disturb the registry.
				sInstances.remove(this);
			}
		}
	}

	/**
	 * Runs the component's main entry with the given command-line arguments,
	 * using the <code>addZero</code> signature.
	 * 
	 * @param args
	 *            Arguments for the MATLAB function
	 */
	public static void main(String[] args) {
		// Any Throwable, Errors included, is printed and swallowed, so main returns normally
		// whatever the runtime reports.
		try {
			// This runtime belongs to no Call instance and is never registered, so
			// disposeAllInstances does not reach it.
			MWMCR mcr = EvdeRelMCRFactory.newInstance();
			mcr.runMain(sAddZeroSignature, args);
			// Reached only when runMain returns without throwing.
			mcr.dispose();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/** Frees native resources associated with all instances */
	public static void disposeAllInstances() {
		// Holds the registry monitor for the whole sweep, so no other thread can construct or
		// dispose an instance until it ends.
		synchronized (Call.class) {
			for (Disposable d : new HashSet<Disposable>(sInstances))
				d.dispose();

			// After the sweep the set is empty, so a later call only reaches instances created
			// afterwards.
			sInstances.clear();
		}
	}

	/**
	 * Provides the interface for calling the <code>addZero</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void addZero(List argsIn, List argsOut) throws MWException {
		// The first list sits where the nargout overload puts its result array, so it receives
		// outputs; argsOut supplies the inputs. Here at most one of each.
		fMCR.invoke(argsIn, argsOut, sAddZeroSignature);
	}

	/**
	 * Provides the interface for calling the <code>addZero</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void addZero(Object[] argsIn, Object[] argsOut) throws MWException {
		// Arrays.asList wraps without copying, so results set into the list land in the caller's
		// argsIn array. The list cannot grow, so size the array beforehand: one slot at most.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sAddZeroSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>addZero</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] addZero(int nargout, Object... args) throws MWException {
		// A negative nargout throws NegativeArraySizeException before the runtime is reached.
		// nargout 0 asks for no results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sAddZeroSignature), sAddZeroSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>BuildNewSol</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void BuildNewSol(List argsIn, List argsOut) throws MWException {
		// Positional: the first list collects up to 5 results, and the second carries up to 8
		// inputs.
		fMCR.invoke(argsIn, argsOut, sBuildNewSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>BuildNewSol</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void BuildNewSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// Results are written through to argsIn's own slots, so for all five outputs it must
		// already have length 5.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sBuildNewSolSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>BuildNewSol</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] BuildNewSol(int nargout, Object... args) throws MWException {
		// Example: nargout 2 gives a 2-slot array holding the first two of up to five results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sBuildNewSolSignature), sBuildNewSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>BuildSubSequentSol</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void BuildSubSequentSol(List argsIn, List argsOut) throws MWException {
		// The first list receives up to four results, and the second supplies up to seven inputs.
		fMCR.invoke(argsIn, argsOut, sBuildSubSequentSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>BuildSubSequentSol</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void BuildSubSequentSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// The wrapped arrays cannot change length, so argsIn needs up to 4 slots before the call.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sBuildSubSequentSolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>BuildSubSequentSol</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] BuildSubSequentSol(int nargout, Object... args) throws MWException {
		// Example: nargout 4 returns all four results in one array, in the function's output
		// order.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sBuildSubSequentSolSignature),
				sBuildSubSequentSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>CalCost</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void CalCost(List argsIn, List argsOut) throws MWException {
		// The first list gets the single result, and argsOut holds up to two inputs.
		fMCR.invoke(argsIn, argsOut, sCalCostSignature);
	}

	/**
	 * Provides the interface for calling the <code>CalCost</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void CalCost(Object[] argsIn, Object[] argsOut) throws MWException {
		// With one output, a length-1 argsIn is enough to hold the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sCalCostSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>CalCost</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] CalCost(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here. Example: 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sCalCostSignature), sCalCostSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>ClassProc</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void ClassProc(List argsIn, List argsOut) throws MWException {
		// Outputs go into the first list, up to three, and the second carries up to seven inputs.
		fMCR.invoke(argsIn, argsOut, sClassProcSignature);
	}

	/**
	 * Provides the interface for calling the <code>ClassProc</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void ClassProc(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn is filled in place, so allocate up to 3 slots beforehand.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sClassProcSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>ClassProc</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] ClassProc(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns a 3-slot array filled in output order.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sClassProcSignature), sClassProcSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_ClassProc</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_ClassProc(List argsIn, List argsOut) throws MWException {
		// The first list receives up to three results, and the second holds up to four inputs.
		fMCR.invoke(argsIn, argsOut, sCopy_of_ClassProcSignature);
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_ClassProc</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_ClassProc(Object[] argsIn, Object[] argsOut) throws MWException {
		// The size of argsIn fixes how many results can be returned, at most three.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sCopy_of_ClassProcSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>Copy_of_ClassProc</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Copy_of_ClassProc(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns only the first result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sCopy_of_ClassProcSignature),
				sCopy_of_ClassProcSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_Entry</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_Entry(List argsIn, List argsOut) throws MWException {
		// The first list takes up to six results, and argsOut supplies up to seven inputs.
		fMCR.invoke(argsIn, argsOut, sCopy_of_EntrySignature);
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_Entry</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_Entry(Object[] argsIn, Object[] argsOut) throws MWException {
		// Results land in argsIn's backing array, so it needs up to six slots.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sCopy_of_EntrySignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>Copy_of_Entry</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Copy_of_Entry(int nargout, Object... args) throws MWException {
		// Example: nargout 6 gives a 6-element array with every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sCopy_of_EntrySignature), sCopy_of_EntrySignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_GenConseSol</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_GenConseSol(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three outputs, and the second carries up to six inputs.
		fMCR.invoke(argsIn, argsOut, sCopy_of_GenConseSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_GenConseSol</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_GenConseSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// Asking for all three outputs needs a length-3 argsIn.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sCopy_of_GenConseSolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>Copy_of_GenConseSol</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Copy_of_GenConseSol(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns the first two of three possible results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sCopy_of_GenConseSolSignature),
				sCopy_of_GenConseSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_GenIndSol</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_GenIndSol(List argsIn, List argsOut) throws MWException {
		// The first list receives up to five results, and argsOut gives up to five inputs.
		fMCR.invoke(argsIn, argsOut, sCopy_of_GenIndSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>Copy_of_GenIndSol</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Copy_of_GenIndSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn cannot grow once wrapped, so give it up to five slots first.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sCopy_of_GenIndSolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>Copy_of_GenIndSol</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Copy_of_GenIndSol(int nargout, Object... args) throws MWException {
		// Example: nargout 5 returns every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sCopy_of_GenIndSolSignature),
				sCopy_of_GenIndSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>DelayProcOrder</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DelayProcOrder(List argsIn, List argsOut) throws MWException {
		// The first list gets the single result, and the second the single input.
		fMCR.invoke(argsIn, argsOut, sDelayProcOrderSignature);
	}

	/**
	 * Provides the interface for calling the <code>DelayProcOrder</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DelayProcOrder(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough for the only output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sDelayProcOrderSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>DelayProcOrder</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] DelayProcOrder(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here. A negative value throws before the call.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sDelayProcOrderSignature),
				sDelayProcOrderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>DelayUnprocOrder</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DelayUnprocOrder(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and the input comes from argsOut.
		fMCR.invoke(argsIn, argsOut, sDelayUnprocOrderSignature);
	}

	/**
	 * Provides the interface for calling the <code>DelayUnprocOrder</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DelayUnprocOrder(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the one possible result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sDelayUnprocOrderSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>DelayUnprocOrder</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] DelayUnprocOrder(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sDelayUnprocOrderSignature),
				sDelayUnprocOrderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>DeleteOrder</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DeleteOrder(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and the second supplies the input.
		fMCR.invoke(argsIn, argsOut, sDeleteOrderSignature);
	}

	/**
	 * Provides the interface for calling the <code>DeleteOrder</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DeleteOrder(Object[] argsIn, Object[] argsOut) throws MWException {
		// Results are written into argsIn's slots, so give it length 1 for the output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sDeleteOrderSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>DeleteOrder</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] DeleteOrder(int nargout, Object... args) throws MWException {
		// nargout 0 calls the function without asking for its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sDeleteOrderSignature), sDeleteOrderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>DemandProc</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DemandProc(List argsIn, List argsOut) throws MWException {
		// The first list gets the single output, and argsOut carries up to three inputs.
		fMCR.invoke(argsIn, argsOut, sDemandProcSignature);
	}

	/**
	 * Provides the interface for calling the <code>DemandProc</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DemandProc(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot for the result; argsOut can hold up to three inputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sDemandProcSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>DemandProc</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] DemandProc(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sDemandProcSignature), sDemandProcSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>DueTimeRemove</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DueTimeRemove(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second holds up to five inputs.
		fMCR.invoke(argsIn, argsOut, sDueTimeRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>DueTimeRemove</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void DueTimeRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// Allocate argsIn with up to three slots, because the wrapped list cannot grow.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sDueTimeRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>DueTimeRemove</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] DueTimeRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns all declared outputs.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sDueTimeRemoveSignature),
				sDueTimeRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>EarliestTruck</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void EarliestTruck(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and the input comes from the second.
		fMCR.invoke(argsIn, argsOut, sEarliestTruckSignature);
	}

	/**
	 * Provides the interface for calling the <code>EarliestTruck</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void EarliestTruck(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the only result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sEarliestTruckSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>EarliestTruck</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] EarliestTruck(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sEarliestTruckSignature), sEarliestTruckSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>endofscript</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void endofscript(List argsIn, List argsOut) throws MWException {
		// The signature takes nothing in and gives nothing out, so both lists are normally empty.
		fMCR.invoke(argsIn, argsOut, sEndofscriptSignature);
	}

	/**
	 * Provides the interface for calling the <code>endofscript</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void endofscript(Object[] argsIn, Object[] argsOut) throws MWException {
		// With zero declared inputs and outputs, both arrays are normally empty.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sEndofscriptSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>endofscript</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] endofscript(Object... args) throws MWException {
		// No nargout parameter here, because the signature declares zero outputs. This always
		// returns a new empty array, and nothing the function produces comes back through it.
		Object[] objects = new Object[0];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sEndofscriptSignature), sEndofscriptSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Entry</code> MATLAB function
	 * where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Entry(List argsIn, List argsOut) throws MWException {
		// The first list receives the single result, and the second up to seven inputs.
		fMCR.invoke(argsIn, argsOut, sEntrySignature);
	}

	/**
	 * Provides the interface for calling the <code>Entry</code> MATLAB function
	 * where the user passes in an array of inputs and an array of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Entry(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn covers the only output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sEntrySignature);
	}

	/**
	 * Provides the standard interface for calling the <code>Entry</code> MATLAB
	 * function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Entry(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sEntrySignature), sEntrySignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>FillEmptyCompartment</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FillEmptyCompartment(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second carries up to nine inputs.
		fMCR.invoke(argsIn, argsOut, sFillEmptyCompartmentSignature);
	}

	/**
	 * Provides the interface for calling the <code>FillEmptyCompartment</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FillEmptyCompartment(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs up to three slots, and argsOut up to nine entries.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFillEmptyCompartmentSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>FillEmptyCompartment</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] FillEmptyCompartment(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFillEmptyCompartmentSignature),
				sFillEmptyCompartmentSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>findEmptyCompartment</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void findEmptyCompartment(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and the second the single input.
		fMCR.invoke(argsIn, argsOut, sFindEmptyCompartmentSignature);
	}

	/**
	 * Provides the interface for calling the <code>findEmptyCompartment</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void findEmptyCompartment(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-2 argsIn holds both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFindEmptyCompartmentSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>findEmptyCompartment</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] findEmptyCompartment(int nargout, Object... args) throws MWException {
		// Example: nargout 2 gives a two-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFindEmptyCompartmentSignature),
				sFindEmptyCompartmentSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>findLeftTruck</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void findLeftTruck(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and up to two inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sFindLeftTruckSignature);
	}

	/**
	 * Provides the interface for calling the <code>findLeftTruck</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void findLeftTruck(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough for the only output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFindLeftTruckSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>findLeftTruck</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] findLeftTruck(int nargout, Object... args) throws MWException {
		// nargout 0 runs the function without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFindLeftTruckSignature),
				sFindLeftTruckSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the
	 * <code>fixDatetime_sol_pool</code> MATLAB function where the user passes
	 * in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixDatetime_sol_pool(List argsIn, List argsOut) throws MWException {
		// The first list receives up to two results, and argsOut supplies up to two inputs.
		fMCR.invoke(argsIn, argsOut, sFixDatetime_sol_poolSignature);
	}

	/**
	 * Provides the interface for calling the
	 * <code>fixDatetime_sol_pool</code> MATLAB function where the user passes
	 * in an array of inputs and an array of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixDatetime_sol_pool(Object[] argsIn, Object[] argsOut) throws MWException {
		// To get both outputs, argsIn must have length 2.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixDatetime_sol_poolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>fixDatetime_sol_pool</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixDatetime_sol_pool(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both declared results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixDatetime_sol_poolSignature),
				sFixDatetime_sol_poolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>fixDestroyedSol</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixDestroyedSol(List argsIn, List argsOut) throws MWException {
		// The single result lands in the first list, and the inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sFixDestroyedSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>fixDestroyedSol</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixDestroyedSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixDestroyedSolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>fixDestroyedSol</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixDestroyedSol(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixDestroyedSolSignature),
				sFixDestroyedSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>fixNoLeftTimeTripNo</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixNoLeftTimeTripNo(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second up to three inputs.
		fMCR.invoke(argsIn, argsOut, sFixNoLeftTimeTripNoSignature);
	}

	/**
	 * Provides the interface for calling the <code>fixNoLeftTimeTripNo</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixNoLeftTimeTripNo(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot, and argsOut up to three.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixNoLeftTimeTripNoSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>fixNoLeftTimeTripNo</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixNoLeftTimeTripNo(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixNoLeftTimeTripNoSignature),
				sFixNoLeftTimeTripNoSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>FixSol</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input comes from argsOut.
		fMCR.invoke(argsIn, argsOut, sFixSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>FixSol</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// A single slot in argsIn takes the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixSolSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>FixSol</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] FixSol(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixSolSignature), sFixSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>FixSol2</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol2(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and the second the input.
		fMCR.invoke(argsIn, argsOut, sFixSol2Signature);
	}

	/**
	 * Provides the interface for calling the <code>FixSol2</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol2(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn one slot for the only output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixSol2Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>FixSol2</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] FixSol2(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixSol2Signature), sFixSol2Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>FixSol3</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol3(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and up to four inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sFixSol3Signature);
	}

	/**
	 * Provides the interface for calling the <code>FixSol3</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FixSol3(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot; argsOut holds up to four inputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixSol3Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>FixSol3</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] FixSol3(int nargout, Object... args) throws MWException {
		// nargout 0 calls FixSol3 without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixSol3Signature), sFixSol3Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>fixTripNo</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTripNo(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and argsOut the inputs.
		fMCR.invoke(argsIn, argsOut, sFixTripNoSignature);
	}

	/**
	 * Provides the interface for calling the <code>fixTripNo</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTripNo(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixTripNoSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>fixTripNo</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixTripNo(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element result array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixTripNoSignature), sFixTripNoSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>fixTripSequence</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTripSequence(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the input comes from the second.
		fMCR.invoke(argsIn, argsOut, sFixTripSequenceSignature);
	}

	/**
	 * Provides the interface for calling the <code>fixTripSequence</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTripSequence(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn holds the single output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixTripSequenceSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>fixTripSequence</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixTripSequence(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixTripSequenceSignature),
				sFixTripSequenceSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>fixTruck</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTruck(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and argsOut the input.
		fMCR.invoke(argsIn, argsOut, sFixTruckSignature);
	}

	/**
	 * Provides the interface for calling the <code>fixTruck</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void fixTruck(Object[] argsIn, Object[] argsOut) throws MWException {
		// Size argsIn to 1 before the call, since the wrapped list cannot grow.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFixTruckSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>fixTruck</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] fixTruck(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFixTruckSignature), sFixTruckSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>FormatDate</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FormatDate(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input to the second.
		fMCR.invoke(argsIn, argsOut, sFormatDateSignature);
	}

	/**
	 * Provides the interface for calling the <code>FormatDate</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void FormatDate(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the formatted result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sFormatDateSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>FormatDate</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] FormatDate(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sFormatDateSignature), sFormatDateSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>GenConseSol</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void GenConseSol(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second up to six inputs.
		fMCR.invoke(argsIn, argsOut, sGenConseSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>GenConseSol</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void GenConseSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs up to three slots.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGenConseSolSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>GenConseSol</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] GenConseSol(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns all declared outputs.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGenConseSolSignature), sGenConseSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>GenIndSol</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void GenIndSol(List argsIn, List argsOut) throws MWException {
		// The first list receives up to five results, and argsOut up to six inputs.
		fMCR.invoke(argsIn, argsOut, sGenIndSolSignature);
	}

	/**
	 * Provides the interface for calling the <code>GenIndSol</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void GenIndSol(Object[] argsIn, Object[] argsOut) throws MWException {
		// For every output, argsIn must have length 5.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGenIndSolSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>GenIndSol</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] GenIndSol(int nargout, Object... args) throws MWException {
		// Example: nargout 5 gives the full result set.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGenIndSolSignature), sGenIndSolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getclosecabin</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getclosecabin(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and the second up to two inputs.
		fMCR.invoke(argsIn, argsOut, sGetclosecabinSignature);
	}

	/**
	 * Provides the interface for calling the <code>getclosecabin</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getclosecabin(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-2 argsIn holds both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetclosecabinSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getclosecabin</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getclosecabin(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns only the first result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetclosecabinSignature), sGetclosecabinSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getclosetotalvolume</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getclosetotalvolume(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and the inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sGetclosetotalvolumeSignature);
	}

	/**
	 * Provides the interface for calling the <code>getclosetotalvolume</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getclosetotalvolume(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetclosetotalvolumeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getclosetotalvolume</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getclosetotalvolume(int nargout, Object... args) throws MWException {
		// nargout 0 runs the function without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetclosetotalvolumeSignature),
				sGetclosetotalvolumeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getcost</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getcost(List argsIn, List argsOut) throws MWException {
		// The first list receives up to two results, and the second up to five inputs.
		fMCR.invoke(argsIn, argsOut, sGetcostSignature);
	}

	/**
	 * Provides the interface for calling the <code>getcost</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getcost(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn two slots to receive both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetcostSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getcost</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getcost(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results in output order.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetcostSignature), sGetcostSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getDistance</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getDistance(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to three inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sGetDistanceSignature);
	}

	/**
	 * Provides the interface for calling the <code>getDistance</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getDistance(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetDistanceSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getDistance</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getDistance(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetDistanceSignature), sGetDistanceSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getExistedTotalTrip</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getExistedTotalTrip(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and argsOut the inputs.
		fMCR.invoke(argsIn, argsOut, sGetExistedTotalTripSignature);
	}

	/**
	 * Provides the interface for calling the <code>getExistedTotalTrip</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getExistedTotalTrip(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetExistedTotalTripSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getExistedTotalTrip</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getExistedTotalTrip(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetExistedTotalTripSignature),
				sGetExistedTotalTripSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getFixCostByTruck</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruck(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and up to two inputs to the second.
		fMCR.invoke(argsIn, argsOut, sGetFixCostByTruckSignature);
	}

	/**
	 * Provides the interface for calling the <code>getFixCostByTruck</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruck(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetFixCostByTruckSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getFixCostByTruck</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getFixCostByTruck(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetFixCostByTruckSignature),
				sGetFixCostByTruckSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getFixCostByTruckTrips</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruckTrips(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and the second the inputs.
		fMCR.invoke(argsIn, argsOut, sGetFixCostByTruckTripsSignature);
	}

	/**
	 * Provides the interface for calling the <code>getFixCostByTruckTrips</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruckTrips(Object[] argsIn, Object[] argsOut) throws MWException {
		// Size argsIn to 1 before the call.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetFixCostByTruckTripsSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getFixCostByTruckTrips</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getFixCostByTruckTrips(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetFixCostByTruckTripsSignature),
				sGetFixCostByTruckTripsSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the
	 * <code>getFixCostByTruckWindows</code> MATLAB function where the user
	 * passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruckWindows(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sGetFixCostByTruckWindowsSignature);
	}

	/**
	 * Provides the interface for calling the
	 * <code>getFixCostByTruckWindows</code> MATLAB function where the user
	 * passes in an array of inputs and an array of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getFixCostByTruckWindows(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetFixCostByTruckWindowsSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getFixCostByTruckWindows</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getFixCostByTruckWindows(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetFixCostByTruckWindowsSignature),
				sGetFixCostByTruckWindowsSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getloadinfo</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getloadinfo(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second up to two inputs.
		fMCR.invoke(argsIn, argsOut, sGetloadinfoSignature);
	}

	/**
	 * Provides the interface for calling the <code>getloadinfo</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getloadinfo(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn covers the output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetloadinfoSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getloadinfo</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getloadinfo(int nargout, Object... args) throws MWException {
		// nargout 0 calls getloadinfo without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetloadinfoSignature), sGetloadinfoSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getmaxsinglevolume</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getmaxsinglevolume(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and argsOut the single input.
		fMCR.invoke(argsIn, argsOut, sGetmaxsinglevolumeSignature);
	}

	/**
	 * Provides the interface for calling the <code>getmaxsinglevolume</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getmaxsinglevolume(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs length 2 for both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetmaxsinglevolumeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getmaxsinglevolume</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getmaxsinglevolume(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetmaxsinglevolumeSignature),
				sGetmaxsinglevolumeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getmaxtotalvolume</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getmaxtotalvolume(List argsIn, List argsOut) throws MWException {
		// The first list receives up to three results, and the second the single input.
		fMCR.invoke(argsIn, argsOut, sGetmaxtotalvolumeSignature);
	}

	/**
	 * Provides the interface for calling the <code>getmaxtotalvolume</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getmaxtotalvolume(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-3 argsIn takes every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetmaxtotalvolumeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getmaxtotalvolume</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getmaxtotalvolume(int nargout, Object... args) throws MWException {
		// Example: nargout 3 gives a three-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetmaxtotalvolumeSignature),
				sGetmaxtotalvolumeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getOrderPoolPenalty</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getOrderPoolPenalty(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and up to three inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sGetOrderPoolPenaltySignature);
	}

	/**
	 * Provides the interface for calling the <code>getOrderPoolPenalty</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getOrderPoolPenalty(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetOrderPoolPenaltySignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getOrderPoolPenalty</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getOrderPoolPenalty(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetOrderPoolPenaltySignature),
				sGetOrderPoolPenaltySignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getplan</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getplan(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second the inputs.
		fMCR.invoke(argsIn, argsOut, sGetplanSignature);
	}

	/**
	 * Provides the interface for calling the <code>getplan</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getplan(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetplanSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getplan</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getplan(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetplanSignature), sGetplanSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getRevenueAndPenalty</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getRevenueAndPenalty(List argsIn, List argsOut) throws MWException {
		// The first list collects up to two results, and argsOut up to five inputs.
		fMCR.invoke(argsIn, argsOut, sGetRevenueAndPenaltySignature);
	}

	/**
	 * Provides the interface for calling the <code>getRevenueAndPenalty</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getRevenueAndPenalty(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn two slots for both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetRevenueAndPenaltySignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getRevenueAndPenalty</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getRevenueAndPenalty(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results in output order.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetRevenueAndPenaltySignature),
				sGetRevenueAndPenaltySignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getSingleRevPenalty</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSingleRevPenalty(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to four inputs in the second.
		fMCR.invoke(argsIn, argsOut, sGetSingleRevPenaltySignature);
	}

	/**
	 * Provides the interface for calling the <code>getSingleRevPenalty</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSingleRevPenalty(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetSingleRevPenaltySignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getSingleRevPenalty</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getSingleRevPenalty(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetSingleRevPenaltySignature),
				sGetSingleRevPenaltySignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getSingleTripRevenue</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSingleTripRevenue(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and argsOut up to five inputs.
		fMCR.invoke(argsIn, argsOut, sGetSingleTripRevenueSignature);
	}

	/**
	 * Provides the interface for calling the <code>getSingleTripRevenue</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSingleTripRevenue(Object[] argsIn, Object[] argsOut) throws MWException {
		// A single slot in argsIn holds the output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetSingleTripRevenueSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getSingleTripRevenue</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getSingleTripRevenue(int nargout, Object... args) throws MWException {
		// nargout 0 runs the function without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetSingleTripRevenueSignature),
				sGetSingleTripRevenueSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getSpecialNodes</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSpecialNodes(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input to the second.
		fMCR.invoke(argsIn, argsOut, sGetSpecialNodesSignature);
	}

	/**
	 * Provides the interface for calling the <code>getSpecialNodes</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getSpecialNodes(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetSpecialNodesSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getSpecialNodes</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getSpecialNodes(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetSpecialNodesSignature),
				sGetSpecialNodesSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getTotalRevenue</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTotalRevenue(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second up to five inputs.
		fMCR.invoke(argsIn, argsOut, sGetTotalRevenueSignature);
	}

	/**
	 * Provides the interface for calling the <code>getTotalRevenue</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTotalRevenue(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetTotalRevenueSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getTotalRevenue</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getTotalRevenue(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetTotalRevenueSignature),
				sGetTotalRevenueSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getTransportCost</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTransportCost(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to four inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sGetTransportCostSignature);
	}

	/**
	 * Provides the interface for calling the <code>getTransportCost</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTransportCost(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetTransportCostSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getTransportCost</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getTransportCost(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetTransportCostSignature),
				sGetTransportCostSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getTripTimes</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTripTimes(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and the second the input.
		fMCR.invoke(argsIn, argsOut, sGetTripTimesSignature);
	}

	/**
	 * Provides the interface for calling the <code>getTripTimes</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTripTimes(Object[] argsIn, Object[] argsOut) throws MWException {
		// Size argsIn to 1 before the call.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetTripTimesSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getTripTimes</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getTripTimes(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetTripTimesSignature), sGetTripTimesSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>gettruckinfo</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void gettruckinfo(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and argsOut up to two inputs.
		fMCR.invoke(argsIn, argsOut, sGettruckinfoSignature);
	}

	/**
	 * Provides the interface for calling the <code>gettruckinfo</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void gettruckinfo(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-2 argsIn holds both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGettruckinfoSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>gettruckinfo</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] gettruckinfo(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGettruckinfoSignature), sGettruckinfoSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getTruckWindowsNumber</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTruckWindowsNumber(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input to the second.
		fMCR.invoke(argsIn, argsOut, sGetTruckWindowsNumberSignature);
	}

	/**
	 * Provides the interface for calling the <code>getTruckWindowsNumber</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getTruckWindowsNumber(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetTruckWindowsNumberSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getTruckWindowsNumber</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getTruckWindowsNumber(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetTruckWindowsNumberSignature),
				sGetTruckWindowsNumberSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getunprocessedorder</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getunprocessedorder(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second the inputs.
		fMCR.invoke(argsIn, argsOut, sGetunprocessedorderSignature);
	}

	/**
	 * Provides the interface for calling the <code>getunprocessedorder</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getunprocessedorder(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetunprocessedorderSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>getunprocessedorder</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getunprocessedorder(int nargout, Object... args) throws MWException {
		// nargout 0 calls the function without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetunprocessedorderSignature),
				sGetunprocessedorderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>getweight</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getweight(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to four inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sGetweightSignature);
	}

	/**
	 * Provides the interface for calling the <code>getweight</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void getweight(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sGetweightSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>getweight</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] getweight(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sGetweightSignature), sGetweightSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>JudgeOil</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void JudgeOil(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second up to five inputs.
		fMCR.invoke(argsIn, argsOut, sJudgeOilSignature);
	}

	/**
	 * Provides the interface for calling the <code>JudgeOil</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void JudgeOil(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn three slots for every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sJudgeOilSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>JudgeOil</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] JudgeOil(int nargout, Object... args) throws MWException {
		Object[] objects = new Object[nargout];
		// Example: nargout 3 returns all declared results.
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sJudgeOilSignature), sJudgeOilSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>JudgeReceivableTime</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void JudgeReceivableTime(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and the inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sJudgeReceivableTimeSignature);
	}

	/**
	 * Provides the interface for calling the <code>JudgeReceivableTime</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void JudgeReceivableTime(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sJudgeReceivableTimeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>JudgeReceivableTime</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] JudgeReceivableTime(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sJudgeReceivableTimeSignature),
				sJudgeReceivableTimeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>LeastRevenueRemove</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void LeastRevenueRemove(List argsIn, List argsOut) throws MWException {
		// The first list receives up to three results, and the second up to eight inputs.
		fMCR.invoke(argsIn, argsOut, sLeastRevenueRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>LeastRevenueRemove</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void LeastRevenueRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs up to three slots; argsOut holds up to eight.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sLeastRevenueRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>LeastRevenueRemove</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] LeastRevenueRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sLeastRevenueRemoveSignature),
				sLeastRevenueRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>LongTripRemove</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void LongTripRemove(List argsIn, List argsOut) throws MWException {
		// The first list takes up to three results, and argsOut up to five inputs.
		fMCR.invoke(argsIn, argsOut, sLongTripRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>LongTripRemove</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void LongTripRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-3 argsIn receives all outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sLongTripRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>LongTripRemove</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] LongTripRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns the first two of three results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sLongTripRemoveSignature),
				sLongTripRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>mainVNSA</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void mainVNSA(List argsIn, List argsOut) throws MWException {
		// No outputs are declared, so the first list stays empty; up to two inputs go in the
		// second.
		fMCR.invoke(argsIn, argsOut, sMainVNSASignature);
	}

	/**
	 * Provides the interface for calling the <code>mainVNSA</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void mainVNSA(Object[] argsIn, Object[] argsOut) throws MWException {
		// With zero declared outputs, argsIn receives nothing.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sMainVNSASignature);
	}

	/**
	 * Provides the standard interface for calling the <code>mainVNSA</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] mainVNSA(Object... args) throws MWException {
		// mainVNSA declares zero outputs, so the returned array is always empty. Pass only inputs,
		// up to two.
		Object[] objects = new Object[0];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sMainVNSASignature), sMainVNSASignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>NewTruckNum</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void NewTruckNum(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sNewTruckNumSignature);
	}

	/**
	 * Provides the interface for calling the <code>NewTruckNum</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void NewTruckNum(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sNewTruckNumSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>NewTruckNum</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] NewTruckNum(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sNewTruckNumSignature), sNewTruckNumSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>OrderProc</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void OrderProc(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and argsOut the input.
		fMCR.invoke(argsIn, argsOut, sOrderProcSignature);
	}

	/**
	 * Provides the interface for calling the <code>OrderProc</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void OrderProc(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sOrderProcSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>OrderProc</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] OrderProc(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sOrderProcSignature), sOrderProcSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>OrderSort</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void OrderSort(List argsIn, List argsOut) throws MWException {
		// The first list receives up to two results, and the second up to two inputs.
		fMCR.invoke(argsIn, argsOut, sOrderSortSignature);
	}

	/**
	 * Provides the interface for calling the <code>OrderSort</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void OrderSort(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs length 2 for both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sOrderSortSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>OrderSort</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] OrderSort(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sOrderSortSignature), sOrderSortSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>RandomOrderRemove</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomOrderRemove(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and argsOut up to five inputs.
		fMCR.invoke(argsIn, argsOut, sRandomOrderRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>RandomOrderRemove</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomOrderRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn three slots for every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRandomOrderRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>RandomOrderRemove</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] RandomOrderRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 3 gives a three-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRandomOrderRemoveSignature),
				sRandomOrderRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>RandomRemove</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomRemove(List argsIn, List argsOut) throws MWException {
		// The first list takes up to three results, and the second up to four inputs.
		fMCR.invoke(argsIn, argsOut, sRandomRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>RandomRemove</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-3 argsIn receives all outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRandomRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>RandomRemove</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] RandomRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns only the first result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRandomRemoveSignature), sRandomRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>RandomStationRemove</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomStationRemove(List argsIn, List argsOut) throws MWException {
		// The first list receives up to three results, and argsOut up to five inputs.
		fMCR.invoke(argsIn, argsOut, sRandomStationRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>RandomStationRemove</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandomStationRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs up to three slots.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRandomStationRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>RandomStationRemove</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] RandomStationRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRandomStationRemoveSignature),
				sRandomStationRemoveSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>RandTruckChoice</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandTruckChoice(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second the single input.
		fMCR.invoke(argsIn, argsOut, sRandTruckChoiceSignature);
	}

	/**
	 * Provides the interface for calling the <code>RandTruckChoice</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RandTruckChoice(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-3 argsIn takes every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRandTruckChoiceSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>RandTruckChoice</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] RandTruckChoice(int nargout, Object... args) throws MWException {
		// Example: nargout 3 gives a three-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRandTruckChoiceSignature),
				sRandTruckChoiceSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>Repair</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Repair(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and argsOut up to seven inputs.
		fMCR.invoke(argsIn, argsOut, sRepairSignature);
	}

	/**
	 * Provides the interface for calling the <code>Repair</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void Repair(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn two slots for both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRepairSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>Repair</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] Repair(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRepairSignature), sRepairSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>RepairSingleTrip</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RepairSingleTrip(List argsIn, List argsOut) throws MWException {
		// The first list receives up to four results, and the second up to nine inputs.
		fMCR.invoke(argsIn, argsOut, sRepairSingleTripSignature);
	}

	/**
	 * Provides the interface for calling the <code>RepairSingleTrip</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void RepairSingleTrip(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs up to four slots; argsOut holds up to nine.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sRepairSingleTripSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>RepairSingleTrip</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] RepairSingleTrip(int nargout, Object... args) throws MWException {
		// Example: nargout 4 returns every declared output.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sRepairSingleTripSignature),
				sRepairSingleTripSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>savetosql</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void savetosql(List argsIn, List argsOut) throws MWException {
		// No outputs are declared, so the first list stays empty; up to seven inputs go in
		// argsOut.
		fMCR.invoke(argsIn, argsOut, sSavetosqlSignature);
	}

	/**
	 * Provides the interface for calling the <code>savetosql</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void savetosql(Object[] argsIn, Object[] argsOut) throws MWException {
		// With zero declared outputs, argsIn receives nothing.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSavetosqlSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>savetosql</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] savetosql(Object... args) throws MWException {
		// savetosql declares zero outputs, so this always returns an empty array. Up to seven
		// inputs are passed through.
		Object[] objects = new Object[0];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSavetosqlSignature), sSavetosqlSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>SearchLeftOrder</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SearchLeftOrder(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sSearchLeftOrderSignature);
	}

	/**
	 * Provides the interface for calling the <code>SearchLeftOrder</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SearchLeftOrder(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSearchLeftOrderSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>SearchLeftOrder</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] SearchLeftOrder(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSearchLeftOrderSignature),
				sSearchLeftOrderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>SinProc1</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SinProc1(List argsIn, List argsOut) throws MWException {
		// The first list collects up to five results, and argsOut up to four inputs.
		fMCR.invoke(argsIn, argsOut, sSinProc1Signature);
	}

	/**
	 * Provides the interface for calling the <code>SinProc1</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SinProc1(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-5 argsIn receives every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSinProc1Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>SinProc1</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] SinProc1(int nargout, Object... args) throws MWException {
		// Example: nargout 5 returns all declared results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSinProc1Signature), sSinProc1Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>SinProc2</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SinProc2(List argsIn, List argsOut) throws MWException {
		// The first list receives up to five results, and the second up to five inputs.
		fMCR.invoke(argsIn, argsOut, sSinProc2Signature);
	}

	/**
	 * Provides the interface for calling the <code>SinProc2</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void SinProc2(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn five slots for every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSinProc2Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>SinProc2</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] SinProc2(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns the first three of five results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSinProc2Signature), sSinProc2Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>splitToSingleStation</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToSingleStation(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input to argsOut.
		fMCR.invoke(argsIn, argsOut, sSplitToSingleStationSignature);
	}

	/**
	 * Provides the interface for calling the <code>splitToSingleStation</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToSingleStation(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSplitToSingleStationSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>splitToSingleStation</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] splitToSingleStation(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSplitToSingleStationSignature),
				sSplitToSingleStationSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>splitToSingleTrip</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToSingleTrip(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second the input.
		fMCR.invoke(argsIn, argsOut, sSplitToSingleTripSignature);
	}

	/**
	 * Provides the interface for calling the <code>splitToSingleTrip</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToSingleTrip(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSplitToSingleTripSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>splitToSingleTrip</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] splitToSingleTrip(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSplitToSingleTripSignature),
				sSplitToSingleTripSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>splitToTruckTrip</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToTruckTrip(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the input comes from argsOut.
		fMCR.invoke(argsIn, argsOut, sSplitToTruckTripSignature);
	}

	/**
	 * Provides the interface for calling the <code>splitToTruckTrip</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void splitToTruckTrip(Object[] argsIn, Object[] argsOut) throws MWException {
		// Size argsIn to 1 before the call.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sSplitToTruckTripSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>splitToTruckTrip</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] splitToTruckTrip(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sSplitToTruckTripSignature),
				sSplitToTruckTripSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>stationExchange</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void stationExchange(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and the second the inputs.
		fMCR.invoke(argsIn, argsOut, sStationExchangeSignature);
	}

	/**
	 * Provides the interface for calling the <code>stationExchange</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void stationExchange(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sStationExchangeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>stationExchange</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] stationExchange(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sStationExchangeSignature),
				sStationExchangeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>StationOptimize</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void StationOptimize(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and up to five inputs come from argsOut.
		fMCR.invoke(argsIn, argsOut, sStationOptimizeSignature);
	}

	/**
	 * Provides the interface for calling the <code>StationOptimize</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void StationOptimize(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sStationOptimizeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>StationOptimize</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] StationOptimize(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sStationOptimizeSignature),
				sStationOptimizeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>StrSplit</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void StrSplit(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and the second the inputs.
		fMCR.invoke(argsIn, argsOut, sStrSplitSignature);
	}

	/**
	 * Provides the interface for calling the <code>StrSplit</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void StrSplit(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sStrSplitSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>StrSplit</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] StrSplit(int nargout, Object... args) throws MWException {
		// nargout 0 runs StrSplit without keeping its result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sStrSplitSignature), sStrSplitSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the
	 * <code>testIVNS_withoutOptimize</code> MATLAB function where the user
	 * passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testIVNS_withoutOptimize(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to nine inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sTestIVNS_withoutOptimizeSignature);
	}

	/**
	 * Provides the interface for calling the
	 * <code>testIVNS_withoutOptimize</code> MATLAB function where the user
	 * passes in an array of inputs and an array of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testIVNS_withoutOptimize(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot; argsOut holds up to nine inputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTestIVNS_withoutOptimizeSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>testIVNS_withoutOptimize</code> MATLAB function with the specified
	 * input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] testIVNS_withoutOptimize(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTestIVNS_withoutOptimizeSignature),
				sTestIVNS_withoutOptimizeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>testVNS_1</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testVNS_1(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and argsOut up to nine inputs.
		fMCR.invoke(argsIn, argsOut, sTestVNS_1Signature);
	}

	/**
	 * Provides the interface for calling the <code>testVNS_1</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testVNS_1(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTestVNS_1Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>testVNS_1</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] testVNS_1(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTestVNS_1Signature), sTestVNS_1Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>testVNSA_1</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testVNSA_1(List argsIn, List argsOut) throws MWException {
		// The result goes into the first list, and up to ten inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sTestVNSA_1Signature);
	}

	/**
	 * Provides the interface for calling the <code>testVNSA_1</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void testVNSA_1(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn; up to ten entries in argsOut.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTestVNSA_1Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>testVNSA_1</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] testVNSA_1(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTestVNSA_1Signature), sTestVNSA_1Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>ThrowToOrderPool</code>
	 * MATLAB function where the user passes in a List of inputs and a List of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void ThrowToOrderPool(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and argsOut up to three inputs.
		fMCR.invoke(argsIn, argsOut, sThrowToOrderPoolSignature);
	}

	/**
	 * Provides the interface for calling the <code>ThrowToOrderPool</code>
	 * MATLAB function where the user passes in an array of inputs and an array
	 * of outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void ThrowToOrderPool(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sThrowToOrderPoolSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>ThrowToOrderPool</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] ThrowToOrderPool(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sThrowToOrderPoolSignature),
				sThrowToOrderPoolSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TripOptimize</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TripOptimize(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and up to four inputs come from the second.
		fMCR.invoke(argsIn, argsOut, sTripOptimizeSignature);
	}

	/**
	 * Provides the interface for calling the <code>TripOptimize</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TripOptimize(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs one slot.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTripOptimizeSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>TripOptimize</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TripOptimize(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTripOptimizeSignature), sTripOptimizeSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TruckOrder</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckOrder(List argsIn, List argsOut) throws MWException {
		// The first list receives the result, and argsOut the input.
		fMCR.invoke(argsIn, argsOut, sTruckOrderSignature);
	}

	/**
	 * Provides the interface for calling the <code>TruckOrder</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckOrder(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTruckOrderSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>TruckOrder</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TruckOrder(int nargout, Object... args) throws MWException {
		// Example: nargout 1 gives a one-element array.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTruckOrderSignature), sTruckOrderSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TruckProc1</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckProc1(List argsIn, List argsOut) throws MWException {
		// The result goes to the first list, and the input to the second.
		fMCR.invoke(argsIn, argsOut, sTruckProc1Signature);
	}

	/**
	 * Provides the interface for calling the <code>TruckProc1</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckProc1(Object[] argsIn, Object[] argsOut) throws MWException {
		// Size argsIn to 1 before the call.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTruckProc1Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>TruckProc1</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TruckProc1(int nargout, Object... args) throws MWException {
		// nargout is 0 or 1 here.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTruckProc1Signature), sTruckProc1Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TruckProc2</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckProc2(List argsIn, List argsOut) throws MWException {
		// The first list gets the result, and argsOut the input.
		fMCR.invoke(argsIn, argsOut, sTruckProc2Signature);
	}

	/**
	 * Provides the interface for calling the <code>TruckProc2</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckProc2(Object[] argsIn, Object[] argsOut) throws MWException {
		// A length-1 argsIn holds the result.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTruckProc2Signature);
	}

	/**
	 * Provides the standard interface for calling the <code>TruckProc2</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TruckProc2(int nargout, Object... args) throws MWException {
		// Example: nargout 1 returns the single result.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTruckProc2Signature), sTruckProc2Signature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TruckSort</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckSort(List argsIn, List argsOut) throws MWException {
		// The first list takes up to two results, and the second the single input.
		fMCR.invoke(argsIn, argsOut, sTruckSortSignature);
	}

	/**
	 * Provides the interface for calling the <code>TruckSort</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckSort(Object[] argsIn, Object[] argsOut) throws MWException {
		// argsIn needs length 2 for both outputs.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTruckSortSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>TruckSort</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TruckSort(int nargout, Object... args) throws MWException {
		// Example: nargout 2 returns both results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTruckSortSignature), sTruckSortSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>TruckTimeProc</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckTimeProc(List argsIn, List argsOut) throws MWException {
		// The result lands in the first list, and the input comes from argsOut.
		fMCR.invoke(argsIn, argsOut, sTruckTimeProcSignature);
	}

	/**
	 * Provides the interface for calling the <code>TruckTimeProc</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void TruckTimeProc(Object[] argsIn, Object[] argsOut) throws MWException {
		// One slot in argsIn is enough.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sTruckTimeProcSignature);
	}

	/**
	 * Provides the standard interface for calling the
	 * <code>TruckTimeProc</code> MATLAB function with the specified input
	 * arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] TruckTimeProc(int nargout, Object... args) throws MWException {
		// nargout above 0 gives an array with the result in slot 0.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sTruckTimeProcSignature), sTruckTimeProcSignature);
		return objects;
	}

	/**
	 * Provides the interface for calling the <code>WorstRemove</code> MATLAB
	 * function where the user passes in a List of inputs and a List of outputs.
	 * 
	 * @param argsIn
	 *            Input arguments.
	 * @param argsOut
	 *            Output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void WorstRemove(List argsIn, List argsOut) throws MWException {
		// The first list collects up to three results, and the second up to eight inputs.
		fMCR.invoke(argsIn, argsOut, sWorstRemoveSignature);
	}

	/**
	 * Provides the interface for calling the <code>WorstRemove</code> MATLAB
	 * function where the user passes in an array of inputs and an array of
	 * outputs.
	 * 
	 * @param argsIn
	 *            Array of input arguments.
	 * @param argsOut
	 *            Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public void WorstRemove(Object[] argsIn, Object[] argsOut) throws MWException {
		// Give argsIn three slots for every output.
		fMCR.invoke(Arrays.asList(argsIn), Arrays.asList(argsOut), sWorstRemoveSignature);
	}

	/**
	 * Provides the standard interface for calling the <code>WorstRemove</code>
	 * MATLAB function with the specified input arguments.
	 * 
	 * @param nargout
	 *            Number of output arguments.
	 * @param args
	 *            Array of input arguments.
	 * @return Array of output arguments.
	 * 
	 * @throws MWException
	 *             An error has occurred during the function call.
	 */
	public Object[] WorstRemove(int nargout, Object... args) throws MWException {
		// Example: nargout 3 returns all declared results.
		Object[] objects = new Object[nargout];
		fMCR.invoke(Arrays.asList(objects), MWMCR.getRhsCompat(args, sWorstRemoveSignature), sWorstRemoveSignature);
		return objects;
	}
}
