/*
 * The data and the web methods of the stand-in booking service (see StubServer for the reply layouts).
 * Written for this project; state lives in memory, seeded from seed.txt. Every method takes the request
 * properties by name and returns the result string ("0`payload" or "1`message|").
 */
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

final class BusService {
    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("d/M/uuuu");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    private static final DateTimeFormatter DATE_US = DateTimeFormatter.ofPattern("MM/dd/uuuu");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm:ss");
    private static final DateTimeFormatter STAMP_US = DateTimeFormatter.ofPattern("MM/dd/uuuu hh:mm:ss a", Locale.ENGLISH);
    private static final double PG_PERCENT = 2, TAX_PERCENT = 5;

    static final class Place { String id, name; }
    static final class Boarding { String id, cityId, place, address, phone, trips; int minutes; }
    static final class Seat { String group, no; char type; }
    static final class Bus {
        String id, name, ac;
        List<List<Seat>> columns = new ArrayList<>();
        Map<String, Seat> seats = new LinkedHashMap<>();
    }
    static final class Trip {
        String id, origin, destination, discountType, discount;
        Bus bus;
        LocalTime departure, arrival;
        Map<Character, Double> fares = new LinkedHashMap<>();
    }
    static final class Agent {
        String id, login, password, name, mobile, email, address1, address2, cityId, pincode, telephone, stateId;
        Double balance;
        double commission;
    }
    static final class Customer { String id, email, password, name, mobile, gender, address, city, pincode, stateId; LocalDate dob; }
    static final class Ticket { String no, name, gender, seatNo; double fare, charge, commission; boolean cancelled; }
    static final class Booking {
        String pnr, trackId, mobile, email, status = "PENDING";
        Trip trip; LocalDate date; Agent agent; Customer customer; Boarding boarding; LocalDateTime bookedAt;
        double total, discount, pg, tax, net, commission;
        List<Ticket> tickets = new ArrayList<>();
    }

    private final Map<String, Place> states = new LinkedHashMap<>(), cities = new LinkedHashMap<>();
    private final Map<String, Boarding> boardings = new LinkedHashMap<>();
    private final Map<String, Bus> buses = new LinkedHashMap<>();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final List<Agent> agents = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final List<String> feedback = new ArrayList<>(), requests = new ArrayList<>(), outbox = new ArrayList<>();
    private final Map<String, Function<Map<String, String>, String>> methods = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPnr = 10001, nextCustomer = 1002, nextRequest = 1001;

    BusService(List<String> seed) {
        for (String line : seed) {
            if (!line.isBlank() && !line.startsWith("#")) {
                load(line.trim().split("\\|", -1));
            }
        }
        methods.put("WebLoginService", this::login);
        methods.put("WebGetCustomerProfileService", this::profile);
        methods.put("WebGetRoutesService", this::routes);
        methods.put("WebCustomerRegistrationWService", this::register);
        methods.put("WebForgetPsWService", this::forgotPassword);
        methods.put("WebChangePsWService", this::changePassword);
        methods.put("WebUpdateCustomerRegistrationWService", this::updateProfile);
        methods.put("WebAgentQuodaService", this::agentBalance);
        methods.put("WebGetTripDetailsService", this::tripSearch);
        methods.put("WebGetSeatMapDetailsService", this::seatMap);
        methods.put("WebGetPaymentGatewaychargesDetailsService", this::charges);
        methods.put("WebGetBookingDetailsService", this::book);
        methods.put("WebGenerateCheckSumDetailsService", this::checksum);
        methods.put("WebGetTicketPaymentConfirmationDetailsService", this::paymentConfirmation);
        methods.put("WebGetTicketDetailsService", this::ticketDetails);
        methods.put("WebGetPenalTyDetailsService", this::penalty);
        methods.put("WebGetCancelTicketDetailsService", this::cancel);
        methods.put("WebGetTicketHistoryDetailsService", this::history);
        methods.put("WebGetAccountSummaryService", this::accountSummary);
        methods.put("WebFeedBackService", this::feedback);
        methods.put("WebGetSearchRequestDetailsService", this::searchRequest);
    }

    /** The result string of a web method, or null for a method this service does not have. */
    String call(String method, Map<String, String> params) {
        Function<Map<String, String>, String> handler = methods.get(method);
        if (handler == null) {
            return null;
        }
        try {
            return handler.apply(params);
        } catch (Refusal refusal) {
            return "1`" + refusal.getMessage() + "|";
        }
    }

