// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

/** Base of team notification attachments; the stand-in sends no team notifications. */
public abstract class NotificationAttachment implements MsgAttachment {
}
