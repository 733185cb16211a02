/*
 * Runnable demonstration of an export. It starts the local OSS stub server in a temp folder and
 * points the OSS settings at it. It then builds an H2 mapping table through TestDb, wires the
 * export service to the mapping query by hand, and exports one map row and one ExportMappingBO
 * bean. Finally it prints the returned path and the file where the stub server stored the upload.
 */
package com.zenronix.newretail.toolkit.example;

import com.zenronix.newretail.toolkit.TestDb;
import com.zenronix.newretail.toolkit.atom.impl.ExportExcelAtomServiceImpl;
import com.zenronix.newretail.toolkit.atom.impl.QueryExportMappingAtomServiceImpl;
import com.zenronix.newretail.toolkit.bo.ExportExcelReqBO;
import com.zenronix.newretail.toolkit.bo.ExportExcelRspBO;
import com.zenronix.newretail.toolkit.bo.ExportMappingBO;
import com.zenronix.newretail.toolkit.dao.ExportMappingDAO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.OssStubServer;

/**
 * The README's example: export two rows to xlsx and publish the file on the OSS stand-in.
 */
public class ExportExample {

	public static void main(String[] args) throws Exception {
		// the OSS stand-in and the settings that point at it
		File folder = Files.createTempDirectory("oss").toFile();
		OssStubServer oss = new OssStubServer(folder, 0);
		System.setProperty("OSS_ENDPOINT", oss.getEndpoint());
		System.setProperty("OSS_ACCESSKEY", "demo-ak");
		System.setProperty("OSS_ACCESSKEY_SECRET", "demo-sk");
		System.setProperty("OSS_BUCKETNAME", "exports");
		// The access URL is the endpoint followed by the bucket name, matching OSS_BUCKETNAME.
		System.setProperty("OSS_ACCESS_URL", oss.getEndpoint() + "/exports/");
		System.setProperty("OSS_DEFAULT_FILEPATH", "export/");

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zenronix.newretail.toolkit")) {
			// the mapping table, from the shipped schema
			TestDb db = new TestDb("example");
			// headName has order 1 and tableName order 2, so the columns come out as 表头 then 表名,
			// whatever the insertion order.
			db.mapping("demo_order", "tableName", "表名", 2, "1");
			db.mapping("demo_order", "headName", "表头", 1, "1");

			QueryExportMappingAtomServiceImpl query = new QueryExportMappingAtomServiceImpl();
			query.setExportMappingDAO(db.mybatis.getMapper(ExportMappingDAO.class));
			ExportExcelAtomServiceImpl export = new ExportExcelAtomServiceImpl();
			export.setQueryExportMappingAtomService(query);

			Map<String, Object> row = new HashMap<>();
			row.put("headName", "订单号");
			row.put("tableName", "t_order");
			// ExportMappingBO serves only as a bean whose headName and tableName fields match the
			// mapped names.
			ExportMappingBO bean = new ExportMappingBO();
			bean.setHeadName("金额");
			bean.setTableName("t_pay");

			ExportExcelReqBO req = new ExportExcelReqBO();
			req.setTableName("demo_order");
			req.setFileName("demo.xlsx");
			req.setDatas(Arrays.asList(row, bean));
			ExportExcelRspBO rsp = export.exportExcel(req);

			System.out.println("filePath: " + rsp.getFilePath());
			System.out.println("stored at: " + oss.objectFile("exports", rsp.getFilePath()));
		} finally {
			// Stopped in finally, after the context closes, so the server is stopped even when the
			// export throws.
			oss.stop();
		}
	}
}
