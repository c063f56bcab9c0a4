// Stand-in pack server for download.DownloadManager: serves a folder of this machine over HTTP on 127.0.0.1; a URL path is a file's path under the folder, a directory's URL lists the files under it.
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class PackServer {
    /**
     * Arguments: the folder to serve (default assets, the repository's assets/ when run from its
     * root) and the port (default 8765). Runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "assets");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(folder, port);
        System.out.println("Serving " + folder.getAbsolutePath() + " at http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    /**
     * Starts serving the folder on the port (0 takes a free one); server.stop(0) ends it.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        return server;
    }

    static void serve(Path root, HttpExchange exchange) throws IOException {
        Path path = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        int code = 200;
        byte[] body;
        if (!path.startsWith(root) || !Files.exists(path)) {
            code = 404;
            body = "not found\n".getBytes(StandardCharsets.UTF_8);
        } else if (Files.isDirectory(path)) {
            body = list(root, path);
        } else {
            body = Files.readAllBytes(path);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Every file under the directory, one path a line, relative to the served folder with "/"
     * separators (e.g. "image/menu/roll.png"), so each line is a path the server answers.
     */
    static byte[] list(Path root, Path dir) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(file ->
                    text.append(root.relativize(file).toString().replace(File.separatorChar, '/')).append('\n'));
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
