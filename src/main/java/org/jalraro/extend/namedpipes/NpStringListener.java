package org.jalraro.extend.namedpipes;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jalraro.util.library.coding.Base64;

/** Named pipe string listener. **/
public class NpStringListener
{    
    /** Input stream. **/
    protected RandomAccessFile _in = null;
    
    /** Output stream. **/
    protected RandomAccessFile _out = null;

    /** Pipe name. **/
    protected String _pipeName = null;
    
    /** Event handlers. **/
    protected CopyOnWriteArrayList<NpStringReceivedEventHandler> _handlers = new CopyOnWriteArrayList<NpStringReceivedEventHandler>();
    
    /** Listener thread. **/
    protected volatile Thread _t = null;
    
    
    /** Creates a new string listener instance. **/
    public NpStringListener()
    {
        super();
    }
    
    
    /** 
     * Creates a new string listener instance. 
     * 
     * @param pipeName Pipe name.
     **/
    public NpStringListener(String pipeName)
    {
        this();
        _pipeName = pipeName;
    }
    
    
    /** 
     * Creates a client connection.
     * 
     * @param pipeName Pipe name.
     * @return NpStringListener instance. 
     **/
    public static NpStringListener createClient(String pipeName)
    {
        // Failures while opening are swallowed; the instance may be returned without running
        // streams or thread.
        NpStringListener result = null;

        try
        {
            result = new NpStringListener(pipeName);
            result.startClient();
        }
        catch(Exception ex) {}
        
        return result;
    }
    
    
    /** Returns the pipe name. **/
    public String getPipeName()
    {
        return _pipeName;
    }
    
    
    /** Sets the pipe name. **/
    public void setPipeName(String value)
    {
        _pipeName = value;
    }
    
    
    /** 
     * Starts the listener.
     * 
     * @param pipeName Client pipe name.
     **/
    public void startClient(String pipeName) throws IOException
    {
        if(pipeName != null) { _pipeName = pipeName; }
        
        // The listener uses the same "/0" read and "/1" write suffixes as the console.
        _in = new RandomAccessFile("\\\\.\\pipe\\" + _pipeName + "/0", "r"); 
        try { _out = new RandomAccessFile("\\\\.\\pipe\\" + _pipeName + "/1", "rw"); }
        catch(IOException ex) { _in.close(); throw ex; }
        
        _t = new Thread(new Runnable()
        {
            public void run()
            {
                // The loop ends when stop clears _t, which it checks before each readLine, so a
                // blocked read keeps the thread alive until a line arrives; it also ends when the
                // pipe ends or the read fails.
                while(_t != null)
                {
                    try
                    {
                        String line = _in.readLine();
                        if(line == null) { break; }
                        String received = Base64.toString(line);
                        // Handlers run on the listener thread.
                        for(NpStringReceivedEventHandler handler : _handlers) { handler.stringReceived(getListener(), received); }
                    }
                    catch(IOException ex) { break; }
                    catch(Exception ex) {}
                }
                
                try
                {
                    // The streams are closed by the listener thread itself after the loop, not by
                    // stop.
                    _in.close();
                    _out.close();
                }
                catch(Exception ex) {}

                _out = null;
                _in = null;
            }
        });
        
        _t.start();
    }
    
    
    /** 
     * Starts the listener.
     **/
    public void startClient() throws IOException
    {
        startClient(null);
    }
    
    
    /** Stops the listener. **/
    public void stop()
    {
        _t = null;
    }

    
    /** 
     * Sends a string.
     * 
     * @param data Data.
     * @throws IOException 
     */
    public void send(String data) throws IOException 
    {
        if(_out != null) { _out.writeBytes(Base64.toBase64(data) + "\r\n"); }
    }
    
    
    /**
     * Adds an event handler.
     * 
     * @param handler Event handler.
     **/
    public void addEventHandler(NpStringReceivedEventHandler handler)
    {
        _handlers.add(handler);
    }

    
    /**
     * Removes an event handler.
     * 
     * @param handler Event handler.
     **/
    public void removeEventHandler(NpStringReceivedEventHandler handler)
    {
        try { _handlers.remove(handler); }
        catch(Exception ex) {}
    }

    
    /** Gets the string listener instance. **/
    protected NpStringListener getListener()
    {
        // The anonymous Runnable uses this to pass the listener as the sender to handlers.
        return this;
    }
}
