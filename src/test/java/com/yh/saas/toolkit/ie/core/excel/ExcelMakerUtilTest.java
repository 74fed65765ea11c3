/*
 * Checks that ExcelMakerUtil.getURLInfo saves a report URL's body into a file that already exists.
 * An HttpServer on a free loopback port (port 0) answers the report path with seven fixed bytes.
 * The target starts as 100 zero bytes, so the byte-for-byte match passes only if the old, longer
 * content is fully replaced rather than partly overwritten.
 */
package com.yh.saas.toolkit.ie.core.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelMakerUtilTest {

    @Test
    void savesTheReportOverAnExistingFile(@TempDir Path dir) throws Exception {
        // 0xff is not valid UTF-8, so a download that passed the body through text decoding would
        // fail the comparison.
        byte[] report = {'P', 'K', 3, 4, 0, (byte) 0xff, 'x'};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/WebReport/ReportServer", exchange -> {
            exchange.sendResponseHeaders(200, report.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(report);
            }
        });
        server.start();
        try {
            Path file = Files.write(dir.resolve("report.xlsx"), new byte[100]);
            ExcelMakerUtil.getURLInfo("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/WebReport/ReportServer?reportlet=/demo/a.cpt&format=excel", file.toString());
            assertArrayEquals(report, Files.readAllBytes(file));
        } finally {
            // Stopping in finally ends the server even when the download or the assertion throws.
            server.stop(0);
        }
    }
}
