/*
 * Stand-in for the school's web service that the app (com.garronex.app.idsystem) talks to, used by
 * the app's tests and its start command (in-process, on a free loopback port); `main` runs it alone.
 *
 * Protocol, as the app's callers use it:
 *  - each request is one POST to "/", form-urlencoded (UTF-8) or multipart/form-data (fields, plus
 *    a file part "image" when a picture is sent); Request_Id names the request; parameters the app
 *    did not set are absent;
 *  - the reply is text/plain: "success", then each part after "#pram#"; any other text is a
 *    message the app shows as it is;
 *  - lists are JSON arrays of objects with string values; amounts are whole numbers ("0" = none);
 *  - uploaded pictures are served back by GET /images/<name>, at http://<Host>/images/<name>.
 * All data lives in memory. The operator's side (approve a school, record marks, set the current
 * app version) is the public methods below, or POSTs with Request_Id=approve (SchoolName), marks
 * (Student_Id, Subject, Full_Marks, Obtained_Marks) or version (Version).
 */
package schoolservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

/**
 * Every POST to "/" runs dispatch while holding this object's lock, so each request gets the plain
 * maps and lists below to itself; the operator methods are synchronized on the same object, and
 * only the image map is read outside the lock.
 */
public final class SchoolService {

    // Settings of the service: the lists Login stores (854163).
    static final List<String> CLASSES = List.of("Select", "Nursery", "LKG", "UKG",
            "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X");
    /**
     * Like CLASSES, the list starts with "Select", which chosen() treats as no choice made.
     */
    static final List<String> SECTIONS = List.of("Select", "A", "B", "C");
    static final List<String> SESSIONS = List.of("2025-2026", "2026-2027");

    /**
     * ok() writes this before every part, so "success" is part zero of the split and the first
     * value is part one.
     */
    static final String SEP = "#pram#";
    static final String TEXT = "text/plain; charset=UTF-8";
    /**
     * Used both as a refusal from login and as the plain reply to Request_Id 854177, so an
     * unapproved school gets the same text either way.
     */
    static final String PENDING = "Your registration is pending approval. Please try again later.";
    /**
     * DAY is the key of the attendance map, so attendance is grouped by the service clock's
     * calendar day; STAMP dates payments and backups, and row() keeps its first ten characters,
     * the dd-MM-yyyy part.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    /** A reply other than success; its text is what the app shows. */
    static final class Refuse extends IllegalArgumentException {
        /**
         * Because Refuse is an IllegalArgumentException, exchange can catch it ahead of other
         * runtime errors and send its message with status 200; any other exception becomes a 500.
         */
        Refuse(String message) { super(message); }
    }

    static final class School {
        String id, name, mobile, password, affiliation = "", address, medium = "NA", logo = "";
        /**
         * Starts false, so a new school gets its details from login or 854177 only after
         * approve().
         */
        boolean approved;
    }

    static final class Student {
        String id, schoolId, name, father, gender, cls, sec, roll, admission, mobile, adhar, dob, address, photo = "";
        long fee, otherFee, transFee;                      // the first charges: tuition, other, transport
        final List<Charge> extra = new ArrayList<>();      // charges added later, oldest first
    }

    record Charge(String description, long amount) {}
    /**
     * The payment keeps its own copy of the student's name and roll, so lastTransactions can still
     * show it after that student is deleted.
     */
    record Payment(String schoolId, String studentId, String name, String roll, long amount, String date) {}
    /**
     * feeSetup keeps one entry per school, class, section and session, replacing an older one with
     * the same four values.
     */
    record FeeSetup(String schoolId, String cls, String sec, String session, String schoolNo, long tuition, long other) {}
    record Mark(String subject, int full, int obtained) {}
    /**
     * Only one upload is kept per request; multipart keeps the last non-empty file part.
     */
    record Upload(String filename, byte[] bytes) {}

    /**
     * Insertion order is registration order, and it is the order in which login, byMobile and
     * schoolNamed scan and pick their first match.
     */
    private final Map<String, School> schools = new LinkedHashMap<>();
    private final Map<String, Student> students = new LinkedHashMap<>();
    /**
     * Append-only and in time order: paid() sums it, row() takes the last matching date, and
     * lastTransactions walks it backwards to list the newest first; deleting a student leaves its
     * payments here.
     */
    private final List<Payment> payments = new ArrayList<>();
    /**
     * The order matters: classFee reads from the end to find the newest setup for a class.
     */
    private final List<FeeSetup> fees = new ArrayList<>();
    private final Map<String, Map<String, String>> attendance = new HashMap<>(); // day -> student id -> status
    /**
     * The inner key is the trimmed, lower-cased subject, so "Maths" and "maths" are one entry.
     */
    private final Map<String, Map<String, Mark>> marks = new HashMap<>();   // student id -> subject -> marks
    private final List<Map<String, String>> backups = new ArrayList<>();
    /**
     * A concurrent map because GET /images reads it outside the lock while save() writes it inside
     * dispatch.
     */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * Ids are these counters as text; they only ever rise, so an id freed by delete() is never
     * given out again.
     */
    private int nextSchool = 1, nextStudent = 1, nextImage = 1, version = 1;

    private HttpServer server;
    private ExecutorService pool;

    // ---- lifecycle and operator's side ----

