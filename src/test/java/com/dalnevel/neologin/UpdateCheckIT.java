/*
 * Runs a local HTTP server that answers like the Modrinth versions endpoint and points the mod at
 * it through StandInServer.run's address argument. It checks that a newer version is logged, an
 * equal one is not, an unreachable address gives a single warning, and checkUpdates = false sends
 * no request.
 */
package com.dalnevel.neologin;

import static com.dalnevel.neologin.StandInServer.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckIT {
    @Test
    void reportsOnlyANewerVersionAndAsksNothingWhenDisabled(@TempDir Path dir) throws Exception {
        // The version that the build wrote into the mod jar, which the server runs.
        String current = new JarFile(UpdateChecker.class.getProtectionDomain().getCodeSource().getLocation().getPath())
                .getManifest().getMainAttributes().getValue("Implementation-Version");
        // An array so the handler lambda sees the newest version set later.
        String[] newest = {"99.0.0"};
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer modrinth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        modrinth.createContext("/v2/project/neologin/version", exchange -> {
            requests.incrementAndGet();
            // Newest first, because UpdateChecker reads only the first entry; the older 0.1.0
            // after it must not matter.
            byte[] body = ("[{\"version_number\":\"" + newest[0] + "\"},{\"version_number\":\"0.1.0\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        modrinth.start();
        try {
            // Nothing answers at the default address of the tests: one warning, and the server goes on.
            String out = StandInServer.run(dir, "join alice", "alice: /reg a a");
            assertEquals(1, PlayerIT.count(out, "[NeoLogin] Update check failed"));
            assertInOrder(out, "You have registered successfully!");
            String api = "http://127.0.0.1:" + modrinth.getAddress().getPort();
            assertInOrder(StandInServer.run(api, dir), "[NeoLogin] A new version is available: 99.0.0 (current: " + current + ")");
            // Equal to the running version, so compareTo gives 0 and nothing is logged.
            newest[0] = current;
            assertFalse(StandInServer.run(api, dir).contains("new version"));
            // One request for each run with the local address; the first run used the unreachable
            // default.
            assertEquals(2, requests.get());
            Path config = dir.resolve("config/neologin-common.toml");
            // The earlier runs wrote the default config, so the key exists to be switched off. The
            // count staying at 2 shows that no request was sent.
            Files.writeString(config, Files.readString(config).replace("checkUpdates = true", "checkUpdates = false"));
            StandInServer.run(api, dir);
            assertEquals(2, requests.get());
        } finally {
            modrinth.stop(0);
        }
    }
}
