package eldetia.game.browser.a;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

/**
 * Creates the owner's TextureView and adds it to the layout at 0,0, sized to the buffer.
 */
final class k implements Runnable
{
	private final j a;
	private final TextureView.SurfaceTextureListener b;

	k(j owner, TextureView.SurfaceTextureListener listener)
	{
		this.a = owner;
		this.b = listener;
	}

	public final void run()
	{
		this.a.b = new TextureView(this.a.e);
		this.a.b.setSurfaceTextureListener(this.b);
		this.a.f.addView(this.a.b, new AbsoluteLayout.LayoutParams(this.a.i, this.a.j, 0, 0));
	}
}
