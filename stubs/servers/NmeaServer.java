// Stand-in for the boat's NMEA multiplexer: a TCP server on 127.0.0.1 that sends each client
// the lines of a file, one a second, over and over.
// Run: java stubs/servers/NmeaServer.java PORT FILE

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Replays the non-empty lines of FILE to every client (a thread each), CRLF-ended, until the
 * client goes.
 */
public class NmeaServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> lines = Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.isBlank());
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("NmeaServer listening on 127.0.0.1:" + port);
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, lines)).start();
        }
    }

    static void serve(Socket client, List<String> lines) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            while (true) {
                for (String line : lines) {
                    out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(1000);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }
}
