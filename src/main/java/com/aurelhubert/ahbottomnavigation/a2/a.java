package com.aurelhubert.ahbottomnavigation.a2;

import com.birbit.android.jobqueue.e_2;
import com.birbit.android.jobqueue.i;
import com.birbit.android.jobqueue.l;

import java.util.Set;

/**
 * Wraps aYN and caches its count() in aYO, where null means the count is unknown.
 */
public class a implements l {
    private Integer aYO;
    private l aYN;

    public a(l delegate) {
        this.aYN = delegate;
    }

    @Override
    public boolean d(i jobHolder) {
        // Every call that may change contents drops the cached count first, so the next count()
        // asks aYN again.
        ak();
        return aYN.d(jobHolder);
    }

    private void ak() {
        this.aYO = null;
    }

    @Override
    public boolean e(i jobHolder) {
        ak();
        return aYN.e(jobHolder);
    }

    @Override
    public void a(i oldJob, i newJob) {
        ak();
        aYN.a(oldJob, newJob);
    }

    @Override
    public void f(i jobHolder) {
        ak();
        aYN.f(jobHolder);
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
    public int a(e_2 constraint) {
        // Answers 0 without calling aYN while the cache says empty.
        if (isEmpty()) {
            return 0;
        }
        return aYN.a(constraint);
    }

    @Override
    public i b(e_2 constraint) {
        if (isEmpty()) {
            return null;
        }
        final i job = aYN.b( constraint);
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
    public Long c(e_2 constraint) {
        return aYN.c(constraint);
    }

    @Override
    public void clear() {
        ak();
        aYN.clear();
    }

    @Override
    public  Set<i> d(e_2 constraint) {
        return aYN.d(constraint);
    }

    @Override
    public void g(i jobHolder) {
        ak();
        aYN.g(jobHolder);
    }

    @Override
    public i cU(String id) {
        return aYN.cU(id);
    }
}
