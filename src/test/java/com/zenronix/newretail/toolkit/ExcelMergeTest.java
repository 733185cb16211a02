/*
 * Checks the toolkit's xlsx merging. Two temp workbooks with the same header are combined so the
 * header appears once, followed by every data row. The group-merge variants turn a list of
 * row-group sizes into merged cell regions on the chosen columns. Each result file is read back
 * twice: through TestFiles.rows for its text, and through POI for its merged regions, which are
 * compared as sorted A1-style strings.
 */
package com.zenronix.newretail.toolkit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.zenronix.newretail.toolkit.util.TkExcelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** Merging xlsx files, and merging cells by row groups. */
public class ExcelMergeTest {

	private final List<File> files = new ArrayList<>();

	/**
	 * The header comes once, then the three rows of the first file and the four of the second.
	 * Numeric cells come back as text without decimals, so 12 reads as "12", not "12.0".
	 */
	private final List<List<String>> expected = asList(asList("编号", "名称", "数量"),
			asList("A1", "苹果", "12"), asList("A2", "梨", "3"), asList("A3", "桃", "4"),
			asList("B1", "李", "5"), asList("B2", "杏", "6"), asList("B3", "枣", "7"), asList("B4", "柿", "8"));

	public ExcelMergeTest() throws Exception {
		files.add(TestFiles.xlsx(new Object[] {"编号", "名称", "数量"}, new Object[] {"A1", "苹果", 12},
				new Object[] {"A2", "梨", 3}, new Object[] {"A3", "桃", 4}));
		files.add(TestFiles.xlsx(new Object[] {"编号", "名称", "数量"}, new Object[] {"B1", "李", 5},
				new Object[] {"B2", "杏", 6}, new Object[] {"B3", "枣", 7}, new Object[] {"B4", "柿", 8}));
	}

	@Test
	public void mergesHeaderAndAllDataRows() {
		assertEquals(expected, TestFiles.rows(TkExcelUtils.mergeXlsx(files)));
		assertEquals(expected, TestFiles.rows(TkExcelUtils.mergeXlsxAli(files)));
	}

	@Test
	public void mergesCellsByRowGroupsInEveryVariant() throws Exception {
		// groups from row 1: row 1 alone, rows 2-3, none, rows 4-7; columns 0 and 2
		List<Integer> sizes = asList(1, 2, 0, 4);
		List<Integer> cols = asList(0, 2);
		// In sheet addresses, groups start after the header row. Size 1 covers sheet row 2 and
		// merges nothing. Size 2 covers rows 3-4, size 0 is skipped, and size 4 covers rows 5-8.
		// Each group of two or more rows gives one region per chosen column, A and C.
		Set<String> regions = new TreeSet<>(asList("A3:A4", "C3:C4", "A5:A8", "C5:C8"));
		File[] results = {TkExcelUtils.mergeXlsx(files, sizes, cols), TkExcelUtils.mergeXlsxAli(files, sizes, cols),
				TkExcelUtils.mergeXlsxPOI(files, sizes, cols), TkExcelUtils.mergeXlsxPy(files, sizes, cols)};
		for (File result : results) {
			assertEquals(result.getName(), expected, TestFiles.rows(result));
			// The file name is the assertion message, so a failure shows which variant broke.
			assertEquals(result.getName(), regions, regions(result));
		}
	}

	@Test
	public void writesEveryRegionOfManyGroups() throws Exception {
		// the regions are added on another thread, which must end before the file is written
		List<Integer> sizes = Collections.nCopies(5000, 2);
		for (File result : asList(TkExcelUtils.mergeXlsxPOI(files, sizes, asList(0, 1)), TkExcelUtils.mergeXlsxAli(files, sizes, asList(0, 1)))) {
			assertEquals(result.getName(), 10000, regions(result).size());
		}
	}

	/**
	 * Collects the first sheet's merged regions in A1 notation into a TreeSet, so creation order
	 * does not matter and duplicates collapse.
	 */
	private static Set<String> regions(File file) throws Exception {
		Set<String> result = new TreeSet<>();
		try (FileInputStream in = new FileInputStream(file); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			for (CellRangeAddress range : wb.getSheetAt(0).getMergedRegions()) {
				result.add(range.formatAsString());
			}
		}
		return result;
	}
}
