// Stand-in for the Rong IM SDK (not served by any registry): the base of every message body. A
// type must be registered with RongIM.registerMessageType before it can be sent.
package io.rong.imlib.model;

public abstract class MessageContent {
}
