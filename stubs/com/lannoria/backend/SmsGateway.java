/*
 * Stand-in for the LannoRia platform's SMS gateway (part of the company's backend, not of this project):
 * a line-based TCP server. The backend hands out a code for each SMS the phone is to send to NUMBER;
 * a client sends that code as a line and is answered one JSON line once the SMS with that code has
 * arrived (smsReceived, called by whoever stands in for the carrier), with the result for its request.
 */
package com.lannoria.backend;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
	/** the number the phone sends its SMS to */
	public static final String NUMBER = "10690365";
	/** the port the app's SMS code connects to */
	public static final int PORT = 8000;
	static final long WAIT_MS = 60000;

	private final BackendServer backend;
	private final Map<String, String[]> pending = new HashMap<String, String[]>();
	/** SMS text -> sender */
	private final Map<String, String> arrived = new HashMap<String, String>();
	private ServerSocket server;
	private int nextCode = 1;

	SmsGateway(BackendServer backend) {
		this.backend = backend;
	}

	/** a new code for a request (act, userId, note) that an SMS from the phone confirms */
	synchronized String expect(String act, String userId, String note) {
		String code = act + (100000 + nextCode++);
		pending.put(code, new String[] { act, userId, note });
		return code;
	}

	/** an SMS reached the gateway's number */
	public synchronized void smsReceived(String from, String text) {
		arrived.put(text, from);
		notifyAll();
	}

	synchronized String answer(String code) throws InterruptedException, JSONException {
		String[] request = pending.remove(code);
		if (request == null) {
			return BackendServer.fail("验证码无效").toString();
		}
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!arrived.containsKey(code) && System.currentTimeMillis() < end) {
			wait(end - System.currentTimeMillis());
		}
		String from = arrived.remove(code);
		if (from == null) {
			return BackendServer.fail("没有收到短信").toString();
		}
		return backend.confirm(request[0], request[1], request[2], from).toString();
	}

	void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread accept = new Thread("sms-gateway") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String code = in.readLine();
			if (code != null) {
				PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				out.println(answer(code.trim()));
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
