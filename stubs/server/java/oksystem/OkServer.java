// A stand-in for the app's backend "OKSystem": a small in-memory server seeded from stubs/server/seed.json.
package oksystem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Serves every OKSystem call under /OKSystem/&lt;name&gt;.do plus avatar/, upload/, qr/&lt;userId&gt;.png and wzrk.html.
 * Company-side data (companies, jobs, news, dictionaries, employment of some mobile numbers) comes from the
 * seed file; everything users do is kept in memory until {@link #stop()}.
 */
public class OkServer {
	private static final String BASE = "/OKSystem/";
	private static final Pattern QR = Pattern.compile("qr/(\\d+)\\.png");
	private static final String[] FAV_KEYS = {"favUserId", "jobId", "corpId"};
	private static final String[] FAV_WHAT = {"用户", "职位", "企业"};

	/** One person: a registered account (pwd set) and/or someone a company entered as its staff. */
	private static final class U {
		int id;
		String mobile, pwd, imei, ocardNum, staffName, staffAvatar, empJob;
		long indate, since;
		Integer corpId, deptId;
		boolean vip;
		final JSONObject p = new JSONObject();
		JSONArray edu = new JSONArray(), work = new JSONArray(), proj = new JSONArray(), corpEvals = new JSONArray();
		final JSONArray evals = new JSONArray();
		@SuppressWarnings({"unchecked", "rawtypes"})
		final Set<Integer>[] favs = new Set[] {new LinkedHashSet<>(), new LinkedHashSet<>(), new LinkedHashSet<>()};
		final Map<Integer, JSONObject> robs = new LinkedHashMap<>();
	}

	private final HttpServer http;
	private final Path dir;
	private final JSONObject seed;
	private final Map<Integer, JSONObject> corps = new TreeMap<>(), jobs = new TreeMap<>(), news = new TreeMap<>();
	private final Map<Integer, U> users = new TreeMap<>();
	private final Map<String, String> codes = new HashMap<>(), sentCodes = new HashMap<>();
	private final Map<Integer, List<String>> pushes = new HashMap<>();
	private final List<JSONObject> applies = new ArrayList<>(), likes = new ArrayList<>(), feedback = new ArrayList<>();
	private final long dataDate = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();
	private final Set<String> failing = new LinkedHashSet<>();
	private int nextUserId = 1, nextItemId = 1, nextApplyId = 1, nextPushId = 1, nextFile = 1;

	public static void main(String[] args) throws IOException {
		OkServer s = args.length > 1 ? new OkServer(Integer.parseInt(args[0]), Path.of(args[1]))
				: new OkServer(Integer.parseInt(args[0]));
		s.start();
		System.out.println("OKSystem stand-in at http://127.0.0.1:" + s.getPort() + BASE);
	}

	/** Port 0 = a free port; the seed is stubs/server/seed.json under the working directory or a parent of it. */
	public OkServer(int port) throws IOException {
		this(port, findSeed());
	}

	public OkServer(int port, Path seedFile) throws IOException {
		seed = JSON.parseObject(Files.readString(seedFile));
		dir = Files.createTempDirectory("oksystem");
		Files.createDirectories(dir.resolve("avatar"));
		Files.createDirectories(dir.resolve("upload"));
		for (JSONObject c : seed.getJSONArray("corps").toJavaList(JSONObject.class)) {
			corps.put(c.getInteger("id"), c);
			Files.write(dir.resolve("avatar").resolve(c.getString("avatar")), Pics.picture(c.getString("avatar"), 96, 96));
		}
		for (JSONObject j : seed.getJSONArray("jobs").toJavaList(JSONObject.class)) {
			j.put("indate", ms(j.getString("indate")));
			jobs.put(j.getInteger("id"), j);
		}
		for (JSONObject n : seed.getJSONArray("news").toJavaList(JSONObject.class)) {
			news.put(n.getInteger("id"), n);
			Files.write(dir.resolve("upload").resolve(n.getString("pic")), Pics.picture(n.getString("pic"), 480, 200));
		}
		for (JSONObject s : seed.getJSONArray("staff").toJavaList(JSONObject.class)) {
			U u = newUser(s.getString("mobile"));
			u.staffName = s.getString("name");
			u.staffAvatar = s.getString("avatar");
			u.corpId = s.getInteger("corpId");
			u.deptId = s.getInteger("deptId");
			u.empJob = s.getString("job");
			u.since = ms(s.getString("since"));
			u.corpEvals = s.getJSONArray("evaluations");
			Files.write(dir.resolve("avatar").resolve(u.staffAvatar), Pics.picture(u.staffAvatar, 96, 96));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(BASE, this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		try (Stream<Path> s = Files.walk(dir)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temp dir is left behind
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Test use only: VIP is a paid status that nothing else grants. */
	public synchronized void setVip(int userId, boolean vip) {
		users.get(userId).vip = vip;
	}

	/** Test use only: the latest app version that checkVersion.do offers. */
	public synchronized void setLatestVersion(String versionName) {
		seed.getJSONObject("version").put("versionName", versionName);
	}

	/** Test use only: these calls answer HTTP 500, as a broken server would, until this is called again. */
	public synchronized void failCalls(String... names) {
		failing.clear();
		failing.addAll(Arrays.asList(names));
	}

	/** The last code the stand-in SMS sender "sent" to this mobile (or e-mail), null if none. */
	public synchronized String lastVCode(String mobile) {
		return sentCodes.get(mobile);
	}

	/** The notification extras (JSON) the stand-in push sender "sent" to this user, oldest first. */
	public synchronized List<String> pushesTo(int userId) {
		return new ArrayList<>(pushes.getOrDefault(userId, List.of()));
	}

	private static Path findSeed() {
		for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path p = d.resolve("stubs/server/seed.json");
			if (Files.isRegularFile(p))
				return p;
		}
		throw new IllegalStateException("stubs/server/seed.json not found above " + Path.of("").toAbsolutePath());
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), rest = path.substring(Math.min(path.length(), BASE.length()));
			Form f = new Form(ex);
			Matcher qr = QR.matcher(rest);
			if (rest.endsWith(".do") && failing.contains(rest.substring(0, rest.length() - 3))) {
				send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			} else if (rest.endsWith(".do")) {
				JSONObject r = api(rest.substring(0, rest.length() - 3), f);
				if (r == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8",
							JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			} else if (rest.startsWith("avatar/") || rest.startsWith("upload/")) {
				Path file = dir.resolve(rest.substring(0, 6)).resolve(Path.of(rest.substring(7)).getFileName());
				if (Files.isRegularFile(file))
					send(ex, 200, file.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
				else
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (qr.matches() && user(Integer.parseInt(qr.group(1))) != null) {
				send(ex, 200, "image/png", Pics.qr(user(Integer.parseInt(qr.group(1))).ocardNum));
			} else if (rest.equals("wzrk.html")) {
				send(ex, 200, "text/html;charset=UTF-8", questionnaire(f.i("corpId"), f.i("userId")).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request per connection: no client keeps a pooled connection to a server that may stop
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- the calls

	/** The answer of one call, or null for "unknown call / expired reply" (HTTP 404). */
	private JSONObject api(String name, Form f) throws IOException {
		switch (name) {
		// ----- account and device
		case "getVCode": {
			String acc = f.s("account");
			boolean register = "true".equals(f.s("isRegister"));
			if (empty(acc))
				return err("请输入手机号").fluentPut("data", new JSONObject());
			if (register == (account(acc) != null))
				return err(register ? "该手机号已注册" : "该账号尚未注册").fluentPut("data", new JSONObject());
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(acc, code);
			sentCodes.put(acc, code);
			System.out.println("[OKSystem SMS] 验证码 " + code + " -> " + acc);
			return ok(new JSONObject());
		}
		case "userRegister": {
			String acc = f.s("account");
			if (account(acc) != null)
				return err("该手机号已注册");
			if (empty(f.s("pwd")))
				return err("请输入密码");
			if (!useCode(acc, f.s("vcode")))
				return err("验证码错误");
			U u = null;
			for (U x : users.values())
				if (acc.equals(x.mobile))
					u = x;
			if (u == null)
				u = newUser(acc);
			u.pwd = hash(f.s("pwd"));
			u.ocardNum = String.valueOf(80000000 + u.id);
			u.indate = System.currentTimeMillis();
			u.imei = f.s("imei");
			return ok(new JSONObject().fluentPut("id", u.id).fluentPut("ocardNum", u.ocardNum));
		}
		case "userLogin": {
			U u = account(f.s("account"));
			if (u == null || !u.pwd.equals(hash(f.s("pwd"))))
				return err("账号或密码错误");
			u.imei = f.s("imei");
			return ok(profile(u, false).fluentPut("eduList", u.edu).fluentPut("workList", u.work).fluentPut("projectList", u.proj));
		}
		case "userResetPwd": {
			U u = account(f.s("account"));
			if (u == null)
				return err("该账号尚未注册");
			if (empty(f.s("pwd")))
				return err("请输入新密码");
			if (!useCode(f.s("account"), f.s("vcode")))
				return err("验证码错误");
			u.pwd = hash(f.s("pwd"));
			return ok(null);
		}
		case "changePwd": {
			U u = user(f.i("userId"));
			if (u == null)
				return err("用户不存在");
			if (!u.pwd.equals(hash(f.s("oldPwd"))))
				return err("原密码错误");
			if (empty(f.s("newPwd")))
				return err("请输入新密码");
			u.pwd = hash(f.s("newPwd"));
			return ok(new JSONObject());
		}
		case "changeMobile": {
			U u = user(f.i("userId"));
			String m = f.s("newMobile");
			if (u == null)
				return err("用户不存在");
			if (account(m) != null)
				return err("该手机号已注册");
			if (!useCode(m, f.s("vcode")))
				return err("验证码错误");
			u.mobile = m;
			return ok(null);
		}
		case "loginDevice": {
			U u = user(f.i("userId"));
			if (u == null || u.imei == null)
				return err("登录已失效，请重新登录");
			if (!u.imei.equals(f.s("imei")))
				return err("您的账号已在其他设备登录，如非本人操作请及时修改密码");
			return ok(null);
		}
		case "userLogout": {
			U u = user(f.i("userId"));
			if (u != null)
				u.imei = null;
			return ok(null);
		}
		case "checkVersion": {
			JSONObject v = seed.getJSONObject("version");
			if (compareVersions(v.getString("versionName"), f.s("version")) <= 0)
				return err("当前已经是最新版本");
			String url = v.getString("url");
			return ok(new JSONObject().fluentPut("version", v.getString("versionName"))
					.fluentPut("url", url.startsWith("http") ? url : "http://127.0.0.1:" + getPort() + BASE + url));
		}
		// ----- profile and resume
		case "userFillInfo":
		case "updateUserAvatar": {
			U u = user(f.i("id"));
			if (u == null)
				return err("用户不存在");
			if (name.equals("userFillInfo")) {
				for (String k : new String[] {"name", "idnum", "city", "degree", "address", "political", "email"})
					if (f.s(k) != null)
						u.p.put(k, f.s(k));
				if (f.i("workYear") >= 0)
					u.p.put("workYear", f.i("workYear"));
				String id = u.p.getString("idnum");
				if (id != null && (id.length() == 15 || id.length() == 18) && Character.isDigit(id.charAt(id.length() == 18 ? 16 : 14)))
					u.p.put("gender", (id.charAt(id.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? 1 : 2);
			}
			if (f.file("avatar") != null)
				u.p.put("avatar", save("avatar", u.id, f, "avatar"));
			JSONObject r = ok(null);
			if (u.p.containsKey("avatar"))
				r.put("data", u.p.getString("avatar"));
			return r;
		}
		case "uploadUserOka": {
			U u = user(f.i("id"));
			if (u == null)
				return err("用户不存在");
			u.edu = items(u, f.s("eduJson"), u.edu);
			u.work = items(u, f.s("workJson"), u.work);
			u.proj = items(u, f.s("projectJson"), u.proj);
			for (String k : new String[] {"skills", "others", "job", "jobClass", "industry"})
				if (f.s(k) != null)
					u.p.put(k, f.s(k));
			u.p.put("isEdit", 1);
			return ok(null);
		}
		case "getUserInfo": {
			U u = user(f.i("userId"));
			if (u == null)
				return err("用户不存在");
			return ok(profile(u, true).fluentPut("eduJson", u.edu).fluentPut("workJson", u.work).fluentPut("projectJson", u.proj));
		}
		case "getUserCorpEvaluation": {
			U u = user(f.i("userId"));
			return ok(u == null ? new JSONArray() : u.corpEvals);
		}
		// ----- resume-view permission and messages
		case "checkPermission": {
			int from = f.i("fromId"), to = f.i("toId");
			if (from == to)
				return ok(null);
			for (JSONObject a : applies)
				if (a.getIntValue("fromId") == from && a.getIntValue("toId") == to && a.getIntValue("reply") == 1)
					return ok(null);
			return err("对方尚未同意您查看TA的O卡");
		}
		case "addUserApplyRecord": {
			U from = user(f.i("fromId")), to = user(f.i("toId"));
			if (from == null || to == null)
				return err("用户不存在");
			JSONObject a = new JSONObject().fluentPut("id", nextApplyId++).fluentPut("fromId", from.id).fluentPut("toId", to.id)
					.fluentPut("reply", 0).fluentPut("indate", System.currentTimeMillis());
			applies.add(a);
			push(to, 1, from.id, "O卡查看申请", name(from) + "申请查看您的O卡", a.getInteger("id"));
			return ok(null);
		}
		case "replyOka": {
			int me = f.i("userId"), id = f.i("id"), reply = f.i("reply");
			JSONObject a = null;
			for (JSONObject x : applies)
				if (x.getIntValue("toId") == me && (id > 0 ? x.getIntValue("id") == id : x.getIntValue("reply") == 0))
					a = x;
			if (a == null || (reply != 1 && reply != 2))
				return null;
			a.put("reply", reply);
			U from = users.get(a.getIntValue("fromId"));
			push(from, 2, me, "O卡查看申请结果", name(users.get(me)) + (reply == 1 ? "同意" : "拒绝") + "了您查看O卡的申请", null);
			return ok(null);
		}
		// ----- favourites
		case "favUser":
		case "favJob":
		case "favCorp": {
			int k = favKind(name), target = f.i(FAV_KEYS[k]);
			U u = user(f.i("userId"));
			if (u == null)
				return err("用户不存在");
			if (k == 0 ? user(target) == null : (k == 1 ? jobs : corps).get(target) == null)
				return err(FAV_WHAT[k] + "不存在");
			if (!u.favs[k].add(target))
				return err("您已经收藏过该" + FAV_WHAT[k]);
			return ok(null);
		}
		case "delMyFavUser":
		case "delFavJob":
		case "delFavCorp": {
			U u = user(f.i("userId"));
			if (u == null || !u.favs[favKind(name)].remove(f.i("id")))
				return err("该收藏不存在");
			return ok(null);
		}
		case "getMyFavUserList":
		case "getFavJobList":
		case "getFavCorpList": {
			U u = user(f.i("userId"));
			JSONArray a = new JSONArray();
			int k = favKind(name);
			if (u != null)
				for (int id : u.favs[k])
					a.add(k == 0 ? summary(users.get(id)) : k == 1 ? job(jobs.get(id)) : corpItem(corps.get(id)));
			return ok(a);
		}
		// ----- companies and jobs
		case "getCorpInfo": {
			JSONObject c = corps.get(f.i("id"));
			return c == null ? err("企业不存在") : ok(corpDetail(c));
		}
		case "getCorpJobs":
			return ok(jobsOf(f.i("corpId")));
		case "getMyCorpInfo": {
			U u = user(f.i("id"));
			if (u == null || u.corpId == null)
				return ok(new JSONObject());
			JSONObject c = corps.get(u.corpId);
			return ok(corpDetail(c).fluentPut("ocardDate", u.since).fluentPut("userOcardNum", u.ocardNum)
					.fluentPut("job", u.empJob).fluentPut("deptName", dept(c, u.deptId)).fluentPut("jobList", jobsOf(u.corpId)));
		}
		case "searchJob": {
			String kw = f.s("keyword"), city = f.s("city"), cls = f.s("jobClass"), ind = f.s("industry"), type = f.s("jobType");
			JSONArray a = new JSONArray();
			for (JSONObject j0 : jobs.values()) {
				JSONObject j = job(j0);
				String jc = j.getString("city");
				if (!empty(city) && !city.contains(jc) && !jc.contains(city))
					continue;
				if (!matches(kw, j.getString("title"), j.getString("corpName"), j.getString("requirement"), j.getString("responsibility")))
					continue;
				if (!empty(cls) && !Arrays.asList(cls.split("\\s*[,，]\\s*")).contains(j.getString("jobClass")))
					continue;
				if ((!empty(ind) && !ind.equals(j.getString("industry"))) || (!empty(type) && !type.equals(j.getString("jobType"))))
					continue;
				a.add(j);
			}
			return ok(a);
		}
		case "mobileSearchCorp": {
			JSONArray a = new JSONArray();
			for (JSONObject c : corps.values())
				if (matches(f.s("keyword"), c.getString("corpName"), c.getString("industry")))
					a.add(corpItem(c));
			return ok(a);
		}
		case "searchUserLib": {
			String kw = f.s("keyword"), cls = f.s("jobClass"), ind = f.s("industry");
			JSONArray a = new JSONArray();
			for (U u : users.values()) {
				if (u.pwd == null || !u.p.containsKey("name"))
					continue;
				JSONObject p = profile(u, true);
				if (!matches(kw, p.getString("name"), p.getString("skills"), p.getString("job"), p.getString("jobClass"),
						p.getString("industry"), p.getString("city")))
					continue;
				if ((!empty(cls) && !matches(cls, p.getString("jobClass"))) || (!empty(ind) && !matches(ind, p.getString("industry"))))
					continue;
				a.add(summary(u));
			}
			return ok(a);
		}
		case "getIsVip": {
			U u = user(f.i("userId"));
			return u != null && u.vip ? ok(null) : err("您还不是VIP会员，无法使用人才库");
		}
		case "getJobDetails": {
			JSONObject j = jobs.get(f.i("id"));
			return j == null ? err("职位不存在") : ok(job(j));
		}
		case "robJob": {
			U u = user(f.i("userId"));
			int jobId = f.i("jobId");
			if (u == null || !jobs.containsKey(jobId))
				return err("职位不存在");
			if (u.robs.containsKey(jobId))
				return err("您已经抢过这个职位了");
			JSONObject r = new JSONObject().fluentPut("jobId", jobId).fluentPut("indate", System.currentTimeMillis());
			if (f.file("voice") != null)
				r.put("voice", save("upload", u.id, f, "voice"));
			u.robs.put(jobId, r);
			return ok(null);
		}
		case "getMyRobJobList": {
			U u = user(f.i("userId"));
			JSONArray a = new JSONArray();
			if (u != null)
				for (JSONObject r : u.robs.values()) {
					JSONObject j = job(jobs.get(r.getIntValue("jobId")));
					a.add(0, copy(r).fluentPut("title", j.getString("title")).fluentPut("corpName", j.getString("corpName")));
				}
			return ok(a);
		}
		// ----- dictionaries and news
		case "getSalaryList":
			return ok(seed.getJSONArray("salaries"));
		case "getJobTypeList":
			return ok(seed.getJSONArray("jobTypes"));
		case "getIndustryList":
			return ok(seed.getJSONArray("industries"));
		case "checkDataVersion": {
			int d = f.i("dataId");
			return d == 2 || d == 3 ? ok(new JSONObject().fluentPut("udate", dataDate)) : err("未知的数据类型");
		}
		case "getNews": {
			String area = f.s("area");
			JSONArray a = new JSONArray();
			for (JSONObject n : news.values()) {
				String na = n.getString("area");
				if (empty(area) || empty(na) || area.contains(na) || na.contains(area))
					a.add(new JSONObject().fluentPut("id", n.getInteger("id")).fluentPut("pic", n.getString("pic")));
			}
			return ok(a);
		}
		case "viewNews": {
			JSONObject n = news.get(f.i("id"));
			return n == null ? err("资讯不存在")
					: ok(new JSONObject().fluentPut("title", n.getString("title")).fluentPut("pic", n.getString("pic"))
							.fluentPut("content", n.getString("content")));
		}
		// ----- work status, feedback, evaluations, colleague circle
		case "markWorkStatus": {
			U u = user(f.i("userId"));
			if (u == null)
				return err("用户不存在");
			u.p.put("workStatus", f.i("workStatus"));
			u.p.put("markTime", System.currentTimeMillis());
			return ok(null);
		}
		case "submitFeedback": {
			if (empty(f.s("msg")))
				return err("请填写反馈内容");
			feedback.add(new JSONObject().fluentPut("msg", f.s("msg")).fluentPut("contact", String.valueOf(f.s("contact")))
					.fluentPut("client", String.valueOf(f.s("client"))).fluentPut("indate", System.currentTimeMillis()));
			return ok(null);
		}
		case "getUserEvalList": {
			U u = user(f.i("userId"));
			return ok(u == null ? new JSONArray() : u.evals);
		}
		case "submitUserEvl": {
			U u = user(f.i("userId"));
			if (u == null)
				return err("用户不存在");
			JSONObject e = new JSONObject();
			int sum = 0;
			for (String k : new String[] {"creation", "rewardPunish", "train", "culture", "stratigy"}) {
				int v = Math.max(0, Math.min(10, f.i(k)));
				e.put(k, v);
				sum += v;
			}
			JSONObject c = f.i("corpId") > 0 ? corps.get(f.i("corpId")) : u.corpId == null ? null : corps.get(u.corpId);
			if (c != null)
				e.put("corpId", c.getInteger("id"));
			u.evals.add(e.fluentPut("corpName", c == null ? "" : c.getString("corpName")).fluentPut("score", Math.round(sum / 5f))
					.fluentPut("indate", System.currentTimeMillis()));
			return ok(null);
		}
		case "getCorpOrgMembs": {
			JSONObject c = corps.get(f.i("corpId"));
			if (c == null)
				return err("您还没有加入企业");
			JSONArray groups = new JSONArray();
			int count = 0;
			for (JSONObject d : c.getJSONArray("depts").toJavaList(JSONObject.class)) {
				JSONArray membs = new JSONArray();
				for (U u : users.values())
					if (c.getInteger("id").equals(u.corpId) && d.getInteger("id").equals(u.deptId))
						membs.add(new JSONObject().fluentPut("id", u.id).fluentPut("name", name(u))
								.fluentPut("avatar", u.p.containsKey("avatar") ? u.p.getString("avatar") : u.staffAvatar == null ? "" : u.staffAvatar));
				count += membs.size();
				groups.add(new JSONObject().fluentPut("name", d.getString("name")).fluentPut("count", membs.size()).fluentPut("membs", membs));
			}
			return ok(new JSONObject().fluentPut("corpName", c.getString("corpName")).fluentPut("count", count).fluentPut("groups", groups));
		}
		case "getMyTodayLikeList": {
			JSONArray a = new JSONArray();
			for (JSONObject l : likes)
				if (l.getIntValue("userId") == f.i("userId") && l.getString("day").equals(LocalDate.now().toString())
						&& (f.s("corpId") == null || l.getIntValue("corpId") == f.i("corpId")))
					a.add(new JSONObject().fluentPut("likeId", l.getInteger("likeId")));
			return ok(a);
		}
		case "likeMemb": {
			U u = user(f.i("userId"));
			int likeId = f.i("likeId");
			if (u == null || !users.containsKey(likeId))
				return err("成员不存在");
			for (JSONObject l : likes)
				if (l.getIntValue("userId") == u.id && l.getIntValue("likeId") == likeId && l.getString("day").equals(LocalDate.now().toString()))
					return err("今天已经赞过TA了，明天再来吧");
			likes.add(new JSONObject().fluentPut("userId", u.id).fluentPut("corpId", f.i("corpId")).fluentPut("likeId", likeId)
					.fluentPut("day", LocalDate.now().toString()));
			return ok(null);
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- shapes

	private static JSONObject ok(Object data) {
		JSONObject r = new JSONObject().fluentPut("code", "ok").fluentPut("msg", "操作成功");
		return data == null ? r : r.fluentPut("data", data);
	}

	private static JSONObject err(String msg) {
		return new JSONObject().fluentPut("code", "error").fluentPut("msg", msg);
	}

	/** PROFILE; with blanks, the strings a resume screen reads are "" instead of absent. */
	private JSONObject profile(U u, boolean blanks) {
		JSONObject o = new JSONObject().fluentPut("id", u.id).fluentPut("username", u.mobile).fluentPut("mobile", u.mobile)
				.fluentPut("ocardNum", u.ocardNum).fluentPut("indate", u.indate).fluentPut("avatar", "");
		if (blanks)
			for (String k : new String[] {"name", "idnum", "city", "political", "degree", "email", "address"})
				o.put(k, "");
		o.putAll(u.p);
		if (u.corpId != null) {
			JSONObject c = corps.get(u.corpId);
			o.fluentPut("beCorpName", c.getString("corpName")).fluentPut("beCorpId", u.corpId).fluentPut("beDeptId", u.deptId)
					.fluentPut("beDeptName", dept(c, u.deptId)).fluentPut("job", u.empJob).fluentPut("beInCorpTime", u.since);
		}
		return o;
	}

	/** USER_SUMMARY (gender as int 1/2). */
	private JSONObject summary(U u) {
		JSONObject p = profile(u, true), o = new JSONObject();
		for (String k : new String[] {"id", "name", "city", "degree", "ocardNum", "job", "skills"})
			if (p.containsKey(k))
				o.put(k, p.get(k));
		o.put("gender", p.getIntValue("gender") == 2 ? 2 : 1);
		if (!u.corpEvals.isEmpty())
			o.put("evaluation", u.corpEvals.getJSONObject(0).getIntValue("evaluation"));
		return o;
	}

	/** JOB: the posting with its company's name, logo, size, rating and industry. */
	private JSONObject job(JSONObject j) {
		JSONObject o = copy(j), c = corps.get(j.getInteger("corpId"));
		for (String k : new String[] {"corpName", "avatar", "size", "evaluation", "industry"})
			o.put(k, c.get(k));
		return o;
	}

	private JSONArray jobsOf(int corpId) {
		JSONArray a = new JSONArray();
		for (JSONObject j : jobs.values())
			if (j.getIntValue("corpId") == corpId)
				a.add(job(j));
		return a;
	}

	private static JSONObject corpItem(JSONObject c) {
		JSONObject o = new JSONObject();
		for (String k : new String[] {"id", "corpName", "ocardNum", "evaluation", "industry", "size"})
			o.put(k, c.get(k));
		return o;
	}

	private static JSONObject corpDetail(JSONObject c) {
		JSONObject o = copy(c);
		o.remove("depts");
		return o;
	}

	private static String dept(JSONObject c, Integer deptId) {
		for (JSONObject d : c.getJSONArray("depts").toJavaList(JSONObject.class))
			if (d.getInteger("id").equals(deptId))
				return d.getString("name");
		return "";
	}

	private static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		c.putAll(o);
		return c;
	}

	// ---------------------------------------------------------------- state helpers

	private U newUser(String mobile) {
		U u = new U();
		u.id = nextUserId++;
		u.mobile = mobile;
		users.put(u.id, u);
		return u;
	}

	/** A registered user by id, else null. */
	private U user(int id) {
		U u = users.get(id);
		return u != null && u.pwd != null ? u : null;
	}

	/** A registered user by login account (mobile or e-mail), else null. */
	private U account(String acc) {
		if (acc != null)
			for (U u : users.values())
				if (u.pwd != null && (acc.equals(u.mobile) || acc.equals(u.p.getString("email"))))
					return u;
		return null;
	}

	private static String name(U u) {
		return u.p.containsKey("name") ? u.p.getString("name") : u.staffName != null ? u.staffName : u.mobile;
	}

	private boolean useCode(String account, String code) {
		if (account == null || code == null || !code.equals(codes.get(account)))
			return false;
		codes.remove(account);
		return true;
	}

	/** The uploaded resume list (a JSON array text), owned by u; the old list when not sent. */
	private JSONArray items(U u, String json, JSONArray old) {
		if (json == null)
			return old;
		JSONArray a = JSON.parseArray(json);
		for (int i = 0; i < a.size(); i++) {
			JSONObject o = a.getJSONObject(i);
			o.put("userId", u.id);
			if (o.get("id") == null)
				o.put("id", nextItemId++);
		}
		return a;
	}

	private String save(String folder, int userId, Form f, String part) throws IOException {
		String fn = String.valueOf(f.fileName(part)), ext = fn.matches(".*\\.\\w{1,5}") ? fn.substring(fn.lastIndexOf('.')) : "";
		String name = (folder.equals("avatar") ? "a" : "v") + userId + "_" + nextFile++ + ext;
		Files.write(dir.resolve(folder).resolve(name), f.file(part));
		return name;
	}

	private void push(U to, int type, int from, String title, String msg, Integer applyId) {
		JSONObject e = new JSONObject().fluentPut("type", type).fluentPut("id", nextPushId++).fluentPut("from", from)
				.fluentPut("to", to.id).fluentPut("title", title).fluentPut("msg", msg).fluentPut("date", System.currentTimeMillis());
		if (applyId != null)
			e.put("resumeApplyId", applyId);
		pushes.computeIfAbsent(to.id, k -> new ArrayList<>()).add(e.toJSONString());
		System.out.println("[OKSystem push] alias " + to.imei + ": " + e.toJSONString());
	}

	private String questionnaire(int corpId, int userId) {
		JSONObject c = corps.get(corpId);
		String[] qs = {"您对目前的工作环境满意吗？", "您对公司的培训机会满意吗？", "您对薪酬福利满意吗？", "您愿意向朋友推荐本公司吗？"};
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>问卷调查</title></head><body>"
				+ "<h3>员工问卷调查</h3><p>企业：" + (c == null ? "未知企业" : c.getString("corpName")) + "</p>"
				+ "<form onsubmit=\"document.body.innerHTML='<p>感谢您的参与！</p>';return false;\">"
				+ "<input type=\"hidden\" name=\"corpId\" value=\"" + corpId + "\"><input type=\"hidden\" name=\"userId\" value=\"" + userId + "\">");
		for (int i = 0; i < qs.length; i++) {
			b.append("<p>").append(i + 1).append(". ").append(qs[i]).append("<br>");
			for (String a : new String[] {"满意", "一般", "不满意"})
				b.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"").append(a).append("\" required>")
						.append(a).append("</label> ");
			b.append("</p>");
		}
		return b.append("<button type=\"submit\">提交</button></form></body></html>").toString();
	}

	private static int favKind(String name) {
		return name.contains("User") ? 0 : name.contains("Job") ? 1 : 2;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** True when the keyword is empty or one of the texts contains it. */
	private static boolean matches(String kw, String... texts) {
		if (empty(kw))
			return true;
		for (String t : texts)
			if (t != null && t.contains(kw.trim()))
				return true;
		return false;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long ms(String date) {
		return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static String hash(String pwd) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(pwd).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
