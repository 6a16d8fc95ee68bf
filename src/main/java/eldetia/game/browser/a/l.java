package eldetia.game.browser.a;

/**
 * Removes the owner's TextureView from the layout, releases its Surface and clears the surface
 * and the bitmap.
 */
final class l implements Runnable
{
	private final j a;

	l(j owner)
	{
		this.a = owner;
	}

	public final void run()
	{
		this.a.f.removeView(this.a.b);
		if(this.a.d != null)
		{
			this.a.d.release();
		}
		j.access$4200(this.a, null);
		j.access$4100(this.a, null);
	}
}
