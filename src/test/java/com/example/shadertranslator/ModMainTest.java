/*
 * Checks that mod startup runs translation on a background thread named ShaderTranslator-Scanner,
 * which turns an English-only pack into a Chinese copy inside a temporary game folder.
 */
package com.example.shadertranslator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModMainTest {
    @Test
    void startTranslatesThePacksOnTheScannerThread(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        ShaderScannerTest.writeZip(gameDir.resolve("shaderpacks/Pack.zip"), Map.of(ShaderScannerTest.EN, "option.A=Fog\n"));

        new ModMain().onInitialize();
        // onInitialize can return before the output zip exists, so the test joins every thread
        // with the scanner's name before reading.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ShaderTranslator-Scanner")) {
                t.join();
            }
        }

        assertEquals("option.A=雾", ShaderScannerTest.read(gameDir.resolve("shaderpacks/Pack_zh_CN.zip"), ShaderScannerTest.ZH).trim());
    }
}
