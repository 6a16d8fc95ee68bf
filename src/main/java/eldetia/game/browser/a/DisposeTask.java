package eldetia.game.browser.a;

/**
 * Removes the owner's TextureView from the layout, releases its Surface and clears the surface
 * and the bitmap.
 */
final class DisposeTask implements Runnable
{
	private final j owner;

	DisposeTask(j owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		this.owner.layout.removeView(this.owner.textureView);
		// If no Surface was ever made there is nothing to release, but the clears below still run.
		if(this.owner.surface != null)
		{
			this.owner.surface.release();
		}
		j.clearSurface(this.owner, null);
		j.clearBitmap(this.owner, null);
	}
}
