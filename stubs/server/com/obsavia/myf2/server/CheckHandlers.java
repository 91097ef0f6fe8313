// Backend stand-in (test scope): the check tab's paths. The user's handed-in applications
// (records, detail, withdrawal) with the lender's decision on them and the store's confirmation
// of the sale (its POS scans the pay code), which makes the application a contract; contracts
// with their repayment plans; repayments (overdue terms, part or full early repayment) confirmed
// with an SMS code printed on the console; and the bank cards (list, default card, binding).
// Card number prefixes: stubs/server/data card_bins.json.
package com.obsavia.myf2.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obsavia.myf2.server.UserCenterHandlers.number;
import static com.obsavia.myf2.server.UserCenterHandlers.str;

/**
 * Applications, contracts and bank cards are the plain maps of {@link User}. A contract keeps the
 * plan rows of {@link ApplyHandlers#schedule} in "repayList" (principal, interest = the monthly
 * fees, totalAmount), its days in "repayDates" and the terms repaid in "paidTerms"; terms are
 * repaid in order.
 */
public class CheckHandlers implements Handlers {

    public static final String CARD_BINS = "card_bins.json";

    /** Seconds the lender takes to decide on a handed-in application ("U"); tests may shorten it. */
    public static volatile int reviewSeconds = 30;
    /** Early-repayment fee as a share of the principal repaid early; waived by the flexible repayment bag. */
    public static final BigDecimal PREPAY_RATIO = new BigDecimal("0.03");
    /** Late fee per day, as a share of the overdue term's amount. */
    public static final BigDecimal LATE_FEE_DAILY = new BigDecimal("0.0005");
    /** The least principal a part early repayment covers (less only when less is left). */
    public static final BigDecimal MIN_PREPAY = new BigDecimal("100.00");

    /** Applications still in force ("有效申请"). */
    static final List<String> VALID_STATES = Arrays.asList("U", "A", "N", "P", "Q", "B", "X", "E");
    /** States in which the applicant may withdraw ("撤销申请"). */
    static final List<String> REPEALABLE = Arrays.asList("U", "A", "N", "B", "X");
    /** User.data key: the card number and mobile the last card-binding SMS code was sent for. */
    public static final String CARD_PENDING = "bankCardPending";

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public void register(BackendServer server) {
        server.get("/rest/apply/records/valid", ex -> records(ex, true));
        server.get("/rest/apply/records/all", ex -> records(ex, false));
        server.get("/rest/apply/record/detail", CheckHandlers::recordDetail);
        server.post("/rest/apply/repeal", CheckHandlers::repeal);
        server.post("/pos/downPayment", CheckHandlers::downPayment);

        server.get("/rest/contracts/valid", CheckHandlers::contracts);
        server.get("/rest/contracts/amount", ex -> amounts(ex.requireUser()));
        server.get("/rest/contract/detail", ex -> contractDetail(contract(ex.requireUser(), ex.required("contractNo"))));
        server.get("/rest/contract/repayment/amount/calculate", CheckHandlers::calculate);
        server.post("/rest/vcode/mobile", CheckHandlers::smsCode);
        server.post("/rest/repay/initiative/overdue", ex -> repay(ex, "overdue"));
        server.post("/rest/repay/initiative/part", ex -> repay(ex, "part"));
        server.post("/rest/repay/initiative/all", ex -> repay(ex, "all"));

        server.get("/rest/user/bankcards", ex -> bankCards(ex.requireUser()));
        server.get("/rest/bankCard/default", ex -> defaultCard(ex.requireUser()));
        server.post("/rest/bankCard/default", CheckHandlers::setDefaultCard);
        server.post("/rest/bankCard/verifyCode", CheckHandlers::cardCode);
        server.post("/rest/bankCard/bind", CheckHandlers::bindCard);
    }

    // ---------------------------------------------------------------- applications

