package net.milerel.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One client's connection to the stand-in server: its own thread reads the lines and hands each to
 * the server; send writes one line.
 */
class Connection extends Thread {
    final StandInServer server;
    final Socket socket;
    final BufferedWriter out;
    /** The logged-in id, null before login; read and written under the server's mutex. */
    String id;

    Connection(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        setDaemon(true);
    }

    String ip() {
        return socket.getInetAddress().getHostAddress();
    }

    @Override
    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null && server.handle(this, line))
                ;
        } catch (IOException e) {
            // a dropped connection ends like a closed one
        } finally {
            close();
            server.dropped(this);
        }
    }

    synchronized void send(String line) {
        try {
            out.write(line);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
