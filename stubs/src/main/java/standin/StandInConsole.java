// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.command.ConsoleCommandSender;

/** The server console: messages go to the server log; it has every permission. */
public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;

    StandInConsole(StandInServer server) { this.server = server; }

    @Override public void sendMessage(String message) { server.log(message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
