/*
 * Calls the network-diagnostics channel from Dart and checks each reply against the lines streamed
 * on a second channel. lines() drains what arrived on that stream, so each call returns only the
 * lines since the previous drain. The runs are real: ping, TCP connect, traceroute and DNS lookup
 * all go to loopback. One test runs its own small DNS responder on a UDP socket to check the dns
 * argument. Stop methods are checked by timing how soon the pending replies finish.
 */
package com.elroro.netdiag.flutter_netdiag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.tc.travel.mada.MainActivity;
import com.tc.travel.mada.Replies;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterNetdiagPluginTest {
    private static final String CHANNEL = "flutter_netdiag";
    private static final String LINES = "flutter_netdiag_line";
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        // Subscribes to the line stream before any call so that streamed lines are recorded.
        dart.listen(LINES, null);
    }


    private List<String> lines() {
        List<String> list = new ArrayList<>();
        // Each received envelope's result is one streamed line. Clearing afterwards means the next
        // call starts from an empty list.
        for (Object o : dart.received(LINES)) list.add((String) ((Envelope) o).result);
        dart.received(LINES).clear();
        return list;
    }

    private static Map<String, Object> args(String host, String dns) {
        Map<String, Object> map = new HashMap<>();
        map.put("host", host);
        // When dns is null it is left out entirely, and lookup then asks the active network's DNS
        // server, as everyMethodAnswersOnLoopback checks.
        if (dns != null) map.put("dns", dns);
        return map;
    }

    /** The reply of ping, tcp_ping and traceroute: a host header, then every streamed line of the real run. */
    private void assertReplyHoldsTheLines(String method, String host, String shows) throws InterruptedException {
        // Waits up to 20 s for the reply, and the streamed lines are read only after it arrives,
        // so the list is complete.
        String reply = (String) Replies.await(dart.invokeMethod(CHANNEL, method, args(host, null)), 20_000);
        List<String> lines = lines();
        assertFalse(method, lines.isEmpty());
        assertEquals(method, "host:" + host + " \n\n" + String.join("\n", lines), reply);
        assertTrue(reply, reply.contains(shows));
    }

    @Test
    public void everyMethodAnswersOnLoopback() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getLoopbackAddress());
        // Sets loopback as the active network's DNS server so that the dns method has a known
        // answer.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        // dns answers synchronously with the server list as strings.
        assertEquals(List.of("127.0.0.1"), dart.invokeMethod(CHANNEL, "dns", null).result());

        List<?> records = (List<?>) Replies.await(dart.invokeMethod(CHANNEL, "lookup", args("localhost", null)), 10_000);
        assertTrue(records.toString(), records.contains("127.0.0.1"));
        List<String> lines = lines();
        // The first streamed line names the server that was asked.
        assertEquals("Server: 127.0.0.1", lines.get(0));
        assertTrue(lines.contains("Address: 127.0.0.1"));

        assertReplyHoldsTheLines("ping", "127.0.0.1", "bytes from 127.0.0.1");
        assertReplyHoldsTheLines("tcp_ping", "127.0.0.1", "tcp connect count");
        // Traceroute to loopback arrives in the first hop, shown as the hop number, a tab, and the
        // address.
        assertReplyHoldsTheLines("traceroute", "127.0.0.1", "1\t127.0.0.1");
    }

    @Test
    public void stopMethodsEndTheirTasksEarly() throws Exception {
        DartSide.Reply tcp = dart.invokeMethod(CHANNEL, "tcp_ping", args("127.0.0.1", null));
        DartSide.Reply trace = dart.invokeMethod(CHANNEL, "traceroute", args("127.0.0.1", null));
        DartSide.Reply ping = dart.invokeMethod(CHANNEL, "ping", args("127.0.0.1", null));
        // Each stop call answers null at once while the three runs are still going.
        assertNull(dart.invokeMethod(CHANNEL, "stop_tcp_ping", null).result());
        assertNull(dart.invokeMethod(CHANNEL, "stop_trace", null).result());
        assertNull(dart.invokeMethod(CHANNEL, "stop_ping", null).result());
        // All three replies must still arrive after stopping, and the clock measures how long they
        // took together.
        long begin = System.currentTimeMillis();
        String tcpReply = (String) Replies.await(tcp, 5_000);
        Replies.await(trace, 5_000);
        Replies.await(ping, 5_000);
        // Unstopped, ping -c 4 takes three seconds.
        assertTrue(System.currentTimeMillis() - begin < 2_500);
        // The header line and at most one of the three connects, one second apart.
        assertTrue(tcpReply, tcpReply.split(":80").length <= 3);
    }

    /** A DNS server on loopback answering A queries for "app.test" with 127.1.2.3, NXDOMAIN for others. */
    @Test
    public void lookupAsksTheGivenDnsServer() throws Exception {
        // Port 0 picks a free loopback port. Closing the socket at the end of the try block makes
        // the responder's blocking receive throw, and the empty catch ends the thread.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread responder = new Thread(() -> {
                try {
                    while (true) {
                        byte[] buf = new byte[512];
                        DatagramPacket q = new DatagramPacket(buf, buf.length);
                        server.receive(q);
                        // Reads the query from just after the 12-byte DNS header. ISO-8859-1 maps
                        // each byte to one char, so the length-prefixed name compares byte for
                        // byte.
                        boolean known = new String(buf, 12, q.getLength() - 12, "ISO-8859-1").startsWith("\3app\4test\0");
                        byte[] answer = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 1, 2, 3};
                        // The reply starts as a copy of the query, which keeps its ID and question
                        // section, with room added for the answer record when the name is known.
                        byte[] r = Arrays.copyOf(buf, q.getLength() + (known ? answer.length : 0));
                        // Header bytes are rewritten to mark the message as a response, and r[7]
                        // is the low byte of the answer count, 1 or 0.
                        r[2] = (byte) 0x81;
                        r[3] = (byte) (known ? 0x80 : 0x83);
                        r[7] = (byte) (known ? 1 : 0);
                        if (known) System.arraycopy(answer, 0, r, q.getLength(), answer.length);
                        // Sent back to the address and port the query came from.
                        server.send(new DatagramPacket(r, r.length, q.getSocketAddress()));
                    }
                } catch (Exception closed) {
                }
            });
            responder.start();
            // The host:port form tells lookup which server to ask.
            String dns = "127.0.0.1:" + server.getLocalPort();
            assertEquals(List.of("127.1.2.3"), Replies.await(dart.invokeMethod(CHANNEL, "lookup", args("app.test", dns)), 10_000));
            // The streamed lines must be exactly the server with its port, then the name, then the
            // address.
            assertEquals(List.of("Server: " + dns, "Name: app.test", "Address: 127.1.2.3"), lines());
            assertEquals(List.of(), Replies.await(dart.invokeMethod(CHANNEL, "lookup", args("other.test", dns)), 10_000));
            // An unknown name gives an empty list, and the third streamed line reports NXDOMAIN.
            assertTrue(lines().get(2).contains("NXDOMAIN"));
        }
    }
}
