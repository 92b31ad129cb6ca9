/*
 * Declares a remote, poolable view of the evdeRel MATLAB component, where each method forwards one
 * named function of the compiled component. Every method declares RemoteException, so calls can
 * cross Java RMI and a network or server failure surfaces there rather than as a component error.
 * In the usual MATLAB Builder JA form, nargout is how many results the caller wants back, rhs
 * carries the input arguments in order, and the results come back in the Object[] in output order.
 * dispose is declared alongside the function calls to release the component once the caller is
 * finished.
 */
package evdeRel;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * Extending Poolable lets implementations be managed by the javabuilder pooling framework; the
 * interface declares no state of its own, so each call must carry all of its inputs in rhs.
 */
public interface CallRemote extends Poolable
{
     /**
      * Example of the shape every nargout method shares: addZero(1, x) requests one result and
      * passes x as the only input, and that result is then read from index 0 of the returned
      * array.
      */
     Object[] addZero(int nargout, Object... rhs)
        throws RemoteException;
     Object[] BuildNewSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] BuildSubSequentSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] CalCost(int nargout, Object... rhs)
        throws RemoteException;
     Object[] ClassProc(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * The Copy_of_ methods are separate component functions with the same signature as their
      * plain-named counterparts, so a call to one never reaches the other.
      */
     Object[] Copy_of_ClassProc(int nargout, Object... rhs)
        throws RemoteException;
     Object[] Copy_of_Entry(int nargout, Object... rhs)
        throws RemoteException;
     Object[] Copy_of_GenConseSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] Copy_of_GenIndSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] DelayProcOrder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] DelayUnprocOrder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] DeleteOrder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] DemandProc(int nargout, Object... rhs)
        throws RemoteException;
     Object[] DueTimeRemove(int nargout, Object... rhs)
        throws RemoteException;
     Object[] EarliestTruck(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * Unlike most methods, endofscript takes no nargout; the caller passes only inputs and cannot
      * choose how many results are requested, so the size of the returned array is set on the
      * component side.
      */
     Object[] endofscript(Object... rhs)
        throws RemoteException;
     Object[] Entry(int nargout, Object... rhs)
        throws RemoteException;
     Object[] FillEmptyCompartment(int nargout, Object... rhs)
        throws RemoteException;
     Object[] findEmptyCompartment(int nargout, Object... rhs)
        throws RemoteException;
     Object[] findLeftTruck(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixDatetime_sol_pool(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixDestroyedSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixNoLeftTimeTripNo(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * FixSol, FixSol2 and FixSol3 are distinct functions; since all share the same varargs
      * signature, callers choose among them only by name, not by argument count.
      */
     Object[] FixSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] FixSol2(int nargout, Object... rhs)
        throws RemoteException;
     Object[] FixSol3(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixTripNo(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixTripSequence(int nargout, Object... rhs)
        throws RemoteException;
     Object[] fixTruck(int nargout, Object... rhs)
        throws RemoteException;
     Object[] FormatDate(int nargout, Object... rhs)
        throws RemoteException;
     Object[] GenConseSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] GenIndSol(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getclosecabin(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getclosetotalvolume(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getcost(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getDistance(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getExistedTotalTrip(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getFixCostByTruck(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getFixCostByTruckTrips(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getFixCostByTruckWindows(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getloadinfo(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getmaxsinglevolume(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getmaxtotalvolume(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getOrderPoolPenalty(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * Because rhs is varargs, a call with no inputs such as getplan(1) is legal Java; whether the
      * component function accepts an empty input list is decided on the component side.
      */
     Object[] getplan(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getRevenueAndPenalty(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getSingleRevPenalty(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getSingleTripRevenue(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getSpecialNodes(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getTotalRevenue(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getTransportCost(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getTripTimes(int nargout, Object... rhs)
        throws RemoteException;
     Object[] gettruckinfo(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getTruckWindowsNumber(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getunprocessedorder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] getweight(int nargout, Object... rhs)
        throws RemoteException;
     Object[] JudgeOil(int nargout, Object... rhs)
        throws RemoteException;
     Object[] JudgeReceivableTime(int nargout, Object... rhs)
        throws RemoteException;
     Object[] LeastRevenueRemove(int nargout, Object... rhs)
        throws RemoteException;
     Object[] LongTripRemove(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * mainVNSA has the same nargout-free form as endofscript, so its result count also cannot be
      * chosen by the caller.
      */
     Object[] mainVNSA(Object... rhs)
        throws RemoteException;
     Object[] NewTruckNum(int nargout, Object... rhs)
        throws RemoteException;
     Object[] OrderProc(int nargout, Object... rhs)
        throws RemoteException;
     Object[] OrderSort(int nargout, Object... rhs)
        throws RemoteException;
     Object[] RandomOrderRemove(int nargout, Object... rhs)
        throws RemoteException;
     Object[] RandomRemove(int nargout, Object... rhs)
        throws RemoteException;
     Object[] RandomStationRemove(int nargout, Object... rhs)
        throws RemoteException;
     Object[] RandTruckChoice(int nargout, Object... rhs)
        throws RemoteException;
     Object[] Repair(int nargout, Object... rhs)
        throws RemoteException;
     Object[] RepairSingleTrip(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * savetosql is the third method without nargout; its inputs still go in rhs like every other
      * call.
      */
     Object[] savetosql(Object... rhs)
        throws RemoteException;
     Object[] SearchLeftOrder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] SinProc1(int nargout, Object... rhs)
        throws RemoteException;
     Object[] SinProc2(int nargout, Object... rhs)
        throws RemoteException;
     Object[] splitToSingleStation(int nargout, Object... rhs)
        throws RemoteException;
     Object[] splitToSingleTrip(int nargout, Object... rhs)
        throws RemoteException;
     Object[] splitToTruckTrip(int nargout, Object... rhs)
        throws RemoteException;
     Object[] stationExchange(int nargout, Object... rhs)
        throws RemoteException;
     Object[] StationOptimize(int nargout, Object... rhs)
        throws RemoteException;
     Object[] StrSplit(int nargout, Object... rhs)
        throws RemoteException;
     /**
      * The test entries are reached through exactly the same convention; nothing in the interface
      * separates them from the other functions.
      */
     Object[] testIVNS_withoutOptimize(int nargout, Object... rhs)
        throws RemoteException;
     Object[] testVNS_1(int nargout, Object... rhs)
        throws RemoteException;
     Object[] testVNSA_1(int nargout, Object... rhs)
        throws RemoteException;
     Object[] ThrowToOrderPool(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TripOptimize(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TruckOrder(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TruckProc1(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TruckProc2(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TruckSort(int nargout, Object... rhs)
        throws RemoteException;
     Object[] TruckTimeProc(int nargout, Object... rhs)
        throws RemoteException;
     Object[] WorstRemove(int nargout, Object... rhs)
        throws RemoteException;
    /**
     * The only void, argument-free method here, it releases the component behind this proxy and is
     * meant as the last call made on an instance.
     */
    void dispose() throws RemoteException;
}
