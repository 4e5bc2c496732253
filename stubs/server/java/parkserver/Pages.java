// Stands in for the app's backend server (a replacement, not the real one): the small web pages
// under weixin/ that the app's WebView screens open. Their buttons call the JavaScript bridges
// those screens register: "JSInterface2" (JsInterface: javaRegisterFunction, javaRechargeFunction,
// javaShareFriendFunction) and "invoke" (JavaPayWay: getAppToken, getAppSource, toLogin, mobilePay).
package parkserver;

import com.alibaba.fastjson.JSONObject;

final class Pages {

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    /**
     * The page at this path, or null when there is none. Phone numbers are tel: links only on the
     * pages of screens that follow them (WebViewActivity); the co-op screen shows them as text.
     */
    String page(String path, Api.Req r, String method) {
        switch (path) {
            case "weixin/html/company.html":
                return html("关于我们", "<p>本平台为车主提供找车位、停车交费、余额充值与停车记录查询服务，"
                        + "与各合作车场联网，车辆入场即生成交费单。</p><p>客服电话：<a href=\"tel:4000000000\">4000000000</a></p>");
            case "weixin/html/help.html":
                return html("常见问题", "<h3>如何交停车费？</h3><p>绑定车牌后，车辆驶入合作车场即生成交费单，"
                        + "在首页点“立即交费”，可用余额、支付宝、微信或银联支付。</p>"
                        + "<h3>交费后多久内要离场？</h3><p>交费后须在车场规定的离场时间内出场，超时将按规则补交。</p>"
                        + "<h3>优惠券怎么用？</h3><p>交费时选择优惠券即可抵扣，每次限用一张。</p>"
                        + "<h3>车场收费规则</h3>" + rules());
            case "weixin/html/feedback.do":
                return feedback(r, method);
            case "weixin/html/businessPark.html":
                return html("合作车场", "<p>以下车场已接入手机交费：</p>" + partnerParks()
                        + "<p>车场合作请致电 4000000000</p>" + bridgeButtons());
            case "weixin/html/searchCar.do":
                return payPage(r, null);
            case "weixin/html/surePayView.do":
                return payPage(r, r.p("topBillCode") == null ? "" : r.p("topBillCode"));
            default:
                for (JSONObject a : store.actives) {
                    if (path.equals(Store.activePage(a))) {
                        return html(a.getString("title"), "<img src=\"" + Store.picture("/", "active" + a.getString("id"))
                                + "\" width=\"100%\"><p>" + esc(a.getString("content")) + "</p>" + bridgeButtons());
                    }
                }
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
                + "button{margin:4px;padding:8px 12px;background:#3399cc;color:#fff;border:0;border-radius:4px}"
                + ".bill{border:1px solid #ccc;border-radius:4px;padding:8px;margin:8px 0}</style></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String rules() {
        StringBuilder s = new StringBuilder("<ul>");
        for (JSONObject p : store.parks) s.append("<li>").append(esc(p.getString("name"))).append("：").append(Store.ruleDesc(p)).append("</li>");
        return s.append("</ul>").toString();
    }

    private String partnerParks() {
        StringBuilder s = new StringBuilder("<ul>");
        for (JSONObject p : store.parks) {
            if (!"partner".equals(p.getString("kind"))) continue;
            s.append("<li>").append(esc(p.getString("name"))).append("，").append(esc(p.getString("address")))
                    .append("，").append(esc(p.getString("conTel"))).append("</li>");
        }
        return s.append("</ul>").toString();
    }

    /** Buttons that call the JsInterface bridge (JSInterface2) of the activity and cooperation screens. */
    private static String bridgeButtons() {
        return "<button onclick=\"window.JSInterface2&&JSInterface2.javaRegisterFunction()\">注册领券</button>"
                + "<button onclick=\"window.JSInterface2&&JSInterface2.javaRechargeFunction()\">去充值</button>"
                + "<button onclick=\"window.JSInterface2&&JSInterface2.javaShareFriendFunction()\">分享好友</button>";
    }

    private String feedback(Api.Req r, String method) {
        String content = r.p("content");
        if ("POST".equals(method) && content != null && !content.trim().isEmpty()) {
            return html("我的反馈", "<p>感谢您的反馈，我们会尽快处理。</p>");
        }
        return html("我的反馈", "<form method=\"post\" action=\"/weixin/html/feedback.do\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(r.p("token")) + "\">"
                + "<input type=\"hidden\" name=\"cntSource\" value=\"" + esc(r.p("cntSource")) + "\">"
                + "<textarea name=\"content\" rows=\"6\" style=\"width:100%\" placeholder=\"请写下您的意见或投诉\"></textarea>"
                + "<button type=\"submit\">提交</button></form>");
    }

    /**
     * searchCar.do (topBillCode null): the bills of the user's cars; surePayView.do: the one bill.
     * The buttons pay through the JSON API; a third-party channel's answer goes to invoke.mobilePay.
     */
    private String payPage(Api.Req r, String topBillCode) {
        Store.User u = store.userOrNull(r.p("token"));
        if (u == null) {
            return html("停车交费", "<p>请先登录后再交费。</p><button onclick=\"invoke.toLogin(location.href)\">登录</button>");
        }
        StringBuilder body = new StringBuilder("<p id=\"tip\"></p>");
        long now = System.currentTimeMillis();
        int shown = 0;
        synchronized (store) {
            for (Store.Stay s : store.waitingStays(u)) {
                if (topBillCode != null && !s.topBillCode.equals(topBillCode)) continue;
                shown++;
                double due = Store.due(s, now);
                body.append("<div class=\"bill\" data-id=\"").append(s.id).append("\" data-car=\"").append(esc(s.carNo))
                        .append("\" data-money=\"").append(due).append("\" data-billtoken=\"").append(s.billToken)
                        .append("\"><b>").append(esc(s.carNo)).append("</b> ").append(esc(s.park.getString("name")))
                        .append("<br>入场：").append(Store.time(s.in)).append("，已停").append(Store.minutes(s, now))
                        .append("分钟<br>已交：").append(s.settled).append("元，应交：<b>").append(due).append("元</b><br>");
                if (due > 0) {
                    body.append("<button onclick=\"pay('CHARGE_PAY',this)\">余额支付</button>")
                            .append("<button onclick=\"pay('ALIPAY',this)\">支付宝</button>")
                            .append("<button onclick=\"pay('WEIXIN',this)\">微信</button>")
                            .append("<button onclick=\"pay('UNION_PAY',this)\">银联</button>");
                } else {
                    body.append("当前无需交费");
                }
                body.append("</div>");
            }
        }
        if (shown == 0) body.append("<p>未查询到在场车辆的交费单。</p>");
        body.append("<script>\n"
                + "function pay(type, button) {\n"
                + "  var d = button.parentNode.dataset, x = new XMLHttpRequest();\n"
                + "  var form = {token: invoke.getAppToken(), carCode: d.car, payType: type, appSource: invoke.getAppSource(),\n"
                + "    userId: '0', money: d.money, userParkBillId: d.id, billToken: d.billtoken, userCouponId: '0', ip: ''};\n"
                + "  var body = Object.keys(form).map(function (k) { return k + '=' + encodeURIComponent(form[k]); }).join('&');\n"
                + "  x.open('POST', '/user/pay/payParkingCharge.do');\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');\n"
                + "  x.onload = function () {\n"
                + "    var r = JSON.parse(x.responseText);\n"
                + "    if (r.resultCode == -1 && r.status == 2) { d.billtoken = r.data.billToken; pay(type, button); }\n"
                + "    else if (r.status == 1 && type == 'CHARGE_PAY') { alert('支付成功'); location.reload(); }\n"
                + "    else if (r.status == 1) { r.data.payType = type; invoke.mobilePay(JSON.stringify(r.data)); }\n"
                + "    else if (r.status == 0 || r.status == 4) { invoke.toLogin(location.href); }\n"
                + "    else { document.getElementById('tip').innerText = r.message; }\n"
                + "  };\n"
                + "  x.send(body);\n"
                + "}\n"
                + "function appPayFailureCallback(source) { document.getElementById('tip').innerText = '支付未完成，请重试'; }\n"
                + "</script>");
        return html("停车交费", body.toString());
    }
}
