/*
 * Declares one operation per request type; each takes exactly one request and returns its paired
 * response type. SparkIntegDriverClient implements it by forwarding each request to the remote
 * driver. On the receiving side, SparkIntegDriverDispatcher passes its context to request.invoke,
 * which calls the matching method here. Adding an operation therefore means adding a
 * request/response pair, a method here, and a forwarding method in the client.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CacheRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CacheResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CancelRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CancelResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CheckHasShutdownRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CheckHasShutdownResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateEmptyRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateEmptyRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateInputSplitRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateInputSplitRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNextValueRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNextValueResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNumPartitionsRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNumPartitionsResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetReadFailureSummaryRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetReadFailureSummaryResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetValuesRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetValuesResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.MapPartitionsWithIndexRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.MapPartitionsWithIndexResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.PartitionByIndexRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.PartitionByIndexResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.RemoveRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.RemoveRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleCollectRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleCollectResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleInitializeRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleInitializeResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.UnionRddsRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.UnionRddsResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.WaitForInitializeRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.WaitForInitializeResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ZipPartitionsToPairRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ZipPartitionsToPairResponse;

public interface SparkIntegDriverContext {
    /**
     * Through the client, each call is a separate blocking round trip. A failed call still returns
     * a response object, with its exception set, rather than throwing.
     */
    ScheduleInitializeResponse scheduleInitialize(ScheduleInitializeRequest request);

    WaitForInitializeResponse waitForInitialize(WaitForInitializeRequest request);

    /**
     * Through the client, this is a message to the driver. It is separate from the client's local
     * isValid check, which only looks at its own session.
     */
    CheckHasShutdownResponse checkHasShutdown(CheckHasShutdownRequest request);

    /**
     * The RDD-building operations below take requests that the caller fills in; ids can come from
     * generateRddId or generatePairRddId on the client.
     */
    CreateInputSplitRddResponse createInputSplitRdd(CreateInputSplitRddRequest request);

    CreateEmptyRddResponse createEmptyRdd(CreateEmptyRddRequest request);

    UnionRddsResponse unionRdds(UnionRddsRequest request);

    MapPartitionsWithIndexResponse mapPartitionsWithIndex(MapPartitionsWithIndexRequest request);

    ZipPartitionsToPairResponse zipPartitionsToPair(ZipPartitionsToPairRequest request);

    PartitionByIndexResponse partitionByIndex(PartitionByIndexRequest request);

    CacheResponse cache(CacheRequest request);

    GetValuesResponse getValues(GetValuesRequest request);

    GetNumPartitionsResponse getNumPartitions(GetNumPartitionsRequest request);

    RemoveRddResponse removeRdd(RemoveRddRequest request);

    /**
     * Each of scheduleCollect and getNextValue is its own request, so reading values takes one
     * round trip per getNextValue call through the client.
     */
    ScheduleCollectResponse scheduleCollect(ScheduleCollectRequest request);

    GetNextValueResponse getNextValue(GetNextValueRequest request);

    CancelResponse cancel(CancelRequest request);

    /**
     * A null response is possible only through the client, and only when the calling thread is
     * interrupted while waiting.
     */
    GetReadFailureSummaryResponse getReadFailureSummary(GetReadFailureSummaryRequest request);
}
