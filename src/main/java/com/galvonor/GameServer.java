/*
 * Starts the game server from properties. A MINA TCP acceptor decodes UTF-8 text lines and hands
 * them to RequestHandler, which serves six services sharing one ConnectionPool. A Jetty HTTP
 * server routes /notice to NoticeServlet. The constructor returns once both are listening.
 */
package com.galvonor;

import com.evdevel.dao.ConnectionPool;
import com.evdevel.mina.handler.RequestHandler;
import com.galvonor.service.BagService;
import com.galvonor.service.ChongZhiService;
import com.galvonor.service.DailyServie;
import com.galvonor.service.LoginService;
import com.galvonor.service.RoleService;
import com.galvonor.service.UserService;
import com.galvonor.service.jifei.NoticeServlet;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 游戏服务器的启动: TCP 上的请求, HTTP 上的充值通知
 */
public class GameServer {
	public final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	public final Server http;

	public GameServer(Properties p) throws Exception {
		// Reads the keys jdbc.url, jdbc.user, jdbc.password, tcp.port and http.port; a missing
		// port makes parseInt throw NumberFormatException.
		ConnectionPool pool = new ConnectionPool(p.getProperty("jdbc.url"), p.getProperty("jdbc.user"),
				p.getProperty("jdbc.password"));
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
		// Lines up to 1 << 20 = 1,048,576 long are accepted and written.
		codec.setDecoderMaxLineLength(1 << 20);
		codec.setEncoderMaxLineLength(1 << 20);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		// The codec and handler must be in place before bind, which starts accepting connections.
		acceptor.setHandler(new RequestHandler(pool, new BagService(), new ChongZhiService(), new DailyServie(),
				new RoleService(), new UserService(), new LoginService()));
		acceptor.bind(new InetSocketAddress(Integer.parseInt(p.getProperty("tcp.port"))));

		http = new Server(Integer.parseInt(p.getProperty("http.port")));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(NoticeServlet.class, "/notice");
		http.setHandler(context);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		// server.properties is read from the classpath root; if it is absent, the stream is null
		// and load throws.
		try (InputStream in = GameServer.class.getResourceAsStream("/server.properties")) {
			p.load(in);
		}
		new GameServer(p);
		System.out.println("server started");
	}
}
