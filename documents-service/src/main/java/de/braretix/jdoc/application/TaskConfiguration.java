/*
 * Defines two bounded thread pools and turns on Spring scheduling, all of which is skipped when
 * the "test" profile is active.
 */
package de.braretix.jdoc.application;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * CONFIGURATION FOR THREADS AND TASKS
 */
@Profile("!test")
@Configuration
@EnableScheduling
@ParametersAreNonnullByDefault
public class TaskConfiguration {

    @Nonnull
    @Bean("conversionExecutor")
    public ThreadPoolExecutor conversionExecutor(final JustDocumentsEnvironment env) {
        // With a core size of 0, only one worker starts until the queue of 10 is full. For
        // example, with maxConcurrent set to 2, task 1 runs, tasks 2 to 11 wait, task 12 starts a
        // second thread, and task 13 is rejected. A keep-alive of 0 ends extra threads as soon as
        // they are idle.
        return new ThreadPoolExecutor(0,
                env.getConverterMaxConcurrent(),
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(10));
    }

    @Nonnull
    @Bean("genericTaskExecutor")
    public ThreadPoolExecutor genericTaskExecutor() {
        // Follows the same rule as the conversion pool, with up to 10 threads, 50 queued tasks,
        // and idle extra threads ending after 10 seconds.
        return new ThreadPoolExecutor(0,
                10,
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(50));
    }
}
