/*
 * Stand-in for the app's SOAP web service Service1.asmx (namespace http://service.example/), which
 * cannot be had here. Plain JDK, state in memory, bound to 127.0.0.1: it answers SOAP 1.1 as .NET
 * does (<nameResponse><nameResult>text</nameResult></nameResponse>), a SOAP fault for an unknown
 * method, and serves the stored pictures by HTTP GET at URLs built from the request's Host.
 * A device id names its account; an account has at most one shop, found by the account's phone.
 */
package service.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Service1 implements HttpHandler {
	static final String NS = "http://service.example/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	static class Account {
		String userName, passWord, phone;
		Shop shop;
		final List<String[]> servs = new ArrayList<>();
	}

	static class Shop {
		String name, status = "0", city, area;
		byte[] picture;
		final List<byte[]> photos = new ArrayList<>();
	}

	private final HttpServer server;
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> devices = new HashMap<>();
	/** Each call that rememberCall recorded, as "deviceid;servPhone". */
	public final List<String> calls = new ArrayList<>();

	/** Starts serving on 127.0.0.1; port 0 takes a free one. */
	public Service1(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		if ("GET".equals(exchange.getRequestMethod())) {
			body = picture(exchange.getRequestURI().getPath());
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		} else {
			String xml;
			try {
				Element method = firstElement(factory().newDocumentBuilder()
						.parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0));
				Map<String, String> params = new HashMap<>();
				for (Element e = firstElement(method); e != null; e = nextElement(e)) {
					params.put(e.getLocalName(), e.getTextContent());
				}
				String name = method.getLocalName();
				String result = answer(name, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
				if (result == null) {
					throw new IllegalArgumentException("no web method " + name);
				}
				xml = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result)
						+ "</" + name + "Result></" + name + "Response>";
			} catch (Exception e) {
				status = 500;
				xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
						+ "</faultstring></soap:Fault>";
			}
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
					+ xml + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer of a web method, or null when there is no such method. */
	private String answer(String method, Map<String, String> p, String host) {
		Account account;
		Shop shop;
		switch (method) {
		case "Login":
			if (devices.containsKey(p.get("DeviceID")) || byName(p.get("userName")) != null) {
				return "0";
			}
			account = new Account();
			account.userName = p.get("userName");
			account.passWord = p.get("passWord");
			account.phone = p.get("phoneNumber");
			accounts.add(account);
			devices.put(p.get("DeviceID"), account);
			return "1";
		case "CheckLogin":
		case "cheak_is_serv":
			return devices.containsKey(p.get("deviceid")) ? "1" : "0";
		case "denglu":
			account = byName(p.get("username"));
			if (account == null || !account.passWord.equals(p.get("password"))) {
				return "0";
			}
			devices.put(p.get("device"), account);
			return findServ(p.get("city"), p.get("area"), host);
		case "findServ":
			return findServ(p.get("city"), p.get("area"), host);
		case "my_Info":
			account = devices.get(p.get("device"));
			return account == null ? "0" : account.userName + ";" + account.passWord + ";" + account.phone;
		case "upload_My_Info":
			account = devices.get(p.get("deviceid"));
			if (account == null) {
				return "0";
			}
			account.userName = p.get("username");
			account.passWord = p.get("password");
			account.phone = p.get("phonenumber");
			return "1";
		case "uploadImage":
			account = devices.get(p.get("DeviceID"));
			if (account == null) {
				return "0";
			}
			if (account.shop == null) {
				account.shop = new Shop();
			}
			account.shop.name = p.get("shopName");
			if (!p.get("uploadBitmapBuffer").isEmpty()) {
				account.shop.picture = Base64.getMimeDecoder().decode(p.get("uploadBitmapBuffer"));
			}
			return "1";
		case "changeShopStatus":
			shop = shop(devices.get(p.get("deviceid")));
			if (shop == null) {
				return "0";
			}
			shop.status = p.get("status");
			shop.city = p.get("city");
			shop.area = p.get("area");
			return "1";
		case "getShopInfo":
			account = devices.get(p.get("deviceID"));
			shop = shop(account);
			return shop == null ? "0" : shop.name + ";" + pictureUrl(host, account) + ";" + shop.status;
		case "addServ":
			account = devices.get(p.get("deviceid"));
			if (account == null) {
				return "0";
			}
			account.servs.add(new String[] { p.get("xiangmu"), p.get("shuoming"), p.get("shichang"), p.get("jiage") });
			return "1";
		case "checkMyserv":
			return servs(devices.get(p.get("deviceid")));
		case "childServList":
			return servs(byPhone(p.get("phoneNumber")));
		case "deleteServ":
			account = devices.get(p.get("deviceID"));
			return account != null && account.servs.removeIf(s -> s[0].equals(p.get("servName"))) ? "1" : "0";
		case "IfCallserv":
			shop = shop(byPhone(p.get("phoneNumber")));
			return shop != null && "1".equals(shop.status) ? "1" : "0";
		case "rememberCall":
			calls.add(p.get("deviceid") + ";" + p.get("servPhone"));
			return "1";
		case "uploadPhoto":
			shop = shop(devices.get(p.get("device")));
			if (shop == null) {
				return "0";
			}
			shop.photos.add(Base64.getMimeDecoder().decode(p.get("buffer")));
			return "1";
		case "downLoadPhotoByPhone":
			account = byPhone(p.get("phone"));
			shop = shop(account);
			if (shop == null || shop.photos.isEmpty()) {
				return "0";
			}
			List<String> urls = new ArrayList<>();
			for (int i = 0; i < shop.photos.size(); i++) {
				urls.add(host + "/photo/" + accounts.indexOf(account) + "/" + i);
			}
			return "1" + String.join(";", urls);
		default:
			return null;
		}
	}

	private String findServ(String city, String area, String host) {
		List<String> found = new ArrayList<>();
		for (Account a : accounts) {
			if (a.shop != null && city.equals(a.shop.city) && area.equals(a.shop.area)) {
				found.add(a.phone + "@" + a.shop.name + "@" + pictureUrl(host, a));
			}
		}
		return found.isEmpty() ? "error" : String.join(";", found);
	}

	private static String servs(Account account) {
		if (account == null || account.servs.isEmpty()) {
			return "error";
		}
		List<String> rows = new ArrayList<>();
		for (String[] s : account.servs) {
			rows.add(String.join("@", s));
		}
		return String.join(";", rows);
	}

	private String pictureUrl(String host, Account account) {
		return host + "/picture/" + accounts.indexOf(account);
	}

	/** The stored picture at /picture/account or /photo/account/n, or null. */
	private byte[] picture(String path) {
		try {
			String[] parts = path.split("/");
			Shop shop = accounts.get(Integer.parseInt(parts[2])).shop;
			return parts[1].equals("picture") ? shop.picture : shop.photos.get(Integer.parseInt(parts[3]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Account byName(String userName) {
		for (Account a : accounts) {
			if (a.userName.equals(userName)) {
				return a;
			}
		}
		return null;
	}

	private Account byPhone(String phone) {
		for (Account a : accounts) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private static Shop shop(Account account) {
		return account == null ? null : account.shop;
	}

	private static DocumentBuilderFactory factory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		return n == null || n instanceof Element ? (Element) n : nextElement(n);
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
