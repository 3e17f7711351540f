// Stand-in for the Paper API (org.bukkit.configuration.file.YamlConfiguration): SnakeYAML reads and
// writes the file. Comments in a file are not kept when it is saved.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            // Unlike Bukkit, read errors are not logged.
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Malformed YAML escapes as an exception; Bukkit logs it and returns an empty
        // configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> values) {
            ConfigurationSection loaded = section(values);
            loaded.getKeys(false).forEach(key -> configuration.set(key, loaded.get(key)));
        }
        return configuration;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), map.isEmpty() ? "" : new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }
}
