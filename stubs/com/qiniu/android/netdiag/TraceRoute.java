// Stand-in for Qiniu netdiag's TraceRoute: walks the TTLs to a host with the system `ping`
// (one echo per TTL, the hop that answers "time to live exceeded" or the host itself), one line
// per hop, on a worker thread until the host answers, 30 hops pass, or it is stopped.
package com.qiniu.android.netdiag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TraceRoute implements Task {
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");

    public interface Callback {
        void complete(Result r);
    }

    public static final class Result {
        public final String ip;
        public final int hops;
        public final boolean reached;

        Result(String ip, int hops, boolean reached) {
            this.ip = ip;
            this.hops = hops;
            this.reached = reached;
        }
    }

    private volatile boolean stopped;
    private volatile Process process;

    private TraceRoute() {
    }

    public static Task start(String host, Output output, Callback complete) {
        TraceRoute task = new TraceRoute();
        new Thread(() -> complete.complete(task.run(host, output)), "traceroute").start();
        return task;
    }

    private Result run(String host, Output output) {
        String ip;
        try {
            ip = InetAddress.getByName(host).getHostAddress();
        } catch (IOException | RuntimeException e) {
            output.write("unknown host " + host);
            return new Result(null, 0, false);
        }
        output.write("traceroute to " + host + " (" + ip + "), " + MAX_HOPS + " hops max");
        int ttl = 1;
        for (; ttl <= MAX_HOPS && !stopped; ttl++) {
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
                    return new Result(ip, ttl - 1, false);
                }
            } catch (IOException e) {
                if (stopped) break;
                output.write("traceroute failed: system ping unavailable (" + e.getMessage() + ")");
                return new Result(ip, ttl - 1, false);
            } catch (InterruptedException e) {
                break;
            } finally {
                process = null;
            }
            if (stopped) break;
            output.write(ttl + "\t" + (hop == null ? "*" : hop) + (time == null ? "" : "\t" + time + "ms"));
            if (reached) return new Result(ip, ttl, true);
        }
        output.write(stopped ? "traceroute stopped" : "traceroute: " + ip + " not reached");
        return new Result(ip, ttl - 1, false);
    }

    @Override
    public void stop() {
        stopped = true;
        Process p = process;
        if (p != null) p.destroy();
    }
}
