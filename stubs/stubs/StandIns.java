package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the two outside services the app calls, on 127.0.0.1:80 (stubs/hosts points their
 * names here): the card site gatherer.wizards.com (card details pages, name and checklist
 * searches, card images) and TCGPlayer's partner price lookup. Both answer from the small tables
 * beside this file, cards.tsv and prices.tsv, in the markup the app reads. Start it with
 * `java stubs/stubs/StandIns.java` from the project folder, or let the tests start it.
 */
public class StandIns {
    private static final int ID = 0, NAME = 1, MANA = 2, CMC = 3, TYPE = 4, POWER = 5, TOUGHNESS = 6,
            RARITY = 7, SET = 8, ARTIST = 9, OTHER_FACE = 10, TEXT = 11;
    private static final String ROW_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent";
    private static final Pattern TERM = Pattern.compile("([+|])\\[([^\\]]*)\\]");
    private static final Map<String, List<String>> FORMAT_SETS = new HashMap<>();
    private static final Map<String, List<String>> FORMAT_BANNED = new HashMap<>();
    static {
        FORMAT_SETS.put("Innistrad Block", Arrays.asList("Innistrad", "Dark Ascension", "Avacyn Restored"));
        FORMAT_SETS.put("Return to Ravnica Block", Arrays.asList("Return to Ravnica", "Gatecrash", "Dragon's Maze"));
        FORMAT_SETS.put("Scars of Mirrodin Block", Arrays.asList("Scars of Mirrodin", "Mirrodin Besieged", "New Phyrexia"));
        // Only these four formats have set lists, and only one has banned names. In this stub, a
        // format name it does not know lets every set through, whereas the real card site knows
        // all of its formats.
        FORMAT_SETS.put("Standard", Arrays.asList("Innistrad", "Dark Ascension", "Avacyn Restored", "Magic 2013", "Return to Ravnica"));
        FORMAT_BANNED.put("Innistrad Block", Arrays.asList("Intangible Virtue", "Lingering Souls"));
    }

