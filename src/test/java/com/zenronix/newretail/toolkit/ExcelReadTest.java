/*
 * Checks reading of xlsx and xls files and the conversion of cells to text. write builds the same
 * two-sheet workbook in either format into a temp file. text turns the rows returned by readXlsx
 * or readXls into lists of cell strings, so each assertion compares plain text for a given start
 * sheet, end sheet and start row.
 */
package com.zenronix.newretail.toolkit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zenronix.newretail.toolkit.Exception.TResourceException;
import com.zenronix.newretail.toolkit.util.TkExcelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** Reading xlsx and xls rows and cell text. */
public class ExcelReadTest {

	/** Two sheets: a header and a row of text, number, date and boolean cells; the second has one row. */
	private static File write(Workbook wb, String suffix) throws Exception {
		// The date cell needs a date format, or POI keeps it as a plain number. The test expects
		// the text back in this same pattern.
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
		Sheet first = wb.createSheet("one");
		Row head = first.createRow(0);
		head.createCell(0).setCellValue("名称");
		Row row = first.createRow(1);
		row.createCell(0).setCellValue("苹果");
		row.createCell(1).setCellValue(12.5);
		Cell date = row.createCell(2);
		date.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 08:09:10"));
		date.setCellStyle(dateStyle);
		row.createCell(3).setCellValue(true);
		wb.createSheet("two").createRow(0).createCell(0).setCellValue("第二页");
		File file = File.createTempFile("tk-read", suffix);
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return file;
	}

	/**
	 * decimal is passed on to changeCellToString. The assertions show that true gives two decimals
	 * (12.5 becomes "12.50") and false drops them (12.5 becomes "12").
	 */
	private static List<List<String>> text(List<? extends Row> rows, boolean decimal) {
		List<List<String>> result = new ArrayList<>();
		for (Row row : rows) {
			List<String> line = new ArrayList<>();
			row.forEach(cell -> line.add(TkExcelUtils.changeCellToString(cell, decimal)));
			result.add(line);
		}
		return result;
	}

	@Test
	public void readsRowsAndCellTextOfBothFormats() throws Exception {
		List<String> data = asList("苹果", "12", "2024-03-05 08:09:10", "true");
		String xlsx = write(new XSSFWorkbook(), ".xlsx").getPath();
		String xls = write(new HSSFWorkbook(), ".xls").getPath();

		// startRow applies to every sheet; endSheet is exclusive and 0 means the last sheet
		assertEquals(asList(data), text(TkExcelUtils.readXlsx(xlsx, 0, 1), false));
		// With four arguments the third is the end sheet. (0, 1, 0) reads sheet one alone from row
		// 0, so the header comes in and sheet two does not.
		assertEquals(asList(asList("名称"), data), text(TkExcelUtils.readXlsx(xlsx, 0, 1, 0), false));
		// With three arguments they are start sheet and start row: (1, 0) reads only sheet two,
		// from its first row.
		assertEquals(asList(asList("第二页")), text(TkExcelUtils.readXls(xls, 1, 0), false));
		// End sheet 0 reaches the last sheet, but start row 1 leaves sheet two empty, since its
		// only row is row 0. Only the data row of sheet one remains.
		assertEquals(asList(data), text(TkExcelUtils.readXls(xls, 0, 0, 1), false));
		assertEquals("12.50", TkExcelUtils.changeCellToString(TkExcelUtils.readXls(xls, 0, 1, 1).get(0).getCell(1), true));
		// A null cell reads as an empty string rather than throwing.
		assertEquals("", TkExcelUtils.changeCellToString(null, false));
	}

	@Test
	public void suffixAndMissingFile() {
		// Only the text after the last dot counts, so a.b.xlsx gives xlsx, not b.xlsx.
		assertEquals("xlsx", TkExcelUtils.getSuffix("/tmp/a.b.xlsx"));
		// A path without a dot, or a blank one, yields null rather than an empty suffix.
		assertNull(TkExcelUtils.getSuffix("/tmp/noext"));
		assertNull(TkExcelUtils.getSuffix(" "));
		try {
			TkExcelUtils.readXlsx("/nonexistent/missing.xlsx", 0, 0);
			fail();
		} catch (TResourceException e) {
			// A missing file is reported as TResourceException with code 0015, so the caller
			// handles no IO exception.
			assertEquals("0015", e.getCode());
		}
	}
}
