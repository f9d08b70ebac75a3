package org.jalraro.util.library.coding;

import java.nio.charset.StandardCharsets;

/** Base64 coding of strings, as used by the named pipe messages. **/
public class Base64
{
    /** 
     * Encodes a string.
     * 
     * @param data Text.
     * @return Standard Base64 of the text's UTF-8 bytes, as one line.
     **/
    public static String toBase64(String data)
    {
        // The basic encoder adds no line breaks, so even text containing CR or LF becomes exactly
        // one line.
        return java.util.Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }
    
    
    /** 
     * Decodes a string.
     * 
     * @param data Standard Base64 line.
     * @return Text of the decoded UTF-8 bytes.
     **/
    public static String toString(String data)
    {
        // Input that is not Base64 throws IllegalArgumentException.
        return new String(java.util.Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
