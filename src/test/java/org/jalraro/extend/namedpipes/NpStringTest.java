package org.jalraro.extend.namedpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Runs the jobs against the stand-in listening side, stubs/pipe-server. **/
public class NpStringTest
{
    /** Stand-in listening side. **/
    protected Process _server = null;
    
    
    /** Starts the stand-in for a pipe name and waits until its FIFOs are there. **/
    protected void startServer(String pipeName) throws Exception
    {
        _server = new ProcessBuilder("stubs/pipe-server", pipeName).start();
        // The Java escapes give the file name \\.\pipe\ followed by the pipe name and /1.
        File fifo = new File("\\\\.\\pipe\\" + pipeName + "/1");
        // Clients can only connect after the listening side has created its FIFOs, so returning
        // earlier would race the process start.
        while(!fifo.exists()) { Thread.sleep(10); }
    }
    
    
    /** Ends the stand-in. **/
    @After
    public void stopServer() throws Exception
    {
        // Tests also call this themselves before @After runs, so a second call meets an
        // already-ended process.
        if(_server != null) { _server.destroy(); _server.waitFor(); }
    }
    
    
    /** Several requests on one connection come back unchanged, the listening side reads them as Base64 lines, and stop ends it. **/
    @Test
    public void consoleExecutesRequests() throws Exception
    {
        startServer("console");
        NpStringConsole console = NpStringConsole.createClient("console");
        // These cover a line break inside one request and non-ASCII text, both of which must
        // survive the Base64 lines.
        String[] requests = { "status", "two\r\nlines", "Grüße, 日本" };
        for(String request : requests) { assertEquals(request, console.execute(request)); }
        console.stop();
        // stop must end the listening side, which also closes its output for the full read below.
        assertTrue(_server.waitFor(5, TimeUnit.SECONDS));
        // The \A delimiter makes next() return the whole output as one token.
        String output = new Scanner(_server.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        for(String request : requests) { assertTrue(output.contains(request + "\n")); }
    }
    
    
    /** A console for a name that nothing serves answers "". **/
    @Test
    public void consoleWithoutPipe()
    {
        // Nothing was started for this name, so execute must answer "" instead of throwing.
        assertEquals("", NpStringConsole.createClient("nothing").execute("status"));
    }
    
    
    /** A console whose listening side has ended answers "". **/
    @Test
    public void consoleAfterServerEnds() throws Exception
    {
        startServer("ended");
        NpStringConsole console = NpStringConsole.createClient("ended");
        // The listening side is gone before the first request.
        stopServer();
        assertEquals("", console.execute("status"));
        console.stop();
    }
    
    
    /** Each handler gets each echoed string from the listener until it is removed; after stop the thread ends on the next line and closes the streams. **/
    @Test
    public void listenerHandsOnStrings() throws Exception
    {
        startServer("listener");
        final NpStringListener listener = NpStringListener.createClient("listener");
        final BlockingQueue<String> first = new LinkedBlockingQueue<String>();
        final BlockingQueue<String> second = new LinkedBlockingQueue<String>();
        // A wrong sender is recorded as a value that fails the equality check.
        NpStringReceivedEventHandler handler = (sender, data) -> first.add(sender == listener ? data : "other sender");
        listener.addEventHandler(handler);
        listener.addEventHandler((sender, data) -> second.add(sender == listener ? data : "other sender"));
        listener.send("one");
        assertEquals("one", first.poll(5, TimeUnit.SECONDS));
        assertEquals("one", second.poll(5, TimeUnit.SECONDS));
        listener.removeEventHandler(handler);
        listener.send("two");
        assertEquals("two", second.poll(5, TimeUnit.SECONDS));
        // This handler was removed before "two" was sent, so its queue must stay empty.
        assertNull(first.poll());
        listener.stop();
        // After stop, the reading thread only ends once another line arrives.
        listener.send("three");
        assertTrue(_server.waitFor(5, TimeUnit.SECONDS));
    }
    
    
    /** A handler that removes itself does not make the next handler miss the string. **/
    @Test
    public void handlerRemovesItself() throws Exception
    {
        startServer("remove");
        NpStringListener listener = NpStringListener.createClient("remove");
        final BlockingQueue<String> first = new LinkedBlockingQueue<String>();
        final BlockingQueue<String> second = new LinkedBlockingQueue<String>();
        listener.addEventHandler(new NpStringReceivedEventHandler()
        {
            public void stringReceived(NpStringListener sender, String data)
            {
                first.add(data);
                // Removal happens while "one" is being handed on, and the second handler must
                // still get it.
                sender.removeEventHandler(this);
            }
        });
        listener.addEventHandler((sender, data) -> second.add(data));
        listener.send("one");
        assertEquals("one", second.poll(5, TimeUnit.SECONDS));
        listener.send("two");
        assertEquals("two", second.poll(5, TimeUnit.SECONDS));
        assertEquals("[one]", first.toString());
        listener.stop();
    }
    
    
    /** When the listening side closes the pipe, the listener's thread ends and closes the streams without stop. **/
    @Test
    public void listenerEndsWithPipe() throws Exception
    {
        startServer("closed");
        NpStringListener listener = NpStringListener.createClient("closed");
        // The thread is captured first because the test then checks it after the pipe closes.
        Thread thread = listener._t;
        stopServer();
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(listener._out);
    }
}
