/*
 * Exercises ExcelUtils through real workbook files in a per-test temporary folder. Data either
 * comes from writeValue or from hand-built HSSF/XSSF sheets that the workbook and save helpers
 * produce. The tests cover the round trip of the Person model through export and import, including
 * its converted code column. They also cover concurrent reads, sheet, row and column queries on
 * both formats, and the import rules: required headers, error codes for unreadable files, merged
 * cells, skipped rows, row ranges, and boolean and formula cells.
 */
package com.yh.saas.toolkit.ie.core.excel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yh.saas.toolkit.ie.exception.IeException;
import com.yh.saas.toolkit.ie.exception.IeExceptionEnum;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.Data;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelUtilsTest {

    @TempDir
    Path dir;

    @Data
    public static class Person {
        @ExcelColName("姓名")
        private String name;
        @ExcelColName("年龄")
        private Integer age;
        @ExcelColName("生日")
        private Date birthday;
        @ExcelColName("编码")
        @CellValueConverter(UpperCase.class)
        private String code;
    }

    public static class UpperCase {
        public String convert(String value) {
            return value.toUpperCase();
        }
    }

    private static Person person(String name, Integer age, Date birthday, String code) {
        Person p = new Person();
        p.setName(name);
        p.setAge(age);
        p.setBirthday(birthday);
        p.setCode(code);
        return p;
    }

    /** Fills a sheet with rows of strings: null leaves the row out, "" makes a blank cell. */
    private static Workbook workbook(Workbook wb, String[]... rows) {
        // Row numbers follow array positions, so a null entry leaves a gap in the sheet instead of
        // shifting later rows up.
        Sheet sheet = wb.createSheet("data");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) {
                continue;
            }
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                // An empty string makes a cell with no value at all, not a cell holding empty
                // text.
                if (rows[i][j].isEmpty()) {
                    row.createCell(j);
                } else {
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
        }
        return wb;
    }

    private String save(Workbook wb, String name) throws Exception {
        String path = dir.resolve(name).toString();
        try (OutputStream os = new FileOutputStream(path)) {
            wb.write(os);
        }
        return path;
    }

    @Test
    void exportThenImport() throws Exception {
        Date birthday = new SimpleDateFormat("yyyy/MM/dd").parse("1990/05/17");
        String path = dir.resolve("people.xlsx").toString();
        // Redirects POI temporary files into dir/poi. File.list returns null for a missing folder,
        // so the check below needs that folder to exist and to be left empty after writeValue.
        TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(dir.resolve("poi").toFile()));
        ExcelUtils.writeValue(path, Arrays.asList(person("张三", 30, birthday, "ab"), person("李四", 41, birthday, "cd")));
        assertEquals(0, dir.resolve("poi").toFile().list().length);

        List<String> header = Arrays.asList("姓名", "年龄", "生日", "编码");
        // Only membership is checked, so the test does not fix the order of the exported columns;
        // row 0 of each column must be one of the four headers.
        for (int column = 0; column < 4; column++) {
            assertTrue(header.contains(ExcelUtils.getColumnList(path, column).get(0)));
        }

        List<Person> people = ExcelUtils.readValue(0, path, Person.class);
        assertEquals(Arrays.asList(person("张三", 30, birthday, "AB"), person("李四", 41, birthday, "CD")), people);
    }

    @Test
    void parallelImportsKeepDates() throws Exception {
        List<Person> people = new ArrayList<>();
        // 500 birthdays spaced 37 days apart from 1950 span about 50 years (500 × 37 = 18,500
        // days). Eight reads on four threads must each return exactly the written list, so a read
        // that picks up another read's date values breaks the equality.
        Calendar day = new GregorianCalendar(1950, Calendar.JANUARY, 1);
        for (int i = 0; i < 500; i++, day.add(Calendar.DATE, 37)) {
            people.add(person("p" + i, i, day.getTime(), "C"));
        }
        String path = dir.resolve("many.xlsx").toString();
        ExcelUtils.writeValue(path, people);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<List<Person>>> reads = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            reads.add(pool.submit(() -> ExcelUtils.readValue(0, path, Person.class)));
        }
        for (Future<List<Person>> read : reads) {
            assertEquals(people, read.get());
        }
        pool.shutdown();
    }

    @Test
    void readsSheetsOfBothFormats() throws Exception {
        for (Workbook wb : new Workbook[]{new HSSFWorkbook(), new XSSFWorkbook()}) {
            // Rows are the header, "x", a gap at index 2, and "y z". Row 1 then gets a numeric
            // 12.5 in column 1, and a second, empty sheet makes the sheet count 2.
            workbook(wb, new String[]{"h1", "h2"}, new String[]{"x"}, null, new String[]{"y", "z"});
            wb.getSheetAt(0).getRow(1).createCell(1).setCellValue(12.5);
            wb.createSheet("second");
            String path = save(wb, wb instanceof HSSFWorkbook ? "a.xls" : "a.xlsx");

            assertEquals(2, ExcelUtils.getSheetCount(path));
            // Only rows 0, 1 and 3 exist, yet the count is 4, so the gap is counted.
            // getColumnList, by contrast, skips the missing row and renders 12.5 as "12.5".
            assertEquals(4, ExcelUtils.getRowCount(path, 0));
            assertEquals(Arrays.asList("h1", "x", "y"), ExcelUtils.getColumnList(path, 0));
            assertEquals(Arrays.asList("h2", "12.5", "z"), ExcelUtils.getColumnList(path, 1));
        }
    }

    @Test
    void importRules() throws Exception {
        // The header row lacks the age header, so the import is rejected as IE_ERROR_TEMPLATE. The
        // message equals the enum's toString because IeException passes it straight to its
        // superclass.
        String noAge = save(workbook(new XSSFWorkbook(), new String[]{"姓名", "生日", "编码"}), "noAge.xlsx");
        IeException template = assertThrows(IeException.class, () -> ExcelUtils.readValue(0, noAge, Person.class));
        assertEquals(IeExceptionEnum.IE_ERROR_TEMPLATE.toString(), template.getMessage());

        String missing = dir.resolve("missing.xlsx").toString();
        String corrupt = Files.write(dir.resolve("corrupt.xls"), "not a workbook".getBytes()).toString();
        // A file that does not exist and bytes that are not a workbook both end in IE_ERROR_OOXML.
        for (String path : new String[]{missing, corrupt}) {
            IeException ooxml = assertThrows(IeException.class, () -> ExcelUtils.readValue(0, path, Person.class));
            assertEquals(IeExceptionEnum.IE_ERROR_OOXML.toString(), ooxml.getMessage());
        }

        String csv = Files.write(dir.resolve("people.csv"), "姓名".getBytes()).toString();
        // A path that isExcel rejects, such as .csv, yields null instead of an exception.
        assertNull(ExcelUtils.readValue(0, csv, Person.class));

        // Rows 1 and 2 share a vertically merged name; row 3 is missing and row 4 holds only a blank cell.
        Workbook wb = workbook(new XSSFWorkbook(), new String[]{"姓名", "年龄", "生日", "编码"},
                new String[]{"王五", "", "", "a"}, new String[]{"", "", "", "b"}, null, new String[]{""},
                new String[]{"赵六", "", "", "c"});
        // Merges column 0 over rows 1–2, so row 2's blank name reads as row 1's value.
        wb.getSheetAt(0).addMergedRegion(new CellRangeAddress(1, 2, 0, 0));
        String path = save(wb, "merged.xlsx");

        assertEquals(Arrays.asList(person("王五", null, null, "A"), person("王五", null, null, "B"),
                person("赵六", null, null, "C")), ExcelUtils.readValue(0, path, Person.class));
        // Rows 2 to 5 give B and C: both ends are included, the missing row 3 and blank row 4 are
        // skipped, and the merged name still resolves although row 1 lies outside the range.
        assertEquals(Arrays.asList(person("王五", null, null, "B"), person("赵六", null, null, "C")),
                ExcelUtils.readValue(0, path, 2, 5, Person.class));
        // The trailing 1 yields only the row at index 1, the first data row.
        assertEquals(Arrays.asList(person("王五", null, null, "A")), ExcelUtils.readValue(0, path, Person.class, 1));

        // A boolean cell reads as text and a formula as its result.
        Workbook calc = workbook(new XSSFWorkbook(), new String[]{"姓名", "年龄", "生日", "编码"}, new String[]{"", "", "", "d"});
        calc.getSheetAt(0).getRow(1).createCell(0).setCellValue(true);
        calc.getSheetAt(0).getRow(1).createCell(1).setCellFormula("20+10");
        // evaluateAll stores each formula's result in its cell before saving, and the import
        // returns that result, 30, as the age. The boolean cell becomes the text "true".
        calc.getCreationHelper().createFormulaEvaluator().evaluateAll();
        assertEquals(Arrays.asList(person("true", 30, null, "D")), ExcelUtils.readValue(0, save(calc, "calc.xlsx"), Person.class));
    }

    @Test
    void isExcel() {
        assertTrue(ExcelUtils.isExcel("a.xls"));
        assertTrue(ExcelUtils.isExcel("dir/a.xlsx"));
        assertFalse(ExcelUtils.isExcel("a.csv"));
        // Only the extension decides, so a folder prefix is fine and an empty name is not Excel.
        assertFalse(ExcelUtils.isExcel(""));
    }
}
