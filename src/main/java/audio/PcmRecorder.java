/*
 * Holds recording settings and the frame sink; it starts out enabled, at 44100 Hz and 16-bit.
 */
package audio;

public final class PcmRecorder {

    public boolean enabled = true;
    public final int channelCount = 3;
    public int sampleRate = 44100;
    public BitDepth bitDepth = BitDepth.SND_16_BIT;

    public boolean recording;

    public final FrameListener sink;
    public final byte[] buffer=new byte[2];

public PcmRecorder(FrameListener sink)
{
    this.sink=sink;

}

}
