package com.lanlaria.xmpp;

import android.content.Context;

import com.lanlaria.model.ChatMessages;
import com.lanlaria.service2.ServiceConnector;
import com.lanlaria.service2.ServiceTask;
import com.lanlaria.service2.ServiceTask.ResultCallback2;
import com.lanlaria.throwable.ServiceConnectionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * A process-wide client bound to XMPPService. Enqueued tasks wait until the service is bound,
 * while the direct calls below fail immediately when it is not ready.
 */
public class XMPPServiceClient extends ServiceConnector<XMPPService> {

    private static XMPPServiceClient instance;

    private XMPPServiceClient(Context context) {
        super(context, XMPPService.class);
        this.listeners = new ListenerBroadcaster();
    }

    /**
     * Not synchronized, so concurrent first calls can create two instances. The application
     * context is kept so no Activity is held. Every call restarts the binding if it is not ready.
     */
    public static XMPPServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new XMPPServiceClient(context.getApplicationContext());
        }
        // Calling getInstance is itself what reconnects a dropped binding.
        if (!instance.isReady()) {
            instance.start(XMPPService.class);
        }
        return instance;
    }

    public void runPendingTasks() {
        enqueue(new StartTask());
    }

    public void checkConnected(ResultCallback2<Boolean> callback) {
        enqueue(new CheckConnectedTask(callback));
    }

    public void setStatus(int requestCode) {
        enqueue(new SetLevelTask(requestCode));
    }

    /**
     * Unlike the enqueued calls, this runs at once and throws if the service is not bound.
     */
    public void updateSetting(String requestType, boolean on) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendComposing(requestType, on);
    }

    public void resetSetting(String requestType) throws ServiceConnectionException {
        this.updateSetting(requestType, false);
    }

    public void markRead(String sender, String messageID) {
        enqueue(new UpdateStatusTask(sender, messageID));
    }

    public void sendMessage(ChatMessages message) {
        enqueue(new SendMessageTask(message));
    }

    public void addMember(String groupName, String nick) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendWallpaper(groupName, nick);
    }

    /**
     * Errors from the acknowledged send are passed to the caller as a ServiceConnectionException.
     */
    public void removeMember(String name, String allroom) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        try {
            this.service.sendWallpaperToEvent(name, allroom);
        } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
            throw new ServiceConnectionException(e.toString());
        }
    }

    public void setOption(String room, boolean recordingOn) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendRecordingState(room, recordingOn);
    }

    public void setRole(String room, boolean uploadingOn) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendUploadingState(room, uploadingOn);
    }

    public void setAdmin(String room, boolean pausedOn) throws ServiceConnectionException {
        if (!isReady()) {
            throw new ServiceConnectionException("XMPPService non connesso");
        }
        this.service.sendPaused(room, pausedOn);
    }

    public void clearAdmin(String room) throws ServiceConnectionException {
        this.setAdmin(room, false);
    }

    public void sendAction(int action, String admin, String who) {
        enqueue(new SendActionTask(action, admin, who));
    }

    public void updateIndex(int pivot) {
        enqueue(new SetIndexTask(pivot));
    }

    public void updateContact(String sender, String messageID) {
        enqueue(new UpdateContactTask(sender, messageID));
    }

    public void updateStatus(String from, String to) {
        enqueue(new AddMemberTask(from, to));
    }

    /**
     * Each task runs against the bound service when the connector executes its queue. produce
     * delegates to execute so that each task has a typed result.
     */
    private class SetLevelTask extends ServiceTask {
        int requestCode;

        @Override
        protected Object produce() {
            return execute();
        }

        SetLevelTask(int requestCode) {
            this.requestCode = requestCode;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestLeaveGroup(requestCode);
            return null;
        }
    }

    /**
     * The Boolean result reaches the callback passed in. The other tasks pass no callback.
     */
    private class CheckConnectedTask extends ServiceTask {

        @Override
        protected Object produce() {
            return execute();
        }

        CheckConnectedTask(ResultCallback2<Boolean> successCallback) {
            super(successCallback);
        }

        protected Boolean execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            return service.isConnected();
        }
    }

    private class SendActionTask extends ServiceTask {

        private int action;
        private String admin;
        private String who;

        @Override
        protected Object produce() {
            return execute();
        }

        SendActionTask(int action, String admin, String who) {
            super();
            this.action = action;
            this.admin = admin;
            this.who = who;
        }

        protected Void execute() {

            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestRoomConfig(action, admin, who);
            return null;
        }
    }

    private class SetIndexTask extends ServiceTask {

        private int index;

        @Override
        protected Object produce() {
            return execute();
        }

        SetIndexTask(int index) {
            super();
            this.index = index;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.syncEventItems(index);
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
            service.scheduleConnect();
            return null;
        }
    }

    private class UpdateContactTask extends ServiceTask {

        private String sender;
        private String messageID;

        @Override
        protected Object produce() {
            return execute();
        }

        UpdateContactTask(String sender, String messageID) {
            super();
            this.sender = sender;
            this.messageID = messageID;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestSubscribe(sender, messageID);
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
         * Send failures are only printed, and the task still completes normally with null.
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

    private class UpdateStatusTask extends ServiceTask {

        private String sender;
        private String messageID;

        @Override
        protected Object produce() {
            return execute();
        }

        UpdateStatusTask(String sender, String messageID) {
            super();
            this.sender = sender;
            this.messageID = messageID;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.sendReadMark(sender, messageID);

            return null;
        }
    }

    private class AddMemberTask extends ServiceTask {

        String from;
        String to;

        @Override
        protected Object produce() {
            return execute();
        }

        AddMemberTask(String from, String to) {
            super();
            this.from = from;
            this.to = to;
        }

        protected Void execute() {
            XMPPService service = (XMPPService) XMPPServiceClient.this.service;
            service.requestUnsubscribe(from, to);
            return null;
        }

    }
}
