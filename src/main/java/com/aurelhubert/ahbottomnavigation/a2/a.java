package com.aurelhubert.ahbottomnavigation.a2;

import com.birbit.android.jobqueue.Constraint;
import com.birbit.android.jobqueue.JobHolder;
import com.birbit.android.jobqueue.JobQueue;

import java.util.Set;

/**
 * Wraps aYN and caches its count() in aYO, where null means the count is unknown.
 */
public class a implements JobQueue {
    private Integer aYO;
    private JobQueue aYN;

    public a(JobQueue delegate) {
        this.aYN = delegate;
    }

    @Override
    public boolean insert(JobHolder jobHolder) {
        // Every call that may change contents drops the cached count first, so the next count()
        // asks aYN again.
        ak();
        return aYN.insert(jobHolder);
    }

    private void ak() {
        this.aYO = null;
    }

    @Override
    public boolean insertOrReplace(JobHolder jobHolder) {
        ak();
        return aYN.insertOrReplace(jobHolder);
    }

    @Override
    public void substitute(JobHolder oldJob, JobHolder newJob) {
        ak();
        aYN.substitute(oldJob, newJob);
    }

    @Override
    public void remove(JobHolder jobHolder) {
        ak();
        aYN.remove(jobHolder);
    }

    @Override
    public int count() {
        if (aYO == null) {
            aYO = aYN.count();
        }
        return aYO;
    }

    /**
     * True only when a cached count of 0 is known; an unknown count is never treated as empty.
     */
    private boolean isEmpty() {
        return aYO != null && aYO == 0;
    }

    @Override
    public int countReadyJobs(Constraint constraint) {
        // Answers 0 without calling aYN while the cache says empty.
        if (isEmpty()) {
            return 0;
        }
        return aYN.countReadyJobs(constraint);
    }

    @Override
    public JobHolder nextJobAndIncRunCount(Constraint constraint) {
        if (isEmpty()) {
            return null;
        }
        final JobHolder job = aYN.nextJobAndIncRunCount( constraint);
        // A returned job means one fewer entry, so the cached count is decremented instead of
        // being recomputed.
        if (job != null && aYO != null) {
            aYO--;
        }
        return job;
    }

    /**
     * Read-only lookups leave the cached count untouched.
     */
    @Override
    public Long getNextJobDelayUntilNs(Constraint constraint) {
        return aYN.getNextJobDelayUntilNs(constraint);
    }

    @Override
    public void clear() {
        ak();
        aYN.clear();
    }

    @Override
    public  Set<JobHolder> findJobs(Constraint constraint) {
        return aYN.findJobs(constraint);
    }

    @Override
    public void onJobCancelled(JobHolder jobHolder) {
        ak();
        aYN.onJobCancelled(jobHolder);
    }

    @Override
    public JobHolder findJobById(String id) {
        return aYN.findJobById(id);
    }
}
