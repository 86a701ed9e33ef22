package locyitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    @Test
    void enableWritesEveryFileAndKeepsEditedLang() throws Exception {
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
}
