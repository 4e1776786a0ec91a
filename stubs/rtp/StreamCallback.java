// Stand-in for the RTMP camera library's connection listener (also called n8.a_2 in the first
// commit): what the stream client tells about its connection to the server.
package rtp;

public interface StreamCallback {
    void onConnectionStartedRtp(String url);

    void onConnectionSuccessRtp();

    void onConnectionFailedRtp(String reason);

    void onNewBitrateRtp(long bitrate);

    void onDisconnectRtp();

    void onAuthErrorRtp();

    void onAuthSuccessRtp();
}
