/*
 * Static helpers that turn a list of @Excel-annotated beans into an .xls download, and read an
 * uploaded sheet back into beans, both through easypoi.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.ui.ModelMap;
import org.springframework.web.multipart.MultipartFile;

import com.torritro.ishare.eip.admin.common.exception.EIPException;

/**
 * Excel导入导出(easypoi,按实体的@Excel注解)
 */
public class ExcelUtils {

	/**
	 * 把列表写成一个工作表,作为 fileName.xls 下载
	 */
	public static void exportData(HttpServletResponse response, HttpServletRequest request, ModelMap map, String fileName,
			String sheetName, List<?> list, Class<?> clazz) throws IOException {
		// HSSF produces the binary .xls format, which matches the content type and extension set
		// below; with a null title the sheet starts at the header row.
		Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(null, sheetName, ExcelType.HSSF), clazz, list);
		response.setContentType("application/vnd.ms-excel");
		// URL encoding keeps non-ASCII names, such as Chinese ones, usable in the header;
		// URLEncoder turns spaces into plus signs.
		response.setHeader("Content-Disposition",
				"attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
		ServletOutputStream out = response.getOutputStream();
		workbook.write(out);
		out.flush();
		// The response stream is flushed and left to the container; only the workbook is closed
		// here.
		workbook.close();
	}

	/**
	 * 读取上传的工作表(第一行为表头)
	 */
	public static <T> List<T> importData(MultipartFile file, Class<T> clazz) {
		ImportParams params = new ImportParams();
		// No title rows and one head row mean the first row is read as column names and data
		// starts on the second.
		params.setTitleRows(0);
		params.setHeadRows(1);
		try (InputStream in = file.getInputStream()) {
			return ExcelImportUtil.importExcel(in, clazz, params);
		} catch (Exception e) {
			throw new EIPException("导入失败,文件格式不正确");
		}
	}
}
