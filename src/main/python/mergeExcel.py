"""合并xlsx：第一个文件的表头加上每个文件的数据行，写入输出文件的第一个sheet。

用法: python3 mergeExcel.py in1.xlsx in2.xlsx ... out.xlsx
"""
import sys

from openpyxl import Workbook, load_workbook


def merge(inputs, output):
    out = Workbook(write_only=True)
    sheet = out.create_sheet()
    for i, path in enumerate(inputs):
        source = load_workbook(path, read_only=True)
        for n, row in enumerate(source.worksheets[0].iter_rows(values_only=True)):
            # 只保留第一个文件的表头
            if n > 0 or i == 0:
                sheet.append(row)
        source.close()
    out.save(output)


if __name__ == "__main__":
    merge(sys.argv[1:-1], sys.argv[-1])
