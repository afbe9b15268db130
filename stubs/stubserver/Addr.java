package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stand-in backend: mail address text ("Name" &lt;a@b&gt; or a@b) as the stub server reads and writes it. */
final class Addr {

    private Addr() {
    }

    static String email(String address) {
        if (address == null) {
            return "";
        }
        int lt = address.lastIndexOf('<');
        int gt = address.lastIndexOf('>');
        String e = lt >= 0 && gt > lt ? address.substring(lt + 1, gt) : address;
        return e.trim().toLowerCase(Locale.ROOT);
    }

    static String name(String address) {
        if (address == null) {
            return "";
        }
        int lt = address.lastIndexOf('<');
        if (lt > 0) {
            return address.substring(0, lt).trim().replace("\"", "");
        }
        String e = email(address);
        return e.contains("@") ? e.substring(0, e.indexOf('@')) : e;
    }

    static String format(String name, String email) {
        return "\"" + (name == null || name.isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : name) + "\" <" + email + ">";
    }

    /** Addresses from a list of texts, each of which may hold several separated by , or ;. */
    static List<String> split(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) {
            for (String one : t.split("[,;](?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                if (email(one).contains("@")) {
                    out.add(one.trim());
                }
            }
        }
        return out;
    }

    static boolean valid(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z0-9-]+");
    }
}