    /**
     * The lender's decisions due by now: an application handed in reviewSeconds ago is approved
     * ("A") when the applicant's identity and face are verified and no contract of theirs is
     * overdue, else refused ("R"). An approved application gets its contract number here, the one
     * the records, signing and the pay code then use.
     */
    public static void advance(BackendServer server, User user) {
        long now = System.currentTimeMillis();
        synchronized (user) {
            for (Map<String, Object> app : user.applications) {
                if ("U".equals(app.get("applyState")) && millis(str(app.get("applyTime"))) + reviewSeconds * 1000L <= now) {
                    boolean overdue = false;
                    for (Map<String, Object> contract : user.contracts) {
                        overdue |= !new Standing(contract).overdue.isEmpty();
                    }
                    boolean verified = "1".equals(user.identityValidation) && "1".equals(user.faceValidation);
                    app.put("applyState", verified && !overdue ? "A" : "R");
                    if (verified && !overdue) {
                        app.put("contractNo", "HT" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + server.state.digits(8));
                    }
                    app.put("decisionTime", new SimpleDateFormat(TIME).format(new Date()));
                }
            }
        }
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static Answer records(Exchange ex, boolean validOnly) {
        User user = ex.requireUser();
        advance(ex.server, user);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> app : user.applications) {
            if (!validOnly || VALID_STATES.contains(str(app.get("applyState")))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("applyState", app.get("applyState"));
                item.put("applyTime", app.get("applyTime"));
                item.put("loanAmount", str(app.get("loanAmount")));
                item.put("loanApplySerialNo", app.get("loanApplySerialNo"));
                item.put("contractNo", str(app.get("contractNo")));
                item.put("loanTerm", String.valueOf((int) number(app.get("loanTerm"))));
                items.add(item);
            }
        }
        return Answer.data(page(items, ex.param("pageNo"), ex.param("pageSize")));
    }

