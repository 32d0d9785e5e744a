/*
 * setYuvFrame, called on any thread, copies the Y, U and V planes into direct buffers under the
 * renderer's lock and asks for a render. On the GL thread, onSurfaceCreated builds the shader
 * program and three textures, and onDrawFrame, under the same lock, uploads the planes as
 * luminance textures and draws one quad over the viewport. The plane buffers and width/height are
 * the state the two threads share.
 */
package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the I420 pictures given to its renderer, drawn with OpenGL ES 2 (the three planes as
 * textures, turned into RGB by a shader). It draws when a picture comes in.
 */
public class VideoGlSurfaceView extends GLSurfaceView {
	private final MyRenderer renderer;

	public VideoGlSurfaceView(Context context) {
		this(context, null);
	}

	public VideoGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before setRenderer, as GLSurfaceView requires, so an ES 2 context exists for
		// the shaders.
		setEGLContextClientVersion(2);
		renderer = new MyRenderer(this);
		setRenderer(renderer);
		// Set after setRenderer; nothing is drawn until setYuvFrame calls requestRender.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public MyRenderer getMyRenderer() {
		return renderer;
	}

	public static class MyRenderer implements GLSurfaceView.Renderer {
		private static final String VERTEX_SHADER = "attribute vec4 aPos;\n"
				+ "attribute vec2 aTex;\n" + "varying vec2 vTex;\n"
				+ "void main() {\n" + "  gl_Position = aPos;\n" + "  vTex = aTex;\n" + "}\n";
		/**
		 * Limited-range YUV to RGB: Y loses its 0.0625 (16/256) offset and is scaled by 1.164, U
		 * and V are centred on 0.5; mid grey Y=U=V=0.5 gives about 0.509 on all three channels.
		 */
		private static final String FRAGMENT_SHADER = "precision mediump float;\n"
				+ "varying vec2 vTex;\n" + "uniform sampler2D texY;\n" + "uniform sampler2D texU;\n"
				+ "uniform sampler2D texV;\n" + "void main() {\n"
				+ "  float y = 1.164 * (texture2D(texY, vTex).r - 0.0625);\n"
				+ "  float u = texture2D(texU, vTex).r - 0.5;\n"
				+ "  float v = texture2D(texV, vTex).r - 0.5;\n"
				+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
				+ "}\n";
		/**
		 * Corners of the whole clip space in triangle-strip order: bottom left, bottom right, top
		 * left, top right.
		 */
		private static final float[] POSITIONS = { -1, -1, 1, -1, -1, 1, 1, 1 };
		/**
		 * Texture v is 1 at the bottom and 0 at the top, so the first picture row, stored first,
		 * shows at the top.
		 */
		private static final float[] TEX_COORDS = { 0, 1, 1, 1, 0, 0, 1, 0 };

		private final GLSurfaceView view;
		private final FloatBuffer positions = floats(POSITIONS);
		private final FloatBuffer texCoords = floats(TEX_COORDS);
		private final int[] textures = new int[3];
		private int program;
		private ByteBuffer planeY, planeU, planeV;
		private int width, height;

		MyRenderer(GLSurfaceView view) {
			this.view = view;
		}

		private static FloatBuffer floats(float[] values) {
			FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			buffer.put(values).position(0);
			return buffer;
		}

		/**
		 * Takes a w x h I420 picture (Y plane, then U, then V) and asks the view to draw it.
		 */
		public void setYuvFrame(byte[] yuv, int w, int h, int len) {
			int ySize = w * h;
			// A 640 x 480 picture gives ySize 307200 and needs len of at least 460800; shorter or
			// bad input is dropped without drawing.
			if (w <= 0 || h <= 0 || len < ySize * 3 / 2 || yuv.length < len) {
				return;
			}
			synchronized (this) {
				// New buffers only when the size changes; same-size frames reuse them.
				if (w != width || h != height) {
					planeY = ByteBuffer.allocateDirect(ySize);
					planeU = ByteBuffer.allocateDirect(ySize / 4);
					planeV = ByteBuffer.allocateDirect(ySize / 4);
					width = w;
					height = h;
				}
				planeY.clear();
				planeY.put(yuv, 0, ySize).position(0);
				planeU.clear();
				// For 640 x 480, U starts at 307200 and V at 384000, each 76800 bytes; position(0)
				// lets glTexImage2D read from the start.
				planeU.put(yuv, ySize, ySize / 4).position(0);
				planeV.clear();
				planeV.put(yuv, ySize + ySize / 4, ySize / 4).position(0);
			}
			view.requestRender();
		}

		private static int shader(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
			GLES20.glLinkProgram(program);
			// Texture i is used on texture unit i: 0 Y, 1 U, 2 V.
			GLES20.glGenTextures(3, textures, 0);
			for (int texture : textures) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// ES 2 allows textures whose sizes are not powers of two only with clamp-to-edge
				// wrapping and no mipmaps, which these settings give.
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			}
			GLES20.glClearColor(0f, 0f, 0f, 1f);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// The quad fills this viewport, so the picture is stretched to the surface.
			GLES20.glViewport(0, 0, w, h);
		}

		private void upload(int unit, String name, ByteBuffer plane, int w, int h) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			synchronized (this) {
				// No picture has come yet, so the frame is only cleared to black.
				if (width == 0) {
					return;
				}
				GLES20.glUseProgram(program);
				// Rows are packed with no padding; a chroma row of 321 bytes (width 642) would be
				// misread with the default 4-byte alignment.
				GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
				upload(0, "texY", planeY, width, height);
				// Chroma planes are half width and half height.
				upload(1, "texU", planeU, width / 2, height / 2);
				upload(2, "texV", planeV, width / 2, height / 2);
			}
			int pos = GLES20.glGetAttribLocation(program, "aPos");
			int tex = GLES20.glGetAttribLocation(program, "aTex");
			GLES20.glEnableVertexAttribArray(pos);
			GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, positions);
			GLES20.glEnableVertexAttribArray(tex);
			GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, texCoords);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
