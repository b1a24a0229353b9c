// Makes XMPP accounts on the local Prosody that stubs/services.sh runs, with its own prosodyctl.
package server;

import java.io.File;

final class Prosody {

    static final String DOMAIN = "node0.chat.example";

    private final File services;

    Prosody(File services) {
        this.services = services;
    }

    void register(String user, String password) throws Exception {
        File config = new File(services.getAbsoluteFile().getParentFile().getParentFile(), "stubs/prosody/prosody.cfg.lua");
        ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, DOMAIN, password);
        pb.environment().put("PROSODY_RUN", new File(services, "prosody").getAbsolutePath());
        pb.redirectErrorStream(true);
        Process process = pb.start();
        String output = new String(ReplacementServer.readAll(process.getInputStream()));
        if (process.waitFor() != 0) {
            throw new IllegalStateException("prosodyctl register failed: " + output);
        }
    }
}
