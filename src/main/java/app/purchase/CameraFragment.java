/*
 * Runs the live screen's camera preview and stream controls through state held statically in
 * LegacyRtpService. onViewCreated publishes the preview view, the application context and the
 * connection listener, and creates and starts a preview session only if no stream is running.
 * onDestroyView stops that preview unless it is streaming. The other methods act on whatever
 * session LegacyRtpService.rtpClient holds, so they do nothing, or return a default, when it is
 * null. A main-thread task that reposts itself reports the frame rate from onViewCreated until
 * onDestroyView.
 */
package app.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.base.Camera1Base;
import com.pedro.rtplibrary.rtmp.RtmpCamera1;
import com.pedro.rtplibrary.view.OpenGlView;

import app.ui.LiveTask;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.production.R;
import jp.dranevia.android.service.LegacyRtpService;

/**
 * The camera preview of the live screen. It hands its preview view and the activity's connection
 * listener to LegacyRtpService, starts the preview session, and starts and stops the stream
 * through the service. While the session streams it reports the frame rate to the activity once
 * a second.
 */
public final class CameraFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameRateReport = new Runnable() {
        @Override
        public void run() {
            // The shared session is read again on every tick, so a replaced session is picked up.
            Camera1Base session = LegacyRtpService.rtpClient;
            // instanceof also fails when getActivity() is null, so a detached fragment skips the
            // report.
            if (session != null && session.streaming && getActivity() instanceof LiveStreamingActivity) {
                getActivity().runOnUiThread(new LiveTask((LiveStreamingActivity) getActivity(), session.videoEncoder.fps));
            }
            // The task reposts itself every 1000 ms whether or not it reported anything.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OpenGlView preview = view.findViewById(R.id.live_camera_preview);
        LegacyRtpService.Companion.setPreviewView(preview);
        LegacyRtpService.Companion.setAppContext(requireContext().getApplicationContext());
        // The cast requires the host activity to be a LiveStreamingActivity; any other host throws
        // ClassCastException.
        LegacyRtpService.Companion.setConnectionListener(((LiveStreamingActivity) requireActivity()).getStreamCallback());
        // A session that still streams (the activity was recreated) is kept as it is; it reports
        // to the listener set above through LegacyRtpService's currentConnectionListener.
        if (!LegacyRtpService.Companion.getStreamingActive()) {
            // The session is built with the listener set just above, read back from the companion.
            RtmpCamera1 session = new RtmpCamera1(preview, LegacyRtpService.Companion.getConnectionListener());
            LegacyRtpService.rtpClient = session;
            // The HD config derived from this session supplies the preview width and height and is
            // stored in LegacyRtpService.
            LegacyRtpService.VideoConfig config = LegacyRtpService.VideoConfig.CREATOR.createHdConfig(session);
            LegacyRtpService.Companion.setVideoConfig(config);
            // A null facing is passed, and CameraHelper supplies the orientation from the context.
            session.startPreview(null, config.getWidth(), config.getHeight(), CameraHelper.getCameraOrientation(requireContext()));
        }
        // The report starts in both cases, including when a running stream was kept, so the frame
        // rate is still reported after the activity is recreated.
        handler.postDelayed(frameRateReport, 1000L);
    }

    @Override
    public void onDestroyView() {
        // The repeating task is removed first, so it cannot reach the activity after the view is
        // gone.
        handler.removeCallbacks(frameRateReport);
        Camera1Base session = LegacyRtpService.rtpClient;
        // A streaming session is left running, so closing the view does not cut the stream; an
        // idle preview is stopped.
        if (session != null && !session.streaming && session.onPreview) {
            session.stopPreview();
        }
        super.onDestroyView();
    }

    /** Starts LegacyRtpService streaming to url. */
    public void startStreaming(String url) {
        Context context = LegacyRtpService.Companion.getAppContext();
        // appContext is set in onViewCreated; before that, this call returns without starting
        // anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LegacyRtpService.class);
        // The URL reaches the service as the "endpoint" extra.
        intent.putExtra("endpoint", url);
        context.startService(intent);
    }

    public void stopStreaming() {
        LegacyRtpService.Companion.stopStreaming();
    }

    /** Switches between the back and the front camera. */
    public void toggleCamera() {
        Camera1Base session = LegacyRtpService.rtpClient;
        if (session == null) {
            return;
        }
        // Any facing other than BACK switches to BACK.
        CameraHelper.Facing facing = session.cameraManager.facing == CameraHelper.Facing.BACK ? CameraHelper.Facing.FRONT : CameraHelper.Facing.BACK;
        session.stopPreview();
        // The preview restarts with the previous size and rotation; only the facing changes.
        session.startPreview(facing, session.previewWidth, session.previewHeight, session.cameraManager.rotation);
        // The stream is flipped horizontally for the front camera and not for the back camera.
        session.getStreamClient().setIsStreamHorizontalFlip(facing == CameraHelper.Facing.FRONT);
    }

    public CameraHelper.Facing getCameraFacing() {
        Camera1Base session = LegacyRtpService.rtpClient;
        // Without a session, BACK is reported.
        return session == null ? CameraHelper.Facing.BACK : session.cameraManager.facing;
    }

    /** Turns the picture to rotation degrees (0, 90, 180 or 270). */
    public void setRotation(int rotation) {
        LegacyRtpService.Companion.updateRotation(rotation, false);
    }
}
