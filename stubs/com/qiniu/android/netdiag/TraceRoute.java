// Stand-in for Qiniu netdiag's TraceRoute: walks the TTLs to a host with the system `ping`
// (one echo per TTL, the hop that answers "time to live exceeded" or the host itself), one line
// per hop, on a worker thread until the host answers, 30 hops pass, or it is stopped; then it runs
// complete.
package com.qiniu.android.netdiag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping once for each TTL from 1 to 30, reads the answering hop and its time from
 * ping's output, and ends at the host, a ping failure or stop(), which destroys the ping that is
 * running. complete is a plain Runnable given nothing, unlike Qiniu netdiag, whose callback
 * receives a Result.
 */
public final class TraceRoute implements Task {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");

    private volatile boolean stopped;
    private volatile Process process;

    private TraceRoute() {
    }

    public static Task start(String host, Output output, Runnable complete) {
        TraceRoute task = new TraceRoute();
        new Thread(() -> {
            task.run(host, output);
            complete.run();
        }, "traceroute").start();
        return task;
    }

    private void run(String host, Output output) {
        String ip;
        try {
            ip = InetAddress.getByName(host).getHostAddress();
        } catch (IOException | RuntimeException e) {
            output.write("unknown host " + host);
            return;
        }
        output.write("traceroute to " + host + " (" + ip + "), " + MAX_HOPS + " hops max");
        for (int ttl = 1; ttl <= MAX_HOPS && !stopped; ttl++) {
            String hop = null, time = null, last = "";
            boolean reached = false;
            try {
                process = new ProcessBuilder("ping", "-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), ip)
                        .redirectErrorStream(true).start();
                if (stopped) process.destroy();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher from = FROM.matcher(line);
                    if (line.contains("bytes from")) {
                        reached = true;
                        hop = ip;
                    } else if (from.find() && hop == null) {
                        hop = from.group(1);
                    }
                    Matcher t = TIME.matcher(line);
                    if (t.find()) time = t.group(1);
                    if (!line.isEmpty()) last = line;
                }
                if (process.waitFor() > 1 && hop == null && !stopped) {
                    output.write("traceroute failed: " + last);
                    return;
                }
            } catch (IOException e) {
                if (stopped) break;
                output.write("traceroute failed: system ping unavailable (" + e.getMessage() + ")");
                return;
            } catch (InterruptedException e) {
                break;
            } finally {
                process = null;
            }
            if (stopped) break;
            output.write(ttl + "\t" + (hop == null ? "*" : hop) + (time == null ? "" : "\t" + time + "ms"));
            if (reached) return;
        }
        output.write(stopped ? "traceroute stopped" : "traceroute: " + ip + " not reached");
    }

    @Override
    public void stop() {
        stopped = true;
        Process p = process;
        if (p != null) p.destroy();
    }
}
