package com.a.a.a.a;

/**
 * Stand-in for the billing helper's result (billing is not rebuilt): a response code, 0 for success.
 */
public class e {
    private final int response;

    public e(int response) {
        this.response = response;
    }

    /** Response code. */
    public int a() {
        return response;
    }

    /** Whether it failed. */
    public boolean d() {
        return response != 0;
    }
}
