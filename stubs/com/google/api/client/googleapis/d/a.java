// Stand-in for google-api-client's com.google.api.client.googleapis.services.AbstractGoogleClient and its
// Builder (obfuscated googleapis.d.a / d.a.a_2, as the decompiled googleapis/d/d/a.java writes them); the
// superclass of that file's AbstractGoogleJsonClient. d() = getObjectParser; Builder a(String) =
// setApplicationName, c(String) = setRootUrl, d(String) = setServicePath.
package com.google.api.client.googleapis.d;

import e.d.b.a.a.r;
import e.d.b.a.a.w;
import e.d.b.a.b.ObjectParser;

public abstract class a {
    final w transport;
    final r initializer;
    final String rootUrl;
    final String servicePath;
    final String applicationName;
    private final ObjectParser objectParser;

    protected a(a_2 builder) {
        this.transport = builder.transport;
        this.initializer = builder.initializer;
        // Root URL and service path are kept as given, unlike google-api-client, which adds a
        // missing trailing slash to each and strips a leading slash from the path.
        this.rootUrl = builder.rootUrl;
        this.servicePath = builder.servicePath;
        this.applicationName = builder.applicationName;
        this.objectParser = builder.objectParser;
    }

    public ObjectParser d() {
        return objectParser;
    }

    public static abstract class a_2 {
        private final w transport;
        private final r initializer;
        private final ObjectParser objectParser;
        private String rootUrl;
        private String servicePath;
        private String applicationName;

        protected a_2(w transport, String rootUrl, String servicePath, ObjectParser objectParser, r initializer) {
            this.transport = transport;
            this.rootUrl = rootUrl;
            this.servicePath = servicePath;
            this.objectParser = objectParser;
            this.initializer = initializer;
        }

        public a_2 a(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public a_2 c(String rootUrl) {
            this.rootUrl = rootUrl;
            return this;
        }

        public a_2 d(String servicePath) {
            this.servicePath = servicePath;
            return this;
        }
    }
}
