/*
 * Rebuilds the xzxy_test database from schema.sql, starts one GameServer on ports the system
 * picks, and keeps a JDBC connection that tests write through sql and read through one. user makes
 * a numbered login with password pw, a leader hero at a given level and exp, and a mission row;
 * login returns a Client already logged in as that user. Client speaks one JSON object per line in
 * each direction, and call pairs a send with the next line read. start is reached from user,
 * Client and the tests, so any test may run first.
 */
package com.galvonor;

import atg.taglib.json.util.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.eclipse.jetty.server.ServerConnector;

/** The game server started once on a fresh xzxy_test database, with helpers for rows and clients. */
public class TestServer {
	static final String URL = "jdbc:mariadb://localhost:3306/xzxy_test";
	static GameServer server;
	static Connection db;
	/**
	 * Numbers the login names u1, u2 and on, so names stay unique for the whole run.
	 */
	static int users;

	/**
	 * Synchronized with the null check so the database reset and server start happen once, and
	 * later calls return at once.
	 */
	static synchronized void start() throws Exception {
		if (server != null)
			return;
		// Connects with no database and allowMultiQueries so drop, create, use and the whole
		// schema script run as one statement.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/?allowMultiQueries=true", "root", "")) {
			c.createStatement().execute("drop database if exists xzxy_test; create database xzxy_test; use xzxy_test; "
					+ new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8));
		}
		Properties p = new Properties();
		// Port 0 lets the system pick free ports; httpPort and Client read the bound ports back.
		p.setProperty("tcp.port", "0");
		p.setProperty("http.port", "0");
		p.setProperty("jdbc.url", URL);
		p.setProperty("jdbc.user", "root");
		p.setProperty("jdbc.password", "");
		server = new GameServer(p);
		db = DriverManager.getConnection(URL, "root", "");
	}

	static int httpPort() {
		// Asks the first Jetty connector for the port it actually bound.
		return ((ServerConnector) server.http.getConnectors()[0]).getLocalPort();
	}

	static void sql(String sql) throws Exception {
		db.createStatement().execute(sql);
	}

	/** First column of the first row, or null. */
	static String one(String sql) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	/** A user with a leader hero and a mission row; returns the user id. */
	static int user(String nickname, int heroLev, int heroExp) throws Exception {
		start();
		String name = "u" + (++users);
		// The nickname may repeat between tests; only the login name has to be unique.
		sql("insert into user (user_loginname,user_password,user_nickname) values ('" + name + "','pw','" + nickname + "')");
		int id = Integer.parseInt(one("select user_id from user where user_loginname='" + name + "'"));
		// isleade 1 marks the hero that hero() finds.
		sql("insert into hero (user_id,hero_class,hero_lev,hero_exp,isleade) values (" + id + ",'H011'," + heroLev + "," + heroExp + ",1)");
		sql("insert into mission (user_id) values (" + id + ")");
		return id;
	}

	static int hero(int user) throws Exception {
		return Integer.parseInt(one("select hero_id from hero where isleade=1 and user_id=" + user));
	}

	static Client login(int user) throws Exception {
		Client c = new Client();
		JSONObject r = c.call("login", new JSONObject().put("loginname", one("select user_loginname from user where user_id=" + user)).put("password", "pw"));
		// Throws with the whole reply so a failed login shows its answer in the test output.
		if (r.getJSONObject("data").getInt("code") != 0)
			throw new AssertionError(r);
		return c;
	}

	static class Client {
		final Socket socket = new Socket();
		final BufferedReader in;
		final PrintWriter out;

		Client() throws Exception {
			start();
			socket.connect(new InetSocketAddress("localhost", server.acceptor.getLocalAddress().getPort()));
			// A 5 second read timeout turns a missing reply into a failed test instead of a hang.
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		void send(String request, Object param) throws Exception {
			out.print(new JSONObject().put("request", request).put("param", param) + "\n");
			// The writer flushes by itself only on println, so print needs this flush to put the
			// line on the wire.
			out.flush();
		}

		JSONObject read() throws Exception {
			return new JSONObject(in.readLine());
		}

		JSONObject call(String request, Object param) throws Exception {
			send(request, param);
			return read();
		}

		/** Sends a request that answers nothing and waits until it has run. */
		void quiet(String request, Object param) throws Exception {
			send(request, param);
			// Works only if the server answers one connection's requests in order, so the
			// getHero_id reply comes after the earlier request has run.
			call("getHero_id", null);
		}
	}
}
