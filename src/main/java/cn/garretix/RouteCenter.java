/*
 * Routes messages between Java MessageClient objects and native code tied to one PlayerView.
 * queueMessage() adds MessageNative objects from any thread, and dispatchMessages() forwards them
 * in batches to native dispatch. postMessageOnbehalfRouteCenter hands a message to the registered
 * client whose uid equals its destination, running it on the view's UI thread. The client list and
 * the queue share one mutex. initialize() registers the view as the native callback; clear()
 * removes it, drops all clients and releases the uids whose name lookup comes back empty.
 */
package cn.garretix;

import android.view.View;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class RouteCenter{
    /**
     * Soft reference, so the view may be collected; every native call passes _view.get(), which is
     * then null.
     */
    private SoftReference<PlayerView> _view;
    private Vector<MessageClient> _clients = new Vector<MessageClient>();
    RouteCenter(PlayerView view)
    {
        _view = new SoftReference<PlayerView>(view);
    }
    protected void initialize()
    {
        nativeSetCallback(_view.get());
    }

    native private void nativeSetCallback(PlayerView view);
    native private int nativeObtainUid(PlayerView view,String desc);
    native private int nativeQueryUidFromName(PlayerView view,String desc);
    native private String nativeQueryNameFromUid(PlayerView view,int uid);
    native private void nativeReleaseUid(PlayerView view,int uid);
    native private void nativeRemoveCallback(PlayerView view);
    native private void nativeDispatchMessage(PlayerView view,MessageNative msg_);
    protected int obtainUid(String desc)
    {
        return nativeObtainUid(_view.get(),desc);
    }
    protected int queryNameFromUid(String desc)
    {
        return nativeQueryUidFromName(_view.get(),desc);
    }
    protected int queryUidFromName(String desc)
    {
        return nativeQueryUidFromName(_view.get(),desc);
    }
    /**
     * Filled by queueMessage() and drained by dispatchMessages(); _mutex guards it together with
     * _clients.
     */
    private Vector<MessageNative> _msgs = new Vector<MessageNative>();
    private Object _mutex = new Object();
    /**
     * Clients are compared by identity (==), and a repeat is logged instead of added twice.
     */
    public void addClient(MessageClient client)
    {
        synchronized(_mutex){
            for(MessageClient item : _clients){
                if(item == client){
                    android.util.Log.e(TAG,"duplicated MessageClient");
                    return;
                }
            }
            _clients.add(client);
        }
    }
    public void removeClient(MessageClient client)
    {
        synchronized(_mutex)
        {
            _clients.remove(client);
        }
    }
    public void dispatchMessages()
    {
        // Copies and clears the queue under the lock, then dispatches outside it, so other threads
        // can keep queueing during native dispatch; those messages wait for the next call.
        Vector<MessageNative> vec = new Vector<MessageNative>();
        synchronized(_mutex)
        {
            vec.addAll(_msgs);
            _msgs.clear();
        }
        for(MessageNative msg_ : vec)
        {
            nativeDispatchMessage(_view.get(),msg_);
        }
        
    }
    public void queueMessage(MessageNative msg_)
    {
        // Null messages are dropped without taking the lock.
        if(null == msg_)return;
        synchronized(_mutex)
        {
            _msgs.add(msg_);
        }
    }
    protected void releaseUid(int uid)
    {
        nativeReleaseUid(_view.get(),uid);
    }
    protected void clear()
    {
        //clear all callback
        nativeRemoveCallback(_view.get());
        // Snapshot taken under the lock, so the native name lookups below run without holding it.
        Vector<MessageClient> v = new Vector<MessageClient>();
        synchronized(_mutex){
            if(0!=_clients.size())
                android.util.Log.i(TAG,"Android MessageClient Not Removed");
            v.addAll(_clients);
            _clients.clear();
        }
        for(MessageClient item : v)
        {
            String peer = nativeQueryNameFromUid(_view.get(),item.getUid());
            // An empty name for the client's uid triggers releasing that uid before the client is
            // dropped.
            if(0 == peer.length()){
                android.util.Log.i(TAG,"Android MessageClient Not Released before Removed");
                nativeReleaseUid(_view.get(),item.getUid());
            }
        }
        v.clear();
        
        
    }
    // for garretix implementation mode,UI thread for later response,eg:call onReceived to nest code
    protected void postToUIThread(View v,final MessageNative msg_)
    {
        MessageClient client_ = null;
        String peer = null;
        synchronized(_mutex)
        {
            for(MessageClient item : _clients)
            {
                // The first client whose uid equals the destination is chosen, and the sender's
                // name is looked up as the tag for the callback.
                if(item.getUid() == msg_.dstId){
                    client_ = item;
                    peer = nativeQueryNameFromUid(_view.get(),msg_.srcId);
                    break;
                }
            }
        }
        // peer is only set when a client matched, so the null check on client_ must come first;
        // otherwise nothing is posted.
        if(null == client_||0 == peer.length())
        {
            android.util.Log.i(TAG,"CenterMayDropMessage");
            return;
        }
        // Builds the Message here and captures the client and the sender name in finals, so the
        // posted Runnable calls onReceived on the view's UI thread.
        final Message m = new Message(msg_.Id,msg_.body);
        final MessageClient finalclient = client_;
        final String finalTag = peer;
        v.post(new Runnable() {
            public void run() {
                    finalclient.onReceived(finalTag, m);
                }
        });
    }
    //garretix implementation mode
    private void postMessageOnbehalfRouteCenter(MessageNative msg_)
    {
        // The message is dropped if the view has been collected.
        PlayerView v_ = _view.get();
        if(null == v_)return;
        postToUIThread(v_,msg_);
    }
    private String TAG = "GarreTix";
    protected class MessageNative {
        int version = 1;
        int srcId = 0;
        int dstId = 0;
        int Id = 0;
        GarreTixDictionary body = null;
        protected MessageNative()
        {
        }
        /**
         * Shares the Message's body dictionary by reference instead of copying it.
         */
        protected MessageNative(int srcId_,int dstId_,Message m)
        {
            this.srcId = srcId_;
            this.dstId = dstId_;
            this.Id = m.Id;
            this.body = m.body;
        }
    }
}
