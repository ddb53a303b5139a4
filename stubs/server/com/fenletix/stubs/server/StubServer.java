// Stands in for the app's authentication server (enrollment, challenge-response, profiles,
// assignments, push registration), so the app can be run and tested without the real one. State
// lives in memory; certificates come from the server's own CA.
package com.fenletix.stubs.server;

import com.fenletix.commons.crypto.JWT;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.TOTPToken;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.KeyGenerator;
import com.fenletix.commons.util.Randomizer;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.enrollment.messages.BusyMessage;
import com.fenletix.onetouch.enrollment.messages.ChainedEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.DeviceRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.DoneMessage;
import com.fenletix.onetouch.enrollment.messages.ErrorMessage;
import com.fenletix.onetouch.enrollment.messages.MessageType;
import com.fenletix.onetouch.enrollment.messages.OATHEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiResultMessage;
import com.fenletix.onetouch.enrollment.messages.PushEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PushRegisterMessage;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentAttribute;
import com.fenletix.onetouch.pki.AssignmentConfirm;
import com.fenletix.onetouch.pki.AssignmentForm;
import com.fenletix.onetouch.pki.AssignmentFormControl;
import com.fenletix.onetouch.pki.AssignmentFormString;
import com.fenletix.onetouch.pki.AssignmentList;
import com.fenletix.onetouch.pki.AssignmentSignature;
import com.fenletix.onetouch.pki.messages.ConnectToAssignmentMessage;
import com.fenletix.onetouch.pki.messages.EnableQuickModeMessage;
import com.fenletix.onetouch.pki.messages.ProfileNotFoundMessage;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.util.TrueFalse;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Usage: StubServer PORT (0 = any free port). Prints an enrollment link for a default user.
 * Java callers: new StubServer(port), newEnrollment, newAssignment, getAssignment, getPushOutbox.
 */
public class StubServer {
    static final String CHALLENGE_HEADER = "X-PhxID-Challenge";
    static final long CHALLENGE_TTL_MS = 5 * 60 * 1000;
    static final int MAX_CHALLENGES = 16;
    static final String PENDING = "pending", CONFIRMED = "confirmed", REJECTED = "rejected";

    /** What a new enrollment link enrolls; also the JSON body of POST /admin/enrollments. */
    public static class EnrollmentRequest {
        public String username = "user";
        public String issuer = "Example";
        /** lock_required, lock_type, allow_quick_mode, allow_fingerprint_scanner, ... */
        public ProfileLock lock = new ProfileLock();
        public boolean push = false;
        /** "" for no OATH token, "hotp" or "totp". */
        public String oath = "";
        public long cert_validity_seconds = 365L * 24 * 3600;
        /** Serve one busy message in the chain before the device step. */
        public boolean busy = false;
        /** The profile's actions; null gives one "open" action to the JWT landing page. */
        public ArrayList<Action> actions;
    }

    /** A new assignment; also the JSON body of POST /admin/assignments. */
    public static class AssignmentRequest {
        /** Needed when no profile_id is given; the assignment then waits for a connect. */
        public String issuer;
        /** Assign it to this profile at once (and push it when the profile has push). */
        public String profile_id;
        public AssignmentForm form = new AssignmentForm();
        public AssignmentAttribute[] attributes = new AssignmentAttribute[0];
        public ArrayList<AssignmentSignature> signatures = new ArrayList<>();
        public Action completed = new Action();
        public String title = "Approval request";
        public String message = "Please confirm or reject";
        public String category = "category_confirm_reject";
    }

    public static class Enrollment {
        public String id, url, link, profile_id, push_id, oath_spec;
        public EnrollmentRequest request;
        public ArrayList<String> steps = new ArrayList<>();
        public int cursor;
        public boolean started;
        public DeviceRegisterMessage.Data device;
    }

    public static class ProfileRecord {
        public String id, issuer, username, enrollment_id, push_id;
        public String auth_public_key, sign_public_key, auth_certificate, sign_certificate;
        public boolean quick_mode;
        public ArrayList<Action> actions;
        private final LinkedHashMap<String, Long> challenges = new LinkedHashMap<>();
        private final ArrayDeque<Boolean> quickModeQueue = new ArrayDeque<>();
    }

