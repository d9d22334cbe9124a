package com.garrobex.assistantapp.helpers;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides a blocking queue which, when full, automatically removes the oldest element.
 */
public class OverwritingQueue<E> extends LinkedBlockingQueue<E> {
    public OverwritingQueue() {
        super();
    }

    public OverwritingQueue(int limit) {
        super(limit);
    }

    public OverwritingQueue(Collection<? extends E> elements) {
        super(elements);
    }

    /**
     * Inserts the specified element at the tail of this queue, first removing
     * the head of the queue if it is full.
     *
     * @return {@code true} if successful, or {@code false} if
     * the element is null or could not be inserted
     */
    @Override
    public boolean offer(final E e) {
        try {
            if (remainingCapacity() == 0) {
                // Delete oldest
                take();
            }
        } catch (Throwable t) {
            // Ignore
        }
        if (e != null) {
            return super.offer(e);
        }
        return false;
    }
}
