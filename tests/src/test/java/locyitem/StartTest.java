/*
 * Checks what enabling writes to disk: every default file in the data folder, and lang.yml
 * defaults merged around an edited key. A second test roots the server in a temporary folder and
 * checks that the bag and drop commands write their files under that folder.
 */
package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class StartTest extends PluginTest {
    @Test
    void enableWritesEveryFileAndKeepsEditedLang() throws Exception {
        // A key set before enable must survive the defaults being filled in around it.
        lang.set("cooldown", "&cwait %time%");
        enable();
        for (String name : new String[] {"config.yml", "lang.yml", "drop.yml", "bags.yml", "damageInfo.yml",
                "upper.yml", "flags.yml", "Scripts/TestScript.li"}) {
            assertTrue(new File("plugins/LocyItem/" + name).isFile(), name);
        }
        assertEquals("&cwait %time%", saved("lang.yml").getString("cooldown"));
        assertEquals(6, saved("lang.yml").getInt("ComboInterval"));
        assertEquals("&7D", saved("lang.yml").getString("assess.D.Msg"));
        assertTrue(saved("damageInfo.yml").contains("msg"));
    }

    /** A server folder other than the working directory: the plug-in keeps its files in its data folder. */
    @Test
    void enableAndBagPutUseTheDataFolderOfAServerElsewhere(@TempDir File folder) throws Exception {
        item("gem", "§eGem");
        new File(folder, "plugins/LocyItem").mkdirs();
        config.save(new File(folder, "plugins/LocyItem/config.yml"));
        // Removing the empty working-directory folder means any file found below can only come
        // from the temporary server folder.
        new File("plugins/LocyItem").delete();
        server = new StandInServer(folder);
        server.loadPlugin(new File(System.getProperty("locyitem.jar")));
        server.enablePlugins();
        console("libag put bag1 gem");
        // No exception may be logged while the command resolves its file path.
        assertEquals(Collections.emptyList(), server.getErrors());
        assertEquals("gem", YamlConfiguration.loadConfiguration(new File(folder, "plugins/LocyItem/bags.yml")).getString("bag1"));
        // The drop entry is stored under the monster name, then the item id, with its odds exactly
        // as given.
        console("lidrop addDrop Boss gem 50");
        assertEquals(50, YamlConfiguration.loadConfiguration(new File(folder, "plugins/LocyItem/drop.yml")).getInt("Boss.gem.odds"));
    }
}