    List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- seed

    private void load(String[] f) {
        switch (f[0]) {
            case "state": states.put(f[1], place(f[1], f[2])); break;
            case "city": cities.put(f[1], place(f[1], f[2])); break;
            case "boarding": {
                Boarding b = new Boarding();
                b.id = f[1]; b.cityId = f[2]; b.place = f[3]; b.address = f[4]; b.phone = f[5]; b.minutes = Integer.parseInt(f[6]);
                b.trips = f.length > 7 ? f[7] : "";
                boardings.put(b.id, b);
                break;
            }
            case "bus": buses.put(f[1], bus(f)); break;
            case "trip": {
                Trip t = new Trip();
                t.id = f[1]; t.bus = buses.get(f[2]); t.origin = f[3]; t.destination = f[4];
                t.departure = LocalTime.parse(f[5], TIME); t.arrival = LocalTime.parse(f[6], TIME);
                for (String fare : f[7].split(",")) {
                    t.fares.put(fare.charAt(0), Double.parseDouble(fare.substring(2)));
                }
                t.discountType = f[8]; t.discount = f[9];
                trips.put(t.id, t);
                break;
            }
            case "agent": {
                Agent a = new Agent();
                a.id = f[1]; a.login = f[2]; a.password = f[3]; a.name = f[4]; a.mobile = f[5]; a.email = f[6];
                a.balance = f[7].equalsIgnoreCase("UNLIMITED") ? null : Double.parseDouble(f[7]);
                a.commission = Double.parseDouble(f[8]); a.address1 = f[9]; a.address2 = f[10]; a.cityId = f[11];
                a.pincode = f[12]; a.telephone = f[13]; a.stateId = f[14];
                agents.add(a);
                break;
            }
            case "customer": {
                Customer c = new Customer();
                c.id = f[1]; c.email = f[2]; c.password = f[3]; c.name = f[4]; c.mobile = f[5]; c.gender = f[6];
                c.dob = LocalDate.parse(f[7], DATE_IN); c.address = f[8]; c.city = f[9]; c.pincode = f[10]; c.stateId = f[11];
                customers.add(c);
                break;
            }
            default: throw new IllegalArgumentException("Unknown seed line " + String.join("|", f));
        }
    }

    private static Place place(String id, String name) {
        Place p = new Place();
        p.id = id; p.name = name;
        return p;
    }

    /** Columns left to right: per deck the seats left of the aisle, the aisle, the seats right of it. */
    private static Bus bus(String[] f) {
        Bus bus = new Bus();
        bus.id = f[1]; bus.name = f[2]; bus.ac = f[3];
        String[] sides = f[5].split("\\+");
        int left = Integer.parseInt(sides[0]), right = Integer.parseInt(sides[1]), rows = Integer.parseInt(f[6]);
        for (char deck : f[4].equals("sleeper") ? new char[] {'L', 'U'} : new char[] {'S'}) {
            String prefix = deck == 'S' ? "" : String.valueOf(deck);
            for (int c = 0; c < left + right + 1; c++) {
                List<Seat> column = new ArrayList<>();
                for (int r = 0; r < rows; r++) {
                    if (c == left) {
                        column.add(null);
                        continue;
                    }
                    Seat seat = new Seat();
                    seat.type = deck;
                    seat.no = prefix + (r * (left + right) + (c < left ? c : c - 1) + 1);
                    seat.group = prefix + "R" + (r + 1) + (c < left ? "A" : "B");
                    column.add(seat);
                    bus.seats.put(seat.no, seat);
                }
                bus.columns.add(column);
            }
        }
        return bus;
    }

    // ---------------------------------------------------------------- accounts

    private String login(Map<String, String> p) {
        String type = param(p, "TransType"), user = param(p, "Username").trim(), password = param(p, "password");
        if (type.equals("5")) {
            Customer c = customers.stream().filter(x -> x.email.equalsIgnoreCase(user)).findFirst().orElse(null);
            if (c == null || !c.password.equals(password)) {
                throw new Refusal("Invalid username or password");
            }
            return ok(join("~", c.name, c.mobile, c.email, c.gender, c.dob.format(DATE), c.address, c.city, c.id, "Active")
                    + "|" + list(cities) + "|0.00");
        }
        if (type.equals("4")) {
            Agent a = agents.stream().filter(x -> x.login.equalsIgnoreCase(user)).findFirst().orElse(null);
            if (a == null || !a.password.equals(password)) {
                throw new Refusal("Invalid username or password");
            }
            return ok(join("~", a.id, a.name, a.balance == null ? "UNLIMITED" : a.mobile, a.email, balance(a)));
        }
        throw new Refusal("Invalid login type");
    }

