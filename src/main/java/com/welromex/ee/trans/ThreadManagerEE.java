/*
 * Runs asynchronous tasks on a fixed pool of daemon threads and lets the caller wait for all of
 * them. Every submit through the completion service increments pending. waitForChildThreads takes
 * one completed outcome per pending task, decrementing as it goes, and keeps the first exception
 * seen. Once all tasks are done it rethrows that exception, wrapping any that is not an
 * XPathException.
 */
package com.welromex.ee.trans;

import com.welromex.config.EnterpriseConfiguration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.trans.XPathException;

// Runs asynchronous tasks (result documents) on up to getResultDocumentThreadsLimit() daemon threads.
public class ThreadManagerEE extends XPathContextMajor.ThreadManager {

    private final CompletionService<Outcome<Boolean>> service;
    private final AtomicInteger pending = new AtomicInteger();

    public ThreadManagerEE(Configuration config) {
        // The pool always has at least one thread, even for a zero or negative limit. Daemon
        // threads do not keep the JVM running.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, ((EnterpriseConfiguration) config).getResultDocumentThreadsLimit()), r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        service = new ExecutorCompletionService<Outcome<Boolean>>(pool) {
            @Override
            public Future<Outcome<Boolean>> submit(Callable<Outcome<Boolean>> task) {
                pending.incrementAndGet();
                return super.submit(task);
            }
        };
    }

    public CompletionService<Outcome<Boolean>> getCompletionService() {
        return service;
    }

    // waits for every submitted task, then rethrows the first failure
    public void waitForChildThreads() throws XPathException {
        Exception first = null;
        for (; pending.get() > 0; pending.decrementAndGet()) {
            Exception e;
            try {
                // take blocks until some task finishes, and results arrive in completion order. So
                // the first failure kept is the first task to fail, not the first task submitted.
                e = service.take().get().getException();
            } catch (InterruptedException | ExecutionException x) {
                e = x;
            }
            if (first == null) {
                first = e;
            }
        }
        if (first != null) {
            throw first instanceof XPathException ? (XPathException) first : new XPathException(first);
        }
    }
}
