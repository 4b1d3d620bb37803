/*
 * Stand-in for the clinic's SOAP web service (Service.asmx, Service.URL0), which can't be had here.
 * A small server on 127.0.0.1 doing the service's work on a data file; UpdDoctorLoc is kept in
 * memory, so a later sync returns it. Start:
 *     java stubs/server/ClinicService.java <port> <data file>
 * Data file lines, fields split by '|':
 *     user|UserNo|Password, area|SuperCode|AreaCode|AreaName,
 *     doctor|DoctorCode|DoctorName|AreaCode|Special|Kind|Lat|Lng
 * Any GET (the app's google.com probe, sent here as to a proxy) gets HTTP 200.
 * It prints one line a call: method, arguments, answer.
 */

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ClinicService {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final Map<String, String> passwords = new HashMap<>();
    /** SuperCode, AreaCode, AreaName */
    static final List<String[]> areas = new ArrayList<>();
    /** DoctorCode, DoctorName, AreaCode, Special, Kind, Lat, Lng by DoctorCode */
    static final Map<String, String[]> doctors = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] f = line.split("\\|");
            if (f[0].equals("user"))
                passwords.put(f[1], f[2]);
            else if (f[0].equals("area"))
                areas.add(Arrays.copyOfRange(f, 1, 4));
            else if (f[0].equals("doctor"))
                doctors.put(f[1], Arrays.copyOfRange(f, 1, 8));
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ClinicService on 127.0.0.1:" + args[0]);
            while (true) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (Exception e) {
                    System.out.println("error " + e);
                }
            }
        }
    }

    static void serve(InputStream in, OutputStream out) throws Exception {
        String requestLine = readLine(in);
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in))
            if (header.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(header.substring(15).trim());
        byte[] body = in.readNBytes(length);
        if (!requestLine.startsWith("POST ")) {
            System.out.println(requestLine + " -> 200");
            reply(out, "200 OK", "text/plain", "OK");
            return;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelopeBody = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element method = firstElement(envelopeBody.getFirstChild());
        String name = method.getLocalName();
        Map<String, String> arguments = new LinkedHashMap<>();
        for (Element e = firstElement(method.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
            arguments.put(e.getLocalName(), e.getTextContent());

        String result;
        if (name.equals("CHECK_3G"))
            result = "true";
        else if (name.equals("GetPass"))
            result = passwords.getOrDefault(arguments.get("MyUser"), "");
        else if (name.equals("SyncSuperDoctors1"))
            result = sync(arguments.get("SuperCode"));
        else if (name.equals("UpdDoctorLoc"))
            result = updateLocation(arguments);
        else
            result = null;
        System.out.println(name + " " + arguments + " -> " + result);

        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>";
        if (result == null)
            reply(out, "500 Internal Server Error", "text/xml; charset=utf-8", xml + "<soap:Fault><faultcode>soap:Client"
                    + "</faultcode><faultstring>Unknown method " + escape(name) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        else
            reply(out, "200 OK", "text/xml; charset=utf-8", xml + "<" + name + "Response xmlns=\"http://tempuri.org/\"><"
                    + name + "Result>" + escape(result) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    /** "AreaCode,AreaName;...#DoctorCode,DoctorName,Area,Special,Kind,Lat,Lng;...", GZIP behind 4 length bytes, base64. */
    static String sync(String superCode) throws IOException {
        StringBuilder areaRows = new StringBuilder(), doctorRows = new StringBuilder();
        for (String[] area : areas) {
            if (!area[0].equals(superCode))
                continue;
            areaRows.append(area[1]).append(',').append(area[2]).append(';');
            for (String[] doctor : doctors.values())
                if (doctor[2].equals(area[1]))
                    doctorRows.append(String.join(",", doctor)).append(';');
        }
        byte[] text = (areaRows + "#" + doctorRows).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array());
        try (GZIPOutputStream gzip = new GZIPOutputStream(data)) {
            gzip.write(text);
        }
        return Base64.getEncoder().encodeToString(data.toByteArray());
    }

    static String updateLocation(Map<String, String> arguments) {
        String[] doctor = doctors.get(arguments.get("DoctorCode"));
        if (doctor == null)
            return "false";
        doctor[5] = arguments.get("lat");
        doctor[6] = arguments.get("lng");
        return "true";
    }

    static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
            if (b != '\r')
                line.write(b);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    static void reply(OutputStream out, String status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
