// Backend stand-in (test scope): the paths of instalment shopping, the loan calculator and the
// application filled in steps: goods, services and terms (reference data from stubs/server/data
// goods.json and instalment.json, limits from the app's commonconfig.txt), the calculation and
// confirmation of an instalment plan, the trial of the calculator, and the application advanced
// step by step (basic info, contacts, specialist review with a code printed on the console, photos,
// finish). A finished application joins User.applications, where the check tab finds it.
package com.obsavia.myf2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplyHandlers implements Handlers {

    public static final String GOODS = "goods.json";
    public static final String INSTALMENT = "instalment.json";

    public static final String GROUP_MYFEN = "MYFEN";
    public static final String GROUP_HEAS = "HEAS";

    /** User.data key of the application being filled in (a Map in the shape of User.applications). */
    public static final String CURRENT_APPLICATION = "applyCurrent";
    /** User.data keys of the applicant's basic info (Map) and contacts (List of Map). */
    public static final String BASIC_INFO = "applyBasicInfo";
    public static final String CONTACTS = "applyContacts";

    /** Photo types an application needs before it can be finished, with their names. */
    static final String[][] PHOTOS = {{"F", "身份证正面"}, {"R", "身份证反面"}, {"E", "手持身份证"}, {"X", "授权承诺书"}};

    @Override
    public void register(BackendServer server) {
        server.get("/rest/good", ex -> good(ex.required("sku"), GROUP_MYFEN));
        server.get("/goods", ex -> good(ex.required("sku"), GROUP_HEAS));
        server.get("/pay_bag/flexible", ex -> service("payBag"));
        server.get("/personal/insurance", ex -> service("insurance"));
        server.get("/finance/terms", ex -> Answer.data(terms(ex.param("cityCode"),
                groupOf(ex.param("groupCode")), ex.param("financeCode"))));

        server.post("/rest/instalment/calculate", ex -> calculate(ex, false));
        server.post("/rest/instalment/calculate/v2", ex -> calculate(ex, true));
        server.post("/rest/instalment/confirm", ex -> confirm(ex, false));
        server.post("/rest/instalment/confirm/v2", ex -> confirm(ex, true));
        server.post("/instalment/trial", ex -> trial(ex, GROUP_MYFEN));
        server.post("/instalment/trial/product", ex -> trial(ex, GROUP_HEAS));

        server.get("/rest/apply/serial", ex -> serial(ex, ex.requireUser()));
        server.get("/rest/apply/user", ex -> Answer.data(basicInfo(ex.requireUser())));
        server.post("/rest/apply/save/user", ex -> saveBasicInfo(ex, ex.requireUser()));
        server.get("/rest/apply/contacts", ex -> Answer.data(contacts(ex.requireUser())));
        server.post("/rest/apply/save/contacts", ex -> saveContacts(ex, ex.requireUser()));
        server.get("/rest/instalment/loan", ex -> loan(application(ex.requireUser(), ex.required("loanApplySerialNo"))));
        server.get("/rest/instalment/goods", ex -> goods(application(ex.requireUser(), ex.required("loanApplySerialNo"))));
        server.post("/rest/apply/review", ex -> review(ex, ex.requireUser()));
        server.post("/rest/upload/picture", ex -> uploadPicture(ex, ex.requireUser()));
        server.post("/rest/apply/finish", ex -> finish(ex, ex.requireUser()));

        server.on("*", "/rest/showAuthorizedProtocol", ApplyHandlers::authorizedProtocol);
        server.on("*", "/myfen/showGuaranteeProtocol_h5", ex -> page(ex, "保障服务协议",
                "保障服务包由合作保险公司提供。分期期间借款人遭受意外伤害事故导致身故或伤残的，由保险公司按约定偿还剩余分期欠款。"));
        server.on("*", "/myfen/showJoinGutNotice_h5", ex -> page(ex, "参保须知",
                "参保人须为分期申请人本人；保障期间与分期期间一致；服务费按月随分期款一并收取。"));
    }

    // ---------------------------------------------------------------- reference data

    static Answer good(String sku, String group) throws IOException {
        JsonObject good = findGood(sku, group);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sku", sku);
        data.put("goodName", HomeHandlers.string(good, "goodName"));
        data.put("downPaymentRatio", good.get("downPaymentRatio").getAsInt());
        data.put("goodDescription", HomeHandlers.string(good, "goodDescription"));
        return Answer.data(data);
    }

    static JsonObject findGood(String sku, String group) throws IOException {
        for (JsonElement e : HomeHandlers.serverData(GOODS).getAsJsonArray("goods")) {
            JsonObject good = e.getAsJsonObject();
            if (sku.equals(HomeHandlers.string(good, "sku")) && group.equals(HomeHandlers.string(good, "group"))) {
                return good;
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "商品编号" + sku + "不存在或不支持该分期产品");
    }

    /**
     * The pay bag or insurance offer, without its internal rate.
     */
    static Answer service(String key) throws IOException {
        JsonObject offer = HomeHandlers.serverData(INSTALMENT).getAsJsonObject(key).deepCopy();
        offer.remove("monthlyRate");
        return Answer.data(offer);
    }

    static String groupOf(String groupCode) {
        return GROUP_HEAS.equals(groupCode) ? GROUP_HEAS : GROUP_MYFEN;
    }

    /**
     * The terms and down payment ratios offered in the city for the group; a known finance code
     * fixes its own. Without a city only a known finance code answers.
     */
    static JsonObject terms(String cityCode, String group, String financeCode) throws IOException {
        JsonObject instalment = HomeHandlers.serverData(INSTALMENT);
        JsonObject offer = null;
        if (cityCode != null && !cityCode.isEmpty()) {
            JsonObject city = instalment.getAsJsonObject("cities").getAsJsonObject(cityCode);
            if (city == null || city.getAsJsonObject(group) == null) {
                throw new Refusal(BackendServer.STATE_FAILED, "所选城市暂未开通该分期业务");
            }
            offer = city.getAsJsonObject(group);
        }
        JsonObject product = financeCode == null ? null : instalment.getAsJsonObject("financeCodes").getAsJsonObject(financeCode);
        if (product != null) {
            offer = product;
        }
        if (offer == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择所在城市");
        }
        JsonObject data = new JsonObject();
        data.add("loanTerms", offer.getAsJsonArray("loanTerms"));
        data.add("downPaymentRatio", offer.getAsJsonArray("downPaymentRatio"));
        return data;
    }

    static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The monthly fee rate of the term (a finance code's own rate first), plus the rates of the
     * chosen services.
     */
    static BigDecimal monthlyRate(String financeCode, int term, boolean payBag, boolean insurance) throws IOException {
        JsonObject instalment = HomeHandlers.serverData(INSTALMENT);
        JsonObject product = financeCode == null ? null : instalment.getAsJsonObject("financeCodes").getAsJsonObject(financeCode);
        String rate = null;
        if (product != null && product.getAsJsonObject("monthlyRate") != null) {
            rate = HomeHandlers.string(product.getAsJsonObject("monthlyRate"), String.valueOf(term));
        }
        if (rate == null) {
            rate = HomeHandlers.string(instalment.getAsJsonObject("monthlyRate"), String.valueOf(term));
        }
        if (rate == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "不支持" + term + "期分期");
        }
        BigDecimal total = new BigDecimal(rate);
        if (payBag) {
            total = total.add(new BigDecimal(HomeHandlers.string(instalment.getAsJsonObject("payBag"), "monthlyRate")));
        }
        if (insurance) {
            total = total.add(new BigDecimal(HomeHandlers.string(instalment.getAsJsonObject("insurance"), "monthlyRate")));
        }
        return total;
    }

    /**
     * A limit of the common config; HEAS uses the "jdg_" ones.
     */
    static BigDecimal limit(String group, String key) throws IOException {
        JsonObject commons = HomeHandlers.asset(HomeHandlers.COMMON_CONFIG).getAsJsonObject("data").getAsJsonObject("commons");
        return new BigDecimal(HomeHandlers.string(commons, (GROUP_HEAS.equals(group) ? "jdg_" : "") + key));
    }

    static void checkGoodsAmount(String group, BigDecimal goodsAmount) throws IOException {
        BigDecimal min = limit(group, "goods_amount_min");
        BigDecimal max = limit(group, "goods_amount_max");
        if (goodsAmount.compareTo(min) < 0 || goodsAmount.compareTo(max) > 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "商品总价必须在" + plain(min) + "~" + plain(max) + "元");
        }
    }

    static void checkLoanAmount(String group, BigDecimal loanAmount) throws IOException {
        BigDecimal min = limit(group, "loan_amount_min");
        BigDecimal max = limit(group, "loan_amount_max");
        if (loanAmount.compareTo(min) < 0 || loanAmount.compareTo(max) > 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "本产品支持的分期金额在" + plain(min) + "元至" + plain(max)
                    + "元之间，请调整商品总价和首付比例");
        }
    }

    // ---------------------------------------------------------------- amounts

    /**
     * Equal principal each month (cents cut, the last term takes the rest) plus the monthly fee
     * on the financed amount; the first repayment is due a month from today.
     */
    static List<Map<String, Object>> schedule(BigDecimal loanAmount, int term, BigDecimal monthlyRate) {
        List<Map<String, Object>> list = new ArrayList<>();
        BigDecimal principal = loanAmount.divide(new BigDecimal(term), 2, RoundingMode.DOWN);
        BigDecimal fee = loanAmount.multiply(monthlyRate).setScale(2, RoundingMode.HALF_UP);
        LocalDate today = LocalDate.now();
        for (int i = 1; i <= term; i++) {
            BigDecimal thisPrincipal = i < term ? principal
                    : loanAmount.subtract(principal.multiply(new BigDecimal(term - 1)));
            LocalDate due = today.plusMonths(i);
            due = due.withDayOfMonth(Math.min(today.getDayOfMonth(), 28));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("currentTerm", "第" + i + "期");
            row.put("principal", money(thisPrincipal));
            row.put("interest", money(fee));
            row.put("totalAmount", money(thisPrincipal.add(fee)));
            row.put("repayDate", due.toString());
            list.add(row);
        }
        return list;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    static BigDecimal decimal(String value, String what) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            throw new Refusal(BackendServer.STATE_FAILED, what + "格式不正确");
        }
    }

    static int integer(String value, String what) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择" + what);
        }
    }

    static String requiredStr(JsonObject body, String key, String what) {
        String value = HomeHandlers.string(body, key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请填写" + what);
        }
        return value.trim();
    }

    // ---------------------------------------------------------------- instalment plan

    /**
     * One instalment plan computed from what the installment screen sends: the goods (skus, or
     * sku and quantity on the HEAS path), the goods total, the down payment ratio, the term, the
     * city and the services.
     */
    static Map<String, Object> plan(JsonObject body, boolean heas) throws IOException {
        String group = heas ? GROUP_HEAS : GROUP_MYFEN;
        String financeCode = HomeHandlers.string(body, "financeCode");
        String cityCode = requiredStr(body, "cityCode", "所在城市");

        Map<String, Integer> quantities = new LinkedHashMap<>();
        JsonArray goods = body.getAsJsonArray("goods");
        if (goods != null) {
            for (JsonElement e : goods) {
                String sku = e.isJsonObject() ? HomeHandlers.string(e.getAsJsonObject(), "sku") : e.getAsString();
                int quantity = e.isJsonObject() ? e.getAsJsonObject().get("quantity").getAsInt() : 1;
                quantities.merge(sku, quantity, Integer::sum);
            }
        }
        if (quantities.isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请添加商品");
        }
        int count = 0;
        int minRatio = 0;
        BigDecimal listPrice = BigDecimal.ZERO;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            JsonObject good = findGood(entry.getKey(), group);
            int ratio = good.get("downPaymentRatio").getAsInt();
            count += entry.getValue();
            minRatio = Math.max(minRatio, ratio);
            listPrice = listPrice.add(new BigDecimal(HomeHandlers.string(good, "price")).multiply(new BigDecimal(entry.getValue())));
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("sku", entry.getKey());
            line.put("goodName", HomeHandlers.string(good, "goodName"));
            line.put("goodDescription", HomeHandlers.string(good, "goodDescription"));
            line.put("quantity", String.valueOf(entry.getValue()));
            line.put("downPaymentRatio", String.valueOf(ratio));
            lines.add(line);
        }
        int maxCount = limit(group, "goods_number_max").intValue();
        if (count > maxCount) {
            throw new Refusal(BackendServer.STATE_FAILED, "商品数量不能超过" + maxCount + "件");
        }

        BigDecimal goodsAmount = decimal(requiredStr(body, "goodsAmount", "商品总价"), "商品总价");
        checkGoodsAmount(group, goodsAmount);
        if (goodsAmount.compareTo(listPrice) > 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "商品总价不能超过所选商品的价格合计" + money(listPrice) + "元");
        }

        int ratio = integer(requiredStr(body, "downPaymentRatio", "首付比例"), "首付比例");
        // The screen offers ratios from the goods' minimum rounded down to ten.
        if (ratio < minRatio / 10 * 10 || ratio > 100) {
            throw new Refusal(BackendServer.STATE_FAILED, "首付比例不能低于" + minRatio + "%");
        }
        int term = integer(requiredStr(body, "loanTerm", "分期期数"), "分期期数");
        if (!contains(terms(cityCode, group, financeCode).getAsJsonArray("loanTerms"), term)) {
            throw new Refusal(BackendServer.STATE_FAILED, "所选城市不支持" + term + "期分期");
        }

        // Whole yuan, cut: 820 at 30% is 246.
        BigDecimal down = goodsAmount.multiply(new BigDecimal(ratio)).divide(new BigDecimal(100), 0, RoundingMode.DOWN);
        String sentDown = HomeHandlers.string(body, "downPaymentAmount");
        if (sentDown != null && !sentDown.trim().isEmpty() && decimal(sentDown, "首付金额").compareTo(down) != 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "首付金额应为" + plain(down) + "元，请重新计算");
        }
        BigDecimal loanAmount = goodsAmount.subtract(down);
        checkLoanAmount(group, loanAmount);

        boolean payBag = "Y".equals(HomeHandlers.string(body, "flexiblePayBag"));
        boolean insurance = "Y".equals(HomeHandlers.string(body, "personalInsurance"));
        BigDecimal rate = monthlyRate(financeCode, term, payBag, insurance);
        List<Map<String, Object>> repayList = schedule(loanAmount, term, rate);

        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("groupCode", group);
        plan.put("financeCode", financeCode);
        plan.put("cityCode", cityCode);
        plan.put("eventCode", HomeHandlers.string(body, "eventCode"));
        plan.put("goods", lines);
        plan.put("goodsAmount", money(goodsAmount));
        plan.put("downPaymentRatio", ratio);
        plan.put("downPaymentAmount", money(down));
        plan.put("loanAmount", money(loanAmount));
        plan.put("loanTerm", term);
        plan.put("monthlyPayment", repayList.get(0).get("totalAmount"));
        plan.put("monthlyRate", rate.toPlainString());
        plan.put("flexiblePayBag", payBag ? "Y" : "N");
        plan.put("personalInsurance", insurance ? "Y" : "N");
        plan.put("repayList", repayList);
        return plan;
    }

    static Answer calculate(Exchange ex, boolean heas) throws IOException {
        Map<String, Object> plan = plan(ex.jsonObject(), heas);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("loanAmount", plan.get("loanAmount"));
        data.put("monthlyPayment", plan.get("monthlyPayment"));
        data.put("downPaymentAmount", plan.get("downPaymentAmount"));
        data.put("loanTerm", plan.get("loanTerm"));
        return Answer.data(data);
    }

    /**
     * The plan is computed again; when it still gives the amounts the user confirmed, it becomes
     * the user's application in progress (replacing an unfinished one).
     */
    static Answer confirm(Exchange ex, boolean heas) throws IOException {
        User user = ex.requireUser();
        JsonObject body = ex.jsonObject();
        Map<String, Object> plan = plan(body, heas);
        String sentLoan = HomeHandlers.string(body, "loanAmount");
        String sentMonthly = HomeHandlers.string(body, "monthlyPayment");
        if (sentLoan == null || sentMonthly == null
                || decimal(sentLoan, "分期金额").compareTo(new BigDecimal((String) plan.get("loanAmount"))) != 0
                || decimal(sentMonthly, "月还款额").compareTo(new BigDecimal((String) plan.get("monthlyPayment"))) != 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "分期方案已变化，请重新计算");
        }
        Map<String, Object> application = new LinkedHashMap<>();
        application.put("loanApplySerialNo", "MYF" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + ex.server.state.digits(8));
        application.putAll(plan);
        user.data.put(CURRENT_APPLICATION, application);
        return Answer.ok();
    }

    /**
     * The calculator's trial: the down payment is the goods total times the ratio (cents), the
     * rest is financed over the term; the answer carries the whole repayment plan.
     */
    static Answer trial(Exchange ex, String group) throws IOException {
        JsonObject body = ex.jsonObject();
        String financeCode = HomeHandlers.string(body, "financeCode");
        String cityCode = GROUP_MYFEN.equals(group) ? requiredStr(body, "cityCode", "所在城市") : null;
        JsonObject offer = terms(cityCode, group, financeCode);

        BigDecimal goodsAmount = decimal(requiredStr(body, "goodsAmount", "分期金额"), "商品总价");
        checkGoodsAmount(group, goodsAmount);
        int ratio = integer(requiredStr(body, "downPaymentRatio", "首付比例"), "首付比例");
        if (!contains(offer.getAsJsonArray("downPaymentRatio"), ratio)) {
            throw new Refusal(BackendServer.STATE_FAILED, "不支持" + ratio + "%的首付比例");
        }
        int term = integer(requiredStr(body, "loanTerm", "分期期数"), "分期期数");
        if (!contains(offer.getAsJsonArray("loanTerms"), term)) {
            throw new Refusal(BackendServer.STATE_FAILED, "不支持" + term + "期分期");
        }
        BigDecimal down = goodsAmount.multiply(new BigDecimal(ratio)).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
        BigDecimal loanAmount = goodsAmount.subtract(down);
        checkLoanAmount(group, loanAmount);
        List<Map<String, Object>> repayList = schedule(loanAmount, term, monthlyRate(financeCode, term, false, false));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("loanAmount", money(loanAmount));
        data.put("monthlyPayment", repayList.get(0).get("totalAmount"));
        data.put("loanTerm", term);
        data.put("downPaymentAmount", money(down));
        data.put("repayList", repayList);
        return Answer.data(data);
    }

    // ---------------------------------------------------------------- application in steps

    @SuppressWarnings("unchecked")
    static Map<String, Object> current(User user) {
        return (Map<String, Object>) user.data.get(CURRENT_APPLICATION);
    }

    /**
     * The user's application of that number: the one in progress or a finished one.
     */
    static Map<String, Object> application(User user, String serialNo) {
        Map<String, Object> current = current(user);
        if (current != null && serialNo.equals(current.get("loanApplySerialNo"))) {
            return current;
        }
        for (Map<String, Object> application : user.applications) {
            if (serialNo.equals(application.get("loanApplySerialNo"))) {
                return application;
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "申请单不存在");
    }

    /**
     * The application in progress; its specialist code is made on the first ask and sent to the
     * user's mobile (printed on the console). Without one the serial is blank.
     */
    static Answer serial(Exchange ex, User user) {
        Map<String, Object> application = current(user);
        Map<String, Object> data = new LinkedHashMap<>();
        if (application == null) {
            data.put("loanApplySerialNo", "");
            data.put("loanApplyBarcode", "");
            return Answer.data(data);
        }
        String serialNo = (String) application.get("loanApplySerialNo");
        synchronized (application) {
            if (application.get("verifyCode") == null) {
                String code = ex.server.state.digits(6);
                application.put("verifyCode", code);
                System.out.println("[backend SMS] to " + user.mobile + ": 申请" + serialNo + "的专员认证口令 " + code);
            }
        }
        data.put("loanApplySerialNo", serialNo);
        data.put("loanApplyBarcode", serialNo);
        return Answer.data(data);
    }

    static Map<String, Object> basicInfo(User user) {
        return user.data(BASIC_INFO, LinkedHashMap::new);
    }

    static final String[][] BASIC_REQUIRED = {
            {"education", "请选择学历"}, {"jobNature", "请选择工作性质"}, {"companyName", "请填写单位名称"},
            {"companyPhone", "请填写公司电话"}, {"residentialAddress", "请选择所在城市"},
            {"detailedAddress", "请填写详细地址"}, {"residentialState", "请选择住房状态"},
            {"marriageState", "请选择婚姻状况"}};

    static Answer saveBasicInfo(Exchange ex, User user) throws IOException {
        Map<String, Object> info = ex.server.gson.fromJson(ex.body(), new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
        if (info == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "请填写基本信息");
        }
        for (String[] field : BASIC_REQUIRED) {
            Object value = info.get(field[0]);
            if (value == null || value.toString().trim().isEmpty()) {
                throw new Refusal(BackendServer.STATE_FAILED, field[1]);
            }
        }
        if (!"C".equals(info.get("marriageState")) && !"S".equals(info.get("marriageState"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择婚姻状况");
        }
        Map<String, Object> stored = basicInfo(user);
        stored.clear();
        stored.putAll(info);
        Map<String, Object> application = current(user);
        if (application != null) {
            application.put("basicInfo", new LinkedHashMap<>(info));
        }
        return Answer.ok();
    }

    static List<Map<String, Object>> contacts(User user) {
        return user.data(CONTACTS, ArrayList::new);
    }

    /**
     * The other contact first, then the spouse (relationship "C", with the children count) when
     * the applicant is married, else a family contact.
     */
    static Answer saveContacts(Exchange ex, User user) throws IOException {
        List<Map<String, Object>> list = ex.server.gson.fromJson(ex.body(),
                new TypeToken<List<LinkedHashMap<String, Object>>>() {
                }.getType());
        if (list == null || list.size() < 2) {
            throw new Refusal(BackendServer.STATE_FAILED, "请填写联系人信息");
        }
        for (Map<String, Object> contact : list) {
            String name = text(contact, "contactName");
            String mobile = text(contact, "contactMobile");
            if (name.isEmpty() || text(contact, "relationship").isEmpty()) {
                throw new Refusal(BackendServer.STATE_FAILED, "请填写联系人姓名和关系");
            }
            if (!mobile.matches("1\\d{10}")) {
                throw new Refusal(BackendServer.STATE_FAILED, name + "的手机号码格式不正确");
            }
            if (mobile.equals(user.mobile)) {
                throw new Refusal(BackendServer.STATE_FAILED, "联系人不能是本人");
            }
        }
        boolean married = "C".equals(basicInfo(user).get("marriageState"));
        Map<String, Object> second = list.get(1);
        if (married != "C".equals(text(second, "relationship"))) {
            throw new Refusal(BackendServer.STATE_FAILED, married ? "请填写配偶信息" : "请填写家庭联系人");
        }
        if (married && text(second, "childrenCount").isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择子女数量");
        }
        List<Map<String, Object>> stored = contacts(user);
        synchronized (stored) {
            stored.clear();
            stored.addAll(list);
        }
        Map<String, Object> application = current(user);
        if (application != null) {
            application.put("contacts", new ArrayList<>(list));
        }
        return Answer.ok();
    }

    static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString().trim();
    }

    static Answer loan(Map<String, Object> application) throws IOException {
        JsonObject instalment = HomeHandlers.serverData(INSTALMENT);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[]{"eventCode", "goodsAmount", "loanAmount", "loanTerm", "monthlyPayment",
                "downPaymentAmount", "downPaymentRatio"}) {
            data.put(key, application.get(key));
        }
        if ("Y".equals(application.get("flexiblePayBag"))) {
            JsonObject bag = instalment.getAsJsonObject("payBag").deepCopy();
            bag.remove("monthlyRate");
            data.put("flexiblePayBag", bag);
        }
        if ("Y".equals(application.get("personalInsurance"))) {
            JsonObject insurance = instalment.getAsJsonObject("insurance").deepCopy();
            insurance.remove("monthlyRate");
            data.put("personalInsurance", insurance);
        }
        return Answer.data(data);
    }

    static Answer goods(Map<String, Object> application) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goodsAmount", application.get("goodsAmount"));
        data.put("goods", application.get("goods"));
        return Answer.data(data).with("financeCode", application.get("financeCode"));
    }

    /**
     * The specialist's code must match the one sent for the application; the location of the
     * review is kept.
     */
    static Answer review(Exchange ex, User user) {
        Map<String, Object> application = application(user, ex.required("loanApplySerialNo"));
        if (application.get("contacts") == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先填写联系人信息");
        }
        String code = ex.required("verifyCode");
        if (application.get("verifyCode") == null || !code.equals(application.get("verifyCode"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "认证口令错误");
        }
        application.put("basicInfo", new LinkedHashMap<>(basicInfo(user)));
        application.put("reviewed", "Y");
        application.put("longitude", ex.param("longitude"));
        application.put("latitude", ex.param("latitude"));
        return Answer.ok();
    }

    /**
     * One photo of the application in progress (ID front F, back R, held E, authorization X); the
     * latest upload of a type replaces the earlier one. Photos added later to a finished
     * application are the user centre's (UserCenterHandlers), which keeps them the same way.
     */
    static Answer uploadPicture(Exchange ex, User user) {
        Map<String, Object> application = current(user);
        if (application == null || !ex.required("loanApplySerialNo").equals(application.get("loanApplySerialNo"))) {
            return UserCenterHandlers.uploadPicture(ex);
        }
        String type = ex.required("type");
        Exchange.Part picture = ex.file("picture");
        if (picture == null || picture.bytes == null || picture.bytes.length == 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择要上传的照片");
        }
        synchronized (application) {
            UserCenterHandlers.pictures(application).put(type, picture.bytes);
        }
        return Answer.ok();
    }

    /**
     * The application is handed in once every step is done; it then waits for approval
     * (applyState "U") among the user's applications.
     */
    @SuppressWarnings("unchecked")
    static Answer finish(Exchange ex, User user) {
        String serialNo = ex.required("loanApplySerialNo");
        Map<String, Object> application = current(user);
        if (application == null || !serialNo.equals(application.get("loanApplySerialNo"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "申请单不存在或已提交");
        }
        if (application.get("basicInfo") == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先填写基本信息");
        }
        if (application.get("contacts") == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先填写联系人信息");
        }
        if (!"Y".equals(application.get("reviewed"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先完成专员认证");
        }
        Map<String, Object> pictures = (Map<String, Object>) application.get("pictures");
        for (String[] photo : PHOTOS) {
            if (pictures == null || pictures.get(photo[0]) == null) {
                throw new Refusal(BackendServer.STATE_FAILED, "请先上传" + photo[1] + "照片");
            }
        }
        application.remove("verifyCode");
        application.put("fingerprinting", ex.param("fingerprinting"));
        application.put("applyState", "U");
        application.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.applications.add(0, application);
        user.data.remove(CURRENT_APPLICATION);
        return Answer.ok();
    }

    // ---------------------------------------------------------------- pages

    static Object authorizedProtocol(Exchange ex) throws IOException {
        User user = ex.user();
        String serialNo = ex.query("loanApplySerialNo");
        String who = user == null ? "申请人" : (user.name != null ? user.name : user.mobile);
        return page(ex, "授权承诺书", "本人" + who + (serialNo == null ? "" : "（申请编号 " + serialNo + "）")
                + "授权贷款机构查询、核实本人提交的身份、联系人及征信信息，并承诺所提交的资料真实有效。");
    }

    static Object page(Exchange ex, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        ex.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }
}
