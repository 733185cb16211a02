/*
 * Builds an .xlsx export from a list of row objects or maps, uploads it to object storage and
 * returns the stored path. exportExcel first checks the table and file names. It then loads the
 * table's default column mappings through queryExportMappingAtomService and narrows them to the
 * requested headParams. Next it writes a temp file with writeExcelFile, which styles a header row
 * and hands the rows to exportExcelToStream. OSS settings are read from properties on each call,
 * and the temp file is deleted in finally. queryTableMapping and queryTableMappingList reuse the
 * same lookup without writing anything.
 */
package com.zenronix.newretail.toolkit.atom.impl;

import com.zenronix.newretail.toolkit.Exception.TBusinessException;
import com.zenronix.newretail.toolkit.atom.ExportExcelAtomService;
import com.zenronix.newretail.toolkit.atom.QueryExportMappingAtomService;
import com.zenronix.newretail.toolkit.bo.ExportExcelReqBO;
import com.zenronix.newretail.toolkit.bo.ExportExcelRspBO;
import com.zenronix.newretail.toolkit.bo.ExportMappingBO;
import com.zenronix.newretail.toolkit.bo.RspBaseBO;
import com.zenronix.newretail.toolkit.util.TkNewOssFileUtils;
import com.zenronix.newretail.toolkit.util.TkOssConfig;
import com.zenronix.newretail.toolkit.util.TkPropertiesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 导出excel服务
 *
 */
public class ExportExcelAtomServiceImpl implements ExportExcelAtomService {

	private static final Logger logger = LoggerFactory.getLogger(ExportExcelAtomServiceImpl.class);
	/**
	 * 正则匹配数字
	 */
	private static Pattern pattern = Pattern.compile("^\\d+(\\.\\d+)?$");

	/**
	 * Injected through the setter below; every public method dereferences it, so it must be set
	 * before the first call.
	 */
	private QueryExportMappingAtomService queryExportMappingAtomService;
	
	public void setQueryExportMappingAtomService(QueryExportMappingAtomService queryExportMappingAtomService) {
		this.queryExportMappingAtomService = queryExportMappingAtomService;
	}

