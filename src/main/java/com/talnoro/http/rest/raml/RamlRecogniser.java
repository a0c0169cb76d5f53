/*
 * Decides whether a source is RAML 1.0, either by a .raml extension on the URI path or by reading
 * the first line of the content. checkURI answers only positively. checkContent decodes the bytes
 * with a detected encoding and requires the first line to equal the header exactly.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.schema.SourceRecogniser;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.http.mimetypes.ContentTypeEncodingMatcherRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public class RamlRecogniser implements SourceRecogniser {

    private static final String RAML_FIST_LINE = "#%RAML 1.0";
    private static final String RAML_EXTENSION = "raml";

    @Override
    public Optional<Boolean> checkURI(URI uri) {
        final String extension = FileUtilities.getExtension(uri.getPath());
        if(RAML_EXTENSION.equalsIgnoreCase(extension)) {
            return Optional.of(true);
        }
        // Returning empty rather than false leaves an unknown extension undecided instead of
        // rejected.
        return Optional.empty();
    }

    @Override
    public boolean checkContent(byte[] content) {
        try (BufferedReader reader = createReader(content)) {
            // Empty content makes readLine return null, which gives false. The match is exact, so
            // leading whitespace or another version fails.
            return RAML_FIST_LINE.equals(reader.readLine());
        } catch (IOException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.FINEST, MessageFormat.format(GHMessages.RamlRecogniser_errorMessage, e.getMessage()));
            return false;
        }
    }

    private BufferedReader createReader(byte[] content)
            throws UnsupportedEncodingException {
        return new BufferedReader(
            new InputStreamReader(
                new ByteArrayInputStream(content),
                detectEncoding(content)));
    }

    private String detectEncoding(byte[] content) {
        String encoding = null;
        try {
            // Uses the JSON matcher's encoding detection. If the content type fails to parse or
            // detection gives null, UTF-8 is used.
            encoding = ContentTypeEncodingMatcherRegistry.INSTANCE.getMatcherFor(new ContentType("application/json")).getEncoding(content);
        } catch (ParseException e) {}
        return encoding == null ? StandardCharsets.UTF_8.name() : encoding;
    }
}
