/*
 * Part of the stand-in vendor cloud (see README): the accounts and what hangs on them, in memory:
 * users by mobile number or email, passwords, verify codes (each code "sent" is kept and logged),
 * access tokens with their expiry, third-party logins, profiles, files, push messages and
 * feedback. It answers the account (uaa) calls and the user's profile, file, message and
 * feedback calls. Other parts of the cloud find the user of a token through byToken.
 *
 * A third-party certificate is the sign-in stand-ins' token "standin-<provider>-<account>", with
 * provider one of qq, wechat, weibo, twitter, facebook, google (the app's types 1 to 6).
 */
package cloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cloud.Api.Fail;

public class Accounts {

    /** How long an access token lasts. */
    public static final long TOKEN_LIFE_MS = 24 * 3600 * 1000L;

    /** The providers by the app's type number: their names in a profile and in a stand-in token. */
    static final String[] PROVIDERS = {"", "QQ", "WECHAT", "SINA", "TWITTER", "FACEBOOK", "GOOGLE"};
    static final String[] TOKEN_NAMES = {"", "qq", "wechat", "weibo", "twitter", "facebook", "google"};

    private static final SecureRandom random = new SecureRandom();

    public static final class Account {
        public final String uid;
        public String phone;
        public String email;
        public String password;
        public boolean emailVerified;
        /** lastName, age, gender, avatarUrl and whatever else the app sets. */
        public final Json profile = Json.obj();
        /** Provider (PROVIDERS) to the provider's account. */
        public final Map<String, String> third = new LinkedHashMap<>();
        public final List<Json> files = new ArrayList<>();
        /** Push messages, oldest first. */
        public final List<Json> messages = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }

