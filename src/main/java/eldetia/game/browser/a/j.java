/*
 * Keeps a display-sized ARGB bitmap and a TextureView surface. Once the surface texture becomes
 * available, it wraps it in a Surface and calls onRenderTargetCreated on the registered listeners.
 * Each texture update sets frameReady, which b() reports. c() clears the flag and copies the
 * view's current pixels into the reused bitmap. Construction and disposal are posted to the UI
 * thread of the context, which must be an Activity.
 */
package eldetia.game.browser.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class j implements TextureView.SurfaceTextureListener, a
{
	private ArrayList<b> listeners;

	private SurfaceTexture surfaceTexture = null;
	Surface surface;
	Bitmap bitmap;
	TextureView textureView;

	Context context;
	AbsoluteLayout layout;

	int height;
	int width;
	private boolean frameReady;

	/**
	 * Both clear helpers ignore their second argument, set the owner's field to null and return
	 * null.
	 */
	static Bitmap clearBitmap(j owner, Bitmap bitmap)
	{
		owner.bitmap = null;
		return null;
	}

	static Surface clearSurface(j owner, Surface surface)
	{
		owner.surface = null;
		return null;
	}

	public final void a()
	{
		Log.i("LayaVideo", "[Debug][Video] dispose");
		((Activity)context).runOnUiThread(new DisposeTask(this));
	}

	public final Surface d()
	{
		return surface;
	}

	/**
	 * Only listeners already in the list are notified; any added later get no callback for this
	 * texture.
	 */
	public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
	{
		this.surfaceTexture = texture;
		this.surface = new Surface(this.surfaceTexture);
		this.frameReady = true;

		for(int index = 0; index < this.listeners.size(); ++index)
		{
			this.listeners.get(index).onRenderTargetCreated();
		}
	}

	public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
	{
		// Returning false tells the framework not to release the SurfaceTexture itself.
		return false;
	}

	public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
	{
	}

	public final void onSurfaceTextureUpdated(SurfaceTexture texture)
	{
		this.frameReady = true;
	}

	public j(Context context, AbsoluteLayout layout)
	{
		this.listeners = new ArrayList<b>();
		this.context = context;
		this.layout = layout;
		this.frameReady = false;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.width = metrics.widthPixels;
		this.height = metrics.heightPixels;
		// The bitmap starts at the full display size; c(int) and d(int) later replace it when a
		// dimension changes.
		this.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		this.surfaceTexture = null;
		((Activity)this.context).runOnUiThread(new CreateTextureViewTask(this, this));
	}

	public final void a(int value)
	{
	}

	public final void a(b listener)
	{
		this.listeners.add(listener);
	}

	public final void b(int fps)
	{
	}

	public final boolean b()
	{
		return this.frameReady;
	}

	/**
	 * Clears the frame-ready flag and copies the current view contents into the reused bitmap.
	 * The caller receives that shared buffer, not a copy.
	 */
	public final Bitmap c()
	{
		this.frameReady = false;
		this.textureView.getBitmap(this.bitmap);
		return this.bitmap;
	}

	/**
	 * For example, with a width of 1080, c(720) allocates a new bitmap of 720 by the current
	 * height, while c(1080) keeps the existing one.
	 */
	public final void c(int width)
	{
		if(this.width != width)
		{
			this.bitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
			this.width = width;
		}
	}

	public final void d(int height)
	{
		if(this.height != height)
		{
			this.bitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_8888);
			this.height = height;
		}
	}
}
