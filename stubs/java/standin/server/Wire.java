// Part of the bus-card server stand-in (the outside server the plug-in talks to; not this
// project's code): the wire formats. Form bodies, the "init" layers (DES with key 0, a keyed-MD5
// sign by index), the "session" layer (DES with the session's clencrpt_seq, an MD5 sign with the
// session's key), the sorted "k=v&.." text that signs are made over, and a small JSON writer.
// DES and keyed MD5 are those of tencent.com.cftutils (KeyTable), which the plug-in shares.
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tencent.com.cftutils.KeyTable;

final class Wire {

    private Wire() {
    }

    /** Parses a www-form-urlencoded text (query or body). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    /**
     * Parses the decrypted "k=v&k=v" text of an encrypted layer. Values are sent as they are (not
     * URL-encoded), so a pair is split at its first '='.
     */
    static Map<String, String> plainPairs(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return m;
    }

    /** The pairs with their values URL-decoded, as the plug-in's signing library reads them. */
    static Map<String, String> decoded(Map<String, String> params) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            m.put(e.getKey(), e.getValue() == null ? null : android.net.Uri.decode(e.getValue()));
        }
        return m;
    }

    /** Pairs sorted by name, empty names and values left out, "sign" left out. */
    static String sorted(Map<String, String> params) {
        List<String> names = new ArrayList<String>(params.keySet());
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String k : names) {
            String v = params.get(k);
            if (k.isEmpty() || "sign".equals(k) || v == null || v.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(v);
        }
        return sb.toString();
    }

    static String desEncrypt(int index, String text) {
        return KeyTable.desEncrypt(index, text);
    }

    /** Null when the text does not decrypt with that key. */
    static String desDecrypt(int index, String hex) {
        return hex == null ? null : KeyTable.desDecrypt(index, hex.trim());
    }

    /** Keyed MD5 with a key of the table (upper case). */
    static String md5Index(int index, String data) {
        return KeyTable.md5(index, data);
    }

    /** MD5 of the text (lower case), as the plug-in's "data&key=..." signs. */
    static String md5(String data) {
        return hex(digest("MD5", data)).toLowerCase();
    }

    static String md5Upper(String data) {
        return hex(digest("MD5", data));
    }

    static String sha1Upper(String data) {
        return hex(digest("SHA-1", data));
    }

    /** Sum of the characters, as the plug-in picks its init key indexes. */
    static int charSum(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            sum += s.charAt(i);
        }
        return sum;
    }

    private static byte[] digest(String alg, String data) {
        try {
            return MessageDigest.getInstance(alg).digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        return KeyTable.toHex(b);
    }

    /** JSON text of a Map, List, String, Number, Boolean or null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
