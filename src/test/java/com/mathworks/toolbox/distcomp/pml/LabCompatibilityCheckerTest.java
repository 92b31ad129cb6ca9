package com.mathworks.toolbox.distcomp.pml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.junit.jupiter.api.Test;

/** How a parallel job splits the workers into groups of compatible computer types. */
class LabCompatibilityCheckerTest {

    private static Worker worker(final String type) {
        return (Worker) Proxy.newProxyInstance(Worker.class.getClassLoader(), new Class<?>[] {Worker.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("getComputerMLType")) return null;
                if (type == null) throw new RemoteException("worker died");
                return type;
            });
    }

    @Test
    void aDeadOrUnknownWorkerGetsAGroupOfItsOwn() {
        Worker[][] groups = LabCompatibilityChecker.instance().getCompatibleLabs(new Worker[] {
            worker("GLNXA64"), worker(null), worker("MACI64"), worker("NEWARCH")});
        assertEquals(3, groups.length);
        assertEquals(2, groups[0].length);
        assertEquals(1, groups[1].length);
        assertEquals(1, groups[2].length);
    }
}
