// Stand-in for the kiosk web service, which can't be had here: a small SOAP 1.1 server on this machine
// that answers every method KIOSK calls. Districts, cities, each city's module URLs and the latest version
// come from stubs/service/kiosk-data.txt; registrations are kept while it runs; the mail and SMS that password
// recovery would send are printed on its console instead.
// Run from the project's root: java stubs/service/kiosk/KioskService.java [port] [data file]
package kiosk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class KioskService {
    public static final int PORT = 18089;
    public static final String DATA = "stubs/service/kiosk-data.txt";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://tempuri.org/";
    static final String[] USER_FIELDS = { "RegistrationID", "FullName", "EmailID", "Password", "MobileNo",
            "CityId", "CityName", "ProfileImage" };

    final Map<String, String> districts = new LinkedHashMap<>();
    final List<String[]> cities = new ArrayList<>(); // CityId, DistrictId, CityName
    final Map<String, String> urls = new HashMap<>(); // "CityId|ModuleName" -> URL
    String version = "";
    final List<Map<String, String>> users = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? args[1] : DATA);
        System.out.println("Kiosk web service stand-in at http://localhost:" + port + "/");
    }

    public static void start(int port, String dataFile) throws IOException {
        KioskService service = new KioskService();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "VERSION": service.version = f[1]; break;
                case "DISTRICT": service.districts.put(f[1], f[2]); break;
                case "CITY": service.cities.add(new String[] { f[1], f[2], f[3] }); break;
                case "URL": service.urls.put(f[1] + "|" + f[2], f[3]); break;
                default: // comments and blank lines
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", service::handle);
        server.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element request = firstElement(factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String method = request.getLocalName();
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + answer(method, params) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The content of the method's Result element. */
    String answer(String method, Map<String, String> p) {
        Map<String, String> user = find("MobileNo", p.get("MobileNo"));
        switch (method) {
            case "GetAllDistricts":
                StringBuilder list = new StringBuilder();
                districts.forEach((id, name) -> list.append(item("District", "DistrictId", id, "DistrictName", name)));
                return list.toString();
            case "GetAllCitiesByDistrictId":
            case "LoadCities":
                StringBuilder found = new StringBuilder();
                for (String[] city : cities) {
                    if (method.equals("LoadCities") || city[1].equals(p.get("DistrictId"))) {
                        found.append(item("City", "CityId", city[0], "CityName", city[2]));
                    }
                }
                return found.toString();
            case "CheckRegister":
                return String.valueOf(registered(p));
            case "InsertRegistrationDetailsFromMobile":
                if (registered(p) != 0 || !p.get("Password").equals(p.get("ConfirmPassword"))) {
                    return "<ShowRegID>-1</ShowRegID>";
                }
                Map<String, String> added = new HashMap<>(p);
                added.put("RegistrationID", String.valueOf(users.size() + 1));
                added.put("CityName", cities.stream().filter(c -> c[0].equals(p.get("CityId")))
                        .map(c -> c[2]).findFirst().orElse(""));
                users.add(added);
                return "<ShowRegID>" + added.get("RegistrationID") + "</ShowRegID>";
            case "GetUserDetailsByMobileNo":
                if (user == null) {
                    return "<RegistrationID>0</RegistrationID>";
                }
                StringBuilder details = new StringBuilder();
                for (String field : USER_FIELDS) {
                    details.append(element(field, user.get(field)));
                }
                return details.toString();
            case "GetCityURLByModuleName":
                return escape(urls.getOrDefault(p.get("CityId") + "|" + p.get("ModuleName"), ""));
            case "GetVersion":
                return escape(version);
            case "ForgotPasswordByMobileNoAndReceiveType":
                return send(user, "EMAIL".equals(p.get("ReceiveTpe")));
            case "ForgotPassword":
                return send(user, false);
            case "SendMail":
                return send(find("EmailID", p.get("EmailID")), true);
            case "GetPassword":
                user = user != null ? user : find("EmailID", p.get("EmailID"));
                return user == null ? "false" : escape(user.get("Password"));
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
    }

    /** 1 for a registered mobile no, plus 2 for a registered email id. */
    int registered(Map<String, String> p) {
        return (find("MobileNo", p.get("MobileNo")) != null ? 1 : 0) + (find("EmailID", p.get("EmailID")) != null ? 2 : 0);
    }

    Map<String, String> find(String field, String value) {
        for (Map<String, String> user : users) {
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    /** Prints the mail or SMS that would carry the user's password. */
    String send(Map<String, String> user, boolean byMail) {
        if (user == null) {
            return "false";
        }
        System.out.println((byMail ? "MAIL to " + user.get("EmailID") : "SMS to " + user.get("MobileNo"))
                + ": Hi, " + user.get("FullName") + " your Password is : " + user.get("Password"));
        return "true";
    }

    static String item(String tag, String idTag, String id, String nameTag, String name) {
        return "<" + tag + ">" + element(idTag, id) + element(nameTag, name) + "</" + tag + ">";
    }

    static String element(String tag, String text) {
        return "<" + tag + ">" + escape(text == null ? "" : text) + "</" + tag + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
