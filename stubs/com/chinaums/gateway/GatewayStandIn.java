// Stand-in for the UMS payment gateway (the real one is a remote server this project cannot have):
// a small in-process HTTP server (JDK com.sun.net.httpserver) that answers the plug-in's signed XML
// requests on /umspay from its own in-memory state (orders, users, cards, SMS codes), used by the
// tests and the start example; see README.
package com.chinaums.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GatewayStandIn {
	/** First six digits → { bank name, card type "01" debit / "02" credit }, in table order. */
	private static final Map<String, String[]> BINS = new LinkedHashMap<>();
	static {
		BINS.put("622202", new String[] { "中国工商银行股份有限公司", "01" });
		BINS.put("622700", new String[] { "中国建设银行股份有限公司", "01" });
		BINS.put("621483", new String[] { "招商银行股份有限公司", "01" });
		BINS.put("622588", new String[] { "招商银行股份有限公司", "02" });
		BINS.put("625907", new String[] { "中信银行股份有限公司", "02" });
		BINS.put("622848", new String[] { "中国农业银行股份有限公司", "01" });
	}
	private static final int MAX_CARDS = 10;
	private static final Pattern PHONE = Pattern.compile("^1[3458]\\d{9}$");
	private static final Pattern WHOLE_PAN = Pattern.compile("^\\d{15,19}$");
	private static final Pattern APP_ID = Pattern.compile("<umspay\\b[^>]*\\bapplicationId=\"([^\"]*)\"");
	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|quot|apos|amp|#\\d+|#x[0-9a-fA-F]+);");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private static GatewayStandIn running;

	private record Order(String transId, String chrCode, String cerSign, String merchantId, String name, String id,
			String time, String amt, String desc) {
	}

	private static final class Card {
		final String pan, time = LocalDateTime.now().format(STAMP);
		int transCount;

		Card(String pan) {
			this.pan = pan;
		}
	}

	private static final class User {
		String loginName, passWord, loginNum, userName = "", idNo = "";
		final List<Card> cards = new ArrayList<>();
		final List<Order> paidOrders = new ArrayList<>(); // newest first
	}

	/** A refusal: its own respCode and a Chinese respDesc saying why (the harness methods throw it too). */
	private static final class Refusal extends IllegalArgumentException {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<Order> orders = new ArrayList<>();
	private final Set<Order> paid = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<User> users = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Set<String> verifiedPhones = new HashSet<>();
	private boolean tamperNext;

	private GatewayStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/umspay", this::exchange);
		server.start();
	}

	// ---------------------------------------------------------------- harness API

	/** Starts the server on 127.0.0.1:port; while it runs, later calls return the running instance. */
	public static synchronized GatewayStandIn start(int port) {
		try {
			return running != null ? running : (running = new GatewayStandIn(port));
		} catch (IOException e) {
			throw new IllegalStateException("gateway stand-in cannot listen on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		synchronized (GatewayStandIn.class) {
			if (running == this)
				running = null;
		}
	}

	public synchronized void addOrder(String transId, String chrCode, String cerSign, String merchantId, String merchantName,
			String merchantOrderId, String merchantOrderTime, String merchantOrderAmt, String merchantOrderDesc) {
		orders.add(new Order(transId, chrCode, cerSign, merchantId, merchantName, merchantOrderId, merchantOrderTime,
				merchantOrderAmt, merchantOrderDesc));
	}

	public synchronized boolean isPaid(String merchantOrderId) {
		return paid.stream().anyMatch(o -> o.id().equals(merchantOrderId));
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Creates a user as the register request would, plus real name and idNo ("" = unset); returns loginNum. */
	public synchronized String addUser(String loginName, String passWord, String userName, String idNo) {
		User u = createUser(loginName, passWord);
		u.userName = userName == null ? "" : userName;
		u.idNo = idNo == null ? "" : idNo;
		return u.loginNum;
	}

	public synchronized void bindCard(String loginName, String pan) {
		User u = userByName(loginName);
		if (u == null)
			throw new IllegalArgumentException("no user " + loginName);
		bind(u, pan);
	}

	public synchronized List<String> cardsOf(String loginName) {
		User u = userByName(loginName);
		return u == null ? List.of() : u.cards.stream().map(c -> c.pan).toList();
	}

	public synchronized String passwordOf(String loginName) {
		User u = userByName(loginName);
		return u == null ? null : u.passWord;
	}

	/** The next answer gets one character of its respDesc changed after signing (its sign no longer matches). */
	public synchronized void tamperNextAnswer() {
		tamperNext = true;
	}

	// ---------------------------------------------------------------- transport

	private void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] body = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	/** Checks the request's sign, dispatches on applicationId and returns the signed answer. */
	synchronized String answer(String request) {
		StringBuilder out = new StringBuilder();
		String code = "0000", desc = "成功";
		try {
			int open = request.indexOf("<sign>"), close = open < 0 ? -1 : request.indexOf("</sign>", open);
			require(close > 0, "9001", "报文签名错误");
			String unsigned = request.substring(0, open) + request.substring(close + "</sign>".length());
			String sign = request.substring(open + "<sign>".length(), close).trim();
			require(md5(unsigned).equalsIgnoreCase(sign), "9001", "报文签名错误");
			Matcher app = APP_ID.matcher(unsigned);
			String appId = app.find() ? app.group(1) : "";
			dispatch(appId, unsigned, out);
		} catch (RuntimeException e) {
			Refusal r = e instanceof Refusal known ? known : new Refusal("9003", "报文格式错误");
			out.setLength(0);
			code = r.code;
			desc = r.getMessage();
		}
		String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><umspay>" + out
				+ el("respCode", code) + el("respDesc", desc) + "</umspay>";
		String signed = doc.substring(0, doc.length() - "</umspay>".length())
				+ el("sign", md5(doc)) + "</umspay>";
		if (tamperNext) {
			tamperNext = false;
			int at = signed.indexOf("<respDesc>") + "<respDesc>".length();
			char c = (char) (signed.charAt(at) + 1);
			if (c == '<' || c == '&' || c == '>')
				c = 'X';
			signed = signed.substring(0, at) + c + signed.substring(at + 1);
		}
		return signed;
	}

	private void dispatch(String appId, String req, StringBuilder out) {
		switch (appId) {
			case "001010" -> init(out);
			case "001040" -> sms(req, out);
			case "001020" -> register(req);
			case "001030" -> login(req, out);
			case "001060" -> cardBin(req, out);
			case "002010" -> orderFields(unpaidOrder(req, true), out);
			case "002020" -> pay(req, out);
			case "003010" -> changePassword(req);
			case "003020" -> changeMobile(req);
			case "003030" -> orderList(req, out);
			case "004020" -> bindRequest(userByNum(get(req, "loginNum")), req);
			case "004030" -> userByNum(get(req, "loginNum")).cards.forEach(c -> cardDetail(c, out));
			case "004040" -> unbind(req);
			default -> throw new Refusal("9002", "不支持的交易类型");
		}
	}

	// ---------------------------------------------------------------- transactions

	private void init(StringBuilder out) {
		Map<String, boolean[]> banks = new LinkedHashMap<>(); // name → { credit, debit }
		for (String[] bin : BINS.values()) {
			boolean[] kinds = banks.computeIfAbsent(bin[0], k -> new boolean[2]);
			kinds["02".equals(bin[1]) ? 0 : 1] = true;
		}
		StringBuilder config = new StringBuilder("<config version=\"1\">");
		banks.forEach((name, kinds) -> config.append("<bank>").append(el("bankName", name))
				.append(el("creditCard", kinds[0] ? "1" : "0")).append(el("debitCard", kinds[1] ? "1" : "0")).append("</bank>"));
		config.append("</config>");
		out.append(el("sessionId", fresh()));
		out.append(el("configFile", Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8))));
	}

	private void sms(String req, StringBuilder out) {
		String phone = get(req, "mobileNumber");
		require(phone.matches("^1\\d{10}$"), "1001", "手机号码格式不正确");
		String code = digits(6);
		smsCodes.put(phone, code);
		System.out.println("[gateway] SMS to " + phone + ": " + code);
		out.append(el("mobileMac", md5(code)));
	}

	private void register(String req) {
		String phone = get(req, "loginName"), mac = get(req, "mobileMac");
		checkFreePhone(phone);
		require(mac.isEmpty() ? verifiedPhones.contains(phone) : mac.equals(smsCodes.get(phone)), "1003", "短信验证码错误");
		createUser(phone, get(req, "passWord"));
	}

	private void login(String req, StringBuilder out) {
		User u = userByName(get(req, "loginName"));
		require(u != null && u.passWord.equals(get(req, "passWord")), "1004", "用户名或密码错误");
		out.append(el("loginName", u.loginName)).append(el("loginNum", u.loginNum)).append(el("userName", u.userName))
				.append(el("random", digits(8))).append(el("idType", "01")).append(el("idNo", u.idNo))
				.append(el("boxSid", fresh()));
		u.cards.forEach(c -> cardDetail(c, out));
	}

	private void cardBin(String req, StringBuilder out) {
		String pan = get(req, "pan");
		require(WHOLE_PAN.matcher(pan).matches() || pan.matches("^\\d{10}$"), "3002", "卡号格式不正确");
		String[] bin = knownBin(pan);
		out.append(el("cardType", bin[1])).append(el("bankName", bin[0]));
	}

	private void pay(String req, StringBuilder out) {
		Order o = unpaidOrder(req, false);
		String payType = get(req, "payType"), pin = get(req, "pin");
		String loginNum = get(req, "loginNum");
		User user = users.stream().filter(u -> u.loginNum.equals(loginNum)).findFirst().orElse(null);
		String pan;
		if (payType.equals("1") || payType.equals("2")) {
			require(!payType.equals("1") || !pin.isEmpty(), "2003", "请输入银行卡密码");
			require(!payType.equals("2") || !get(req, "panDate").isEmpty() && !get(req, "cvn2").isEmpty(), "2004", "请输入信用卡有效期和CVN2");
			pan = get(req, "pan");
			require(WHOLE_PAN.matcher(pan).matches(), "3002", "卡号格式不正确");
			knownBin(pan);
			String phone = get(req, "mobileNumber");
			require(get(req, "mobileMac").equals(smsCodes.get(phone)), "1003", "短信验证码错误");
			smsCodes.remove(phone);
			verifiedPhones.add(phone);
		} else if (payType.equals("0")) {
			String swiped = pan = track2Pan(get(req, "Track2"));
			require(user != null && user.cards.stream().anyMatch(c -> c.pan.equals(swiped)), "2005", "该卡未绑定，请先绑定银行卡");
			require(!pin.isEmpty(), "2003", "请输入银行卡密码");
		} else
			throw new Refusal("2002", "支付方式不正确");
		paid.add(o);
		if (user != null) {
			String card = pan;
			user.paidOrders.add(0, o);
			user.cards.stream().filter(c -> c.pan.equals(card)).forEach(c -> c.transCount++);
		}
		orderFields(o, out);
	}

	private void changePassword(String req) {
		String who = get(req, "loginNum");
		User u = users.stream().filter(x -> x.loginNum.equals(who) || x.loginName.equals(who)).findFirst()
				.orElseThrow(() -> new Refusal("1005", "用户不存在"));
		String old = get(req, "oldPassWord");
		require(old.isEmpty() || old.equals(u.passWord), "1006", "原密码错误");
		require(get(req, "mobileMac").equals(smsCodes.get(u.loginName)), "1003", "短信验证码错误");
		u.passWord = get(req, "newPassWord");
	}

	private void changeMobile(String req) {
		User u = userByNum(get(req, "loginNum"));
		String phone = get(req, "newMobileNumber");
		checkFreePhone(phone);
		require(get(req, "mobileMac").equals(smsCodes.get(phone)), "1003", "短信验证码错误");
		u.loginName = phone;
	}

	private void orderList(String req, StringBuilder out) {
		User u = userByNum(get(req, "loginNum"));
		String sizeText = get(req, "pageSize").trim(), pageText = get(req, "pageNum").trim();
		require(sizeText.matches("0*[1-9]\\d{0,3}") && pageText.matches("0*[1-9]\\d{0,3}"), "2007", "分页参数不正确");
		int size = Integer.parseInt(sizeText), from = (Integer.parseInt(pageText) - 1) * size;
		out.append(el("orderCount", String.valueOf(u.paidOrders.size())));
		for (Order o : u.paidOrders.subList(Math.min(from, u.paidOrders.size()), Math.min(from + size, u.paidOrders.size()))) {
			out.append("<orderInfo>").append(el("merchantName", o.name())).append(el("merchantOrderId", o.id()))
					.append(el("merchantOrderTime", o.time())).append(el("merchantOrderAmt", o.amt()))
					.append(el("payStatus", paid.contains(o) ? "1" : "0")).append(el("merchantOrderDesc", o.desc())).append("</orderInfo>");
		}
	}

	private void bindRequest(User u, String req) {
		String pan = get(req, "pan"), track2 = get(req, "Track2");
		bind(u, WHOLE_PAN.matcher(pan).matches() || track2.isEmpty() ? pan : track2Pan(track2));
		String name = get(req, "userName"), idNo = get(req, "idNo");
		if (!name.isEmpty() && u.userName.isEmpty())
			u.userName = name;
		if (!idNo.isEmpty() && u.idNo.isEmpty())
			u.idNo = idNo;
	}

	private void unbind(String req) {
		User u = userByNum(get(req, "loginNum"));
		String pan = get(req, "pan").replaceAll("\\s", "");
		require(pan.length() >= 10 && u.cards.removeIf(c -> c.pan.startsWith(pan.substring(0, 6))
				&& c.pan.endsWith(pan.substring(pan.length() - 4))), "3005", "未找到该绑定卡");
	}

	// ---------------------------------------------------------------- state helpers

	private User createUser(String phone, String passWord) {
		checkFreePhone(phone);
		User u = new User();
		u.loginName = phone;
		u.passWord = passWord;
		do
			u.loginNum = "U" + digits(8);
		while (users.stream().anyMatch(x -> x.loginNum.equals(u.loginNum)));
		users.add(u);
		return u;
	}

	private void checkFreePhone(String phone) {
		require(PHONE.matcher(phone).matches(), "1001", "手机号码格式不正确");
		require(userByName(phone) == null, "1002", "该手机号已注册");
	}

	private void bind(User u, String pan) {
		require(pan != null && WHOLE_PAN.matcher(pan).matches(), "3002", "卡号格式不正确");
		knownBin(pan);
		require(u.cards.stream().noneMatch(c -> c.pan.equals(pan)), "3004", "该卡已绑定");
		require(u.cards.size() < MAX_CARDS, "3003", "绑卡数量已达上限");
		u.cards.add(new Card(pan));
	}

	private User userByName(String loginName) {
		return users.stream().filter(u -> u.loginName.equals(loginName)).findFirst().orElse(null);
	}

	private User userByNum(String loginNum) {
		return users.stream().filter(u -> u.loginNum.equals(loginNum)).findFirst()
				.orElseThrow(() -> new Refusal("1005", "用户不存在"));
	}

	private Order unpaidOrder(String req, boolean withMerchant) {
		String transId = get(req, "transId"), chrCode = get(req, "chrCode"), cerSign = get(req, "cerSign");
		String merchantId = get(req, "merchantId");
		return orders.stream().filter(o -> !paid.contains(o) && o.transId().equals(transId) && o.chrCode().equals(chrCode)
				&& o.cerSign().equals(cerSign) && (!withMerchant || o.merchantId().equals(merchantId)))
				.findFirst().orElseThrow(() -> new Refusal("2001", "订单不存在或已支付"));
	}

	private static String[] knownBin(String pan) {
		String[] bin = pan.length() >= 6 ? BINS.get(pan.substring(0, 6)) : null;
		require(bin != null, "3001", "卡号无法识别");
		return bin;
	}

	/** Track2 is the hex text of ASCII "PAN=YYMM"; returns the card number before '='. */
	private static String track2Pan(String hex) {
		hex = hex.trim();
		require(hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]+"), "2006", "磁道信息错误");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2)
			text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		int eq = text.indexOf("=");
		String pan = eq < 0 ? "" : text.substring(0, eq);
		require(WHOLE_PAN.matcher(pan).matches(), "2006", "磁道信息错误");
		return pan;
	}

	private static void cardDetail(Card c, StringBuilder out) {
		String[] bin = BINS.get(c.pan.substring(0, 6));
		out.append("<cardDetail>").append(el("pan", c.pan)).append(el("time", c.time))
				.append(el("transCount", String.valueOf(c.transCount))).append(el("cardAlias", bin[0]))
				.append(el("cardType", bin[1])).append(el("bankName", bin[0])).append("</cardDetail>");
	}

	private static void orderFields(Order o, StringBuilder out) {
		out.append(el("merchantName", o.name())).append(el("merchantOrderId", o.id())).append(el("merchantOrderTime", o.time()))
				.append(el("merchantOrderAmt", o.amt())).append(el("merchantOrderDesc", o.desc()));
	}

	// ---------------------------------------------------------------- XML and digest helpers

	/** Text of the first element with this name (unescaped), "" when missing or empty. */
	private static String get(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? unescape(m.group(1)) : "";
	}

	private static String unescape(String text) {
		return ENTITY.matcher(text).replaceAll(m -> {
			String e = m.group(1);
			String s = switch (e) {
				case "lt" -> "<";
				case "gt" -> ">";
				case "quot" -> "\"";
				case "apos" -> "'";
				case "amp" -> "&";
				default -> new String(Character.toChars(e.startsWith("#x")
						? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			};
			return Matcher.quoteReplacement(s);
		});
	}

	private static String el(String name, String value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private String digits(int n) {
		return String.format("%0" + n + "d", random.nextInt((int) Math.pow(10, n)));
	}

	private static void require(boolean ok, String code, String desc) {
		if (!ok)
			throw new Refusal(code, desc);
	}
}
