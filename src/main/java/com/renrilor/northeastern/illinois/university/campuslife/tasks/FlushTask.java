/*
 * Runs one maintenance pass on a FlushableStore as a Callable: under the store's lock it trims a
 * store whose output is open, and rebuilds it when needsRebuild says so.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import java.io.IOException;
import java.util.concurrent.Callable;

class FlushTask implements Callable
{
    final FlushableStore store;

    FlushTask(FlushableStore store) {
        this.store = store;
    }

    public Void flush() throws IOException
    {
        synchronized (this.store) {
            // Only work on a store that is still open
            if (this.store.output != null) {
                this.store.trim();
                if (this.store.needsRebuild()) {
                    this.store.rebuild();
                    // opCount is cleared only after a rebuild, not after a plain trim.
                    this.store.opCount = 0;
                }
            }
            return null;
        }
    }

    @Override
    public Object call() throws IOException
    {
        return flush();
    }
}
