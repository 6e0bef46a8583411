package com.dalnevel.neologin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server with the mod jar in a folder of its own, as a server owner would, feeds
 * its console and returns everything it printed.
 */
final class StandInServer {
    // Nothing listens here: the update check fails at once and asks no one outside this machine.
    static final String NO_UPDATE_API = "http://127.0.0.1:1";

    static String run(Path dir, String... lines) throws Exception {
        return run(NO_UPDATE_API, dir, lines);
    }

    static String run(String updateApi, Path dir, String... lines) throws Exception {
        String java = ProcessHandle.current().info().command().orElse("java");
        Process process = new ProcessBuilder(java, "-Dneologin.updateApi=" + updateApi,
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) console.write(line + "\n");
            console.write("stop\n");
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return output;
    }

    /** Each expected text appears in the output after the one before it. */
    static void assertInOrder(String output, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = output.indexOf(text, from);
            if (at < 0) fail("Missing after position " + from + ": " + text + "\n--- output ---\n" + output);
            from = at + text.length();
        }
    }
}
