/*
 * Edits the producer side of an HTTP message: a URL, a method, a follow-redirects flag and a table
 * of header properties, laid out on two tabs. getMessage writes the widget values into the message
 * through a PRODUCER HTTPHeaderInterface, and setMessage reads the same keys back, using defaults
 * for absent ones. Changes in a shared observable map are pushed into the URL field and the
 * Content-Type and SOAPAction headers on the Swing dispatch thread.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3GUI.MessagePropertyEditor;
import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.model.header.HTTPHeaderDefaults;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.http.HTTPMethod;

import info.clearthought.layout.TableLayout;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

final class HttpProducerPanel extends HttpConfigPanel
{
   private static final String RESOURCE_NAME = GHMessages.HttpProducerPanel_resourceName;

   private static final String HTTP_METHOD = GHMessages.HttpProducerPanel_httpMethod;

   private final JLabel httpURL = new JLabel( RESOURCE_NAME );

   private final ScrollingTagAwareTextField urlField;

   private final JLabel httpMethod = new JLabel( HTTP_METHOD );

   private final JComboBox<HTTPMethod> methodCombo = new JComboBox<>();

   private final JCheckBox redirectsCheck = new JCheckBox(
         GHMessages.HttpProducerPanel_followRedirects);

   /**
    * Headers shown when a message has no "props" value; the array reference passed in is kept as
    * is.
    */
   private final MessageProperty[] defaultProps;

   private final JTabbedPane component;

   private final PropertiesTableModel httpHeadersTableModel;

   private final PropertiesPanel propsPanel;

   /**
    * Has no widget: setMessage reads it from the message and getMessage writes it back unchanged,
    * so it stays null until setMessage has run.
    */
   private String httpVersion;

   public HttpProducerPanel(final MessageProperty[] props, TagSupport ts) {
      super(ts);
      this.defaultProps = props;

      this.urlField = ts.createTagAwareTextField();

      this.component = new JTabbedPane();

      // The header table starts empty, and setMessage later fills it from the message or from
      // defaultProps.
      this.httpHeadersTableModel = new PropertiesTableModel(
            new MessageProperty[0]);
      // The supplier builds editors that differ from the base MessagePropertyEditor only in their
      // two dialog titles.
      this.propsPanel = new PropertiesPanel(httpHeadersTableModel, true, ts,
            () -> (new MessagePropertyEditor() {
               @Override
               protected String getEditorTitleForEdit() {
                  return GHMessages.HttpProducerPanel_0;
               }

               @Override
               protected String getEditorTitleForNew() {
                  return GHMessages.HttpProducerPanel_1;
               }

            }));

      HTTPMethod[] methods = HTTPMethod.values();
      for (HTTPMethod m : methods)
         methodCombo.addItem(m);
      // Preselects the first HTTPMethod constant, so a freshly built panel already has a method to
      // write.
      methodCombo.setSelectedIndex(0);

      initGUI();
   }

   @Override
   public final void getMessage(final Message msg) {
      // The keys written here must match the ones setMessage reads, and buildStructure runs before
      // the first setProperty.
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.PRODUCER, msg, null);
      h.buildStructure();
      h.setProperty("msgType", getSelectedMessageTypeId());
      h.setProperty("props", httpHeadersTableModel.getPropertiesArray());
      // The URL is trimmed, so leading or trailing spaces typed into the field are not stored.
      h.setProperty("url", urlField.getText().trim());
      h.setProperty("method", methodCombo.getSelectedItem());
      h.setProperty("redirect", redirectsCheck.isSelected());
      h.setProperty("ver", httpVersion);
   }

   @Override
   public void setMessage(final Message msg) {
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.PRODUCER, msg, null);
      setMessageType((String) h.getProperty("msgType"));
      methodCombo.setSelectedItem(h.getProperty("method"));
      // A "redirect" field without a value shows the default that the transport sends with.
      redirectsCheck.setSelected(h.getProperty("redirect", HTTPHeaderDefaults.getDefaultRedirect()));
      urlField.setText( (String)h.getProperty("url", "") );
      // A missing "props" value falls back to defaultProps, which is an empty array for panels
      // built by HttpGUIFactory.
      propsPanel.setProperties( h.getProperty("props", defaultProps) );
      // A missing version becomes an empty string rather than null.
      httpVersion = (String) h.getProperty("ver", "");
   }

   @Override
   public void setListeners(final ListenerFactory factory) {
      // Listeners are only ever added, so a second call registers a second set of them.
      this.urlField.getDocument().addDocumentListener(factory.createDocumentListener());
      this.methodCombo.addItemListener(factory.createItemListener());
      this.httpHeadersTableModel.addTableModelListener(factory.createTableModelListener());
      this.redirectsCheck.addItemListener(factory.createItemListener());
   }

   @Override
   public String getToolTip() {
      // The tooltip is the resource label, ": ", the trimmed URL, a space, the method label, ": "
      // and the selected method's toString.
      StringBuilder b = new StringBuilder();
      b.append(RESOURCE_NAME);
      b.append(": ");
      b.append(urlField.getText().trim());
      b.append(" ");
      b.append(HTTP_METHOD);
      b.append(": ");
      b.append(methodCombo.getSelectedItem());
      return b.toString();
   }

   @Override
   public void setEnabled(final boolean enable) {
      component.setEnabled(enable);
      // Only the tab pane, URL field, method combo and redirect checkbox follow this flag; the
      // header table is not touched.
      urlField.setEnabled(enable);
      methodCombo.setEnabled(enable);
      redirectsCheck.setEnabled(enable);
   }

   @Override
   public void onChanged(final MapChangeListener.Change change) {
      ObservableMap context = change.getMap();
      String att = change.getKey();
      // Changes without a key are ignored, and so are changes arriving while propsPanel has not
      // yet been assigned by the constructor.
      if (att == null || (propsPanel == null)) {
         return;
      }

      // The widget updates run on the event dispatch thread, and this call blocks until they have
      // finished.
      GeneralGUIUtils.executeInDispatchThreadAndWait(() -> handleAttributeChange(context, att));
   }

   private void handleAttributeChange(ObservableMap context, String att) {
      // Keys are matched by suffix, so "request.Content-Type" and "Content-Type" both update the
      // header, while "resource" needs an exact match.
      if (att.endsWith("Content-Type")) {
         // a multipart content type is left in place
         if (!"Multipart/Related".equals(propsPanel.getPropertyValue("Content-Type"))) {
            propsPanel.updateHeaderProperty("Content-Type",  NativeTypes.STRING.getType(), (String) context.get(att));
         }
      } else if (att.endsWith("SoapAction")) {
         propsPanel.updateHeaderProperty("SOAPAction", NativeTypes.STRING.getType(), (String) context.get(att));
      } else if (att.endsWith("address")) {
         String url = getResourceName((String) context.get(att));
         urlField.setText(url == null ? "" : url);
      } else if (att.equals("resource")) {
         String url = (String) context.get(att);
         urlField.setText(url == null ? "" : url);
      }
   }

   /**
    * Returns the path and query of the address, or an empty string when it cannot be parsed as a
    * URL.
    */
   private String getResourceName(final String urlString) {
      try {
         URL url = new URL(urlString);
         return url.getFile();
      } catch (MalformedURLException e) {
         return "";
      }
   }

   @Override
   protected JComponent getEditorComponent() {
      return component;
   }

   private void initGUI() {
      JPanel httpHeadersPanel = new JPanel();
      this.component.add(GHMessages.HttpProducerPanel_httpProperties, httpHeadersPanel);
      this.component.add(GHMessages.HttpProducerPanel_httpHeader, propsPanel);

      httpHeadersPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // -2.0 and -1.0 are TableLayout's PREFERRED and FILL. The columns are label, 5px gap,
      // filling field, 5px gap and preferred-width checkbox, and the rows alternate preferred
      // height with 5px gaps.
      httpHeadersPanel.setLayout(new TableLayout(new double[][] { { -2.0, 5.0, -1.0, 5.0, -2.0 }, { -2.0, 5.0, -2.0, 5.0, -2.0, 5.0, -2.0 } }));
      httpHeadersPanel.add(httpURL, "0,0");
      // The URL field spans columns 2 to 4, so it reaches across the checkbox column below it.
      httpHeadersPanel.add(urlField, "2,0,4,0");
      httpHeadersPanel.add(httpMethod, "0,2");
      httpHeadersPanel.add(methodCombo, "2,2");
      httpHeadersPanel.add(redirectsCheck, "4,2");
   }
}
