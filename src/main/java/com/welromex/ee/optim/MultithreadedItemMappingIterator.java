package com.welromex.ee.optim;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import net.sf.saxon.expr.ItemMappingFunction;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * This class implements a mapping of every item in a base sequence using a supplied mapping
 * function. It "looks ahead" so as to use more than one thread in parallel to process items
 * in the base sequence.
 */
public class MultithreadedItemMappingIterator<F extends Item, T extends Item>
        extends ItemMappingIterator<F, T> {

    private ExecutorService service;
    private BlockingQueue<Future<T>> resultQueue = new LinkedBlockingQueue<Future<T>>();


    /**
     * Create a mapping iterator that processes items on several threads.
     *
     * @param base   the input sequence to be mapped
     * @param action the action to be applied to each item in the base
     */

    public MultithreadedItemMappingIterator(SequenceIterator base, ItemMappingFunction<F, T> action)
            throws XPathException {
        super(base, action);
        // One pool thread per available processor, with at least one.
        int maxThreads = Runtime.getRuntime().availableProcessors();
        maxThreads = maxThreads > 0 ? maxThreads : 1;
        service = Executors.newFixedThreadPool(maxThreads);
        // Set the iterator off by starting threads to process enough input items to fill the queue
        int n = 0;
        // maxThreads - 1 items are submitted here, and each call to next() submits one more before
        // waiting. So with 4 processors, 3 tasks start now and the 4th starts on the first call to
        // next().
        while (++n < maxThreads) {
            F item = (F) base.next();
            if (item == null) {
                // A base shorter than the look-ahead just submits fewer tasks.
                return;
            } else {
                mapOneItem(item);
            }
        }
    }

    public T next() throws XPathException {
        while (true) {
            // Release a thread to calculate the next result
            F nextIn = (F) getBaseIterator().next();
            if (nextIn != null) {
                mapOneItem(nextIn);
            }
            // Await the result of the next available task
            try {
                // Results are taken in submission order, so the output order matches the input
                // order.
                // An empty queue means the base is exhausted and every result has been returned.
                Future<T> future = resultQueue.poll();
                if (future == null) {
                    service.shutdown();
                    return null;
                } else {
                    // This blocks until the task for this item has finished. A null result is an
                    // item that the function dropped, so the loop moves on to the next one.
                    T result = future.get();
                    if (result != null) {
                        return result;
                    }
                }
            } catch (InterruptedException e) {
                throw new XPathException(e);
            } catch (ExecutionException e) {
                // An XPathException raised by the mapping function is rethrown as it is; any other
                // failure is wrapped.
                if (e.getCause() instanceof XPathException) {
                    throw (XPathException)e.getCause();
                } else {
                    throw new XPathException(e);
                }
            }
        }

    }

    public void close() {
        super.close();
        // The pool takes no new tasks after this, and its threads end once the tasks already
        // submitted have finished.
        service.shutdown();
    }

    private void mapOneItem(F in) throws XPathException {
        // The mapping function runs on pool threads, so several items may be mapped at the same
        // time.
        Future<T> future = service.submit(new CallableAction<F, T>(this.getMappingFunction(), in));
        resultQueue.add(future);

    }

    private static class CallableAction<F extends Item, T extends Item> implements Callable<T> {

        private ItemMappingFunction<F, T> action;
        private F input;

        public CallableAction(ItemMappingFunction<F, T> action, F input) {
            this.action = action;
            this.input = input;
        }

        public T call() throws XPathException {
            return action.mapItem(input);
        }
    }
}
