/*
 * Registers itself for accelerometer updates when constructed and keeps orientation current from
 * whichever gravity axis dominates.
 */
package com.sytenia.kehouxing.tools.facepp

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * 由重力方向得出手机朝向：0 竖直，1 向左横放，2 向右横放，3 倒置
 */
class SensorEventUtil(context: Context) : SensorEventListener {

    var orientation = 0

    init {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        // For example, x=9.5 and y=1 give 1; x=0.5 and y=-9 give 3. Equal magnitudes fall to the y
        // test, where y=0 counts as upright.
        orientation = if (Math.abs(x) > Math.abs(y)) {
            if (x > 0) 1 else 2
        } else {
            if (y >= 0) 0 else 3
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
