/*
 * Maps sheet rows onto model objects whose fields carry ExcelColName, and writes model lists back
 * out as a sheet. For reading, readExcel opens a workbook by its extension, and the public
 * readValue overloads supply a sheet and row bounds and funnel into the six-argument readValue,
 * which maps column letters to header text and header text to fields; the private readValue then
 * builds one instance per non-empty row, converting each cell by field type and calling setters.
 * For writing, a header row of annotation values comes before one row per element, read through
 * getters. Both directions share a per-thread yyyy/MM/dd formatter.
 */
package com.yh.saas.toolkit.ie.core.excel.util;

import com.yh.saas.toolkit.ie.exception.IeException;
import com.yh.saas.toolkit.ie.exception.IeExceptionEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * EXCEL文件操作
 *
 */
public final class ExcelUtils {

    /**
     * 开始读取EXCEL的SHEET编号
     */
    public static final int START_SHEET_NUMBER = 0;
    /**
     * This pattern is shared by both directions. Date fields are written as text in it, and text
     * cells mapped to Date fields are parsed with it. Each thread has its own formatter.
     */
    private static final ThreadLocal<DateFormat> format = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy/MM/dd"));

    /**
     * 验证文件是否为 EXCEL
     *
     * @param path 文件路径
     * @return true：是，false:不是
     */
    public static boolean isExcel(String path) {
        // Null and empty paths both return false before any suffix test.
        if (StringUtils.isEmpty(path))
            return false;
        else {
            // Only the suffix is tested, and the test is case sensitive, so "a.XLSX" returns false
            // while a path to a missing file can still return true.
            return path.endsWith(".xls") || path.endsWith(".xlsx");
        }

    }

