/*
 * Builds a Lua script by loading a template from the classpath and replacing marker comments with
 * Lua string and table literals. The literals come from the constructor settings and from the ids
 * passed on each call. getLuaScript reloads the template on every call, replaceTemplatedValues
 * swaps each marker in turn, and line endings are normalised last. Values go through quote so that
 * backslashes and double quotes cannot end a Lua string early. The via-filter header name is also
 * escaped for Lua patterns before it is quoted.
 */
package com.talnoro.a3.http.istio;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * Takes the Lua recorder script template and replaces the placeholders with the
 * configured values.
 *
 * In this Lua script there are sections like
 * <code>local recordedIDs = -- %%IDS%% </code>
 * which are filled by replacing the string <code>-- %%IDS%%</code> with
 * corresponding data
 */
class LuaRecorderScript {
    private static final String TARGET_TEMPLATE = "{ host=\"%s\", port=\"%s\" }";
    /**
     * Read once when the class loads, and inserted into the script raw, without quoting, unlike
     * the other values.
     */
    private static final String CONNECTION_TIMEOUT = System.getProperty("com.talnoro.istio.recording.lua.timeout", "5000");
    private static final String VIA_FILTER_HEADER_NAME = System.getProperty("com.talnoro.istio.recording.lua.viafilterheader", "x-via-filter");
    /**
     * Each match captures a single magic character, so escapeLuaMagicChars turns the default
     * "x-via-filter" into "x%-via%-filter".
     */
    private static final Pattern LUA_MAGIC_CHARS_PATTERN = Pattern.compile("([%\\[\\].?*+\\-()])");

    private static final String TEMPLATE_LOCATION = "/resources/com/talnoro/a3/http/istio/recorder.lua";

    private final String filterId;
    private final String serverHost;
    private final int serverPort;
    private final String vieClusterName;
    private final Set<String> targetHosts;
    private final int targetPort;

    public LuaRecorderScript(String filterId, String serverHost, int serverPort, String vieClusterName, Set<String> targetHosts, int targetPort) {
        this.filterId = filterId;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.vieClusterName = vieClusterName;
        this.targetHosts = targetHosts;
        this.targetPort = targetPort;
    }

    /**
     * @return the preprocessed Lua script with all placeholders filled.
     */
    public String getLuaScript(Set<String> ids) {
        // A null set is rejected up front, while an empty set becomes the Lua table "{}".
        Objects.requireNonNull(ids);
        String lua = loadScriptTemplate();
        return replaceTemplatedValues(lua, ids)
            // Windows line separators are changed to unix line separators.
            .replaceAll("\r\n", "\n");
    }

    private String replaceTemplatedValues(String lua, Set<String> ids) {
        // For ids {a, b} this yields {"a","b"}, with element order following the set's iteration
        // order.
        String idTable = ids.stream().map(this::quote).collect(Collectors.joining(",", "{", "}"));
        // String.replace swaps every occurrence of a marker, and a marker missing from the
        // template is skipped without error.
        lua = lua.replace("-- %%IDS%%", idTable);
        lua = lua.replace("-- %%FILTER_ID%%", quote(this.filterId));
        lua = lua.replace("-- %%VIA_FILTER_HEADER%%", quote(escapeLuaMagicChars(VIA_FILTER_HEADER_NAME)));
        lua = lua.replace("-- %%TARGETS%%", createTargetsTable(this.targetHosts, this.targetPort));
        lua = lua.replace("-- %%VIE_CLUSTER%%", quote(this.vieClusterName));
        lua = lua.replace("-- %%VIE_ADDRESS%%", quote(this.serverHost + ":" + this.serverPort));
        lua = lua.replace("-- %%CONNECTION_TIMEOUT%%", CONNECTION_TIMEOUT);
        return lua;
    }

    private String createTargetsTable(Set<String> targetHosts, int targetPort) {
        StringBuilder sb = new StringBuilder("{");
        // With no target hosts, a single wildcard entry with host "*" is written instead of an
        // empty table.
        if (!targetHosts.isEmpty()) {
            for (String targetHost : targetHosts) {
                buildTargetEntry(targetPort, sb, targetHost);
            }
        }else {
            buildTargetEntry(targetPort, sb,"*");
        }
        sb.append("}");
        return sb.toString();
    }

    private void buildTargetEntry(int targetPort, StringBuilder sb, String targetHost) {
        //The host name is forced to lower case so that matching is case insensitive
        targetHost = targetHost.toLowerCase();
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled a second time.
        targetHost = targetHost.replace("\\", "\\\\").replace("\"", "\\\"");
        sb.append(String.format(TARGET_TEMPLATE, targetHost, String.valueOf(targetPort)));
        sb.append(",");
        // Ports 80 and 443 get a second entry with an empty port; Example.com:443 yields {
        // host="example.com", port="443" },{ host="example.com", port="" }, and the trailing comma
        // is legal in a Lua table.
        if(targetPort == 80 || targetPort == 443) {
            sb.append(String.format(TARGET_TEMPLATE, targetHost, ""));
            sb.append(",");
        }
    }

    private String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String loadScriptTemplate() {
        // The template is read as UTF-8 from an absolute classpath path, and an IOException is
        // rethrown unchecked so callers need not declare it.
        try (InputStream in = getClass().getResourceAsStream(TEMPLATE_LOCATION)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String escapeLuaMagicChars(String host) {
        // Escapes Lua pattern magic characters with '%'
        return LUA_MAGIC_CHARS_PATTERN.matcher(host).replaceAll("%$1");
    }
}
