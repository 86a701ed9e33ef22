/*
 * Compiles plugin scripts at run time and runs them for a player. tryLoadScripts reads each ".li"
 * file in the Scripts folder as GBK text. With Javassist it makes that text the body of a
 * run(Player) method on a newly generated class, creates one instance and caches it under the
 * file's base name. runScript later finds that method by reflection and calls it. The three static
 * collections are shared state: scriptCache holds the instances, hasInScript the loaded names and
 * uuids the numbers already used in generated class names.
 */
package com.pelrira.locyitem;

import com.pelrira.locyitem.Exception.LocyItemWarning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ScriptManager {
    /**
     * Maps a script name to the instance of its generated class; values are typed Object, so run
     * can only be reached by reflection.
     */
    public static final HashMap<String,Object> scriptCache = new HashMap<>();
    /**
     * Names recorded here are skipped on later loads, so a script file edited after it loaded is
     * not read again by tryLoadScripts.
     */
    public static final List<String> hasInScript = new ArrayList<>();
    /**
     * Numbers already used as suffixes of generated class names; a name can be defined only once
     * in the pool, so each load needs a fresh number.
     */
    public static final List<Integer> uuids = new ArrayList<>();


    public static void tryLoadScripts() throws Exception{
        File file = new File(".//plugins//LocyItem//Scripts");
        if (file.exists()) {
            for (File needLoad : file.listFiles()) {
                if (needLoad.getName().endsWith(".li")) {
                    // Keeps the text before the first dot, so "fire.big.li" is cached as "fire".
                    String scriptName = needLoad.getName().split("\\.")[0];
                    if (!hasInScript.contains(scriptName)) {
                        String FileContent = new String();
                        FileInputStream fis = new FileInputStream(needLoad);
                        InputStreamReader isr = new InputStreamReader(fis, "gbk");
                        // Closing the reader closes the file too, also when reading fails.
                        try (BufferedReader br = new BufferedReader(isr)) {
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                // Lines are joined with CRLF, so the method body keeps the file's
                                // line breaks.
                                FileContent += line;
                                FileContent += "\r\n";
                            }
                        }
                        FileContent = new String(FileContent.getBytes("gbk"), "gbk");
                        ClassPool pool = ClassPool.getDefault();

                        // Adding the class path of ScriptObject's class lets Javassist resolve
                        // this plugin's classes while it compiles script source.
                        Class<?> target = Class.forName("com.pelrira.locyitem.ScriptObject");
                        ClassClassPath classPath = new ClassClassPath(target);
                        pool.insertClassPath(classPath);

                        // The server jar's path, read from its code-source URL as a URI, which
                        // keeps the leading "/" and decodes percent escapes such as "%20".
                        String pathS = new File(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                        pool.insertClassPath(pathS);
                        // Package imports let script bodies use simple class names instead of
                        // fully qualified ones.
                        for (String imports : Main.bukkitImports) {
                            pool.importPackage(imports);
                        }
                        pool.importPackage("org.bukkit.Sound");

                        // Draws an int from 0 to 1009987 and redraws while containsUID finds it
                        // already used.
                        double random = Math.random() * 1009988.0d;
                        int r = (int) random;
                        while (containsUID(r)) {
                            random = Math.random() * 1009988.0d;
                            r = (int) random;
                        }
                        // The number is recorded before compiling, so it stays taken even if the
                        // script fails to compile below.
                        uuids.add(r);
                        CtClass ctclass = pool.makeClass("com.pelrira.locyitem.Object" + r);
                        try {
                            // The whole file becomes the body of public void run(Player player),
                            // so scripts refer to the player through the variable player. A
                            // compile error throws here and skips the caching and marking below,
                            // so a later tryLoadScripts tries the file again.
                            CtMethod method = CtNewMethod.make("public void run(Player player){" + FileContent + "}", ctclass);
                            ctclass.addMethod(method);
                            scriptCache.put(scriptName, ctclass.toClass().newInstance());
                            hasInScript.add(scriptName);
                        } catch (Exception e) {
                            Bukkit.getLogger().info("[LocyItem脚本]脚本" + needLoad.getName() + "内容不规范.报错.");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static boolean hasScript(String script) {
        return hasInScript.contains(script);
    }

    /**
     * Exceptions thrown by the script or by reflection are only printed and do not reach the
     * caller; a name that never loaded throws LocyItemWarning instead.
     */
    public static void runScript(String script, Player player) {
        if (hasScript(script)) {
            try {
                scriptCache.get(script).getClass().getMethod("run",
                        Player.class).invoke(scriptCache.get(script), player);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new LocyItemWarning("警告！脚本" + script + "在运行过程中消失.此报错不应该反复出现.");
        }
    }

    public static boolean hasNormal() {
        File file = new File(".//plugins//LocyItem//Scripts//TestScript.li");
        return file.exists();
    }

    /**
     * Writes the sample script once, in GBK as tryLoadScripts reads it, creating its folders
     * first. An existing file is left as it is.
     */
    public static void createNormal() {
        if (hasNormal()) {
            return;
        }
        File file = new File(".//plugins//LocyItem//Scripts//TestScript.li");
        // Creates the Scripts folder first, so createNewFile does not fail on a missing parent.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "GBK");
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write("player.sendMessage(\"§e§l你好 Locyitem脚本!\");\n");
            bw.write("player.launchProjectile(Fireball.class, player.getVelocity());\n");
            bw.write("player.sendMessage(\"§7这是一个发射火球的脚本!\");\n");
            bw.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks at the file on disk, not at loaded scripts: a file added after loading gives true here
     * but false from hasScript.
     */
    public static boolean containScript(String script) {
        return new File(".//plugins//LocyItem//Scripts//" + script + ".li").exists();
    }

    /**
     * equals compares Integer values, so boxed numbers outside the small cached range still match.
     */
    public static boolean containsUID(Integer id) {
        for (Integer i : uuids) {
            if (i.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
