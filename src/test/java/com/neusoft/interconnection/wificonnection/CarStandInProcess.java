/*
 * Starts the car program in its own JVM, using the java launcher of the running JVM, which runs
 * the .java source file directly. A daemon thread copies every output line, with stderr merged in,
 * into lines. await polls that list, send writes command lines to the car's standard input, and
 * close kills the process. takePorts makes test JVMs on one machine take turns, because the car
 * uses fixed UDP ports.
 */
package com.neusoft.interconnection.wificonnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs stubs/car/CarStandIn.java in its own JVM on loopback and keeps what it prints. */
public class CarStandInProcess implements AutoCloseable {
    /**
     * A copy-on-write list lets the reader thread append while test threads iterate over it
     * without a ConcurrentModificationException.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    private final Process process;

    public CarStandInProcess(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The path is relative, so it resolves against the working directory of the test run.
        cmd.add(new File("stubs/car/CarStandIn.java").getAbsolutePath());
        cmd.addAll(java.util.Arrays.asList(args));
        // Merging stderr means stack traces from the car also appear in lines, and a single reader
        // drains both streams.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader never keeps the test JVM alive. It stops when the stream closes
        // after the process dies.
        reader.setDaemon(true);
        reader.start();
    }

    /** UDP ports 18463 and 18464 are fixed: test runs on this machine take turns. */
    public static FileLock takePorts() throws Exception {
        // lock() blocks until no other process holds the lock. The lock is released when its
        // channel is closed, as WifiLinkTest does in freePorts.
        return FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "qdrivelink-car-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    /** Waits until the car printed a line holding the text, and returns that line. */
    String await(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The list is scanned every 50 ms. For example, millis of 5000 gives about 100 scans
        // before the AssertionError, which reports every line printed so far.
        while (System.currentTimeMillis() < end) {
            for (String line : lines) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("car never printed \"" + text + "\": " + lines);
    }

    /** Types one command line into the car's standard input. */
    public void send(String command) throws Exception {
        process.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
        // Without the flush the line could stay buffered and never reach the car.
        process.getOutputStream().flush();
    }

    @Override
    public void close() {
        // The process is killed outright, so no shutdown code of its own runs.
        process.destroyForcibly();
    }
}
