/*
 * Abstract request base bound to the a client. The constructor wraps a non-null body in an f0.a
 * content built from the client's i() value and keeps the raw body in n. k builds its result from
 * that same i() value and the response.
 */
package com.google.api.client.googleapis.d.d;

import e.d.b.a.a.s;

import java.util.function.Supplier;

public abstract class b<T> extends com.google.api.client.googleapis.d.b<T> {
    private final Object n;

    protected b(com.google.api.client.googleapis.d.d.a client, String method, String path, Object body, Class<T> type) {
        // The content has to be built before the super call, so it is created inline
        super(client, method, path, ((Supplier<e.d.b.a.a.f0.a>) () -> {
            if (body == null) {
                return null;
            }
            e.d.b.a.a.f0.a content = new e.d.b.a.a.f0.a(client.i(), body);
            // The content gets "data" through h only when the client's d().c() collection is
            // non-empty, and null otherwise. A null body skips all of this, so the request has no
            // content.
            content.h(!client.d().c().isEmpty() ? "data" : null);
            return content;
        }).get(), type);
        this.n = body;
    }

    @Override
    public com.google.api.client.googleapis.d.d.a j() {
        return (com.google.api.client.googleapis.d.d.a) super.j();
    }

    @Override
    protected com.google.api.client.googleapis.b.b k(s response) {
        return com.google.api.client.googleapis.b.b.b(j().i(), response);
    }

    @Override
    public b<T> d(String name, Object value) {
        return (b) super.d(name, value);
    }
}
