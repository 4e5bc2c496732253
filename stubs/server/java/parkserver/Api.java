// Stands in for the app's backend server (a replacement, not the real one): its HTTP side -- the
// form-POST JSON API under user/, the gate call, the pictures and update file it serves, and the
// small web pages under weixin/ that the app's WebView screens open.
package parkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Api implements HttpHandler {

    /** One request: its form and query parameters, the host URL it came to, and the reply message. */
    static final class Req {
        final Map<String, String> q;
        final String host;
        String message = "成功";

        Req(Map<String, String> q, String host) {
            this.q = q;
            this.host = host;
        }

        String p(String name) {
            return q.get(name);
        }

        double num(String name) {
            try {
                return Double.parseDouble(q.get(name).trim());
            } catch (RuntimeException e) {
                throw new Store.Fail(2, "参数错误: " + name);
            }
        }
    }

    private final Store store;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        // session and accounts
        routes.put("user/getToken.do", r -> obj("token", store.newToken()));
        routes.put("user/user/sendResetPwdVerifyCode.do", r -> code(r, "RESET", false));
        routes.put("user/user/sendResetPwdVoiceCode.do", r -> code(r, "RESET", true));
        routes.put("user/user/sendRegisterVerifyCode.do", r -> code(r, "REGISTER", false));
        routes.put("user/user/sendRegisterVoiceCode.do", r -> code(r, "REGISTER", true));
        routes.put("user/user/loginOfsms.do",
                r -> store.userInfo(store.login(r.p("token"), r.p("phone"), r.p("verifyCode"))));
        routes.put("user/user/registerOfVerifyCode.do", r -> store.userInfo(
                store.register(r.p("token"), r.p("phone"), r.p("verifyCode"), r.p("invitedCode"), null)));
        routes.put("user/user/register.do", r -> store.userInfo(
                store.register(r.p("token"), r.p("phone"), r.p("verifyCode"), null, r.p("pwd") == null ? "" : r.p("pwd"))));
        routes.put("user/sms/verifyCode.do", r -> {
            store.verifyCode(r.p("token"), r.p("phone"), r.p("verifyCode"));
            return new JSONObject();
        });
        routes.put("user/user/resetPwd.do", r -> {
            store.resetPwd(r.p("token"), r.p("phone"), r.p("pwd"), r.p("verifyCode"));
            r.message = "密码已修改";
            return new JSONObject();
        });
        routes.put("user/user/logout.do", r -> {
            store.logout(r.p("token"));
            return new JSONObject();
        });
        // user
        routes.put("user/user/getUserInfo.do", r -> store.userInfo(user(r)));
        routes.put("user/user/isAutoPay.do", r -> {
            store.setFlag(user(r), "autoPay", r.p("isAuto"));
            return new JSONObject();
        });
        routes.put("user/user/isAutoPushMessage.do", r -> {
            store.setFlag(user(r), "autoPushApp", r.p("isAuto"));
            return new JSONObject();
        });
        // cars
        routes.put("user/car/getCarList.do", r -> store.cars(user(r)));
        routes.put("user/car/bind.do", r -> {
            store.bindCar(user(r), r.p("carNo"));
            return new JSONObject();
        });
        routes.put("user/car/defaultCar.do", r -> {
            store.defaultCar(user(r), r.p("carNoId"));
            return new JSONObject();
        });
        routes.put("user/car/delete.do", r -> {
            store.deleteCar(user(r), r.p("carNoId"));
            return new JSONObject();
        });
        // map, banners, version (public: any token)
        routes.put("user/map/provinceShortName.do", r -> store.province(r.num("lat"), r.num("lng")));
        routes.put("user/park/listParks.do", r -> store.listParks(r.num("gpsX"), r.num("gpsY"), r.num("radius"),
                r.q.containsKey("positionGpsX") ? r.num("positionGpsX") : r.num("gpsX"),
                r.q.containsKey("positionGpsY") ? r.num("positionGpsY") : r.num("gpsY"), r.host));
        routes.put("user/park/listParkCount.do",
                r -> store.listParkCount(r.num("gpsX"), r.num("gpsY"), r.num("radius"), r.p("areaLevel")));
        routes.put("user/active/latestActives.do", r -> {
            com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
            for (JSONObject a : store.actives) {
                JSONObject o = obj("logo", Store.picture(r.host, "active" + a.getString("id")));
                o.put("url", r.host + Store.activePage(a));
                list.add(o);
            }
            return list;
        });
        routes.put("user/app/checkVersion.do", r -> {
            String version = System.getProperty("parkserver.version", "1.0");
            JSONObject o = obj("version", version);
            o.put("content", "版本" + version + "|停车交费与找车位功能更新");
            o.put("filePath", r.host + "user/app/download/park" + version + ".apk");
            o.put("name", "park");
            o.put("forceUpdate", Boolean.getBoolean("parkserver.forceUpdate"));
            return o;
        });
        // parking fees, payment, recharge
        routes.put("user/charge/coupon/waitParkingChargeList.do", r -> store.waitingCharges(user(r), r.host));
        routes.put("user/pay/payParkingCharge.do", r -> store.payParking(user(r), r.q));
        routes.put("user/bill/listCouponToUse.do", r -> store.couponsToUse(user(r)));
        routes.put("user/pay/userChargeBalance.do",
                r -> store.recharge(user(r), r.p("payType"), r.p("chargeValue")));
        // bills, records, coupons, messages
        routes.put("user/bill/listUserBillRecord.do", r -> store.bills(user(r), r.q));
        routes.put("user/bill/userBillDetail.do", r -> store.billDetail(user(r), r.p("userBillId")));
        routes.put("user/bill/listParkRecord.do", r -> store.parkRecords(user(r), r.q));
        routes.put("user/bill/recordDetail.do", r -> store.recordDetail(user(r), r.p("recordId"), r.host));
        routes.put("user/bill/listUserCoupon.do", r -> store.coupons(user(r), r.q));
        routes.put("user/traderCoupon/userTraderCouponList.do", r -> store.traderCoupons(user(r), r.q));
        routes.put("user/message/listMsg.do", r -> store.messages(user(r), r.q, r.host));
        routes.put("user/message/readMsg.do", r -> obj("count", store.touchMessages(user(r), r.p("msgIds"), false)));
        routes.put("user/message/deteleMsg.do", r -> obj("count", store.touchMessages(user(r), r.p("msgIds"), true)));
        // the park gate (a device): car carNo enters park parkId
        routes.put("gate/enter.do", r -> {
            Store.Stay s = store.enter(r.p("carNo"), r.p("parkId"));
            JSONObject o = obj("topBillCode", s.topBillCode);
            o.put("userParkBillId", String.valueOf(s.id));
            return o;
        });
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private Store.User user(Req r) {
        return store.user(r.p("token"));
    }

    private Object code(Req r, String purpose, boolean voice) {
        store.sendCode(r.p("token"), r.p("phone"), purpose, voice);
        r.message = voice ? "语音验证码已发送，请注意接听电话" : "验证码已发送，请注意查收短信";
        return new JSONObject();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(q, "http://" + (hostHeader != null ? hostHeader : "127.0.0.1") + "/");
            Function<Req, Object> route = routes.get(path);
            if (route != null) {
                reply(ex, 200, "application/json;charset=UTF-8", json(r, route).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("user/getPicture.do")) {
                String id = q.getOrDefault("id", "");
                boolean banner = id.startsWith("active");
                reply(ex, 200, "image/png", png(banner ? 320 : 64, banner ? 120 : 64, 0x808080 | (id.hashCode() & 0x7f7f7f)));
            } else if (path.startsWith("user/app/download/") && path.endsWith(".apk")) {
                // The update file is 64 lines of text, not a zip archive, so Android's package
                // installer cannot install it.
                byte[] line = ("update package " + path.substring(18) + "\n").getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream apk = new ByteArrayOutputStream();
                for (int i = 0; i < 64; i++) apk.write(line);
                reply(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
            } else {
                String html = new Pages(store).page(path, r, ex.getRequestMethod());
                if (html == null) reply(ex, 404, "text/plain;charset=UTF-8", ("no such path: /" + path).getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The envelope the app reads: {status, message, data} (and resultCode on a bill-token renewal). */
    private static String json(Req r, Function<Req, Object> route) {
        JSONObject o = new JSONObject(true);
        try {
            Object data = route.apply(r);
            o.put("status", 1);
            o.put("message", r.message);
            o.put("data", data);
        } catch (Store.Fail f) {
            o.put("status", f.status);
            if (f.resultCode != null) o.put("resultCode", f.resultCode);
            o.put("message", f.getMessage());
            o.put("data", f.data != null ? f.data : new JSONObject());
        }
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A w x h PNG of one solid colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
