/*
 * Writes rows into a temp xlsx and reads xlsx files back as lists of cell text, using
 * TkExcelUtils, so tests compare what the toolkit itself reads.
 */
package com.zenronix.newretail.toolkit;

import com.zenronix.newretail.toolkit.util.TkExcelUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Test helper: writes small workbooks and reads them back as text through TkExcelUtils. */
public class TestFiles {

	/** Writes rows into the first sheet; Integer values become numeric cells. */
	public static File xlsx(Object[]... rows) throws Exception {
		Workbook wb = new XSSFWorkbook();
		File file = File.createTempFile("tk-test", ".xlsx");
		file.deleteOnExit();
		Sheet sheet = wb.createSheet("s");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Cell cell = row.createCell(c);
				// Only Integer becomes a numeric cell. Any other value goes through
				// String.valueOf, so a null value is written as the text "null".
				if (rows[r][c] instanceof Integer) {
					cell.setCellValue((Integer) rows[r][c]);
				} else {
					cell.setCellValue(String.valueOf(rows[r][c]));
				}
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		wb.close();
		return file;
	}

	/** Every row of every sheet as cell text. */
	public static List<List<String>> rows(File file) {
		List<List<String>> result = new ArrayList<>();
		// Start sheet 0 and start row 0 read every row of every sheet, and the rows of all sheets
		// come back in one list.
		for (XSSFRow row : TkExcelUtils.readXlsx(file.getPath(), 0, 0)) {
			List<String> line = new ArrayList<>();
			for (Cell cell : row) {
				// Cells are rendered without forced decimals, so an Integer 12 reads as "12".
				line.add(TkExcelUtils.changeCellToString(cell, false));
			}
			result.add(line);
		}
		return result;
	}
}
