/*
 * Abstract client base whose d() narrows the inherited value to e_2, while the nested builder
 * constructs that e_2 from a c_2 factory before the parent constructor runs. i() reads a c_2 back
 * out of the e_2 through b().
 */
package com.google.api.client.googleapis.d.d;

import e.d.b.a.a.r;
import e.d.b.a.a.w;
import e.d.b.a.b.c_2;
import e.d.b.a.b.e_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Supplier;

public abstract class a extends com.google.api.client.googleapis.d.a {
    protected a(a.a_2 builder) {
        super(builder);
    }

    public final c_2 i() {
        return d().b();
    }

    @Override
    public e_2 d() {
        return (e_2) super.d();
    }

    public static abstract class a_2 extends com.google.api.client.googleapis.d.a.a_2 {
        protected a_2(w transport, c_2 factory, String url, String path, r initializer, boolean wrapData) {
            // The parser has to be built before the super call, so it is created inline
            super(transport, url, path, ((Supplier<e_2>) () -> {
                e_2.a parserBuilder = new e_2.a(factory);
                // With wrapData the e_2 builder's b receives the two-element list data, error;
                // otherwise it receives an empty set.
                parserBuilder.b(wrapData ? Arrays.asList(new String[]{"data", "error"}) : Collections.emptySet());
                return parserBuilder.a();
            }).get(), initializer);
        }

        /**
         * e is a new name that forwards to the parent's a. Like the c and d overrides, it returns
         * this as a.a_2 so chained calls keep the builder type.
         */
        public a.a_2 e(String value) {
            super.a(value);
            return this;
        }

        @Override
        public a.a_2 c(String value) {
            super.c(value);
            return this;
        }

        @Override
        public a.a_2 d(String value) {
            super.d(value);
            return this;
        }
    }
}
