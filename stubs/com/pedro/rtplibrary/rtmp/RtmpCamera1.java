// Stand-in for the RTMP camera library's RTMP camera session: the session of Camera1Base streaming to
// rtmp:// urls, with or without a preview view.
package com.pedro.rtplibrary.rtmp;

import android.content.Context;

import com.pedro.rtplibrary.base.Camera1Base;
import com.pedro.rtplibrary.view.OpenGlView;

import rtp.StreamCallback;

public final class RtmpCamera1 extends Camera1Base {
    public RtmpCamera1(OpenGlView view, StreamCallback callback) {
        super(view.getContext(), view, callback, "rtmp://");
    }

    public RtmpCamera1(Context context, StreamCallback callback) {
        super(context, null, callback, "rtmp://");
    }
}