    public static int getSheetCount(String filepath) throws Exception {
        // readExcel returns null for an empty path or for an extension other than .xls or .xlsx,
        // which becomes -1 here; a file that cannot be opened or parsed throws IeException
        // instead.
        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return -1;
        }
        return workbook.getNumberOfSheets();
    }

    /**
     * 获取导入行数
     *
     * @param filepath 文件路径
     * @param sheetIx  工作簿编号
     * @return excel行数
     * @throws Exception
     */
    public static int getRowCount(String filepath, int sheetIx) throws Exception {
        Workbook workbook = readExcel(filepath);
        if (workbook == null) {
            return -1;
        }
        Sheet sheet = workbook.getSheetAt(sheetIx);
        // getLastRowNum is a zero-based index, so adding one turns it into a count, e.g. last
        // index 9 gives 10; an index of 0 returns 0, which also covers a sheet holding only row 0.
        if (sheet.getLastRowNum() == 0)
            return 0;
        else
            return sheet.getLastRowNum() + 1;
    }

    /**
     * 获取Excel指定列数据
     *
     * @param filepath Excel文件路径
     * @param column   列编号
     * @return 字符串列表
     * @throws Exception
     */
    public static List<String> getColumnList(String filepath, int column) throws Exception {
        // Each getColumnList overload opens the file once to learn the last row index, and the
        // five-argument overload then opens it again to read the cells.
        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(START_SHEET_NUMBER);
        int rownum = sheet.getLastRowNum();
        // The last row index is passed as an inclusive end row, so the whole first sheet from row
        // 0 is read, header included.
        return getColumnList(START_SHEET_NUMBER, filepath, column, 0, rownum);
    }

    /**
     * 获取Excel指定列数据
     *
     * @param filepath Excel文件路径
     * @param column   列编号
     * @param startRow 开始行号(从0开始)
     * @return 字符串列表
     * @throws Exception
     */
    public static List<String> getColumnList(String filepath, int column, int startRow) throws Exception {
        Workbook workbook = readExcel(filepath);
        if (workbook == null) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(START_SHEET_NUMBER);
        int rownum = sheet.getLastRowNum();
        // Same as the two-argument form except that reading begins at startRow, which is
        // zero-based.
        return getColumnList(START_SHEET_NUMBER, filepath, column, startRow, rownum);
    }

    /**
     * 获取Excel指定列数据
     *
     * @param filepath Excel文件路径
     * @param sheetIx  工作簿编号
     * @param column   列编号
     * @param startRow 开始行号(从0开始)
     * @return 字符串列表
     * @throws Exception
     */
    public static List<String> getColumnList(int sheetIx, String filepath, int column, int startRow) throws Exception {
        Workbook workbook = readExcel(filepath);
        if (workbook == null) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(sheetIx);
        int rownum = sheet.getLastRowNum();
        // The last row index comes from the chosen sheet, so the range ends at that sheet's final
        // row.
        return getColumnList(sheetIx, filepath, column, startRow, rownum);
    }

    /**
     * 获取Excel指定列数据
     *
     * @param filepath Excel文件路径
     * @param sheetIx  工作簿编号
     * @param column   列编号
     * @param startRow 开始行号(从0开始)
     * @param endRow   结束行号
     * @return 字符串列表
     * @throws Exception
     */
    public static List<String> getColumnList(int sheetIx, String filepath, int column, int startRow, int endRow) throws Exception {
        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(sheetIx);
        Row row = null;
        ArrayList<String> result = new ArrayList<>();
        String cellData = null;
        if (workbook != null) {
            // Both bounds are inclusive; rows that do not exist are skipped without a placeholder,
            // so the list can be shorter than endRow - startRow + 1 and a list position does not
            // map to a row number.
            for (int i = startRow; i <= endRow; i++) {
                row = sheet.getRow(i);
                if (row != null) {
                    // A row that exists but has no cell in this column adds null, while a blank,
                    // error or formula cell adds an empty string.
                    cellData = ExcelUtils.getCellValueToString(row.getCell(column));
                    result.add(cellData);
                }
            }
        }
        return result;
    }

    /**
     * 读取EXCEL文件，将对应的表头作为属性映射到MODEL的字段，本次读取从第0行、第0列开始读，直到读到EXCEL表的最后一行
     *
     * @param defaultStartRow 表头所在行
     * @param filepath        　文件路径
     * @param clazz           　MODEL类
     * @param <T>             　MODEL类泛型
     * @return 读取的MODEL集合
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParseException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public static <T> List<T> readValue(int defaultStartRow, String filepath, Class<T> clazz) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {

        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(START_SHEET_NUMBER);
        int indexEnd = sheet.getLastRowNum();
        // Data rows start from index 0 here, but the private readValue moves the start past the
        // header row, so the header is never read as data.
        return readValue(defaultStartRow, filepath, START_SHEET_NUMBER, 0, indexEnd, clazz);
    }

    /**
     * 读取EXCEL文件，将对应的表头作为属性映射到MODEL的字段，本次读取从第0行、第0列开始读，直到读到EXCEL表的最后一行
     *
     * @param defaultStartRow 表头所在行
     * @param filepath        　文件路径
     * @param clazz           　MODEL类
     * @param <T>             　MODEL类泛型
     * @param sheetIx         工作簿编号
     * @return 读取的MODEL集合
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParseException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public static <T> List<T> readValue(int defaultStartRow, int sheetIx, String filepath, Class<T> clazz) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {

        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(sheetIx);
        int indexEnd = sheet.getLastRowNum();
        // Same as the three-argument form, but reads the sheet at sheetIx and takes its last row
        // as the end bound.
        return readValue(defaultStartRow, filepath, sheetIx, 0, indexEnd, clazz);
    }

    /**
     * @param defaultStartRow 表头所在行
     * @param filepath        　文件路径
     * @param start           　从第几行开始读取
     * @param clazz           　MODEL类型
     * @param <T>             MODEL类泛型
     * @return 读取的MODEL集合
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParseException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public static <T> List<T> readValue(int defaultStartRow, String filepath, int start, Class<T> clazz) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {

        Workbook workbook = readExcel(filepath);
        if (null == workbook) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(START_SHEET_NUMBER);
        int indexEnd = sheet.getLastRowNum();
        // start is passed as the first data row; the private readValue still pushes it below the
        // header if it falls on or above the header row.
        return readValue(defaultStartRow, filepath, START_SHEET_NUMBER, start, indexEnd, clazz);
    }

    /**
     * @param defaultStartRow 表头所在行
     * @param filepath        　文件路径
     * @param clazz           　MODEL类型
     * @param endRow          结束行号
     * @param <T>             MODEL类泛型
     * @return 读取的MODEL集合
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParseException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public static <T> List<T> readValue(int defaultStartRow, String filepath, Class<T> clazz, int endRow) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {
        // endRow is not checked here; the private readValue clamps it to the sheet's last row, so
        // a larger value just reads to the end.
        return readValue(defaultStartRow, filepath, START_SHEET_NUMBER, 0, endRow, clazz);
    }

    /**
     * @param defaultStartRow 表头所在行
     * @param filepath        　文件路径
     * @param startRow        从第几行开始读取
     * @param endRow          结束行号
     * @param clazz           　MODEL类型
     * @param <T>             MODEL类泛型
     * @return 读取的MODEL集合
     * @throws Exception
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParseException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public static <T> List<T> readValue(int defaultStartRow, String filepath, int startRow, int endRow, Class<T> clazz) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {
        // Reads the first sheet between startRow and endRow, both subject to the same adjustment
        // against the header row.
        return readValue(defaultStartRow, filepath, START_SHEET_NUMBER, startRow, endRow, clazz);
    }

    public static <T> List<T> readValue(int defaultStartRow, String filepath, int sheetIx, int startRow, int endRow, Class<T> clazz) throws Exception, InstantiationException, IllegalAccessException, ParseException, NoSuchMethodException, InvocationTargetException {

        // Each call opens and parses the whole file again, so wrapper overloads that first compute
        // indexEnd parse the file twice.
        Workbook workbook = readExcel(filepath);
        if (workbook == null) {
            return null;
        }
        Sheet sheet = workbook.getSheetAt(sheetIx);
        // A null sheet gives an empty list, while a missing header row gives null, so callers can
        // see two different results when there is nothing to read.
        if (null == sheet) {
            return new ArrayList<>();
        }
        Map<String, Field> fieldMap = new HashMap<>();
        Map<String, String> titleMap = new HashMap<>();
        Row row = sheet.getRow(defaultStartRow);
        if (null == row) {
            return null;
        }
        // Only cells that exist in the header row are visited; each is keyed by its column
        // letters, taken as part 2 of the cell reference (e.g. "C" for C1), and mapped to its
        // text, so header cells must hold text for getRichStringCellValue to succeed.
        for (Cell title : row) {
            CellReference cellRef = new CellReference(title);
            titleMap.put(cellRef.getCellRefParts()[2], title.getRichStringCellValue().getString());

        }
        // getDeclaredFields sees only fields declared on clazz itself, so annotated fields
        // inherited from a superclass are neither mapped nor checked.
        Field[] fields = clazz.getDeclaredFields();
        ExcelColName mapperCell;
        //循环遍历Bean中的属性参数
        for (Field field : fields) {
            //判断该属性是否有ExcelCOLName注解修饰
            if (field.isAnnotationPresent(ExcelColName.class)) {

                mapperCell = field.getAnnotation(ExcelColName.class);
                // 加入映射关联集合中

                fieldMap.put(mapperCell.value(), field);
                // Every annotated field must match some header text exactly, or the whole read
                // fails with a template error before any data row is touched; header columns with
                // no matching field are allowed and ignored.
                if (!titleMap.containsValue(mapperCell.value())) {
                    throw new IeException(IeExceptionEnum.IE_ERROR_TEMPLATE);
                }
            }
        }
        return readValue(defaultStartRow, sheet, startRow, endRow, clazz, titleMap, fieldMap);
    }

    /**
     * 将MODEL集合写入EXCEL文件，第0行为表头，数据从第1行开始写入
     *
     * @param filepath        　文件路径
     * @param list            　MODEL集合
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void writeValue(String filepath, List<?> list) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, FileNotFoundException, IOException {

        // 创建要保存的路径
        File file = new File(filepath);
        // 创建一个文件输出流
        try (OutputStream os = new FileOutputStream(file);) {
            // 创建一个Excel对象
            try (SXSSFWorkbook workbook = new SXSSFWorkbook();) {
                // 创建一个默认的Sheet对象
                Sheet sheet = workbook.createSheet(String.valueOf(START_SHEET_NUMBER));
                //如果传入的值为空则只写入空的Sheet
                if (null != list && !list.isEmpty()) {
                    //创建遍历映射的集合
                    Map<String, Field> fieldMap = new HashMap<>();
                    //创建存放标题的集合
                    List<String> titles = new ArrayList<>();
                    //获取传过来的对象的所有属性值
                    Field[] fields = list.get(0).getClass().getDeclaredFields();
                    // Fields are taken from the first element's class only, so every element must
                    // expose the same public getters; header order follows getDeclaredFields,
                    // which does not promise declaration order.
                    ExcelColName excelColName;
                    // 遍历对象中的属性值
                    for (Field field : fields) {
                        if (field.isAnnotationPresent(ExcelColName.class)) {
                            excelColName = field.getAnnotation(ExcelColName.class);
                            // 将对应的字段与注解内容关联map<name,field>
                            fieldMap.put(excelColName.value(), field);
                            // If two fields share an annotation value, the map keeps the later
                            // field while titles lists the name twice, so both columns are filled
                            // from that later field.
                            titles.add(excelColName.value());
                        }
                    }
                    //创建表格第一行内容
                    Row row = sheet.createRow(0);
                    Cell cell;
                    // 建立表头
                    for (int i = 0; i < titles.size(); i++) {
                        // Header cells occupy columns 0 to titles.size() - 1 of row 0, the same
                        // column positions the data writer uses for each title.
                        cell = row.createCell(i);
                        //设置内容
                        cell.setCellValue(titles.get(i));
                    }
                    //数据写入sheets
                    writeValue(sheet, list, titles, fieldMap);
                }
                // Also reached for a null or empty list, which writes a workbook holding one empty
                // sheet named "0"; write has to come before dispose, which removes the row data
                // that write reads.
                workbook.write(os);
                // Deletes the streaming workbook's temporary files.
                workbook.dispose();
            }

        }
    }


    /**
     * 向EXCEL中写入数据，将集合数据从第1行开始写入
     *
     * @param sheet     sheet页签
     * @param list      MODEL集合
     * @param titles    属性名集合
     * @param fieldMap  映射map
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static void writeValue(Sheet sheet, List<?> list, List<String> titles, Map<String, Field> fieldMap) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        Row bodyRow;
        Cell bodyCell;

        Field field;
        // Row i receives list element i - 1, so a list of 3 elements fills rows 1 to 3 beneath the
        // header.
        for (int i = 1; i < list.size() + 1; i++) {

            bodyRow = sheet.createRow(i);
            // A cell is created for every header column before its value is looked up, so each
            // data row is as wide as the header.
            for (int j = 0; j < titles.size(); j++) {
                //获取每一列属性
                bodyCell = bodyRow.createCell(j);
                //获取字段
                for (Map.Entry<String, Field> data : fieldMap.entrySet()) {

                    // The field is found by scanning all map entries for the current title, so
                    // each cell costs one pass over the map; break stops at the first match.
                    if (data.getKey().equals(titles.get(j))) {

                        field = data.getValue();
                        //获取字段值
                        Object fieldValue = getFieldValue(list.get(i - 1), field.getName());
                        //赋值给excel表格
                        setCellValue(bodyCell, fieldValue);
                        break;
                    }
                }

            }
        }
    }


    private static Object getFieldValue(Object obj, String fieldName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        if (StringUtils.isEmpty(fieldName)) {
            return null;
        }
        // The getter name is "get" plus the field name with its first letter upper-cased, e.g.
        // amount gives getAmount; getMethod finds only public methods, so a missing or non-public
        // getter, or an is-prefixed boolean getter, throws NoSuchMethodException.
        String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        Class<?> classType = obj.getClass();
        Method method = classType.getMethod(getterName);
        // invoke boxes primitive results, so an int field reaches setCellValue as an Integer.
        return method.invoke(obj);
    }

    /**
     * 给单元格内赋值
     *
     * @param cell  单元格对象
     * @param value 单元格内容
     */
    private static void setCellValue(Cell cell, Object value) {
        // Null becomes a string cell holding an empty string rather than a blank cell.
        if (value == null) {
            cell.setCellValue("");
        } else {
            // Types are matched by exact class: numeric wrappers are stored as double numbers,
            // Date is stored as text in the shared pattern, and anything else, such as Boolean,
            // goes in as its toString text.
            Class<?> clazz = value.getClass();
            //int,short,long,float,byte,double,String,date
            if (clazz.equals(Integer.class))
                cell.setCellValue(((Integer) value).doubleValue());
            else if (clazz.equals(Short.class))
                cell.setCellValue(((Short) value).doubleValue());
            else if (clazz.equals(Long.class))
                cell.setCellValue(((Long) value).doubleValue());
            else if (clazz.equals(Float.class))
                cell.setCellValue(((Float) value).doubleValue());
            else if (clazz.equals(Byte.class))
                cell.setCellValue(((Byte) value).doubleValue());
            else if (clazz.equals(Double.class))
                cell.setCellValue(((Double) value).doubleValue());
            else if (clazz.equals(String.class))
                cell.setCellValue(value.toString());
            else if (clazz.equals(Date.class))
                cell.setCellValue(format.get().format((Date) value));
            else
                cell.setCellValue(value.toString());
        }
    }

    /**
     * 读取表内容到集合中
     *
     * @param sheet     sheet页签
     * @param startRow  开始行
     * @param endRow    结束行
     * @param clazz     MODEL类型
     * @param titleMap  标题集合
     * @param fieldMap  映射集合
     * @param <T>       MODEL类泛型
     * @return 　excel读取的MODEL集合
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws ParseException
     * @throws InstantiationException
     */
    private static <T> List<T> readValue(int defaultStartRow, Sheet sheet, int startRow, int endRow, Class<T> clazz, Map<String, String> titleMap, Map<String, Field> fieldMap) throws ParseException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The capacity is only a size hint taken from the sheet's last row index, clamped to zero
        // for sheets whose last index is 0 or 1.
        List<T> resultList = new ArrayList<>(Math.max(sheet.getLastRowNum() - 1, 0));
        Row dataRow;
        // The first data row defaults to startRow + 1, is startRow itself when startRow is
        // positive, and is then pushed past the header; e.g. header 0 and startRow 0 give 1,
        // header 0 and startRow 5 give 5, header 2 and startRow 0 give 3.
        int index = startRow + 1;
        int indexEnd = sheet.getLastRowNum();

        if (startRow > 0) {
            index = startRow;
        }
        if (defaultStartRow >= index) {
            index = defaultStartRow + 1;
        }
        // endRow can only shrink the range, so a value past the last row, such as
        // Integer.MAX_VALUE, reads up to the sheet's last row inclusive.
        if (endRow < indexEnd) {
            indexEnd = endRow;
        }
        T instance;
        while (index <= indexEnd) {
            dataRow = sheet.getRow(index);
            //跳过空行
            if (dataRow != null && !isRowEmpty(dataRow)) {
                // An instance is created through the public no-argument constructor for every
                // non-empty row, and it is added even if none of its cells matched a field.
                instance = clazz.newInstance();
                Field field;
                for (Cell data : dataRow) {
                    // Cells are looked up by column letters in the header map; a cell under a
                    // column with no header, or whose header names no field, is skipped.
                    String title = titleMap.get(new CellReference(data).getCellRefParts()[2]);
                    //判断是否具有该属性
                    if (fieldMap.containsKey(title)) {
                        field = fieldMap.get(title);
                        // Any cell inside a merged region takes the value of the region's top-left
                        // cell, so a region spanning rows 3 to 5 gives all three instances the
                        // same value.
                        boolean isMerge = isMergedRegion(sheet, index, data.getColumnIndex());
                        Object value;
                        if (isMerge) {
                            value = getMergedRegionValue(sheet, dataRow.getRowNum(), data.getColumnIndex(), field.getType());
                        } else {
                            value = getCellValue(data, field.getType());
                        }
                        // A null value, from a blank cell or from a numeric cell whose target type
                        // is not handled, leaves the field at its constructor default.
                        setFieldValue(instance, field, value);
                    }
                }
                resultList.add(instance);
            }
            index++;
        }
        return resultList;
    }

    /**
     * 根据cell不同的类型，获取cell中的值
     *
     * @param cell 单元格
     * @param type 数据类型
     * @return 单元格内容
     * @throws ParseException
     */
    private static Object getCellValue(Cell cell, Class<?> type) throws ParseException {
        Object value = null;
        // A formula cell is read by the type of its cached result.
        switch (cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
            case Cell.CELL_TYPE_NUMERIC: // 数字
                // Date-formatted numbers become a Date only for Date fields; any other field type
                // receives the text form in the shared pattern, so its setter must accept a
                // String.
                if (DateUtil.isCellDateFormatted(cell)) {//当前类型为日期类型时
                    if (type.equals(Date.class)) {//类中类型一致
                        value = cell.getDateCellValue();
                    } else {
                        value = format.get().format(cell.getDateCellValue());
                    }
                } else {
                    value = convertNumericCellValueToBaseType(cell, type);
                }
                break;
            case Cell.CELL_TYPE_STRING: // 字符串
                //如果Model中的日期或者时间类型，格式不一致，需要转换为一致的字符串格式
                if (type.equals(Date.class)) {
                    // Date fields read from text cells must match yyyy/MM/dd after trimming, or a
                    // ParseException ends the whole read.
                    value = format.get().parse(cell.getRichStringCellValue().getString().trim());
                } else {
                    value = cell.getRichStringCellValue().getString().trim();
                }
                break;
            case Cell.CELL_TYPE_BLANK: // 空值
                value = null;
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                // Booleans always become the strings "true" or "false", whatever the field type.
                value = String.valueOf(cell.getBooleanCellValue());
                break;
            // Error cells, and formulas whose result is an error, make getStringCellValue throw
            // IllegalStateException.
            default:
                value = cell.getStringCellValue().trim();
        }
        return value;
    }

    /**
     * 数字类型转换为基础类型
     *
     * @param cell cell值
     * @param type cell类型
     * @return Object对象
     */
    private static Object convertNumericCellValueToBaseType(Cell cell, Class<?> type) {
        Object value = null;
        // Narrowing casts truncate toward zero, e.g. 3.9 gives 3 for Integer and -3.9 gives -3;
        // Byte goes through int first, so 300.0 becomes 44.
        if (type.equals(Integer.class)) {
            value = (int) cell.getNumericCellValue();
        } else if (type.equals(Short.class)) {
            value = (short) cell.getNumericCellValue();
        } else if (type.equals(Long.class)) {
            value = (long) cell.getNumericCellValue();
        } else if (type.equals(Float.class)) {
            value = (float) cell.getNumericCellValue();
        } else if (type.equals(Byte.class)) {
            value = (byte) cell.getNumericCellValue();
        } else if (type.equals(Double.class)) {
            value = cell.getNumericCellValue();
        } else if (type.equals(String.class)) {
            // Switching the cell to string type changes only the in-memory cell, and text ending
            // in ".0" loses that suffix, e.g. "12.0" gives "12"; field types not listed here fall
            // through to null.
            cell.setCellType(Cell.CELL_TYPE_STRING);
            String valueStr = cell.getRichStringCellValue().getString();
            if (valueStr.endsWith(".0")) {
                value = valueStr.substring(0, valueStr.indexOf(".0"));
            } else {
                value = valueStr.trim();
            }

        }
        return value;
    }

    /**
     * 获取合并单元格的值
     *
     * @param sheet  sheet页签
     * @param row    行号
     * @param column 列号index
     * @param type   数据类型
     * @return cell值
     * @throws ParseException
     */
    private static Object getMergedRegionValue(Sheet sheet, int row, int column, Class<?> type) throws ParseException {

        // Both merged-region helpers scan every region of the sheet on each call, so a sheet with
        // many merged regions costs that many checks per mapped cell.
        int sheetMergeCount = sheet.getNumMergedRegions();

        for (int i = 0; i < sheetMergeCount; i++) {
            CellRangeAddress ca = sheet.getMergedRegion(i);
            int firstColumn = ca.getFirstColumn();
            int lastColumn = ca.getLastColumn();
            int firstRow = ca.getFirstRow();
            int lastRow = ca.getLastRow();

            // Region bounds are inclusive on both axes, the same test isMergedRegion applies.
            if (row >= firstRow && row <= lastRow) {

                if (column >= firstColumn && column <= lastColumn) {
                    // The value comes from the region's top-left cell, which must exist for getRow
                    // and getCell to return non-null, and it is converted for the target type like
                    // an ordinary cell.
                    Row fRow = sheet.getRow(firstRow);

                    Cell fCell = fRow.getCell(firstColumn);

                    return getCellValue(fCell, type);
                }
            }
        }

        // Null only when no region covers the cell; readValue calls this only after isMergedRegion
        // has returned true.
        return null;
    }

    /**
     * 判断指定的单元格是否是合并单元格
     *
     * @param sheet  excel页签
     * @param row    行号
     * @param column 列号index
     * @return boolean
     */
    private static boolean isMergedRegion(Sheet sheet, int row, int column) {
        int sheetMergeCount = sheet.getNumMergedRegions();

        for (int i = 0; i < sheetMergeCount; i++) {

            CellRangeAddress range = sheet.getMergedRegion(i);
            int firstColumn = range.getFirstColumn();
            int lastColumn = range.getLastColumn();
            int firstRow = range.getFirstRow();
            int lastRow = range.getLastRow();

            // Bounds are inclusive: a region B2:C3 covers rows 1 to 2 and columns 1 to 2, so row
            // 2, column 2 is inside.
            if (row >= firstRow && row <= lastRow) {
                if (column >= firstColumn && column <= lastColumn) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 给MODEL字段赋值
     *
     * @param obj   model实体
     * @param field 字段
     * @param value 字段值
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    private static void setFieldValue(Object obj, Field field, Object value) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Object objValue = value;
        // Null values skip both the converter and the setter.
        if (null != objValue) {
            // 获取转化器
            CellValueConverter converter = field.getAnnotation(CellValueConverter.class);
            if (null != converter) {
                // A new converter is built through its public no-argument constructor for every
                // value, and its convert method is found by the value's exact runtime class, so a
                // text cell needs convert(String); its result replaces the value and must suit the
                // setter's parameter type.
                objValue = callMethodByName(converter.value().newInstance(), "convert", new Class[]{objValue.getClass()}, new Object[]{objValue});
            }
            //获取属性名
            String fieldname = field.getName();
            // The setter is "set" plus the capitalised field name, looked up with the field's
            // declared type; an int field needs a setter taking int, and invoke unboxes the
            // Integer, while a value of an unrelated type makes invoke throw
            // IllegalArgumentException.
            String setmethodname = "set" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
            Class<?> classType = obj.getClass();
            Method method = classType.getMethod(setmethodname, field.getType());
            method.invoke(obj, objValue);
        }
    }

    /**
     * 调用类对象的方法
     *
     * @param obj        　对象
     * @param methodname 方法名
     * @param param      参数类型
     * @param args       参数
     * @return 　调用的方法返回结果
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object callMethodByName(Object obj, String methodname, Class<?>[] param, Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> classType = obj.getClass();
        // getMethod matches parameter types exactly and sees only public methods, including
        // inherited ones.
        Method method = classType.getMethod(methodname, param);
        return method.invoke(obj, args);
    }

    /**
     * 读取EXCEL文件
     *
     * @param filepath 文件路径
     * @return 　WORKBOOK
     */
    private static Workbook readExcel(String filepath) {
        if (StringUtils.isEmpty(filepath)) {
            return null;
        }
        // The extension is everything from the last dot, compared case-sensitively; a path with no
        // dot makes substring throw before the try block, so that error is not turned into
        // IeException.
        String extString = filepath.substring(filepath.lastIndexOf("."));
        try {
            // The stream is opened before the extension is checked, so a missing file throws
            // IeException even when its extension would have returned null; the stream is closed
            // once the workbook has been built from it.
            try (InputStream is = new FileInputStream(filepath);) {

                if (".xls".equals(extString)) {
                    return new HSSFWorkbook(is);
                } else if (".xlsx".equals(extString)) {
                    return new XSSFWorkbook(is);
                } else {
                    return null;
                }

            }
        } catch (Exception e) {
            // Any failure to open or parse, such as a missing file or a corrupt workbook, surfaces
            // as IeException, and the original exception is not attached.
            throw new IeException(IeExceptionEnum.IE_ERROR_OOXML);

        }
    }

    /**
     * 将Excel中的数据都转换为String类型输出
     *
     * @param cell 单元格
     * @return 单元格内容
     */
    private static String getCellValueToString(Cell cell) {
        String strCell = "";
        if (cell == null) {
            // A missing cell gives null, while blank cells, error cells and formulas fall to the
            // default branch and give an empty string.
            return null;
        }
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING:
                strCell = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_NUMERIC:
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    // Date-formatted numbers use Cell.toString for their text, not the shared
                    // formatter.
                    strCell = cell.toString();
                } else {
                    // 数字
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    // Plain numbers are switched to string type first, which changes the cell in
                    // memory, and are then read back as text.
                    strCell = cell.toString();
                }
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                strCell = String.valueOf(cell.getBooleanCellValue());
                break;
            default:
                break;
        }
        return strCell;
    }

    // 读取的行是否为空行数据
    private static boolean isRowEmpty(Row row) {
        // getFirstCellNum and getLastCellNum are -1 for a row with no cells, so the loop does not
        // run and the row counts as empty; getLastCellNum is one past the last cell, hence the
        // strict bound.
        for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
            Cell cell = row.getCell(c);
            // A cell holding only spaces is a string cell, so it makes the row non-empty.
            if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK)
                return false;
        }
        return true;
    }
}
