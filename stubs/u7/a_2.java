// Stand-in for the RTMP camera library's RTMP camera session: the session of t7.a_2 streaming to
// rtmp:// urls, with or without a preview view.
package u7;

import android.content.Context;

import com.pedro.rtplibrary.view.OpenGlView;

import rtp.StreamCallback;

public final class a_2 extends t7.a_2 {
    public a_2(OpenGlView view, StreamCallback callback) {
        super(view.getContext(), view, callback, "rtmp://");
    }

    public a_2(Context context, StreamCallback callback) {
        super(context, null, callback, "rtmp://");
    }
}
