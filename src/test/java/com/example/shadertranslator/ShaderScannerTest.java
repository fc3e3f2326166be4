/*
 * Tests ShaderScanner.scan against zip packs built in a fresh temporary game folder, which is
 * handed to the stub FabricLoader before each test. Helpers write zips from name-to-text maps and
 * read entries back as UTF-8. Each test fills shaderpacks, runs scan, then inspects the _zh_CN zip
 * and the lang copy under translated-shaders. Cases cover broken and lang-less packs, an existing
 * zh_CN entry, line rules, and a missing folder.
 */
package com.example.shadertranslator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderScannerTest {
    /**
     * Source and target lang entry paths, also used by ModMainTest.
     */
    static final String EN = "shaders/lang/en_US.lang";
    static final String ZH = "shaders/lang/zh_CN.lang";

    @TempDir
    Path gameDir;

    /**
     * Without this, scan would resolve shaderpacks against the current folder instead of this
     * test's TempDir.
     */
    @BeforeEach
    void handGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    /**
     * Creates the parent folders, then stores each map pair as one UTF-8 entry; Map.of gives no
     * fixed entry order.
     */
    static void writeZip(Path zip, Map<String, String> entries) throws IOException {
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
    }

    /**
     * Keeps the zip's stored entry order, so callers can check order as well as membership.
     */
    static List<String> entryNames(Path zip) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            return Collections.list(z.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    static String read(Path zip, String name) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            return new String(z.getInputStream(z.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds a one-entry pack P.zip, scans it, and splits the translated lang into lines, so
     * checks ignore the line separator.
     */
    private List<String> translate(String lang) throws IOException {
        writeZip(gameDir.resolve("shaderpacks/P.zip"), Map.of(EN, lang));
        ShaderScanner.scan();
        return read(gameDir.resolve("shaderpacks/P_zh_CN.zip"), ZH).lines().collect(Collectors.toList());
    }

    @Test
    void scanTranslatesEachPackAndSkipsTheRest() throws IOException {
        Path packs = gameDir.resolve("shaderpacks");
        writeZip(packs.resolve("Pack.zip"), Map.of(EN, "option.A=Fog\n", "shaders/world0/b.fsh", "void main() {}"));
        writeZip(packs.resolve("NoLang.zip"), Map.of("shaders/world0/b.fsh", "x"));
        // A text file with a zip name is still expected in scan's result but must produce no
        // output.
        Files.writeString(packs.resolve("Broken.zip"), "not a zip");

        List<String> found = ShaderScanner.scan().stream().map(File::getName).sorted().collect(Collectors.toList());

        assertEquals(List.of("Broken.zip", "NoLang.zip", "Pack.zip"), found);
        Path out = packs.resolve("Pack_zh_CN.zip");
        // Unsorted: the shader entry is expected first, then zh_CN, with no en_US entry copied.
        assertEquals(List.of("shaders/world0/b.fsh", ZH), entryNames(out));
        assertEquals("void main() {}", read(out, "shaders/world0/b.fsh"));
        // Normalised because the written lang may use the platform line separator.
        assertEquals("option.A=雾\n", read(out, ZH).replace(System.lineSeparator(), "\n"));
        assertEquals(read(out, ZH), Files.readString(gameDir.resolve("translated-shaders/Pack_zh_CN.lang")));
        assertFalse(Files.exists(packs.resolve("NoLang_zh_CN.zip")));
        assertFalse(Files.exists(gameDir.resolve("translated-shaders/NoLang_zh_CN.lang")));
    }

    @Test
    void packWithZhCnGetsItReplacedOnce() throws IOException {
        Path packs = gameDir.resolve("shaderpacks");
        // A pack that already ships zh_CN must end up with one zh_CN entry holding the new text.
        writeZip(packs.resolve("Both.zip"), Map.of(EN, "option.A=Fog\n", ZH, "option.A=old\n", "shaders/world0/b.fsh", "x"));

        ShaderScanner.scan();

        Path out = packs.resolve("Both_zh_CN.zip");
        // Sorting means only the set and count are checked: exactly two entries, so no duplicate
        // zh_CN.
        assertEquals(List.of(ZH, "shaders/world0/b.fsh"), entryNames(out).stream().sorted().collect(Collectors.toList()));
        assertEquals("option.A=雾", read(out, ZH).trim());
        assertTrue(Files.exists(gameDir.resolve("translated-shaders/Both_zh_CN.lang")));
    }

    @Test
    void translationRules() throws IOException {
        // Comments, blanks and lines without '=' must pass through unchanged, even when they
        // contain Fog.
        List<String> kept = List.of("# comment=Fog", "", "no equals Fog");
        List<String> lang = new ArrayList<>(kept);
        // Expected: only the value side is translated, across a second '='; § colour codes are
        // dropped; Very High maps as one phrase.
        lang.add("option.S=Fog=High");
        lang.add("option.F=§aFog§r");
        lang.add("option.V=Very High");
        // Trailing numbers must survive and order must hold: value.7=Fog 7 is expected at index
        // 13.
        for (int i = 0; i < 120; i++) {
            lang.add("value." + i + "=Fog " + i);
        }

        List<String> out = translate(String.join("\n", lang));

        assertEquals(kept, out.subList(0, 3));
        assertArrayEquals(new String[] {"option.S=雾=高", "option.F=雾", "option.V=极高"}, out.subList(3, 6).toArray());
        for (int i = 0; i < 120; i++) {
            assertEquals("value." + i + "=雾 " + i, out.get(6 + i));
        }
    }

    @Test
    void missingScanFolderGivesEmptyList() {
        assertTrue(ShaderScanner.scan().isEmpty());
    }
}
