// Stands in for Fabric Loader's FabricLoader: the game folder that the host (GameLauncher) or a
// test hands in with setGameDir, else the current folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /**
     * Fabric Loader's API has no such setter.
     */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }
}
