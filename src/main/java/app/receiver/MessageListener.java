/*
 * Callback through which RtnMsgReceiver hands on each non-empty rtnMsg text it receives.
 */
package app.receiver;

public interface MessageListener {
    void onMsg(String msg);
}
