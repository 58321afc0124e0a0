// The stand-in host's command-line start: starts the game (Host) in a game directory (first argument, else the
// system property host.gameDir, else ./run), then runs each line of standard input as a command of the player
// and prints the chat lines it sends. EOF or "stop" ends.
package host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    public static void main(String[] args) throws IOException {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : System.getProperty("host.gameDir", "run")));
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        host.chat().forEach(out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        out.print("> ");
        out.flush();
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                host.runCommand(line).forEach(out::println);
            }
            out.print("> ");
            out.flush();
        }
        host.stop();
    }
}
