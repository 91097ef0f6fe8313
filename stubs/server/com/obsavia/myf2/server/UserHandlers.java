// Backend stand-in (test scope): the user basics, login (/oauth/token) and the logged-in user's
// details (/rest/user/info).
package com.obsavia.myf2.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserHandlers implements Handlers {

    @Override
    public void register(BackendServer server) {
        server.post("/oauth/token", ex -> token(server, ex));
        server.get("/rest/user/info", ex -> userInfo(ex.requireUser()));
    }

    /**
     * The password grant: the stored user's password must match; the answer carries a new
     * token.
     */
    static Answer token(BackendServer server, Exchange ex) {
        String grantType = ex.param("grant_type");
        if (!"password".equals(grantType)) {
            throw new Refusal(BackendServer.STATE_FAILED, "不支持的授权方式: " + grantType);
        }
        String username = ex.required("username");
        String password = ex.param("password");
        User user = server.state.user(username);
        if (user == null || password == null || !password.equals(user.password)) {
            throw new Refusal(BackendServer.STATE_FAILED, "用户名或密码错误");
        }
        return Answer.ok().with("token", server.state.issueToken(user));
    }

    static Answer userInfo(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", user.name);
        data.put("mobile", user.mobile);
        data.put("identityNo", user.identityNo);
        return Answer.data(data);
    }
}
