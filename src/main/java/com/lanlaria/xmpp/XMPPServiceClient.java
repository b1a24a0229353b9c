/*
 * A process-wide client that binds to XMPPService through ServiceConnector and exposes the
 * service's chat operations. Most calls are wrapped in a small ServiceTask subclass and handed to
 * enqueue; each task's produce method delegates to execute, which casts the connector's service
 * field to XMPPService and runs a single call on it. The chat-state and wallpaper calls instead go
 * straight to the service and throw ServiceConnectionException when it is not ready. Listeners
 * registered on the connector are held in a ListenerBroadcaster, so one connect or disconnect
 * event reaches all of them.
 */
package com.lanlaria.xmpp;

import android.content.Context;

import com.lanlaria.model.ChatMessages;
import com.lanlaria.service2.ServiceConnector;
import com.lanlaria.service2.ServiceTask;
import com.lanlaria.service2.ServiceTask.ResultCallback2;
import com.lanlaria.throwable.ServiceConnectionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class XMPPServiceClient extends ServiceConnector<XMPPService> {

    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static XMPPServiceClient instance;

    private XMPPServiceClient(Context context) {
        super(context, XMPPService.class);
        // Replacing the listener holder with a broadcaster lets the connector treat the whole list
        // as a single listener.
        this.listeners = new ListenerBroadcaster();
    }

    /**
     * Keeps the application context, not the caller's, so the long-lived singleton does not hold
     * on to a short-lived context. Every call starts the connector again if it is not ready.
     */
    public static XMPPServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new XMPPServiceClient(context.getApplicationContext());
        }
        if (!instance.isReady()) {
            instance.start(XMPPService.class);
        }
        return instance;
    }

    public void runPendingTasks() {
        // The task asks the service to schedule its connection.
        enqueue(new StartTask());
    }

    /**
     * The callback receives the service's isConnected answer once the task has run.
     */
    public void checkConnected(ResultCallback2<Boolean> callback) {
        enqueue(new CheckConnectedTask(callback));
    }

    public void leaveGroupChat(int eventId) {
        enqueue(new LeaveGroupTask(eventId));
    }

    /**
     * This is a direct call, not a task: when the service is not ready it fails at once with
     * ServiceConnectionException instead of waiting.
     */
    public void sendComposing(String jid, boolean isBroadcast) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendComposing(jid, isBroadcast);
    }

    public void sendComposingToUser(String jid) throws ServiceConnectionException {
        // This overload is for one-to-one chats; it always passes false for the broadcast flag.
        this.sendComposing(jid, false);
    }

    public void markRead(String sender, String messageID) {
        enqueue(new SendReadTask(sender, messageID));
    }

    public void sendMessage(ChatMessages message) {
        enqueue(new SendMessageTask(message));
    }

    public void sendWallpaper(String url, String userId) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendWallpaper(url, userId);
    }

    /**
     * Errors from the acknowledged send are passed to the caller as a ServiceConnectionException.
     */
    public void sendWallpaperToEvent(String url, String eventId) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        try {
            // The acknowledged send can fail as not connected, as an XMPP error or with no
            // response, and all three are turned into the single exception type that callers
            // already handle.
            this.service.sendWallpaperToEvent(url, eventId);
        } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
            throw new ServiceConnectionException(e.toString());
        }
    }

    public void sendRecordingState(String jid, boolean isBroadcast) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendRecordingState(jid, isBroadcast);
    }

    public void sendUploadingState(String jid, boolean isBroadcast) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendUploadingState(jid, isBroadcast);
    }

    public void sendPaused(String jid, boolean isBroadcast) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendPaused(jid, isBroadcast);
    }

    public void sendPausedToUser(String jid) throws ServiceConnectionException {
        // This overload is for one-to-one chats; it always passes false for the broadcast flag.
        this.sendPaused(jid, false);
    }

    public void configureGroupChat(int eventId, String subject, String desc) {
        enqueue(new ConfigGroupChatTask(eventId, subject, desc));
    }

    public void syncEventItems(int eventId) {
        enqueue(new SyncEventTask(eventId));
    }

    public void subscribeToEvent(String nodeId, String jid) {
        enqueue(new SubscribeTask(nodeId, jid));
    }

    public void unsubscribeFromEvent(String nodeId, String jid) {
        enqueue(new UnsubscribeTask(nodeId, jid));
    }

    /**
     * Tasks built with the no-argument constructor carry no callback, and their execute returns
     * null.
     */
    private class LeaveGroupTask extends ServiceTask {
        int eventId;

        @Override
        protected Object produce() {
            return execute();
        }

        LeaveGroupTask(int eventId) {
            this.eventId = eventId;
        }

        protected Void execute() {
            // The connector stores the service under a general type, so each task casts it back to
            // XMPPService before calling it.
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestLeaveGroup(eventId);
            return null;
        }
    }

    private class CheckConnectedTask extends ServiceTask {

        @Override
        protected Object produce() {
            return execute();
        }

        /**
         * Passing the callback to ServiceTask is how the Boolean that execute returns reaches the
         * caller.
         */
        CheckConnectedTask(ResultCallback2<Boolean> successCallback) {
            super(successCallback);
        }

        protected Boolean execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            return service.isConnected();
        }
    }

    private class ConfigGroupChatTask extends ServiceTask {

        private int eventId;
        private String subject;
        private String desc;

        @Override
        protected Object produce() {
            return execute();
        }

        ConfigGroupChatTask(int eventId, String subject, String desc) {
            super();
            this.eventId = eventId;
            this.subject = subject;
            this.desc = desc;
        }

        protected Void execute() {

            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestRoomConfig(eventId, subject, desc);
            return null;
        }
    }

    private class SyncEventTask extends ServiceTask {

        private int eventId;

        @Override
        protected Object produce() {
            return execute();
        }

        SyncEventTask(int eventId) {
            super();
            this.eventId = eventId;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.syncEventItems(eventId);
            return null;
        }
    }

    private class StartTask extends ServiceTask {

        @Override
        protected Object produce() {
            return execute();
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            // Only schedules the connection; it does not wait for the result.
            service.scheduleConnect();
            return null;
        }
    }

    private class SubscribeTask extends ServiceTask {

        private String nodeId;
        private String jid;

        @Override
        protected Object produce() {
            return execute();
        }

        SubscribeTask(String nodeId, String jid) {
            super();
            this.nodeId = nodeId;
            this.jid = jid;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestSubscribe(nodeId, jid);
            return null;
        }
    }

    private class SendMessageTask extends ServiceTask {
        ChatMessages message;

        @Override
        protected Object produce() {
            return execute();
        }

        SendMessageTask(ChatMessages message) {
            super();
            this.message = message;
        }

        /**
         * Send failures end here: they are printed and the task returns null, so the caller of
         * sendMessage gets no sign of failure.
         */
        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            try {
                service.sendMessage(this.message);
            } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class SendReadTask extends ServiceTask {

        private String sender;
        private String messageID;

        @Override
        protected Object produce() {
            return execute();
        }

        SendReadTask(String sender, String messageID) {
            super();
            this.sender = sender;
            this.messageID = messageID;
        }

        /**
         * The service sends a read mark for the given message to the sender address.
         */
        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.sendReadMark(sender, messageID);

            return null;
        }
    }

    private class UnsubscribeTask extends ServiceTask {

        String nodeId;
        String jid;

        @Override
        protected Object produce() {
            return execute();
        }

        UnsubscribeTask(String nodeId, String jid) {
            super();
            this.nodeId = nodeId;
            this.jid = jid;
        }

        /**
         * The unsubscribe request goes to the service with the same node and JID values given to
         * unsubscribeFromEvent.
         */
        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestUnsubscribe(nodeId, jid);
            return null;
        }

    }
}
