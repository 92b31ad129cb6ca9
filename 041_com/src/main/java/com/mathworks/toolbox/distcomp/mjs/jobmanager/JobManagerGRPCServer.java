package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.proto.JobManagerControlServiceGrpc;
import com.mathworks.toolbox.distcomp.proto.JobmanagerControl;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.channel.epoll.EpollEventLoopGroup;
import io.grpc.netty.shaded.io.netty.channel.epoll.EpollServerDomainSocketChannel;
import io.grpc.netty.shaded.io.netty.channel.unix.DomainSocketAddress;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Process to run the job manager gRPC server.
 *
 * This should be created in the JVM that the JobManager is running in
 * and started with {@link #start()}.
 */
public final class JobManagerGRPCServer {
    private final Server fServer;

    /**
     * Instantiate a servent of the job manager gRPC service
     * and register to listen on {@code address}.
     * @param address domain socket path to listen on
     * @param jobManager job manager reference to proxy to
     */
    public JobManagerGRPCServer(String address, JobManager jobManager) {
        // One epoll group both accepts connections and serves them. Netty's epoll transport only
        // runs on Linux, and a domain socket can only be reached by processes on the same host.
        final EpollEventLoopGroup eventLoop = new EpollEventLoopGroup();

        // Build the service.
        fServer = NettyServerBuilder.forAddress(new DomainSocketAddress(address))
                .channelType(EpollServerDomainSocketChannel.class)
                .bossEventLoopGroup(eventLoop)
                .workerEventLoopGroup(eventLoop)
                .addService(new JobManagerControlService(jobManager))
                .build();
    }

    /**
     * The server does not listen until this is called. A failure to bind the socket surfaces here
     * as a DistcompException wrapping the IOException.
     */
    public void start() throws DistcompException {
        try {
            fServer.start();
        }
        catch (IOException e) {
            throw new DistcompException(e);
        }
    }

    /**
     * Implements the Job Manager gRPC service.
     */
    private static final class JobManagerControlService extends JobManagerControlServiceGrpc
            .JobManagerControlServiceImplBase {
        private final JobManager fJobManager;

        private JobManagerControlService(JobManager jobManager) {
            fJobManager = jobManager;
        }

        /**
         * Implements the rpc to get a JobManager status.
         *
         * @param request gRPC service request
         * @param responseObserver gRPC service response
         */
        @Override
        public void status(JobmanagerControl.JobManagerStatusRequest request,
                           StreamObserver<JobmanagerControl.JobManagerStatusResponse> responseObserver) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "gRPC control service received status request");

            // Get the data from the JobManager.
            JobManagerNodeInfo jobManagerNode;
            try {
                // The cast assumes the job manager's node info is a JobManagerNodeInfo.
                jobManagerNode = (JobManagerNodeInfo) fJobManager.getNodeInfo();
            }
            catch (RemoteException | MJSException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                        "Error getting job manager info: " + e.getMessage());

                // Return as a gRPC error.
                responseObserver.onError(Status.INTERNAL.withDescription(e.getMessage()).asRuntimeException());
                // Return here because onError ends the call; the observer must not receive onNext
                // or onCompleted after it.
                return;
            }

            // Set the data in the response.
            final JobmanagerControl.JobManagerStatus.Builder status = JobmanagerControl.JobManagerStatus.newBuilder();
            status.setName(jobManagerNode.getName());
            status.setHost(jobManagerNode.getHostName());
            // Only the number of worker names is sent, not the names themselves.
            status.setNumWorkers(jobManagerNode.getWorkerNames().length);
            // The state is sent as its string form, not as a number.
            status.setStatus(String.valueOf(jobManagerNode.getState()));
            for (String r : jobManagerNode.getSupportedReleases()) {
                status.addSupportedReleases(r);
            }

            final JobmanagerControl.JobManagerStatusResponse.Builder response = JobmanagerControl.JobManagerStatusResponse.newBuilder();
            response.setStatus(status.build());

            // Return the response.
            responseObserver.onNext(response.build());
            // A single onNext followed by onCompleted finishes this unary call.
            responseObserver.onCompleted();
        }
    }
}