        /** The name that others see: the last name, else the mobile number or email. */
        public String name() {
            String lastName = profile.str("lastName");
            return lastName != null ? lastName : phone != null ? phone : email;
        }
    }

    private final Map<String, Account> byUid = new LinkedHashMap<>();
    /** Access token to {uid, expiry}. */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** Account (mobile number or email) to the last verify code, or verification link, sent. */
    final Map<String, String> codes = new HashMap<>();
    /** Registration token (from a checked code) to its account. */
    private final Map<String, String> registerTokens = new HashMap<>();
    /** Bind token to {provider, account} of a third-party login that no user has yet. */
    private final Map<String, String[]> bindTokens = new HashMap<>();
    private final Map<String, byte[]> fileData = new HashMap<>();
    public final List<Json> feedback = new ArrayList<>();

    /** The account with this mobile number or email, or null. */
    public Account find(String account) {
        for (Account a : byUid.values()) {
            if (account != null && (account.equals(a.phone) || account.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    public Account byUid(String uid) {
        return byUid.get(uid);
    }

    /** The user of a token that has not expired, or null. */
    public Account byToken(String token) {
        Object[] t = tokens.get(token);
        return t == null || (Long) t[1] < System.currentTimeMillis() ? null : byUid.get((String) t[0]);
    }

    /** The user of the request's token; a missing or expired token fails with HTTP 401. */
    public Account me(Api.Req req) {
        Account a = byToken(req.token());
        if (a == null) {
            throw new Fail(401, 0, "token missing or expired");
        }
        return a;
    }

    public Account create(String account, String password, boolean verified) {
        if (find(account) != null) {
            throw Fail.of(Api.REGISTERED, "already registered: " + account);
        }
        Account a = add();
        if (account.contains("@")) {
            a.email = account;
            a.emailVerified = verified;
        } else {
            a.phone = account;
        }
        a.password = password;
        return a;
    }

    private Account add() {
        Account a = new Account(String.valueOf(1_000_000_001L + byUid.size()));
        byUid.put(a.uid, a);
        return a;
    }

    public void expireTokens(String uid) {
        for (Object[] t : tokens.values()) {
            if (t[0].equals(uid)) {
                t[1] = 0L;
            }
        }
    }

    static String randomId(String prefix, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder(prefix);
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** "Sends" a code or link token to a mobile number or email: keeps it and logs it. */
    private String send(String account, String what, String code) {
        codes.put(account, code);
        Cloud.log("sent " + what + " to " + account + ": " + code);
        return code;
    }

    private Json session(Account a) {
        String token = randomId("tk-", 16);
        tokens.put(token, new Object[]{a.uid, System.currentTimeMillis() + TOKEN_LIFE_MS});
        return Json.obj("accessToken", token, "tokenType", "Bearer", "expiresIn", TOKEN_LIFE_MS / 1000, "uid", a.uid);
    }

    private void checkCode(String account, String code) {
        if (account.isEmpty() || code == null || !code.equals(codes.get(account))) {
            throw Fail.of(Api.WRONG_CODE, "wrong verify code for " + account);
        }
    }

    Object answer(Api.Req req) {
        Json body;
        switch (req.route()) {
            case "GET sms/getVerifyCode":
                return sendCode(req.q("phoneNumber"), req.q("type"));
            case "GET email/getVerifyCode":
                return sendCode(req.q("email"), req.q("type"));
            case "GET sms/checkVerifyCode":
                return checkCode(req.q("phoneNumber"), req);
            case "GET email/checkVerifyCode":
                return checkCode(req.q("email"), req);
            case "POST register":
                body = req.json();
                String account = body.str("email".equals(req.q("type")) ? "email" : "phoneNumber");
                if (account == null || !account.equals(registerTokens.get(body.str("token")))) {
                    throw Fail.of(Api.WRONG_REGISTER_TOKEN, "no registration token for " + account);
                }
                Account created = create(account, body.str("password"), true);
                registerTokens.remove(body.str("token"));
                return Json.obj("uid", created.uid);
            case "POST login":
                return login(req.json());
            case "GET resendVerifiedEmail":
                if (find(req.q("email")) == null) {
                    throw Fail.of(Api.NO_ACCOUNT, "no account " + req.q("email"));
                }
                send(req.q("email"), "verification mail", randomId("vm-", 8));
                return Json.obj();
            case "POST resetPassword":
                body = req.json();
                String name = body.str("email".equals(req.q("type")) ? "email" : "phoneNumber");
                Account reset = find(name);
                if (reset == null) {
                    throw Fail.of(Api.NO_ACCOUNT, "no account " + name);
                }
                checkCode(name, body.str("verifyCode"));
                codes.remove(name);
                reset.password = body.str("password");
                return Json.obj();
            case "POST changePassword":
                Account me = me(req);
                body = req.json();
                if (me.password == null || !me.password.equals(body.str("oldPassword"))) {
                    throw Fail.of(Api.WRONG_PASSWORD, "wrong old password");
                }
                me.password = body.str("newPassword");
                return Json.obj();
            case "POST accountUpgrade":
                return upgrade(me(req), "email".equals(req.q("type")), req.json());
            case "POST changePhoneNumber":
                return upgrade(me(req), false, req.json());
            case "POST changeEmail":
                return upgrade(me(req), true, req.json());
            case "POST accountUpgradeByEmail":
                return upgradeByEmail(me(req), req.json());
            case "POST MOAuth":
                return oauth(req.json());
            case "POST MOAuth/createUserAndBind":
                String[] third = takeBindToken(req.json());
                Account user = add();
                user.third.put(third[0], third[1]);
                user.profile.put("lastName", third[1]);
                return session(user);
            case "POST account/bind":
                return bind(me(req), takeBindToken(req.json()));
            case "POST account/release":
                me = me(req);
                String released = provider((int) req.json().num("type", 0));
                if (!me.third.containsKey(released)) {
                    throw Fail.of(Api.BAD_REQUEST, "no " + released + " login");
                }
                String bindToken = randomId("bt-", 12);
                bindTokens.put(bindToken, new String[]{released, me.third.remove(released)});
                return Json.obj("bindToken", bindToken);
            case "POST account/unbind":
                me(req).third.remove(provider((int) req.json().num("type", 0)));
                return Json.obj();
            case "GET user/profile":
                return profile(me(req));
            case "PUT user/profile":
                me = me(req);
                for (Map.Entry<String, Object> e : req.json().map().entrySet()) {
                    if (!e.getKey().matches("uid|phoneNumber|email|thirdAccount")) {
                        me.profile.put(e.getKey(), e.getValue());
                    }
                }
                return Json.obj();
            case "POST user/file":
                return upload(me(req), req);
            case "GET user/file":
                List<Json> files = new ArrayList<>();
                for (Json f : me(req).files) {
                    if (f.str("fileOriginName").contains(req.q("fileName"))) {
                        files.add(f);
                    }
                }
                return Api.page(files, req);
            case "GET api/v1/app/push/history":
                List<Json> messages = new ArrayList<>(me(req).messages);
                Collections.reverse(messages);
                return Api.page(messages, req);
            case "POST feedback":
                feedback.add(req.json().put("uid", me(req).uid));
                return Json.obj();
            default:
                if (req.method.equals("GET") && req.path.startsWith("files/")) {
                    byte[] data = fileData.get(req.path.substring(6));
                    if (data == null) {
                        throw new Fail(404, 0, "no such file");
                    }
                    return data;
                }
                return null;
        }
    }

    private Json sendCode(String account, String type) {
        boolean exists = find(account) != null;
        if (account.isEmpty() || !type.matches("register|resetPassword|accountUpgrade")) {
            throw Fail.of(Api.BAD_REQUEST, "no account or type");
        }
        if (exists && !type.equals("resetPassword")) {
            throw Fail.of(Api.REGISTERED, "already registered: " + account);
        }
        if (!exists && type.equals("resetPassword")) {
            throw Fail.of(Api.NO_ACCOUNT, "no account " + account);
        }
        send(account, type + " code", String.format("%06d", random.nextInt(1_000_000)));
        return Json.obj();
    }

    private Json checkCode(String account, Api.Req req) {
        checkCode(account, req.q("code"));
        String token = randomId("rt-", 8);
        registerTokens.put(token, account);
        return Json.obj("token", token, "expireTime", System.currentTimeMillis() + 600_000);
    }

    private Json login(Json body) {
        String name = body.str("username");
        Account a = find(name);
        if (a == null) {
            throw Fail.of(Api.NO_ACCOUNT, "no account " + name);
        }
        if (a.password == null || !a.password.equals(body.str("password"))) {
            throw Fail.of(Api.WRONG_PASSWORD, "wrong password for " + name);
        }
        if (name.equals(a.email) && !a.emailVerified) {
            throw Fail.of(Api.EMAIL_NOT_VERIFIED, "email not verified: " + name);
        }
        return session(a);
    }

    /**
     * Gives a user a (new) mobile number or email, checked by its code; accountUpgrade, for a
     * third-party-only user, also sets a password.
     */
    private Json upgrade(Account me, boolean byEmail, Json body) {
        String account = body.str(byEmail ? "email" : "phoneNumber");
        checkCode(account == null ? "" : account, body.str("verifyCode"));
        if (find(account) != null) {
            throw Fail.of(Api.REGISTERED, "already registered: " + account);
        }
        codes.remove(account);
        if (byEmail) {
            me.email = account;
            me.emailVerified = true;
        } else {
            me.phone = account;
        }
        if (body.str("password") != null) {
            me.password = body.str("password");
        }
        return Json.obj();
    }

    /** As upgrade, with an email that the link in a mail verifies later. */
    private Json upgradeByEmail(Account me, Json body) {
        String email = body.str("email");
        if (email == null || find(email) != null) {
            throw Fail.of(email == null ? Api.BAD_REQUEST : Api.REGISTERED, "can't use email " + email);
        }
        me.email = email;
        me.emailVerified = false;
        me.password = body.str("password");
        send(email, "verification mail", randomId("vm-", 8));
        return Json.obj();
    }

    private static String provider(int type) {
        if (type < 1 || type >= PROVIDERS.length) {
            throw Fail.of(Api.BAD_REQUEST, "no provider type " + type);
        }
        return PROVIDERS[type];
    }

    /** A linked user's session, or a bind token for a provider's account that no user has. */
    private Json oauth(Json body) {
        int type = (int) body.num("type", 0);
        String provider = provider(type);
        String certificate = body.str("certificate");
        String[] parts = certificate == null ? new String[0] : certificate.split("-", 3);
        if (parts.length != 3 || !parts[0].equals("standin") || !parts[1].equals(TOKEN_NAMES[type]) || parts[2].isEmpty()) {
            throw Fail.of(Api.WRONG_THIRD_TOKEN, "not a " + TOKEN_NAMES[type] + " token: " + certificate);
        }
        for (Account a : byUid.values()) {
            if (parts[2].equals(a.third.get(provider))) {
                return session(a);
            }
        }
        String bindToken = randomId("bt-", 12);
        bindTokens.put(bindToken, new String[]{provider, parts[2]});
        return Json.obj("bindToken", bindToken);
    }

    private String[] takeBindToken(Json body) {
        String[] third = bindTokens.remove(body.str("bindToken"));
        if (third == null) {
            throw Fail.of(Api.WRONG_THIRD_TOKEN, "no such bind token");
        }
        return third;
    }

    private Json bind(Account me, String[] third) {
        for (Account a : byUid.values()) {
            if (third[1].equals(a.third.get(third[0])) || a == me && a.third.containsKey(third[0])) {
                throw Fail.of(Api.THIRD_BOUND, third[0] + " account already bound");
            }
        }
        me.third.put(third[0], third[1]);
        return Json.obj();
    }

    Json profile(Account a) {
        Json p = Json.obj("uid", a.uid, "phoneNumber", a.phone, "email", a.email, "thirdAccount", new ArrayList<>(a.third.keySet()));
        p.map().putAll(a.profile.map());
        return p;
    }

    /** Keeps the multipart body's file and answers with its download URL. */
    private Json upload(Account me, Api.Req req) {
        String type = req.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw Fail.of(Api.BAD_REQUEST, "not multipart");
        }
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String origin = part.substring(name + 10, part.indexOf('"', name + 10));
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = randomId("f", 6) + "-" + origin.replaceAll("[^A-Za-z0-9._-]", "_");
            fileData.put(fileName, data);
            Json file = Json.obj("fileName", fileName, "fileOriginName", origin, "fileSize", data.length,
                    "fileCDNUrl", req.base + "files/" + fileName, "md5", md5(data), "uploadTime", System.currentTimeMillis());
            me.files.add(file);
            return file;
        }
        throw Fail.of(Api.BAD_REQUEST, "no file in the request");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
