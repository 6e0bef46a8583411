package com.dalnevel.neologin;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.lang.module.ModuleDescriptor;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;

/**
 * Asks Modrinth, off the server thread, for the mod's newest version and logs it when it is newer
 * than the running one. A failure is logged as one warning.
 */
public class UpdateChecker {
    private static final Logger LOGGER = LogUtils.getLogger();
    // The system property neologin.updateApi replaces the API's address, e.g. with a server on this machine.
    private static final String API = System.getProperty("neologin.updateApi", "https://api.modrinth.com");

    public static void start() {
        new Thread(UpdateChecker::check, "NeoLogin update check").start();
    }

    private static void check() {
        // Set by the build in the jar's manifest, as the loader reads it.
        String current = UpdateChecker.class.getPackage().getImplementationVersion();
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(API + "/v2/project/neologin/version"))
                    .header("User-Agent", "NeoLogin/" + current)
                    .timeout(Duration.ofSeconds(10))
                    .build();
            String body = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                    .send(request, HttpResponse.BodyHandlers.ofString()).body();
            // The versions come newest first.
            String newest = JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonObject().get("version_number").getAsString();
            if (ModuleDescriptor.Version.parse(newest).compareTo(ModuleDescriptor.Version.parse(current)) > 0) {
                LOGGER.info("[NeoLogin] A new version is available: {} (current: {})", newest, current);
            }
        } catch (Exception e) {
            LOGGER.warn("[NeoLogin] Update check failed: {}", e.toString());
        }
    }
}
