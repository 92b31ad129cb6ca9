package com.mathworks.toolbox.distcomp.mjs.workunit;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.lang.reflect.Proxy;

import net.jini.id.Uuid;

import org.junit.jupiter.api.Test;

/** A task access proxy on a client whose large data invoker was never set. */
class TaskAccessProxyTest {

    @Test
    void readingLargeDataWithoutAnInvokerReportsTheMissingInvoker() throws Exception {
        final JobManagerLocal jobManager = (JobManagerLocal) Proxy.newProxyInstance(
            JobManagerLocal.class.getClassLoader(), new Class<?>[] {JobManagerLocal.class},
            (proxy, method, args) -> null);
        final TaskAccessProxy access = new TaskAccessProxy(null, 1L, jobManager);

        assertThrows(NullLargeDataInvokerException.class, () -> access.getWarnings(new Uuid[0]));
    }
}
