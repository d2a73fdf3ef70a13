/*
 * Stand-in for the bus operator's .NET SOAP web service (ASMX, namespace http://tempuri.org/, SOAP 1.1),
 * written for this project so that the app and its tests have a server to talk to. Plain JDK: an
 * com.sun.net.httpserver.HttpServer on 127.0.0.1 (port 8095 by default, the app's app_service_url is
 * http://127.0.0.1:8095/Service.asmx; any path is accepted) that reads each request with DOM and answers
 * from data it holds in memory (BusService; seeded from seed.txt at start, changed by the calls).
 *
 * Request: POST text/xml, soap:Envelope/soap:Body/<Method xmlns="http://tempuri.org/"><Prop>value</Prop>...;
 * dispatch on the body element's local name; a SOAPAction header, when sent, must be
 * http://tempuri.org/<Method> (quoted or not), as an ASMX service requires, or the reply is a fault;
 * properties read by local name, case-insensitively, attributes ignored.
 * Reply: <soap:Envelope><soap:Body><MethodResponse xmlns="http://tempuri.org/"><MethodResult>text
 * </MethodResult></MethodResponse></soap:Body></soap:Envelope>; an unknown method or unreadable request
 * gets HTTP 500 with a soap:Fault.
 *
 * The result text is "0`payload" on success or "1`message|" on refusal. Separators inside a payload:
 * '|' sections, '^' list entries, '~' fields (some replies use '#', '$', ',' as noted). Dates dd/MM/yyyy,
 * times "hh:mm AM". Payload layouts (positions 0-based):
 *  WebLoginService (TransType, Username, password):
 *    "5" (customer, Username = e-mail): name~mobile~e-mail~gender~dob~address~city~customerId~Active
 *        | cities id~name^... | promo balance
 *    "4" (agent, Username = login): agentId~agency name~mobile (UNLIMITED for an unlimited agent)~e-mail~balance
 *  WebGetCustomerProfileService (TransType, AgentID = agent id / customer id or e-mail):
 *    "5": name~address~city name~pincode~mobile~e-mail~dob MM/dd/yyyy~gender M/F~stateId | states | cities
 *    "4": agentId~agency name~address1~address2~cityId~pincode~telephone~mobile~e-mail~stateId~ | states | cities
 *    (states and cities: id~name^...)
 *  WebGetRoutesService (AgentID): origins code~name^... | routes originId~destinationId~destinationName^...
 *      | states id~name^...
 *  WebCustomerRegistrationWService (Name, Address, City, Pincode, MobileNo, Email, Password, Gender
 *      Male/Female, Dateofbirth dd/MM/yyyy, state): message|
 *  WebForgetPsWService (EmailID): message| (the new password is "sent": see outbox())
 *  WebChangePsWService (TransType, AgentID, OldPassword, NewPassword): message|
 *  WebUpdateCustomerRegistrationWService (TransType, EmailID, CustomerName, Address1, Address2, City,
 *      PinCode, MobileNo, DoB dd/MM/yyyy, Gender, StateID, AgentID, TelePhoneNo): message|
 *  WebAgentQuodaService (AgentID): balance| ("UNLIMITED" for an unlimited agent)
 *  WebGetTripDetailsService (Origin, Destination, FDate, TDate, TransType, RoundTrip): trips ^-separated,
 *      24 ~-fields: 0 tripId, 1 busId, 2 originId, 3 destinationId, 4 origin name, 5 destination name,
 *      6 trip name, 7 bus name, 8 departure, 9 free seats, 10 "1" AC / "2" Non-AC, 11 -, 12 discount type
 *      (0 none, 1 flat per seat, 2 percent), 13 -, 14 arrival, 15 discount, 16..22 -, 23 fares S@650.00 or
 *      L@900.00,U@850.00 | boarding segments tripId~place-boardingId,address,phone,time~1 ^...
 *  WebGetSeatMapDetailsService (TRIPID, BUSID, ORIGINID, DESTINATIONID, TRAVELDATE, TransType):
 *      layout#tripId#bus name#travel date#free seats#total seats $ boardingId#place - address (time)^...
 *      layout: columns '|'-separated, written right to left (the app draws the last column leftmost);
 *      slots in a column ','-separated, one per row; slot groupId~status~gender~Booked (empty if free)~seatNo~fare:
 *      groupId is shared by the seats side by side in a row on one side of the aisle (co-passengers),
 *      status 2 free / 3 booked (gender M/F of its passenger), seatNo 1.. (seater), L1.. (lower berth),
 *      U1.. (upper berth); an empty slot (aisle) is 0~0~~~0. Sleepers: lower-deck columns, then upper.
 *  WebGetPaymentGatewaychargesDetailsService (TRIPID, ORIGINID, DESTINATIONID, TRAVELDATE, SEATINFO
 *      groupId^seatNo^fare,..., TRANSTYPE): total fare~discount~PG %~PG charge~service tax~net amount~0|
 *      (PG charge 2% online only, tax 5%, both on total - discount)
 *  WebGetBookingDetailsService (TRIPID, TRAVELDATE, USERTRACTID, TRANSTYPE, BOOKINGINFO
 *      name~gender~age~fare~seats~seatNo~seatType~boardingId|..., MOBILENO, MailID, UserRefID, PayMode, ...):
 *      pnr~net amount~service tax~trip name~travel date~departure~origin | destination~bus name~boarding place
 *      ~track id~pay mode~status | tickets ^-separated: ticketNo~name~seatNo~gender~fare~charge~status~pnr
 *      ~travel date | | |
 *      Agent ("4", UserRefID = agent id or e-mail): confirmed at once, balance debited by net - commission.
 *      Customer ("5", UserRefID = customer id) and guest ("6"): pending (seats held) until
 *      WebGetTicketPaymentConfirmationDetailsService accepts the payment for its track id.
 *  WebGenerateCheckSumDetailsService (UsertrackId, TotalAmount, UserMobileNo, ...): the payment request
 *      message HASANBUS|trackId|NA|amount|NA|NA|NA|INR|NA|R|hasanbus|NA|NA|F|mobile|e-mail|NA|NA|NA|NA|NA
 *      |NA|NA (after the backtick, not split by the app; no "1`" unless refused)
 *  WebGetTicketPaymentConfirmationDetailsService (msg, Couponcode): msg is the payment status,
 *      '|'-separated: [1] track id, [4] amount, [14] auth status ("0300" = paid). Paid: the booking is
 *      confirmed and the reply is pnr~~~net amount~~~~~~~~~~~service tax | trip name~travel date~departure
 *      ~origin~destination~bus name | tickets (as above) ^... | boarding place~address. Otherwise
 *      "1`Payment failed. Ticket not booked|" and the held seats are freed.
 *  WebGetTicketDetailsService (PnrNo, AgentID, TransType):
 *      "6" (AgentID = the mobile number given at booking; online bookings only): pnr~booked
 *      MM/dd/yyyy hh:mm:ss AM~origin~destination~travel date~bus name~departure~net amount|
 *      "4"/"5" (AgentID = agent id / customer id, owner of the booking): rows ^-separated
 *      0~ticketNo~name~seatNo~gender~fare~cancellation charge~status (Booked/Cancelled) |
 *  WebGetPenalTyDetailsService (PnrNo): rows as in the "4"/"5" ticket details; the charge is what
 *      cancelling costs (10% of the fare) or what was charged.
 *  WebGetCancelTicketDetailsService (TravelDate, CancelInfo ticketNo~charge,..., TransType, UserRefID):
 *      Tickets cancelled. Refund Rs x| (seats freed; the refund fare - charge, less the commission, goes
 *      back to an agent's balance; refused after departure)
 *  WebGetTicketHistoryDetailsService (AgentID, FromDate, ToDate, DateFlag 1 booked / 2 travel date,
 *      TransType): records ^-separated pnr~booked dd/MM/yyyy HH:mm:ss~origin~destination~travel date
 *      ~status (Live / Cancelled / Partially Cancelled)~bus name~departure~net amount |
 *  WebGetAccountSummaryService (AgentID, FromDate, ToDate, datewise 1 booked / 2 travel date):
 *      records |-separated pnr~booked date~travel date~departure~origin~destination~gross (net amount)
 *      ~commission~penalty~cancelled amount (refunds)~commission given back~net (gross - commission
 *      - refunds + commission given back)
 *  WebFeedBackService (FType, Name, EMail, MobileNo, Comments): Thank you for your feedback|
 *  WebGetSearchRequestDetailsService (Origin, Destination, TripID, TotSeats, ContactNo, ContactName,
 *      MailID, RequestRemarks, UserRefID, TravelDate): requestId~Your request has been registered
 *
 * Start: StubServer.main from the repository root (port from the first argument, default 8095; seed
 * from stubs/server/stubserver/seed.txt). Tests: StubServer.start(port), stop(), outbox(), feedback(),
 * requests().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs an in-memory HTTP SOAP endpoint. Each POST is parsed with namespace-aware DOM, the first
 * element under Body names the method, and that element's child elements become case-insensitive
 * parameters. BusService.call computes the result text, and handle wraps it in a
 * MethodResponse/MethodResult envelope. Any exception on that path, including a null result for an
 * unknown method, becomes an HTTP 500 soap:Fault carrying the exception text. The constructor
 * starts listening at once, so start and main return a live server; stop closes it without a grace
 * period, and port reports the bound port when 0 was asked.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8095;
    private static final String SEED = "stubs/server/stubserver/seed.txt";

    private final HttpServer http;
    private final BusService service;
    private final boolean verbose;

    private StubServer(int port, List<String> seed, boolean verbose) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.service = new BusService(seed);
        this.verbose = verbose;
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seed data on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, readSeed(), false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The messages "sent" to users so far (new passwords), newest last. */
    public List<String> outbox() {
        return service.outbox();
    }

    /** The feedback received so far, oldest first: type~name~e-mail~mobile~comments. */
    public List<String> feedback() {
        return service.feedback();
    }

    /** The ticket requests received so far, oldest first: requestId~origin~destination~tripId~travel date
     *  ~seats~name~phone~e-mail~remarks~userRefId. */
    public List<String> requests() {
        return service.requests();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer(port, readSeed(), true);
        System.out.println("Stand-in booking service on http://127.0.0.1:" + server.port() + "/Service.asmx");
    }

    private static List<String> readSeed() throws IOException {
        return Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element method = firstChild(child(parse(exchange.getRequestBody()), "Body"));
            String name = method.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            // A request with no SOAPAction header passes here and is dispatched by its body
            // element alone, whereas an ASMX service, which routes SOAP 1.1 requests by SOAPAction
            // by default, refuses it.
            if (action != null && !action.replace("\"", "").equals("http://tempuri.org/" + name)) {
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action);
            }
            // Parameter names match case-insensitively here, unlike an ASMX service, whose XML
            // serializer matches element names exactly and leaves a parameter with a differently
            // cased name at its default value.
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Node node = method.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    params.put(node.getLocalName(), node.getTextContent());
                }
            }
            String result = service.call(name, params);
            if (result == null) {
                throw new IllegalArgumentException("Unknown method " + name);
            }
            if (verbose) {
                System.out.println(name + " " + params + " -> " + result);
            }
            body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result)
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
            if (verbose) {
                System.out.println("fault: " + e);
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Said in the reply too: a client keeps a connection alive unless the reply says close, and could
        // then reuse one this server is closing (Connection reset, now and then).
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        return builder.parse(in).getDocumentElement();
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("No " + localName + " element");
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("Empty SOAP body");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
