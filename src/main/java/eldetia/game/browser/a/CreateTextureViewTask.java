package eldetia.game.browser.a;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

/**
 * Creates the owner's TextureView and adds it to the layout at 0,0, sized to the buffer.
 */
final class CreateTextureViewTask implements Runnable
{
	private final j owner;
	private final TextureView.SurfaceTextureListener listener;

	CreateTextureViewTask(j owner, TextureView.SurfaceTextureListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * This adds a view, so it has to run on the UI thread. Width and height are read when it runs.
	 */
	public final void run()
	{
		this.owner.textureView = new TextureView(this.owner.context);
		this.owner.textureView.setSurfaceTextureListener(this.listener);
		this.owner.layout.addView(this.owner.textureView, new AbsoluteLayout.LayoutParams(this.owner.width, this.owner.height, 0, 0));
	}
}