    public static SchoolService start(int port) throws IOException {
        SchoolService s = new SchoolService();
        // Port 0 lets the system pick a free port, which url() then reports; a backlog of 0 means
        // the system default.
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The pool lets bodies be read and replies written in parallel, while dispatch itself
        // still runs one request at a time.
        s.pool = Executors.newFixedThreadPool(16);        // the app makes concurrent requests
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::exchange);
        s.server.start();
        return s;
    }

    /**
     * Reads the bound address, so after start(0) it gives the port the system actually chose.
     */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        // stop(0) closes the listener without waiting for exchanges in progress; shutdownNow then
        // interrupts the pool's threads.
        server.stop(0);
        pool.shutdownNow();
    }

    /** Approves the registered school of that name (names are unique here). */
    public synchronized void approve(String schoolName) {
        // The name is matched trimmed and without regard to case; approving an already approved
        // school just sets the flag again.
        School s = schoolNamed(schoolName);
        if (s == null) throw new Refuse("No school named " + schoolName + " is registered");
        s.approved = true;
    }

    /** Records (or replaces) one subject's marks for a student. */
    public synchronized void recordMarks(String studentId, String subject, int fullMarks, int obtainedMarks) {
        Student s = studentId == null ? null : students.get(studentId.trim());
        if (s == null) throw new Refuse("Student not found");
        if (subject == null || subject.isBlank()) throw new Refuse("Subject is missing");
        // For example full 50 with obtained 50 is kept, while obtained 51, obtained -1 or full 0
        // is refused.
        if (fullMarks <= 0 || obtainedMarks < 0 || obtainedMarks > fullMarks)
            throw new Refuse("Marks must be 0 to full marks, and full marks more than 0");
        // A later call for the same subject replaces the marks in place, and the subject text
        // shown becomes the one last sent.
        marks.computeIfAbsent(s.id, k -> new LinkedHashMap<>())
                .put(subject.trim().toLowerCase(Locale.ROOT), new Mark(subject.trim(), fullMarks, obtainedMarks));
    }

    /** The current app version; an app whose versionCode is lower is asked to update. */
    public synchronized void setVersion(int version) { this.version = version; }

    public static void main(String[] args) {
        try {
            // Prints the base URL, with port 8080 when no argument is given.
            System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
            // A thread waiting for itself to end never returns, so this holds main until it is
            // interrupted.
            Thread.currentThread().join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the interrupt is not lost when main returns.
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // Only the path is looked at; any query string is ignored.
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/images/")) {
                // The name is the text after "/images/", for example "img3.png" from GET
                // /images/img3.png.
                byte[] img = images.get(path.substring("/images/".length()));
                // A found picture is sent with a type guessed from its extension, or image/jpeg
                // when none is guessed.
                if (img == null) send(ex, 404, TEXT, "No such image".getBytes(UTF_8));
                else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "image/jpeg"), img);
                return;
            }
            // Anything other than a GET of an image or a POST to "/" is answered 404 with this
            // hint.
            if (!method.equals("POST") || !path.equals("/")) {
                send(ex, 404, TEXT, "POST requests to /".getBytes(UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            // The body is parsed before the lock is taken, so a slow upload does not hold up other
            // requests.
            Upload img = parse(ex, p);
            String host = ex.getRequestHeaders().getFirst("Host");
            // Without a Host header, picture URLs fall back to the loopback address and the bound
            // port.
            if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
            String reply;
            int code = 200;
            try {
                // Taking the lock here makes dispatch exclusive with the synchronized operator
                // methods, which dispatch also calls (the lock is reentrant).
                synchronized (this) { reply = dispatch(p, img, host); }
            } catch (Refuse r) {
                // A refusal still gets 200; the app tells success from a message only by the
                // "success" prefix.
                reply = r.getMessage();
            } catch (RuntimeException e) {
                // Any other runtime error gets 500 and the exception's toString in the body.
                code = 500;
                reply = "Service error: " + e;
            }
            send(ex, code, TEXT, reply.getBytes(UTF_8));
        } finally {
            // The exchange is closed even when sending the reply throws.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // With HttpExchange a length of 0 means a chunked body, so an empty reply is announced as
        // -1, meaning no body at all.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Fills p with the body's fields; returns the uploaded picture, if any. */
    private static Upload parse(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        // The boundary may be quoted: the backreference makes the closing quote match the opening
        // one, so boundary="xyz" and boundary=xyz both give xyz.
        Matcher b = Pattern.compile("(?i)boundary=(\"?)([^\";]+)\\1").matcher(type);
        // Multipart parsing is used only when the type starts with multipart/ and names a
        // boundary; any other body is decoded as a form.
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) return multipart(body, b.group(2).trim(), p);
        // URLDecoder turns + into a space and %XX into bytes; a pair without = gets an empty
        // value, and a repeated key keeps its last value.
        for (String pair : new String(body, UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
        }
        // Form requests never carry a picture.
        return null;
    }

    private static Upload multipart(byte[] body, String boundary, Map<String, String> p) {
        // dash finds the first delimiter at the start of the body; sep also takes in the CRLF
        // before each later delimiter, which ends a part's data, so that line break is not counted
        // as data.
        byte[] dash = ("--" + boundary).getBytes(ISO_8859_1), sep = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        Upload up = null;
        // For example "--b\r\nH\r\n\r\nDATA\r\n--b--": pos is 0, the headers run from just after
        // "--b" to the blank line, end is the index of "\r\n--b", and pos then moves to the
        // closing "--b--".
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int i = pos + dash.length;
            // "--" right after the boundary marks the closing delimiter, so parsing stops there.
            if (i + 1 < body.length && body[i] == '-' && body[i + 1] == '-') break;   // closing delimiter
            // A part's headers end at the first blank line, and its data starts right after it.
            int h = indexOf(body, blank, i);
            if (h < 0) break;
            int start = h + blank.length, end = indexOf(body, sep, start);
            if (end < 0) break;
            // The header text also holds the CRLF that ends the delimiter line; attr() does not
            // mind it.
            String headers = new String(body, i, h - i, UTF_8);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            byte[] data = Arrays.copyOfRange(body, start, end);
            // A part without a filename is a field; a part with a filename and some data is the
            // picture, and a later one replaces an earlier one; an empty file part is dropped.
            if (filename == null && name != null) p.put(name, new String(data, UTF_8));
            else if (filename != null && data.length > 0) up = new Upload(filename, data);   // the "image" part
            // Skipping the CRLF puts pos exactly on the "--boundary" of the next delimiter, which
            // the following indexOf finds at once.
            pos = end + 2;
        }
        return up;
    }

    private static String attr(String headers, String key) {
        // The key must follow the start, a ';' or whitespace, so looking for name= does not match
        // the tail of filename=.
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded picture and gives its URL on the address the request came to. */
    private String save(Upload up, String host) {
        String fn = up.filename().toLowerCase(Locale.ROOT);
        // An extension of one to five letters or digits after the last dot is kept, lower-cased:
        // "Photo.PNG" gives ".png", so "img4.png", and "photo" gives ".jpg".
        String name = "img" + (nextImage++) + (fn.matches(".*\\.[a-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
        images.put(name, up.bytes());
        // The URL uses the Host the request was sent to, so a client that reached the service by
        // some address gets a link on that same address.
        return "http://" + host + "/images/" + name;
    }

    // ---- requests ----

    private String dispatch(Map<String, String> p, Upload img, String host) {
        // Read through val(), so a blank Request_Id or the text "null" counts as missing.
        String id = val(p, "Request_Id");
        if (id == null) throw new Refuse("Request_Id is missing");
        return switch (id) {
            case "854163" -> ok(json(CLASSES), json(SECTIONS), json(SESSIONS));
            case "854151" -> register(p, img, host);
            // An approved school gets the same parts as login; otherwise PENDING is sent without
            // the "success" prefix.
            case "854177" -> school(p).approved ? schoolParts(school(p)) : PENDING;
            case "854152" -> login(p);
            case "854166" -> changePassword(p);
            // profile's parts are name, mobile, address, logo, a different order from schoolParts'
            // name, mobile, logo, id, address.
            case "854161" -> profile(byMobile(val(p, "Mobile")));
            case "854162" -> updateProfile(p, img, host);
            case "854159" -> account(p);
            case "854168" -> ok(json(feeList(school(p))));
            case "854178" -> checkVersion(p);
            case "854154B" -> ok(json(ofSchool(school(p)).stream().map(s -> s.name).toList()));
            // These three ids give the same reply: a row for every student of the school.
            case "854153", "854169", "854189R" -> ok(json(rows(school(p), s -> true)));
            case "854154" -> {
                // A case-insensitive substring match; a missing or blank Search matches every
                // student.
                String q = text(p, "Search").toLowerCase(Locale.ROOT);
                yield ok(json(rows(school(p), s -> s.name.toLowerCase(Locale.ROOT).contains(q))));
            }
            case "854155" -> sort(p);
            case "854170" -> ok(json(List.of(row(student(p)))));
            case "854171", "854182" -> updateStudent(p, img, host);
            case "854174" -> delete(student(p));
            case "854183" -> backup(student(p));
            case "854176" -> feeSetup(p);
            case "854167" -> classFee(p);
            case "854157" -> createStudent(p, img, host);
            case "854175" -> additionalCharge(p);
            case "854180" -> {
                Student s = student(p);
                long amount = positive(val(p, "Amount"));
                // A charge for one student; the reply is that student's dues after it.
                s.extra.add(new Charge(need(p, "ChargeType", "Please Specify Type Of Charge"), amount));
                yield ok(dues(s));
            }
            case "854156" -> duesReport(p);
            case "854173" -> {
                Student s = student(p);
                // Every payment of the student in time order, then the total paid.
                yield ok(json(payments.stream().filter(t -> t.studentId().equals(s.id))
                        .map(t -> map("amount", "" + t.amount(), "date", t.date())).toList()), paid(s));
            }
            case "854181", "854188" -> ok(dues(student(p)));
            case "854158" -> {
                Student s = student(p);
                // before is measured before the payment is added: with dues of 1500 and a payment
                // of 500 the reply is success#pram#1000#pram#1500; paying more than is due leaves
                // dues 0 and the rest as advance.
                long amount = positive(val(p, "Amount")), before = dues(s);
                payments.add(new Payment(s.schoolId, s.id, s.name, s.roll, amount, LocalDateTime.now().format(STAMP)));
                yield ok(dues(s), before);
            }
            case "854179" -> lastTransactions(p);
            case "854164" -> classForAttendance(p);
            case "854165" -> saveAttendance(p);
            case "854172" -> countAttendance(p);
            case "854186" -> progress(p);
            case "approve" -> {
                // approve refuses an unknown name, so the lookup that follows always finds the
                // school.
                approve(need(p, "SchoolName", "SchoolName is missing"));
                yield ok(schoolNamed(val(p, "SchoolName")).id);
            }
            case "marks" -> {
                // money() rounds decimals and refuses negatives before the values are cast to int.
                recordMarks(need(p, "Student_Id", "Student_Id is missing"), need(p, "Subject", "Subject is missing"),
                        (int) money(val(p, "Full_Marks"), "Full_Marks"), (int) money(val(p, "Obtained_Marks"), "Obtained_Marks"));
                yield ok();
            }
            case "version" -> {
                setVersion((int) money(need(p, "Version", "Version is missing"), "Version"));
                yield ok(version);
            }
            // An unknown id is a plain message with status 200, like any refusal.
            default -> "Unknown Request_Id: " + id;
        };
    }

    private String register(Map<String, String> p, Upload img, String host) {
        School s = new School();
        s.name = need(p, "Name", "Please Enter Your School Name");
        s.mobile = need(p, "Mobile", "Please Enter Your Mobile No");
        s.password = need(p, "Password", "Please Enter Your Password");
        s.address = need(p, "Address", "Please Enter Your Address");
        // Affiliation is optional and becomes "" when absent.
        s.affiliation = text(p, "AfflicationNo");
        // The checks run before the logo is saved and the id is given, so a refused registration
        // uses neither an image number nor a school id.
        for (School o : schools.values()) {
            // Mobile numbers must match exactly to clash; names clash without regard to case.
            if (o.mobile.equals(s.mobile)) throw new Refuse("This Mobile No is already registered");
            if (o.name.equalsIgnoreCase(s.name)) throw new Refuse("A school named " + s.name + " is already registered");
        }
        if (img != null) s.logo = save(img, host);
        s.id = String.valueOf(nextSchool++);
        schools.put(s.id, s);
        // The reply has the same parts as a login, although the new school is not yet approved.
        return schoolParts(s);
    }

    private String login(Map<String, String> p) {
        String mobile = val(p, "Mobile"), password = val(p, "Password");
        for (School s : schools.values()) {
            // Register keeps mobile numbers unique, so at most one school can match; the password
            // is compared as plain text.
            if (s.mobile.equals(mobile) && s.password.equals(password)) {
                // A right password for an unapproved school gets PENDING rather than the
                // invalid-login message.
                if (!s.approved) throw new Refuse(PENDING);
                return schoolParts(s);
            }
        }
        throw new Refuse("Invalid Mobile No or Password");
    }

    private String changePassword(Map<String, String> p) {
        School s = byMobile(val(p, "Mobile"));
        // OldPassword is trimmed by val(); a missing one never equals a stored password, so it is
        // refused too.
        if (!s.password.equals(val(p, "OldPassword"))) throw new Refuse("Old Password is not correct");
        s.password = need(p, "NewPassword", "Please Enter Your NewPassword");
        return ok();
    }

    private String updateProfile(Map<String, String> p, Upload img, String host) {
        School s = byMobile(val(p, "Mobile"));
        String name = need(p, "SchoolNm", "Please Enter School Name"), address = need(p, "Schaddress", "Please Enter School Address");
        // The school itself is skipped, so keeping its own name passes the check.
        for (School o : schools.values())
            if (o != s && o.name.equalsIgnoreCase(name)) throw new Refuse("A school named " + name + " is already registered");
        s.name = name;
        s.address = address;
        set(p, "Afflnno", v -> s.affiliation = v);
        set(p, "Medium", v -> s.medium = v);
        if (img != null) s.logo = save(img, host);
        // The reply is the logo URL, or "null" through ok() when the school has no logo.
        return ok(s.logo);
    }

    private String account(Map<String, String> p) {
        List<Student> list = ofSchool(school(p));
        // Parts are the number of students, the sum of their advances and the sum of their dues;
        // for example two students with dues 300 and 0 and one advance of 50 give 2, 50, 300.
        return ok(list.size(), list.stream().mapToLong(this::advance).sum(), list.stream().mapToLong(this::dues).sum());
    }

    private String checkVersion(Map<String, String> p) {
        String v = text(p, "Version");
        // At most nine digits, so parseInt cannot overflow; with version 3, "2" or "abc" is
        // refused and "3" or "4" is accepted.
        if (!v.matches("\\d{1,9}") || Integer.parseInt(v) < version)
            throw new Refuse("A new version of the app is available. Please update it to continue.");
        return ok(version);
    }

    private String sort(Map<String, String> p) {
        String by = text(p, "Sort");
        Comparator<Student> byName = Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT));
        Comparator<Student> order = switch (by) {
            case "Name" -> byName;
            // Highest dues first, then name for equal dues.
            case "Amount" -> Comparator.comparingLong((Student s) -> dues(s)).reversed().thenComparing(byName);
            // Class by its place in CLASSES, then section, then roll, then name.
            case "ClassWise" -> Comparator.comparingInt((Student s) -> classRank(s.cls))
                    .thenComparing(s -> s.sec).thenComparing((a, b) -> compareRoll(a.roll, b.roll)).thenComparing(byName);
            default -> throw new Refuse("Unknown sort: " + by);
        };
        List<Student> list = ofSchool(school(p));
        // ofSchool returns a fresh list, so sorting it leaves the students map untouched.
        list.sort(order);
        return ok(json(list.stream().map(this::row).toList()));
    }

    private String updateStudent(Map<String, String> p, Upload img, String host) {
        Student s = student(p);
        String name = p.get("Name");
        // Only fields that were sent change: a blank Name is refused, blank fee fields become 0
        // through money(), and a class or section still at "Select" keeps the old value.
        if (name != null && name.isBlank()) throw new Refuse("Please Enter Name");
        set(p, "Fees", v -> s.fee = money(v, "Fees"));
        set(p, "Transfee", v -> s.transFee = money(v, "Transport Fee"));
        set(p, "Name", v -> s.name = v);
        set(p, "Fathernm", v -> s.father = v);
        set(p, "roll", v -> s.roll = v);
        set(p, "Mobile", v -> s.mobile = v);
        set(p, "Aadhar", v -> s.adhar = v);
        set(p, "Dob", v -> s.dob = v);
        set(p, "Address", v -> s.address = v);
        set(p, "classnm", v -> s.cls = chosen(v) ? v : s.cls);   // the spinners may still say "Select"
        set(p, "sec", v -> s.sec = chosen(v) ? v : s.sec);
        if (img != null) s.photo = save(img, host);
        return ok(s.id);
    }

    private String delete(Student s) {
        // Only the student and its marks go; payments, attendance and backups stay.
        students.remove(s.id);
        marks.remove(s.id);
        return ok(s.id);
    }

    /** Keeps a copy of the student's record as it is now. */
    private String backup(Student s) {
        // The copy is the row as it is now, including the dues and advance computed at this
        // moment.
        Map<String, String> copy = new LinkedHashMap<>(row(s));
        copy.put("backup_date", LocalDateTime.now().format(STAMP));
        backups.add(copy);
        return ok(s.id);
    }

    private String feeSetup(Map<String, String> p) {
        School sc = school(p);
        // Section and session are not checked, so blank ones just form their own key in the fee
        // list.
        String cls = text(p, "Classnm"), sec = text(p, "sect"), session = text(p, "Session");
        if (!chosen(cls)) throw new Refuse("Please Select Class");
        // Tuition is required, other fee is optional and 0 when absent.
        long tuition = money(need(p, "Tutionfee", "Please Enter Tution Fee."), "Tution Fee");
        long other = money(val(p, "Otherfee"), "Other Fee");
        // Removing first and then appending keeps one entry per key and puts the newest at the
        // end, where classFee looks first.
        fees.removeIf(f -> f.schoolId().equals(sc.id) && f.cls().equals(cls) && f.sec().equals(sec) && f.session().equals(session));
        fees.add(new FeeSetup(sc.id, cls, sec, session, text(p, "SchoolNo"), tuition, other));
        return ok(tuition, other);
    }

    /** The fee most recently set up for the class (any section or session). */
    private String classFee(Map<String, String> p) {
        School sc = school(p);
        String cls = need(p, "classNm", "Please Select Class Name");
        // Walks from the end, so the newest matching setup wins whatever its section or session.
        for (int i = fees.size() - 1; i >= 0; i--) {
            FeeSetup f = fees.get(i);
            if (f.schoolId().equals(sc.id) && f.cls().equals(cls)) return ok(f.tuition(), f.other());
        }
        throw new Refuse("No fee is set up for class " + cls);
    }

    private List<Map<String, String>> feeList(School sc) {
        return fees.stream().filter(f -> f.schoolId().equals(sc.id)).map(f -> map("class", f.cls(), "sec", f.sec(),
                "session", f.session(), "school_no", f.schoolNo(), "tution_fee", "" + f.tuition(), "other_fee", "" + f.other())).toList();
    }

    private String createStudent(Map<String, String> p, Upload img, String host) {
        School sc = school(p);
        Student s = new Student();
        s.schoolId = sc.id;
        s.name = need(p, "Name", "Please Enter Name");
        s.cls = text(p, "ClassName");
        s.sec = text(p, "SecName");
        if (!chosen(s.cls)) throw new Refuse("Please Select Class Name");
        if (!chosen(s.sec)) throw new Refuse("Please Select Section Name");
        s.admission = text(p, "AdmissionNo");
        // Admission numbers must be unique only within the school and without regard to case; an
        // empty one never clashes.
        for (Student o : ofSchool(sc))
            if (!s.admission.isEmpty() && o.admission.equalsIgnoreCase(s.admission))
                throw new Refuse("Admission No " + s.admission + " is already given to " + o.name);
        s.father = text(p, "FatherName");
        s.gender = text(p, "Gender");
        s.roll = text(p, "RollNo");
        s.mobile = text(p, "Mobile");
        s.adhar = text(p, "Aadhar");
        s.dob = text(p, "Dob");
        s.address = text(p, "Address");
        // Each fee is optional and 0 when absent.
        s.fee = money(val(p, "Tutionfee"), "Tution Fee");
        s.otherFee = money(val(p, "otherfee"), "Other Fee");
        s.transFee = money(val(p, "Transfee"), "Transport Fee");
        if (img != null) s.photo = save(img, host);
        // The id is given only after every check has passed.
        s.id = String.valueOf(nextStudent++);
        students.put(s.id, s);
        return ok(s.id);
    }

    private String additionalCharge(Map<String, String> p) {
        School sc = school(p);
        long amount = positive(val(p, "Amount"));
        String type = need(p, "ChargeType", "Please Specify Type Of Charge");
        String cls = text(p, "classNm"), sec = text(p, "sect");
        if (!chosen(cls)) throw new Refuse("Please Select Class.");
        if (!chosen(sec)) throw new Refuse("Please Select Section.");
        List<Student> list = ofSchool(sc);
        // ofSchool returns a copy, so removeIf here leaves the stored students as they are; class
        // and section must match exactly.
        list.removeIf(s -> !s.cls.equals(cls) || !s.sec.equals(sec));
        if (list.isEmpty()) throw new Refuse("No student found in class " + cls + " section " + sec);
        // Each student in the class gets its own charge of the same type and amount; the reply is
        // how many got it.
        for (Student s : list) s.extra.add(new Charge(type, amount));
        return ok(list.size());
    }

    /** The charges with Paid or Due, settled oldest first by the payments; then dues, paid, charged. */
    private String duesReport(Map<String, String> p) {
        Student s = student(p);
        long left = paid(s);
        List<Map<String, String>> list = new ArrayList<>();
        for (Charge c : charges(s)) {
            boolean settled = left >= c.amount();
            // Once a charge cannot be fully paid, nothing is left over for the later ones: paid
            // 700 against 500, 300 and 100 gives Paid, Due, Due.
            left = settled ? left - c.amount() : 0;
            list.add(map("description", c.description(), "amount", "" + c.amount(), "status", settled ? "Paid" : "Due"));
        }
        // Parts are the charge list, then dues, paid and charged.
        return ok(json(list), dues(s), paid(s), charged(s));
    }

    private String lastTransactions(Map<String, String> p) {
        School sc = school(p);
        List<Map<String, String>> list = new ArrayList<>();
        // Newest first, and only this school's payments.
        for (int i = payments.size() - 1; i >= 0; i--) {
            Payment t = payments.get(i);
            if (!t.schoolId().equals(sc.id)) continue;
            // The student's current name and roll are used while the student exists, otherwise the
            // ones copied into the payment.
            Student s = students.get(t.studentId());
            list.add(map("amount", "" + t.amount(), "date", t.date(), "name", s != null ? s.name : t.name(),
                    "roll_no", s != null ? s.roll : t.roll()));
        }
        return ok(json(list));
    }

    // 854164 names no school; the students of that class and section are taken from every school
    // unless a school is named after all.
    private String classForAttendance(Map<String, String> p) {
        String cls = need(p, "ClassName", "Please Select Class"), sec = need(p, "SectionName", "Please Select Section");
        // May be null, and then the filter below takes matching students from every school.
        School sc = findSchool(p);
        List<Map<String, String>> list = students.values().stream()
                .filter(s -> (sc == null || s.schoolId.equals(sc.id)) && s.cls.equals(cls) && s.sec.equals(sec))
                .map(this::row).toList();
        if (list.isEmpty()) throw new Refuse("No Student Found in Class " + cls + " Section " + sec);
        return ok(json(list));
    }

    private String saveAttendance(Map<String, String> p) {
        String json = need(p, "item_details", "No attendance was sent");
        Object parsed;
        try {
            // Any parse error, including an index error from an unclosed string, is turned into a
            // refusal.
            parsed = new Json(json).parse();
        } catch (RuntimeException e) {
            throw new Refuse("item_details is not a JSON list: " + e.getMessage());
        }
        if (!(parsed instanceof List<?> items)) throw new Refuse("item_details is not a JSON list");
        // Today's map is made on the first save of the day.
        Map<String, String> day = attendance.computeIfAbsent(LocalDate.now().format(DAY), d -> new HashMap<>());
        int n = 0;
        for (Object o : items) {
            if (!(o instanceof Map<?, ?> m)) continue;
            // Json returns unquoted numbers as text, so an id sent as 12 or as "12" both match; a
            // missing stud_id becomes "null" and matches no student.
            Student s = students.get(String.valueOf(m.get("stud_id")));
            String st = String.valueOf(m.get("status"));
            // Entries with an unknown student or another status are skipped without refusing the
            // rest.
            if (s == null || !st.matches("(?i)present|absent")) continue;
            // The status is stored as Present or Absent whatever its case; a later save the same
            // day overwrites the student's entry.
            day.put(s.id, st.equalsIgnoreCase("Present") ? "Present" : "Absent");
            n++;
        }
        // Refused only when not one entry was usable; nothing was stored in that case.
        if (n == 0) throw new Refuse("No student's attendance was found in the list");
        return ok(n);
    }

    private String countAttendance(Map<String, String> p) {
        School sc = school(p);
        String cls = need(p, "ClassName", "Please Select Class"), sec = need(p, "SectionName", "Please Select Section");
        // Only today's attendance is counted; without any, an empty map is used and the count is
        // refused below.
        Map<String, String> day = attendance.getOrDefault(LocalDate.now().format(DAY), Map.of());
        int present = 0, absent = 0;
        for (Student s : ofSchool(sc)) {
            String st = day.get(s.id);
            // Students without a status today, or of another class or section, are not counted.
            if (st == null || !s.cls.equals(cls) || !s.sec.equals(sec)) continue;
            if (st.equals("Present")) present++; else absent++;
        }
        if (present + absent == 0) throw new Refuse("Attendance has not been taken today for class " + cls + " section " + sec);
        // Parts are present, absent and their total.
        return ok(present, absent, present + absent);
    }

    private String progress(Map<String, String> p) {
        Student s = student(p);
        School sc = schools.get(s.schoolId);
        List<Map<String, String>> subjects = new ArrayList<>();
        long full = 0, got = 0;
        // Subjects come in the order first recorded, since replacing marks keeps their place in
        // the LinkedHashMap.
        Collection<Mark> list = marks.getOrDefault(s.id, Map.of()).values();
        for (Mark m : list) {
            // The percentage text is parsed back to a number to pick the grade.
            String pct = percent(m.obtained(), m.full());
            subjects.add(map("Subject", m.subject(), "Full_Marks", "" + m.full(), "Obtained_Marks", "" + m.obtained(),
                    "Percentage", pct, "Gred", grade(Double.parseDouble(pct))));
            full += m.full();
            got += m.obtained();
        }
        // With no marks, the totals are the text "null".
        Map<String, String> total = list.isEmpty() ? map("Full_Marks", "null", "Obtained_Marks", "null", "Perc", "null")
                : map("Full_Marks", "" + full, "Obtained_Marks", "" + got, "Perc", percent(got, full));
        // Three parts: the school's name, address and logo, the subject list, and the totals.
        return ok(json(List.of(map("school_name", sc.name, "school_address", sc.address, "school_logo", sc.logo))),
                json(subjects), json(List.of(total)));
    }

    // ---- the data ----

    private School findSchool(Map<String, String> p) {
        String id = val(p, "School_Id");
        // School_Id is tried first; an unknown id falls through to a lookup by name.
        if (id != null && schools.containsKey(id)) return schools.get(id);
        // The name may come under either spelling of the key.
        return schoolNamed(val(p, "SchoolName", "schoolname"));
    }

    private School school(Map<String, String> p) {
        School s = findSchool(p);
        if (s == null) throw new Refuse("School not found");
        return s;
    }

    private School schoolNamed(String name) {
        if (name != null)
            for (School s : schools.values()) if (s.name.equalsIgnoreCase(name.trim())) return s;
        return null;
    }

    private School byMobile(String mobile) {
        // Exact match on the mobile number; no match is a refusal, never null.
        for (School s : schools.values()) if (s.mobile.equals(mobile)) return s;
        throw new Refuse("No school is registered with this Mobile No");
    }

    /** By Student_Id when given, else by school and admission no; it must be of the school named. */
    private Student student(Map<String, String> p) {
        School sc = findSchool(p);
        // When School_Id was sent but neither it nor a name found a school, the request is refused
        // rather than searched across every school.
        if (sc == null && val(p, "School_Id") != null) throw new Refuse("School not found");
        // Each of these keys is accepted as a spelling of the same parameter.
        String id = val(p, "Student_Id", "StudentId"), adm = val(p, "Admission_no", "AdmsnId", "Admn_no", "AdmissionNo");
        Student found = id != null ? students.get(id) : null;
        // A search by admission number needs a known school and is used only when no student id
        // was sent.
        if (id == null && sc != null && adm != null)
            found = ofSchool(sc).stream().filter(s -> adm.equalsIgnoreCase(s.admission)).findFirst().orElse(null);
        // When a school is known, the student must belong to it, so an id from another school is
        // not found.
        if (found == null || (sc != null && !found.schoolId.equals(sc.id))) throw new Refuse("Student not found");
        return found;
    }

    private List<Student> ofSchool(School sc) {
        // toList() gives an unmodifiable list, so it is copied into an ArrayList that callers may
        // sort or filter in place.
        return new ArrayList<>(students.values().stream().filter(s -> s.schoolId.equals(sc.id)).toList());
    }

    private List<Map<String, String>> rows(School sc, Predicate<Student> which) {
        return ofSchool(sc).stream().filter(which).map(this::row).toList();
    }

    private Map<String, String> row(Student s) {
        String last = "";
        // The last match in the payments list is the newest, and its first ten characters are the
        // day.
        for (Payment t : payments) if (t.studentId().equals(s.id)) last = t.date().substring(0, 10);
        return map("id", s.id, "Student_Id", s.id, "name", s.name, "father_name", s.father, "gender", s.gender,
                "class", s.cls, "sec", s.sec, "roll_no", s.roll, "Admission_no", s.admission, "mobile", s.mobile,
                "adhar", s.adhar, "dob", s.dob, "address", s.address, "photo", s.photo,
                "SchoolName", schools.get(s.schoolId).name, "fee", "" + s.fee, "transportation_fee", "" + s.transFee,
                "totalDues", "" + dues(s), "AdvPayment", "" + advance(s), "lastFeeUpdated", last);
    }

    private static String schoolParts(School s) { return ok(s.name, s.mobile, s.logo, s.id, s.address); }

    private static String profile(School s) { return ok(s.name, s.mobile, s.address, s.logo); }

    private List<Charge> charges(Student s) {
        List<Charge> list = new ArrayList<>();
        // Fees of 0 are left out, so duesReport does not list them; the fixed charges come first,
        // then the extra ones.
        if (s.fee > 0) list.add(new Charge("Tuition Fee", s.fee));
        if (s.otherFee > 0) list.add(new Charge("Other Fee", s.otherFee));
        if (s.transFee > 0) list.add(new Charge("Transport Fee", s.transFee));
        list.addAll(s.extra);
        return list;
    }

    private long charged(Student s) { return charges(s).stream().mapToLong(Charge::amount).sum(); }

    private long paid(Student s) {
        return payments.stream().filter(t -> t.studentId().equals(s.id)).mapToLong(Payment::amount).sum();
    }

    /**
     * For example charged 900 and paid 1000 gives dues 0, and advance() gives 100.
     */
    private long dues(Student s) { return Math.max(0, charged(s) - paid(s)); }

    private long advance(Student s) { return Math.max(0, paid(s) - charged(s)); }

    // ---- small helpers ----

    /** The first of the keys with a value that is not blank nor the text "null", trimmed. */
    private static String val(Map<String, String> p, String... keys) {
        // The first usable key wins: with Student_Id " null " and StudentId "5", the result is
        // "5".
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isBlank() && !v.trim().equals("null")) return v.trim();
        }
        return null;
    }

    private static String need(Map<String, String> p, String key, String message) {
        // A missing value is a refusal carrying the caller's message.
        return Optional.ofNullable(val(p, key)).orElseThrow(() -> new Refuse(message));
    }

    /** Runs the setter when the parameter was sent (blank counts as sent). */
    private static void set(Map<String, String> p, String key, Consumer<String> setter) {
        String v = p.get(key);
        // Unlike val(), a blank value is passed on as "", while the text "null" is skipped.
        if (v != null && !v.trim().equals("null")) setter.accept(v.trim());
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String text(Map<String, String> p, String key) { return nz(val(p, key)); }

    /**
     * null, blank and the "Select" placeholder all count as not chosen.
     */
    private static boolean chosen(String v) { return v != null && !v.isBlank() && !v.equals("Select"); }

    /** A whole, non-negative number (decimals rounded); blank counts as 0. */
    private static long money(String v, String field) {
        if (v == null || v.isBlank()) return 0;
        try {
            // "12.5" gives 13, "1e3" gives 1000, "-1" and "abc" are refused, and a value too big
            // for a long throws in longValueExact and is refused as well.
            long a = new BigDecimal(v.trim()).setScale(0, RoundingMode.HALF_UP).longValueExact();
            if (a >= 0) return a;
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refuse("Please enter a valid " + field);
    }

    private static long positive(String v) {
        long a = money(v, "Amount");
        // Unlike money(), 0 is refused too.
        if (a <= 0) throw new Refuse("Please Enter Valid Amount");
        return a;
    }

    private static int classRank(String cls) {
        int i = CLASSES.indexOf(cls);
        // A class not in CLASSES sorts after all of them.
        return i < 0 ? CLASSES.size() : i;
    }

    private static int compareRoll(String a, String b) {
        try {
            // Numeric when both parse, so "2" comes before "10"; otherwise the texts are compared
            // without regard to case, so "2" against "A1" is a text comparison.
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    /** Up to two decimals, e.g. "72.5". */
    static String percent(long got, long full) {
        // A full mark of 0 or less gives "0" instead of dividing by zero.
        if (full <= 0) return "0";
        // 29 of 40 gives 72.50, which is stripped to "72.5"; toPlainString keeps 100 as "100"
        // rather than "1E+2".
        return BigDecimal.valueOf(got * 100).divide(BigDecimal.valueOf(full), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** The bands StudentProgressReport uses. */
    static String grade(double pct) {
        // Over 100 or under 40 is Poor; 72.5 gives B+, 40 gives D, and 39.99 gives Poor.
        if (pct > 100 || pct < 40) return "Poor";
        return pct >= 90 ? "A+" : pct >= 80 ? "A" : pct >= 70 ? "B+" : pct >= 60 ? "B" : pct >= 50 ? "C" : "D";
    }

    /** "success" and the parts; an empty last part would vanish in the app's split, so it is sent as "null". */
    static String ok(Object... parts) {
        StringBuilder b = new StringBuilder("success");
        for (int i = 0; i < parts.length; i++) {
            String v = String.valueOf(parts[i]);
            // ok("a", "") gives "success#pram#a#pram#null", while an empty middle part stays
            // empty: ok("", "x") gives "success#pram##pram#x".
            b.append(SEP).append(v.isEmpty() && i == parts.length - 1 ? "null" : v);
        }
        return b.toString();
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        // The arguments are key, value pairs; a null value is stored as "".
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], nz(keysAndValues[i + 1]));
        return m;
    }

    /** Maps become objects, collections arrays, anything else a string. */
    static String json(Object o) {
        // Map values are quoted, not passed to json(), so object values are always strings.
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(joining(",", "{", "}"));
        // Collections are written as arrays, each element through json() again.
        if (o instanceof Collection<?> c) return c.stream().map(SchoolService::json).collect(joining(",", "[", "]"));
        return quote(o);
    }

    static String quote(Object o) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Just enough JSON reading for item_details: objects, arrays, strings; other literals as their text. */
    static final class Json {
        private final String s;
        /**
         * The read position is shared by every method of the reader and only moves forward.
         */
        private int i;

        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            // Text left after the value, other than whitespace, is an error: "[1] x" is refused.
            if (i != s.length()) throw new IllegalStateException("text after the value at " + i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean eat(char c) {
            ws();
            // Whitespace is skipped before the check, so callers need not skip it themselves.
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw new IllegalStateException("expected " + c + " at " + i); }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                // An empty object is allowed; otherwise each member needs a quoted key, a colon
                // and a value.
                if (eat('}')) return m;
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                // Elements are read until no comma follows, so a trailing comma makes the next
                // value() call fail.
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            // eat() has already skipped whitespace, so i is on the first character of the value.
            if (i < s.length() && s.charAt(i) == '"') return string();
            // A bare literal is read up to the next delimiter and returned as text: 12 gives "12"
            // and true gives "true".
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            if (start == i) throw new IllegalStateException("value expected at " + i);
            return s.substring(start, i);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            // The loop stops at the first unescaped quote; with no closing quote, charAt runs past
            // the end and throws.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    // Any other escaped character is taken as itself, so \" gives " and \\ gives
                    // \.
                    default -> b.append(e);
                }
            }
            return b.toString();
        }
    }
}
