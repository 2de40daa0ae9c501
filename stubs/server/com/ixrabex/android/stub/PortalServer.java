/*
 * Stand-in for the portal server: a small working replacement that keeps users, applications,
 * orders, uploads, contact messages, appeal answers, information requests and GCM registrations in
 * memory and answers the endpoints the app calls from that state. Staff-side steps that the app
 * never calls (filing an application, asking for more information) are public methods.
 * Start: java -cp <classes> com.ixrabex.android.stub.PortalServer [port]   (default 8080)
 */
package com.ixrabex.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The portal on 127.0.0.1 with com.sun.net.httpserver; every answer comes from its state.
 */
public class PortalServer {

    public static final String GUEST_EMAIL = "guest";
    public static final String GUEST_TOKEN = "guest_token";
    /** Rupees before the 18% tax, by order type: the app's plan and appeal prices. */
    private static final Map<String, Integer> PRICES = map("RTI_BASE", 299, "RTI_PREMIUM", 499, "FA", 499, "SA", 999);
    private static final Map<String, String> PACKS = map("RTI_BASE", "RTI Base", "RTI_PREMIUM", "RTI Premium",
            "FA", "First Appeal", "SA", "Second Appeal");
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final Map<String, byte[]> images = map("yes", Wire.png(0x2E7D32), "no", Wire.png(0xC62828), "logo", Wire.png(0x1565C0));
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> applications = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> uploads = new ArrayList<>();
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> infoRequests = new ArrayList<>();
    private final List<Map<String, Object>> gcmRegistrations = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int nextApplication = 1001;
    private int nextOrder = 1;
    private int nextUser = 1;

    /** Payment metadata handed to checkout. */
    public String paymentKeyId = "rzp_test_portal_stand_in";
    public String merchantName = "IxraBex";
    public String themeColor = "#1565C0";

