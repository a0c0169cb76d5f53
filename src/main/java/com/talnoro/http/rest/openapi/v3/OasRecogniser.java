package com.talnoro.http.rest.openapi.v3;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.schema.SourceRecogniser;
import com.talnoro.utils.http.mimetypes.ContentTypeEncodingMatcherRegistry;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * A simple {@link SourceRecogniser} that will pick off any Open API Schema 3.x.x specification that is
 * in JSON or YAML document.
 */
public class OasRecogniser implements SourceRecogniser {

    private static final String OAS_VERSION_FIELD = "openapi";
    /**
     * Matches versions such as "3.0.1" or "3.1.0"; "3.0" without a third part and any 2.x version
     * do not match.
     */
    static final Pattern OAS3_VERSION_PATTERN = Pattern.compile("^3\\.[\\d]+\\..*");

    @Override
    public Optional<Boolean> checkURI(final URI uri) {
        return Optional.empty();
    }

    @Override
    public boolean checkContent(final byte[] content) {
        try {
            // Only the top-level fields are scanned, and scanning stops at the first "openapi"
            // field, so the verdict rests on that value alone.
            final String contentStr = new String(content, detectEncoding(content));
            final JsonParser parser = createParser(contentStr);

            JsonToken token = parser.nextToken();
            // Scanning ends at the first END_OBJECT, which is the root object's end because nested
            // containers are skipped whole.
            while (token != null && token != JsonToken.END_OBJECT) {
                if (OAS_VERSION_FIELD.equals(parser.getCurrentName())) {
                    final String version = parser.nextTextValue();
                    if (version != null && OAS3_VERSION_PATTERN.matcher(version).matches()) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // Skipping nested objects and arrays stops a deeper "openapi" key from being
                // mistaken for the document version.
                if (isChildObjectOrArray(parser, token)) {
                    parser.skipChildren();
                }
                token = parser.nextToken();
            }
        } catch (final IOException e) {
            // Unparseable content is logged at the finest level only and treated as not
            // recognised.
            Logger.getLogger(getClass().getName()).log(Level.FINEST, MessageFormat.format(GHMessages.OpenApi3Recogniser_errorMessage, e.getMessage()));
        }
        // if we reach here we were unable to determine whether this is an Open API Schema 3.x.x document.
        return false;
    }

    private JsonParser createParser(final String contentStr) throws JsonParseException, IOException {
        // Content that starts with a brace after trimming is parsed as JSON; anything else is
        // parsed as YAML, which also covers JSON that lacks a leading brace.
        if (contentStr.trim().startsWith("{")) {
            return new JsonFactory().createParser(contentStr);
        } else {
            return new YAMLFactory().createParser(contentStr);
        }
    }

    private boolean isChildObjectOrArray(final JsonParser parser, final JsonToken token) throws IOException {
        return token == JsonToken.START_OBJECT && parser.getCurrentName() != null || token == JsonToken.START_ARRAY;
    }

    /**
     * Uses the app-wide JSON content matcher to work out the encoding of the content,
     * falling back to UTF-8 if the JSON content type cannot be parsed.
     */
    private String detectEncoding(final byte[] content) {
        try {
            return ContentTypeEncodingMatcherRegistry.INSTANCE.getMatcherFor(new ContentType("application/json")).getEncoding(content);
        } catch (final ParseException e) {
            return StandardCharsets.UTF_8.name();
        }
    }
}
