package dev.calriro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server in a temporary folder and enables CalriRo as the launcher does. */
public abstract class ServerTest {

    @TempDir
    protected Path dir;
    protected StandInServer server;
    protected CalriRo plugin;

    /** Writes the given config.yml (null: the bundled default is written by the plug-in), then enables. */
    protected CalriRo start(String configYaml) throws IOException {
        server = StandInServer.start(dir.toFile());
        if (configYaml != null) {
            Path cfg = dir.resolve("plugins/CalriRo/config.yml");
            Files.createDirectories(cfg.getParent());
            Files.writeString(cfg, configYaml);
        }
        plugin = (CalriRo) server.loadPlugin();
        server.enablePlugin(plugin);
        return plugin;
    }

    protected File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** Replaces config.yml on disk (for a following /ls reload). */
    protected void writeConfig(String configYaml) throws IOException {
        Files.writeString(dataFile("config.yml").toPath(), configYaml);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.shutdown();
    }
}