    public static class PushRegistration {
        public String id, protocol, sender_id, token;
    }

    public static class AssignmentRecord {
        public String id, issuer, link, launch_mode, button_id, form_string, error;
        public Long ts;
        /** As served; status is pending, confirmed or rejected, assigned_to the profile id. */
        public Assignment assignment;
        /** Received values of text/password controls and of checked radio/check controls. */
        public LinkedHashMap<String, String> values = new LinkedHashMap<>();
        public LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    }

    public static class PushEntry {
        public String push_id, sender_id, token;
        public Map<String, String> data;
    }

    private record Reply(int status, String body, String type) {
    }

    private final JsonParser json = new JsonParser();
    private final HttpServer http;
    private final String base;
    private final KeyPair caKey;
    private final X500Name caName = new X500Name("CN=Stub Authentication CA, O=example.com");
    private final String caCertificate;
    private long serial = 1;
    private final Map<String, Enrollment> enrollments = new HashMap<>();
    private final Map<String, ProfileRecord> profiles = new LinkedHashMap<>();
    private final Map<String, PushRegistration> pushes = new HashMap<>();
    private final Map<String, AssignmentRecord> assignments = new LinkedHashMap<>();
    private final List<PushEntry> outbox = new ArrayList<>();
    private final Set<String> usedTokenIds = new HashSet<>();

