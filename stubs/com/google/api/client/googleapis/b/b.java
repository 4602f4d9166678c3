// Stand-in for google-api-client's com.google.api.client.googleapis.json.GoogleJsonResponseException
// (obfuscated googleapis.b.b, as the decompiled googleapis/d/d/b.java writes it): the error answer of a
// Google API, read from its {"error": {"code", "message"}} body; b(c_2, s) = from(JsonFactory, HttpResponse).
package com.google.api.client.googleapis.b;

import e.d.b.a.a.s;
import e.d.b.a.b.c_2;

import java.io.IOException;
import java.util.Collections;

public class b extends IOException {
    private final int statusCode;

    private b(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public static b b(c_2 jsonFactory, s response) {
        String message = response.getStatusCode() + " " + response.getStatusMessage();
        try {
            Details details = jsonFactory.fromString(response.parseAsString(), Details.class, Collections.singleton("error"));
            if (details.message != null) {
                message += "\n" + details.message;
            }
        } catch (IOException ex) {
            // an answer without an error body keeps the status line alone
        }
        return new b(response.getStatusCode(), message);
    }

    public int getStatusCode() {
        return statusCode;
    }

    private static class Details {
        private Integer code;
        private String message;
    }
}
