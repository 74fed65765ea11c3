/*
 * Example of the toolkit's use, doing only a caller's part: it exports a few rows with ExcelUtils
 * and imports them again, then fills the template excelTemplate/public/demo.xls under the folder
 * given as its argument through the ExcelTemplateUtils bean of a Spring context, with a
 * MockHttpServletResponse in the servlet container's place. Run it as the README says.
 */

import com.yh.saas.toolkit.ie.core.excel.util.ExcelColName;
import com.yh.saas.toolkit.ie.core.excel.util.ExcelUtils;
import com.yh.saas.toolkit.ie.util.ExcelTemplateUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletResponse;

public class TemplateExample {

    /**
     * Row model for the export and import below: each field's ExcelColName value is the header of
     * its column, so reading back maps columns to fields by header text.
     */
    public static class Part {
        @ExcelColName("名称")
        private String name;
        @ExcelColName("数量")
        private Integer count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        @Override
        public String toString() {
            // Printed once per imported row by the loop in main: the name, then " x ", then the
            // count.
            return name + " x " + count;
        }
    }

    private static Part part(String name, Integer count) {
        Part part = new Part();
        part.setName(name);
        part.setCount(count);
        return part;
    }

    public static void main(String[] args) throws Exception {
        // A new temporary folder per run holds both parts.xlsx and the saved report.xls, so one
        // run's output does not overwrite another's.
        Path out = Files.createTempDirectory("ie-example");
        String parts = out.resolve("parts.xlsx").toString();
        ExcelUtils.writeValue(parts, Arrays.asList(part("螺栓", 12), part("垫片", 30)));
        for (Part part : ExcelUtils.readValue(0, parts, Part.class)) {
            System.out.println(part);
        }

        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst puts this source ahead of every other, so file-root-path, the folder that
            // holds excelTemplate, comes from args[0]. With no argument, args[0] throws
            // ArrayIndexOutOfBoundsException before any bean exists.
            context.getEnvironment().getPropertySources()
                    .addFirst(new MapPropertySource("application", Collections.singletonMap("file-root-path", args[0])));
            // Scanning has to come before refresh, which creates the beans; asking for
            // ExcelTemplateUtils before refresh throws IllegalStateException.
            context.scan("com.yh.saas.toolkit.ie.util");
            context.refresh();

            Map<String, Object> map = new HashMap<>();
            // There is no compId entry, so serviceCode demo selects excelTemplate/public/demo.xls.
            // excelName report names the download report.xls, and title and applicant are the
            // values filled into it.
            map.put("fileName", "example");
            map.put("excelName", "report");
            map.put("serviceCode", "demo");
            map.put("title", "备件申请单");
            map.put("applicant", "张三");
            MockHttpServletResponse response = new MockHttpServletResponse();
            context.getBean(ExcelTemplateUtils.class).downLoadExcel(response, map);

            // The mock response keeps the body in memory. Its bytes are saved beside parts.xlsx,
            // and the download's file name is printed from Content-Disposition.
            Path report = Files.write(out.resolve("report.xls"), response.getContentAsByteArray());
            System.out.println(response.getHeader("Content-Disposition"));
            System.out.println(report);
        }
    }
}
