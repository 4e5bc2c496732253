// Stands in for the app's backend server (a replacement, not the real one): its in-memory state
// and rules -- tokens, users, SMS codes, cars, parks (from parks.json), parking sessions opened by
// the park gates, fees, payments and orders, bills, park records, coupons and messages.
package parkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    /** A refused request: the status and message the app reads (see ApiCaller.checkResponseArgs). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object data;
        final Integer resultCode;

        Fail(int status, String message) {
            this(status, message, null, null);
        }

        Fail(int status, String message, Object data, Integer resultCode) {
            super(message);
            this.status = status;
            this.data = data;
            this.resultCode = resultCode;
        }
    }

    static final int MAX_CARS = 3;
    static final double COUPON_VALUE = 5;
    static final int COUPON_DAYS = 30;
    static final long DAY = 24L * 3600 * 1000;
    static final String[] CHANNELS = {"ALIPAY", "WEIXIN", "UNION_PAY"};

    static final class User {
        long id;
        String phone, invitedCode;
        double balance;
        int invitedTotal;
        boolean autoPay, autoPushApp = true;
        final List<Car> cars = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<JSONObject> traderCoupons = new ArrayList<>();
        final List<Msg> msgs = new ArrayList<>();
        final List<JSONObject> bills = new ArrayList<>();
        final List<String> orders = new ArrayList<>();
    }

    static final class Car {
        long id;
        String carNo;
        boolean isDefault;
    }

    static final class Coupon {
        long id, from, to, usedAt;
        String code, name, source;
        double value;
    }

    static final class Msg {
        int id;
        long sendDate;
        String type, title, content, image = "", link = "";
        boolean read;
    }

    /** One stay of a car in a park, from the gate's "enter" to the car's next entry elsewhere. */
    static final class Stay {
        long id, in, out, paidAt;
        String topBillCode, carNo, billToken, payWay = "";
        JSONObject park;
        double settled, relief;
        final Map<String, Double> paidBy = new HashMap<>();
        JSONObject coupon;
    }

    /** A payment order waiting for its channel (recharge, or a parking fee paid by a third party). */
    static final class Order {
        String billCode, payType;
        User user;
        Stay stay;
        Coupon coupon;
        double value, relief;
        long created;
    }

    final List<JSONObject> parks = new ArrayList<>();
    final List<JSONObject> provinces = new ArrayList<>();
    final List<JSONObject> actives = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Stay> stays = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 10000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("parks.json")) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object o : data.getJSONArray("parks")) parks.add((JSONObject) o);
            for (Object o : data.getJSONArray("provinces")) provinces.add((JSONObject) o);
            for (Object o : data.getJSONArray("actives")) actives.add((JSONObject) o);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("parkserver/parks.json is not on the class path", e);
        }
        actives.sort(Comparator.comparing((JSONObject a) -> a.getString("date")).reversed());
    }

    // ---------------------------------------------------------------- tokens, codes, accounts

    synchronized String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, 0L);
        return token;
    }

    /** The user bound to the token: status 0 for an unknown token, 4 when nobody is logged in. */
    synchronized User user(String token) {
        Long id = token == null ? null : tokens.get(token);
        if (id == null) throw new Fail(0, "token无效，请重新获取");
        if (id == 0L) throw new Fail(4, "请先登录");
        return users.get(id);
    }

    /** The user bound to the token, or null (for public reads and the WebSocket). */
    synchronized User userOrNull(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    synchronized void checkToken(String token) {
        if (token == null || !tokens.containsKey(token)) throw new Fail(0, "token无效，请重新获取");
    }

    synchronized User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** Issues a 4-digit code for a purpose (REGISTER or RESET, the latter also logs in). */
    synchronized String sendCode(String token, String phone, String purpose, boolean voice) {
        checkToken(token);
        phone = checkPhone(phone);
        boolean known = byPhone(phone) != null;
        if ("REGISTER".equals(purpose) && known) throw new Fail(2, "该手机号已注册，请直接登录");
        if ("RESET".equals(purpose) && !known) throw new Fail(2, "该手机号尚未注册，请先注册");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println((voice ? "Voice call to " : "SMS to ") + phone + ": " + code);
        return code;
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private String checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(2, "请输入正确的手机号码");
        return phone;
    }

    private void checkCode(String purpose, String phone, String code, boolean consume) {
        String key = purpose + ":" + phone;
        if (code == null || !code.equals(codes.get(key))) throw new Fail(2, "验证码错误");
        if (consume) codes.remove(key);
    }

    synchronized void verifyCode(String token, String phone, String code) {
        checkToken(token);
        checkCode("RESET", checkPhone(phone), code, false);
    }

    synchronized User login(String token, String phone, String code) {
        checkToken(token);
        User u = byPhone(checkPhone(phone));
        if (u == null) throw new Fail(2, "该手机号尚未注册，请先注册");
        checkCode("RESET", phone, code, true);
        tokens.put(token, u.id);
        return u;
    }

    synchronized User register(String token, String phone, String code, String invitedCode, String pwd) {
        checkToken(token);
        if (byPhone(checkPhone(phone)) != null) throw new Fail(2, "该手机号已注册，请直接登录");
        if (pwd != null && pwd.length() < 6) throw new Fail(2, "密码长度为6位以上");
        checkCode("REGISTER", phone, code, true);
        long now = System.currentTimeMillis();
        User u = new User();
        u.id = ++seq;
        u.phone = phone;
        do {
            StringBuilder s = new StringBuilder();
            while (s.length() < 6) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            u.invitedCode = s.toString();
        } while (byInvitedCode(u.invitedCode) != null);
        users.put(u.id, u);
        addMsg(u, "SYS_MSG", "欢迎注册", "您已用手机号" + phone.substring(0, 3) + "****" + phone.substring(7)
                + "注册成功，绑定车牌后即可在合作车场用手机交费。", "", "");
        giveCoupon(u, "注册券", "注册赠送", now);
        giveTraderCoupon(u, now);
        for (JSONObject a : actives) {
            addMsg(u, "ACTVI_MSG", a.getString("title"), a.getString("content"),
                    picture("", "active" + a.getString("id")), activePage(a));
        }
        User inviter = invitedCode == null || invitedCode.isEmpty() ? null : byInvitedCode(invitedCode.toUpperCase());
        if (inviter != null) {
            inviter.invitedTotal++;
            giveCoupon(inviter, "邀请券", "邀请好友", now);
        }
        tokens.put(token, u.id);
        return u;
    }

    private User byInvitedCode(String code) {
        for (User u : users.values()) if (u.invitedCode.equals(code)) return u;
        return null;
    }

    synchronized void resetPwd(String token, String phone, String pwd, String code) {
        checkToken(token);
        User u = byPhone(checkPhone(phone));
        if (u == null) throw new Fail(2, "该手机号尚未注册，请先注册");
        if (pwd == null || pwd.length() < 6) throw new Fail(2, "密码长度为6位以上");
        checkCode("RESET", phone, code, true);
    }

    synchronized void logout(String token) {
        if (token != null && tokens.containsKey(token)) tokens.put(token, 0L);
    }

    static String activePage(JSONObject active) {
        return "weixin/active/" + active.getString("id") + "/active.html";
    }

    private void giveCoupon(User u, String name, String source, long now) {
        Coupon c = new Coupon();
        c.id = ++seq;
        c.code = "C" + c.id;
        c.name = name;
        c.source = source;
        c.value = COUPON_VALUE;
        c.from = now;
        c.to = now + COUPON_DAYS * DAY;
        u.coupons.add(c);
        addMsg(u, "SYS_MSG", name + "已到账", "您获得一张" + money(c.value) + "元" + name + "，有效期至"
                + time(c.to) + "，交停车费时可抵扣。", "", "");
    }

    /** A merchant coupon of the cooperating parks that give discounts (hasRelief). */
    private void giveTraderCoupon(User u, long now) {
        JSONArray names = new JSONArray();
        for (JSONObject p : parks) if (p.getIntValue("hasRelief") == 1) names.add(p.getString("name"));
        if (names.isEmpty()) return;
        JSONObject c = new JSONObject(true);
        c.put("id", ++seq);
        c.put("code", "T" + c.getLongValue("id"));
        c.put("couponName", "商户停车券");
        c.put("valueShow", "1小时");
        c.put("userule", "在适用车场出场时向收费员出示，抵扣1小时停车费");
        c.put("validFrom", day(now));
        c.put("validTo", day(now + COUPON_DAYS * DAY));
        c.put("parkNameList", names);
        c.put("to", now + COUPON_DAYS * DAY);
        u.traderCoupons.add(c);
    }

    private void addMsg(User u, String type, String title, String content, String image, String link) {
        Msg m = new Msg();
        m.id = (int) ++seq;
        m.sendDate = System.currentTimeMillis();
        m.type = type;
        m.title = title;
        m.content = content;
        m.image = image;
        m.link = link;
        u.msgs.add(m);
    }

    synchronized JSONObject userInfo(User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("mobile", Long.parseLong(u.phone));
        o.put("balance", u.balance);
        o.put("myInvitedCode", u.invitedCode);
        o.put("invitedTotal", u.invitedTotal);
        o.put("autoPay", u.autoPay);
        o.put("autoPushApp", u.autoPushApp);
        Car car = defaultCar(u);
        o.put("firstCarNo", car == null ? "" : car.carNo);
        return o;
    }

    synchronized void setFlag(User u, String flag, String value) {
        if (!"true".equals(value) && !"false".equals(value)) throw new Fail(2, "参数错误");
        if (flag.equals("autoPay")) u.autoPay = Boolean.parseBoolean(value);
        else u.autoPushApp = Boolean.parseBoolean(value);
    }

    synchronized double balance(String phone) {
        User u = byPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        return u.balance;
    }

    synchronized String lastOrder(String phone) {
        User u = byPhone(phone);
        if (u == null || u.orders.isEmpty()) return null;
        return u.orders.get(u.orders.size() - 1);
    }

    // ---------------------------------------------------------------- cars

    private static Car defaultCar(User u) {
        for (Car c : u.cars) if (c.isDefault) return c;
        return null;
    }

    synchronized JSONArray cars(User u) {
        JSONArray list = new JSONArray();
        for (Car c : u.cars) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.id);
            o.put("carNo", c.carNo);
            o.put("defaultCar", c.isDefault ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    synchronized void bindCar(User u, String carNo) {
        if (carNo == null || carNo.trim().isEmpty()) throw new Fail(2, "请填写车牌号码");
        carNo = carNo.trim().toUpperCase();
        for (Car c : u.cars) if (c.carNo.equals(carNo)) throw new Fail(2, "该车牌已绑定");
        if (u.cars.size() >= MAX_CARS) throw new Fail(2, "对不起，您最多只能绑定" + MAX_CARS + "辆车！");
        Car c = new Car();
        c.id = ++seq;
        c.carNo = carNo;
        c.isDefault = u.cars.isEmpty();
        u.cars.add(c);
    }

    private Car car(User u, String carNoId) {
        for (Car c : u.cars) if (String.valueOf(c.id).equals(carNoId)) return c;
        throw new Fail(2, "车牌不存在");
    }

    synchronized void defaultCar(User u, String carNoId) {
        Car chosen = car(u, carNoId);
        for (Car c : u.cars) c.isDefault = c == chosen;
    }

    synchronized void deleteCar(User u, String carNoId) {
        Car c = car(u, carNoId);
        u.cars.remove(c);
        if (c.isDefault && !u.cars.isEmpty()) u.cars.get(0).isDefault = true;
    }

    private static boolean owns(User u, String carNo) {
        for (Car c : u.cars) if (c.carNo.equals(carNo)) return true;
        return false;
    }

    // ---------------------------------------------------------------- parks and the map

    JSONObject park(String parkId) {
        for (JSONObject p : parks) if (p.getString("parkId").equals(parkId)) return p;
        return null;
    }

    static boolean isFree(JSONObject park) {
        return "free".equals(park.getString("kind"));
    }

    /** Metres between two points (great circle, earth radius 6378.137 km as the app's MapUtil). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        double cos = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lng2 - lng1));
        return Math.acos(Math.min(1, Math.max(-1, cos))) * 6378137;
    }

    /** The fee for a stay of this many minutes: free time, first hour, each started hour, a cap a day. */
    static double fee(JSONObject park, long minutes) {
        if (isFree(park) || minutes < park.getIntValue("freeTime")) return 0;
        double first = park.getDoubleValue("firstHourCharge"), per = park.getDoubleValue("perHour");
        double cap = park.getDoubleValue("dayCap");
        double day = first + 23 * per;
        if (cap > 0) day = Math.min(day, cap);
        long days = minutes / 1440, rest = minutes % 1440;
        double part = 0;
        if (rest > 0 || days == 0) part = first + (Math.max(1, (rest + 59) / 60) - 1) * per;
        if (cap > 0) part = Math.min(part, cap);
        return round(days * day + part);
    }

    static String ruleDesc(JSONObject park) {
        if (isFree(park)) return "免费停车";
        StringBuilder s = new StringBuilder();
        if (park.getIntValue("freeTime") > 0) s.append("前").append(park.getIntValue("freeTime")).append("分钟免费，");
        s.append("首小时").append(money(park.getDoubleValue("firstHourCharge"))).append("元，之后每小时")
                .append(money(park.getDoubleValue("perHour"))).append("元");
        if (park.getDoubleValue("dayCap") > 0) s.append("，每日封顶").append(money(park.getDoubleValue("dayCap"))).append("元");
        return s.toString();
    }

    private int occupied(JSONObject park) {
        int n = 0;
        for (Stay s : stays) if (s.park == park && s.out == 0) n++;
        return n;
    }

    synchronized JSONArray listParks(double lng, double lat, double radius, double posLng, double posLat, String host) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : parks) {
            if (distance(lat, lng, p.getDoubleValue("gpsy"), p.getDoubleValue("gpsx")) > radius) continue;
            JSONObject o = new JSONObject(true);
            boolean free = isFree(p);
            o.put("name", p.getString("name"));
            o.put("address", p.getString("address"));
            o.put("conTel", p.getString("conTel"));
            o.put("gpsx", p.getDoubleValue("gpsx"));
            o.put("gpsy", p.getDoubleValue("gpsy"));
            o.put("distance", (double) Math.round(distance(posLat, posLng, p.getDoubleValue("gpsy"), p.getDoubleValue("gpsx"))));
            o.put("isFree", free);
            o.put("partWay", "partner".equals(p.getString("kind")) ? 1 : 0);
            o.put("hasRelief", p.getIntValue("hasRelief"));
            o.put("firstHourCharge", free ? 0.0 : p.getDoubleValue("firstHourCharge"));
            o.put("chargeRuleSimple", free ? "免费" : money(p.getDoubleValue("firstHourCharge")) + "元/首小时");
            o.put("remainPostionNum", Math.max(0, p.getIntValue("spaces") - occupied(p)));
            o.put("chargeRuleUrl", picture(host, "rule" + p.getString("parkId")));
            o.put("picpath", picture(host, "park" + p.getString("parkId")));
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> o.getDoubleValue("distance")));
        return new JSONArray(new ArrayList<>(found.subList(0, Math.min(30, found.size()))));
    }

    /** Parks within the radius, counted per province (COUNTRY), city (PROVINCE) or district (CITY). */
    synchronized JSONArray listParkCount(double lng, double lat, double radius, String areaLevel) {
        String key = "COUNTRY".equals(areaLevel) ? "province" : "PROVINCE".equals(areaLevel) ? "city" : "district";
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (JSONObject p : parks) {
            if (distance(lat, lng, p.getDoubleValue("gpsy"), p.getDoubleValue("gpsx")) > radius) continue;
            double[] g = groups.computeIfAbsent(p.getString(key), k -> new double[3]);
            g[0] += p.getDoubleValue("gpsx");
            g[1] += p.getDoubleValue("gpsy");
            g[2]++;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> e : groups.entrySet()) {
            double[] g = e.getValue();
            JSONObject o = new JSONObject(true);
            o.put("areaName", e.getKey());
            o.put("gpsx", g[0] / g[2]);
            o.put("gpsy", g[1] / g[2]);
            o.put("count", (int) g[2]);
            list.add(o);
        }
        return list;
    }

    /** The province whose capital is nearest to the point. */
    JSONObject province(double lat, double lng) {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject p : provinces) {
            double d = distance(lat, lng, p.getDoubleValue("gpsy"), p.getDoubleValue("gpsx"));
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("shortName", best.getString("shortName"));
        return o;
    }

    // ---------------------------------------------------------------- stays (gate) and fees

    /** The gate reports car carNo entering park parkId; an earlier open stay of the car ends now. */
    synchronized Stay enter(String carNo, String parkId) {
        JSONObject park = park(parkId);
        if (park == null) throw new Fail(2, "车场不存在: " + parkId);
        if (carNo == null || carNo.trim().isEmpty()) throw new Fail(2, "车牌号为空");
        carNo = carNo.trim().toUpperCase();
        long now = System.currentTimeMillis();
        for (Stay s : stays) if (s.carNo.equals(carNo) && s.out == 0) checkOut(s, now);
        Stay s = new Stay();
        s.id = ++seq;
        s.in = now;
        s.carNo = carNo;
        s.park = park;
        s.topBillCode = "P" + stamp(now) + s.id;
        s.billToken = newBillToken();
        stays.add(s);
        return s;
    }

    /** Ends a stay; with auto pay on, the owner's balance pays what is due. */
    private void checkOut(Stay s, long now) {
        s.out = now;
        double due = due(s, now);
        if (due <= 0) return;
        for (User u : users.values()) {
            if (owns(u, s.carNo) && u.autoPay && u.balance >= due) {
                settle(u, s, due, 0, null, "AUTO_PAY", "A" + stamp(now) + (++seq), now);
                return;
            }
        }
    }

    private String newBillToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    static long minutes(Stay s, long now) {
        return ((s.out != 0 ? s.out : now) - s.in) / 60000;
    }

    /** What is still due now: nothing within the leaving time after a payment, else fee minus paid. */
    static double due(Stay s, long now) {
        long end = s.out != 0 ? s.out : now;
        if (s.paidAt != 0 && end - s.paidAt < s.park.getIntValue("timeoutLength") * 60000L) return 0;
        return Math.max(0, round(fee(s.park, minutes(s, now)) - s.settled));
    }

    /** Seconds left of the leaving time after a payment (0 when none runs). */
    static int nextPayTime(Stay s, long now) {
        if (s.paidAt == 0 || s.out != 0) return 0;
        long left = s.paidAt + s.park.getIntValue("timeoutLength") * 60000L - now;
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    private List<Stay> staysOf(User u) {
        List<Stay> list = new ArrayList<>();
        for (int i = stays.size() - 1; i >= 0; i--) if (owns(u, stays.get(i).carNo)) list.add(stays.get(i));
        return list;
    }

    synchronized Stay stayByCode(String topBillCode) {
        for (Stay s : stays) if (s.topBillCode.equals(topBillCode)) return s;
        return null;
    }

    synchronized double due(String carNo) {
        long now = System.currentTimeMillis();
        double sum = 0;
        for (Stay s : stays) if (s.carNo.equals(carNo.toUpperCase())) sum += due(s, now);
        return round(sum);
    }

    /** The bills waiting: stays still in the park, and stays that left owing. */
    synchronized JSONArray waitingCharges(User u, String host) {
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Stay s : waitingStays(u)) list.add(charge(s, host, now));
        return list;
    }

    synchronized List<Stay> waitingStays(User u) {
        long now = System.currentTimeMillis();
        List<Stay> list = new ArrayList<>();
        for (Stay s : staysOf(u)) if (s.out == 0 || due(s, now) > 0) list.add(s);
        return list;
    }

    private JSONObject charge(Stay s, String host, long now) {
        JSONObject p = s.park, o = new JSONObject(true);
        double due = due(s, now);
        o.put("userParkBillId", String.valueOf(s.id));
        o.put("topBillCode", s.topBillCode);
        o.put("carCode", s.carNo);
        o.put("parkId", p.getString("parkId"));
        o.put("parkName", p.getString("name"));
        o.put("parkAddress", p.getString("address"));
        o.put("parkTel", p.getString("conTel"));
        o.put("checkInTime", time(s.in));
        o.put("duration", (int) minutes(s, now));
        o.put("charge", due);
        o.put("needPay", due);
        o.put("paidValue", s.settled);
        o.put("reliefValue", s.relief);
        o.put("couponId", -1);
        o.put("couponValue", -1.0);
        o.put("payWay", s.payWay);
        o.put("pullOut", s.out != 0 ? 1 : 0);
        o.put("timeoutLength", p.getIntValue("timeoutLength"));
        o.put("freeTime", p.getIntValue("freeTime"));
        o.put("nextPayTime", nextPayTime(s, now));
        o.put("billToken", s.billToken);
        o.put("ruleDesc", ruleDesc(p));
        o.put("chargeRuleUrl", picture(host, "rule" + p.getString("parkId")));
        o.put("checkInImageUrl", picture(host, "checkin" + s.id));
        o.put("existValue", true);
        o.put("success", true);
        return o;
    }

    /** The live amounts of one bill as the WebSocket sends them; a coupon is suggested to its owner. */
    synchronized JSONObject liveCharge(String topBillCode, String token) {
        JSONObject o = new JSONObject(true);
        o.put("topBillCode", topBillCode);
        Stay s = stayByCode(topBillCode);
        if (s == null) {
            o.put("success", "false");
            return o;
        }
        double due = due(s, System.currentTimeMillis());
        User u = userOrNull(token);
        Coupon c = u != null && due > 0 && owns(u, s.carNo) ? firstValid(u) : null;
        o.put("success", "true");
        o.put("payValue", String.valueOf(due));
        o.put("paidValue", String.valueOf(s.settled));
        o.put("couponId", c == null ? "-1" : String.valueOf(c.id));
        o.put("couponValue", c == null ? "-1" : String.valueOf(c.value));
        return o;
    }

    // ---------------------------------------------------------------- payments and orders

    /** payParkingCharge: CHARGE_PAY settles from the balance; a third-party channel gets an order. */
    synchronized JSONObject payParking(User u, Map<String, String> q) {
        Stay s = null;
        for (Stay x : staysOf(u)) if (String.valueOf(x.id).equals(q.get("userParkBillId"))) s = x;
        if (s == null || !s.carNo.equals(q.get("carCode"))) throw new Fail(2, "交费单不存在");
        if (!s.billToken.equals(q.get("billToken"))) {
            JSONObject data = new JSONObject(true);
            data.put("billToken", s.billToken);
            throw new Fail(2, "交费单已更新，请重新支付", data, -1);
        }
        long now = System.currentTimeMillis();
        double due = due(s, now);
        if (due <= 0) throw new Fail(2, "当前无需交费");
        if (Math.abs(parseMoney(q.get("money")) - due) > 0.005) throw new Fail(2, "交费金额已变化，请刷新交费单");
        Coupon coupon = null;
        String couponId = q.get("userCouponId");
        if (couponId != null && !couponId.isEmpty() && !"0".equals(couponId) && !"-1".equals(couponId)) {
            for (Coupon c : u.coupons) if (String.valueOf(c.id).equals(couponId) && valid(c, now)) coupon = c;
            if (coupon == null) throw new Fail(2, "优惠券不可用");
        }
        double relief = coupon == null ? 0 : Math.min(coupon.value, due);
        double pay = round(due - relief);
        String payType = q.get("payType");
        String billCode = "O" + stamp(now) + (++seq);
        if ("CHARGE_PAY".equals(payType) || pay == 0) {
            if (u.balance < pay) throw new Fail(2, "余额不足，请先充值");
            settle(u, s, due, relief, coupon, "CHARGE_PAY", billCode, now);
            JSONObject data = new JSONObject(true);
            data.put("billCode", billCode);
            data.put("payValue", pay);
            data.put("balance", u.balance);
            return data;
        }
        Order o = newOrder(u, payType, billCode, now);
        o.stay = s;
        o.coupon = coupon;
        o.value = due;
        o.relief = relief;
        return channelData(o, pay, s.park.getString("name") + "停车费");
    }

    /** userChargeBalance: a recharge order that stays unpaid until its channel reports it paid. */
    synchronized JSONObject recharge(User u, String payType, String chargeValue) {
        double value = parseMoney(chargeValue);
        if (value < 0.01 || value > 2000) throw new Fail(2, "请输入充值金额为0.01元到2000元");
        long now = System.currentTimeMillis();
        Order o = newOrder(u, payType, "R" + stamp(now) + (++seq), now);
        o.value = round(value);
        return channelData(o, o.value, "余额充值");
    }

    private Order newOrder(User u, String payType, String billCode, long now) {
        boolean known = false;
        for (String c : CHANNELS) known |= c.equals(payType);
        if (!known) throw new Fail(2, "不支持的支付方式");
        Order o = new Order();
        o.billCode = billCode;
        o.payType = payType;
        o.user = u;
        o.created = now;
        orders.put(billCode, o);
        u.orders.add(billCode);
        return o;
    }

    /** What each channel's app-side SDK is handed; the fields are made from the order. */
    private JSONObject channelData(Order o, double pay, String subject) {
        JSONObject d = new JSONObject(true);
        d.put("billCode", o.billCode);
        String amount = String.format("%.2f", pay);
        if ("ALIPAY".equals(o.payType)) {
            d.put("payInfo", "out_trade_no=\"" + o.billCode + "\"&subject=\"" + subject + "\"&total_fee=\"" + amount
                    + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
        } else if ("WEIXIN".equals(o.payType)) {
            String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String timestamp = String.valueOf(o.created / 1000);
            d.put("appid", "wxparkserver");
            d.put("partnerid", "1000000001");
            d.put("prepayid", "wx" + o.billCode);
            d.put("package", "Sign=WXPay");
            d.put("noncestr", nonce);
            d.put("timestamp", timestamp);
            d.put("sign", md5("prepayid=wx" + o.billCode + "&noncestr=" + nonce + "&timestamp=" + timestamp + "&total=" + amount));
        } else {
            d.put("tn", o.billCode.substring(1));
            d.put("mode", "00");
        }
        return d;
    }

    /** The channel's server notice: the order is paid (a recharge credits, a parking fee settles). */
    synchronized void notifyPaid(String billCode) {
        Order o = orders.remove(billCode);
        if (o == null) throw new IllegalArgumentException("no unpaid order " + billCode);
        long now = System.currentTimeMillis();
        if (o.stay != null) {
            settle(o.user, o.stay, o.value, o.relief, o.coupon, o.payType, o.billCode, now);
            return;
        }
        User u = o.user;
        u.balance = round(u.balance + o.value);
        JSONObject b = bill(u, o.billCode, "", "余额充值", "", "余额充值", o.value, o.payType, o.created, now, "CHARGE_BALANCE", 0);
        addMsg(u, "SYS_MSG", "充值成功", "您已充值" + money(o.value) + "元，当前余额" + money(u.balance) + "元。（订单号："
                + b.getString("billCode") + "）", "", "");
    }

    private void settle(User u, Stay s, double value, double relief, Coupon coupon, String payType, String billCode, long now) {
        double pay = round(value - relief);
        if ("CHARGE_PAY".equals(payType) || "AUTO_PAY".equals(payType)) u.balance = round(u.balance - pay);
        s.settled = round(s.settled + value);
        s.relief = round(s.relief + relief);
        s.paidAt = now;
        s.payWay = payType;
        s.billToken = newBillToken();
        s.paidBy.merge(payType, pay, (a, b) -> round(a + b));
        orders.values().removeIf(o -> o.stay == s);
        if (coupon != null) {
            coupon.usedAt = now;
            s.coupon = new JSONObject(true);
            s.coupon.put("id", coupon.id);
            s.coupon.put("name", coupon.name);
            s.coupon.put("reliefValue", relief);
        }
        String title = s.park.getString("name") + "停车费";
        bill(u, billCode, s.topBillCode, "停车费", s.carNo, title, -value, payType, now, now, "PAY_PARKING", relief);
        addMsg(u, "SYS_MSG", "交费成功", s.carNo + "在" + s.park.getString("name") + "交费" + money(pay) + "元"
                + (relief > 0 ? "（优惠券抵扣" + money(relief) + "元）" : "") + "，请在"
                + s.park.getIntValue("timeoutLength") + "分钟内离场。", "", "");
    }

    private JSONObject bill(User u, String billCode, String topBillCode, String name, String carNo, String title,
                            double value, String payType, long date, long successDate, String type, double relief) {
        JSONObject b = new JSONObject(true);
        b.put("userBillId", ++seq);
        b.put("billCode", billCode);
        b.put("topBillCode", topBillCode);
        b.put("billName", name);
        b.put("carNo", carNo);
        b.put("detailTitle", title);
        b.put("balance", u.balance);
        b.put("billValue", round(value));
        b.put("payType", payType);
        b.put("billDate", date);
        b.put("billSuccessDate", successDate);
        b.put("billType", type);
        b.put("relifeValue", relief);
        b.put("traderRelifeValue", 0.0);
        u.bills.add(b);
        return b;
    }

    // ---------------------------------------------------------------- bills, records, coupons, messages

    static <T> List<T> page(List<T> newestLast, Map<String, String> q) {
        List<T> list = new ArrayList<>(newestLast);
        java.util.Collections.reverse(list);
        int number = Math.max(1, parseInt(q.get("pageNumber"), 1)), size = Math.max(1, parseInt(q.get("pageSize"), 10));
        int from = (int) Math.min(list.size(), (long) (number - 1) * size);
        return list.subList(from, (int) Math.min(list.size(), (long) from + size));
    }

    synchronized JSONArray bills(User u, Map<String, String> q) {
        String type = q.get("billType");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : u.bills) {
            if (type == null || type.isEmpty() || "ALL".equals(type) || type.equals(b.getString("billType"))) all.add(b);
        }
        return new JSONArray(new ArrayList<>(page(all, q)));
    }

    synchronized JSONObject billDetail(User u, String userBillId) {
        for (JSONObject b : u.bills) if (b.getString("userBillId").equals(userBillId)) return b;
        throw new Fail(2, "账单不存在");
    }

    synchronized JSONArray parkRecords(User u, Map<String, String> q) {
        long now = System.currentTimeMillis();
        List<Stay> mine = new ArrayList<>();
        for (Stay s : stays) if (owns(u, s.carNo)) mine.add(s);
        JSONArray list = new JSONArray();
        for (Stay s : page(mine, q)) {
            JSONObject o = new JSONObject(true);
            o.put("parkRecordId", String.valueOf(s.id));
            o.put("parkName", s.park.getString("name"));
            o.put("carNo", s.carNo);
            o.put("billValue", s.settled);
            o.put("oweMoney", due(s, now));
            o.put("checkInTime", s.in);
            o.put("checkOutTime", s.out != 0 ? s.out : now);
            o.put("status", s.out != 0 ? "FINISHED" : "NOT_CHECK_OUT");
            list.add(o);
        }
        return list;
    }

    synchronized JSONObject recordDetail(User u, String recordId, String host) {
        long now = System.currentTimeMillis();
        for (Stay s : staysOf(u)) {
            if (!String.valueOf(s.id).equals(recordId)) continue;
            long minutes = minutes(s, now);
            JSONObject o = new JSONObject(true);
            o.put("carNo", s.carNo);
            o.put("parkName", s.park.getString("name"));
            o.put("inTime", time(s.in));
            o.put("outTime", s.out != 0 ? time(s.out) : "未离场");
            o.put("parkTime", (minutes / 60 > 0 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟");
            o.put("shouldChargeValue", fee(s.park, minutes));
            o.put("paidValue", s.settled);
            o.put("actValue", round(s.settled - s.relief));
            o.put("actReliefValue", s.relief);
            o.put("acttarderReliefValue", 0.0);
            o.put("balancePayValue", round(s.paidBy.getOrDefault("CHARGE_PAY", 0.0) + s.paidBy.getOrDefault("AUTO_PAY", 0.0)));
            o.put("alipayPayValue", s.paidBy.getOrDefault("ALIPAY", 0.0));
            o.put("weixinPayValue", s.paidBy.getOrDefault("WEIXIN", 0.0));
            o.put("unionPayValue", s.paidBy.getOrDefault("UNION_PAY", 0.0));
            o.put("offlinePayValue", 0.0);
            o.put("chargeRule", ruleDesc(s.park));
            o.put("chargeRuleUrl", picture(host, "rule" + s.park.getString("parkId")));
            o.put("coupon", s.coupon == null ? new JSONObject() : s.coupon);
            return o;
        }
        throw new Fail(2, "停车记录不存在");
    }

    private static boolean valid(Coupon c, long now) {
        return c.usedAt == 0 && now < c.to;
    }

    private static Coupon firstValid(User u) {
        long now = System.currentTimeMillis();
        Coupon best = null;
        for (Coupon c : u.coupons) if (valid(c, now) && (best == null || c.to < best.to)) best = c;
        return best;
    }

    private JSONObject coupon(Coupon c, long now) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("code", c.code);
        o.put("name", c.name);
        o.put("couponName", c.name);
        o.put("couponType", "COMMON");
        o.put("couponCategory", "RELIEF_VALUE");
        o.put("couponSource", c.source);
        o.put("status", c.usedAt != 0 ? "USED" : now < c.to ? "VALID" : "INVLID");
        o.put("reliefValue", c.value);
        o.put("reliefDay", now < c.to ? (int) ((c.to - now + DAY - 1) / DAY) : 0);
        o.put("reliefTime", 0);
        o.put("valueShow", money(c.value) + "元");
        o.put("simpleDesc", "停车费抵扣" + money(c.value) + "元");
        o.put("userule", "交停车费时抵扣，每次限用一张");
        o.put("validFrom", day(c.from));
        o.put("validTo", day(c.to));
        o.put("validFromStr", time(c.from));
        o.put("validToStr", time(c.to));
        return o;
    }

    synchronized JSONArray coupons(User u, Map<String, String> q) {
        String type = q.get("couponType");
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        if (type != null && !type.isEmpty() && !"COMMON".equals(type)) return list;
        for (Coupon c : page(u.coupons, q)) list.add(coupon(c, now));
        return list;
    }

    /** The coupons a parking payment may use: valid, unused, RELIEF_VALUE, first to expire first. */
    synchronized JSONArray couponsToUse(User u) {
        long now = System.currentTimeMillis();
        List<Coupon> usable = new ArrayList<>();
        for (Coupon c : u.coupons) if (valid(c, now)) usable.add(c);
        usable.sort(Comparator.comparingLong(c -> c.to));
        JSONArray list = new JSONArray();
        for (Coupon c : usable) list.add(coupon(c, now));
        return list;
    }

    synchronized JSONObject traderCoupons(User u, Map<String, String> q) {
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (JSONObject c : page(u.traderCoupons, q)) {
            JSONObject o = new JSONObject(true);
            o.putAll(c);
            o.remove("to");
            o.put("status", now < c.getLongValue("to") ? "0" : "3");
            list.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    synchronized JSONArray messages(User u, Map<String, String> q, String host) {
        String type = q.get("messageType");
        List<Msg> all = new ArrayList<>();
        for (Msg m : u.msgs) if (type == null || type.isEmpty() || type.equals(m.type)) all.add(m);
        JSONArray list = new JSONArray();
        for (Msg m : page(all, q)) {
            JSONObject o = new JSONObject(true);
            o.put("id", m.id);
            o.put("title", m.title);
            o.put("content", m.content);
            o.put("sendDate", m.sendDate);
            o.put("messageType", m.type);
            o.put("msgImageUrl", m.image.isEmpty() ? "" : host + m.image);
            o.put("linkUrl", m.link.isEmpty() ? "" : host + m.link);
            o.put("isRead", m.read);
            o.put("read", m.read);
            list.add(o);
        }
        return list;
    }

    /** Marks read (delete false) or deletes the user's messages named in "3,7," (blanks skipped). */
    synchronized int touchMessages(User u, String msgIds, boolean delete) {
        List<Integer> ids = new ArrayList<>();
        for (String id : msgIds == null ? new String[0] : msgIds.split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(2, "消息编号错误");
            }
        }
        int n = 0;
        for (Msg m : new ArrayList<>(u.msgs)) {
            if (!ids.contains(m.id)) continue;
            n++;
            if (delete) u.msgs.remove(m);
            else m.read = true;
        }
        return n;
    }

    // ---------------------------------------------------------------- helpers

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(round(v));
    }

    static double parseMoney(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(2, "金额格式错误");
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static String stamp(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
    }

    /** The URL of a picture the server makes (user/getPicture.do), after host ("" for a relative one). */
    static String picture(String host, String id) {
        return host + "user/getPicture.do?id=" + id;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
