/*
 * Stand-in for the report server that ExcelMakerUtil downloads from; the real server can't be had
 * here. It listens on 127.0.0.1 at the port given as its argument and answers
 * GET /WebReport/ReportServer with an .xlsx workbook that lists the request's query parameters,
 * one row each: the name, and the value decoded as UTF-8. Any other path gets 404.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportServerStub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if (!"/WebReport/ReportServer".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (Workbook workbook = new XSSFWorkbook()) {
                Sheet sheet = workbook.createSheet("report");
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
                    row.createCell(0).setCellValue(URLDecoder.decode(nameValue[0], "UTF-8"));
                    row.createCell(1).setCellValue(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
                }
                workbook.write(body);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream os = exchange.getResponseBody()) {
                body.writeTo(os);
            }
        });
        server.start();
        System.out.println("Report server stand-in on http://127.0.0.1:" + args[0] + "/WebReport/ReportServer");
    }
}
