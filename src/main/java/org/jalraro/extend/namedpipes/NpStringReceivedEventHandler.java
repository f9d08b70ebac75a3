package org.jalraro.extend.namedpipes;

/** Named pipe string received event handler. **/
public interface NpStringReceivedEventHandler
{
    /** 
     * String received.
     * 
     * @param sender Sender.
     * @param data Received data string.
     **/
    void stringReceived(NpStringListener sender, String data);
}
