/*
 * Gives each test an in-memory H2 database in MySQL mode, filled by running toolkit-schema.sql
 * from the classpath, and a MyBatis session manager over it with the export mapping and escape
 * code mappers. exec runs raw SQL for setup, and mapping inserts one row into tk_export_mapping
 * through it.
 */
package com.zenronix.newretail.toolkit;

import com.zenronix.newretail.toolkit.dao.EscapeCodeDao;
import com.zenronix.newretail.toolkit.dao.ExportMappingDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.h2.jdbcx.JdbcDataSource;

/** Test helper: an H2 database (MySQL mode) loaded from the shipped schema, with MyBatis over it. */
public class TestDb {

	public final JdbcDataSource dataSource = new JdbcDataSource();

	public final SqlSessionManager mybatis;

	public TestDb(String name) throws SQLException {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after exec closes its connection;
		// without it the loaded schema would be gone before MyBatis connects. The name keeps the
		// databases of different tests apart.
		dataSource.setURL("jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
		exec("RUNSCRIPT FROM 'classpath:toolkit-schema.sql'");
		Configuration config = new Configuration(new Environment(name, new JdbcTransactionFactory(), dataSource));
		config.addMapper(ExportMappingDAO.class);
		config.addMapper(EscapeCodeDao.class);
		mybatis = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(config));
	}

	public void exec(String sql, Object... params) throws SQLException {
		try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			statement.execute();
		}
	}

	public void mapping(String table, String objName, String headName, int orderNum, String defaultFlag) throws SQLException {
		exec("INSERT INTO tk_export_mapping (table_name, obj_name, head_name, order_num, default_flag) VALUES (?, ?, ?, ?, ?)",
				table, objName, headName, orderNum, defaultFlag);
	}
}
