/*
 * Handles clicks for three live-screen controls, chosen by the mode fixed in the constructor. Mode
 * 0 toggles the microphone, mode 1 switches the camera and saves its facing into stored settings,
 * and any other mode opens the settings screen. Mode 0 keeps the mic state in the button's tag and
 * pushes it to the RTP client held statically by LegacyRtpService. The camera-facing part of mode
 * 1 and the RTP part of mode 0 run only when the activity's live fragment is a CameraFragment.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.QualityOption;
import kotlin.text.CharsKt;
import app.purchase.CameraFragment;
import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.base.Camera1Base;
import jp.dranevia.android.LiveSettingActivity;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.production.R;
import jp.dranevia.android.service.LegacyRtpService;

public final class LiveClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 for the mic, 1 for the camera, and anything else for the
     * settings screen.
     */
    public final int mode;
    public final LiveStreamingActivity activity;

    public LiveClickListener(LiveStreamingActivity liveStreamingActivity, int mode) {
        this.mode = mode;
        this.activity = liveStreamingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        QualityOption qualityOption;
        boolean muted = false;
        switch (this.mode) {
            case 0:
                LiveStreamingActivity liveStreamingActivity = this.activity;
                // The mic button's tag holds the state as 0 or 1, and tag 0 means the mic is on,
                // so muted becomes true for a mute. A tag that is not an integer string throws
                // NumberFormatException.
                if (Integer.parseInt(liveStreamingActivity.getMicButton().getTag().toString()) == 0) {
                    muted = true;
                }
                // The tag and icon are flipped before the fragment check, so they change even when
                // no CameraFragment is attached.
                liveStreamingActivity.getMicButton().setTag(muted ? 1 : 0);
                liveStreamingActivity.getMicButton().setImageResource(muted ? R.drawable.ic_live_mic_mute : R.drawable.ic_live_mic_on);
                Fragment fragment = liveStreamingActivity.liveFragment;
                CameraFragment cameraFragment2 = fragment instanceof CameraFragment ? (CameraFragment) fragment : null;
                if (cameraFragment2 != null) {
                    LegacyRtpService.mirrored = muted;
                    if (muted) {
                        Camera1Base rtpSession = LegacyRtpService.rtpClient;
                        // The mute flag is written only once the client exists and its audio is
                        // prepared. Otherwise the click changes the icon but leaves the client's
                        // microphone as it was.
                        if (rtpSession != null && rtpSession.audioPrepared) {
                            rtpSession.microphone.muted = true;
                            return;
                        }
                        return;
                    }
                    Camera1Base rtpSession2 = LegacyRtpService.rtpClient;
                    if (rtpSession2 != null && rtpSession2.audioPrepared) {
                        rtpSession2.microphone.muted = false;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                LiveStreamingActivity liveStreamingActivity2 = this.activity;
                Fragment fragment2 = liveStreamingActivity2.liveFragment;
                CameraFragment cameraFragment3 = fragment2 instanceof CameraFragment ? (CameraFragment) fragment2 : null;
                if (cameraFragment3 != null) {
                    // The toggle runs before the facing is read, so the saved bit reflects the
                    // camera now in use.
                    cameraFragment3.toggleCamera();
                }
                Fragment fragment3 = liveStreamingActivity2.liveFragment;
                CameraFragment cameraFragment4 = fragment3 instanceof CameraFragment ? (CameraFragment) fragment3 : null;
                if (cameraFragment4 != null) {
                    CameraHelper.Facing cameraFacing = cameraFragment4.getCameraFacing();
                    // The settings are one int in the private LiveSettingStore preferences. It
                    // reads as 0 when absent.
                    SharedPreferences sharedPreferences = liveStreamingActivity2.getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE);
                    int settings = sharedPreferences.getInt("LiveSettings", 0);
                    int ordinal = cameraFacing.ordinal();
                    // Bit 0 of the stored settings follows the current mode
                    if (ordinal == 0) {
                        // Ordinal 0 clears bit 0, so settings 5 (binary 101) become 4 (binary
                        // 100). Ordinal 1 sets the bit, so 4 becomes 5. Any other facing returns
                        // without saving.
                        qualityOption = new QualityOption(settings & ~1);
                    } else if (ordinal != 1) {
                        return;
                    } else {
                        qualityOption = new QualityOption(settings | 1);
                    }
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // The stored value comes from parsing QualityOption's string form in base 2.
                    // That string must contain only the digits 0 and 1, or parseInt throws
                    // NumberFormatException.
                    String settingBits = qualityOption.toString();
                    // This is Kotlin's radix range check, which accepts 2.
                    CharsKt.checkRadix(2);
                    edit.putInt("LiveSettings", Integer.parseInt(settingBits, 2));
                    // apply writes the edit to disk asynchronously, and the click returns at once.
                    edit.apply();
                    return;
                }
                return;
            default:
                LiveStreamingActivity liveStreamingActivity3 = this.activity;
                Intent intent = new Intent(liveStreamingActivity3, LiveSettingActivity.class);
                // Tells the settings screen whether recording is active, as read at click time.
                intent.putExtra("IS_STREAMING", liveStreamingActivity3.isRecordingActive());
                liveStreamingActivity3.startActivity(intent);
                return;
        }
    }
}
