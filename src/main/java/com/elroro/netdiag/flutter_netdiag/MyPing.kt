package com.elroro.netdiag.flutter_netdiag

import com.qiniu.android.netdiag.Task

import java.io.IOException
import kotlin.concurrent.thread

/**
 * Pings a host with the system `ping` on a worker thread, handing each output line to [start]'s
 * output as it comes, then calling complete. The returned task's stop ends the ping.
 */
object MyPing {
    private const val COUNT = 4

    fun start(host: String, output: (String) -> Unit, complete: () -> Unit): Task {
        val task = PingTask()
        thread(name = "ping") {
            task.run(host, output)
            complete()
        }
        return task
    }

    private class PingTask : Task {
        @Volatile private var stopped = false
        @Volatile private var process: Process? = null

        fun run(host: String, output: (String) -> Unit) {
            // A host starting with '-' would be read by ping as an option.
            if (host.isBlank() || host.startsWith("-")) {
                output("ping: invalid host $host")
                return
            }
            val p = try {
                ProcessBuilder("ping", "-c", COUNT.toString(), host).redirectErrorStream(true).start()
            } catch (e: IOException) {
                // The machine has no ping binary (or may not run it).
                output("ping unavailable: ${e.message}")
                return
            }
            process = p
            if (stopped) p.destroy()
            try {
                p.inputStream.bufferedReader().forEachLine { output(it) }
                p.waitFor()
            } catch (e: IOException) {
                if (!stopped) output("ping failed: ${e.message}")
            } finally {
                process = null
            }
        }

        override fun stop() {
            stopped = true
            process?.destroy()
        }
    }
}
