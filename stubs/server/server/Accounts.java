// Accounts of the replacement server: phone registration with a code sent by SMS, verification, API
// tokens (signed, with an expiry the app checks) and their renewal; each verified account gets its XMPP
// account. The SMS texted to each phone number is kept for the start's `sms` step (GET /sms?phone=). The accounts
// are kept in target/services/accounts, beside their XMPP accounts in Prosody's data, so a later start knows them.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Accounts {

    /** The sender name the app's SMS receiver listens for. */
    static final String SMS_SENDER = "Locato";
    static final long TOKEN_SECONDS = 3600;

    static final class Account {
        String id;
        String phone;
        String countryCode;
        String code;
        String uuid;
        String name;
        String xmppPassword;
        String refreshToken;
        boolean verified;
    }

    private final Prosody prosody;
    private final File saved;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, Account> byUsername = new HashMap<>();
    private final Map<String, Account> byUuid = new HashMap<>();
    private final Map<String, Map<String, Object>> lastSms = new HashMap<>();

    Accounts(Prosody prosody, File saved) throws IOException {
        this.prosody = prosody;
        this.saved = saved;
        random.nextBytes(secret);
        if (!saved.exists()) return;
        for (String line : Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(" ");
            Account account = new Account();
            account.id = fields[0];
            account.countryCode = fields[1];
            account.phone = fields[2];
            account.verified = !fields[3].equals("null");
            if (account.verified) {
                account.uuid = fields[3];
                account.xmppPassword = fields[4];
                byUuid.put(account.uuid, account);
            }
            byId.put(account.id, account);
            byUsername.put(account.countryCode + account.phone, account);
        }
    }

    /** Writes the accounts down, one a line: id, country code, phone, and uuid and XMPP password once verified. */
    private void save() throws IOException {
        StringBuilder lines = new StringBuilder();
        for (Account account : byId.values()) {
            lines.append(String.join(" ", account.id, account.countryCode, account.phone, String.valueOf(account.uuid),
                    String.valueOf(account.xmppPassword))).append('\n');
        }
        Files.write(saved.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("auth/register", this::registerPhone);
        endpoints.put("auth/requestcall", this::requestCall);
        endpoints.put("auth/verify", this::verify);
        endpoints.put("auth/renew", this::renew);
        endpoints.put("sms", this::sms);
    }

    private synchronized ReplacementServer.Reply registerPhone(ReplacementServer.Request request) throws IOException {
        String phone = request.param("phone");
        String countryCode = request.param("country_code");
        if (phone == null || phone.isEmpty() || countryCode == null || countryCode.isEmpty()) {
            return new ReplacementServer.Reply(422, ReplacementServer.error("phone and country_code are required"));
        }
        String username = countryCode + phone;
        Account account = byUsername.get(username);
        if (account == null) {
            account = new Account();
            account.id = String.valueOf(byId.size() + 1);
            account.phone = phone;
            account.countryCode = countryCode;
            byId.put(account.id, account);
            byUsername.put(username, account);
            save();
        }
        account.code = String.format("%06d", random.nextInt(1000000));
        text(username, account.code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", account.id);
        return ReplacementServer.Reply.ok(ReplacementServer.success(data));
    }

    /** A call that reads the code out is a second text of it here. */
    private synchronized ReplacementServer.Reply requestCall(ReplacementServer.Request request) {
        Account account = byId.get(request.param("id"));
        if (account == null || account.code == null) {
            return ReplacementServer.Reply.ok(ReplacementServer.error("unknown registration"));
        }
        text(account.countryCode + account.phone, account.code);
        return ReplacementServer.Reply.ok(ReplacementServer.success(null));
    }

    private synchronized ReplacementServer.Reply verify(ReplacementServer.Request request) throws Exception {
        Account account = byUsername.get(request.param("username"));
        String code = request.param("verification_code");
        if (account == null || account.code == null || !account.code.equals(code)) {
            return ReplacementServer.Reply.ok(ReplacementServer.error("wrong verification code"));
        }
        if (!account.verified) {
            account.uuid = UUID.randomUUID().toString();
            account.xmppPassword = token(18);
            prosody.register(account.uuid, account.xmppPassword);
            byUuid.put(account.uuid, account);
            account.verified = true;
            save();
        }
        account.refreshToken = token(24);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", account.id);
        data.put("uuid", account.uuid);
        data.put("api_token", apiToken(account));
        data.put("refresh_token", account.refreshToken);
        data.put("register_xmpp_password", account.xmppPassword);
        return ReplacementServer.Reply.ok(ReplacementServer.success(data));
    }

    /** The old token names the account and the refreshtoken header proves it; the new one comes back in Authorization. */
    private synchronized ReplacementServer.Reply renew(ReplacementServer.Request request) {
        Account account = accountOf(request.header("Authorization"), false);
        String refresh = request.header("refreshtoken");
        if (account == null || refresh == null || !refresh.equals(account.refreshToken)) {
            return new ReplacementServer.Reply(401, ReplacementServer.error("cannot renew"));
        }
        return ReplacementServer.Reply.ok(ReplacementServer.success(null)).header("Authorization", apiToken(account));
    }

    private synchronized ReplacementServer.Reply sms(ReplacementServer.Request request) {
        Map<String, Object> sms = lastSms.get(request.param("phone"));
        return sms == null ? new ReplacementServer.Reply(404, ReplacementServer.error("no sms")) : ReplacementServer.Reply.ok(sms);
    }

    /** The account whose valid token the request carries, or null (then the caller answers 401). */
    synchronized Account authorized(ReplacementServer.Request request) {
        return accountOf(request.header("Authorization"), true);
    }

    synchronized Account byId(String id) {
        Account account = byId.get(id);
        return account != null && account.verified ? account : null;
    }

    synchronized Account byUuid(String uuid) {
        return byUuid.get(uuid);
    }

    /** The verified account of a phone number given with or without its country code. */
    synchronized Account byPhone(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        for (Account account : byUuid.values()) {
            if (digits.equals(account.countryCode + account.phone) || digits.equals(account.phone)) return account;
        }
        return null;
    }

    private void text(String phone, String code) {
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("from", SMS_SENDER);
        sms.put("body", SMS_SENDER + " code: " + code);
        lastSms.put(phone, sms);
    }

    private String apiToken(Account account) {
        long exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"sub\":\"" + account.uuid + "\",\"exp\":" + exp + "}");
        return "Bearer " + header + "." + payload + "." + sign(header + "." + payload);
    }

    private Account accountOf(String authorization, boolean checkExpiry) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring(7).split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) return null;
        String payload = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        String uuid = payload.replaceAll(".*\"sub\":\"([^\"]*)\".*", "$1");
        long exp = Long.parseLong(payload.replaceAll(".*\"exp\":(\\d+).*", "$1"));
        if (checkExpiry && exp <= System.currentTimeMillis() / 1000) return null;
        return byUuid.get(uuid);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
