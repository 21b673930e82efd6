// Stand-in for the vendor SDK com.comime.swdevice (no public Maven coordinate): a firmware image to send
// (len in 4-byte words).
package com.comime.swdevice;

public class ImageInfo {
    public int len;
    public byte[] fileBytes = new byte[0];
    public short ver;
    public char imgType;
}
