/*
 * Streams accelerometer readings to the page as DOM events. getAccelerometer either stops the
 * stream or starts it under a freshly generated event name and resolves with that name.
 * startListening replaces the single listener and registers it on the first accelerometer. Each
 * AccelerometerListener then dispatches a CustomEvent through its owner's webView. stopListening
 * unregisters but keeps the listener, while release also drops it.
 */
package web.bridge

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

/*
		bridge.getAccelerometer JSON.stringify({ promiseName, isStop }) : JSON<{ eventName: String }>
*/
class MotionSensorInterface(activity: Activity, webView: WebView): AbstractJsInterface(activity, webView) {
	private var sensorManager: SensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
	/**
	 * Shared by start, stop and release; null before the first start and after release.
	 */
	private var listener: SensorEventListener? = null

	/**
	 * With isStop true the existing listener is registered again unchanged, so events resume under
	 * the old name; sensors[0] needs at least one accelerometer, or the empty list throws.
	 */
	fun startListening(eventName:String, isStop: Boolean) {
		val sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
		// A request from the page replaces the listener, so events go out under the name it was just given.
		if(!isStop) { stopListening(); listener = AccelerometerListener(eventName, this) }
		listener?.let { listener ->
			sensorManager.registerListener(listener, sensors[0], SensorManager.SENSOR_DELAY_NORMAL)
		}
	}

	fun stopListening() {
		listener?.let { listener ->
			sensorManager.unregisterListener(listener)
		}
	}

	/** Stops the events and drops the listener, so a resume does not start them again. */
	fun release() {
		stopListening()
		listener = null
	}

	@JavascriptInterface
	fun getAccelerometer(jsonString: String) {
		Log.d("MotionSensorInterface", "--- getAccelerometer()")
		parseRequest(jsonString, true)?.let { request ->
			val promiseName = request.getString("promiseName")
			// Each start gets a new name, so page code listening on an earlier name receives
			// nothing after a restart.
			val eventName = "draneviaGetAccelerometer" + EventIdProvider.uniqueId()
			// A request without isStop starts the stream.
			val isStop = if (request.has("isStop")) request.getBoolean("isStop") else  false
			val response = createPromise(promiseName)
			// A stop resolves with no eventName in the response.
			if(isStop) {
				stopListening()
			}
			else {
				startListening(eventName, false)
				response.put("eventName", eventName)
			}
			resolvePromise(response)
		}
	}


	class AccelerometerListener(private val eventName: String, private val owner:MotionSensorInterface):SensorEventListener {
		override fun onSensorChanged(event: SensorEvent?) {
			// Each axis is negated before sending, so a raw x of 9.8 arrives as detail.x = -9.8.
			event?.let { event ->

				val script = "document.dispatchEvent(new CustomEvent('" + eventName + "', {detail: {x: " + (event.values[0] * -1).toString() + ", y: " + (event.values[1] * -1).toString() + ", z: " + (event.values[2] * -1 ).toString() + "}}));";
				Log.d("MotionSensorInterface", script)
				this.owner.webView.evaluateJavascript(script, null)
			}
		}

		override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
			// 使用しない
		}
	}
}
