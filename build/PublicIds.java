/*
 * Generates a public.xml that pins every resource under the res folder to the hex id that R.java
 * already holds, so that aapt gives out the same ids again. readR maps each inner class of R to
 * its field names and hex values. main then walks res and collects "type/name" keys, taken from
 * file names or, in values folders, from readValues. It writes id items, then public entries for
 * the collected resources, then public entries for every id. If any collected resource has no R
 * field, the run stops before anything is written.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step run before aapt: gives every resource defined under res the id that R.java holds.
 * Writes public.xml (and an id item for each id of R.java) into the given values folder.
 * Usage: java build/PublicIds.java R.java resDir outValuesDir
 */
public class PublicIds {

    /**
     * The arguments are R.java, the res folder and the output values folder, in that order;
     * Files.write does not create the output folder, so it must already exist.
     */
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, String>> ids = readR(new File(args[0]));
        // The TreeMap sorts the output by "type/name", which keeps it stable. A resource defined
        // in several qualifier folders collapses to one key.
        Map<String, String> defined = new TreeMap<>(); // "type/name" -> resource name
        File[] dirs = new File(args[1]).listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            // Drops the qualifiers, so "drawable-hdpi" becomes "drawable" and "values-zh" becomes
            // "values".
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (type.equals("values")) {
                    readValues(f, defined);
                } else {
                    // Cuts at the first dot, so "bg.9.png" becomes "bg".
                    String name = f.getName().replaceAll("\\..*$", "");
                    defined.put(type + "/" + name, name);
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Every id in R is declared as an id item first, so aapt knows it even when no layout
        // creates it.
        for (String id : ids.getOrDefault("id", new TreeMap<>()).keySet()) {
            out.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        StringBuilder missing = new StringBuilder();
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String type = e.getKey().split("/")[0];
            String name = e.getValue();
            // R field names have underscores where resource names have dots, so the style
            // "Theme.Main" is looked up as "Theme_Main", while the dotted name is what gets
            // written.
            String value = ids.getOrDefault(type, new TreeMap<>()).get(name.replace('.', '_'));
            // Missing resources are collected instead of thrown at once, so a single failure lists
            // all of them.
            if (value == null) {
                missing.append(' ').append(e.getKey());
                continue;
            }
            out.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"").append(value).append("\"/>\n");
        }
        // Ids come straight from R, because readValues never records the id type.
        for (String id : ids.getOrDefault("id", new TreeMap<>()).keySet()) {
            out.append("    <public type=\"id\" name=\"").append(id).append("\" id=\"")
                    .append(ids.get("id").get(id)).append("\"/>\n");
        }
        out.append("</resources>\n");
        // The check runs after the text is built but before the write, so a failing run leaves any
        // earlier public.xml as it was.
        if (missing.length() > 0) {
            throw new IllegalStateException("Resources without an id in R.java:" + missing);
        }
        Files.write(new File(args[2], "public.xml").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Scans line by line: a class line sets the current type, and each hex int field after it
     * belongs to that type until the next class line. Fields before any class line, decimal
     * values, int[] fields and the styleable class are ignored.
     */
    private static Map<String, Map<String, String>> readR(File r) throws Exception {
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) *= *(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(r.toPath(), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                ids.put(type, new TreeMap<>());
                continue;
            }
            m = field.matcher(line);
            if (m.find() && type != null && !type.equals("styleable")) {
                ids.get(type).put(m.group(1), m.group(2));
            }
        }
        return ids;
    }

    private static void readValues(File f, Map<String, String> defined) throws Exception {
        // getElementsByTagName("*") returns every descendant in document order, nested ones
        // included, which is why nested items and several tags are filtered out below.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            // Elements without a name, and names in the android: namespace, define nothing of this
            // app.
            if (name.isEmpty() || name.startsWith("android:")) {
                continue;
            }
            String type;
            if (tag.equals("item")) {
                // Only top-level items count; items nested in styles, plurals or arrays are
                // values, not resources.
                if (!e.getParentNode().equals(root)) {
                    continue;
                }
                // For example, an item with type "dimen" and name "gap" gives the key "dimen/gap";
                // an item without a type gives an empty type and is dropped below.
                type = e.getAttribute("type");
            } else if (tag.endsWith("-array")) {
                type = "array";
            } else if (tag.equals("declare-styleable") || tag.equals("public") || tag.equals("enum") || tag.equals("flag")) {
                continue;
            } else {
                type = tag;
            }
            // Ids are left out here because they are written in full from R.
            if (!type.isEmpty() && !type.equals("id")) {
                defined.put(type + "/" + name, name);
            }
        }
    }
}
