package com.talnoro.a3.http.pathtemplate;

import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles a URI template with {name} variables into a regex that matches a received path, plus
 * the query when the template has a '?' outside its variables.
 */
public final class PathTemplate {

    private static enum VariableMode {
        /**
         * A path variable may match empty only when it is not the last character and the next one
         * is not '?'; otherwise at least one character is required. Neither form crosses '/', '?'
         * or '#'.
         */
        PATH((cs, i) -> i < cs.length - 1 && cs[i + 1] != '?' ? "[^/?#]*" : "[^/?#]+"),
        /**
         * A query variable stops at '&' or '#', so it covers a single parameter value.
         */
        QUERY((cs, i) -> "[^#&]*");

        private final BiFunction<char[], Integer, String> patternFactory;

        private VariableMode(BiFunction<char[], Integer, String> patternFactory) {
            this.patternFactory = patternFactory;
        }

        public String getMatchingPattern(char[] chars, int index) {
            return this.patternFactory.apply(chars, index);
        }
    }

    public static final Pattern VAR_PATTERN = Pattern.compile("\\{([^}]*)\\}");
    /**
     * Anything outside letters, digits, '%' and '_' makes a variable name invalid;
     * VALID_NAME_CODEPOINTS accepts the same set.
     */
    public static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[^a-zA-Z0-9%_]");
    private static final IntPredicate VALID_NAME_CODEPOINTS = i -> 0x30 <= i && i <= 0x39 || 0x41 <= i && i <= 0x5A
        || 0x61 <= i && i <= 0x7A || i == 0x25 // %
        || i == 0x5F; // _

    private final String template;
    private final Pattern pattern;
    private final boolean isMatchingQuery;

    public PathTemplate(String template) {
        this.template = template;
        this.pattern = toPattern(template);
        this.isMatchingQuery = containsQuery(template);
    }

    private static final class RegexBuilder {
        private static final String REGEX_OPERATOR_CHARS = "*?[]$()+";

        public final StringBuilder literal = new StringBuilder();
        public final StringBuilder regex = new StringBuilder();

        /**
         * Removes all data from both {@code literal} and {@code regex}.
         */
        public void clear() {
            this.literal.setLength(0);
            this.regex.setLength(0);
        }

        /**
         * Appends literal characters to this regex builder. The supplied characters are treated as literals which will
         * be concatenated together and quoted when transformed to a regex input string.
         *
         * @param c The character to append.
         */
        public void appendLiteral(char c) {
            this.literal.append(c);
        }

        /**
         * Appends literal characters to this regex builder. The supplied characters are treated as literals which will
         * be concatenated together and quoted when transformed to a regex input string.
         *
         * @param s The characters to append.
         */
        public void appendLiteral(String s) {
            this.literal.append(s);
        }

        /**
         * Appends a raw regex pattern to this regex builder.
         * <p>
         * Before appending {@code pattern}, any pending literal characters are concatenated, quoted, and appended to
         * {@code regex}, exactly as {@link #getRegex()} would do, and {@code literal} is reset.
         * <p>
         * The supplied regex is then appended to the {@code regex} StringBuilder.
         *
         * @param pattern The pattern to append (i.e. is not quoted or escaped).
         */
        public void appendPattern(String pattern) {
            this.flushLiteral();
            this.regex.append(pattern);
        }

        /**
         * Appends an OR clause regex matcher &mdash; matching on the literal {@code match1} <b>or</b> the literal
         * {@code match2} &mdash; to this regex builder.
         *
         * @param match1 The first literal to match.
         * @param match2 The second literal to match.
         */
        public void appendOrPattern(String match1, String match2) {
            // Each alternative is escaped with escapeRegexOperators rather than Pattern.quote, so
            // a character matches either in raw form or percent-encoded, e.g. "é" or "%C3%A9".
            this.flushLiteral();

            this.regex.append("(?:");
            this.regex.append(escapeRegexOperators(match1));
            this.regex.append("|");
            this.regex.append("(?:");
            this.regex.append(escapeRegexOperators(match2));
            this.regex.append("))");
        }

        /**
         * Appends existing literal data to {@code regex} and clears {@code literal}.
         */
        public void flushLiteral() {
            if (this.literal.length() == 0) {
                return;
            }

            // Pending literals are quoted as one block, so their regex characters lose any special
            // meaning.
            this.regex.append(Pattern.quote(this.literal.toString()));
            this.literal.setLength(0);
        }

        /**
         * Escapes regex operator characters (i.e. * ? [ ] $ ( ) +) contained in {@code s} and returns a new string
         * with the escapes applied.
         *
         * @param s The string to escape.
         * @return A new string with escaped regex operators.
         */
        private String escapeRegexOperators(String s) {
            final StringBuilder sb = new StringBuilder();
            s.codePoints().forEach(i -> {
                if (REGEX_OPERATOR_CHARS.indexOf(i) != -1) {
                    sb.append('\\');
                }

                sb.appendCodePoint(i);
            });

            return sb.toString();
        }

        /**
         * Returns a regex input string that may be used in a {@link Pattern} instance.
         *
         * @return A regex input string that may be used in a {@link Pattern} instance.
         */
        public String getRegex() {
            flushLiteral();
            return this.regex.toString();
        }

    }

