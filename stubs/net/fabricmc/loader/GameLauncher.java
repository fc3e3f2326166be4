// Stands in for the game and its loader: hands the game folder (first argument, else the current
// folder) to FabricLoader, creates each "main" entrypoint named in fabric.mod.json and calls its
// onInitialize, then waits for the threads the mods started, as a running game would, and exits.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public class GameLauncher {
    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().setGameDir(Path.of(args.length > 0 ? args[0] : ""));

        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        try (Reader json = new InputStreamReader(
                GameLauncher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only string entries are read; Fabric also allows objects with a "value" key, which
            // would throw here.
            for (JsonElement entrypoint : JsonParser.parseReader(json).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString())
                        .getDeclaredConstructor().newInstance()).onInitialize();
            }
        }

        Set<Thread> modThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        modThreads.removeAll(started);
        for (Thread thread : modThreads) {
            thread.join();
        }
        // The scanner's pool threads never end by themselves, so the game's exit ends them.
        System.exit(0);
    }
}
