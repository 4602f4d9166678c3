// Stand-in for google-api-client's com.google.api.client.googleapis.services.AbstractGoogleClientRequest
// (obfuscated googleapis.d.b, as the decompiled googleapis/d/d/b.java writes it); the superclass of that
// file's AbstractGoogleJsonClientRequest. j() = getAbstractGoogleClient, k(s) = newExceptionOnError,
// d(String, Object) = set, g() = execute: it expands the path's {name} parameters, lets the client's
// initializer add its headers, sends the request through the client's transport and reads the answer with
// the client's parser, or throws k(answer) when it is an error.
package com.google.api.client.googleapis.d;

import e.d.b.a.a.HttpRequest;
import e.d.b.a.a.s;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class b<T> {
    private final a client;
    private final String requestMethod;
    private final String uriTemplate;
    private final Object content;
    private final Class<T> responseClass;
    private final Map<String, Object> parameters = new HashMap<>();

    protected b(a client, String requestMethod, String uriTemplate, Object content, Class<T> responseClass) {
        this.client = client;
        this.requestMethod = requestMethod;
        this.uriTemplate = uriTemplate;
        this.content = content;
        this.responseClass = responseClass;
    }

    public a j() {
        return client;
    }

    protected IOException k(s response) {
        return new IOException(response.getStatusCode() + " " + response.getStatusMessage());
    }

    public b<T> d(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public T g() throws IOException {
        a client = j();
        String path = uriTemplate;
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            String value = URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8").replace("+", "%20");
            path = path.replace("{" + parameter.getKey() + "}", value);
        }
        HttpRequest request = new HttpRequest(requestMethod, client.rootUrl + client.servicePath + path);
        if (client.applicationName != null) {
            request.setHeader("User-Agent", client.applicationName);
        }
        if (client.initializer != null) {
            client.initializer.initialize(request);
        }
        s response = client.transport.execute(request);
        if (!response.isSuccessStatusCode()) {
            throw k(response);
        }
        return client.d().parseAndClose(response.parseAsString(), responseClass);
    }
}
