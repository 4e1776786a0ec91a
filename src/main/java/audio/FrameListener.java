/*
 * Callback that receives each produced frame as an FlvPacket.
 */
package audio;

import flv.FlvPacket;

public interface FrameListener {
    void onFrame(FlvPacket frame);

}
