/*
 * A blocking queue that holds a fixed number of entries by dropping the oldest from the head
 * before inserting, so the newest survive. add goes through offer, and addAll clears room for a
 * whole batch or rejects it.
 */
package com.garrobex.ddt.queue;

import android.support.annotation.IntRange;

import com.garrobex.ddt.telemetry.Logger;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

public class BoundedFifoQueue<E> extends LinkedBlockingQueue<E> {
    private final static String LOG_TAG = "apiDDT";

    /**
     * The no-argument LinkedBlockingQueue constructor is effectively unbounded, so only this field
     * limits size.
     */
    private int capacity = 100;

    public BoundedFifoQueue(@IntRange(from = 1) int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        return offer(e);
    }

    @Override
    public boolean offer(E e) {
        // Drop the oldest entries to make room for the new one.
        if(!this.isEmpty() && this.size() >= capacity) {
            while(this.size() >= capacity) {
                Logger.debug(LOG_TAG, "Removing head of fifo queue");
                this.remove();
            }
        }
        return super.offer(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        int coll_size = collection.size();
        // A batch as large as capacity is rejected whole, and nothing is removed.
        if(coll_size >= this.capacity) {
            Logger.info(LOG_TAG, "collection size exceeds capacity");
            return false;
        }
        if(!this.isEmpty()){
            // For example, with capacity 5, size 4 and a batch of 2, two heads are removed, giving
            // 2 plus 2 = 4 entries.
            while(this.size() + coll_size >= capacity) {
                Logger.debug(LOG_TAG, "Removing head of fifo queue");
                this.remove();
            }
        }
        return super.addAll(collection);
    }

    public int getCapacity() {
        return this.capacity;
    }
}
