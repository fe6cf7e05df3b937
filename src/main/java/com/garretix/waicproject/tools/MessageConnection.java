/*
 * Packs outgoing GarreTix messages and sends them. Each method fills a fresh GarreTixDictionary
 * with string fields, plus an image buffer for a target. It wraps the dictionary in a Message
 * tagged with a SendMessageID code and hands it to the MessageClient the caller passes in. No
 * connection state is kept between calls, and the one shared instance comes from getInstent.
 */
package com.garretix.waicproject.tools;

import cn.garretix.BufferVariant;
import cn.garretix.BufferVariantType;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.MessageClient;

import com.garretix.waicproject.occlient.OCARTarget;

/**
 * Builds GarreTix messages and sends them through the MessageClient each call is given. This class
 * holds no client of its own.
 */
public class MessageConnection {

    /**
     * Created on the first getInstent call and returned unchanged by later calls.
     */
    private static MessageConnection messageConnection;

    private static Object lock = new Object();

    /**
     * Both the method's monitor and the lock object guard the null check, so concurrent first
     * calls still create a single instance.
     */
    public static synchronized MessageConnection getInstent() {
        synchronized(lock) {
            if (messageConnection == null) {
                messageConnection = new MessageConnection();
            }
            return messageConnection;
        }
    }

    public void loadTaget(OCARTarget target, MessageClient client) {
        GarreTixDictionary dictionary = new GarreTixDictionary();
        dictionary.setString("name",target.getName());
        dictionary.setString("size",target.getSize());
        dictionary.setString("targetId",target.getTargetId());
        dictionary.setString("meta",target.getMeta());
        byte []image=target.getImage();
        // The image is sent as a binary buffer of type Image whose size is the full array length;
        // the name, size, id and meta go in as plain strings.
        dictionary.setBufferVariant("image", new BufferVariant(image, image.length, BufferVariantType.Image));
        Message message=new Message(SendMessageID.LoadTarget.getId(), dictionary);
        client.send(message);
        // Runs after the send and logs only the string fields, never the image bytes.
        LogUtile.d("alice",target.getName()+","+target.getSize()+","+target.getTargetId()+","+target.getMeta());
    }

    public void loadEZP(String targetId, String path,MessageClient client){
        GarreTixDictionary dictionary=new GarreTixDictionary();
        dictionary.setString("targetId",targetId);
        dictionary.setString("packagePath",path);
        Message message=new Message(SendMessageID.SEND_EZP.getId(),dictionary);
        client.send(message);
    }

    public void loadEZPFail(String targetId, MessageClient client){
        GarreTixDictionary dictionary=new GarreTixDictionary();
        dictionary.setString("targetId",targetId);
        Message message=new Message(SendMessageID.SEND_EZP_FAIL.getId(),dictionary);
        client.send(message);
    }

    /**
     * Sends an empty dictionary, so the message id alone carries the request.
     */
    public void agineRedPackageGame(MessageClient client){
        GarreTixDictionary dictionary=new GarreTixDictionary();
        Message message=new Message(SendMessageID.AGINE_RED_PACKAGE.getId(),dictionary);
        client.send(message);
    }

}
