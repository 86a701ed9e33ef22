// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File jarFile;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
    }

    /** Called by the server's loader before enabling; the version comes from plugin.yml and is not kept. */
    public final void init(String name, String version, File jarFile, File dataFolder) {
        this.name = name;
        this.jarFile = jarFile;
        this.dataFolder = dataFolder;
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Called by the server: true runs onEnable(), false runs onDisable(). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Copies the jar's config.yml into the data folder unless a config.yml is already there. */
    public void saveDefaultConfig() {
        File configFile = new File(dataFolder, "config.yml");
        if (configFile.exists()) {
            return;
        }
        try (JarFile jar = new JarFile(jarFile)) {
            JarEntry entry = jar.getJarEntry("config.yml");
            if (entry == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found in " + jarFile);
            }
            dataFolder.mkdirs();
            try (InputStream in = jar.getInputStream(entry)) {
                Files.copy(in, configFile.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not save config.yml to " + configFile, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }
}
