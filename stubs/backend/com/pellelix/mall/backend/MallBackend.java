package com.pellelix.mall.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory replacement of the app's backend. Every call is a POST to /Public/task/ routed by the
 * form field "service"; the app reaches it through the JVM proxy setting, so absolute request URIs are matched by
 * path. Images, the task video and HTML pages that replies point to are served by GET on {@link #baseUrl()}.
 * Seed data comes from /backend-seed.txt on the class path.
 */
public final class MallBackend {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Set<String> LISTS = Set.of("bank.supportbank", "bank.index", "money.detail", "task.tasklist",
            "usertask.index", "taskcomment.index", "team.affiliate", "article.alist");
    private static final String[] TYPE_NAMES = {"分享任务", "邀请任务", "看商品任务", "看图片任务", "分享任务"};
    private static final String[] CATEGORIES = {"tuangou", "nanzhuang", "tongzhuang", "nvzhuang"};
    private static final Map<String, List<String>> CONFIG_SHAPES = Map.of(
            "transfer/money", List.of("min_money_turn_red_campbell"),
            "transfer/points", List.of("min_red_campbell_turn_money", "red_campbell_turn_money"),
            "takecash/money", List.of("min_withdrawal_amount", "max_withdrawal_amount", "money_fee"),
            "takecash/points", List.of("withdrawal_red_campbell", "max_withdrawal_red_campbell", "integ_fee"));
    /** A bare MP4 "ftyp" box: a placeholder for the task video. */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private final HttpServer server;
    private final String base;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String[]> config = new HashMap<>(), pages = new HashMap<>();
    private final Map<String, String> banks = new LinkedHashMap<>();
    private final List<String[]> bins = new ArrayList<>(), notices = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> ads = new HashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, UserTask> userTasks = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Log> log = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Income> income = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int seq = 10000;

    private static final class User {
        String id, mobile, name, pw, payPw = "", realName = "", parent;
        long reg, money, frozen, points;
        boolean renamed;
    }

    private static final class Task {
        String id, name, desc, rules;
        int type, reward, total, perDay, cap, claimed, limit, clicks;
        long margin, failure, updated;
        boolean best;
    }

    private static final class UserTask {
        String id, day = "";
        User user;
        Task task;
        int status, signs, today;
        long earned, added, updated;
        boolean started;
    }

    private static final class Card {
        String id, bank, number, mobile, address, branch, type, recharge;
        User user;
        boolean isDefault;
    }

    private static final class Order {
        String id, code;
        User user;
        Card card;
        long cents;
        boolean paid;
    }

    private record Log(User user, long time, int type, String desc, long money, long points) {
    }

    private record Comment(String goods, String user, String text, String time, String avatar) {
    }

    private record Income(User parent, User from, long points, long time, String desc) {
    }

    /** A refused call: becomes {"ret":ret,"msg":message,"data":{"content":null or []}}. */
    private static final class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg, null, false, false);
            this.ret = ret;
        }
    }

    private MallBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        loadSeed();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the backend on 127.0.0.1; port 0 picks a free port. */
    public static MallBackend start(int port) {
        try {
            return new MallBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the prefix of every image, video and page URL the backend hands out. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to the mobile (User.MCode or a recharge's bank code), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        MallBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on 127.0.0.1:" + backend.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed and HTTP

    private void loadSeed() throws IOException {
        InputStream in = MallBackend.class.getResourceAsStream("/backend-seed.txt");
        if (in == null) {
            throw new FileNotFoundException("backend-seed.txt is not on the class path");
        }
        long now = now();
        int ad = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "config" -> config.put(f[1], new String[]{f[2], f[3]});
                    case "bank" -> banks.put(f[1], f[2]);
                    case "bin" -> bins.add(f);
                    case "task" -> {
                        Task t = new Task();
                        t.id = f[1];
                        t.type = Integer.parseInt(f[2]);
                        t.name = f[3];
                        t.reward = Integer.parseInt(f[4]);
                        t.margin = cents(f[5]);
                        t.failure = cents(f[6]);
                        t.total = Integer.parseInt(f[7]);
                        t.perDay = Integer.parseInt(f[8]);
                        t.cap = Integer.parseInt(f[9]);
                        t.claimed = Integer.parseInt(f[10]);
                        t.limit = Integer.parseInt(f[11]);
                        t.best = "1".equals(f[12]);
                        t.clicks = Integer.parseInt(f[13]);
                        t.updated = now - 3600L * Integer.parseInt(f[14]);
                        t.desc = f[15];
                        t.rules = f[16];
                        tasks.put(t.id, t);
                    }
                    case "ad" -> {
                        String link = "/ad/" + ++ad + ".html";
                        pages.put(link, new String[]{f[3], f[3]});
                        ads.computeIfAbsent(f[1], k -> new ArrayList<>()).add(m("ad_code", img(f[2]), "ad_link", base + link));
                    }
                    case "notice" -> {
                        notices.add(f);
                        pages.put("/notice/" + f[1] + ".html", new String[]{f[2], f[3]});
                    }
                    case "agreement" -> pages.put("/agreement/" + f[1] + ".html", new String[]{f[2], f[3]});
                    case "goods" -> pages.put("/goods/" + f[1] + ".html", new String[]{f[2] + "精选", "浏览" + f[2] + "商品即可完成看商品任务。"});
                    case "comment" -> comments.add(new Comment(f[1], f[2], f[3], f[4], img("avatar_c" + comments.size())));
                    default -> throw new IOException("bad seed line: " + line);
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Public/task") && "POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                send(ex, 200, "application/json; charset=utf-8", json(service(body)).getBytes(UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/video/")) {
                send(ex, 200, "video/mp4", VIDEO);
            } else {
                String[] pg = page(path);
                String title = pg == null ? "页面不存在" : pg[0], text = pg == null ? "" : pg[1];
                send(ex, pg == null ? 404 : 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String[] page(String path) {
        String[] pg = pages.get(path);
        if (pg == null && path.startsWith("/share/")) {
            Task t = tasks.get(path.substring(7).replace(".html", ""));
            pg = t == null ? null : new String[]{t.name, t.desc};
        }
        return pg != null || !path.equals("/spread") ? pg : new String[]{"注册邀请", "好友邀请您注册，注册后领取任务即可赚取红金宝。"};
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A small checkered PNG whose colour depends on the name. */
    private synchronized byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            int w = 32, rgb = n.hashCode() & 0x7f7f7f | 0x404040;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < w; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = ((x ^ y) & 8) == 0 ? rgb : 0xffffff;
                    raw.write(c >> 16);
                    raw.write(c >> 8);
                    raw.write(c);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] z = new byte[raw.size() + 64];
            z = Arrays.copyOf(z, d.deflate(z));
            d.end();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.writeBytes(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
            chunk(o, "IDAT", z);
            chunk(o, "IEND", new byte[0]);
            return o.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        byte[] t = type.getBytes(US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeBytes(ByteBuffer.allocate(12 + data.length).putInt(data.length).put(t).put(data).putInt((int) crc.getValue()).array());
    }

    private synchronized Map<String, Object> service(String body) {
        String name = "";
        int ret = 200;
        String msg = "";
        Object content;
        try {
            Map<String, String> p = new HashMap<>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
                }
            }
            name = str(p, "service").toLowerCase(Locale.ROOT);
            content = call(name, p);
        } catch (RuntimeException e) {
            if (e instanceof Fail f) {
                ret = f.ret;
                msg = f.getMessage();
            } else {
                e.printStackTrace();
                ret = 500;
                msg = "服务器错误";
            }
            content = LISTS.contains(name) ? List.of() : null;
        }
        return m("ret", ret, "msg", msg, "data", m("content", content));
    }

    private Object call(String service, Map<String, String> p) {
        return switch (service) {
            case "user.mcode" -> mcode(p);
            case "user.register" -> register(p);
            case "user.login" -> login(p);
            case "user.logout" -> {
                if (str(p, "user_id").equals(sessions.get(str(p, "sessionkey")))) {
                    sessions.remove(str(p, "sessionkey"));
                }
                yield "已退出登录";
            }
            case "user.forget" -> forget(p);
            case "setting.setpasswd" -> {
                auth(p).pw = need(p, "passwd", "请输入新密码");
                yield "密码修改成功";
            }
            case "setting.setpaypasswd" -> {
                User u = auth(p);
                String pw = need(p, "passwd", "请输入支付密码");
                checkCode(u.mobile, str(p, "sms_code"));
                u.payPw = pw;
                yield "支付密码设置成功";
            }
            case "agreement.detail" -> {
                String path = "/agreement/" + str(p, "name") + ".html";
                if (!pages.containsKey(path)) {
                    throw new Fail(400, "协议不存在");
                }
                yield base + path;
            }
            case "usercenter.userinfo" -> {
                User u = auth(p);
                yield m("user_name", u.name, "user_money", yuan(u.money), "pay_points", "" + u.points, "head_img", img("avatar_" + u.id));
            }
            case "usercenter.editinfo" -> editName(p);
            case "usercenter.checkrealname" -> {
                User u = auth(p);
                yield m("is_realname", u.realName.isEmpty() ? 0 : 1, "is_paypasswd", u.payPw.isEmpty() ? 0 : 1, "real_name", u.realName);
            }
            case "bank.realnameauth" -> {
                User u = auth(p);
                String name = need(p, "name", "请输入真实姓名"), id = need(p, "card_number", "请输入身份证号码");
                if (!u.realName.isEmpty()) {
                    throw new Fail(400, "您已完成实名认证");
                }
                if (!id.matches("\\d{17}[\\dXx]|\\d{15}")) {
                    throw new Fail(400, "身份证号码格式不正确");
                }
                u.realName = name;
                yield "实名认证成功";
            }
            case "bank.supportbank" -> banks.entrySet().stream().map(e -> m("id", e.getKey(), "name", e.getValue())).toList();
            case "bank.cardinfo" -> {
                String[] bin = bin(cardNumber(str(p, "card_number")));
                yield bin == null ? m("is_query", 0, "type", "", "name", "") : m("is_query", 1, "type", bin[2], "name", banks.get(bin[2]));
            }
            case "bank.add" -> addCard(p);
            case "bank.index" -> {
                User u = auth(p);
                boolean def = "1".equals(str(p, "is_default"));
                List<Object> list = cards.values().stream().filter(c -> c.user == u && (!def || c.isDefault)).map(c -> (Object) m("bank_id", c.id,
                        "logo", img("bank_" + c.bank), "bank_name", banks.get(c.bank), "end", c.number.substring(c.number.length() - 4),
                        "card_type", c.type, "is_default", c.isDefault ? 1 : 0, "is_recharge", c.recharge)).toList();
                if (list.isEmpty()) {
                    throw new Fail(420, def ? "您还没有默认银行卡" : "您还没有绑定银行卡");
                }
                yield list;
            }
            case "config.index" -> {
                List<String> keys = CONFIG_SHAPES.get(str(p, "module_name") + "/" + str(p, "money_type"));
                if (keys == null) {
                    throw new Fail(400, "配置不存在");
                }
                Map<String, Object> c = new LinkedHashMap<>();
                keys.forEach(k -> c.put(k, m("name", config.get(k)[0], "value", config.get(k)[1])));
                yield c;
            }
            case "takecash.transfer" -> transfer(p);
            case "takecash.take" -> take(p);
            case "takecash.recharge" -> {
                User u = auth(p);
                Card card = card(u, p);
                long cents = amount(str(p, "number"));
                if (!"1".equals(card.recharge)) {
                    throw new Fail(400, "该银行卡不支持手机端充值");
                }
                Order o = new Order();
                o.id = String.valueOf(++seq);
                o.user = u;
                o.card = card;
                o.cents = cents;
                o.code = sms(card.mobile);
                orders.put(o.id, o);
                yield m("log_id", o.id);
            }
            case "takecash.payment" -> payment(p);
            case "money.index" -> moneyIndex(auth(p));
            case "money.detail" -> moneyDetail(p);
            case "task.tasklist" -> taskList(p);
            case "task.taskdetail" -> taskDetail(task(p));
            case "task.receivetask" -> receive(p);
            case "task.goodtask" -> {
                UserTask ut = running(auth(p), p);
                if (ut.task.type != 2) {
                    throw new Fail(400, "该任务不是看商品任务");
                }
                Map<String, Object> c = new LinkedHashMap<>();
                for (String cat : CATEGORIES) {
                    c.put(cat, base + "/goods/" + cat + ".html?task_id=" + ut.id);
                }
                yield c;
            }
            case "usertask.index" -> userTaskList(p);
            case "usertask.detail" -> {
                UserTask ut = mine(auth(p), p);
                Task t = ut.task;
                long margin = t.margin;
                yield m("task_type", t.type, "task_status", ut.status, "status", doneToday(ut) ? 1 : 0,
                        "share_bonus_red_campbell", "" + ut.earned, "goods_sn", String.format("T%04d", Integer.parseInt(t.id)),
                        "remain_sign", t.total - ut.signs, "share_bonus_pay_points", "0",
                        "share_bonus_margin", margin % 100 == 0 ? (Object) (margin / 100) : margin / 100.0,
                        "add_time", ut.added, "goods_img", img("goods_" + t.id), "goods_id", t.id);
            }
            case "usertask.start" -> {
                UserTask ut = running(auth(p), p);
                if (doneToday(ut)) {
                    throw new Fail(400, "今日任务已完成，请明天再来");
                }
                ut.started = true;
                yield "任务已开始";
            }
            case "usertask.complete" -> complete(p);
            case "usertask.end" -> {
                UserTask ut = running(auth(p), p);
                ut.status = 2;
                ut.updated = now();
                release(ut, ut.task.failure, "放弃任务，退还保证金（扣除" + yuan(Math.min(ut.task.failure, ut.task.margin)) + "元）：" + ut.task.name);
                yield null;
            }
            case "share.index" -> {
                User u = auth(p);
                Task t = mine(u, p).task;
                yield m("title", "【" + TYPE_NAMES[t.type] + "】" + t.name, "content", t.desc,
                        "share_url", base + "/share/" + t.id + ".html?uId=" + u.id, "image", img("goods_" + t.id));
            }
            case "taskcomment.index" -> {
                Task t = task(p);
                int page = Math.max(0, num(p, "page_num", 0));
                List<Object> list = comments.stream().filter(c -> c.goods.equals(t.id)).map(c -> (Object) m("add_time", c.time,
                        "task_content", c.text, "user_name", c.user, "imageUrl", c.avatar)).toList();
                yield page(reversed(list), page, num(p, "page_size", 10), page == 0 ? "暂无评论" : "亲，数据已经加载完毕~");
            }
            case "taskcomment.countnum" -> {
                Task t = task(p);
                yield (int) comments.stream().filter(c -> c.goods.equals(t.id)).count();
            }
            case "taskcomment.add" -> {
                User u = auth(p);
                Task t = task(p);
                comments.add(new Comment(t.id, u.name, need(p, "content", "请输入评论内容"), MINUTE.format(zoned(now())), img("avatar_" + u.id)));
                yield null;
            }
            case "team.spread" -> {
                User u = auth(p);
                yield m("recom_count", (int) users.values().stream().filter(x -> u.id.equals(x.parent)).count(),
                        "recom_income", (int) income.stream().filter(i -> i.parent == u).mapToLong(Income::points).sum(),
                        "share_url", base + "/spread?uId=" + u.id, "share_qrcode", img("qr_" + u.id));
            }
            case "team.affiliate" -> affiliate(p);
            case "ad.adlist" -> switch (str(p, "ad_type")) {
                case "index" -> m("index_banner", ads.getOrDefault("index_banner", List.of()),
                        "index_center_left", ads.getOrDefault("index_center_left", List.of()),
                        "index_center_right", ads.getOrDefault("index_center_right", List.of()));
                case "task" -> m("index", ads.getOrDefault("task", List.of()));
                default -> throw new Fail(400, "广告位不存在");
            };
            case "ad.videoad" -> base + "/video/task.mp4";
            case "article.alist" -> {
                if (!"index_notice".equals(str(p, "a_type")) || notices.isEmpty()) {
                    throw new Fail(420, "暂无公告");
                }
                yield notices.stream().map(n -> m("title", n[2], "link", base + "/notice/" + n[1] + ".html")).toList();
            }
            default -> throw new Fail(404, "未知的服务：" + str(p, "service"));
        };
    }

    // ---------------------------------------------------------------- accounts

    private Object mcode(Map<String, String> p) {
        String mobile = need(p, "mobile_phone", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(400, "手机号格式不正确");
        }
        boolean known = byMobile(mobile) != null;
        if (known && "1".equals(str(p, "is_register"))) {
            throw new Fail(400, "该手机号已注册");
        }
        if (!known && "1".equals(str(p, "is_forget"))) {
            throw new Fail(400, "该手机号尚未注册");
        }
        codes.put(mobile, sms(mobile));
        return null;
    }

    private Object register(Map<String, String> p) {
        String mobile = need(p, "mobile_phone", "请输入手机号"), pw = need(p, "passwd", "请输入密码"), parent = str(p, "parent_id");
        if (byMobile(mobile) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        checkCode(mobile, str(p, "m_code"));
        if (!parent.isEmpty() && !users.containsKey(parent)) {
            throw new Fail(400, "推荐人不存在");
        }
        codes.remove(mobile);
        User u = new User();
        u.id = String.valueOf(++seq);
        u.mobile = mobile;
        u.name = "m" + mobile;
        u.pw = pw;
        u.parent = parent.isEmpty() ? null : parent;
        u.reg = now();
        users.put(u.id, u);
        return null;
    }

    private Object login(Map<String, String> p) {
        String name = need(p, "username", "请输入用户名");
        User u = users.values().stream().filter(x -> x.mobile.equals(name) || x.name.equals(name)).findFirst().orElse(null);
        if (u == null || !u.pw.equalsIgnoreCase(str(p, "passwd"))) {
            throw new Fail(400, "用户名或密码错误");
        }
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) {
            key.append(String.format("%02x", x));
        }
        sessions.put(key.toString(), u.id);
        return m("user_id", u.id, "sessionkey", key.toString(), "user_name", u.name, "mobile", u.mobile);
    }

    private Object forget(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号"), pw = str(p, "passwd");
        User u = byMobile(mobile);
        if (u == null) {
            throw new Fail(400, "该手机号尚未注册");
        }
        checkCode(mobile, str(p, "sms_code"));
        if (pw.isEmpty()) {
            return "验证成功";
        }
        codes.remove(mobile);
        u.pw = pw;
        return "密码重置成功，请重新登录";
    }

    private Object editName(Map<String, String> p) {
        User u = auth(p);
        String name = need(p, "new_username", "请输入用户名");
        String refused = u.renamed ? "用户名只能修改一次" : name.length() < 2 || name.length() > 16 ? "用户名长度应为2-16个字符"
                : users.values().stream().anyMatch(x -> x != u && (x.name.equals(name) || x.mobile.equals(name))) ? "该用户名已被使用" : null;
        if (refused == null) {
            u.name = name;
            u.renamed = true;
        }
        return m("is_success", refused == null ? 1 : 0, "msg", refused == null ? "修改成功" : refused, "user_name", u.name);
    }

    private Object addCard(Map<String, String> p) {
        User u = auth(p);
        String bank = str(p, "bank_type"), number = cardNumber(str(p, "card_code"));
        String mobile = need(p, "mobile", "请输入预留手机号"), address = need(p, "bank_address", "请选择开户地区"), branch = need(p, "bank_name", "请输入开户网点");
        if (u.realName.isEmpty()) {
            throw new Fail(400, "请先完成实名认证");
        }
        if (!banks.containsKey(bank)) {
            throw new Fail(400, "请选择开户银行");
        }
        if (cards.values().stream().anyMatch(c -> c.number.equals(number))) {
            throw new Fail(400, "该银行卡已绑定");
        }
        String[] bin = bin(number);
        Card c = new Card();
        c.id = String.valueOf(++seq);
        c.user = u;
        c.bank = bank;
        c.number = number;
        c.mobile = mobile;
        c.address = address;
        c.branch = branch;
        c.type = bin == null ? "储蓄卡" : bin[3];
        c.recharge = bin == null ? "1" : bin[4];
        c.isDefault = cards.values().stream().noneMatch(x -> x.user == u);
        cards.put(c.id, c);
        return "绑定成功";
    }

    // ---------------------------------------------------------------- money

    private Object transfer(Map<String, String> p) {
        User u = auth(p);
        long n = whole(str(p, "number"));
        if ("points".equals(str(p, "money_type"))) {
            long min = whole(config.get("min_red_campbell_turn_money")[1]), fee = fee(n, "red_campbell_turn_money");
            if (n < min) {
                throw new Fail(400, "最少兑换" + min + "红金宝");
            }
            if (u.points < n) {
                throw new Fail(400, "红金宝余额不足");
            }
            u.points -= n;
            u.money += n - fee;
            log(u, 2, "红金宝兑换余额（手续费" + yuan(fee) + "元）", n - fee, -n);
        } else {
            long min = whole(config.get("min_money_turn_red_campbell")[1]);
            if (n < min) {
                throw new Fail(400, "最少兑换" + min + "元");
            }
            if (u.money < n * 100) {
                throw new Fail(400, "余额不足");
            }
            u.money -= n * 100;
            u.points += n * 100;
            log(u, 2, "余额兑换红金宝", -n * 100, n * 100);
        }
        return "兑换成功";
    }

    private Object take(Map<String, String> p) {
        User u = auth(p);
        boolean points = "points".equals(str(p, "money_type"));
        if (u.payPw.isEmpty()) {
            throw new Fail(400, "请先设置支付密码");
        }
        if (!u.payPw.equalsIgnoreCase(str(p, "pay_passwd"))) {
            throw new Fail(400, "支付密码错误");
        }
        Card card = card(u, p);
        String unit = points ? "红金宝" : "元";
        long n = points ? whole(str(p, "number")) : amount(str(p, "number"));
        long min = points ? whole(config.get("withdrawal_red_campbell")[1]) : cents(config.get("min_withdrawal_amount")[1]);
        long max = points ? whole(config.get("max_withdrawal_red_campbell")[1]) : cents(config.get("max_withdrawal_amount")[1]);
        long fee = fee(n, points ? "integ_fee" : "money_fee");
        String shownMin = points ? "" + min : yuan(min), shownMax = points ? "" + max : yuan(max);
        if (n < min || n > max || n % min != 0) {
            throw new Fail(400, "提现数额须为" + shownMin + unit + "的整数倍，且不超过" + shownMax + unit);
        }
        if ((points ? u.points : u.money) < n + fee) {
            throw new Fail(400, "余额不足（需另付手续费" + (points ? "" + fee : yuan(fee)) + unit + "）");
        }
        String desc = "提现到" + banks.get(card.bank) + "尾号" + card.number.substring(card.number.length() - 4);
        if (points) {
            u.points -= n + fee;
            log(u, 1, desc + "（手续费" + fee + "红金宝）", 0, -n - fee);
        } else {
            u.money -= n + fee;
            log(u, 1, desc + "（手续费" + yuan(fee) + "元）", -n - fee, 0);
        }
        return "提现申请已提交，预计1-3个工作日到账";
    }

    private Object payment(Map<String, String> p) {
        User u = auth(p);
        Order o = orders.get(str(p, "log_id"));
        if (o == null || o.user != u) {
            throw new Fail(400, "充值订单不存在");
        }
        if (o.paid) {
            throw new Fail(400, "该订单已支付");
        }
        if (!o.card.id.equals(str(p, "card_id"))) {
            throw new Fail(400, "银行卡与订单不符");
        }
        if (!o.code.equals(str(p, "sms_code"))) {
            throw new Fail(400, "验证码错误");
        }
        if (!PaymentGateway.paid) {
            throw new Fail(402, "银行未确认扣款，订单未支付");
        }
        o.paid = true;
        u.money += o.cents;
        log(u, 0, "银行卡充值", o.cents, 0);
        return "充值成功";
    }

    private Object moneyIndex(User u) {
        LocalDate d = LocalDate.now();
        long[] since = {epoch(d), epoch(d.with(DayOfWeek.MONDAY)), epoch(d.withDayOfMonth(1)), 0};
        long[] points = new long[4], money = new long[4];
        for (Log l : log) {
            for (int i = 0; i < 4 && l.user == u; i++) {
                if (l.time >= since[i]) {
                    points[i] += Math.max(0, l.points);
                    money[i] += Math.max(0, l.money);
                }
            }
        }
        return m("user_money", yuan(u.money), "frozen_money", yuan(u.frozen), "pay_points", "" + u.points, "frozen_pay_points", "0",
                "points_today", "" + points[0], "points_week", "" + points[1], "points_month", "" + points[2], "points_total", "" + points[3],
                "money_today", yuan(money[0]), "money_week", yuan(money[1]), "money_month", yuan(money[2]),
                "is_realname", u.realName.isEmpty() ? 0 : 1, "is_set_paypasswd", u.payPw.isEmpty() ? 0 : 1);
    }

    private Object moneyDetail(Map<String, String> p) {
        User u = auth(p);
        boolean points = "points".equals(str(p, "money_type"));
        String type = str(p, "log_type");
        int page = Math.max(1, num(p, "page_num", 1));
        List<Object> list = log.stream().filter(l -> l.user == u && (points ? l.points : l.money) != 0 && (type.isEmpty()
                        || ("99".equals(type) ? !Set.of(0, 1, 3, 4, 5).contains(l.type) : type.equals("" + l.type))))
                .map(l -> (Object) m("change_time", "" + l.time, "user_money", (l.money > 0 ? "+" : "") + yuan(l.money),
                        "pay_points", (l.points > 0 ? "+" : "") + l.points, "change_type", l.type, "change_desc", l.desc)).toList();
        return page(reversed(list), page - 1, num(p, "page_size", 10), page == 1 ? "暂无记录" : "没有更多记录了");
    }

    // ---------------------------------------------------------------- tasks

    private Object taskList(Map<String, String> p) {
        String keywords = str(p, "keywords");
        int margin = num(p, "task_margin", 0), days = num(p, "task_days", 0), type = num(p, "task_type", 0);
        int page = Math.max(0, num(p, "page_num", 0));
        ToLongFunction<Task> key = switch (str(p, "sort")) {
            case "click_count" -> t -> t.clicks;
            case "last_update" -> t -> t.updated;
            case "red_campbell" -> t -> t.reward;
            default -> t -> Long.parseLong(t.id);
        };
        List<Object> list = tasks.values().stream()
                .filter(t -> !"best".equals(str(p, "re_type")) || t.best)
                .filter(t -> keywords.isEmpty() || t.name.contains(keywords) || t.desc.contains(keywords))
                .filter(t -> margin == 0 || (margin == 1 ? t.margin < 1000 : margin == 2 ? t.margin >= 1000 && t.margin <= 5000 : t.margin > 5000))
                .filter(t -> {
                    int d = (t.total + t.perDay - 1) / t.perDay;
                    return days == 0 || (days == 4 ? d > 7 : d <= (days == 1 ? 1 : days == 2 ? 3 : 7));
                })
                .filter(t -> type == 0 || (type == 1 ? t.type == 0 || t.type == 4 : t.type == type - 1))
                .sorted(Comparator.comparingLong(key).reversed())
                .map(t -> (Object) m("goods_id", t.id, "goods_name", t.name, "goods_img", img("goods_" + t.id), "red_campbell", "" + t.reward,
                        "margin_price", yuan(t.margin), "gonghuo_goods_number", t.total, "day_num", "" + t.perDay,
                        "sell_share_bonus_number", "" + t.claimed, "task_comment_count", "" + comments.stream().filter(c -> c.goods.equals(t.id)).count(),
                        "task_type", t.type)).toList();
        return page(list, page, num(p, "page_size", 10), page == 0 ? "没有找到相关任务" : "没有更多任务了");
    }

    private Object taskDetail(Task t) {
        t.clicks++;
        return m("goods_id", t.id, "goods_name", t.name, "goods_img", img("goods_" + t.id), "task_type", "" + t.type,
                "task_type_name", TYPE_NAMES[t.type], "red_campbell", t.reward, "gonghuo_goods_number", t.total, "day_num", t.perDay,
                "margin_price", yuan(t.margin), "failure_money", yuan(t.failure), "ream_share_bonus_number", t.cap - t.claimed,
                "share_bouns_number", "" + t.cap, "sell_share_bonus_number", "" + t.claimed, "limit_receive_count", "" + t.limit,
                "is_best", t.best ? "1" : "0", "divided_into_red_campbell", 0, "task_desc", t.desc, "user_regulations", t.rules,
                "share_url", base + "/share/" + t.id + ".html");
    }

    private Object receive(Map<String, String> p) {
        User u = auth(p);
        Task t = task(p);
        if (t.claimed >= t.cap) {
            throw new Fail(400, "此任务已经领完");
        }
        if (userTasks.values().stream().anyMatch(x -> x.user == u && x.task == t && x.status == 0)) {
            throw new Fail(400, "您已领取此任务，请先完成");
        }
        if (userTasks.values().stream().filter(x -> x.user == u && x.task == t).count() >= t.limit) {
            throw new Fail(400, "此任务每人限领" + t.limit + "次");
        }
        if (u.money < t.margin) {
            throw new Fail(400, "余额不足，领取此任务需要" + yuan(t.margin) + "元保证金");
        }
        if (t.margin > 0) {
            u.money -= t.margin;
            u.frozen += t.margin;
            log(u, 3, "领取任务，冻结保证金：" + t.name, -t.margin, 0);
        }
        t.claimed++;
        UserTask ut = new UserTask();
        ut.id = String.valueOf(++seq);
        ut.user = u;
        ut.task = t;
        ut.added = ut.updated = now();
        userTasks.put(ut.id, ut);
        return m("msg", "领取成功");
    }

    private Object userTaskList(Map<String, String> p) {
        User u = auth(p);
        int type = num(p, "type", 0), today = num(p, "today_success", 2), page = Math.max(0, num(p, "page_num", 0));
        List<Object> list = userTasks.values().stream()
                .filter(x -> x.user == u && x.status == type && (type != 0 || today == 2 || today == (doneToday(x) ? 1 : 0)))
                .map(x -> (Object) m("task_id", x.id, "name", TYPE_NAMES[x.task.type] + "-" + x.task.name, "task_status", "" + x.status,
                        "status", doneToday(x) ? 1 : 0, "complete_scale", x.signs * 100 / x.task.total, "share_bonus_red_campbell", "" + x.earned,
                        "add_time", DAY.format(zoned(x.added)), "update_time", DAY.format(zoned(x.updated)),
                        "sign_total_number", "" + x.task.total, "has_sign_number", "" + x.signs)).toList();
        return page(reversed(list), page, num(p, "page_size", 10), page == 0 ? "暂无任务" : "没有更多任务了");
    }

    private Object complete(Map<String, String> p) {
        User u = auth(p);
        UserTask ut = running(u, p);
        Task t = ut.task;
        if (doneToday(ut)) {
            throw new Fail(400, "今日任务已完成，请明天再来");
        }
        if (!ut.started) {
            throw new Fail(400, "请先开始任务");
        }
        String today = LocalDate.now().toString();
        ut.today = today.equals(ut.day) ? ut.today + 1 : 1;
        ut.day = today;
        ut.started = false;
        ut.signs++;
        ut.earned += t.reward;
        ut.updated = now();
        u.points += t.reward;
        log(u, 3, "完成任务奖励：" + t.name, 0, t.reward);
        User parent = u.parent == null ? null : users.get(u.parent);
        long bonus = t.reward * whole(config.get("spread_rate")[1]) / 100;
        if (parent != null && bonus > 0) {
            parent.points += bonus;
            log(parent, 4, "推荐奖励：好友" + u.name + "完成任务", 0, bonus);
            income.add(new Income(parent, u, bonus, now(), "好友完成任务奖励"));
        }
        if (ut.signs < t.total) {
            return "任务完成，获得" + t.reward + "红金宝";
        }
        ut.status = 1;
        release(ut, 0, "任务全部完成，退还保证金：" + t.name);
        return "任务完成，获得" + t.reward + "红金宝，本任务已全部完成";
    }

    /** Ends a task's deposit: unfreezes it and pays back all but the penalty. */
    private void release(UserTask ut, long penalty, String desc) {
        long margin = ut.task.margin, back = Math.max(0, margin - penalty);
        if (margin > 0) {
            ut.user.frozen -= margin;
            ut.user.money += back;
            log(ut.user, 3, desc, back, 0);
        }
    }

    private Object affiliate(Map<String, String> p) {
        User u = auth(p);
        int page = Math.max(1, num(p, "page_num", 1));
        List<Object> list = "1".equals(str(p, "type"))
                ? income.stream().filter(i -> i.parent == u).map(i -> (Object) m("user_name", i.from.name, "total", (int) i.points,
                "change_time", MINUTE.format(zoned(i.time)), "change_desc", i.desc, "reg_time", i.from.reg)).toList()
                : users.values().stream().filter(x -> u.id.equals(x.parent)).map(x -> (Object) m("user_name", x.name,
                "total", (int) income.stream().filter(i -> i.parent == u && i.from == x).mapToLong(Income::points).sum(),
                "change_time", DAY.format(zoned(x.reg)), "change_desc", "注册时间", "reg_time", x.reg)).toList();
        return page(reversed(list), page - 1, num(p, "page_size", 10), page == 1 ? "暂无记录" : "没有更多记录了");
    }

    // ---------------------------------------------------------------- helpers

    private User auth(Map<String, String> p) {
        String id = sessions.get(str(p, "sessionkey"));
        if (id == null || !id.equals(str(p, "user_id"))) {
            throw new Fail(401, "请先登录");
        }
        return users.get(id);
    }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private String sms(String mobile) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        lastCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw new Fail(400, "验证码错误");
        }
    }

    private Task task(Map<String, String> p) {
        Task t = tasks.get(str(p, "goods_id"));
        if (t == null) {
            throw new Fail(400, "任务不存在");
        }
        return t;
    }

    private UserTask mine(User u, Map<String, String> p) {
        UserTask ut = userTasks.get(str(p, "task_id"));
        if (ut == null || ut.user != u) {
            throw new Fail(400, "任务不存在");
        }
        return ut;
    }

    private UserTask running(User u, Map<String, String> p) {
        UserTask ut = mine(u, p);
        if (ut.status != 0) {
            throw new Fail(400, "任务已结束");
        }
        return ut;
    }

    private static boolean doneToday(UserTask ut) {
        return ut.day.equals(LocalDate.now().toString()) && ut.today >= ut.task.perDay;
    }

    private Card card(User u, Map<String, String> p) {
        Card c = cards.get(str(p, "card_id"));
        if (c == null || c.user != u) {
            throw new Fail(400, "银行卡不存在");
        }
        return c;
    }

    private static String cardNumber(String s) {
        String n = s.replace(" ", "");
        if (!n.matches("\\d{12,19}")) {
            throw new Fail(400, "银行卡号格式不正确");
        }
        return n;
    }

    private String[] bin(String number) {
        return bins.stream().filter(b -> number.startsWith(b[1])).max(Comparator.comparingInt(b -> b[1].length())).orElse(null);
    }

    private void log(User u, int type, String desc, long money, long points) {
        log.add(new Log(u, now(), type, desc, money, points));
    }

    private long fee(long amount, String key) {
        BigDecimal pct = new BigDecimal(config.get(key)[1].replace("%", "").trim());
        return BigDecimal.valueOf(amount).multiply(pct).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).longValue();
    }

    private static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail(400, "金额格式不正确");
        }
    }

    private static long amount(String s) {
        long c = cents(s);
        if (c <= 0) {
            throw new Fail(400, "金额必须大于0");
        }
        return c;
    }

    private static long whole(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "请输入整数");
        }
    }

    private static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static ZonedDateTime zoned(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault());
    }

    private static long epoch(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key, String msg) {
        String v = str(p, key);
        if (v.isEmpty()) {
            throw new Fail(400, msg);
        }
        return v;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    /** One page (index 0-based) of a list; an empty page is the "no data" answer 420. */
    private static <T> List<T> page(List<T> all, int page, int size, String empty) {
        int n = size > 0 ? size : 10, from = page * n;
        if (from >= all.size()) {
            throw new Fail(420, empty);
        }
        return all.subList(from, Math.min(all.size(), from + n));
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                b.append(sep);
                write(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List<?> list) {
            b.append('[');
            for (int i = 0; i < list.size(); i++) {
                b.append(i > 0 ? "," : "");
                write(b, list.get(i));
            }
            b.append(']');
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
