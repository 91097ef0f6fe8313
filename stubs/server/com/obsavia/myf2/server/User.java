// Backend stand-in (test scope): one registered user of the in-memory server.
package com.obsavia.myf2.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Plain public fields. Areas keep their per-user records (applications, contracts, bank cards,
 * ...) in {@link #data} under their own keys, or add fields here.
 */
public class User {
    public final String mobile;
    public volatile String password;

    /** Filled by identity authentication; null until then. */
    public volatile String name;
    public volatile String identityNo;

    /** "1" once done, "0" before (the app compares these strings). */
    public volatile String identityValidation = "0";
    public volatile String faceValidation = "0";

    public final Map<String, Object> data = new ConcurrentHashMap<>();

    /**
     * Loan applications, contracts and bank cards, shared by the apply, check and user-centre
     * areas. Each entry is a plain map keyed by the JSON field names the app's beans read
     * (loanApplySerialNo, applyState, contractNo, loanAmount, loanTerm, bankCardNo, bankName, ...),
     * so any area can read, change and answer with it. A contract's repayment days are
     * "repayDates" (a List of "yyyyMMdd", one per term) with "paidTerms" (an Integer, terms fully
     * repaid); the repayment-day change (UserCenterHandlers) moves the unpaid ones.
     */
    public final List<Map<String, Object>> applications = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> contracts = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> bankCards = new CopyOnWriteArrayList<>();

    public User(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }

    /**
     * This user's record under key, created by create on first use.
     */
    @SuppressWarnings("unchecked")
    public <T> T data(String key, Supplier<T> create) {
        return (T) data.computeIfAbsent(key, k -> create.get());
    }
}
