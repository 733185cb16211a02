package com.zenronix.newretail.toolkit.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ConverterUtils;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.google.common.collect.Lists;
import com.zenronix.newretail.toolkit.Exception.TResourceException;
import com.zenronix.newretail.toolkit.constant.ExportConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ooxml.util.SAXHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCells;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorksheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * excel操作工具类
 */
public class TkExcelUtils {

    /**
     * Shared by the static methods and by the nested handler's debug output.
     */
    private static final Logger logger = LoggerFactory.getLogger(TkExcelUtils.class);

    /**
     * 读取xlsx格式多sheet
     *
     * @param path   文件路径
     * @param startSheet  从哪页开始（包含）
     * @param startRow 从哪行开始（包含）
     * @return
     */
    public static List<XSSFRow> readXlsx(String path, int startSheet, int startRow) {
        // The stream and workbook are declared outside the try so that finally can close them
        // however the method exits.
        InputStream is = null;
        XSSFWorkbook xssfWorkbook = null;
        List<XSSFRow> xssfRows = new ArrayList<>();
        try {
            is = new FileInputStream(path);
            xssfWorkbook = new XSSFWorkbook(is);
            // Sheets run from startSheet to the last one, so a startSheet at or beyond the sheet
            // count gives an empty list; with 3 sheets and startSheet 1, sheets 1 and 2 are read.
            for (int numSheet = startSheet; numSheet < xssfWorkbook.getNumberOfSheets(); numSheet++) {
                XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(numSheet);
                if (xssfSheet == null) {
                    continue;
                }
                // getLastRowNum is a zero-based, inclusive index, hence <=; with startRow 1 and a
                // last row index of 10, rows 1 to 10 are visited. The same startRow applies to
                // every sheet.
                for (int rowNum = startRow; rowNum <= xssfSheet.getLastRowNum(); rowNum++) {
                    XSSFRow xssfRow = xssfSheet.getRow(rowNum);
                    // getRow gives null for rows not present in the file, and those are skipped,
                    // so list positions do not match sheet row numbers.
                    if (xssfRow != null) {
                        xssfRows.add(xssfRow);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("文件不存在：" + e.getLocalizedMessage());
            // FileNotFoundException is a subclass of IOException, so this catch must stay first to
            // map a missing file to code "0015".
            throw new TResourceException("0015", "文件不存在");
        } catch (IOException e) {
            logger.error("读取文件失败：" + e.getMessage());
            // Any other read failure passes the library's message on under code "9999".
            throw new TResourceException("9999", e.getMessage());
        } finally {
            // Close failures are only logged, so they neither replace the returned list nor hide
            // an exception already thrown.
            try {
                if (null != xssfWorkbook) {
                    xssfWorkbook.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                logger.error("关闭文件流失败：" + e.getMessage());
            }
        }
        return xssfRows;
    }

    /**
     * 读取xlsx格式多sheet
     *
     * @param path   文件路径
     * @param startSheet  从哪页开始（包含）
     * @param endSheet    从哪页结束（不包含），0表示到最后一页
     * @param startRow 从哪行开始（包含）
     * @return
     */
    public static List<XSSFRow> readXlsx(String path, int startSheet, int endSheet, int startRow) {
        InputStream is = null;
        XSSFWorkbook xssfWorkbook = null;
        List<XSSFRow> xssfRows = new ArrayList<>();
        try {
            is = new FileInputStream(path);
            xssfWorkbook = new XSSFWorkbook(is);
            // 0 means up to the last sheet; any other value is an exclusive bound used as given,
            // so startSheet 0 and endSheet 2 read sheets 0 and 1.
            if (endSheet == 0) {
                endSheet = xssfWorkbook.getNumberOfSheets();
            }
            for (int numSheet = startSheet; numSheet < endSheet; numSheet++) {
                XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(numSheet);
                if (xssfSheet == null) {
                    continue;
                }
                for (int rowNum = startRow; rowNum <= xssfSheet.getLastRowNum(); rowNum++) {
                    XSSFRow xssfRow = xssfSheet.getRow(rowNum);
                    if (xssfRow != null) {
                        xssfRows.add(xssfRow);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("文件不存在：" + e.getLocalizedMessage());
            throw new TResourceException("0015", "文件不存在");
        } catch (IOException e) {
            logger.error("读取文件失败：" + e.getMessage());
            throw new TResourceException("9999", e.getMessage());
        } finally {
            try {
                if (null != xssfWorkbook) {
                    xssfWorkbook.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                logger.error("关闭文件流失败：" + e.getMessage());
            }
        }
        return xssfRows;
    }

    /**
     * 读取xls格式多sheet
     *
     * @param path   文件路径
     * @param startSheet  从哪页开始（包含）
     * @param startRow 从哪行开始（包含）
     * @return
     */
    public static List<HSSFRow> readXls(String path, int startSheet, int startRow) {
        // Same flow as readXlsx, but HSSFWorkbook parses the binary .xls format.
        InputStream is = null;
        HSSFWorkbook hssfWorkbook = null;
        List<HSSFRow> hssfRows = new ArrayList<>();
        try {
            is = new FileInputStream(path);
            hssfWorkbook = new HSSFWorkbook(is);
            // The range runs from startSheet to the last sheet, as in the .xlsx version.
            for (int numSheet = startSheet; numSheet < hssfWorkbook.getNumberOfSheets(); numSheet++) {
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet);
                if (hssfSheet == null) {
                    continue;
                }
                for (int rowNum = startRow; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
                    HSSFRow hssfRow = hssfSheet.getRow(rowNum);
                    if (hssfRow != null) {
                        hssfRows.add(hssfRow);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("文件不存在：" + e.getLocalizedMessage());
            throw new TResourceException("0015", "文件不存在");
        } catch (IOException e) {
            logger.error("读取文件失败：" + e.getMessage());
            throw new TResourceException("9999", e.getMessage());
        } finally {
            try {
                if (null != hssfWorkbook) {
                    hssfWorkbook.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                logger.error("关闭文件流失败：" + e.getMessage());
            }
        }
        return hssfRows;
    }

    /**
     * 读取xls格式多sheet
     *
     * @param path   文件路径
     * @param startSheet  从哪页开始（包含）
     * @param endSheet    从哪页结束（不包含），0表示到最后一页
     * @param startRow 从哪行开始（包含）
     * @return
     */
    public static List<HSSFRow> readXls(String path, int startSheet, int endSheet, int startRow) {
        InputStream is = null;
        HSSFWorkbook hssfWorkbook = null;
        List<HSSFRow> hssfRows = new ArrayList<>();
        try {
            is = new FileInputStream(path);
            hssfWorkbook = new HSSFWorkbook(is);
            // As in the .xlsx version, 0 stands for the sheet count and other values are an
            // exclusive bound.
            if (endSheet == 0) {
                endSheet = hssfWorkbook.getNumberOfSheets();
            }
            for (int numSheet = startSheet; numSheet < endSheet; numSheet++) {
                HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(numSheet);
                if (hssfSheet == null) {
                    continue;
                }
                for (int rowNum = startRow; rowNum <= hssfSheet.getLastRowNum(); rowNum++) {
                    HSSFRow hssfRow = hssfSheet.getRow(rowNum);
                    if (hssfRow != null) {
                        hssfRows.add(hssfRow);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("文件不存在：" + e.getLocalizedMessage());
            throw new TResourceException("0015", "文件不存在");
        } catch (IOException e) {
            logger.error("读取文件失败：" + e.getMessage());
            throw new TResourceException("9999", e.getMessage());
        } finally {
            try {
                if (null != hssfWorkbook) {
                    hssfWorkbook.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                logger.error("关闭文件流失败：" + e.getMessage());
            }
        }
        return hssfRows;
    }

    /**
     * 获取单元格值
     *
     * @param cell
     * @return
     */
    public static String changeCellToString(Cell cell, Boolean isDecimal) {
        // Starts as "" so that a null cell and every branch that sets nothing return an empty
        // string.
        String returnValue = "";
        if (null != cell) {
            // Blank and error cells give "", as does a null cell.
            switch (cell.getCellType()) {
                case NUMERIC:   //数字
                    // isDecimal is unboxed here, so a numeric cell needs a non-null flag. True
                    // formats with two places, e.g. 3.456 gives "3.46", and skips the date test,
                    // so a date cell then comes out as its serial number.
                    if (isDecimal) {
                        // 保留两位小数
                        DecimalFormat df = new DecimalFormat("0.00");
                        returnValue = df.format(cell.getNumericCellValue());
                        break;
                    }

                    // 日期格式
                    if (DateUtil.isCellDateFormatted(cell)) {
                        Date date = cell.getDateCellValue();
                        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        returnValue = formater.format(date) ;
                        break;
                    } else {
                        // Pattern "0" drops the fraction with DecimalFormat's default half-even
                        // rounding: 12.5 gives "12", 13.5 gives "14", 7.0 gives "7".
                        DecimalFormat df = new DecimalFormat("0");
                        returnValue = df.format(cell.getNumericCellValue());
                        break;
                    }
                case STRING:    //字符串
                    returnValue = cell.getStringCellValue();
                    break;
                case BOOLEAN:   //Boolean
                    returnValue = String.valueOf(cell.getBooleanCellValue());
                    break;
                case FORMULA:   //公式
                    // Formula cells give the formula text, such as "SUM(A1:A3)", not the computed
                    // value.
                    returnValue = cell.getCellFormula();
                    break;
                case BLANK:     //空值
                    break;
                case ERROR:     //故障
                    break;
                default:
                    // Any other cell type is logged and still returns "".
                    logger.error("未知类型");
                    break;
            }
        }
        return returnValue;
    }

    /**
     * 后缀
     *
     * @return xlsx xls suffix 后缀
     */
    public static String getSuffix(String path) {
        // A null, empty or whitespace-only path gives null.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        // A path without a dot also gives null.
        if (!path.contains(".")) {
            return null;
        }
        // Takes the text after the last dot, keeping its case: "a.b.xlsx" gives "xlsx", and
        // "report." gives "".
        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * 合并excel
     */
    public static File mergeXlsx(List<File> files) {
        // Target file for the merged workbook, with the .xlsx suffix.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        // i is both the headRowNumber and the first-file flag. The first file is read with 0
        // header rows, so its header comes back as the first data map. Later files use 1, so
        // EasyExcel treats their first row as header and leaves it out.
        int i = 0;
        List<List<Object>> datas = new ArrayList<List<Object>>();
        List<List<String>> heads = new ArrayList<List<String>>();
        for (File file : files) {
            // doReadSync without a model class returns each row as a map keyed by column index, in
            // column order.
            List<LinkedHashMap> list = EasyExcel.read(file).headRowNumber(i).sheet(0).doReadSync();
            if (i == 0) {
                // The first map is the header row of the first file; if that file has no rows,
                // get(0) throws IndexOutOfBoundsException.
                LinkedHashMap linkedHashMap = list.get(0);
                heads = getHeads(linkedHashMap);
                // The header map is removed so it is written once, as the head, and not again as
                // data.
                list.remove(linkedHashMap);
            }
            i = 1;
            // Data rows from all files are appended in the order of the files list.
            datas.addAll(getDatas(list));
        }
        // heads becomes the single header row, and every column gets width
        // EXPORT_DEFAULT_CELL_WIDTH; an empty files list writes a sheet with no head and no data.
        EasyExcel.write(finalFile)
                .registerWriteHandler(new SimpleColumnWidthStyleStrategy(ExportConstant.EXPORT_DEFAULT_CELL_WIDTH))
                .sheet().head(heads).doWrite(datas);

        return finalFile;
    }

    /**
     * 合并excel
     */
    public static File mergeXlsx(List<File> files, List<Integer> mergeOrderList, List<Integer> mergeList) {
        // Reads and combines rows exactly as the two-argument mergeXlsx does.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        int i = 0;
        List<List<Object>> datas = new ArrayList<List<Object>>();
        List<List<String>> heads = new ArrayList<List<String>>();
        for (File file : files) {
            List<LinkedHashMap> list = EasyExcel.read(file).headRowNumber(i).sheet(0).doReadSync();
            if (i == 0) {
                LinkedHashMap linkedHashMap = list.get(0);
                heads = getHeads(linkedHashMap);
                list.remove(linkedHashMap);
            }
            i = 1;
            datas.addAll(getDatas(list));
        }
        // MergeCellSheetWriteHandler gets mergeList first and mergeOrderList second, the reverse
        // of this method's parameter order.
        EasyExcel.write(finalFile)
                .registerWriteHandler(new SimpleColumnWidthStyleStrategy(ExportConstant.EXPORT_DEFAULT_CELL_WIDTH))
                .registerWriteHandler(new MergeCellSheetWriteHandler(mergeList, mergeOrderList))
                .sheet().head(heads).doWrite(datas);

        return finalFile;
    }

    /**
     * POI 合并excel
     *
     * @param files
     * @param mergeOrderList
     * @param mergeList
     * @return
     */
    public static File mergeXlsxPOI(List<File> files, List<Integer> mergeOrderList, List<Integer> mergeList) {
        // Output target; the streaming workbook built below is written to it at the end.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        // SXSSFWorkbook keeps a window of recent rows in memory and flushes older rows to
        // temporary files; try-with-resources closes it when done.
        try (SXSSFWorkbook workbookAll = new SXSSFWorkbook()) {
            // The only sheet, so it has index 0, which is the sheet addMergeRegion edits.
            SXSSFSheet outputSheetAll = workbookAll.createSheet("销售日报");

            // A one-thread pool runs the region loop while this thread parses the files; shutdown
            // accepts no new tasks but lets this one finish.
            ExecutorService service = Executors.newFixedThreadPool(1);
            service.execute(new Runnable() {
                @Override
                public void run() {

                    // Starting at row 1 keeps the header row 0 out of every region. With
                    // mergeOrderList [1,2,2,4,3] and mergeList [1,3,4], row 1 stays single and
                    // rows 2-3, 4-5, 6-9 and 10-12 are each merged in columns 1, 3 and 4, giving
                    // 12 regions.
                    Integer mergeProvStart = 1;
                    Integer mergeProvEnd = 0;
                    // Tells addMergeRegion whether the mergeCells element still has to be created
                    // (0) or already exists (above 0).
                    int mergeCellsCount = 0;
                    logger.debug("线程合并单元格");
                    for (Integer merge : mergeOrderList) {
                        // Zero entries add no rows and move neither bound.
                        if (merge != 0) {
                            mergeProvEnd = mergeProvEnd + merge;

                            // 只有一行时不需要合并
                            if (merge != 1) {
                                for (Integer i : mergeList) {
                                    // One column wide, spanning the group's rows from start to end
                                    // inclusive.
                                    addMergeRegion(new CellRangeAddress(mergeProvStart, mergeProvEnd, i, i), outputSheetAll, mergeCellsCount);
                                    mergeCellsCount++;
                                }
                            }
                            mergeProvStart = mergeProvEnd + 1;
                        }
                    }
                    logger.debug("线程合并单元格完事了");
                }

            });
            service.shutdown();

            OPCPackage opcPackage = null;
            InputStream inputStream = null;
            // One handler serves all files, so its output row counter carries on from file to
            // file.
            Boolean firstFile = true;
            // The handler writes every kept source row into outputSheetAll.
            SimpleSheetContentsHandler sheetContentsHandler = new SimpleSheetContentsHandler(outputSheetAll);
            for (File file : files) {

                // Set before each parse so the handler knows whether to drop row 0 of this file.
                sheetContentsHandler.setFirstFile(firstFile);
                try {
                    opcPackage = OPCPackage.open(file);
                    XSSFReader xssfReader = new XSSFReader(opcPackage);
                    // The styles and shared strings let XSSFSheetXMLHandler turn raw cell XML into
                    // formatted text.
                    StylesTable styles = xssfReader.getStylesTable();
                    ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(opcPackage);
                    // 获取第一个sheet
                    inputStream = xssfReader.getSheetsData().next();
                    // SAX parsing streams the sheet XML instead of loading a whole workbook model.
                    XMLReader sheetParser = SAXHelper.newXMLReader();
                    // false means formula cells report their cached results, not their formula
                    // text.
                    sheetParser.setContentHandler(new XSSFSheetXMLHandler(styles, strings, sheetContentsHandler, false));
                    try {
                        sheetParser.parse(new InputSource(inputStream));
                    } catch (RuntimeException e) {
                        logger.error("异常", e);
                        throw e;
                    }
                } catch (OpenXML4JException e) {
                    // Checked parse and package errors are wrapped in RuntimeException, so the
                    // method declares no checked exceptions.
                    throw new RuntimeException(e);
                } catch (ParserConfigurationException e) {
                    throw new RuntimeException(e);
                } catch (SAXException e) {
                    throw new RuntimeException(e);
                } finally {
                    // Runs after each file; resetting both to null below keeps the next
                    // iteration's finally from closing them again if that file fails to open.
                    if (null != opcPackage) {
                        opcPackage.close();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    opcPackage = null;
                    inputStream = null;
                }
                // From the second file on, the handler drops row 0.
                firstFile = false;
            }

            // 等待合并单元格线程完成后再写文件
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            try (FileOutputStream fos = new FileOutputStream(finalFile)) {
                // Writes the rows flushed to temporary files and the rows still in memory,
                // together with the merge regions, to finalFile.
                workbookAll.write(fos);
            }

        } catch (IOException | InterruptedException e) {
            // IO and interrupt failures from parsing, waiting or writing come out as
            // RuntimeException.
            throw new RuntimeException(e);
        }

        return finalFile;
    }

    /**
     * Takes SAX row and cell callbacks for one sheet at a time and copies each cell's formatted
     * text into the shared output sheet as a string cell; setFirstFile must be called before each
     * file is parsed.
     */
    public static class SimpleSheetContentsHandler implements XSSFSheetXMLHandler.SheetContentsHandler {
        protected SXSSFSheet outputSheetAll;
        /**
         * A Boolean that startRow unboxes, so it must be set before any parse begins.
         */
        protected Boolean firstFile;

        // 初始化
        public SimpleSheetContentsHandler(SXSSFSheet outputSheetAll) {
            this.outputSheetAll = outputSheetAll;
        }

        // 是否第一个文件
        public void setFirstFile(Boolean firstFile) {
            this.firstFile = firstFile;
        }

        /**
         * Null while a dropped header row is being read; cell skips its cells then.
         */
        private SXSSFRow currentRow;

        /**
         * Next output row index; it starts at 0, so the first file's header lands on row 0 and the
         * merge groups begin on row 1.
         */
        private int currentRowNum;


        @Override
        public void startRow(int rowNum) {
            logger.debug("firstFile=" + firstFile);
            logger.debug("currentRowNum=" + currentRowNum);
            // currentRowNum is shared by all files and advances only when a row is created, so
            // rows from later files continue below the earlier ones. Row 0 of a later file does
            // not take a new row, and its cells are dropped.
            if (!firstFile && 0 == rowNum) {
                // 从第二个文件开始，表头行(第0行)不新建行，该行单元格不写入
                // currentRowNum 在第一个文件读数据的时候已经随着读文件下增加
                currentRow = null;
            } else {
                // Rows absent from the sheet XML get no callback, so output rows are packed:
                // source rows 0, 1 and 5 of the first file become output rows 0, 1 and 2.
                currentRow = outputSheetAll.createRow(currentRowNum++);
            }
        }

        /**
         * Nothing to finish, since the row was created in startRow and its cells are added as they
         * come.
         */
        @Override
        public void endRow(int rowNum) {
        }

        @Override
        public void cell(String cellReference, String formattedValue, XSSFComment comment) {
            // Cells of a later file's header row land here and are discarded.
            if (null == currentRow) {
                return;
            }
            // The column comes from the cell reference, so cells missing from the XML leave their
            // columns empty instead of shifting values left.
            int columnIndex = getColumnIndex(cellReference);
            Cell outputCell = currentRow.createCell(columnIndex);
            // Values are always stored as strings, including numbers and dates already formatted
            // through the styles table.
            outputCell.setCellValue(formattedValue);
        }

        /**
         * Headers and footers are not copied.
         */
        @Override
        public void headerFooter(String text, boolean isHeader, String tagName) {
        }

        /**
         * Reads the letters as a base-26 number with A as 1 and then subtracts 1: "C7" gives 3, so
         * 2; "AB12" gives 1*26+2 = 28, so 27. Only digits are stripped, and uppercase letters are
         * expected.
         */
        public static int getColumnIndex(String cellReference) {
            int columnIndex = 0;
            char[] columnChars = cellReference.replaceAll("[0-9]", "").toCharArray();
            for (char c : columnChars) {
                columnIndex = columnIndex * 26 + c - 'A' + 1;
            }
            return columnIndex - 1; // Convert to 0-based index
        }
    }


    /**
     * 合并excel
     */
    public static File mergeXlsxAli(List<File> files) {
        // Output target for the streaming workbook built below.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        try (SXSSFWorkbook workbookAll = new SXSSFWorkbook()) {
            // The single output sheet, at index 0.
            SXSSFSheet outputSheetAll = workbookAll.createSheet("Sheet0");
            // Next output row index; an AtomicInteger is used because the listener and lambdas
            // cannot reassign a captured local.
            AtomicInteger allRowNum = new AtomicInteger();
            Boolean firstFile = true;
            for (File file : files) {
                // Effectively final copy of the flag that the anonymous listener can capture.
                Boolean finalFirstFile = firstFile;
                // Typed to Map<Integer, String>, so EasyExcel hands each data row over as column
                // index to cell text.
                ReadListener<Map<Integer, String>> readListener = new ReadListener<Map<Integer, String>>() {

                    @Override
                    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
                        // 返回每条数据的键值对 表示所在的列 和所在列的值
                        Map<Integer, String> mapHead = ConverterUtils.convertToStringMap(headMap, context);

                        // Only the first file writes its header. EasyExcel treats one row as
                        // header by default, so later files' first rows are read and dropped.
                        if (finalFirstFile) {
                            SXSSFRow sXSSFRow = outputSheetAll.createRow(allRowNum.getAndIncrement());
                            // Output columns follow the map's iteration order, not its keys.
                            AtomicInteger allCellNum = new AtomicInteger();
                            mapHead.forEach((key, value) -> {
                                SXSSFCell sXSSFCell = sXSSFRow.createCell(allCellNum.getAndIncrement());
                                sXSSFCell.setCellValue(value);
                            });
                        }
                    }

                    @Override
                    public void invoke(Map<Integer, String> data, AnalysisContext context) {
                        // Every data row of every file takes the next output row, so files are
                        // stacked in list order.
                        SXSSFRow sXSSFRow = outputSheetAll.createRow(allRowNum.getAndIncrement());
                        AtomicInteger allCellNum = new AtomicInteger();
                        data.forEach((key, value) -> {
                            SXSSFCell sXSSFCell = sXSSFRow.createCell(allCellNum.getAndIncrement());
                            sXSSFCell.setCellValue(value);
                        });
                    }

                    @Override
                    public void doAfterAllAnalysed(AnalysisContext context) {
                    }
                };

                // sheet() with no argument reads the first sheet, and doRead returns only after
                // all callbacks for this file have run.
                EasyExcel.read(file, readListener).sheet().doRead();
                firstFile = false;
            }
            // The final count equals the header row plus all data rows written.
            logger.debug("文件全部合并完毕，表头+数据行数=" + allRowNum);

            try (FileOutputStream fos = new FileOutputStream(finalFile)) {
                workbookAll.write(fos);
            }
        } catch (IOException e) {
            // IO failures while writing come out as RuntimeException.
            throw new RuntimeException(e);
        }

        return finalFile;
    }

    /**
     * 合并excel
     */
    public static File mergeXlsxAli(List<File> files, List<Integer> mergeOrderList, List<Integer> mergeList) {
        // Output target; rows are combined as in the two-argument mergeXlsxAli.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        try (SXSSFWorkbook workbookAll = new SXSSFWorkbook()) {
            SXSSFSheet outputSheetAll = workbookAll.createSheet("Sheet0");

            // The same region layout as mergeXlsxPOI, computed on its own thread against the same
            // output sheet.
            ExecutorService service = Executors.newFixedThreadPool(1);
            service.execute(new Runnable() {
                @Override
                public void run() {

                    Integer mergeProvStart = 1;
                    Integer mergeProvEnd = 0;
                    int mergeCellsCount = 0;
                    logger.debug("线程合并单元格");
                    for (Integer merge : mergeOrderList) {
                        if (merge != 0) {
                            mergeProvEnd = mergeProvEnd + merge;

                            // 只有一行时不需要合并
                            if (merge != 1) {
                                for (Integer i : mergeList) {
                                    addMergeRegion(new CellRangeAddress(mergeProvStart, mergeProvEnd, i, i), outputSheetAll, mergeCellsCount);
                                    mergeCellsCount++;
                                }
                            }
                            mergeProvStart = mergeProvEnd + 1;
                        }
                    }
                    logger.debug("线程合并单元格完事了");
                }

            });
            // No more tasks are accepted; awaitTermination below waits for this one.
            service.shutdown();

            // Shared row counter, starting at 0 so the header sits on row 0 and the groups start
            // at row 1.
            AtomicInteger allRowNum = new AtomicInteger();
            Boolean firstFile = true;
            for (File file : files) {
                Boolean finalFirstFile = firstFile;
                ReadListener<Map<Integer, String>> readListener = new ReadListener<Map<Integer, String>>() {

                    @Override
                    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
                        // 返回每条数据的键值对 表示所在的列 和所在列的值
                        Map<Integer, String> mapHead = ConverterUtils.convertToStringMap(headMap, context);

                        // Only the first file's header is written.
                        if (finalFirstFile) {
                            SXSSFRow sXSSFRow = outputSheetAll.createRow(allRowNum.getAndIncrement());
                            AtomicInteger allCellNum = new AtomicInteger();
                            mapHead.forEach((key, value) -> {
                                SXSSFCell sXSSFCell = sXSSFRow.createCell(allCellNum.getAndIncrement());
                                sXSSFCell.setCellValue(value);
                            });
                        }
                    }

                    @Override
                    public void invoke(Map<Integer, String> data, AnalysisContext context) {
                        // Each data row goes to the next free output row.
                        SXSSFRow sXSSFRow = outputSheetAll.createRow(allRowNum.getAndIncrement());
                        AtomicInteger allCellNum = new AtomicInteger();
                        data.forEach((key, value) -> {
                            SXSSFCell sXSSFCell = sXSSFRow.createCell(allCellNum.getAndIncrement());
                            sXSSFCell.setCellValue(value);
                        });
                    }

                    @Override
                    public void doAfterAllAnalysed(AnalysisContext context) {
                    }
                };

                // Reads the first sheet of each file, one file at a time.
                EasyExcel.read(file, readListener).sheet().doRead();
                firstFile = false;
            }
            // Row count after every file has been read, header included.
            logger.debug("文件全部合并完毕，表头+数据行数=" + allRowNum);

            // 等待合并单元格线程完成后再写文件
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            try (FileOutputStream fos = new FileOutputStream(finalFile)) {
                workbookAll.write(fos);
            }
        } catch (IOException | InterruptedException e) {
            // IO and interrupt failures come out as RuntimeException.
            throw new RuntimeException(e);
        }

        return finalFile;
    }

    /**
     * 合并excel
     *
     * @param files
     * @param mergeOrderList
     * @param mergeList
     * @return
     */
    public static File mergeXlsxPy(List<File> files, List<Integer> mergeOrderList, List<Integer> mergeList) {
        // The script writes the merged rows here; this method then adds the merge regions to the
        // same file.
        File finalFile = TKFileUtils.createTempFile(".xlsx");

        // Python script path
        String pythonScriptPath = "/home/admin/mergeExcel.py";

        // Construct the system command
        // 参数逐个传递，避免路径中的空格被拆分成多个参数
        List<String> command = new ArrayList<>();
        // The script receives the input paths in list order and the output path as the last
        // argument.
        command.add("python3");
        command.add(pythonScriptPath);

        for (File file : files) {
            command.add(file.getAbsolutePath());
        }
        command.add(finalFile.getAbsolutePath());
        logger.debug("python脚本参数=" + String.join(" ", command));
        try {
            // Execute the system command
            Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

            // 获取命令的输出
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Both output streams are read and only logged at debug level.
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // 读取并处理输出
            String line;
            // Standard output is read to its end before standard error is read.
            while ((line = reader.readLine()) != null) {
                // 处理标准输出
                logger.debug("Standard Output: " + line);
            }

            while ((line = errorReader.readLine()) != null) {
                // 处理错误输出
                logger.debug("Standard Error: " + line);
            }

            // 等待命令执行完成
            int exitCode = process.waitFor();
            // Blocks until the process exits and returns its exit code.
            logger.debug("合并excelweis完了" + exitCode);
            // A nonzero code becomes an IOException, which the catch below wraps in
            // RuntimeException.
            if (0 != exitCode) {
                throw new IOException("python脚本合并excel失败，退出码=" + exitCode);
            }


            // The script's output file is reopened with a window of 1000 rows, the merge regions
            // are added to its first sheet, and the workbook is written back to the file.
            try (FileInputStream inputStream = new FileInputStream(finalFile); SXSSFWorkbook workbook = new SXSSFWorkbook(new XSSFWorkbook(inputStream), 1000);) {
                // Regions go onto the first sheet of the script's output.
                SXSSFSheet outputSheet = workbook.getSheetAt(0);

                logger.debug("线程合并单元格");
                // The same group layout as the streaming merges, but run on this thread before
                // writing.
                Integer mergeProvStart = 1;
                Integer mergeProvEnd = 0;
                int mergeCellsCount = 0;
                for (Integer merge : mergeOrderList) {
                    if (merge != 0) {
                        mergeProvEnd = mergeProvEnd + merge;

                        // 只有一行时不需要合并
                        if (merge != 1) {
                            for (Integer i : mergeList) {
                                addMergeRegion(new CellRangeAddress(mergeProvStart, mergeProvEnd, i, i), outputSheet, mergeCellsCount);
                                mergeCellsCount++;
                            }
                        }
                        mergeProvStart = mergeProvEnd + 1;
                    }
                }
                logger.debug("线程合并单元格完事了");
                // XSSFWorkbook has read the whole input stream when it was built, so the same path
                // can be opened again for output.
                try (FileOutputStream fos = new FileOutputStream(finalFile)) {
                    workbook.write(fos);
                }
            }


        } catch (IOException | InterruptedException e) {
            // IO and interrupt failures, including a failed script, come out as RuntimeException.
            throw new RuntimeException(e);
        }

        return finalFile;
    }

    // 添加合并单元格
    private static void addMergeRegion(CellRangeAddress cra, SXSSFSheet sh, int mergeCellsCount) {

        // 获取底层 XML 工作表对象
        CTWorksheet ctWorksheet = sh.getWorkbook().getXSSFWorkbook().getSheetAt(0).getCTWorksheet();


        // 获取或创建合并单元格
        CTMergeCells ctMergeCells = mergeCellsCount > 0 ? ctWorksheet.getMergeCells() : ctWorksheet.addNewMergeCells();

        // 创建合并单元格
        CTMergeCell ctMergeCell = ctMergeCells.addNewMergeCell();

        // 设置合并的区域
        ctMergeCell.setRef(cra.formatAsString());

    }

    //获取数据
    private static List<List<Object>> getDatas(List<LinkedHashMap> list) {
        // Turns each row map into a list of its values in key order; for LinkedHashMap that is
        // insertion order, so {0=a, 1=b} gives [a, b].
        List<List<Object>> rspList = new ArrayList<List<Object>>();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            LinkedHashMap map = (LinkedHashMap) iter.next();
            List<Object> line = new ArrayList<Object>();
            for (Object key : map.keySet()) {
                line.add(map.get(key));
            }
            rspList.add(line);
        }
        return rspList;
    }


    /**
     * Maps each column index from 0 to size-1 to EXPORT_CELL_WIDTH; a size of 0 gives an empty
     * map.
     */
    private static Map<Integer, Integer> buildWidthMap(int size) {
        Map<Integer, Integer> widthMap = new HashMap<Integer, Integer>(size);

        for (int i = 0; i < size; i++) {
            widthMap.put(i, ExportConstant.EXPORT_CELL_WIDTH);
        }
        return widthMap;
    }

    /**
     * 自定义写入头
     *
     * @param hashMap
     * @return
     */
    private static List<List<String>> getHeads(LinkedHashMap<Integer, String> hashMap) {
        // EasyExcel takes the head as one list per column whose entries stack header rows, so each
        // header text becomes a one-element list: {0="Name", 1="Qty"} gives [["Name"], ["Qty"]].
        List<List<String>> heads = new ArrayList<List<String>>();
        Iterator it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            List<String> head = new ArrayList<String>();
            head.add(hashMap.get(key));
            heads.add(head);
        }
        return heads;
    }

    /**
     * 获取一个自定义写入监听器
     *
     * @return
     */
    private static List<WriteHandler> getCustomWriteHandlerList() {
        // A single handler that sets width 45 on every column.
        List<WriteHandler> list = Lists.newLinkedList();
        list.add(new SimpleColumnWidthStyleStrategy(45));
        return list;
    }

    public static void main(String[] args) {

        // Demo groups: row 1 alone, then groups of 2, 2, 4 and 3 rows, merged in columns 1, 3 and
        // 4.
        List<Integer> mergeOrderList = Arrays.asList(1, 2, 2, 4, 3);
        List<Integer> mergeList = Arrays.asList(1, 3, 4);
        File file1 = new File("/work/match/code/ydzd-springboot/ydzd-server/file1.xlsx");
        File file2 = new File("/work/match/code/ydzd-springboot/ydzd-server/file2.xlsx");

        List<File> list = new ArrayList<>();
        list.add(file1);
        list.add(file2);

        // Runs the EasyExcel merge with the two sample files and prints where the result was
        // written.
        File file = mergeXlsx(list, mergeOrderList, mergeList);

        System.out.println(file.getPath());
    }
}
