/*
 * Supplies the Swing panes that configure an HTTP transport and edit its producer, consumer,
 * send-reply and receive-reply messages, each built around the caller's TagSupport. The Transport
 * argument is never read by any of these methods. The producer and send-reply panes start with no
 * default header properties.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;

public class HttpGUIFactory extends A3GUIFactory {
   /**
    * Only the "HTTP" template type is reported, and the array itself is returned, so every caller
    * shares the same instance.
    */
   private final static String[] SUPPORTED_TEMPLATES = {"HTTP"};

   @Override
   public String[] getSupportedTemplateTypes() {
      return SUPPORTED_TEMPLATES;
   }

   @Override
   public A3GUIPane getTransportConfigPane(TagSupport ts) {
      return new HttpTransportConfigPanel(ts);
   }

   @Override
   public A3GUIPane getConsumerPane(final Transport t, TagSupport ts) {
      return new HttpConsumerPanel(ts);
   }

   @Override
   public A3GUIPane getProducerPane(final Transport t, TagSupport ts) {
      return new HttpProducerPanel(new MessageProperty[0], ts);
   }

   @Override
   public A3GUIPane getSendReplyPanel(final Transport t, TagSupport ts) {
      return new HttpReplyPanel(new MessageProperty[0], ts);
   }

   @Override
   public A3GUIPane getReceiveReplyPanel(final Transport t, TagSupport ts)  {
      return new HttpReceiveReplyPanel(ts);
   }
}