    private static HttpServer server;
    private static List<String[]> cards;
    private static List<String[]> prices;

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts the server once; a server already listening on the port is left to answer. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        String dir = System.getProperty("stubs.dir", "stubs");
        cards = readTable(dir + "/cards.tsv");
        prices = readTable(dir + "/prices.tsv");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        } catch (BindException e) {
            System.out.println("Stand-ins: cannot listen on port 80 (" + e.getMessage() + "); a server already there answers.");
            return;
        }
        server.createContext("/", StandIns::handle);
        server.start();
    }

    private static List<String[]> readTable(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\t", -1));
        return rows;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        String type = "text/html; charset=utf-8";
        int status = 200;
        if (path.equals("/Pages/Card/Details.aspx")) {
            body = detailsPage(params.getOrDefault("multiverseid", "")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/Pages/Search/Default.aspx")) {
            body = searchPage(params).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/Handlers/Image.ashx") && card(params.get("multiverseid")) != null) {
            body = cardImage(card(params.get("multiverseid")));
            // A JVM's URLConnection.getContent turns image types into image producers, where
            // Android hands the app the stream it casts to: the bytes go out untyped.
            type = "application/octet-stream";
        } else if (path.equals("/x3/phl.asmx/p")) {
            body = priceAnswer(decode(params.get("p")), decode(params.get("s"))).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a raw query; values keep their encoding, as the card site's bracket syntax needs. */
    private static Map<String, String> parameters(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        return params;
    }

    private static String decode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String percentDecode(String value) {
        return value == null ? "" : URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String[] card(String id) {
        for (String[] card : cards)
            if (card[ID].equals(id))
                return card;
        return null;
    }

    // ---------------------------------------------------------------- card site pages

    /** The page head; its title comes after a long run of scripts and styles, as on the site. */
    private static StringBuilder head(String title) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n");
        page.append("<!-- ").append("site scripts and styles ".repeat(2000)).append("-->\n<title>\n");
        page.append("    ").append(title).append(" - Gatherer - Magic: The Gathering\n</title>\n</head>\n<body>\n");
        return page;
    }

    private static String detailsPage(String id) {
        String[] card = card(id);
        StringBuilder page = head(card == null ? "Card Details" : card[NAME] + " (" + card[SET] + ")");
        page.append("<form method=\"post\" action=\"Details.aspx?multiverseid=").append(id).append("\" id=\"aspnetForm\">\n");
        if (card != null)
            page.append(card[OTHER_FACE].isEmpty() ? detailsTable("", card) : dualDetails(card));
        return page.append("</form>\n</body>\n</html>\n").toString();
    }

    /** A double-faced card: both faces in one wrapper table, the front under ctl05. */
    private static String dualDetails(String[] card) {
        String[] other = card(card[OTHER_FACE]);
        String[] front = cards.indexOf(card) < cards.indexOf(other) ? card : other;
        String[] back = front == card ? other : card;
        return "<!-- Card Details Table -->\n<table class=\"cardComponentTable\"><tr>\n"
                + "<td class=\"cardComponentContainer\"><div id=\"" + ROW_ID + "_ctl05_componentWrapper\">\n"
                + detailsTable("_ctl05", front) + "</div></td>\n"
                + "<td class=\"cardComponentContainer\"><div id=\"" + ROW_ID + "_ctl06_componentWrapper\">\n"
                + detailsTable("_ctl06", back) + "</div></td>\n"
                + "</tr></table>\n<!-- End Card Details Table -->\n";
    }

    private static String detailsTable(String face, String[] card) {
        String rowId = ROW_ID + face;
        StringBuilder table = new StringBuilder("<!-- Card Details Table -->\n<table class=\"cardDetails\"><tr>\n");
        table.append("<td class=\"leftCol\"><img id=\"").append(rowId).append("_cardImage\" src=\"../../Handlers/Image.ashx?multiverseid=")
                .append(card[ID]).append("&amp;type=card\" alt=\"").append(card[NAME]).append("\" /></td>\n<td class=\"rightCol\">\n");
        table.append(row(rowId + "_nameRow", "Card Name:", card[NAME]));
        if (!card[MANA].isEmpty()) {
            StringBuilder symbols = new StringBuilder();
            for (String symbol : card[MANA].split(" "))
                symbols.append("<img src=\"/Handlers/Image.ashx?size=medium&amp;name=").append(symbol)
                        .append("&amp;type=symbol\" alt=\"").append(symbolName(symbol)).append("\" align=\"absbottom\" />");
            table.append(row(rowId + "_manaRow", "Mana Cost:", symbols.toString()));
        }
        table.append(row(rowId + "_cmcRow", "Converted Mana Cost:", card[CMC]));
        table.append(row(rowId + "_typeRow", "Types:", card[TYPE]));
        if (!card[POWER].isEmpty())
            table.append(row(rowId + "_ptRow", "P/T:", card[POWER] + " / " + card[TOUGHNESS]));
        table.append(row(rowId + "_textRow", "Card Text:", "<div class=\"cardtextbox\">" + card[TEXT] + "</div>"));
        table.append(row(rowId + "_rarityRow", "Rarity:", card[RARITY]));
        return table.append("</td>\n</tr></table>\n<!-- End Card Details Table -->\n").toString();
    }

    private static String row(String id, String label, String value) {
        return "<div id=\"" + id + "\" class=\"row\"><div class=\"label\">" + label + "</div><div class=\"value\">" + value + "</div></div>\n";
    }

    private static String symbolName(String symbol) {
        switch (symbol) {
            case "W": return "White";
            case "U": return "Blue";
            case "B": return "Black";
            case "R": return "Red";
            case "G": return "Green";
            case "X": return "Variable Colorless";
            default: return symbol;
        }
    }

    /** The card's colours, as the letters of its mana cost. */
    private static String colors(String[] card) {
        return card[MANA].replaceAll("[^WUBRG]", "");
    }

    private static String searchPage(Map<String, String> params) {
        List<String[]> found = new ArrayList<>();
        for (String[] card : cards)
            if (matches(card, params))
                found.add(card);
        if (found.size() == 1)
            return detailsPage(found.get(0)[ID]);
        StringBuilder page = head("Card Search - Search: " + percentDecode(params.get("name")));
        page.append("<form method=\"post\" action=\"Default.aspx\" id=\"aspnetForm\">\n<table class=\"checklist\">\n");
        page.append("<tr class=\"headerRow\"><th>Number</th><th>Name</th><th>Artist</th><th>Color</th><th>Rarity</th><th>Set</th></tr>\n");
        int number = 1;
        for (String[] card : found)
            page.append("<tr class=\"cardItem\"><td class=\"number\">").append(number++)
                    .append("</td><td class=\"name\"><a class=\"nameLink\" href=\"../Card/Details.aspx?multiverseid=").append(card[ID]).append("\">")
                    .append(card[NAME]).append("</a></td><td class=\"artist\">").append(card[ARTIST])
                    .append("</td><td class=\"color\">").append(colors(card)).append("</td><td class=\"rarity\">").append(card[RARITY])
                    .append("</td><td class=\"set\">").append(card[SET]).append("</td></tr>\n");
        return page.append("</table>\n</form>\n</body>\n</html>\n").toString();
    }

    /** Name, type and text need every bracketed word; colours need all (+) or any (|) of theirs. */
    private static boolean matches(String[] card, Map<String, String> params) {
        if (!hasAllWords(card[NAME], params.get("name")) || !hasAllWords(card[TYPE], params.get("type"))
                || !hasAllWords(card[TEXT], params.get("text")))
            return false;
        if (params.containsKey("color")) {
            boolean all = true, any = false;
            Matcher term = TERM.matcher(percentDecode(params.get("color")));
            while (term.find()) {
                boolean has = colors(card).contains(term.group(2));
                if (term.group(1).equals("+"))
                    all &= has;
                else
                    any |= has;
            }
            if (!all || (percentDecode(params.get("color")).contains("|") && !any))
                return false;
        }
        String set = quoted(params.get("set"));
        if (set != null && !set.equals(card[SET]))
            return false;
        String format = quoted(params.get("format"));
        if (format != null) {
            List<String> sets = FORMAT_SETS.get(format);
            if ((sets != null && !sets.contains(card[SET])) || FORMAT_BANNED.getOrDefault(format, List.of()).contains(card[NAME]))
                return false;
        }
        return true;
    }

    private static boolean hasAllWords(String field, String value) {
        Matcher term = TERM.matcher(percentDecode(value));
        while (term.find())
            if (!field.toLowerCase().contains(term.group(2).toLowerCase()))
                return false;
        return true;
    }

    /** The name inside ["..."], with '+' as a space. */
    private static String quoted(String value) {
        String text = percentDecode(value);
        int start = text.indexOf('"'), end = text.lastIndexOf('"');
        return start < 0 || end <= start ? null : text.substring(start + 1, end).replace('+', ' ');
    }

    /** A plain card-sized image in the card's colour. */
    private static byte[] cardImage(String[] card) throws IOException {
        // Every image is one flat colour, 223 by 310 pixels, chosen from the card's mana letters:
        // gold for more than one colour and brown for none. The real card site returns the card's
        // actual picture.
        String colors = colors(card).replaceAll("(.)(?=.*\\1)", "");
        Color color = colors.length() > 1 ? new Color(210, 170, 40)
                : colors.equals("W") ? new Color(240, 230, 180) : colors.equals("U") ? new Color(40, 90, 200)
                : colors.equals("B") ? new Color(40, 40, 40) : colors.equals("R") ? new Color(200, 40, 40)
                : colors.equals("G") ? new Color(40, 140, 60) : new Color(150, 120, 90);
        BufferedImage image = new BufferedImage(223, 310, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- price service

    private static String priceAnswer(String cardName, String setName) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>\n");
        for (int i = 0; i < prices.size(); i++) {
            String[] price = prices.get(i);
            if (price[0].equalsIgnoreCase(cardName) && (setName.isEmpty() || price[1].equals(setName))) {
                xml.append("<product><id>").append(10000 + i).append("</id><hiprice>").append(price[2])
                        .append("</hiprice><lowprice>").append(price[3]).append("</lowprice><avgprice>").append(price[4])
                        .append("</avgprice><foilavgprice>").append(price[5]).append("</foilavgprice><link>http://store.tcgplayer.com/magic/")
                        .append(price[1].replace(' ', '-')).append('/').append(price[0].replace(' ', '-')).append("</link></product>\n");
                break;
            }
        }
        return xml.append("</products>\n").toString();
    }
}
