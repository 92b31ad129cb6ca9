package com.mathworks.toolbox.coder.mlfb.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;
import com.mathworks.toolbox.coder.mlfb.impl.FptDatasetImpl;
import com.mathworks.util.ReturnRunnable;

import org.junit.jupiter.api.Test;

/** The run widget follows the block model it is given: a new block lists that block's runs. */
class RunWidgetTest {

    @Test
    void newBlockModelListsItsOwnRuns() throws Exception {
        String shown = onEdt(() -> {
            FptDatasetImpl first = new FptDatasetImpl();
            first.addRun("Run 1");
            FptDatasetImpl second = new FptDatasetImpl();
            second.addRun("Run 2");
            RunWidget widget = new RunWidget(bus(), block(first), (ReturnRunnable<FptRun>) () -> null);
            widget.setConversionBlockModel(block(second));
            return widget.getSelectedRun().getRunName();
        });
        assertEquals("Run 2", shown);
    }

    /** A block model that answers its dataset and compares by identity. */
    private static ConversionBlockModel block(FptDatasetImpl dataset) {
        return (ConversionBlockModel) Proxy.newProxyInstance(RunWidgetTest.class.getClassLoader(),
                new Class<?>[] {ConversionBlockModel.class}, (proxy, method, args) ->
                        method.getName().equals("getFixedPointToolDataset") ? dataset
                        : method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
                        : method.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
                        : null);
    }

    /** A message bus whose publishers drop what they are told. */
    private static MessageBus bus() {
        return (MessageBus) Proxy.newProxyInstance(RunWidgetTest.class.getClassLoader(),
                new Class<?>[] {MessageBus.class}, (proxy, method, args) ->
                        method.getName().equals("publisher") ? Proxy.newProxyInstance(RunWidgetTest.class.getClassLoader(),
                                new Class<?>[] {((MessageTopic<?>) args[0]).getSubscriberType()}, (p, m, a) -> null)
                        : null);
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
