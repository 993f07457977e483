/*
 * Stands in for the FTP service of the KTV box device: a tiny FTP server on 127.0.0.1 that hands
 * out the box's song library files (USER/PASS, TYPE, PASV/EPSV, NLST/LIST, SIZE, RETR, QUIT).
 * Not a general FTP server; read-only, one flat directory. PASV names the address the client
 * connected to: through the web stand-in's relay (a network-mode box's 203.0.113.1), the one it
 * asked the relay for, so the data connection takes the same way.
 */
package com.drametro.android.kone.stub.box;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import com.drametro.android.kone.stub.web.SocksRelay;

class BoxFtpServer extends Thread {
	private final ServerSocket server;
	private final File dir;
	private final String user;
	private final String password;

	BoxFtpServer(int port, File dir, String user, String password) throws IOException {
		super("box-ftp");
		setDaemon(true);
		this.server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		this.dir = dir;
		this.user = user;
		this.password = password;
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> session(s), "box-ftp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void session(Socket s) {
		ServerSocket pasv = null;
		try (Socket c = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			Writer out = new OutputStreamWriter(c.getOutputStream(), "UTF-8");
			reply(out, "220 KTV box FTP");
			String given = null;
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				int sp = line.indexOf(' ');
				String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
				String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
				if (cmd.equals("USER")) {
					given = arg;
					reply(out, "331 password please");
				} else if (cmd.equals("PASS")) {
					loggedIn = user.equals(given) && password.equals(arg);
					reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 bye");
					return;
				} else if (!loggedIn) {
					reply(out, "530 not logged in");
				} else if (cmd.equals("SYST")) {
					reply(out, "215 UNIX Type: L8");
				} else if (cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU") || cmd.equals("NOOP")) {
					reply(out, "200 ok");
				} else if (cmd.equals("PWD")) {
					reply(out, "257 \"/\"");
				} else if (cmd.equals("CWD")) {
					// CWD answers 250 but changes nothing, so every later name still resolves
					// against the same directory; in FTP, CWD changes the working directory.
					reply(out, "250 ok");
				} else if (cmd.equals("PASV") || cmd.equals("EPSV")) {
					if (pasv != null) {
						pasv.close();
					}
					pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int p = pasv.getLocalPort();
					InetAddress asked = SocksRelay.askedFor(c);
					String at = (asked != null ? asked : c.getLocalAddress()).getHostAddress().replace('.', ',');
					reply(out, cmd.equals("PASV")
							? "227 Entering Passive Mode (" + at + "," + (p >> 8) + "," + (p & 255) + ")"
							: "229 Entering Extended Passive Mode (|||" + p + "|)");
				} else if (cmd.equals("SIZE")) {
					File f = file(arg);
					reply(out, f == null ? "550 no such file" : "213 " + f.length());
				} else if (cmd.equals("NLST") || cmd.equals("LIST") || cmd.equals("RETR")) {
					File f = cmd.equals("RETR") ? file(arg) : null;
					if (pasv == null || (cmd.equals("RETR") && f == null)) {
						reply(out, pasv == null ? "425 use PASV first" : "550 no such file");
						continue;
					}
					reply(out, "150 opening data connection");
					try (Socket data = pasv.accept(); OutputStream os = data.getOutputStream()) {
						if (f != null) {
							try (InputStream is = new FileInputStream(f)) {
								byte[] buf = new byte[8192];
								int n;
								while ((n = is.read(buf)) > 0) {
									os.write(buf, 0, n);
								}
							}
						} else {
							// LIST sends the same bare, sorted names as NLST, with none of the
							// size or date columns an FTP server's LIST lines usually carry.
							String[] names = dir.list();
							Arrays.sort(names);
							StringBuilder sb = new StringBuilder();
							for (String n : names) {
								sb.append(n).append("\r\n");
							}
							os.write(sb.toString().getBytes("UTF-8"));
						}
					}
					pasv.close();
					pasv = null;
					reply(out, "226 transfer complete");
				} else {
					reply(out, "502 not implemented");
				}
			}
		} catch (IOException ignored) {
		} finally {
			if (pasv != null) {
				try {
					pasv.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private File file(String name) {
		// A name with a path is cut to its last part, so a RETR of "a/b.mp3" serves dir's b.mp3
		// rather than resolving the path.
		File f = new File(dir, new File(name).getName());
		return f.isFile() ? f : null;
	}

	private static void reply(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}
}
