// Stand-in for Qiniu netdiag's TcpPing: times TCP connects to port 80 of a host on a worker thread,
// one line per connect and a summary, until done or stopped; then it runs complete.
package com.qiniu.android.netdiag;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Times up to three TCP connects to port 80 on a worker thread, writing one line per try and a
 * summary to output; stop closes the socket being connected and cuts short the pause between
 * tries. complete is a plain Runnable given nothing, unlike Qiniu netdiag, whose callback receives
 * a Result.
 */
public final class TcpPing implements Task {
    private static final int PORT = 80;
    private static final int COUNT = 3;
    private static final int TIMEOUT_MS = 3000;
    private static final int INTERVAL_MS = 1000;

    private final Object lock = new Object();
    private volatile boolean stopped;
    private Socket socket;

    private TcpPing() {
    }

    public static Task start(String host, Output output, Runnable complete) {
        TcpPing task = new TcpPing();
        new Thread(() -> {
            task.run(host, output);
            complete.run();
        }, "tcp-ping").start();
        return task;
    }

    private void run(String host, Output output) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException | RuntimeException e) {
            output.write("unknown host " + host);
            return;
        }
        output.write("connect to " + address.getHostAddress() + ":" + PORT);
        int count = 0, dropped = 0;
        long total = 0;
        for (int i = 0; i < COUNT && !stopped; i++) {
            if (i > 0) pause();
            if (stopped) break;
            count++;
            long begin = System.nanoTime();
            try (Socket s = new Socket()) {
                synchronized (lock) { socket = s; }
                s.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                long ms = (System.nanoTime() - begin) / 1_000_000;
                total += ms;
                output.write("connected to " + address.getHostAddress() + ":" + PORT + ", " + ms + "ms");
            } catch (IOException e) {
                dropped++;
                output.write("connect to " + address.getHostAddress() + ":" + PORT + " failed: " + e.getMessage());
            } finally {
                synchronized (lock) { socket = null; }
            }
        }
        long avg = count > dropped ? total / (count - dropped) : -1;
        output.write("tcp connect count " + count + ", failed " + dropped + (avg >= 0 ? ", avg " + avg + "ms" : ""));
    }

    private void pause() {
        synchronized (lock) {
            try {
                if (!stopped) lock.wait(INTERVAL_MS);
            } catch (InterruptedException e) {
                stopped = true;
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
