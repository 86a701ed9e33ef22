// Stand-in for a Bukkit server: the start command, run in the server folder (the working directory).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads and enables plugins/*.jar, then ticks every 50 ms on the main thread. Lines read from
 * standard input run as console commands on the main thread; "stop" or the end of input disables
 * the plug-ins and exits 0.
 */
public final class Start {
    private static final String END = new String("stop");

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        File folder = new File(".").getAbsoluteFile();
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        StandInServer server = new StandInServer(folder);
        server.loadPlugins(plugins);
        server.enablePlugins();
        System.out.println("Stand-in server started; type stop to stop.");

        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lines.add(END);
            }
        }, "console reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.currentTimeMillis();
        while (true) {
            String line;
            while ((line = lines.poll()) != null) {
                if (line == END || line.trim().equals("stop")) {
                    System.out.println("Stopping the stand-in server");
                    server.shutdown();
                    System.out.flush();
                    System.exit(0);
                }
                if (!line.trim().isEmpty()) {
                    try {
                        server.dispatchCommand(server.getConsoleSender(), line.trim());
                    } catch (Throwable t) {
                        System.out.println("[SEVERE] Unhandled exception executing '" + line + "'");
                        t.printStackTrace(System.out);
                    }
                }
            }
            server.tick();
            next += 50;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
