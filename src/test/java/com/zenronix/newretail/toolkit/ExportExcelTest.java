/*
 * Exercises ExportExcelAtomServiceImpl end to end. Mapping rows go into an in-memory H2 copy of
 * the shipped schema. The service reads them through QueryExportMappingAtomServiceImpl and
 * MyBatis, builds an xlsx from maps or beans, and uploads it to a local OSS stub server configured
 * through system properties. The uploaded object is then read from the stub server's folder. The
 * OSS settings are set before the Spring context over the toolkit package is created, and the
 * service, the context and the stub server are shared by all tests.
 */
package com.zenronix.newretail.toolkit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zenronix.newretail.toolkit.Exception.TBusinessException;
import com.zenronix.newretail.toolkit.atom.impl.ExportExcelAtomServiceImpl;
import com.zenronix.newretail.toolkit.atom.impl.QueryExportMappingAtomServiceImpl;
import com.zenronix.newretail.toolkit.bo.ExportExcelReqBO;
import com.zenronix.newretail.toolkit.bo.ExportMappingBO;
import com.zenronix.newretail.toolkit.dao.ExportMappingDAO;
import com.zenronix.newretail.toolkit.util.TkExcelUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.OssStubServer;

/** Export to xlsx published on the OSS stand-in, and mapping lookups, on the shipped schema. */
public class ExportExcelTest {

	/**
	 * A bean with private fields and no getters. The export still finds its values by the mapped
	 * field names, as the second expected row shows.
	 */
	public static class OrderBO {
		private String orderNo = "NO-2";
		private Date created;
		private Integer amount = 30;
	}

	private static OssStubServer oss;

	private static AnnotationConfigApplicationContext context;

	/**
	 * One service instance is shared by every test, and setUp gives it the mapping query before
	 * any test runs.
	 */
	private static ExportExcelAtomServiceImpl service = new ExportExcelAtomServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		oss = new OssStubServer(Files.createTempDirectory("oss").toFile(), 0);
		for (String key : asList("OSS_ACCESSKEY", "OSS_ACCESSKEY_SECRET", "OSS_ACCESS_URL")) {
			System.setProperty(key, "test");
		}
		System.setProperty("OSS_ENDPOINT", oss.getEndpoint());
		System.setProperty("OSS_BUCKETNAME", "bucket");
		System.setProperty("OSS_DEFAULT_FILEPATH", "export/");
		context = new AnnotationConfigApplicationContext("com.zenronix.newretail.toolkit");
		TestDb db = new TestDb("export");
		// Order numbers 3, 1, 2 are inserted out of order, so the tests show the export sorts
		// columns by order_num. remark has default flag "0" and never appears among the default
		// columns.
		db.mapping("t_order", "amount", "金额", 3, "1");
		db.mapping("t_order", "orderNo", "订单号", 1, "1");
		db.mapping("t_order", "created", "创建时间", 2, "1");
		db.mapping("t_order", "remark", "备注", 4, "0");
		QueryExportMappingAtomServiceImpl query = new QueryExportMappingAtomServiceImpl();
		query.setExportMappingDAO(db.mybatis.getMapper(ExportMappingDAO.class));
		service.setQueryExportMappingAtomService(query);
	}

	@AfterClass
	public static void tearDown() {
		context.close();
		oss.stop();
	}

	/**
	 * No head params gives null rather than an empty list. The first export shows that null yields
	 * all the default columns.
	 */
	private static ExportExcelReqBO req(String table, List<?> datas, String... headParams) {
		ExportExcelReqBO req = new ExportExcelReqBO();
		req.setTableName(table);
		req.setFileName("orders.xlsx");
		req.setDatas(datas);
		req.setHeadParams(headParams.length == 0 ? null : new ArrayList<>(asList(headParams)));
		return req;
	}

	@Test
	public void exportsMappedColumnsAndUploads() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("orderNo", "NO-1");
		map.put("amount", 12);
		OrderBO bean = new OrderBO();
		bean.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05");
		// The map has no created entry, so its cell is empty. The bean's orderNo NO-2 and amount
		// 30 come from its field initialisers.
		String path = service.exportExcel(req("t_order", asList(map, bean))).getFilePath();
		File stored = oss.objectFile("bucket", path);
		// the local file is removed once uploaded
		assertFalse(new File(System.getProperty("java.io.tmpdir"), stored.getName()).exists());
		assertEquals(asList(asList("订单号", "创建时间", "金额"), asList("NO-1", "", "12"), asList("NO-2", "2024-01-02 03:04:05", "30")),
				TestFiles.rows(stored));
		// numbers are written as numeric cells, other values as text
		XSSFRow first = TkExcelUtils.readXlsx(stored.getPath(), 0, 1).get(0);
		// Column 2 holds amount, an Integer in both rows, so it is a numeric cell, while orderNo
		// is text.
		assertEquals(CellType.NUMERIC, first.getCell(2).getCellType());
		assertEquals(CellType.STRING, first.getCell(0).getCellType());

		// headParams limits the columns, which keep the mapping order
		path = service.exportExcel(req("t_order", asList(map), "amount", "orderNo")).getFilePath();
		assertEquals(asList(asList("订单号", "金额"), asList("NO-1", "12")), TestFiles.rows(oss.objectFile("bucket", path)));
	}

	@Test
	public void exportFailsWithoutTableOrMapping() {
		// A blank table name and a table with no mapping rows both end in TBusinessException with
		// code 9999.
		for (String table : asList("", "t_none")) {
			try {
				service.exportExcel(req(table, asList()));
				fail();
			} catch (TBusinessException e) {
				assertEquals("9999", e.getCode());
			}
		}
	}

	@Test
	public void looksUpTableMappingInOrder() {
		// queryTableMapping fills head names and params from the default mappings sorted by
		// order_num. queryTableMappingList returns the mapping objects in the same 1, 2, 3 order.
		ExportExcelReqBO mapped = service.queryTableMapping(req("t_order", null));
		assertEquals(asList("订单号", "创建时间", "金额"), mapped.getHeadNames());
		assertEquals(asList("orderNo", "created", "amount"), mapped.getHeadParams());
		List<String> names = new ArrayList<>();
		for (ExportMappingBO bo : service.queryTableMappingList(req("t_order", null))) {
			names.add(bo.getOrderNum() + bo.getObjName());
		}
		assertEquals(asList("1orderNo", "2created", "3amount"), names);
	}
}
