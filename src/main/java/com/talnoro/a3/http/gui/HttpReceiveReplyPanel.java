/*
 * Stores and restores only the selected message type of a received HTTP reply, through a
 * RECEIVE_REPLY HTTPHeaderInterface backed by a Config instead of a message. Because this panel
 * adds no widgets of its own, the enable, listener and change hooks are left empty. saveState and
 * restoreState use the same "msgType" key, so one reads what the other writes.
 */
package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

final class HttpReceiveReplyPanel extends HttpConfigPanel
{
   public HttpReceiveReplyPanel(TagSupport ts) {
      super(ts);
   }

   @Override
   public void saveState(final Config cfg) {
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.RECEIVE_REPLY, null, cfg);
      String msgType = getSelectedMessageTypeId();
      h.buildStructure();
      h.setProperty("msgType", msgType);
   }

   @Override
   public void restoreState(final Config cfg) {
      HeaderInterface h = new HTTPHeaderInterface(HeaderType.RECEIVE_REPLY, null, cfg);
      String msgType = (String) h.getProperty("msgType");
      setMessageType(msgType);
   }

   @Override
   public void setEnabled(final boolean enabled) {
   }

   @Override
   public void setListeners(final ListenerFactory factory) {
   }

   @Override
   public void onChanged(final MapChangeListener.Change change) {
   }
}