    private String profile(Map<String, String> p) {
        if (param(p, "TransType").equals("4")) {
            Agent a = agent(param(p, "AgentID"));
            return ok(join("~", a.id, a.name, a.address1, a.address2, a.cityId, a.pincode, a.telephone, a.mobile,
                    a.email, a.stateId, "") + "|" + list(states) + "|" + list(cities));
        }
        Customer c = customer(param(p, "AgentID"));
        return ok(join("~", c.name, c.address, c.city, c.pincode, c.mobile, c.email, c.dob.format(DATE_US), c.gender,
                c.stateId) + "|" + list(states) + "|" + list(cities));
    }

    private String routes(Map<String, String> p) {
        Set<String> origins = new LinkedHashSet<>(), routes = new LinkedHashSet<>();
        for (Trip t : trips.values()) {
            origins.add(t.origin + "~" + cities.get(t.origin).name);
            routes.add(t.origin + "~" + t.destination + "~" + cities.get(t.destination).name);
        }
        return ok(String.join("^", origins) + "|" + String.join("^", routes) + "|" + list(states));
    }

    private String register(Map<String, String> p) {
        String email = param(p, "Email").trim();
        if (email.isEmpty() || param(p, "Password").isEmpty() || param(p, "Name").isBlank() || param(p, "MobileNo").isBlank()) {
            throw new Refusal("Please fill in all the details");
        }
        if (customers.stream().anyMatch(x -> x.email.equalsIgnoreCase(email))) {
            throw new Refusal("Email ID already registered");
        }
        Customer c = new Customer();
        c.id = "C" + nextCustomer++; c.email = text(p, "Email"); c.password = param(p, "Password"); c.name = text(p, "Name");
        c.mobile = text(p, "MobileNo"); c.gender = param(p, "Gender").toUpperCase().startsWith("F") ? "F" : "M";
        c.dob = date(param(p, "Dateofbirth"), "Invalid date of birth"); c.address = text(p, "Address");
        c.city = text(p, "City"); c.pincode = text(p, "Pincode"); c.stateId = text(p, "state");
        customers.add(c);
        return ok("Registration successful|");
    }

    private String forgotPassword(Map<String, String> p) {
        String email = param(p, "EmailID").trim(), password = newPassword();
        Customer c = customers.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        Agent a = agents.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (c != null) {
            c.password = password;
            outbox.add("To " + c.email + " / " + c.mobile + ": your new password is " + password);
        } else if (a != null) {
            a.password = password;
            outbox.add("To " + a.email + " / " + a.mobile + ": your new password is " + password);
        } else {
            throw new Refusal("Email ID not registered");
        }
        return ok("Password sent|");
    }

    private String changePassword(Map<String, String> p) {
        String old = param(p, "OldPassword"), fresh = param(p, "NewPassword");
        if (fresh.isEmpty()) {
            throw new Refusal("Please enter the new password");
        }
        if (param(p, "TransType").equals("4")) {
            Agent a = agent(param(p, "AgentID"));
            checkOld(a.password, old);
            a.password = fresh;
        } else {
            Customer c = customer(param(p, "AgentID"));
            checkOld(c.password, old);
            c.password = fresh;
        }
        return ok("Password changed successfully|");
    }

    private static void checkOld(String password, String old) {
        if (!password.equals(old)) {
            throw new Refusal("Old password is incorrect");
        }
    }

    private String updateProfile(Map<String, String> p) {
        if (param(p, "MobileNo").isBlank() || param(p, "PinCode").isBlank()) {
            throw new Refusal("Please enter the mobile number and pincode");
        }
        if (param(p, "TransType").equals("4")) {
            Agent a = agent(param(p, "AgentID"));
            a.email = text(p, "EmailID"); a.address1 = text(p, "Address1"); a.address2 = text(p, "Address2");
            a.cityId = text(p, "City"); a.pincode = text(p, "PinCode"); a.mobile = text(p, "MobileNo");
            a.stateId = text(p, "StateID"); a.telephone = text(p, "TelePhoneNo");
        } else if (param(p, "TransType").equals("5")) {
            Customer c = customer(param(p, "AgentID"));
            LocalDate dob = date(param(p, "DoB"), "Invalid date of birth");
            c.name = text(p, "CustomerName"); c.address = text(p, "Address1"); c.city = text(p, "City");
            c.pincode = text(p, "PinCode"); c.mobile = text(p, "MobileNo"); c.dob = dob;
            c.gender = param(p, "Gender").toUpperCase().startsWith("F") ? "F" : "M";
            c.stateId = text(p, "StateID");
        } else {
            throw new Refusal("Invalid user type");
        }
        return ok("Profile updated|");
    }