    private boolean containsQuery(String template) {
        // Variables are removed first so that a '?' inside a name, as in {a?b}, does not switch on
        // query matching.
        return VAR_PATTERN.matcher(template).replaceAll("").contains("?");
    }

    private Pattern toPattern(String template) {
        RegexBuilder regexBuilder = new RegexBuilder();
        RegexBuilder tempBuilder = new RegexBuilder();

        // The default is PATH but must be declared as QUERY if a '?' is encountered outside of a variable.
        VariableMode mode = VariableMode.PATH;

        // Points to the builder currently written to: the main builder, or the temporary builder while inside a
        // variable.
        RegexBuilder activeBuilder = regexBuilder;
        char[] chars = template.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            // Variable contents are only collected in tempBuilder and then discarded; the name
            // never appears in the regex.
            if (activeBuilder == tempBuilder && isVariableEnd(c)) {
                // The variable is replaced by a pattern depending on the mode and on whether the next character is
                // a '?'.
                tempBuilder.clear();
                // i points at the closing '}', so the pattern choice looks at the character after
                // the variable.
                regexBuilder.appendPattern(mode.getMatchingPattern(chars, i));
                activeBuilder = regexBuilder;
                continue;
            }

            if (activeBuilder == regexBuilder && isVariableStart(c)) {
                activeBuilder = tempBuilder;
                tempBuilder.appendLiteral(c);
                continue;
            }

            if (isSurrogatePair(chars, i)) {
                String s = new String(new char[] {c, chars[i + 1]});
                activeBuilder.appendOrPattern(s, encode(s));
                // Skips the low surrogate already consumed with the high one.
                i += 1;
                continue;
            }

            if (Character.isISOControl(c)) {
                // Control characters are always escaped when transmitted.
                activeBuilder.appendLiteral(encode(new String(new char[] {c})));
                continue;
            }

            // A '?' found outside of a variable switches to QUERY mode; inside a variable it is a regular character
            // (e.g. /path/{variable?1}/path).
            if (c == '?') {
                if (activeBuilder == regexBuilder) {
                    mode = VariableMode.QUERY;
                }

                activeBuilder.appendLiteral(c);
                continue;
            }

            // Reserved and non-ASCII characters fall through to match raw or encoded; other
            // printable ASCII must appear exactly as written.
            if (!isReserved(c) && isAscii(c)) {
                // Quoted when converting back into regex string.
                activeBuilder.appendLiteral(c);
                continue;
            }

            String s = new String(new char[] {c});
            activeBuilder.appendOrPattern(s, encode(s));
        }

        // An unterminated '{' keeps everything after it, including the '{', as literal text.
        if (activeBuilder == tempBuilder) {
            // An unterminated variable is matched as the literal text it contains.
            regexBuilder.appendPattern(tempBuilder.getRegex());
        }

        return Pattern.compile(regexBuilder.getRegex());
    }

    private boolean isAscii(char c) {
        // Control characters below 0x20 and 0x7F are already handled above, so in practice this
        // passes only printable ASCII.
        if (c <= 0x7E) {
            return true;
        }
        return false;
    }

    private static boolean isSurrogatePair(char[] chars, int index) {
        if (Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
            && Character.isLowSurrogate(chars[index + 1])) {
            return true;
        }
        return false;
    }

    private static boolean isVariableStart(char c) {
        if (c == '{') {
            return true;
        }
        return false;
    }

    private static boolean isVariableEnd(char c) {
        if (c == '}') {
            return true;
        }
        return false;
    }

    private static boolean isReserved(char c) {
        // Reserved URI characters
        if (":/?#[]@!$&'\"()*+,;=".indexOf(c) != -1) {
            return true;
        }
        return false;
    }

    public boolean matches(String path, String query) {
        final StringBuilder received = new StringBuilder();

        if (path != null) {
            received.append(path);
        }

        // The '?' is appended even for a null or empty query, so a template with a query part
        // matches only when the pattern allows that.
        if (this.isMatchingQuery) {
            received.append('?');
            if (query != null) {
                received.append(query);
            }
        }

        return this.pattern.matcher(received).matches();
    }

    public String getTemplate() {
        return this.template;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.template == null) ? 0 : this.template.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PathTemplate other = (PathTemplate) obj;
        if (this.template == null) {
            if (other.template != null) {
                return false;
            }
        } else if (!this.template.equals(other.template)) {
            return false;
        }
        return true;
    }

    /**
     * Percent-encodes every character of each variable name that is not a letter, digit, '%' or
     * '_'; text outside braces is left unchanged.
     */
    public static String escapeVars(String template) {
        final Matcher matcher = VAR_PATTERN.matcher(template);
        final StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb,
                new StringBuilder("{").append(encode(matcher.group(1), VALID_NAME_CODEPOINTS)).append("}").toString());
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    public static String encode(String s) {
        return encode(s, i -> false);
    }

    public static String encode(String s, IntPredicate dontEncode) {
        final StringBuilder out = new StringBuilder();
        s.codePoints().forEach(i -> {
            if (dontEncode.test(i)) {
                out.appendCodePoint(i);
                return;
            }

            // One "%XX" per UTF-8 byte, upper case: "é" becomes "%C3%A9", a space "%20".
            for (byte b : new String(Character.toChars(i)).getBytes(StandardCharsets.UTF_8)) {
                out.append('%');
                out.append(String.format("%02x", b).toUpperCase());
            }
        });

        return out.toString();
    }

}
