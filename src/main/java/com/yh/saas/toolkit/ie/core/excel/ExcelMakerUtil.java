/*
 * Downloads the body of one HTTP GET response into a local file: main takes the URL and the target
 * path from its first two arguments, falling back to built-in defaults, and passes them to
 * getURLInfo.
 */
package com.yh.saas.toolkit.ie.core.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class ExcelMakerUtil {
    public static void main(String[] args) throws Exception {
        String info = args.length > 0 ? args[0] : "http://203.0.113.10:8075/WebReport/ReportServer?reportlet=/demo/备件申请单.cpt&format=excel&appl_id=YOUR_APP_ID";
        getURLInfo(info , args.length > 1 ? args[1] : "F:/月度油耗分析折线7.xlsx");
    }

    public static void getURLInfo(String urlInfo , String filePath) throws IOException {
        try (CloseableHttpClient httpclient = HttpClients.createDefault()){
            HttpGet httpget = new HttpGet(urlInfo);
            httpget.setHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0");
            CloseableHttpResponse closeableHttpResponse = httpclient.execute(httpget);
            HttpEntity entity = closeableHttpResponse.getEntity();
            // Opening the stream creates or truncates the target file before any byte of the body
            // is read.
            try (OutputStream fileOutputStream = new FileOutputStream(filePath)){
                try (InputStream entityContent = entity.getContent()){
                    int ch = 0;
                    // read returns one byte at a time as a value from 0 to 255, and -1 only at end
                    // of stream; each byte is written to the file without buffering.
                    while ((ch = entityContent.read()) != -1){
                        fileOutputStream.write(ch);
                    }
                }
            }

        }
    }
}
