/*
 * Runs a script of calls against one MainActivity. Each line that is neither blank nor a # comment
 * is echoed with "> " and then dispatched to waitFor, tap, result or a reflective call of the
 * named public method. The printed log therefore shows each call followed by what it returned and
 * what it sent to Unity. Lines run in file order, so each line sees the state the earlier ones
 * left.
 */
package com.sf.plugins;

import android.content.Intent;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * The start: plays Unity's part against MainActivity. Run as
 * {@code mvn -q test -Dtest=UnityHost -Dcalls=FILE}; without -Dcalls it reads example.calls beside
 * this file. One call a line:
 * <ul>
 * <li>{@code Method arg ...}: calls that public method of MainActivity by name, as Unity does, and
 * prints what it returns (a JSON argument is the rest of the line);</li>
 * <li>{@code tap Text}: clicks the view on screen that shows that text;</li>
 * <li>{@code result requestCode resultCode key=value ...}: delivers the result of the screen that
 * was started for a result, with those string extras;</li>
 * <li>{@code wait seconds}: lets the main looper and the background tasks run that long.</li>
 * </ul>
 */
public class UnityHost extends SdkTest {

    @Test
    public void run() throws Exception {
        // The default path is relative, so it resolves from the working directory, which is the
        // module root under Maven.
        String file = System.getProperty("calls", "src/test/java/com/sf/plugins/example.calls");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("wait")) {
                waitFor(Double.parseDouble(words[1]));
            } else if (words[0].equals("tap")) {
                // substring(4) drops "tap" and its space but keeps inner spaces, so "tap Switch
                // Account" taps "Switch Account".
                tap(line.substring(4).trim());
            } else if (words[0].equals("result")) {
                Intent data = new Intent();
                // Extras start at the fourth word; each is split at its first '=', so a value may
                // itself contain '='.
                for (String extra : Arrays.copyOfRange(words, 3, words.length)) {
                    data.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                // Request and result codes are parsed as ints, e.g. "result 9001 0" delivers a
                // cancelled Google sign-in with no extras.
                result(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
            } else {
                call(words[0], line.substring(words[0].length()).trim());
            }
        }
    }

    private void call(String name, String rest) throws Exception {
        // Overloads are tried in getMethods order; the first with the name and a matching argument
        // count is called.
        for (Method method : MainActivity.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // A JSON argument takes the rest of the line; the others are split on blanks.
            String[] args = rest.isEmpty() ? new String[0]
                    : rest.startsWith("{") ? splitJson(rest) : rest.split("\\s+", types.length);
            if (args.length != types.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Only int parameters are converted; every other parameter receives the raw word
                // as a String.
                values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
            }
            Object answer = method.invoke(activity, values);
            if (method.getReturnType() != void.class) {
                System.out.println(name + " = " + answer);
            }
            return;
        }
        // Reached when no public method with that name takes as many arguments as the line gives.
        throw new IllegalArgumentException("MainActivity has no public " + name + " for: " + rest);
    }

    /** "{...} 2" gives the JSON and the words after it. */
    private static String[] splitJson(String rest) {
        // The JSON ends at the last '}', so "{...} 2" gives the JSON and "2", while "{...}" alone
        // gives one argument.
        int end = rest.lastIndexOf('}') + 1;
        String tail = rest.substring(end).trim();
        return tail.isEmpty() ? new String[] {rest} : new String[] {rest.substring(0, end), tail};
    }
}
