/*
 * Puts a count cache in front of another JobQueue and forwards every operation to it. Calls that
 * may add or drop jobs clear the cache before they forward. count() refills the cache lazily from
 * delegate, and nextJobAndIncRunCount keeps it current by decrementing it. While the cache holds a
 * known 0, countReadyJobs and nextJobAndIncRunCount answer without touching delegate.
 */
package com.birbit.android.jobqueue;

import java.util.Set;

/**
 * Wraps delegate and caches its count() in cachedCount, where null means the count is unknown.
 */
public class CachedJobQueue implements JobQueue {
    /**
     * Boxed so that null can mean unknown, which is kept apart from a real 0.
     */
    private Integer cachedCount;
    private JobQueue delegate;

    public CachedJobQueue(JobQueue delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean insert(JobHolder jobHolder) {
        // Every call that may change contents drops the cached count first, so the next count()
        // asks delegate again.
        invalidateCache();
        return delegate.insert(jobHolder);
    }

    private void invalidateCache() {
        this.cachedCount = null;
    }

    @Override
    public boolean insertOrReplace(JobHolder jobHolder) {
        invalidateCache();
        return delegate.insertOrReplace(jobHolder);
    }

    @Override
    public void substitute(JobHolder oldJob, JobHolder newJob) {
        invalidateCache();
        delegate.substitute(oldJob, newJob);
    }

    @Override
    public void remove(JobHolder jobHolder) {
        invalidateCache();
        delegate.remove(jobHolder);
    }

    @Override
    public int count() {
        if (cachedCount == null) {
            // Only the first count() after an invalidation reaches delegate. For example, after
            // insert, count() gets 3 from delegate, and the next count() returns 3 from the cache.
            cachedCount = delegate.count();
        }
        return cachedCount;
    }

    /**
     * True only when a cached count of 0 is known; an unknown count is never treated as empty.
     */
    private boolean isEmpty() {
        return cachedCount != null && cachedCount == 0;
    }

    @Override
    public int countReadyJobs(Constraint constraint) {
        // Answers 0 without calling delegate while the cache says empty.
        if (isEmpty()) {
            return 0;
        }
        return delegate.countReadyJobs(constraint);
    }

    @Override
    public JobHolder nextJobAndIncRunCount(Constraint constraint) {
        if (isEmpty()) {
            // A known empty queue has no job to hand out, so null is returned without calling
            // delegate.
            return null;
        }
        final JobHolder job = delegate.nextJobAndIncRunCount( constraint);
        // A returned job means one fewer entry, so the cached count is decremented instead of
        // being recomputed.
        if (job != null && cachedCount != null) {
            cachedCount--;
        }
        return job;
    }

    /**
     * Read-only lookups leave the cached count untouched.
     */
    @Override
    public Long getNextJobDelayUntilNs(Constraint constraint) {
        return delegate.getNextJobDelayUntilNs(constraint);
    }

    @Override
    public void clear() {
        // The cache is cleared rather than set to 0, so the next count() confirms the size with
        // delegate.
        invalidateCache();
        delegate.clear();
    }

    @Override
    public  Set<JobHolder> findJobs(Constraint constraint) {
        return delegate.findJobs(constraint);
    }

    @Override
    public void onJobCancelled(JobHolder jobHolder) {
        // A cancelled job may leave the queue, so the cached count is dropped.
        invalidateCache();
        delegate.onJobCancelled(jobHolder);
    }

    @Override
    public JobHolder findJobById(String id) {
        return delegate.findJobById(id);
    }
}
