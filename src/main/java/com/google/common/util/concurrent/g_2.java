package com.google.common.util.concurrent;

import com.google.common.collect.ImmutableList;

/**
 * Any kind other than 0 takes the Futures branch, so c and d must then hold an
 * InCompletionOrderState and an ImmutableList, or the casts throw ClassCastException.
 */
public final class g_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object d;
    public final int b;

    public g_2(int position, int kind, Object owner, Object future) {
        this.a = kind;
        this.c = owner;
        this.d = future;
        this.b = position;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AggregateFuture.b((AggregateFuture) this.c, (ListenableFuture) this.d, this.b);
                return;
            default:
                Futures.a((Futures.InCompletionOrderState) this.c, (ImmutableList) this.d, this.b);
                return;
        }
    }
}
