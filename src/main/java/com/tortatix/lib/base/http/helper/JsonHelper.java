package com.tortatix.lib.base.http.helper;

/**
 * @Description: json数据加工帮助类
 */

public class JsonHelper {

    /**
     * 格式化json
     * @param jsonStr
     * @return String
     */
    public static String formatJson(String jsonStr) {
        // Null or empty input gives an empty string instead of an exception.
        if (null == jsonStr || "".equals(jsonStr)) return "";
        StringBuilder sb = new StringBuilder();
        // last is the character before current and is checked only at a comma; because it starts
        // at '\0', a comma at index 0 is never treated as escaped.
        char last ='\0';
        char current = '\0';
        // Depth rises after an opener is written and falls before a closer is written, so the
        // closer lines up with its opener. Example: {"a":1} becomes "{", newline, tab, "a":1,
        // newline, "}".
        int indent = 0;
        for (int i = 0; i < jsonStr.length(); i++) {
            last = current;
            current = jsonStr.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // A comma right after a backslash stays on the same line.
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Writes one tab per level; a depth of zero or below writes nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }


    /*
    * 处理Unicode转码的问题
    * eg:json为\\"summary\\":\\"\\u597d\\u4e60\\u60ef\\u89c4\\u5212\\u3002\\"
    * 通过此类方法，json片段转换为 "summary":"好习惯规划。"
    * */
    public static String decodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        // x moves forward inside the body, because an escape uses two or six characters. A
        // backslash at the very end makes charAt throw StringIndexOutOfBoundsException.
        for (int x = 0; x < len;) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    // Each hex digit shifts the total left by four bits and adds the digit.
                    // Example: 597d gives 0x5, 0x59, 0x597, 0x597d = 22909, which is then cast to
                    // one char.
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A non-hex digit stops the decode with this exception; fewer than
                                // four characters after the u throw an index exception instead.
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    // Any other escaped character, such as a quote or a backslash, is added as
                    // itself without its backslash, so \" becomes ".
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
}
