/*
 * Resolves template files under a configured root folder and streams a filled Excel workbook back
 * over HTTP. downLoadExcel validates the request map, picks a private template when a company id
 * is given or a public one otherwise, fills it with easypoi from the same map, and hands the
 * workbook to download. Path segments from callers are rejected if they resolve outside their base
 * folder.
 */
package com.yh.saas.toolkit.ie.util;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;
import cn.jiguang.common.utils.StringUtils;

import com.yh.saas.common.support.util.uniqueness.UniquenessChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @ClassName ExcelTemplateUtils
 */
@Data
@Component
public class ExcelTemplateUtils {
    /**
     * Defaults to empty when the property is absent; localPath below reads the same key with no
     * default, so startup fails without it.
     */
    @Value("${file-root-path:}")
    private String fileRootPath;

    @Value("${file-root-path}")
    private String localPath;

    /**
     * getTemplateExportParams tries the older suffix of each pair first; the .xls suffix also
     * names the downloaded file.
     */
    public static final String Word = ".doc";
    public static final String Excel = ".xls";
    public static final String Word_DOCX = ".docx";
    public static final String Excel_XLSX = ".xlsx";
    /**
     * 文件服务器名称缀日期格式
     */
    public static final String DATE_FMT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    private static final String PUBLIC_PATH = "excelTemplate" + File.separator + "public";
    private static final String PRIVATE_PATH = "excelTemplate" + File.separator + "private";

    /**
     * 获取公共模板
     *
     * @param serviceCode 唯一标识
     * @param fileType    类型
     * @return
     */
    public TemplateExportParams findPublicTemplate(String serviceCode, String fileType) {
        String basePath = this.fileRootPath + File.separator + PUBLIC_PATH;
        String filePath = basePath + File.separator + serviceCode;
        // Rejects a serviceCode that escapes the public folder, e.g. "../private/x" resolves to
        // excelTemplate/private/x and yields null.
        if (!isInside(basePath, filePath)) {
            return null;
        }
        return getTemplateExportParams(fileType, filePath);
    }

    /**
     * 获取私有模板
     *
     * @param compId      公司id
     * @param serviceCode 唯一标识
     * @param fileType    类型
     * @return
     */
    public TemplateExportParams findPrivateTemplate(String compId, String serviceCode, String fileType) {
        String basePath = this.fileRootPath + File.separator + PRIVATE_PATH;
        String compPath = basePath + File.separator + compId;
        String filePath = compPath + File.separator + serviceCode;
        // Checks both levels so neither compId nor serviceCode can climb out of its parent folder.
        if (!isInside(basePath, compPath) || !isInside(compPath, filePath)) {
            return null;
        }
        return getTemplateExportParams(fileType, filePath);
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling like
     * public2 from matching public, and an empty last segment resolves to the base itself and
     * fails. Any I/O error counts as outside.
     */
    private static boolean isInside(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private TemplateExportParams getTemplateExportParams(String fileType, String filePath) {
        if (new File(filePath).exists()) {
            new File(filePath).mkdir();
            return null;
        }

        String suffixName;
        // An empty type or "Word" picks .doc, else .docx; any other type picks .xls, else .xlsx.
        // The fallback is unchecked, e.g. with no order.xls the result names order.xlsx whether or
        // not it exists.
        if (StringUtils.isEmpty(fileType) || fileType.equals("Word")) {
            suffixName = Word;
            if (!new File(filePath + suffixName).exists()) {
                suffixName = Word_DOCX;
            }
        } else {
            suffixName = Excel;
            if (!new File(filePath + suffixName).exists()) {
                suffixName = Excel_XLSX;
            }
        }
        return new TemplateExportParams(filePath + suffixName);
    }

    /***
     * 按模板导出Excel并下载
     *
     * @param response
     * @param map
     */
    public void downLoadExcel(HttpServletResponse response, Map<String, Object> map) {
        String path = null;
        String tempPath = null;
        String excelPath = null;
        // The map carries these control keys and the template data alike; the whole map later goes
        // to easypoi.
        String fileName = (String) map.get("fileName");
        String excelName = (String) map.get("excelName");
        String compId = (String) map.get("compId");
        String serviceCode = (String) map.get("serviceCode");

        if (org.apache.commons.lang3.StringUtils.isBlank(fileName)) {
            throw new UniquenessChecker.UniquenessException("100001", "文件夹名称不能为空！");
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(excelName)) {
            throw new UniquenessChecker.UniquenessException("100002", "输出文件名称不能为空！");
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(serviceCode)) {
            throw new UniquenessChecker.UniquenessException("100003", "取得模板Code不能为空！");
        }

        TemplateExportParams params = null;
        // A non-empty compId selects that company's private template; otherwise the public one,
        // always as Excel.
        if (StringUtils.isNotEmpty(compId)) {
            params = this.findPrivateTemplate(compId, serviceCode, "Excel");
        } else {
            params = this.findPublicTemplate(serviceCode, "Excel");
        }
        if (params == null) {
            throw new UniquenessChecker.UniquenessException("100004", "未获取到模板！");
        }
        try {
            tempPath = URLDecoder.decode(localPath, "utf-8");
            // Gives <decoded root>/web/temp/<fileName>/<yyyyMMddHHmmss>/<32-char UUID without
            // dashes>/<excelName>.xls; download uses only its final name, e.g. excelName report
            // gives report.xls.
            excelPath = "/web/temp/" + fileName + "/" + formatDate(new Date(), DATE_FMT_YYYYMMDDHHMMSS) + '/'
                    + UUID.randomUUID().toString().replaceAll("-", "");
            path = tempPath + excelPath + '/' + excelName + Excel;

        } catch (Exception e) {
            e.printStackTrace();
        }
        Workbook workbook = ExcelExportUtil.exportExcel(params, map);
        download(path, response, workbook);
    }


    /**
     * 下载方法
     *
     * @param path     目标路径
     * @param response 响应
     * @param wb       工作簿
     */
    public void download(String path, HttpServletResponse response, Workbook wb) {
        try {
            File file = new File(path);
            String fileName = file.getName();
            // 这里设置一下让浏览器弹出下载提示框，而不是直接在浏览器中打开
            fileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
            response.setContentType("application/vnd.ms-excel");
            response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
            //Workbook    为导出的文件工具类
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Buffers the whole workbook in memory so the exact Content-Length can be set before
            // the body is written.
            wb.write(out);
            byte[] result = out.toByteArray();
            response.setContentType("application/vnd.ms-excel");
            response.setContentLength(result.length);
            //这里设置一下让浏览器弹出下载提示框，而不是直接在浏览器中打开
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            response.getOutputStream().write(result);
            out.flush();
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string; a new formatter per call is needed because
        // SimpleDateFormat keeps mutable state and is not thread-safe.
        if (date == null) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern(pattern);

        return format.format(date);
    }
}
