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
	/**
	 * Listeners that are told when the render surface becomes available.
	 */
	private ArrayList a;

	private SurfaceTexture c = null;
	Surface d;
	Bitmap h;
	TextureView b;

	Context e;
	AbsoluteLayout f;

	int j;
	int i;
	private boolean g;

	/**
	 * Clears the bitmap field and always returns null. The bitmap argument is ignored.
	 */
	static Bitmap access$4100(j owner, Bitmap bitmap)
	{
		owner.h = null;
		return null;
	}

	/**
	 * Clears the surface field and always returns null. The surface argument is ignored.
	 */
	static Surface access$4200(j owner, Surface surface)
	{
		owner.d = null;
		return null;
	}

	public final void a()
	{
		Log.i("LayaVideo", "[Debug][Video] dispose");
		((Activity)e).runOnUiThread(new l(this));
	}

	public final Surface d()
	{
		return d;
	}

	/**
	 * Wraps the texture in a Surface and marks a frame as ready, then notifies every registered
	 * listener in the order they were added.
	 */
	public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
	{
		this.c = texture;
		this.d = new Surface(this.c);
		this.g = true;

		for(int index = 0; index < this.a.size(); ++index)
		{
			((b)this.a.get(index)).onRenderTargetCreated();
		}
	}

	/**
	 * Returns false, so the SurfaceTexture is not released when this callback returns.
	 */
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
	{
		return false;
	}

	public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
	{
	}

	public final void onSurfaceTextureUpdated(SurfaceTexture texture)
	{
		this.g = true;
	}

	/**
	 * Starts with a screen-sized ARGB_8888 bitmap as the capture buffer.
	 */
	public j(Context context, AbsoluteLayout layout)
	{
		this.a = new ArrayList();
		this.e = context;
		this.f = layout;
		this.g = false;

		WindowManager windowManager = (WindowManager) e.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		this.i = metrics.widthPixels;
		this.j = metrics.heightPixels;
		this.h = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		this.c = null;
		((Activity)this.e).runOnUiThread(new k(this, this));
	}

	public final void a(int value)
	{
	}

	public final void a(b listener)
	{
		this.a.add(listener);
	}

	public final void b(int fps)
	{
		;
	}

	public final boolean b()
	{
		return this.g;
	}

	/**
	 * Clears the frame-ready flag and copies the current view contents into the reused bitmap h.
	 * The caller receives that shared buffer, not a copy.
	 */
	public final Bitmap c()
	{
		this.g = false;
		this.b.getBitmap(this.h);
		return this.h;
	}

	/**
	 * Reallocates the buffer only when the width actually changes, keeping the current height.
	 */
	public final void c(int width)
	{
		if(this.i != width)
		{
			this.h = Bitmap.createBitmap(width, this.j, Bitmap.Config.ARGB_8888);
			this.i = width;
		}
	}

	public final void d(int height)
	{
		if(this.j != height)
		{
			this.h = Bitmap.createBitmap(this.i, height, Bitmap.Config.ARGB_8888);
			this.j = height;
		}
	}
}
