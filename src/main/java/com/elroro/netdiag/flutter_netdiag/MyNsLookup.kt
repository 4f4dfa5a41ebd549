/*
 * Resolves a host on a worker thread, writes nslookup-style lines through output, then passes the
 * records to complete. Without a dns argument the system resolver answers. With one, query builds
 * a single-question DNS request by hand, sends it over UDP, and parse walks the reply using
 * skipName and u16. Any exception from either path is printed and yields an empty result.
 */
package com.elroro.netdiag.flutter_netdiag

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Looks a host's addresses up, through a given DNS server (an A query over UDP, "ip" or "ip:port",
 * IPv6 as "[ip]:port") or else through the system resolver, on a worker thread.
 */
object MyNsLookup {
    private const val TYPE_A = 1
    private const val TIMEOUT_MS = 3000

    class Record(val value: String)

    class Result(val records: List<Record>)

    /** The DNS servers of the device's active network (all networks before Android 6.0). */
    fun getDns(activity: Activity?): List<String> {
        val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return emptyList()
        /**
         * Older releases have no active-network call, so the servers of every network are merged,
         * and distinct drops the repeats.
         */
        val networks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) listOfNotNull(cm.activeNetwork)
        else cm.allNetworks.toList()
        return networks.flatMap { n -> cm.getLinkProperties(n)?.dnsServers.orEmpty().mapNotNull { it.hostAddress } }.distinct()
    }

    fun start(activity: Activity?, host: String, dns: String?, output: (String) -> Unit, complete: (Result) -> Unit) {
        thread(name = "nslookup") {
            // With no dns argument, the header names the device's DNS servers, or shows system
            // when none are found.
            output("Server: ${if (dns.isNullOrEmpty()) getDns(activity).joinToString().ifEmpty { "system" } else dns}")
            output("Name: $host")
            val records = try {
                if (dns.isNullOrEmpty()) InetAddress.getAllByName(host).map { Record(it.hostAddress ?: "") }
                else query(dns, host)
            } catch (e: Exception) {
                output("lookup $host failed: ${e.message ?: e.javaClass.simpleName}")
                emptyList()
            }
            records.forEach { output("Address: ${it.value}") }
            complete(Result(records))
        }
    }

    private fun query(dns: String, host: String): List<Record> {
        val (server, port) = serverOf(dns)
        // A random 16-bit id from 0 to 65535; replies are matched against it so stray packets are
        // skipped.
        val id = Random.nextInt(0x10000)
        val q = ByteArrayOutputStream()
        fun short(v: Int) { q.write(v shr 8 and 0xff); q.write(v and 0xff) }
        // Header fields: the id, flags with the recursion-desired bit set, one question, and zero
        // answer, authority and additional records.
        short(id); short(0x0100); short(1); short(0); short(0); short(0)
        // A trailing dot is dropped first; an empty label or one over 63 bytes throws, and start
        // reports that as a failed lookup.
        for (label in host.trimEnd('.').split('.')) {
            val bytes = label.toByteArray()
            require(bytes.size in 1..63) { "bad host name $host" }
            q.write(bytes.size); q.write(bytes)
        }
        q.write(0); short(TYPE_A); short(1)
        val request = q.toByteArray()
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            socket.send(DatagramPacket(request, request.size, server, port))
            val buf = ByteArray(1500)
            // A receive timeout throws and ends the loop, and any packet that is not a reply to
            // this id is read past.
            while (true) {
                val packet = DatagramPacket(buf, buf.size)
                socket.receive(packet)
                if (packet.length >= 12 && u16(buf, 0) == id && buf[2].toInt() and 0x80 != 0) {
                    return parse(buf, packet.length)
                }
            }
        }
    }

    private fun parse(buf: ByteArray, length: Int): List<Record> {
        // Taken from the low four bits of the fourth header byte; any non-zero code fails the
        // lookup.
        val rcode = buf[3].toInt() and 0x0f
        if (rcode != 0) throw IOException(if (rcode == 3) "no such domain (NXDOMAIN)" else "server failure, rcode $rcode")
        var pos = 12
        // Each question is a name followed by 4 bytes of type and class.
        repeat(u16(buf, 4)) { pos = skipName(buf, pos, length) + 4 }
        val records = ArrayList<Record>()
        repeat(u16(buf, 6)) {
            pos = skipName(buf, pos, length)
            if (pos + 10 > length) throw IOException("truncated answer")
            val type = u16(buf, pos)
            // The fixed part of an answer is type, class, a 4-byte TTL and then the data length at
            // offset 8, 10 bytes in all.
            val size = u16(buf, pos + 8)
            pos += 10
            if (pos + size > length) throw IOException("truncated answer")
            // Only 4-byte A data is kept; other answers, such as aliases, are skipped by their
            // stated length.
            if (type == TYPE_A && size == 4) records.add(Record(InetAddress.getByAddress(buf.copyOfRange(pos, pos + 4)).hostAddress ?: ""))
            pos += size
        }
        return records
    }

    /** The offset just after the (possibly compressed) name at [start]. */
    private fun skipName(buf: ByteArray, start: Int, length: Int): Int {
        var pos = start
        while (true) {
            if (pos >= length) throw IOException("truncated answer")
            val len = buf[pos].toInt() and 0xff
            if (len == 0) return pos + 1
            // A compression pointer ends the name in two bytes, and its target is never visited.
            if (len and 0xc0 == 0xc0) return pos + 2
            pos += 1 + len
        }
    }

    /**
     * Reads a big-endian 16-bit value; for example, bytes 0x01 0xBB give 443.
     */
    private fun u16(buf: ByteArray, at: Int) = (buf[at].toInt() and 0xff shl 8) or (buf[at + 1].toInt() and 0xff)

    /** "ip", "ip:port", "[ipv6]:port" or a bare IPv6 address; port 53 when none is given. */
    private fun serverOf(dns: String): Pair<InetAddress, Int> {
        val s = dns.trim()
        val bracket = s.startsWith("[")
        val colon = s.lastIndexOf(':')
        val hasPort = if (bracket) s.contains("]:") else colon > 0 && s.indexOf(':') == colon
        val ip = if (hasPort) s.substring(0, colon) else s
        val port = if (hasPort) s.substring(colon + 1).toIntOrNull() ?: throw IllegalArgumentException("bad dns $dns") else 53
        val address = InetAddress.getByName(ip.removePrefix("[").removeSuffix("]"))
        return Pair(address, port)
    }
}
