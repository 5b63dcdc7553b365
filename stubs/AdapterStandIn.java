/*
 * Stand-in for the WiFi adapter and the truck ABS ECU behind it: a device, which is not rebuilt
 * here. It listens on 127.0.0.1, UDP 5000 (HomeActivity) and TCP 5001 (ECUInfo, Fault,
 * Kline_Fault), and answers each framed command (0x0E or 0x0F, one letter, the same char again)
 * from a state read from a properties file: the current and history fault codes as uppercase hex
 * pairs, and the 76-char ECU record.
 *
 * Run by hand: java stubs/AdapterStandIn.java stubs/adapter.properties
 * Tests compile it onto their class path and call start() and stop().
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdapterStandIn {

	public static final int UDP_PORT = 5000;
	public static final int TCP_PORT = 5001;

	/** Keys: current, history (fault codes), record (the reply to 'P'), name (set by 'V'). */
	public final Properties state = new Properties();
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final Thread udpThread;

	public static void main(String[] args) throws Exception {
		AdapterStandIn adapter = start(Path.of(args.length > 0 ? args[0] : "stubs/adapter.properties"));
		System.out.println("adapter stand-in on 127.0.0.1: UDP " + UDP_PORT + ", TCP " + TCP_PORT);
		adapter.udpThread.join();
	}

	public static AdapterStandIn start(Path stateFile) throws IOException {
		return new AdapterStandIn(stateFile);
	}

	private AdapterStandIn(Path stateFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(stateFile, StandardCharsets.UTF_8)) {
			state.load(reader);
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(UDP_PORT, loopback);
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
		udpThread = daemon(this::serveUdp);
		daemon(this::acceptTcp);
	}

	public void stop() throws IOException {
		udp.close();
		tcp.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	/** The reply to one request, or null for a request with no frame (the app announcing its IP). */
	synchronized String answer(String request) {
		int at = 0;
		while (at < request.length() && request.charAt(at) != 0x0E && request.charAt(at) != 0x0F) {
			at++;
		}
		if (at + 1 >= request.length()) {
			return null;
		}
		char letter = request.charAt(at + 1);
		String before = request.substring(0, at);
		switch (letter) {
		case '0':
			return "OK";
		case 'A':
		case 'K':
			return codes("current");
		case 'D':
			state.setProperty("current", "");
			return "DD";
		case 'C':
			return codes("history");
		case 'E':
			state.setProperty("history", "");
			return codes("history");
		case 'P':
			return state.getProperty("record", "");
		case 'V':
			if (before.startsWith("name:\"") && before.endsWith("\"") && before.length() > 6) {
				state.setProperty("name", before.substring(6, before.length() - 1));
				return "OK";
			}
			// no name: acknowledged like any other letter
		default:
			return "" + letter + letter;
		}
	}

	private String codes(String key) {
		String codes = state.getProperty(key, "").trim().toUpperCase();
		return codes.isEmpty() ? "11" : codes;
	}

	private void serveUdp() {
		byte[] in = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(in, in.length);
				udp.receive(packet);
				String reply = answer(new String(in, 0, packet.getLength(), StandardCharsets.ISO_8859_1));
				if (reply != null) {
					byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
					udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop(), or one datagram failed: the loop test decides
			}
		}
	}

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try {
				Socket client = tcp.accept();
				clients.add(client);
				daemon(() -> serveTcp(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serveTcp(Socket client) {
		byte[] in = new byte[1024];
		try (Socket socket = client) {
			InputStream input = socket.getInputStream();
			OutputStream output = socket.getOutputStream();
			int count;
			while ((count = input.read(in)) > 0) {
				String reply = answer(new String(in, 0, count, StandardCharsets.ISO_8859_1));
				if (reply != null) {
					output.write(reply.getBytes(StandardCharsets.ISO_8859_1));
					output.flush();
				}
			}
		} catch (IOException e) {
			// the app or stop() closed the connection
		} finally {
			clients.remove(client);
		}
	}

	private static Thread daemon(Runnable body) {
		Thread thread = new Thread(body, "adapter stand-in");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
