package com.talnoro.a3.http;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.http.mime.MIMEUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

class MimeBodyModifier {
  
  /**
   * The internet headers for the message.
   */  
  private InternetHeaders m_headers;
  
  /**
   * The body text, without the headers when it is a MIME message.
   */
  private String m_modifiedBodyText;
  
  /**
   * Is this a multipart mime message?
   */
  private boolean m_isMultipartMimeMessage;
  
  /**
   * Creates a new modifier.
   * 
   * @param messageBody The body of the original message. This 
   * should be considered read-only.
   */
  MimeBodyModifier(String messageBody) {    
    if (messageBody == null) {
      throw new IllegalArgumentException("message body can not be null");
    }
    
    // Uses the platform default charset, and getRemainingText decodes with it too, so the round
    // trip stays consistent.
    ByteArrayInputStream bais = new ByteArrayInputStream(messageBody.getBytes());
    BufferedInputStream bis = new BufferedInputStream(bais);

    // Starts as the whole body, so when header parsing fails or the body is not MIME 1.0, the
    // getter returns the input unchanged.
    m_modifiedBodyText = messageBody;
    try {
      // Parsing consumes the header block from the stream, so what is left afterwards is only the
      // body text.
      m_headers = new InternetHeaders(bis);
      // The flag is set only when exactly one MIME-Version header reads "1.0"; despite its name,
      // it does not check for multipart.
      m_isMultipartMimeMessage = isMimeVersion10();
      if (m_isMultipartMimeMessage) {
        m_modifiedBodyText = getRemainingText(bis);
      }
    } catch (MessagingException e) {
    } catch (IOException e) {
    }   
  }
  
  /**
   * Updates the given To message with 
   * headers from the original message.
   * 
   * @param message The message that the headers
   * will be updated onto.
   */
  void updateHeaders(Message message) {
    if (!m_isMultipartMimeMessage) {
      return;
    }
    
    Enumeration<Header> headers = m_headers.getAllHeaders();    
    while (headers.hasMoreElements()) {
      Header header = headers.nextElement();
      // An existing field with the header's name is overwritten; if the header repeats, the last
      // value wins.
      MessageField mf = message.get(header.getName());
      if (mf == null) {
        mf = new MessageField(header.getName(), header.getValue());
        message.add(mf);
        continue;
      }
      mf.setValue(header.getValue());
    }
  }
  
  public String getModifiedBodyText() {
    return m_modifiedBodyText;
  }
  
  /**
   * Reads whatever is left in the stream after the headers.
   */
  private String getRemainingText(BufferedInputStream bis) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int numRead = 0;
    
    while((numRead = bis.read(buffer)) != -1) {
      out.write(buffer, 0, numRead);
    }
    
    return out.toString();
  }
  
  /**
   * @return <code>true</code> if the headers contain a single 
   * MIME-Version field with the value 1.0.
   */
  private boolean isMimeVersion10() {
    return "1.0".equals(getUniqueHeaderValue("MIME-Version"));
  }
  
  /**
   * @return <code>true</code> if the headers contain a single 
   * multipart Content-Type field.
   */
  private boolean isMultipart() {
    String type = getUniqueHeaderValue("Content-Type");
    if (type != null && MIMEUtils.isMultipartContentType(type)) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns null when the header is absent or appears more than once.
   */
  private String getUniqueHeaderValue(String name) {
    String[] headerValues = m_headers.getHeader(name);
    if (headerValues != null && headerValues.length == 1) {
      return headerValues[0];
    }
    
    return null;
  }
}
