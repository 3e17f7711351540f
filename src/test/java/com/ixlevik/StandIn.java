/*
 * Sets up and runs a test server. The constructor copies both plugin jars and the given files into
 * a fresh temporary folder, optionally builds a probe jar, and only then starts a Console on that
 * folder, so plugins find their files when they enable. Every printed line is appended to one
 * shared list, and run returns the part added while its lines ran. Tests use try-with-resources so
 * that close stops the server.
 */
package com.ixlevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.Console;

/**
 * Starts the stand-in server in a new folder with both plugin jars (and, when asked, the probe
 * plugin of this test source tree) and drives it with console lines.
 */
public final class StandIn implements AutoCloseable {
    /**
     * Resolved from the working directory's parent, so the tests expect to run one level below the
     * folder holding target; the plugin jars sit next to test-classes.
     */
    private static final Path TEST_CLASSES = Path.of(System.getProperty("user.dir"), "..", "target", "test-classes");

    public final Path folder;
    /**
     * Synchronized so that lines added by the console callback and the reads in run do not race.
     */
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Console console;

    /**
     * files: path under the server folder to its text, written before the start.
     */
    public StandIn(Map<String, String> files, boolean withProbe) {
        try {
            folder = Files.createTempDirectory("standin");
            Path plugins = Files.createDirectories(folder.resolve("plugins"));
            for (String jar : List.of("LuxLifeSteal.jar", "NoxKit.jar")) {
                Files.copy(TEST_CLASSES.resolveSibling(jar), plugins.resolve(jar));
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                Path target = folder.resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.writeString(target, file.getValue());
            }
            if (withProbe) {
                writeProbeJar(plugins.resolve("Probe.jar"));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        console = new Console(folder.toFile(), output::add);
    }

    public StandIn(Map<String, String> files) {
        this(files, false);
    }

    /**
     * Runs the lines and returns what the server printed meanwhile.
     */
    public List<String> run(String... lines) {
        // Remembering the size skips everything printed before this call; the copy keeps later
        // output out of the returned list.
        int start = output.size();
        for (String line : lines) {
            console.run(line);
        }
        return new ArrayList<>(output.subList(start, output.size()));
    }

    public List<String> output() {
        return new ArrayList<>(output);
    }

    public String file(String path) {
        try {
            return Files.readString(folder.resolve(path));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public Plugin plugin(String name) {
        return Bukkit.getPluginManager().getPlugin(name);
    }

    /**
     * The offline-mode UUID the stand-in gives a player of that name.
     */
    public static String uuid(String name) {
        // A version 3 UUID from the MD5 hash of OfflinePlayer: and the name, so tests can compute
        // the keys the files use.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static void assertSaw(List<String> lines, String expected) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), () -> "no line with \"" + expected + "\" in " + lines);
    }

    @Override
    public void close() {
        console.stop();
    }

    private static void writeProbeJar(Path jar) throws IOException {
        // Writes plugin.yml first, naming probe.ProbePlugin as main and declaring a dependency on
        // NoxKit, then copies each entry of test-classes/probe into the probe package of the jar.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> classes = Files.list(TEST_CLASSES.resolve("probe"))) {
            out.putNextEntry(new ZipEntry("plugin.yml"));
            out.write("name: Probe\nversion: 1.0.0\nmain: probe.ProbePlugin\ndepend: [NoxKit]\n".getBytes());
            for (Path file : classes.toList()) {
                out.putNextEntry(new ZipEntry("probe/" + file.getFileName()));
                out.write(Files.readAllBytes(file));
            }
        }
    }
}
