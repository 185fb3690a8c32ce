// Stand-in for the separation model server (not to be had here): serves the model files on loopback, with Range.
package com.gartetec.tempo.separation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the separation model server (which cannot be had here): a small HTTP server on
 * loopback that serves the three model files by name, answering "Range: bytes=N-" with 206. Each
 * stand-in model carries the CRC32 ModelManager expects. start() sets the "uptempo.models" setting
 * Urls reads; `java ... ModelServer [port]` serves on 8750 or the given port for runs.
 */
public class ModelServer implements AutoCloseable {
    /** Served files by name; a test may replace one. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    public ModelServer(int port) throws IOException {
        files.put("lq2_1.bin", model("lq2", 788445748L));
        files.put("lq4_1.bin", model("lq4", 146656212L));
        files.put("hq4_1.bin", model("hq4", 2585970097L));
        socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ModelServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static ModelServer running;

    public static synchronized ModelServer start() throws IOException {
        if (running == null) {
            running = new ModelServer(0);
            System.setProperty("uptempo.models", running.baseUrl());
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        new ModelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8750);
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
    }

    /** 64 KiB of stand-in model bytes and 4 bytes that make the whole file's CRC32 equal crc. */
    static byte[] model(String name, long crc) {
        byte[] data = new byte[65536];
        byte[] tag = ("stand-in separation model " + name).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < data.length; i++) {
            data[i] = tag[i % tag.length];
        }
        CRC32 c = new CRC32();
        c.update(data);
        int reg = (int) (crc ^ 0xFFFFFFFFL);
        for (int i = 0; i < 32; i++) {
            reg = (reg & 0x80000000) != 0 ? ((reg ^ 0xEDB88320) << 1) | 1 : reg << 1;
        }
        reg ^= (int) (c.getValue() ^ 0xFFFFFFFFL);
        byte[] out = Arrays.copyOf(data, data.length + 4);
        for (int i = 0; i < 4; i++) {
            out[data.length + i] = (byte) (reg >>> (8 * i));
        }
        return out;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                answer(s);
            } catch (IOException | RuntimeException e) {
                // A dropped or garbled request, or the closed socket; the loop ends with the socket.
            }
        }
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        String path = in.readLine().split(" ")[1];
        long from = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("range: bytes=")) {
                from = Long.parseLong(line.substring(13, line.indexOf('-')));
            }
        }
        byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
        OutputStream out = s.getOutputStream();
        String status;
        if (file == null) {
            status = "404 Not Found";
        } else if (from >= file.length) {
            status = "416 Range Not Satisfiable";
        } else {
            status = from > 0 ? "206 Partial Content" : "200 OK";
        }
        int length = status.startsWith("20") ? file.length - (int) from : 0;
        String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + length
                + (from > 0 && length > 0 ? "\r\nContent-Range: bytes " + from + "-" + (file.length - 1) + "/" + file.length : "")
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (length > 0) {
            out.write(file, (int) from, length);
        }
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
