// Stand-in for google-http-client's com.google.api.client.http.javanet.NetHttpTransport (obfuscated
// e.d.b.a.a.e0.e_2, as PurchaseVerifyTask writes it). The Google APIs cannot be reached from here, so this
// transport hands requests for the Play Developer API to its stand-in service (PlayDeveloperService) and
// fails every other request as an unreachable host.
package e.d.b.a.a.e0;

import e.d.b.a.a.HttpRequest;
import e.d.b.a.a.s;
import e.d.b.a.a.w;
import e.d.b.b.a.a.PlayDeveloperService;

import java.io.IOException;
import java.net.UnknownHostException;

public class e_2 extends w {

    public e_2() {
    }

    @Override
    public s execute(HttpRequest request) throws IOException {
        if (request.getUrl().startsWith(PlayDeveloperService.ROOT_URL)) {
            return PlayDeveloperService.handle(request);
        }
        throw new UnknownHostException(request.getUrl());
    }
}