    /** {pageCount, pageNo, itemCount, items} of one page (numbered from 1) of the list. */
    static Map<String, Object> page(List<Object> all, String pageNo, String pageSize) {
        int size = Math.max(1, (int) number(pageSize == null ? "10" : pageSize));
        int no = Math.max(1, (int) number(pageNo == null ? "1" : pageNo));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageCount", (all.size() + size - 1) / size);
        data.put("pageNo", no);
        data.put("itemCount", all.size());
        data.put("items", new ArrayList<>(all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size))));
        return data;
    }

    static Answer recordDetail(Exchange ex) throws IOException {
        User user = ex.requireUser();
        advance(ex.server, user);
        Map<String, Object> app = UserCenterHandlers.application(user, ex.required("loanApplySerialNo"));
        Map<String, Object> contract = contractOf(user, app);
        BigDecimal loan = decimal(app.get("loanAmount"));
        BigDecimal[] rates = rates(app);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("loanApplySerialNo", app.get("loanApplySerialNo"));
        data.put("applyState", app.get("applyState"));
        data.put("applyTime", app.get("applyTime"));
        data.put("contractNo", str(app.get("contractNo")));
        data.put("loanAmount", str(app.get("loanAmount")));
        data.put("loanTerm", (int) number(app.get("loanTerm")));
        data.put("monthlyPayment", str(app.get("monthlyPayment")));
        data.put("monthlyFee", ApplyHandlers.money(loan.multiply(rates[0])));
        data.put("monthlyFeeRate", percent(rates[0]));
        data.put("monthlyRate", percent(rates[0].subtract(rates[1]).subtract(rates[2])));
        data.put("lifeinsuFeeRate", percent(rates[2]));
        data.put("managementFeeRate", "0.00");
        data.put("flexiblePayBag", rates[1].signum() > 0 ? "已选（每月" + percent(rates[1]) + "%）" : "未选");
        String firstDay = null;
        if (contract == null) {
            Object plan = app.get("repayList");
            if (plan instanceof List && !((List<?>) plan).isEmpty()) {
                firstDay = str(((Map<?, ?>) ((List<?>) plan).get(0)).get("repayDate")).replace("-", "");
            }
            data.put("contractState", "WAITING");
            data.put("currTermPayment", str(app.get("monthlyPayment")));
        } else {
            Standing s = new Standing(contract);
            firstDay = s.dates.get(0);
            String state = s.loanState();
            data.put("contractState", "PAYOFF".equals(state) ? "SETTLED" : state);
            if (s.next >= 0) {
                data.put("currTermPayment", ApplyHandlers.money(s.amount(s.next)));
                data.put("repayDate", "PAYABLE".equals(state) ? day(s.dates.get(s.next)) : dashed(s.dates.get(s.next)));
            }
        }
        data.put("signingRepayDate", firstDay == null || firstDay.length() != 8 ? "" : day(firstDay));
        return Answer.data(data);
    }

    /** The total monthly fee rate of an application or contract and its bag and insurance parts. */
    static BigDecimal[] rates(Map<String, Object> app) throws IOException {
        JsonObject instalment = HomeHandlers.serverData(ApplyHandlers.INSTALMENT);
        BigDecimal total = decimal(app.get("monthlyRate"));
        BigDecimal bag = UserCenterHandlers.hasPayBag(app)
                ? new BigDecimal(HomeHandlers.string(instalment.getAsJsonObject("payBag"), "monthlyRate")) : BigDecimal.ZERO;
        BigDecimal insurance = "Y".equals(app.get("personalInsurance"))
                ? new BigDecimal(HomeHandlers.string(instalment.getAsJsonObject("insurance"), "monthlyRate")) : BigDecimal.ZERO;
        return new BigDecimal[]{total, bag, insurance};
    }

    static Answer repeal(Exchange ex) {
        User user = ex.requireUser();
        advance(ex.server, user);
        synchronized (user) {
            Map<String, Object> app = UserCenterHandlers.application(user, ex.required("loanApplySerialNo"));
            if (!REPEALABLE.contains(str(app.get("applyState")))) {
                throw new Refusal(BackendServer.STATE_FAILED, "该申请当前不可撤销");
            }
            app.put("applyState", "C");
            app.put("repealTime", new SimpleDateFormat(TIME).format(new Date()));
        }
        return Answer.ok();
    }

    /**
     * The store's POS scanning a pay code: the signed application ("N") whose code it is and that
     * has not expired takes effect ("E") and becomes a contract, its plan starting a month from
     * today.
     */
    static Answer downPayment(Exchange ex) throws IOException {
        String code = ex.required("paymentSerialNo");
        for (User user : ex.server.state.users.values()) {
            synchronized (user) {
                for (Map<String, Object> app : user.applications) {
                    Object expires = app.get("paymentCodeExpires");
                    if (code.equals(app.get("paymentSerialNo")) && "N".equals(app.get("applyState"))
                            && expires instanceof Long && (Long) expires > System.currentTimeMillis()) {
                        app.put("applyState", "E");
                        app.put("downPaymentTime", new SimpleDateFormat(TIME).format(new Date()));
                        user.contracts.add(0, newContract(app));
                        return Answer.ok().with("contractNo", app.get("contractNo"));
                    }
                }
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "付款码无效或已过期");
    }

    static Map<String, Object> newContract(Map<String, Object> app) {
        List<Map<String, Object>> plan = ApplyHandlers.schedule(decimal(app.get("loanAmount")),
                (int) number(app.get("loanTerm")), decimal(app.get("monthlyRate")));
        Map<String, Object> contract = new LinkedHashMap<>();
        for (String key : new String[]{"contractNo", "loanApplySerialNo", "loanAmount", "loanTerm", "monthlyRate",
                "flexiblePayBag", "personalInsurance", "signTime"}) {
            contract.put(key, app.get(key));
        }
        contract.put("monthlyPayment", plan.get(0).get("totalAmount"));
        contract.put("repayList", new CopyOnWriteArrayList<>(plan));
        contract.put("paidTerms", 0);
        contract.put("loanState", "PAYABLE");
        contract.put("payments", new CopyOnWriteArrayList<Map<String, Object>>());
        return contract;
    }

    static Map<String, Object> contractOf(User user, Map<String, Object> app) {
        for (Map<String, Object> contract : user.contracts) {
            if (!str(app.get("contractNo")).isEmpty() && app.get("contractNo").equals(contract.get("contractNo"))) {
                return contract;
            }
        }
        return null;
    }

    static Map<String, Object> contract(User user, String contractNo) {
        for (Map<String, Object> contract : user.contracts) {
            if (contractNo.equals(str(contract.get("contractNo")))) {
                return contract;
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "合同不存在");
    }

    // ---------------------------------------------------------------- contracts

    /**
     * A contract as it stands today: the unpaid terms past their day (overdue) and not yet due
     * (future), with their sums.
     */
    static final class Standing {
        final Map<String, Object> contract;
        final List<Map<String, Object>> rows;
        final List<String> dates;
        final int paid;
        final LocalDate today = LocalDate.now();
        final List<Integer> overdue = new ArrayList<>();
        final List<Integer> future = new ArrayList<>();
        /** The first unpaid term, -1 when all are repaid. */
        int next = -1;
        BigDecimal overdueTotal = BigDecimal.ZERO;
        BigDecimal overduePrincipal = BigDecimal.ZERO;
        BigDecimal futurePrincipal = BigDecimal.ZERO;

        @SuppressWarnings("unchecked")
        Standing(Map<String, Object> contract) {
            this.contract = contract;
            this.rows = (List<Map<String, Object>>) contract.get("repayList");
            this.dates = UserCenterHandlers.repayDates(contract);
            this.paid = UserCenterHandlers.paidTerms(contract);
            String now = today.format(DAY);
            for (int i = paid; i < rows.size(); i++) {
                if (next < 0) {
                    next = i;
                }
                if (dates.get(i).compareTo(now) < 0) {
                    overdue.add(i);
                    overdueTotal = overdueTotal.add(amount(i));
                    overduePrincipal = overduePrincipal.add(decimal(rows.get(i).get("principal")));
                } else {
                    future.add(i);
                    futurePrincipal = futurePrincipal.add(decimal(rows.get(i).get("principal")));
                }
            }
            contract.put("loanState", loanState());
        }

        /** PAYOFF (all repaid), OVERDUE3 (three terms or more overdue), OVERDUE, else PAYABLE. */
        String loanState() {
            return next < 0 ? "PAYOFF" : overdue.size() >= 3 ? "OVERDUE3" : overdue.isEmpty() ? "PAYABLE" : "OVERDUE";
        }

        BigDecimal lateFee(int i) {
            if (i < paid) {
                return decimal(rows.get(i).get("lateFeePaid"));
            }
            long days = ChronoUnit.DAYS.between(LocalDate.parse(dates.get(i), DAY), today);
            return days <= 0 ? BigDecimal.ZERO : decimal(rows.get(i).get("totalAmount"))
                    .multiply(LATE_FEE_DAILY).multiply(new BigDecimal(days)).setScale(2, RoundingMode.HALF_UP);
        }

        /** The term's amount with its late fee. */
        BigDecimal amount(int i) {
            return decimal(rows.get(i).get("totalAmount")).add(lateFee(i));
        }
    }

    /**
     * An early repayment of principal today: the overdue terms in full, then the rest of the
     * principal ahead of time with its fee (saved with the flexible repayment bag); the future
     * terms then share the principal left, their fees shrinking with it.
     */
    static final class Quote {
        BigDecimal early;
        BigDecimal handleFee;
        BigDecimal saveFee;
        BigDecimal total;
        final List<BigDecimal[]> newTerms = new ArrayList<>();

        Quote(Standing s, BigDecimal principal) {
            early = principal.subtract(s.overduePrincipal);
            if (early.signum() < 0 || early.compareTo(s.futurePrincipal) > 0) {
                throw new Refusal(BackendServer.STATE_FAILED, "还款本金须在" + ApplyHandlers.money(s.overduePrincipal)
                        + "~" + ApplyHandlers.money(s.overduePrincipal.add(s.futurePrincipal)) + "元之间");
            }
            BigDecimal fee = early.multiply(PREPAY_RATIO).setScale(2, RoundingMode.HALF_UP);
            boolean bag = UserCenterHandlers.hasPayBag(s.contract);
            handleFee = bag ? BigDecimal.ZERO : fee;
            saveFee = bag ? fee : BigDecimal.ZERO;
            total = s.overdueTotal.add(early).add(handleFee);
            BigDecimal left = s.futurePrincipal.subtract(early);
            int n = s.future.size();
            BigDecimal each = n == 0 ? BigDecimal.ZERO : left.divide(new BigDecimal(n), 2, RoundingMode.DOWN);
            for (int k = 0; k < n; k++) {
                BigDecimal principalK = k < n - 1 ? each : left.subtract(each.multiply(new BigDecimal(n - 1)));
                BigDecimal feeK = left.signum() == 0 ? BigDecimal.ZERO : decimal(s.rows.get(s.future.get(k)).get("interest"))
                        .multiply(left).divide(s.futurePrincipal, 2, RoundingMode.HALF_UP);
                newTerms.add(new BigDecimal[]{principalK, feeK});
            }
        }

        BigDecimal termAmount(int k) {
            return k < newTerms.size() ? newTerms.get(k)[0].add(newTerms.get(k)[1]) : BigDecimal.ZERO;
        }
    }

    static Answer contracts(Exchange ex) {
        User user = ex.requireUser();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> contract : user.contracts) {
            Standing s = new Standing(contract);
            String state = s.loanState();
            int shown = s.next >= 0 ? s.next : s.rows.size() - 1;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("contractNo", contract.get("contractNo"));
            item.put("loanState", state);
            item.put("monthlyPayment", ApplyHandlers.money(state.startsWith("OVERDUE") ? s.overdueTotal : s.amount(shown)));
            item.put("nextRepayDate", dashed(s.dates.get(shown)));
            item.put("currentTerm", shown + 1);
            item.put("loanTerm", s.rows.size());
            items.add(item);
        }
        return Answer.data(page(items, ex.param("pageNo"), ex.param("pageSize")));
    }

    /**
     * Due this month (overdue terms included) and overdue, over all the user's contracts.
     */
    static Answer amounts(User user) {
        BigDecimal current = BigDecimal.ZERO;
        BigDecimal overdue = BigDecimal.ZERO;
        String monthEnd = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).format(DAY);
        for (Map<String, Object> contract : user.contracts) {
            Standing s = new Standing(contract);
            overdue = overdue.add(s.overdueTotal);
            for (int i = s.paid; i < s.rows.size(); i++) {
                if (s.dates.get(i).compareTo(monthEnd) <= 0) {
                    current = current.add(s.amount(i));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currentRepayAmount", ApplyHandlers.money(current));
        data.put("overdueAmount", ApplyHandlers.money(overdue));
        return Answer.data(data);
    }

    /**
     * The repayment plan and the bounds of a repayment today: the least pays the overdue terms
     * (or, with none, MIN_PREPAY of principal early), the most settles the contract.
     */
    static Answer contractDetail(Map<String, Object> contract) throws IOException {
        Standing s = new Standing(contract);
        BigDecimal[] rates = rates(contract);
        List<Object> details = new ArrayList<>();
        Object settledFrom = contract.get("settledTerm");
        @SuppressWarnings("unchecked")
        Map<String, Object> settlement = (Map<String, Object>) contract.get("settlement");
        for (int i = 0; i < s.rows.size(); i++) {
            Map<String, Object> row = s.rows.get(i);
            BigDecimal fee = decimal(row.get("interest"));
            BigDecimal bagFee = share(fee, rates[1], rates[0]);
            BigDecimal insuranceFee = share(fee, rates[2], rates[0]);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("currentTerm", i + 1);
            d.put("loanTerm", s.rows.size());
            d.put("repayDate", dashed(s.dates.get(i)));
            d.put("loanState", i < s.paid ? "PAYOFF" : s.overdue.contains(i) ? "OVERDUE" : i == s.next ? "PAYABLE" : "UNEXPIRED");
            d.put("termAmount", ApplyHandlers.money(s.amount(i)));
            d.put("totalFee", ApplyHandlers.money(s.amount(i)));
            d.put("principalFee", ApplyHandlers.money(decimal(row.get("principal"))));
            d.put("serviceFee", ApplyHandlers.money(fee.subtract(bagFee).subtract(insuranceFee)));
            d.put("flexiblePayBagFee", ApplyHandlers.money(bagFee));
            d.put("arLifeInsuFee", ApplyHandlers.money(insuranceFee));
            d.put("handleFee", "0.00");
            d.put("managementFee", "0.00");
            d.put("interestFee", "0.00");
            d.put("lateFee", ApplyHandlers.money(s.lateFee(i)));
            if (settledFrom instanceof Integer && i >= (Integer) settledFrom && settlement != null) {
                d.put("type", "2");
                d.put("repayMessage", "已于" + settlement.get("date") + "提前结清");
                d.put("preHandleFee", settlement.get("handleFee"));
                d.put("totalPayAllLast", settlement.get("total"));
                d.put("contraBalPrin", settlement.get("principal"));
            } else {
                d.put("type", "");
            }
            details.add(d);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("repayState", s.loanState());
        data.put("details", details);
        data.put("preRepayRatio", PREPAY_RATIO.toPlainString());
        BigDecimal min = s.overduePrincipal.add(s.overdue.isEmpty() ? s.futurePrincipal.min(MIN_PREPAY) : BigDecimal.ZERO);
        BigDecimal max = s.overduePrincipal.add(s.futurePrincipal);
        Quote least = new Quote(s, min);
        Quote most = new Quote(s, max);
        data.put("minPrincipalFee", ApplyHandlers.money(min));
        data.put("maxPrincipalFee", ApplyHandlers.money(max));
        data.put("minHandleFee", ApplyHandlers.money(least.handleFee));
        data.put("maxHandleFee", ApplyHandlers.money(most.handleFee));
        data.put("minTotalFee", ApplyHandlers.money(least.total));
        data.put("maxTotalFee", ApplyHandlers.money(most.total));
        data.put("minRepayAmount", ApplyHandlers.money(least.total));
        data.put("maxRepayAmount", ApplyHandlers.money(most.total));
        data.put("flexiblePayBagSaveFee", ApplyHandlers.money(most.saveFee));
        return Answer.data(data);
    }

    /** part of whole in the ratio rate to total (0 when total is 0). */
    static BigDecimal share(BigDecimal whole, BigDecimal rate, BigDecimal total) {
        return total.signum() == 0 ? BigDecimal.ZERO : whole.multiply(rate).divide(total, 2, RoundingMode.HALF_UP);
    }

    static Answer calculate(Exchange ex) {
        Map<String, Object> contract = contract(ex.requireUser(), ex.required("contractNo"));
        Standing s = new Standing(contract);
        Quote q = new Quote(s, decimal(ex.required("principalFee")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("repayDate", s.future.isEmpty() ? "" : day(s.dates.get(s.future.get(0))));
        data.put("perFirstTermAmount", ApplyHandlers.money(q.termAmount(0)));
        data.put("perTermAmount", ApplyHandlers.money(q.termAmount(q.newTerms.size() > 1 ? 1 : 0)));
        data.put("totalFee", ApplyHandlers.money(q.total));
        data.put("handleFee", ApplyHandlers.money(q.handleFee));
        data.put("flexiblePayBagSaveFee", ApplyHandlers.money(q.saveFee));
        return Answer.data(data);
    }

    // ---------------------------------------------------------------- repayments

    /**
     * An SMS code to one of the user's card mobiles (or their own), for confirming a repayment.
     */
    static Answer smsCode(Exchange ex) {
        User user = ex.requireUser();
        String mobile = ex.required("mobile");
        boolean known = mobile.equals(user.mobile);
        for (Map<String, Object> card : user.bankCards) {
            known |= mobile.equals(card.get("bankCardMobile"));
        }
        if (!known) {
            throw new Refusal(BackendServer.STATE_FAILED, "手机号与银行卡预留手机号不符");
        }
        ex.server.state.newSmsCode(mobile);
        return Answer.ok();
    }

    /**
     * Repays from one of the user's cards, confirmed by the SMS code sent to the card's mobile.
     * "overdue" pays the overdue terms (repayAmount: their total); "part" repays principal early
     * (repayAmount) with no term overdue; "all" settles the contract (repayAmount: all the
     * principal left).
     */
    static Answer repay(Exchange ex, String mode) {
        User user = ex.requireUser();
        synchronized (user) {
            Map<String, Object> contract = contract(user, ex.required("contractNo"));
            Map<String, Object> card = card(user, ex.required("bankCardId"));
            String code = ex.required("verifyCode");
            Standing s = new Standing(contract);
            if (s.next < 0) {
                throw new Refusal(BackendServer.STATE_FAILED, "该合同已结清");
            }
            BigDecimal amount = decimal(ex.required("repayAmount"));
            Quote q;
            if ("overdue".equals(mode)) {
                if (s.overdue.isEmpty()) {
                    throw new Refusal(BackendServer.STATE_FAILED, "该合同没有逾期款项");
                }
                if (amount.compareTo(s.overdueTotal) != 0) {
                    throw new Refusal(BackendServer.STATE_FAILED, "逾期应还金额为" + ApplyHandlers.money(s.overdueTotal) + "元，请重新进入还款");
                }
                q = new Quote(s, s.overduePrincipal);
            } else if ("part".equals(mode)) {
                if (!s.overdue.isEmpty()) {
                    throw new Refusal(BackendServer.STATE_FAILED, "请先还清逾期款项");
                }
                if (amount.compareTo(s.futurePrincipal.min(MIN_PREPAY)) < 0) {
                    throw new Refusal(BackendServer.STATE_FAILED, "提前还款本金不能少于" + ApplyHandlers.money(MIN_PREPAY) + "元");
                }
                q = new Quote(s, amount);
            } else {
                BigDecimal all = s.overduePrincipal.add(s.futurePrincipal);
                if (amount.compareTo(all) != 0) {
                    throw new Refusal(BackendServer.STATE_FAILED, "结清本金应为" + ApplyHandlers.money(all) + "元，请重新进入还款");
                }
                q = new Quote(s, all);
            }
            if (!ex.server.state.takeSmsCode(str(card.get("bankCardMobile")), code)) {
                throw new Refusal(BackendServer.STATE_FAILED, "验证码错误，请重新输入");
            }
            String today = s.today.toString();
            for (int i : s.overdue) {
                s.rows.get(i).put("lateFeePaid", ApplyHandlers.money(s.lateFee(i)));
            }
            int paid = s.overdue.isEmpty() ? s.paid : s.overdue.get(s.overdue.size() - 1) + 1;
            if (q.early.compareTo(s.futurePrincipal) == 0 && !s.future.isEmpty() && q.early.signum() > 0) {
                Map<String, Object> settlement = new LinkedHashMap<>();
                settlement.put("principal", ApplyHandlers.money(q.early));
                settlement.put("handleFee", ApplyHandlers.money(q.handleFee));
                settlement.put("total", ApplyHandlers.money(q.early.add(q.handleFee)));
                settlement.put("date", today);
                contract.put("settlement", settlement);
                contract.put("settledTerm", s.future.get(0));
                paid = s.rows.size();
            } else if (q.early.signum() > 0) {
                for (int k = 0; k < s.future.size(); k++) {
                    Map<String, Object> row = s.rows.get(s.future.get(k));
                    row.put("principal", ApplyHandlers.money(q.newTerms.get(k)[0]));
                    row.put("interest", ApplyHandlers.money(q.newTerms.get(k)[1]));
                    row.put("totalAmount", ApplyHandlers.money(q.termAmount(k)));
                }
            }
            contract.put("paidTerms", paid);
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("time", new SimpleDateFormat(TIME).format(new Date()));
            payment.put("mode", mode);
            payment.put("amount", ApplyHandlers.money(q.total));
            payment.put("bankCardId", card.get("bankCardId"));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> payments = (List<Map<String, Object>>) contract
                    .computeIfAbsent("payments", k -> new CopyOnWriteArrayList<Map<String, Object>>());
            payments.add(payment);
            if (!"PAYOFF".equals(new Standing(contract).loanState())) {
                contract.put("monthlyPayment", s.rows.get(paid).get("totalAmount"));
            } else {
                for (Map<String, Object> app : user.applications) {
                    if (contract.get("contractNo").equals(app.get("contractNo"))) {
                        app.put("applyState", "S");
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("contrNbr", contract.get("contractNo"));
            data.put("amount", q.total.doubleValue());
            data.put("mobile", UserCenterHandlers.masked(str(card.get("bankCardMobile"))));
            return Answer.data(data);
        }
    }

    // ---------------------------------------------------------------- bank cards

    /** The user's cards, each given a "bankCardId" the first time it is listed. */
    static List<Map<String, Object>> cards(User user) {
        synchronized (user) {
            for (Map<String, Object> card : user.bankCards) {
                if (card.get("bankCardId") == null) {
                    card.put("bankCardId", String.valueOf(1001 + user.bankCards.indexOf(card)));
                }
            }
        }
        return user.bankCards;
    }

    static Map<String, Object> card(User user, String bankCardId) {
        for (Map<String, Object> card : cards(user)) {
            if (bankCardId.equals(card.get("bankCardId"))) {
                return card;
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "银行卡不存在");
    }

    /** A card in the shape of BankCardInfo.DataBean. */
    static Map<String, Object> cardInfo(User user, Map<String, Object> card) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("idNo", user.identityNo);
        info.put("bankCardId", card.get("bankCardId"));
        info.put("bankCardNo", card.get("bankCardNo"));
        info.put("bankCode", card.get("bankCode"));
        info.put("bankName", card.get("bankName"));
        info.put("bankCardType", UserCenterHandlers.DEBIT_CARD.equals(card.get("cardType")) ? "1" : "2");
        info.put("bankCardMobile", card.get("bankCardMobile"));
        info.put("bankState", "1");
        info.put("bankCardState", "1".equals(card.get("isDefault")) ? "1" : "0");
        return info;
    }

    static Answer bankCards(User user) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> card : cards(user)) {
            list.add(cardInfo(user, card));
        }
        return Answer.data(list);
    }

    static Answer defaultCard(User user) {
        List<Map<String, Object>> cards = cards(user);
        for (Map<String, Object> card : cards) {
            if ("1".equals(card.get("isDefault"))) {
                Map<String, Object> info = cardInfo(user, card);
                info.keySet().retainAll(Arrays.asList("bankCardId", "bankCardNo", "bankCardType", "bankName", "bankCardMobile", "bankCode"));
                info.put("id", cards.indexOf(card) + 1);
                return Answer.data(info);
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "您还没有绑定银行卡");
    }

    static Answer setDefaultCard(Exchange ex) {
        User user = ex.requireUser();
        Map<String, Object> chosen = card(user, ex.required("bankCardId"));
        synchronized (user) {
            for (Map<String, Object> card : user.bankCards) {
                card.put("isDefault", card == chosen ? "1" : "0");
            }
        }
        return Answer.ok();
    }

    /**
     * The issuing bank of a debit card of a supported bank, from the card number's prefix:
     * {bankCode, bankName}.
     */
    static String[] debitCardBank(String cardNo) throws IOException {
        JsonObject best = null;
        for (JsonElement element : HomeHandlers.serverData(CARD_BINS).getAsJsonArray("bins")) {
            JsonObject bin = element.getAsJsonObject();
            String prefix = bin.get("bin").getAsString();
            if (cardNo.startsWith(prefix) && (best == null || prefix.length() > best.get("bin").getAsString().length())) {
                best = bin;
            }
        }
        if (best == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "无法识别该银行卡，请核对卡号");
        }
        if (!UserCenterHandlers.DEBIT_CARD.equals(best.get("cardType").getAsString())) {
            throw new Refusal(BackendServer.STATE_FAILED, "请使用借记卡");
        }
        String bankCode = best.get("bankCode").getAsString();
        for (JsonElement bank : HomeHandlers.serverData(UserCenterHandlers.BANKS).getAsJsonArray("data")) {
            if (bankCode.equals(bank.getAsJsonObject().get("bankCode").getAsString())) {
                return new String[]{bankCode, bank.getAsJsonObject().get("bankName").getAsString()};
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "暂不支持该银行，请更换银行卡");
    }

    static Map<String, Object> cardRequest(Exchange ex) throws IOException {
        String cardNo = ex.required("bankCardNo").replace(" ", "");
        String mobile = ex.required("bankCardMobile");
        if (!cardNo.matches("\\d{12,19}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "银行卡号不正确");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "预留手机号格式不正确");
        }
        debitCardBank(cardNo);
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("bankCardNo", cardNo);
        request.put("bankCardMobile", mobile);
        return request;
    }

    static Answer cardCode(Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> request = cardRequest(ex);
        user.data.put(CARD_PENDING, request);
        ex.server.state.newSmsCode((String) request.get("bankCardMobile"));
        return Answer.data(request);
    }

    /**
     * Binds another debit card of the verified user (name and ID number must be theirs), with the
     * SMS code sent for that card and mobile.
     */
    static Answer bindCard(Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> request = cardRequest(ex);
        if (user.identityNo == null || !"1".equals(user.identityValidation)) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先完成身份认证");
        }
        if (!user.identityNo.equalsIgnoreCase(str(ex.param("identityNo")).trim()) || !str(user.name).equals(str(ex.param("realName")).trim())) {
            throw new Refusal(BackendServer.STATE_FAILED, "只能绑定本人名下的银行卡");
        }
        String cardNo = (String) request.get("bankCardNo");
        for (User other : ex.server.state.users.values()) {
            for (Map<String, Object> card : other.bankCards) {
                if (cardNo.equals(card.get("bankCardNo"))) {
                    throw new Refusal(UserCenterHandlers.STATE_CARD_BOUND, "该银行卡已绑定过");
                }
            }
        }
        if (!request.equals(user.data.get(CARD_PENDING))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先获取验证码");
        }
        if (!ex.server.state.takeSmsCode((String) request.get("bankCardMobile"), ex.required("verifyCode"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "验证码错误，请重新输入");
        }
        String[] bank = debitCardBank(cardNo);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankCardNo", cardNo);
        card.put("bankName", bank[1]);
        card.put("bankCode", bank[0]);
        card.put("cardType", UserCenterHandlers.DEBIT_CARD);
        card.put("bankCardMobile", request.get("bankCardMobile"));
        synchronized (user) {
            card.put("isDefault", user.bankCards.isEmpty() ? "1" : "0");
            user.bankCards.add(card);
            user.data.remove(CARD_PENDING);
        }
        cards(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bankCardId", card.get("bankCardId"));
        return Answer.data(data);
    }

    // ---------------------------------------------------------------- helpers

    static BigDecimal decimal(Object value) {
        try {
            return value == null || str(value).trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(value).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(BackendServer.STATE_FAILED, "金额格式不正确: " + value);
        }
    }

    /** A rate as a percentage with two decimals: 0.007 gives "0.70". */
    static String percent(BigDecimal rate) {
        return rate.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The day of month of a yyyyMMdd day, without a leading zero. */
    static String day(String yyyyMMdd) {
        return String.valueOf(Integer.parseInt(yyyyMMdd.substring(6)));
    }

    static String dashed(String yyyyMMdd) {
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6);
    }
}
