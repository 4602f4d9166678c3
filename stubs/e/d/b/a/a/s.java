// Stand-in for google-http-client's com.google.api.client.http.HttpResponse (obfuscated e.d.b.a.a.s, as
// googleapis/d/d/b.java writes it): status and body of one answer.
package e.d.b.a.a;

public class s {
    private final int statusCode;
    private final String statusMessage;
    private final String content;

    public s(int statusCode, String statusMessage, String content) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccessStatusCode() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String parseAsString() {
        return content;
    }
}
