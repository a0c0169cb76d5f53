/*
 * Edits an outgoing HTTP reply: the version, status code, reason phrase and a header table, split
 * across two tabs. getMessage copies the widget values into the message through a SEND_REPLY
 * HTTPHeaderInterface, and setMessage reads the same keys back. The Content-Type and SOAPAction
 * headers follow changes in a shared observable map, and onChanged applies these updates on
 * whatever thread calls it.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.http.HTTPConstants;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

final class HttpReplyPanel extends HttpConfigPanel
{
   private static final String HTTP_VERSION = GHMessages.HttpReplyPanel_httpVersion1;

   /**
    * The HTML markup makes the tooltip show a bold title above a second line of help text.
    */
   private static final String VERSION_TOOLTIP = "<html><b>"
         + GHMessages.HttpReplyPanel_httpVersion2
         + "</b><br>"
         + GHMessages.HttpReplyPanel_slectHttpProtocol
         + "</html>";

   private static final String STATUS_CODE = GHMessages.HttpReplyPanel_statusCode1;

   private static final String STATUS_TOOLTIP = 
         "<html><b>"
         + GHMessages.HttpReplyPanel_statusCode2
         + "</b><br>"
         + GHMessages.HttpReplyPanel_statusCodeElement
         + "<br>"
         + GHMessages.HttpReplyPanel_firstDigit
         + "</html>";

   private static final String REASON_PHRASE = GHMessages.HttpReplyPanel_reasonPhrase;

   private static final String REASON_TOOLTIP = "<html><b>"
         + GHMessages.HttpReplyPanel_httpVersion3
         + "</b><br>"
         + GHMessages.HttpReplyPanel_theReasonPhrase
         + "</html>";

   /**
    * This field and the other widget fields are assigned only in X_buildPanel, which the
    * constructor calls. The null check in onChanged covers any call that arrives earlier.
    */
   private PropertiesTableModel m_httpHeadersTableModel;

   private PropertiesPanel m_propsPanel;

   private JComboBox m_jcbHttpVersion;

   private ScrollingTagAwareTextField m_jtfStatusCode;

   private ScrollingTagAwareTextField m_jtfReasonPhrase;

   private final MessageProperty[] m_defaultProps;

   private JTabbedPane m_jtpComponent;

   public HttpReplyPanel(final MessageProperty[] props, TagSupport ts) {
      super(ts);
      m_defaultProps = props;
      X_buildPanel();
   }

   @Override
   public final void getMessage(final Message msg) {
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.SEND_REPLY, msg, null);
      // All widget values are read before buildStructure runs. The status code and reason phrase
      // are stored exactly as typed, with no trimming or parsing.
      String msgType = getSelectedMessageTypeId();
      MessageProperty[] props = m_httpHeadersTableModel.getPropertiesArray();
      String statusCode = m_jtfStatusCode.getText();
      String responsePhrase = m_jtfReasonPhrase.getText();
      String version = (String) m_jcbHttpVersion.getSelectedItem();
      h.buildStructure();
      h.setProperty("msgType", msgType);
      h.setProperty("props", props);
      h.setProperty("statCode", statusCode);
      h.setProperty("reasonPhrase", responsePhrase);
      h.setProperty("ver", version);
   }

   @Override
   public void setMessage(final Message msg) {
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.SEND_REPLY, msg, null);
      String msgType = (String) h.getProperty("msgType");
      // A missing value comes back as null here, and only the header array has a fallback,
      // defaultProps.
      MessageProperty[] props = (MessageProperty[]) h.getProperty("props");
      String statusCode = (String) h.getProperty("statCode");
      String responsePhrase = (String) h.getProperty("reasonPhrase");
      String version = (String) h.getProperty("ver");
      setMessageType(msgType);
      m_propsPanel.setProperties(props != null ? props : m_defaultProps);
      m_jtfStatusCode.setText(statusCode);
      m_jtfReasonPhrase.setText(responsePhrase);
      // A version that is not in HTTP_VERSIONS leaves the current selection unchanged, because the
      // combo is not editable.
      m_jcbHttpVersion.setSelectedItem(version);
   }

   @Override
   public void onChanged(final MapChangeListener.Change change) {
      ObservableMap context = change.getMap();
      String attribute = change.getKey();
      if (attribute == null || (m_propsPanel == null)) {
         return;
      }

      // Keys are matched by suffix, as in the producer panel, and any other key is ignored.
      if (attribute.endsWith("Content-Type")) {
         // a multipart content type is left in place
          if (!"Multipart/Related".equals(m_propsPanel.getPropertyValue("Content-Type"))) {
              m_propsPanel.updateHeaderProperty("Content-Type",  NativeTypes.STRING.getType(), (String) context.get(attribute));
          }
      } else if (attribute.endsWith("SoapAction")) {
         m_propsPanel.updateHeaderProperty("SOAPAction", NativeTypes.STRING.getType(), (String) context.get(attribute));
      }
   }

   @Override
   public void setEnabled(final boolean enabled) {
      // Only the three response widgets and the tab pane follow this flag; the header table is not
      // disabled.
      m_jcbHttpVersion.setEnabled(enabled);
      m_jtfStatusCode.setEnabled(enabled);
      m_jtfReasonPhrase.setEnabled(enabled);
      m_jtpComponent.setEnabled(enabled);
   }

   @Override
   public void setListeners(final ListenerFactory factory) {
      m_jcbHttpVersion.addItemListener(factory.createItemListener());
      m_jtfStatusCode.getDocument().addDocumentListener(factory.createDocumentListener());
      m_jtfReasonPhrase.getDocument().addDocumentListener(factory.createDocumentListener());
      m_httpHeadersTableModel.addTableModelListener(factory.createTableModelListener());
   }

   @Override
   public String getToolTip() {
      // With version "1.1", status "404" and phrase "Not Found" this gives "HTTP/1.1 404 Not
      // Found", and with no version selected the result starts "HTTP/null".
      StringBuilder b = new StringBuilder();
      b.append("HTTP/");
      b.append((String) (m_jcbHttpVersion.getSelectedItem()));
      b.append(" ");
      b.append(m_jtfStatusCode.getText());
      b.append(" ");
      b.append(m_jtfReasonPhrase.getText());
      return b.toString();

   }

   @Override
   protected JComponent getEditorComponent() {
      return m_jtpComponent;
   }

   private void X_buildPanel() {
      // The tag-aware fields come from the TagSupport held by the base class, so getTagSupport
      // must already be usable when the constructor calls this method.
      m_jtfStatusCode = getTagSupport().createTagAwareTextField();
      m_jtfStatusCode.setToolTipText(STATUS_TOOLTIP);
      m_jtfReasonPhrase = getTagSupport().createTagAwareTextField();
      m_jtfReasonPhrase.setToolTipText(REASON_TOOLTIP);
      // The combo holds Strings, which is why getMessage and getToolTip cast its selection to
      // String.
      m_jcbHttpVersion = new JComboBox<String>(HTTPConstants.HTTP_VERSIONS);
      m_jcbHttpVersion.setToolTipText(VERSION_TOOLTIP);
      m_jtpComponent = new JTabbedPane();

      // The layout has three columns (label, 5px gap, filling field) and five rows of preferred
      // height separated by 5px gaps.
      JPanel responseSettings = new JPanel(new TableLayout(new double[][] { { -2.0, 5.0, -1.0 }, { -2.0, 5.0, -2.0, 5.0, -2.0 } }));
      responseSettings.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      responseSettings.add(new JLabel( HTTP_VERSION ), "0,0");
      responseSettings.add(m_jcbHttpVersion, "2,0");
      responseSettings.add(new JLabel( STATUS_CODE ), "0,2");
      responseSettings.add(m_jtfStatusCode, "2,2");
      responseSettings.add(new JLabel( REASON_PHRASE ), "0,4");
      responseSettings.add(m_jtfReasonPhrase, "2,4");

      m_httpHeadersTableModel = new PropertiesTableModel(new MessageProperty[0]);
      // The standard editor factory is used here, so unlike the producer panel no custom dialog
      // titles are set.
      m_propsPanel = new PropertiesPanel(m_httpHeadersTableModel, true, getTagSupport(), new StandardMessagePropertyEditorFactory());

      m_jtpComponent.addTab(GHMessages.HttpReplyPanel_responseSetting, responseSettings);
      m_jtpComponent.addTab(GHMessages.HttpReplyPanel_httpHeader, m_propsPanel);
   }
}
