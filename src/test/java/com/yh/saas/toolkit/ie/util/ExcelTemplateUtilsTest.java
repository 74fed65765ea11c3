/*
 * Starts one Spring context for the whole class, with file-root-path pointing at a temporary
 * folder. That folder holds a public template and a private one for compId C1, both named T.xls,
 * with a label in A1 and {{title}} in B1. Downloads go into a MockHttpServletResponse and are read
 * back, so the label shows which template was chosen and B1 shows the filled title. Other tests
 * check the rejection codes and the Word template lookup.
 */
package com.yh.saas.toolkit.ie.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yh.saas.common.support.util.uniqueness.UniquenessChecker.UniquenessException;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletResponse;

class ExcelTemplateUtilsTest {

    @TempDir
    static Path root;
    static AnnotationConfigApplicationContext context;
    static ExcelTemplateUtils templates;

    @BeforeAll
    static void startContext() throws Exception {
        // Same file name in both places: only compId decides which copy is served.
        template(root.resolve("excelTemplate/public/T.xls"), "public");
        template(root.resolve("excelTemplate/private/C1/T.xls"), "private");
        context = new AnnotationConfigApplicationContext();
        // addFirst makes this root win over any other source of file-root-path.
        context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("test", Collections.singletonMap("file-root-path", root.toString())));
        context.scan("com.yh.saas.toolkit.ie.util");
        context.refresh();
        templates = context.getBean(ExcelTemplateUtils.class);
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    private static void template(Path path, String label) throws Exception {
        Files.createDirectories(path.getParent());
        // Both resources close in reverse order after writing. HSSFWorkbook produces the .xls
        // format the T.xls name implies.
        try (Workbook wb = new HSSFWorkbook(); OutputStream os = Files.newOutputStream(path)) {
            Row row = wb.createSheet("sheet1").createRow(0);
            row.createCell(0).setCellValue(label);
            row.createCell(1).setCellValue("{{title}}");
            wb.write(os);
        }
    }

    private static Map<String, Object> map(String compId, String fileName, String excelName, String serviceCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("compId", compId);
        map.put("fileName", fileName);
        map.put("excelName", excelName);
        map.put("serviceCode", serviceCode);
        map.put("title", "备件申请单");
        return map;
    }

    private static List<String> firstRow(MockHttpServletResponse response) throws Exception {
        // Parses the in-memory body and returns row 0 as [label, title value].
        Row row = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0).getRow(0);
        return Arrays.asList(row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue());
    }

    @Test
    void downloadsTheFilledTemplate() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A null compId picks the public copy. The download is named from excelName ("report.xls")
        // rather than fileName.
        templates.downLoadExcel(response, map(null, "orders", "report", "T"));
        assertEquals("application/vnd.ms-excel", response.getContentType());
        assertEquals("attachment; filename=\"report.xls\"", response.getHeader("Content-Disposition"));
        assertEquals(Arrays.asList("public", "备件申请单"), firstRow(response));

        response = new MockHttpServletResponse();
        templates.downLoadExcel(response, map("C1", "orders", "report", "T"));
        assertEquals(Arrays.asList("private", "备件申请单"), firstRow(response));
    }

    @Test
    void rejectsMissingNamesAndPathsOutsideTheirFolder() {
        Map<String, Map<String, Object>> cases = new HashMap<>();
        // Each code pairs with one bad input: a blank fileName (a single space counts) gives
        // 100001, an empty excelName 100002, a null serviceCode 100003, and a serviceCode that
        // climbs out of its folder 100004.
        cases.put("100001", map(null, " ", "report", "T"));
        cases.put("100002", map(null, "orders", "", "T"));
        cases.put("100003", map(null, "orders", "report", null));
        cases.put("100004", map(null, "orders", "report", "../x"));
        cases.forEach((code, map) -> assertEquals(code, assertThrows(UniquenessException.class,
                () -> templates.downLoadExcel(new MockHttpServletResponse(), map)).getCode()));
        // A compId that climbs out of the private folder is refused with the same 100004.
        assertEquals("100004", assertThrows(UniquenessException.class,
                () -> templates.downLoadExcel(new MockHttpServletResponse(), map("../x", "orders", "report", "T"))).getCode());
    }

    @Test
    void findsTheWordTemplate() throws Exception {
        // Alone, W.docx is returned. Once W.doc also exists it wins, so .doc is preferred when
        // both are present. The URL is the file's full path under the root.
        Path docx = Files.createFile(root.resolve("excelTemplate/public/W.docx"));
        assertEquals(docx.toString(), templates.findPublicTemplate("W", "Word").getTemplateUrl());
        Path doc = Files.createFile(root.resolve("excelTemplate/public/W.doc"));
        assertEquals(doc.toString(), templates.findPublicTemplate("W", "Word").getTemplateUrl());
    }
}
