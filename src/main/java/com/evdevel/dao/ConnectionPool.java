/*
 * Hands out JDBC connections, reusing ones returned earlier and opening new ones through
 * DriverManager when no idle connection is usable. The idle queue is a lock-free concurrent queue,
 * so several threads may borrow and return connections at once.
 */
package com.evdevel.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库连接池: 空闲连接复用, 不够时新建
 */
public class ConnectionPool {
	private final String url;
	private final String user;
	private final String password;
	private final ConcurrentLinkedQueue<Connection> idle = new ConcurrentLinkedQueue<Connection>();

	public ConnectionPool(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		Connection conn;
		// Stale idle connections are closed and dropped; isValid waits at most 1 second for each
		// check.
		while ((conn = idle.poll()) != null) {
			if (conn.isValid(1)) {
				return conn;
			}
			conn.close();
		}
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Null is ignored, so callers can return a connection in a finally block even when
	 * getConnection failed.
	 */
	public void returnConnection(Connection conn) {
		if (conn != null) {
			idle.offer(conn);
		}
	}
}