    public StubServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKey = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        caCertificate = Base64.encode(new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, new Date(now - 300_000),
                new Date(now + 3650L * 86_400_000), caName, caKey.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub authentication server at " + server.getBaseUrl());
        System.out.println(server.newEnrollment(new EnrollmentRequest()).link);
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return base;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Base64 DER of the CA certificate that issues every profile certificate. */
    public String getCaCertificate() {
        return caCertificate;
    }

    // ---- Java side (tests) and admin endpoints

    public synchronized Enrollment newEnrollment(EnrollmentRequest request) {
        Enrollment e = new Enrollment();
        e.id = random();
        e.url = base + "/enroll/" + e.id;
        e.link = "phxidpush://fetch?url=" + URLCoder.encode(e.url);
        e.request = request;
        e.profile_id = random();
        e.push_id = request.push ? random() : null;
        if (request.busy) e.steps.add("busy");
        e.steps.add("device");
        if (request.push) e.steps.add("push");
        e.steps.add("pki");
        if (!request.oath.isEmpty()) e.steps.add("oath");
        e.steps.add("done");
        enrollments.put(e.id, e);
        return e;
    }

    public synchronized Enrollment getEnrollment(String id) {
        return enrollments.get(id);
    }

    public synchronized ProfileRecord getProfile(String id) {
        return profiles.get(id);
    }

    public synchronized List<ProfileRecord> getProfiles() {
        return new ArrayList<>(profiles.values());
    }

    /** The next poll of the profile answers with an enable-quick-mode message. */
    public synchronized void queueEnableQuickMode(String profileId, boolean enable) {
        profiles.get(profileId).quickModeQueue.add(enable);
    }

    public synchronized AssignmentRecord newAssignment(AssignmentRequest request) {
        ProfileRecord p = request.profile_id == null ? null : profiles.get(request.profile_id);
        if (request.profile_id != null && p == null) throw new IllegalArgumentException("Unknown profile " + request.profile_id);
        AssignmentRecord r = new AssignmentRecord();
        r.id = random();
        r.issuer = p != null ? p.issuer : Objects.requireNonNull(request.issuer, "issuer");
        r.link = "phxidpush://assignment?id=" + URLCoder.encode(r.id) + "&issuer=" + URLCoder.encode(r.issuer);
        // A copy through JSON: the request carries the assignment's form, attributes, signatures
        // and completed action under the same names.
        r.assignment = Assignment.parseJson(json.toJson(request).getBytes(UTF_8));
        r.assignment.id = r.id;
        r.assignment.status = PENDING;
        r.assignment.confirm_url = base + "/a/" + r.id + "/confirm";
        r.assignment.reject_url = base + "/a/" + r.id + "/reject";
        r.assignment.assigned_to = p == null ? null : p.id;
        assignments.put(r.id, r);
        PushRegistration push = p == null || p.push_id == null ? null : pushes.get(p.push_id);
        if (push != null) {
            PushEntry entry = new PushEntry();
            entry.push_id = push.id;
            entry.sender_id = push.sender_id;
            entry.token = push.token;
            entry.data = Map.of("title", request.title, "message", request.message, "url", r.link, "category", request.category);
            outbox.add(entry);
        }
        return r;
    }

    public synchronized AssignmentRecord getAssignment(String id) {
        return assignments.get(id);
    }

    public synchronized List<PushEntry> getPushOutbox() {
        return new ArrayList<>(outbox);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] path = ex.getRequestURI().getPath().substring(1).split("/");
            synchronized (this) {
                reply = route(ex, ex.getRequestMethod(), path, body);
            }
        } catch (Exception e) {
            reply = new Reply(400, String.valueOf(e), "text/plain");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status
                + (reply.status >= 400 && reply.body != null ? " " + reply.body : ""));
        try {
            byte[] out = reply.body == null ? new byte[0] : reply.body.getBytes(UTF_8);
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
            ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Exception e) {
            System.out.println("Response failed: " + e);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String method, String[] path, byte[] body) throws Exception {
        // The id sits in the second segment, under /admin in the third; it is matched as "*".
        int at = "admin".equals(path[0]) ? 2 : 1;
        String id = path.length > at ? path[at] : null;
        String step = path.length > at + 1 ? path[at + 1] : "";
        if (id != null) path[at] = "*";
        switch (method + " " + String.join("/", path)) {
            case "GET enroll/*": return enrollmentStart(id);
            case "GET enroll/*/chain": return enrollmentChain(id);
            case "PUT enroll/*/device": case "PUT enroll/*/push": case "PUT enroll/*/pki": return enrollmentPut(id, step, body);
            case "GET p/*": return poll(ex, id);
            case "PUT p/*": return profilePut(ex, id, body);
            case "DELETE p/*": return profileDelete(ex, id);
            case "GET p/*/actions": return actions(id);
            case "PUT a/*/confirm": case "PUT a/*/reject": return assignmentPut(ex, id, step, body);
            case "PUT push/*": case "DELETE push/*": return push(method, id, body);
            case "GET landing": return landing(ex.getRequestURI().getRawQuery());
            case "POST admin/enrollments": return json(newEnrollment(parse(body, EnrollmentRequest.class)));
            case "POST admin/assignments": return json(newAssignment(parse(body, AssignmentRequest.class)));
            case "GET admin/assignments/*":
                if (assignments.containsKey(id)) return json(getAssignment(id));
                break;
            case "GET admin/profiles": return json(getProfiles());
            case "POST admin/profiles/*/quick-mode":
                queueEnableQuickMode(id, Boolean.parseBoolean(String.valueOf(parse(body, Map.class).get("enable_quick_mode"))));
                return ok();
            case "GET admin/push-outbox": return json(getPushOutbox());
        }
        return new Reply(404, "Not found", "text/plain");
    }

    // ---- Enrollment

    private Reply enrollmentStart(String id) {
        Enrollment e = enrollments.get(id);
        if (e == null || e.started) return error("Unknown or used enrollment link");
        e.started = true;
        ChainedEnrollMessage m = new ChainedEnrollMessage();
        m.type = ChainedEnrollMessage.MESSAGE_TYPE;
        m.data.callback_url = e.url + "/chain";
        return json(m);
    }

