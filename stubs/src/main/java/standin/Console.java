// Stand-in server (stubs/): its console. Loads the plug-in's jar, then reads lines (StandInServer.LINES)
// from standard input until stop or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar standin-server.jar <plugin jar> [server folder, default run]");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "run"), out);
        server.loadPlugin(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        out.println(StandInServer.LINES);
        // Lines piped in are echoed, so the output reads as a session.
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo) out.println("> " + line);
            if (!server.run(line)) return;
        }
        server.stop();
    }
}
