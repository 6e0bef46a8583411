// Stand-in for NeoForge's FMLPaths: the server folder's config/ (the working directory is the server folder).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