    /** Serves the current step; steps with a PUT move on when their PUT arrives. */
    private Reply enrollmentChain(String id) {
        Enrollment e = enrollments.get(id);
        if (e == null || !e.started || e.cursor >= e.steps.size()) return error("Unknown or used enrollment link");
        EnrollmentRequest r = e.request;
        String callback = e.url + "/" + e.steps.get(e.cursor);
        switch (e.steps.get(e.cursor)) {
            case "busy": {
                e.cursor++;
                BusyMessage m = new BusyMessage();
                m.type = BusyMessage.MESSAGE_TYPE;
                m.data.wait_ms = "500";
                return json(m);
            }
            case "device": {
                DeviceEnrollMessage m = new DeviceEnrollMessage();
                m.type = DeviceEnrollMessage.MESSAGE_TYPE;
                m.data.callback_url = callback;
                return json(m);
            }
            case "push": {
                PushEnrollMessage m = new PushEnrollMessage();
                m.type = PushEnrollMessage.MESSAGE_TYPE;
                m.data.gcm_sender_id = "stub-sender";
                m.data.url = base + "/push/" + e.push_id;
                m.data.callback_url = callback;
                return json(m);
            }
            case "pki": {
                PKIMultiEnrollMessage m = new PKIMultiEnrollMessage();
                m.type = PKIMultiEnrollMessage.MESSAGE_TYPE;
                m.data.callback_url = callback;
                PKIMultiEnrollMessage.Data.Profile p = m.data.profile;
                p.id = e.profile_id;
                p.url = profileUrl(e.profile_id);
                p.actions_url = p.url + "/actions";
                p.username = r.username;
                p.issuer = r.issuer;
                p.issuer_exclusive = TrueFalse.FALSE;
                p.pki_auth.key_size = p.pki_sign.key_size = "2048";
                p.pki_auth.key_algorithm = p.pki_sign.key_algorithm = "RSA";
                p.lock = r.lock;
                return json(m);
            }
            case "oath": {
                e.cursor++;
                String secret = new KeyGenerator().nextKey(160);
                OATHToken token = "totp".equalsIgnoreCase(r.oath) ? new TOTPToken("1", secret, 0L, 30, 6) : new HOTPToken(secret, 0L, 6);
                e.oath_spec = token.toString();
                OATHEnrollMessage m = new OATHEnrollMessage();
                m.type = OATHEnrollMessage.MESSAGE_TYPE;
                OATHEnrollMessage.Data.Profile p = m.data.profile;
                p.id = random();
                p.issuer = r.issuer;
                p.username = r.username;
                p.parent_id = e.profile_id;
                p.oath.spec = e.oath_spec;
                p.lock = r.lock;
                return json(m);
            }
            default: {
                e.cursor++;
                DoneMessage m = new DoneMessage();
                m.type = "done";
                return json(m);
            }
        }
    }

    private Reply enrollmentPut(String id, String step, byte[] body) throws Exception {
        Enrollment e = enrollments.get(id);
        if (e == null || !e.started || e.cursor >= e.steps.size() || !step.equals(e.steps.get(e.cursor))) {
            return new Reply(409, "Not the current enrollment step", "text/plain");
        }
        if (step.equals("device")) {
            e.device = DeviceRegisterMessage.parseJson(body).data;
        } else if (step.equals("push")) {
            PushRegisterMessage m = parse(body, PushRegisterMessage.class);
            PushRegistration push = new PushRegistration();
            push.id = e.push_id;
            push.protocol = m.protocol;
            push.sender_id = m.id;
            push.token = m.token;
            pushes.put(push.id, push);
        } else {
            PKIMultiRegisterMessage m = PKIMultiRegisterMessage.parseJson(body);
            String challenge = profileUrl(e.profile_id);
            PKCS10CertificationRequest authCsr = checkKey(m.data_auth, challenge), signCsr = checkKey(m.data_sign, challenge);
            if (authCsr == null || signCsr == null) return new Reply(400, "Challenge, signature or CSR invalid", "text/plain");
            ProfileRecord p = new ProfileRecord();
            p.id = e.profile_id;
            p.issuer = e.request.issuer;
            p.username = e.request.username;
            p.enrollment_id = e.id;
            p.push_id = pushes.containsKey(e.push_id) ? e.push_id : null;
            p.auth_public_key = m.data_auth.public_key;
            p.sign_public_key = m.data_sign.public_key;
            p.auth_certificate = issue(authCsr, e.request.cert_validity_seconds);
            p.sign_certificate = issue(signCsr, e.request.cert_validity_seconds);
            p.actions = e.request.actions != null ? e.request.actions : defaultActions();
            profiles.put(p.id, p);
            PKIMultiResultMessage result = new PKIMultiResultMessage();
            result.type = PKIMultiResultMessage.MESSAGE_TYPE;
            result.data_auth.certificate = p.auth_certificate;
            result.data_sign.certificate = p.sign_certificate;
            e.cursor++;
            return json(result);
        }
        e.cursor++;
        return ok();
    }

