// Stand-in for a Bukkit server: the console, an operator named CONSOLE whose messages are printed and kept.
package standin;

import org.bukkit.command.ConsoleCommandSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInConsole implements ConsoleCommandSender {
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    public boolean isOp() {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }

    /** Every message sent to the console, in order. */
    public List<String> getMessages() {
        return messages;
    }
}
