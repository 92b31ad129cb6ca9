package com.mathworks.toolbox.cmlinkutils;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileTypeFilter;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.NotOperator;
import com.mathworks.toolbox.cmlinkutils.filtering.operators.OrOperator;
import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.cmlinkutils.logging.FileBasedLogWriterFactory;
import com.mathworks.toolbox.cmlinkutils.searching.provider.AbstractSearchProvider;
import com.mathworks.toolbox.cmlinkutils.searching.provider.CachingSearchProviderWrapper;
import com.mathworks.toolbox.cmlinkutils.tasks.BasicTimedTaskDispatcher;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPoolFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.DonutChart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs of the file utilities: filters over files, background tasks, logging, and the donut chart. */
class CmlinkUtilitiesTest {

    @Test
    void filterOperatorsSelectFilesByType(@TempDir File dir) throws Exception {
        File script = new File(dir, "run.m");
        File model = new File(dir, "plant.slx");
        File text = new File(dir, "notes.txt");
        for (File f : new File[] {script, model, text}) Files.writeString(f.toPath(), "x");

        Filter<File, Object, Exception> scripts =
                new FileTypeFilter<>(new FileExtensionFilter("scripts", "m", false));
        Filter<File, Object, Exception> models =
                new FileTypeFilter<>(new FileExtensionFilter("models", "slx", false));
        Filter<File, Object, Exception> either = new OrOperator<>(scripts, models);
        Filter<File, Object, Exception> neither = new NotOperator<>(either);

        List<File> matched = new ArrayList<>();
        for (File f : new File[] {script, model, text, dir}) if (either.isApplicable(f, null)) matched.add(f);
        assertEquals(List.of(script, model), matched);
        assertTrue(neither.isApplicable(text, null));
        assertFalse(neither.isApplicable(model, null));
    }

    @Test
    void dispatcherRunsSubmittedTasksAndNotCancelledOnes() throws Exception {
        BasicTimedTaskDispatcher dispatcher = new BasicTimedTaskDispatcher();
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean cancelledRan = new AtomicBoolean();
        TimerTask cancelled = dispatcher.submit(() -> cancelledRan.set(true), 300);
        dispatcher.submit(ran::countDown, 10);
        assertTrue(cancelled.cancel());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        Thread.sleep(500);
        assertFalse(cancelledRan.get());
    }

    @Test
    void threadPoolRunsEveryTaskThenTheFinalOne() throws Exception {
        List<Exception> errors = new CopyOnWriteArrayList<>();
        ConsumerThreadPool pool = new ConsumerThreadPoolFactory(3, errors::add)
                .transform(Executors.newCachedThreadPool());
        List<Integer> done = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 20; i++) {
            int n = i;
            pool.addTask(() -> done.add(n));
        }
        pool.addTask(() -> { throw new IllegalStateException("task failed"); });
        CountDownLatch stopped = new CountDownLatch(1);
        pool.stop(stopped::countDown);
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertEquals(20, done.size());
        assertEquals("task failed", errors.get(0).getMessage());
    }

    @Test
    void loggerWritesMessagesAndExceptionsToItsFile(@TempDir File dir) throws Exception {
        CompUtilsLogger logger = new CompUtilsLogger(new FileBasedLogWriterFactory(dir, "job_%s.log"), true, true);
        logger.log("snapshot taken");
        logger.logException(new IllegalArgumentException("bad path"));
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String text = Files.readString(logs[0].toPath());
        assertTrue(text.contains("snapshot taken"), text);
        assertTrue(text.contains("bad path"), text);
    }

    @Test
    void donutChartSharesTheRingByValue() {
        DonutChart chart = new DonutChart(0.2);
        Map<Paint, Double> values = new LinkedHashMap<>();
        values.put(Color.red, 3.0);
        values.put(Color.blue, 1.0);
        chart.setValues(values);
        chart.setSize(200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();

        int red = 0, blue = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                if (rgb == 0xff0000) red++;
                if (rgb == 0x0000ff) blue++;
            }
        }
        assertTrue(blue > 0);
        assertEquals(3.0, (double) red / blue, 0.15);
    }

    @Test
    void cachedFileListTellsItsListenersWhenTheListChanges() {
        List<String> contents = new ArrayList<>(List.of("alpha.m"));
        var files = new AbstractSearchProvider<String>() {
            public Collection<String> create() {
                return new ArrayList<>(contents);
            }

            public int getSize() {
                return contents.size();
            }

            public void dispose() {
            }

            void fileAdded(String name) {
                contents.add(name);
                broadcastUpdated();
            }
        };
        CachingSearchProviderWrapper<String> cache = new CachingSearchProviderWrapper<>(files);
        List<Collection<String>> seen = new ArrayList<>();
        cache.addListener(() -> seen.add(cache.create()));
        assertEquals(List.of("alpha.m"), cache.create());

        files.fileAdded("beta.m");
        assertEquals(List.of(List.of("alpha.m", "beta.m")), seen);
    }
}