    /** The CSR when the challenge, its signature and the CSR (own signature, same key) hold. */
    private PKCS10CertificationRequest checkKey(PKIMultiRegisterMessage.Data d, String challenge) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(d.csr.replaceAll("-----[A-Z ]+-----", "")));
        boolean ok = challenge.equals(d.challenge)
                && verify(RSAAlgorithm.SHA256WithRSA, d.public_key, challenge.getBytes(UTF_8), d.signature)
                && SubjectPublicKeyInfo.getInstance(RSA.createPublicKeyFromBase64(d.public_key).getEncoded()).equals(csr.getSubjectPublicKeyInfo())
                && csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()));
        return ok ? csr : null;
    }

    private String issue(PKCS10CertificationRequest csr, long validitySeconds) throws Exception {
        long now = System.currentTimeMillis();
        return Base64.encode(new X509v3CertificateBuilder(caName, BigInteger.valueOf(++serial), new Date(now - 300_000),
                new Date(now + validitySeconds * 1000), csr.getSubject(), csr.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded());
    }

    private ArrayList<Action> defaultActions() {
        Action action = new Action();
        action.type = Action.TYPE_OPEN;
        action.url = base + "/landing";
        action.title = "Account";
        action.text = "Open your account page";
        action.authentication = Action.AUTHENTICATION_JWT;
        return new ArrayList<>(List.of(action));
    }

    // ---- Profile calls (challenge-response)

    /** Checks the answer to a held challenge and always hands out a fresh one. */
    private boolean authenticate(HttpExchange ex, ProfileRecord p) {
        Headers h = ex.getRequestHeaders();
        String challenge = h.getFirst(CHALLENGE_HEADER), response = h.getFirst("X-PhxID-Response");
        long now = System.currentTimeMillis();
        p.challenges.values().removeIf(issued -> issued < now - CHALLENGE_TTL_MS);
        boolean ok = p.id.equals(h.getFirst("X-PhxID-Id")) && challenge != null && response != null
                && p.challenges.remove(challenge) != null
                && verify(RSAAlgorithm.SHA256WithRSA, p.auth_public_key, challenge.getBytes(UTF_8), response);
        String fresh = random();
        p.challenges.put(fresh, now);
        if (p.challenges.size() > MAX_CHALLENGES) p.challenges.remove(p.challenges.keySet().iterator().next());
        ex.getResponseHeaders().set(CHALLENGE_HEADER, fresh);
        return ok;
    }

    private Reply poll(HttpExchange ex, String id) {
        ProfileRecord p = profiles.get(id);
        if (p == null) return json(new ProfileNotFoundMessage());
        if (!authenticate(ex, p)) return new Reply(401, null, null);
        Boolean quickMode = p.quickModeQueue.poll();
        if (quickMode != null) {
            EnableQuickModeMessage m = new EnableQuickModeMessage();
            m.data.enable_quick_mode = quickMode ? TrueFalse.TRUE : TrueFalse.FALSE;
            return json(m);
        }
        AssignmentList list = new AssignmentList();
        for (AssignmentRecord r : assignments.values()) {
            if (p.id.equals(r.assignment.assigned_to) && PENDING.equals(r.assignment.status)) list.assignments.add(r.assignment);
        }
        return json(list);
    }

    private Reply profilePut(HttpExchange ex, String id, byte[] body) {
        ProfileRecord p = profiles.get(id);
        if (p == null) return new Reply(404, "Unknown profile", "text/plain");
        if (!authenticate(ex, p)) return new Reply(401, null, null);
        String type = MessageType.parseJson(body).type;
        if (ConnectToAssignmentMessage.MESSAGE_TYPE.equals(type)) {
            ConnectToAssignmentMessage m = ConnectToAssignmentMessage.parseJson(body);
            AssignmentRecord r = assignments.get(m.data.id);
            if (r == null || !PENDING.equals(r.assignment.status) || !r.issuer.equals(p.issuer)
                    || (r.assignment.assigned_to != null && !r.assignment.assigned_to.equals(p.id))) {
                return new Reply(404, "No pending assignment " + m.data.id + " for this profile", "text/plain");
            }
            r.assignment.assigned_to = p.id;
            r.launch_mode = String.valueOf(m.data.launch_mode);
            return ok();
        } else if (EnableQuickModeMessage.MESSAGE_TYPE.equals(type)) {
            p.quick_mode = EnableQuickModeMessage.parseJson(body).data.enable_quick_mode == TrueFalse.TRUE;
            return ok();
        }
        return new Reply(400, "Unsupported message type " + type, "text/plain");
    }

    private Reply profileDelete(HttpExchange ex, String id) {
        ProfileRecord p = profiles.get(id);
        if (p == null) return new Reply(404, "Unknown profile", "text/plain");
        if (!authenticate(ex, p)) return new Reply(401, null, null);
        profiles.remove(id);
        return ok();
    }

    private Reply actions(String id) {
        ProfileRecord p = profiles.get(id);
        if (p == null) return new Reply(404, "Unknown profile", "text/plain");
        Actions actions = new Actions();
        actions.actions = p.actions;
        return json(actions);
    }

    // ---- Assignments

    private Reply assignmentPut(HttpExchange ex, String id, String step, byte[] body) throws Exception {
        AssignmentRecord r = assignments.get(id);
        ProfileRecord p = r == null || r.assignment.assigned_to == null ? null : profiles.get(r.assignment.assigned_to);
        if (p == null) return new Reply(404, "Unknown or unassigned assignment", "text/plain");
        if (!authenticate(ex, p)) return new Reply(401, null, null);
        if (!PENDING.equals(r.assignment.status)) return new Reply(409, "Assignment is " + r.assignment.status, "text/plain");
        if (step.equals("reject")) {
            if (!id.equals(Assignment.parseJson(body).id)) return new Reply(400, "Wrong assignment id", "text/plain");
            r.assignment.status = REJECTED;
            return ok();
        }
        r.error = confirm(r, p, parse(body, AssignmentConfirm.class));
        if (r.error != null) return new Reply(400, r.error, "text/plain");
        r.assignment.status = CONFIRMED;
        return ok();
    }

    /** Null when every signature and the form string hold; else the reason. */
    private String confirm(AssignmentRecord r, ProfileRecord p, AssignmentConfirm confirm) throws Exception {
        String form = null;
        for (AssignmentSignature s : confirm.signatures) {
            byte[] content = "base64".equalsIgnoreCase(s.content_encoding) ? Base64.decode(s.data) : s.data.getBytes(UTF_8);
            if (!verify(RSAAlgorithm.parseString(s.algorithm), p.sign_public_key, content, s.signature)) return "Invalid signature " + s.id;
            if (Assignment.SIGNATURE_ID_FORM.equals(s.id)) form = s.data;
        }
        if (form == null) return "No form signature";
        for (AssignmentSignature own : r.assignment.signatures) {
            if (Assignment.SIGNATURE_ID_FORM.equals(own.id)) continue;
            if (confirm.signatures.stream().noneMatch(s -> Objects.equals(own.id, s.id) && Objects.equals(own.data, s.data))) {
                return "Signature " + own.id + " missing or altered";
            }
        }
        Map<String, String> sent = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            sent.put(URLCoder.decode(kv[0]), kv.length > 1 ? URLCoder.decode(kv[1]) : "");
        }
        if (!p.id.equals(sent.get("pid")) || !r.id.equals(sent.get("aid"))) return "Wrong pid or aid in the form";
        long ts = Long.parseLong(sent.get("ts"));
        // The server's own copy, filled with the values sent, must give the same form string.
        Assignment copy = Assignment.parseJson(r.assignment.toJson().getBytes(UTF_8));
        String button = null;
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (AssignmentFormControl c : copy.form.controls) {
            boolean present = sent.containsKey(c.id);
            if (AssignmentFormControl.TYPE_BUTTON.equals(c.type)) {
                if (present && AssignmentFormControl.ACTION_CONFIRM.equals(c.action)) button = c.id;
            } else if (AssignmentFormControl.TYPE_RADIO.equals(c.type) || AssignmentFormControl.TYPE_CHECK.equals(c.type)) {
                c.nojson_setChecked(present);
                if (present) values.put(c.id, c.value);
            } else if (AssignmentFormControl.TYPE_TEXT.equals(c.type) || AssignmentFormControl.TYPE_PASSWORD.equals(c.type)) {
                c.value = sent.get(c.id);
                values.put(c.id, c.value);
            }
        }
        if (button == null) return "No CONFIRM button in the form";
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        for (AssignmentAttribute a : copy.attributes) {
            a.value = sent.get(a.id);
            attributes.put(a.id, a.value);
        }
        if (!form.equals(new AssignmentFormString(copy, button, ts, p.id).toString())) return "Form string does not match the assignment";
        r.button_id = button;
        r.ts = ts;
        r.form_string = form;
        r.values = values;
        r.attributes = attributes;
        return null;
    }

    // ---- Push and landing page

    private Reply push(String method, String id, byte[] body) {
        PushRegistration push = pushes.get(id);
        if (push == null) return new Reply(404, "Unknown push profile", "text/plain");
        if (method.equals("DELETE")) {
            pushes.remove(id);
        } else {
            push.token = parse(body, PushRegisterMessage.class).token;
        }
        return ok();
    }

    /** Verifies the action's JWT: signed by the sign key of the profile named by iss/sub. */
    private Reply landing(String query) {
        String token = "";
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("access_token=")) token = URLCoder.decode(pair.substring("access_token=".length()));
        }
        JWT jwt = new JWT(token);
        String issuer = jwt.getPayload().getIssuer(), username = jwt.getPayload().getSubject();
        boolean signed = profiles.values().stream().anyMatch(p -> p.issuer.equals(issuer) && p.username.equals(username)
                && jwt.verify(new RSAKeyPair(null, p.sign_public_key)));
        if (!signed || jwt.getPayload().getExpireTime() < System.currentTimeMillis() / 1000
                || !usedTokenIds.add(jwt.getPayload().getJWTId())) {
            return new Reply(401, "Invalid access token", "text/plain");
        }
        return new Reply(200, "<html><body><p>Signed in as " + username + " (" + issuer + ")</p></body></html>", "text/html");
    }

    // ---- Helpers

    private String profileUrl(String profileId) {
        return base + "/p/" + profileId;
    }

    private static boolean verify(RSAAlgorithm algorithm, String publicKey, byte[] data, String signature) {
        try {
            return RSA.verify(algorithm, new RSAKeyPair(null, publicKey), data, Base64.decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static String random() {
        return Base64.encodeUrl(Randomizer.createRandomByteArray(16));
    }

    private <T> T parse(byte[] body, Class<T> type) {
        return json.parse(body.length == 0 ? "{}".getBytes(UTF_8) : body, type);
    }

    private Reply json(Object o) {
        return new Reply(200, json.toJson(o), "application/json");
    }

    private static Reply ok() {
        return new Reply(200, "{}", "application/json");
    }

    private Reply error(String text) {
        ErrorMessage m = new ErrorMessage();
        m.type = ErrorMessage.MESSAGE_TYPE;
        m.data.code = "enrollment_not_found";
        m.data.message = text;
        return json(m);
    }
}