    private String agentBalance(Map<String, String> p) {
        return ok(balance(agent(param(p, "AgentID"))) + "|");
    }

    private Agent agent(String key) {
        String k = key == null ? "" : key.trim();
        return agents.stream().filter(a -> !k.isEmpty() && (a.id.equalsIgnoreCase(k) || a.email.equalsIgnoreCase(k)))
                .findFirst().orElseThrow(() -> new Refusal("Agent not found"));
    }

    private Customer customer(String key) {
        String k = key == null ? "" : key.trim();
        return customers.stream().filter(c -> !k.isEmpty() && (c.id.equalsIgnoreCase(k) || c.email.equalsIgnoreCase(k)))
                .findFirst().orElseThrow(() -> new Refusal("Profile not found"));
    }

    private static String balance(Agent a) {
        return a.balance == null ? "UNLIMITED" : money(a.balance);
    }

    private String newPassword() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            s.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- search and seats

    private String tripSearch(Map<String, String> p) {
        LocalDate date = travelDate(param(p, "FDate"));
        List<String> list = new ArrayList<>(), segments = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (!t.origin.equals(param(p, "Origin")) || !t.destination.equals(param(p, "Destination"))) {
                continue;
            }
            String[] f = new String[24];
            java.util.Arrays.fill(f, "");
            f[0] = t.id; f[1] = t.bus.id; f[2] = t.origin; f[3] = t.destination; f[4] = cities.get(t.origin).name;
            f[5] = cities.get(t.destination).name; f[6] = tripName(t); f[7] = t.bus.name; f[8] = t.departure.format(TIME);
            f[9] = String.valueOf(t.bus.seats.size() - taken(t, date).size()); f[10] = t.bus.ac; f[12] = t.discountType;
            f[14] = t.arrival.format(TIME); f[15] = t.discount;
            f[23] = t.fares.entrySet().stream().map(e -> e.getKey() + "@" + money(e.getValue())).collect(Collectors.joining(","));
            list.add(String.join("~", f));
            for (Boarding b : boardings(t)) {
                segments.add(t.id + "~" + b.place + "-" + b.id + "," + b.address + "," + b.phone + "," + boardingTime(t, b) + "~1");
            }
        }
        if (list.isEmpty()) {
            throw new Refusal("No buses available on this route");
        }
        return ok(String.join("^", list) + "|" + String.join("^", segments));
    }

    private String seatMap(Map<String, String> p) {
        Trip t = trip(param(p, "TRIPID"));
        LocalDate date = travelDate(param(p, "TRAVELDATE"));
        Map<String, Ticket> taken = taken(t, date);
        List<String> columns = new ArrayList<>();
        for (List<Seat> column : t.bus.columns) {
            List<String> slots = new ArrayList<>();
            for (Seat s : column) {
                Ticket k = s == null ? null : taken.get(s.no);
                slots.add(s == null ? "0~0~~~0" : join("~", s.group, k == null ? "2" : "3", k == null ? "" : k.gender,
                        k == null ? "" : "Booked", s.no, money(t.fares.get(s.type))));
            }
            columns.add(0, String.join(",", slots));
        }
        List<String> points = new ArrayList<>();
        for (Boarding b : boardings(t)) {
            points.add(b.id + "#" + b.place + " - " + b.address + " (" + boardingTime(t, b) + ")");
        }
        return ok(String.join("|", columns) + "#" + t.id + "#" + t.bus.name + "#" + date.format(DATE) + "#"
                + (t.bus.seats.size() - taken.size()) + "#" + t.bus.seats.size() + "$" + String.join("^", points));
    }

    private String charges(Map<String, String> p) {
        Trip t = trip(param(p, "TRIPID"));
        LocalDate date = travelDate(param(p, "TRAVELDATE"));
        List<Seat> seats = new ArrayList<>();
        for (String entry : param(p, "SEATINFO").split(",")) {
            String[] f = entry.split("\\^", -1);
            if (f.length > 1) {
                seats.add(freeSeat(t, date, f[1], seats));
            }
        }
        Booking b = price(t, seats, param(p, "TRANSTYPE"));
        return ok(join("~", money(b.total), money(b.discount), money(PG_PERCENT), money(b.pg), money(b.tax), money(b.net), "0") + "|");
    }

    // ---------------------------------------------------------------- booking and payment

    private String book(Map<String, String> p) {
        Trip t = trip(param(p, "TRIPID"));
        LocalDate date = travelDate(param(p, "TRAVELDATE"));
        String type = param(p, "TRANSTYPE");
        List<Seat> seats = new ArrayList<>();
        List<String[]> passengers = new ArrayList<>();
        for (String entry : param(p, "BOOKINGINFO").split("\\|")) {
            String[] f = entry.split("~", -1);
            if (f.length < 8) {
                continue;
            }
            if (f[0].isBlank() || !(f[1].equalsIgnoreCase("M") || f[1].equalsIgnoreCase("F")) || !f[2].matches("\\d{1,3}")) {
                throw new Refusal("Please check the passenger details for seat " + f[5]);
            }
            seats.add(freeSeat(t, date, f[5], seats));
            passengers.add(f);
        }
        if (passengers.isEmpty()) {
            throw new Refusal("No passenger details");
        }
        Boarding boarding = boardings(t).stream().filter(x -> x.id.equals(passengers.get(0)[7])).findFirst()
                .orElseThrow(() -> new Refusal("Please select a valid boarding point"));
        if (param(p, "MOBILENO").isBlank()) {
            throw new Refusal("Contact number required");
        }
        Booking b = price(t, seats, type);
        if (type.equals("4")) {
            b.agent = agent(param(p, "UserRefID"));
            for (Ticket k : b.tickets) {
                k.commission = round(k.fare * b.agent.commission / 100);
                b.commission = round(b.commission + k.commission);
            }
            double debit = b.net - b.commission;
            if (b.agent.balance != null && b.agent.balance < debit) {
                throw new Refusal("Insufficient balance. Available balance is " + money(b.agent.balance));
            }
            if (b.agent.balance != null) {
                b.agent.balance = round(b.agent.balance - debit);
            }
            b.status = "CONFIRMED";
        } else if (type.equals("5")) {
            b.customer = customer(param(p, "UserRefID"));
        } else if (!type.equals("6")) {
            throw new Refusal("Invalid user type");
        }
        String trackId = param(p, "USERTRACTID");
        if (!type.equals("4") && (trackId.isBlank() || bookings.values().stream().anyMatch(x -> trackId.equals(x.trackId)))) {
            throw new Refusal("Invalid transaction id");
        }
        b.pnr = "HT" + nextPnr++; b.trip = t; b.date = date; b.boarding = boarding;
        b.trackId = type.equals("4") ? "" : trackId; b.mobile = text(p, "MOBILENO"); b.email = text(p, "MailID");
        b.bookedAt = LocalDateTime.now();
        for (int i = 0; i < passengers.size(); i++) {
            String[] f = passengers.get(i);
            Ticket k = b.tickets.get(i);
            k.no = b.pnr + "-" + (i + 1); k.name = clean(f[0]); k.gender = f[1].toUpperCase();
        }
        bookings.put(b.pnr, b);
        return ok(join("~", b.pnr, money(b.net), money(b.tax), tripName(t), date.format(DATE), t.departure.format(TIME),
                cities.get(t.origin).name) + "|" + join("~", cities.get(t.destination).name, t.bus.name, boarding.place,
                b.trackId, type.equals("4") ? "CASH" : "BILLDESK", b.status.equals("CONFIRMED") ? "Booked" : "Pending")
                + "|" + tickets(b) + "|||");
    }

    private String checksum(Map<String, String> p) {
        Booking b = pending(param(p, "UsertrackId"));
        double amount = amount(param(p, "TotalAmount"));
        if (Math.abs(amount - b.net) > 0.005) {
            throw new Refusal("Amount does not match the booking");
        }
        String msg = String.join("|", "HASANBUS", b.trackId, "NA", money(b.net), "NA", "NA", "NA", "INR", "NA", "R",
                "hasanbus", "NA", "NA", "F", b.mobile, b.email, "NA", "NA", "NA", "NA", "NA", "NA", "NA");
        return ok(msg);
    }

    private String paymentConfirmation(Map<String, String> p) {
        String[] f = param(p, "msg").split("\\|", -1);
        if (f.length < 15) {
            throw new Refusal("Invalid payment response");
        }
        Booking b = bookings.values().stream().filter(x -> f[1].equals(x.trackId)).findFirst()
                .orElseThrow(() -> new Refusal("Booking not found"));
        if (b.status.equals("PENDING")) {
            boolean paid = f[14].equals("0300") && Math.abs(amount(f[4]) - b.net) <= 0.005;
            b.status = paid ? "CONFIRMED" : "FAILED";
        }
        if (!b.status.equals("CONFIRMED")) {
            throw new Refusal("Payment failed. Ticket not booked");
        }
        Trip t = b.trip;
        return ok(join("~", b.pnr, "", "", money(b.net), "", "", "", "", "", "", "", "", "", "", money(b.tax)) + "|"
                + join("~", tripName(t), b.date.format(DATE), t.departure.format(TIME), cities.get(t.origin).name,
                cities.get(t.destination).name, t.bus.name) + "|" + tickets(b) + "|" + b.boarding.place + "~" + b.boarding.address);
    }

    private Booking pending(String trackId) {
        Booking b = bookings.values().stream().filter(x -> !x.trackId.isEmpty() && x.trackId.equals(trackId)).findFirst()
                .orElseThrow(() -> new Refusal("Booking not found"));
        if (!b.status.equals("PENDING")) {
            throw new Refusal("Booking already closed. Please book again");
        }
        return b;
    }

    /** A booking with its tickets priced; the seats are the trip's, already checked free. */
    private Booking price(Trip t, List<Seat> seats, String type) {
        if (seats.isEmpty()) {
            throw new Refusal("Please select a seat to book");
        }
        Booking b = new Booking();
        for (Seat s : seats) {
            double fare = t.fares.get(s.type), discount = 0;
            if (t.discountType.equals("1")) {
                discount = Double.parseDouble(t.discount);
            } else if (t.discountType.equals("2")) {
                discount = Integer.parseInt(t.discount) * fare / 100.0;
            }
            Ticket k = new Ticket();
            k.seatNo = s.no;
            k.fare = discount > 0 ? Math.round(fare - discount) : fare;
            b.tickets.add(k);
            b.total += fare;
            b.discount += fare - k.fare;
        }
        double base = b.total - b.discount;
        b.pg = type.equals("4") ? 0 : round(base * PG_PERCENT / 100);
        b.tax = round(base * TAX_PERCENT / 100);
        b.net = round(base + b.pg + b.tax);
        return b;
    }

    private Seat freeSeat(Trip t, LocalDate date, String seatNo, List<Seat> chosen) {
        Seat s = t.bus.seats.get(seatNo.trim().toUpperCase());
        if (s == null) {
            throw new Refusal("Seat " + seatNo + " does not exist");
        }
        if (chosen.contains(s) || taken(t, date).containsKey(s.no)) {
            throw new Refusal("Seat " + s.no + " is no longer available");
        }
        return s;
    }

    /** The tickets holding seats of a trip on a date (confirmed or pending), by seat no. */
    private Map<String, Ticket> taken(Trip t, LocalDate date) {
        Map<String, Ticket> taken = new HashMap<>();
        for (Booking b : bookings.values()) {
            if (b.trip == t && b.date.equals(date) && !b.status.equals("FAILED")) {
                for (Ticket k : b.tickets) {
                    if (!k.cancelled) {
                        taken.put(k.seatNo, k);
                    }
                }
            }
        }
        return taken;
    }

    // ---------------------------------------------------------------- tickets, cancellation, reports

    private String ticketDetails(Map<String, String> p) {
        Booking b = confirmed(param(p, "PnrNo"));
        String type = param(p, "TransType"), who = param(p, "AgentID").trim();
        if (type.equals("6")) {
            if (b.agent != null || !b.mobile.equals(who)) {
                throw new Refusal("Invalid PNR or mobile number");
            }
            Trip t = b.trip;
            return ok(join("~", b.pnr, b.bookedAt.format(STAMP_US), cities.get(t.origin).name, cities.get(t.destination).name,
                    b.date.format(DATE), t.bus.name, t.departure.format(TIME), money(b.net)) + "|");
        }
        if (!owns(b, type, who)) {
            throw new Refusal("Invalid PNR");
        }
        return ok(rows(b) + "|");
    }

    private String penalty(Map<String, String> p) {
        return ok(rows(confirmed(param(p, "PnrNo"))) + "|");
    }

    private String cancel(Map<String, String> p) {
        String type = param(p, "TransType"), who = param(p, "UserRefID").trim();
        Map<Ticket, Booking> chosen = new LinkedHashMap<>();
        for (String entry : param(p, "CancelInfo").split(",")) {
            String no = entry.split("~", -1)[0].trim();
            if (no.isEmpty()) {
                continue;
            }
            Booking b = confirmed(no.contains("-") ? no.substring(0, no.lastIndexOf('-')) : no);
            Ticket k = b.tickets.stream().filter(x -> x.no.equalsIgnoreCase(no)).findFirst()
                    .orElseThrow(() -> new Refusal("Ticket " + no + " not found"));
            if (type.equals("6") ? b.agent != null : !owns(b, type, who)) {
                throw new Refusal("Ticket " + no + " cannot be cancelled by you");
            }
            if (k.cancelled) {
                throw new Refusal("Ticket " + no + " is already cancelled");
            }
            if (!LocalDateTime.now().isBefore(departure(b))) {
                throw new Refusal("Cancellation not allowed after departure");
            }
            chosen.put(k, b);
        }
        if (chosen.isEmpty()) {
            throw new Refusal("Please select ticket to cancel");
        }
        double refund = 0;
        for (Map.Entry<Ticket, Booking> e : chosen.entrySet()) {
            Ticket k = e.getKey();
            Agent a = e.getValue().agent;
            k.charge = charge(k);
            k.cancelled = true;
            refund += k.fare - k.charge;
            if (a != null && a.balance != null) {
                a.balance = round(a.balance + k.fare - k.charge - k.commission);
            }
        }
        return ok("Tickets cancelled. Refund Rs " + money(refund) + "|");
    }

    private String history(Map<String, String> p) {
        String type = param(p, "TransType"), who = param(p, "AgentID");
        if (!type.equals("4") && !type.equals("5")) {
            throw new Refusal("Please login to see the transaction history");
        }
        List<String> records = new ArrayList<>();
        for (Booking b : between(param(p, "FromDate"), param(p, "ToDate"), param(p, "DateFlag"))) {
            if (owns(b, type, who)) {
                long cancelled = b.tickets.stream().filter(k -> k.cancelled).count();
                records.add(join("~", b.pnr, b.bookedAt.format(STAMP), cities.get(b.trip.origin).name,
                        cities.get(b.trip.destination).name, b.date.format(DATE), cancelled == 0 ? "Live"
                        : cancelled == b.tickets.size() ? "Cancelled" : "Partially Cancelled", b.trip.bus.name,
                        b.trip.departure.format(TIME), money(b.net)));
            }
        }
        return ok(String.join("^", records) + "|");
    }

    private String accountSummary(Map<String, String> p) {
        Agent a = agent(param(p, "AgentID"));
        List<String> records = new ArrayList<>();
        for (Booking b : between(param(p, "FromDate"), param(p, "ToDate"), param(p, "datewise"))) {
            if (b.agent == a) {
                double penalty = 0, refunds = 0, commissionBack = 0;
                for (Ticket k : b.tickets) {
                    if (k.cancelled) {
                        penalty += k.charge;
                        refunds += k.fare - k.charge;
                        commissionBack += k.commission;
                    }
                }
                records.add(join("~", b.pnr, b.bookedAt.format(DATE), b.date.format(DATE), b.trip.departure.format(TIME),
                        cities.get(b.trip.origin).name, cities.get(b.trip.destination).name, money(b.net), money(b.commission),
                        money(penalty), money(refunds), money(commissionBack),
                        money(b.net - b.commission - refunds + commissionBack)));
            }
        }
        return ok(String.join("|", records));
    }

    private String feedback(Map<String, String> p) {
        if (param(p, "Name").isBlank() || param(p, "Comments").isBlank()) {
            throw new Refusal("Please enter your name and comments");
        }
        feedback.add(join("~", param(p, "FType"), param(p, "Name"), param(p, "EMail"), param(p, "MobileNo"), param(p, "Comments")));
        return ok("Thank you for your feedback|");
    }

    private String searchRequest(Map<String, String> p) {
        if (param(p, "ContactName").isBlank() || param(p, "ContactNo").isBlank()) {
            throw new Refusal("Please enter your name and phone number");
        }
        trip(param(p, "TripID"));
        travelDate(param(p, "TravelDate"));
        String id = "RQ" + nextRequest++;
        requests.add(join("~", id, param(p, "Origin"), param(p, "Destination"), param(p, "TripID"), param(p, "TravelDate"), param(p, "TotSeats"),
                param(p, "ContactName"), param(p, "ContactNo"), param(p, "MailID"), param(p, "RequestRemarks"), param(p, "UserRefID")));
        return ok(id + "~Your request has been registered");
    }

    /** The ^-separated 8-field rows: 0~ticketNo~name~seatNo~gender~fare~charge~status. */
    private String rows(Booking b) {
        return b.tickets.stream().map(k -> join("~", "0", k.no, k.name, k.seatNo, k.gender, money(k.fare),
                money(k.cancelled ? k.charge : charge(k)), k.cancelled ? "Cancelled" : "Booked")).collect(Collectors.joining("^"));
    }

    /** The ^-separated booking reply passengers: ticketNo~name~seatNo~gender~fare~charge~status~pnr~travel date. */
    private String tickets(Booking b) {
        return b.tickets.stream().map(k -> join("~", k.no, k.name, k.seatNo, k.gender, money(k.fare), money(k.charge),
                k.cancelled ? "Cancelled" : "Booked", b.pnr, b.date.format(DATE))).collect(Collectors.joining("^"));
    }

    private static double charge(Ticket k) {
        return round(k.fare / 10);
    }

    private static LocalDateTime departure(Booking b) {
        return b.date.atTime(b.trip.departure);
    }

    private static boolean owns(Booking b, String type, String who) {
        return type.equals("4") ? b.agent != null && (b.agent.id.equalsIgnoreCase(who) || b.agent.email.equalsIgnoreCase(who))
                : type.equals("5") && b.customer != null
                && (b.customer.id.equalsIgnoreCase(who) || b.customer.email.equalsIgnoreCase(who));
    }

    private Booking confirmed(String pnr) {
        Booking b = bookings.get(pnr.trim().toUpperCase());
        if (b == null || !b.status.equals("CONFIRMED")) {
            throw new Refusal("Invalid PNR");
        }
        return b;
    }

    /** Confirmed bookings whose booked date (flag "1") or travel date (else) is within from..to. */
    private List<Booking> between(String from, String to, String flag) {
        LocalDate first = date(from, "Please select From Date"), last = date(to, "Please select To Date");
        return bookings.values().stream().filter(b -> b.status.equals("CONFIRMED")).filter(b -> {
            LocalDate d = "1".equals(flag) ? b.bookedAt.toLocalDate() : b.date;
            return !d.isBefore(first) && !d.isAfter(last);
        }).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- helpers

    private Trip trip(String id) {
        Trip t = trips.get(id == null ? "" : id.trim());
        if (t == null) {
            throw new Refusal("Trip not found");
        }
        return t;
    }

    private List<Boarding> boardings(Trip t) {
        return boardings.values().stream().filter(b -> b.cityId.equals(t.origin)
                && (b.trips.isEmpty() || List.of(b.trips.split(",")).contains(t.id))).collect(Collectors.toList());
    }

    private static String boardingTime(Trip t, Boarding b) {
        return t.departure.plusMinutes(b.minutes).format(TIME);
    }

    private String tripName(Trip t) {
        return cities.get(t.origin).name + " - " + cities.get(t.destination).name;
    }

    private static LocalDate travelDate(String text) {
        LocalDate date = date(text, "Invalid travel date");
        if (date.isBefore(LocalDate.now())) {
            throw new Refusal("Selected date not allowed");
        }
        return date;
    }

    private static LocalDate date(String text, String error) {
        try {
            return LocalDate.parse(text.trim(), DATE_IN);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Refusal(error);
        }
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal("Invalid amount");
        }
    }

    private static String list(Map<String, Place> places) {
        return places.values().stream().map(x -> x.id + "~" + x.name).collect(Collectors.joining("^"));
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A free-text property with the reply separators blanked out, trimmed. */
    private static String text(Map<String, String> params, String name) {
        return clean(param(params, name));
    }

    private static String clean(String text) {
        return text.replaceAll("[`|^~#$]", " ").trim();
    }

    private static String join(String separator, String... fields) {
        return String.join(separator, fields);
    }

    private static String ok(String payload) {
        return "0`" + payload;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** A refusal the app shows to the user: answered as "1`message|". */
    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }
}