	@Override
	public ExportExcelRspBO exportExcel(ExportExcelReqBO reqBO) {
		ExportExcelRspBO result = new ExportExcelRspBO();
		long start = System.currentTimeMillis();
		File file = null;
		try {
			//获取表名
			if (StringUtils.isEmpty(reqBO.getTableName())) {
				logger.error("导出表格原子服务出错：入参表名【tableName】为空");
				throw new TBusinessException("0001", "导出表格原子服务出错：入参表名【tableName】为空");
			}
			if (StringUtils.isEmpty(reqBO.getFileName())) {
				logger.error("导出表格原子服务出错：入参文件名【FileName】为空");
				throw new TBusinessException("0001", "导出表格原子服务出错：入参文件名【FileName】为空");
			}
			//获取数据
			List<?> datas = reqBO.getDatas();
			//转换映射关系
			ExportMappingBO exportQryBO = new ExportMappingBO();
			exportQryBO.setTableName(reqBO.getTableName());
			// Only mappings flagged "1" are requested; both query methods below send the same
			// flag.
			exportQryBO.setDefaultFlag("1");
			List<ExportMappingBO> exmappList = queryExportMappingAtomService.listExportMapByTable(exportQryBO);
			if (CollectionUtils.isEmpty(exmappList)) {
				logger.error("导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
				throw new TBusinessException("9999","导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
			}

			List<String> headers = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			//封装参数
			if (CollectionUtils.isEmpty(reqBO.getHeadParams())) {
				for (ExportMappingBO exportMappingBO : exmappList) {
					headers.add(exportMappingBO.getHeadName());
					keys.add(exportMappingBO.getObjName());
				}
			} else {
				for (ExportMappingBO exportMappingBO : exmappList) {
					if (reqBO.getHeadParams().contains(exportMappingBO.getObjName())) {
						headers.add(exportMappingBO.getHeadName());
						keys.add(exportMappingBO.getObjName());

						// Removing the name after a match keeps a later mapping with the same
						// objName from adding a second column, as long as getHeadParams returns
						// the same list each time.
						reqBO.getHeadParams().remove(exportMappingBO.getObjName());
					}
				}
			}

			//构建excel文件，临时文件创建
			file = createTempFile();
			long first = System.currentTimeMillis();
			logger.info("导出-生成临时文件用时"+(first-start)+"毫秒");
			// The stream is closed inside writeExcelFile after the workbook has been written.
			OutputStream out = new FileOutputStream(file);

			//写excel
			writeExcelFile(datas, headers, keys, out);
			long second = System.currentTimeMillis();
			logger.info("导出-写表用时"+(second-first)+"毫秒");
			//上传临时文件
			TkOssConfig ossConfig = new TkOssConfig();
			// Settings are read on every call; if getProperty returns null for a key, trim fails
			// and the catch below reports it as a 9999 error.
			ossConfig.setAccessKeyId(TkPropertiesUtils.getProperty("OSS_ACCESSKEY").trim());
			ossConfig.setAccessKeySecret(TkPropertiesUtils.getProperty("OSS_ACCESSKEY_SECRET").trim());
			ossConfig.setAccessUrl(TkPropertiesUtils.getProperty("OSS_ACCESS_URL").trim());
			ossConfig.setBucketName(TkPropertiesUtils.getProperty("OSS_BUCKETNAME").trim());
			ossConfig.setEndpoint(TkPropertiesUtils.getProperty("OSS_ENDPOINT").trim());
			String path = TkPropertiesUtils.getProperty("OSS_DEFAULT_FILEPATH").trim();
			TkNewOssFileUtils.uploadFileToPath(file, path, ossConfig);
			long three = System.currentTimeMillis();
			logger.info("导出-上传文件用时"+(three-second)+"毫秒");
			//生成下载包路径
			String fileName = file.getName();
			// The configured prefix and the temp file's UUID name are joined as they are with no
			// separator added, so "export/" and "a1b2.xlsx" give "export/a1b2.xlsx".
			String filePath = path+fileName;

			result.setFilePath(filePath);
			result.setRespCode("0000");
			result.setRespDesc("操作成功");
		} catch (Exception e) {
			logger.error("导出表格原子服务出错",e);
			// Every failure, including the 0001 argument checks above, is rethrown with code 9999
			// and only the message, so callers cannot tell the causes apart by code.
			throw new TBusinessException("9999",e.getMessage());
		} finally {
			// 无论成功失败都删除本地临时文件
			if (null != file) {
				// Runs on both the success and failure paths; the boolean result of delete is not
				// checked.
				file.delete();
			}
		}

		long end = System.currentTimeMillis();
		logger.info("导出-总用时"+(end-start)+"毫秒");
		return result;
	}

	/**
	 * Runs the same mapping lookup and column selection as exportExcel, then writes the chosen
	 * objName keys into headParams and their header names into headNames of the request object,
	 * which it returns.
	 */
	@Override
	public ExportExcelReqBO queryTableMapping(ExportExcelReqBO reqBO) {
		//获取表名
		if (StringUtils.isEmpty(reqBO.getTableName())) {
			logger.error("导出表格原子服务出错：入参表名【tableName】为空");
			throw new TBusinessException("0001","导出表格原子服务出错：入参表名【tableName】为空");
		}
		//转换映射关系
		ExportMappingBO exportQryBO = new ExportMappingBO();
		exportQryBO.setTableName(reqBO.getTableName());
		exportQryBO.setDefaultFlag("1");
		List<ExportMappingBO> exmappList = queryExportMappingAtomService.listExportMapByTable(exportQryBO);
		if (CollectionUtils.isEmpty(exmappList)) {
			logger.error("导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
			throw new TBusinessException("9999","导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
		}

		List<String> headers = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		//封装参数
		if (CollectionUtils.isEmpty(reqBO.getHeadParams())) {
			for (ExportMappingBO exportMappingBO : exmappList) {
				headers.add(exportMappingBO.getHeadName());
				keys.add(exportMappingBO.getObjName());
			}
		} else {
			for (ExportMappingBO exportMappingBO : exmappList) {
				if (reqBO.getHeadParams().contains(exportMappingBO.getObjName())) {
					headers.add(exportMappingBO.getHeadName());
					keys.add(exportMappingBO.getObjName());

					reqBO.getHeadParams().remove(exportMappingBO.getObjName());
				}
			}
		}
		reqBO.setHeadParams(keys);
		reqBO.setHeadNames(headers);
		return reqBO;
	}

	/**
	 * Returns the table's default mappings unfiltered, ignoring headParams; an empty lookup is an
	 * error rather than an empty list.
	 */
	@Override
	public List<ExportMappingBO> queryTableMappingList(ExportExcelReqBO reqBO) {
		//获取表名
		if (StringUtils.isEmpty(reqBO.getTableName())) {
			logger.error("导出表格原子服务出错：入参表名【tableName】为空");
			throw new TBusinessException("0001","导出表格原子服务出错：入参表名【tableName】为空");
		}
		//转换映射关系
		ExportMappingBO exportQryBO = new ExportMappingBO();
		exportQryBO.setTableName(reqBO.getTableName());
		exportQryBO.setDefaultFlag("1");
		List<ExportMappingBO> exmappList = queryExportMappingAtomService.listExportMapByTable(exportQryBO);
		if (CollectionUtils.isEmpty(exmappList)) {
			logger.error("导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
			throw new TBusinessException("9999","导出表格原子服务出错：未配置表" + reqBO.getTableName() + "的映射关系");
		}
		return exmappList;
	}

	/**
	 * 临时文件创建
	 *
	 * @return
	 * @throws Exception
	 */
	private File createTempFile() throws Exception {
		// The random UUID name makes a clash unlikely; an existing file of that name is removed
		// first, and any I/O failure is rethrown as a checked Exception with the cause attached.
		File file = null;
		try {
			String path = System.getProperty("java.io.tmpdir");
			String tempExcelFileName = path + File.separator + UUID.randomUUID() + ".xlsx";
			file = new File(tempExcelFileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			return file;
		} catch (Exception e) {
			logger.error("创建临时文件失败",e);
			throw new Exception("创建临时文件失败", e);
		}
	}
	
	/**
	 * 写excel表头表身
	 * 
	 * @param datas
	 * @param headers
	 * @param keys
	 * @param out
	 * @throws Exception
	 */
	private void writeExcelFile(List<?> datas, List<String> headers, List<String> keys, OutputStream out)
			throws Exception {
		// The streaming workbook keeps only the latest 1000 rows in memory and flushes older ones
		// to its own temp files, which dispose removes at the end.
		SXSSFWorkbook workbook = new SXSSFWorkbook(1000);
		CellStyle titleStyle = setExcelTitleStyle(workbook);
		CellStyle bodyStyle = setExcelBodyStyle(workbook, titleStyle);
		// rowIndex is the next free row on the current sheet; the header takes row 0, so data
		// starts at row 1.
		int totalRows = 0;
		int sheetNum = 1;
		int rowIndex = 0;
		Sheet sheet = workbook.createSheet("Sheet" + sheetNum);
		if (headers.size() > 0) {
			Row row = sheet.createRow(rowIndex++);
			row.setHeightInPoints(15);
			for (int j = 0; j < headers.size(); j++) {
				Cell cell = row.createCell(j);
				XSSFRichTextString text = new XSSFRichTextString(headers.get(j));
				cell.setCellValue(text);
				cell.setCellStyle(titleStyle);
			}
		}
		// 捞取的数据
		List<?> clones = new ArrayList<Object>();
		// The body runs at most once: a null or empty list leaves only the header, otherwise the
		// whole list is written and the loop exits.
		while (true) {
			clones = datas;
			if (clones == null || clones.size() <= 0) {
				break;
			}
			totalRows += clones.size();
			// 每50万行新建一个sheet
			if (totalRows % 500000 == 0) {
				sheetNum++;
				sheet = workbook.createSheet("Sheet" + sheetNum);
				rowIndex = 0;
				// 创建头
				if (headers.size() > 0) {
					Row row = sheet.createRow(rowIndex++);
					row.setHeightInPoints(15);
					for (int j = 0; j < headers.size(); j++) {
						Cell cell = row.createCell(j);
						XSSFRichTextString text = new XSSFRichTextString(headers.get(j));
						cell.setCellValue(text);
						cell.setCellStyle(titleStyle);
					}
				}
			}

			exportExcelToStream(headers, keys, clones, workbook, titleStyle, bodyStyle, sheet, rowIndex);

			rowIndex += clones.size();
			// 数据一次性传入，写完即跳出
			break;
		}

		// Writing must come before dispose, because dispose deletes the flushed row files that the
		// write reads from.
		workbook.write(out);
		if (out != null) {
			out.close();
		}
		if (workbook != null) {
			workbook.dispose();
		}
	}

	/**
	 * 写excel表头样式
	 * 
	 * @param workbook
	 * @return
	 */
	private CellStyle setExcelTitleStyle(SXSSFWorkbook workbook) {
		// Header cells get only a named 12-point font and no other formatting.
		CellStyle titleStyle = workbook.createCellStyle();
		Font titleFont = workbook.createFont();
		titleFont.setFontName("微软雅黑");
		titleFont.setFontHeightInPoints((short) 12);
		titleStyle.setFont(titleFont);
		return titleStyle;
	}

	/**
	 * 写excel表体样式
	 * 
	 * @param workbook
	 * @param titleStyle
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private CellStyle setExcelBodyStyle(SXSSFWorkbook workbook, CellStyle titleStyle) {
		CellStyle bodyStyle = workbook.createCellStyle();
		// 给明细项样式；继承表头的样式
		bodyStyle.cloneStyleFrom(titleStyle);
		Font bodyFont = workbook.createFont();
		bodyFont.setFontName("宋体");
		bodyFont.setColor(IndexedColors.BLACK.index);
		bodyFont.setFontHeightInPoints((short) 12);
		bodyStyle.setFont(bodyFont);
		return bodyStyle;
	}

	/**
	 * 写文件
	 * 
	 * @param headers
	 * @param keys
	 * @param datasets
	 * @param workbook
	 * @param titleStyle
	 * @param bodyStyle
	 * @param sheet
	 * @param index
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private void exportExcelToStream(List<String> headers, List<String> keys, List<?> datasets, SXSSFWorkbook workbook,
			CellStyle titleStyle, CellStyle bodyStyle, Sheet sheet, int index) throws Exception {
		// Writes one row per item starting at sheet row index, filling column j from keys[j]. Maps
		// are looked up by key, and other objects by a field of that name anywhere in their class
		// chain. Any failure, such as a null item or a non-String map key, is rethrown as
		// TBusinessException 8806 with its message.
		try {
			// 生成表身
			Row row = null;
			if (datasets != null) {
				Iterator<?> it = datasets.iterator();
				while (it.hasNext()) {
					row = sheet.createRow(index);
					row.setHeightInPoints(15);
					Object t = it.next();

					/*** 定义对象的class类型 ***/
					Class tempClass = t.getClass();
					/**** 定义字段数组,用来接收对象的字段信息 ****/
					List<Field> fieldList = new ArrayList<Field>();
					Map<String, Object> map = new HashMap<String, Object>();
					// 判断此时取得的对象信息是字段信息还是Map对象信息
					boolean mapFlag = false;
					if (t instanceof Map) {
						mapFlag = true;
						// 所有的map继承自Map<K,V>接口
						map = (Map<String, Object>) t;
					} else {
						// 将字段信息集合在一起
						while (tempClass != null) {
							// Fields of the class and every superclass up to Object are gathered
							// so inherited properties can be exported; when names repeat, the
							// subclass field comes first and wins.
							fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
							tempClass = tempClass.getSuperclass();
						}
					}
					// 遍历所有字段
					for (int j = 0; j < keys.size(); j++) {
						Cell cell = row.createCell(j);
						cell.setCellStyle(bodyStyle);
						// 取出当前项
						Object value = null;
						// Map遍历
						if (mapFlag) {
							// 获取所有key
							Iterator omap = map.keySet().iterator();
							// Keys are compared by exact, case-sensitive equality; no match leaves
							// value null, which becomes an empty string cell.
							while (omap.hasNext()) {
								String key = (String) omap.next();
								if (key != null && key.equals(keys.get(j))) {
									value = map.get(key);
									// 找到该特定项则跳出
									break;
								}
							}
						} else { // 对象遍历，该对象的字段信息存放于field中
							// 得到此属性的值
							Field field = null;
							for (Field f : fieldList) {
								String fieldName = f.getName();
								if (fieldName != null && fieldName.equals(keys.get(j))) {
	                                   field = f;
	                                   break;
								} else if("respDesc".equals(keys.get(j))) {
									field=RspBaseBO.class.getDeclaredField("respDesc");
									break;
								}
							}
							if (field == null) {
								// An object without the field leaves a styled but empty cell in
								// that column.
								continue;
							}
							// setAccessible lets private fields be read; get boxes primitives, so
							// an int 5 later becomes the text "5".
							field.setAccessible(true);
							value = field.get(t);
						}
						// 根据取到的值进行处理；时间类型格式化；数字不用格式化，要不然手机号长度的号码能变成00000
						String textValue = null;
						// Dates become yyyy-MM-dd HH:mm:ss text, which the number pattern never
						// matches, so they stay string cells.
						if (value instanceof Date) {
							Date date = (Date) value;
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							textValue = sdf.format(date);
						} else {
							// 其他数据类型都当作字符串简单处理
							textValue = value == null ? "" : value.toString();
						}
						// 判定是否为数字
						if (textValue != null) {
							// Numeric-looking text becomes a double cell, so "0012" becomes 12 and
							// "12.50" becomes 12.5; everything else, including the empty string
							// for null, is a string cell.
							Matcher matcher = pattern.matcher(textValue);
							if (matcher.matches()) {
								// 是数字当作double处理
								cell.setCellValue(Double.parseDouble(textValue));
							} else {
								cell.setCellValue(textValue);
							}
						}
					}
					// index is a local copy; the caller advances its own rowIndex by the list size
					// separately.
					index++;
				}
			}
		} catch (Exception e) {
			logger.error("写excel文件失败",e);
			throw new TBusinessException("8806", "写excel文件失败，" + e.getMessage());
		}
	}
}