    /**
     * Binds 127.0.0.1:port (0 = a free port); the guest account holds the guest token.
     */
    public PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        user(GUEST_EMAIL).put("token", GUEST_TOKEN);
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Portal stand-in listening on " + server.getUrl());
    }

    public PortalServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The domain to save on the Settings screen. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- staff-side steps and state for tests ----

    /**
     * Takes an application with applyNewTest/'s form fields (apply_*, choose-template, email) and
     * returns its number.
     */
    public synchronized String apply(Map<String, ?> form) {
        String no = String.valueOf(nextApplication++);
        Map<String, Object> a = map("id", Integer.valueOf(no), "user_email", s(form, "email"),
                "fname", s(form, "apply_first_name"), "lname", s(form, "apply_last_name"), "email", s(form, "apply_email"),
                "phone", s(form, "apply_phone"), "address", s(form, "apply_address"), "pincode", s(form, "apply_pincode"),
                "region", s(form, "apply_region_category"), "title", s(form, "choose-template"),
                "description", s(form, "apply_complaint_description"), "title_modified", "", "description_modified", "",
                "created", date(0), "status", "Received", "currentState", "Pending", "payment", 0, "isFiled", false,
                "trackingNumber", "", "fileUploaded", false, "uploadFile", "", "paymentUrl", "", "ipoNumber", 0,
                "canView", true, "needsApproval", false, "needsInfo", false, "fa_paid", 0, "sa_paid", 0, "isSAFiled", 0);
        for (String key : new String[]{"registeredDate", "filedDate", "expectedDate", "govtDate", "fa_paid_date",
                "fa_filed_date", "fa_expectedDate", "sa_paid_date", "sa_filed_date"}) {
            a.put(key, "-");
        }
        applications.put(no, a);
        return no;
    }

    /**
     * Marks an application filed with its dates (dd/MM/yyyy); the reply is due on expectedDate.
     */
    public synchronized void fileApplication(String appNo, String registeredDate, String filedDate,
                                             String expectedDate, String trackingNo) {
        Map<String, Object> a = known(appNo);
        a.putAll(map("registeredDate", registeredDate, "filedDate", filedDate, "expectedDate", expectedDate,
                "govtDate", expectedDate, "trackingNumber", trackingNo, "isFiled", true, "status", "Filed"));
    }

    /**
     * Sets one field of an application's record (a key of mobile/information's reply), e.g.
     * fa_filed_date, isSAFiled, currentState "Refunded", or fa_paid past the payment gate.
     */
    public synchronized void update(String appNo, String key, Object value) {
        known(appNo).put(key, value);
    }

    /**
     * Asks the applicant (email) a question about an application; it stays open until answered.
     */
    public synchronized Map<String, Object> askForMoreInformation(String appNo, String email, String question) {
        known(appNo).put("needsInfo", true);
        Map<String, Object> request = map("app_no", appNo, "email", email, "question", question, "asked", date(0));
        infoRequests.add(request);
        return request;
    }

    /** A date days from today as dd/MM/yyyy, as the record holds dates. */
    public static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    public synchronized Map<String, Object> application(String appNo) {
        return applications.containsKey(appNo) ? new LinkedHashMap<>(applications.get(appNo)) : null;
    }

    public synchronized List<Map<String, Object>> applications() {
        return new ArrayList<>(applications.values());
    }

    public synchronized Map<String, Object> user(String email) {
        return users.computeIfAbsent(email, e -> map("email", e, "id", String.valueOf(nextUser++),
                "token", UUID.randomUUID().toString().replace("-", "")));
    }

    public synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Map<String, Object>> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<Map<String, Object>> contacts() {
        return new ArrayList<>(contacts);
    }

    /** Each with app_no, email, question, and once answered answer (and filename, bytes). */
    public synchronized List<Map<String, Object>> infoRequests() {
        return new ArrayList<>(infoRequests);
    }

    public synchronized List<Map<String, Object>> gcmRegistrations() {
        return new ArrayList<>(gcmRegistrations);
    }

    /** The path of every request so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = URI.create(ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/")).getPath();
        requests.add(path);
        Map<String, Object> q = new LinkedHashMap<>();
        Object[] reply;
        try {
            Wire.read(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestURI().getRawQuery(),
                    ex.getRequestBody().readAllBytes(), q);
            synchronized (this) {
                reply = answer(path.replaceAll("^/|/$", "").split("/"), q, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (RuntimeException e) {
            reply = text(500, e.toString());
        }
        byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
        ex.sendResponseHeaders((Integer) reply[0], body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply as {status code, content type, body}. */
    private Object[] answer(String[] p, Map<String, Object> q, String base) {
        String endpoint = p.length > 1 && p[0].matches("mobile|api|images") ? p[0] + "/" + p[1] : p[0];
        Map<String, Object> a = applications.get(p.length > 3 ? p[2] : s(q, q.containsKey("app_no") ? "app_no" : "id"));
        switch (endpoint) {
            case "mobile/save_user": {
                if (s(q, "email").isEmpty()) return json(400, map("status", 1, "message", "Email is required"));
                Map<String, Object> u = user(s(q, "email"));
                for (String key : new String[]{"first_name", "last_name", "deviceId", "deviceName", "gcm_id"}) {
                    if (q.containsKey(key)) u.put(key, q.get(key));
                }
                u.put("account_id", s(q, "id"));
                return json(200, map("status", 0, "token", u.get("token"), "user_id", u.get("id")));
            }
            case "applyNewTest":
                if (!signedIn(q)) return json(200, map("status", "1", "order_id", ""));
                return json(200, map("status", "0", "order_id", apply(q)));
            case "mobile/getPaymentMetaData":
                return json(200, map("key_id", paymentKeyId, "name", merchantName, "logoURL", base + "/images/logo.png",
                        "themeColor", themeColor));
            case "mobile/getOrderDetails": {
                Integer price = PRICES.get(s(q, "type"));
                if (a == null || price == null) return json(404, map("status", 1, "message", "No application or type"));
                String orderId = String.format("order_%08d", nextOrder++);
                String paisa = String.valueOf((price + Math.round(price * 18 / 100.0)) * 100);
                orders.put(orderId, map("order_id", orderId, "app_no", s(q, "id"), "type", s(q, "type"),
                        "final_amount_in_paisa", paisa, "currency", "INR", "pack_name", PACKS.get(s(q, "type")), "paid", false));
                return json(200, map("order_id", orderId, "currency", "INR", "final_amount_in_paisa", paisa,
                        "pack_name", PACKS.get(s(q, "type"))));
            }
            case "mobile/UpdateOrder": {
                Map<String, Object> order = orders.get(s(q, "razorpay_order_id"));
                if (order == null || s(q, "razorpay_payment_id").isEmpty()) {
                    return json(404, map("status", 1, "message", "No such order or payment"));
                }
                order.putAll(map("paid", true, "razorpay_payment_id", q.get("razorpay_payment_id"),
                        "razorpay_signature", s(q, "razorpay_signature"), "paid_date", date(0)));
                Map<String, Object> paid = applications.get(s(order, "app_no"));
                String type = s(order, "type");
                if (type.equals("FA") || type.equals("SA")) {
                    String prefix = type.toLowerCase();
                    paid.putAll(map(prefix + "_paid", 1, prefix + "_paid_date", date(0)));
                } else {
                    paid.putAll(map("payment", 1, "currentState", "Paid", "plan", type));
                }
                return json(200, map("status", 0, "message", "Payment recorded"));
            }
            case "mobile/information":
                if (p.length < 4 || !owns(a, p[3])) return json(200, map("status", 0));
                Map<String, Object> record = new LinkedHashMap<>(a);
                record.put("status_image", base + "/images/" + (Boolean.TRUE.equals(a.get("isFiled")) ? "yes" : "no") + ".png");
                return json(200, record);
            case "mobile/get_user_applications": {
                if (!signedIn(q)) return json(200, map("status", 1, "message", "Token mismatch", "result", new ArrayList<>()));
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> app : applications.values()) {
                    if (!owns(app, s(q, "email"))) continue;
                    items.add(map("NUMBER", s(app, "id"), "FIRST_NAME", app.get("fname"), "LAST_NAME", app.get("lname"),
                            "EMAIL", app.get("email"), "MDATE", app.get("created"), "PAID", app.get("payment"),
                            "STATUS", app.get("status")));
                }
                int from = Math.min(items.size(), (Math.max(1, Integer.parseInt("0" + s(q, "page").replaceAll("\\D", ""))) - 1) * PAGE_SIZE);
                return json(200, map("status", 0, "message", "", "result",
                        items.subList(from, Math.min(items.size(), from + PAGE_SIZE))));
            }
            case "mobile/updateFields":
                if (a == null) return json(404, map("status", 1, "message", "No application"));
                a.putAll(map("fname", s(q, "first_name"), "lname", s(q, "last_name"), "email", s(q, "email"),
                        "phone", s(q, "phone"), "address", s(q, "address")));
                return json(200, map("status", 0, "message", "Updated"));
            case "api/updateRTI":
                if (a == null) return json(404, map("status", 1, "message", "No application"));
                if (Integer.valueOf(1).equals(a.get("payment"))) return json(403, map("status", 1, "message", "Paid already"));
                a.put("description_modified", s(q, "desc"));
                return json(200, map("status", 0, "message", "Updated"));
            case "appealstatus":
            case "appealReason":
                if (a == null) return json(404, map("status", 1, "message", "No application"));
                a.put(endpoint, s(q, endpoint.equals("appealstatus") ? "status" : "appealReason"));
                return json(200, map("status", 0, "message", "Saved"));
            case "mobile/upload":
                if (a == null) return text(404, "No application " + s(q, "app_no"));
                q.put("date", date(0));
                uploads.add(q);
                a.putAll(map("fileUploaded", true, "uploadFile", s(q, "filename")));
                return text(200, "Success: " + s(q, "filename") + " stored for application " + s(q, "app_no"));
            case "mobile/moreinfoneededlist": {
                if (!signedIn(q)) return json(200, map("status", 1, "message", "Token mismatch"));
                List<Map<String, Object>> open = new ArrayList<>();
                for (Map<String, Object> r : infoRequests) {
                    if (!r.containsKey("answer") && s(r, "email").equalsIgnoreCase(s(q, "email"))) {
                        open.add(map("app_id", r.get("app_no"), "message", r.get("question")));
                    }
                }
                return json(200, open);
            }
            case "mobile/moreinfoneeded": {
                Map<String, Object> r = p.length < 4 ? null : openRequest(p[2]);
                if (r == null || !(s(r, "email").equalsIgnoreCase(p[3]) || owns(a, p[3]))) {
                    return json(200, map("status", 0, "message", "No request for more information"));
                }
                return json(200, map("status", 1, "name", a.get("fname") + " " + a.get("lname"), "info", r.get("question")));
            }
            case "moreinfoneeded": {
                Map<String, Object> r = openRequest(s(q, "id"));
                if (r == null) return text(404, "No request for more information on " + s(q, "id"));
                r.putAll(q);
                r.putAll(map("answer", s(q, "info"), "answered", date(0)));
                a.put("needsInfo", openRequest(s(q, "id")) != null);
                return text(200, "Success");
            }
            case "contact":
                if (s(q, "contact_message").isEmpty()) return json(400, map("status", 1, "message", "Message is required"));
                contacts.add(map("name", s(q, "contact_first_name"), "email", s(q, "contact_email"),
                        "message", s(q, "contact_message"), "date", date(0)));
                return json(200, map("status", 0, "message", "Thanks for contacting us"));
            case "mobile/save_user_gcm": {
                if (!signedIn(q)) return json(200, map("status", 1, "message", "Token mismatch"));
                Map<String, Object> reg = map("deviceId", s(q, "deviceId"), "gcm_id", s(q, "gcm_id"),
                        "deviceName", s(q, "deviceName"), "email", s(q, "email"), "date", date(0));
                gcmRegistrations.removeIf(r -> r.get("deviceId").equals(reg.get("deviceId")));
                gcmRegistrations.add(reg);
                return json(200, map("status", 0, "message", "Registered", "result", reg));
            }
            case "images/yes.png":
            case "images/no.png":
            case "images/logo.png":
                return new Object[]{200, "image/png", images.get(p[1].replace(".png", ""))};
            default:
                return text(404, "Not found: " + String.join("/", p));
        }
    }

    private boolean signedIn(Map<String, ?> q) {
        Map<String, Object> u = users.get(s(q, "email"));
        return u != null && u.get("token").equals(s(q, "token"));
    }

    /** The applicant's or the account's email. */
    private static boolean owns(Map<String, Object> app, String email) {
        return app != null && (s(app, "email").equalsIgnoreCase(email) || s(app, "user_email").equalsIgnoreCase(email));
    }

    private Map<String, Object> openRequest(String appNo) {
        for (Map<String, Object> r : infoRequests) {
            if (r.get("app_no").equals(appNo) && !r.containsKey("answer")) return r;
        }
        return null;
    }

    private Map<String, Object> known(String appNo) {
        if (!applications.containsKey(appNo)) throw new IllegalArgumentException("No application " + appNo);
        return applications.get(appNo);
    }

    private static String s(Map<String, ?> m, String key) {
        return m.get(key) == null ? "" : m.get(key).toString();
    }

    private static Object[] json(int code, Object body) {
        return new Object[]{code, "application/json; charset=utf-8", Wire.json(body)};
    }

    private static Object[] text(int code, String body) {
        return new Object[]{code, "text/plain; charset=utf-8", body};
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        return m;
    }
}
