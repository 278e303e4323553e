/*
 * Starts the stand-ins for the MEDDI partner API (HTTPS) and the CGM server's G2 endpoint
 * (HTTP), with their data from stubs/. Arguments: MEDDI's port, G2's port, MEDDI's partner API key.
 */
package stubs;

import java.nio.file.Path;

public class StubServers {

    public static void main(String[] args) throws Exception {
        new MeddiStub(Integer.parseInt(args[0]), args[2], Path.of("stubs/meddi-data.json"), Path.of("stubs/meddi.p12"), "changeit");
        new CgmStub(Integer.parseInt(args[1]), Path.of("stubs/cgm-data.json"));
        System.out.printf("MEDDI stand-in on https://localhost:%s, G2 stand-in on http://localhost:%s%n", args[0], args[1]);
    }
}
