// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/** Incoming messages from other accounts reach accounts not signed in here; observeReceiveMessage hears what the app server sends (MsgService.sendCustomAs). */
public class MsgServiceObserve {
    private final List<Observer<List<IMMessage>>> received = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recent = new ArrayList<>();
    private final List<Observer<RecentContact>> recentDeleted = new ArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NIMClient.observe(received, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NIMClient.observe(recent, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        NIMClient.observe(recentDeleted, observer, register);
    }

    public void notifyRecent(List<RecentContact> contacts) {
        NIMClient.fire(recent, contacts);
    }

    public void notifyReceived(List<IMMessage> messages) {
        NIMClient.fire(received, messages);
    }

    public void notifyRecentDeleted(RecentContact contact) {
        NIMClient.fire(recentDeleted, contact);
    }
}
