/*
 * Merges cells down the given columns, one merged block per group of rows, as soon as the sheet is
 * created and before rows are written.
 */
package com.zenronix.newretail.toolkit.util;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 功能描述：按行分组合并单元格
 * 分组从第1行（表头下一行）起依次排列，每组在给定的列上合并；一行的组不合并，0行的组不占行
 */
public class MergeCellSheetWriteHandler implements SheetWriteHandler {

	/** 需要合并的列 */
	private final List<Integer> columns;

	/** 每组的行数 */
	private final List<Integer> groupSizes;

	public MergeCellSheetWriteHandler(List<Integer> columns, List<Integer> groupSizes) {
		this.columns = columns;
		this.groupSizes = groupSizes;
	}

	@Override
	public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder, WriteSheetHolder writeSheetHolder) {
		Sheet sheet = writeSheetHolder.getSheet();
		int start = 1;
		// With groupSizes [2, 1, 3] and columns [0], rows 1-2 and rows 4-6 of column 0 are merged
		// and row 3 stays single.
		for (Integer size : groupSizes) {
			if (size > 1) {
				for (Integer column : columns) {
					// CellRangeAddress bounds are inclusive, hence start + size - 1; the unsafe
					// variant skips POI's overlap check, and the running start keeps groups from
					// overlapping.
					sheet.addMergedRegionUnsafe(new CellRangeAddress(start, start + size - 1, column, column));
				}
			}
			start += size;
		}
	}
}
