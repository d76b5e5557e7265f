/*
 * Draws face landmarks as 6-pixel orange points and, when isShowFaceRect is set, face boxes as
 * closed four-vertex outlines, all transformed by the given MVP matrix. Each landmark buffer
 * supplies one x,y,z vertex per draw call. draw iterates under the object's own lock, so a list
 * swap made under that lock can't land in the middle of a frame.
 */
package com.sytenia.kehouxing.tools.facepp

import android.opengl.GLES20
import java.nio.FloatBuffer

/**
 * 在预览上画人脸关键点（每个点一个 FloatBuffer，x、y、z）和人脸框（四个角）。
 * points/faceRects 由预览线程在 synchronized(this) 中替换；isFaceCompare 不影响绘制
 */
class PointsMatrix(isFaceCompare: Boolean) {

    var isShowFaceRect = false
    var bottomVertexBuffer: FloatBuffer? = null
    var points = ArrayList<ArrayList<FloatBuffer>>()
    var faceRects = ArrayList<FloatBuffer>()

    private val program = OpenGLUtil.createProgram(
            "uniform mat4 uMVPMatrix; attribute vec4 vPosition;" +
                    "void main() { gl_Position = uMVPMatrix * vPosition; gl_PointSize = 6.0; }",
            "precision mediump float; void main() { gl_FragColor = vec4(1.0, 0.54, 0.0, 1.0); }")

    fun draw(mvpMatrix: FloatArray) {
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0)
        val position = GLES20.glGetAttribLocation(program, "vPosition")
        GLES20.glEnableVertexAttribArray(position)
        synchronized(this) {
            for (face in points) {
                for (point in face) {
                    // One vertex per buffer, read from the buffer's current position, so each
                    // buffer must be at position 0.
                    GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, point)
                    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1)
                }
            }
            if (isShowFaceRect) {
                for (rect in faceRects) {
                    GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, rect)
                    GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4)
                }
            }
        }
        GLES20.glDisableVertexAttribArray(position)
    }
}
