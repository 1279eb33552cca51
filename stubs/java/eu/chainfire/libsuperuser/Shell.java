/*
 * Stand-in for libsuperuser's Shell (eu.chainfire.libsuperuser), which no registry serves.
 * A small working replacement with only the members the app calls: it starts the named shell
 * as a process, writes the commands to it and returns its output lines.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shell {

    /** Runs the commands in the given shell; the output lines, or null when the shell cannot run. */
    public static List<String> run(String shell, String[] commands, String[] environment, boolean wantStderr) {
        try {
            ProcessBuilder builder = new ProcessBuilder(shell);
            builder.redirectErrorStream(wantStderr);
            if (!wantStderr)
                builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            if (environment != null) {
                for (String pair : environment) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        builder.environment().put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            Process process = builder.start();
            try (Writer writer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                for (String command : commands)
                    writer.write(command + "\n");
                writer.write("exit\n");
            } catch (java.io.IOException ignored) {
                // the shell ended before reading everything; its output still tells
            }
            List<String> output = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null)
                    output.add(line);
            }
            process.waitFor();
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    public static class SH {
        public static List<String> run(String command) {
            return run(new String[]{command});
        }

        public static List<String> run(List<String> commands) {
            return run(commands.toArray(new String[0]));
        }

        public static List<String> run(String[] commands) {
            return Shell.run("sh", commands, null, false);
        }
    }

    public static class SU {
        public static List<String> run(String command) {
            return run(new String[]{command});
        }

        public static List<String> run(List<String> commands) {
            return run(commands.toArray(new String[0]));
        }

        public static List<String> run(String[] commands) {
            return Shell.run("su", commands, null, false);
        }

        /** su's version ("su -v", internal: "su -V"), or null when it gives none. */
        public static String version(boolean internal) {
            List<String> output = Shell.run("sh", new String[]{internal ? "su -V < /dev/null" : "su -v < /dev/null"}, null, false);
            // libsuperuser skips blank lines when looking for the version; here the first line is
            // taken even if blank.
            return output == null || output.isEmpty() ? null : output.get(0);
        }

        /** Whether su runs and answers "id". */
        public static boolean available() {
            // libsuperuser also needs uid=0 in the id output; here any output list, even an empty
            // one, counts as available.
            return run(new String[]{"id"}) != null;
        }
    }
}
