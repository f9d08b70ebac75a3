package org.jalraro.extend.namedpipes;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.jalraro.util.library.coding.Base64;

/** Console for string based named pipe communication. **/
public class NpStringConsole
{
    /** Input stream. **/
    protected RandomAccessFile _in = null;
    
    /** Output stream. **/
    protected RandomAccessFile _out = null;

    /** Pipe name. **/
    protected String _pipeName = null;
    
    
    /** Creates a new string console instance. **/
    public NpStringConsole()
    {
        super();
    }
    
    
    /** Creates a new string console instance. 
     * @param pipeName Pipe name. **/
    public NpStringConsole(String pipeName)
    {
        this();
        _pipeName = pipeName;
    }
    
    
    /** 
     * Creates a client connection.
     * 
     * @param pipeName Pipe name.
     * @return NpStringConsole instance. 
     **/
    public static NpStringConsole createClient(String pipeName)
    {
        // Any failure while opening is swallowed, and the result is then a console with no
        // streams, on which send does nothing and receive returns an empty string.
        NpStringConsole result = null;

        try
        {
            result = new NpStringConsole(pipeName);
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
     * Starts the console.
     * 
     * @param pipeName Client pipe name.
     **/
    public void startClient(String pipeName) throws IOException
    {
        if(pipeName != null) { _pipeName = pipeName; }
        
        // The client opens the pipe with suffix "/0" for reading and "/1" for writing, so the
        // listening side must write to "/0" and read from "/1".
        _in = new RandomAccessFile("\\\\.\\pipe\\" + _pipeName + "/0", "r"); 
        _out = new RandomAccessFile("\\\\.\\pipe\\" + _pipeName + "/1", "rw"); 
    }
    
    
    /** 
     * Starts the console.
     **/
    public void startClient() throws IOException
    {
        startClient(null);
    }
    
    
    /** Stops the console. **/
    public void stop()
    {
        try
        {
            if(_in != null) { _in.close(); }
            if(_out != null) { _out.close(); }
        }
        catch(Exception ex) {}

        // Both fields are cleared even if a close throws, leaving the console in its stopped
        // state.
        _out = null;
        _in = null;
    }
    

    /** 
     * Sends a string.
     * 
     * @param data Data.
     * @throws IOException 
     */
    public void send(String data) throws IOException 
    {
        // writeBytes keeps only the low byte of each char, which holds for Base64 text, so the
        // line goes out unchanged.
        if(_out != null) { _out.writeBytes(Base64.toBase64(data) + "\r\n"); }
    }
    
    
    /** 
     * Reads a single line.
     * 
     * @return Received string.
     * @throws IOException 
     **/
    public String receive() throws IOException
    {
        // Each message is one Base64 line ended by CR LF, so a payload containing line breaks
        // still arrives as a single readLine call.
        if(_in != null) { return Base64.toString(_in.readLine()); }
        // Without an open input stream the result is an empty string rather than an exception.
        return "";
    }
    
    
    /**
     * Executes a command on the listener and returns the response.
     * 
     * @param request Request command.
     * @return Response string.
     **/
    public String execute(String request)
    {
        try
        {
            send(request);
            return receive();
        }
        catch(Exception ex) {}
        
        // A failed send or receive also yields an empty string, so callers cannot tell an error
        // from an empty response.
        return "";
    }
}
