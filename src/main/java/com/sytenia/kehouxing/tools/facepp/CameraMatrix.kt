/*
 * Draws the camera's external texture over the whole viewport as a four-vertex triangle strip.
 * Building the object compiles its shader program through OpenGLUtil, so it must happen on the GL
 * thread with a context current. Each draw call binds the texture and applies the SurfaceTexture
 * matrix to the fixed texture coordinates in the vertex shader.
 */
package com.sytenia.kehouxing.tools.facepp

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 把相机纹理铺满画面。帧按竖屏转 90 度显示，与 FacePlusActivity 画关键点时交换 x、y 一致
 */
class CameraMatrix(private val textureID: Int) {

    private val vertexBuffer = floatBufferUtil(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    /**
     * Bottom-left samples (1,0) and top-left (0,0), so the texture's s axis runs down the screen
     * and t runs across it, before the SurfaceTexture matrix is applied.
     */
    private val textureBuffer = floatBufferUtil(floatArrayOf(1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f))
    private val program = OpenGLUtil.createProgram(
            "attribute vec4 aPosition; attribute vec4 aTexCoord; uniform mat4 uTexMatrix; varying vec2 vTexCoord;" +
                    "void main() { gl_Position = aPosition; vTexCoord = (uTexMatrix * aTexCoord).xy; }",
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float; uniform samplerExternalOES sTexture; varying vec2 vTexCoord;" +
                    "void main() { gl_FragColor = texture2D(sTexture, vTexCoord); }")

    /** mtx：SurfaceTexture 的纹理变换矩阵 */
    fun draw(mtx: FloatArray) {
        GLES20.glUseProgram(program)
        // Unit 0 matches the sampler, whose uniform is never set and so keeps its default of 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(texCoord)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)
        // Two-component coordinates reach the shader with z=0 and w=1, so the matrix's translation
        // column takes effect.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, mtx, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(texCoord)
    }

    fun floatBufferUtil(arr: FloatArray): FloatBuffer {
        // A direct buffer in native order, 4 bytes per float; position goes back to 0 so GL reads
        // from the first value.
        val buffer = ByteBuffer.allocateDirect(arr.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(arr)
        buffer.position(0)
        return buffer
    }
}
